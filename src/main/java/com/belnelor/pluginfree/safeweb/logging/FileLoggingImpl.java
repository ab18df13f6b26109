/*
 * Writes timestamped log lines to a file under the directory named by the PLUGINFREE_WEBAPP_PATH
 * system property. All state is held in static fields, so every instance shares one open writer
 * and the last constructor call's settings. The constructor parses a "directory,name,maxBytes"
 * string, expands time placeholders in the name once, then calls checkLog, and each write calls
 * checkLog again under the same lock before printing. checkLog rolls the file to name.old.N once
 * it reaches the size limit, and reopens it in append mode whenever the yyyyMMdd day differs from
 * the last one seen. If opening fails, output goes to System.out instead.
 */
package com.belnelor.pluginfree.safeweb.logging;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.safeweb.SafeWebLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileLoggingImpl implements SafeWebLogger {
	
	/**
	 * Taken only by getNextWriter, around closing, renaming and reopening the file.
	 */
	private final static ReentrantReadWriteLock writerLock = new ReentrantReadWriteLock();
	
	/**
	 * These three are static, so each new instance overwrites what an earlier one set.
	 */
	private static String	logFilePath;
	/**
	 * Byte threshold, compared with the file's current length in checkLog.
	 */
	private static int 		logFileSize;
	private static String  logFileName;
	/**
	 * Guards the constructor's setup and every write, so the checks in checkLog and the print that
	 * follows happen as one step.
	 */
	private final static Object lock = new Object();
	/**
	 * Null while output falls back to System.out; checkLog relies on that to flush rather than
	 * close the writer in that state.
	 */
	private static OutputStreamWriter fw = null;
	private static PrintWriter 		writer	= null;
	/**
	 * Last yyyyMMdd value a file was opened for; null makes the first checkLog call open the file.
	 */
	private static String 			today	= null;
	/**
	 * Suffix for the next rolled file: it starts at 1 and rises by one per roll for as long as the
	 * class is loaded.
	 */
	private static int 				logCounter = 1;
	
	/**
	 * params needs at least three comma-separated parts, or param[1]/param[2] throws
	 * ArrayIndexOutOfBoundsException; a non-numeric size throws NumberFormatException. Example:
	 * "logs,safeweb.log,1048576" gives directory <root>/logs, name safeweb.log and a limit of
	 * 1048576 bytes.
	 */
	public FileLoggingImpl(String params) {
		System.out.println("belneLor Plugin Free Service, SafeWeb, FileLoggingImpl : " + params);
		
		String rootPath = System.getProperty("PLUGINFREE_WEBAPP_PATH");
		
		synchronized (lock) {
			String[] param = params.split(",");
			
			logFilePath = rootPath + File.separator  + param[0];
			logFileName =  replaceDateFormat(param[1], new Date());
			logFileSize = Integer.parseInt(param[2]);
			
			checkLog();
		}
	}
	
	/**
	 * Closes both writers, renames the live file to name.old.N using logCounter, and opens a new
	 * file under the original name. On IOException the stack trace is printed and fw is returned
	 * as it stands.
	 */
	private OutputStreamWriter getNextWriter() {
		try {
			writerLock.writeLock().lock();
			
			if (writer != null) {
		    	writer.close();
		    }
			
			if (fw != null) {
	    		try {
	    			fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
			
			File renameFrom = new File (logFilePath, logFileName);
			File renameTo = new File (logFilePath, logFileName+".old."+(logCounter++));
			
			// File.renameTo does not replace an existing target on every platform, so a leftover
			// file with this suffix is removed first.
			if (renameTo.exists()) {
				renameTo.delete();
			}
			renameFrom.renameTo(renameTo);
			renameFrom = null;
			
			renameFrom = new File (logFilePath, logFileName);
			
			// Opened without append, so the original name now refers to an empty file.
			fw = new OutputStreamWriter(new FileOutputStream(renameFrom.getAbsolutePath()), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
    		writerLock.writeLock().unlock();
    	}
		
		return fw;
	}
	
	/**
	 * Runs two separate checks in order: size rolling, then day change. After a roll on the same
	 * day it returns at the day check with the new writer in place; on a new day that writer is
	 * closed again and the file is reopened in append mode.
	 */
	private void checkLog() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String logDate = format.format(new Date());
		
		File checkFile = new File (logFilePath, logFileName);
		if (checkFile.exists()) {
			long fileLength = checkFile.length();
			// Example: with a limit of 1048576, a file of 1048576 bytes or more is rolled, and one
			// of 1048575 bytes is not.
			if (fileLength >= logFileSize) {
				// rolling...
				System.out.println("********************************************************************************************************");
				System.out.println("       belneLor Plugin Free Service, SafeWeb, Max log file size["+logFileSize+"] bytes rolling...       ");
				System.out.println("********************************************************************************************************");
			
				try {
					fw = getNextWriter();
					writer = new PrintWriter(new BufferedWriter(fw), true);
				} finally {
					
				}	
			} 
		}

		if (logDate.equals(today)) {
			return;
		}
		
		try {
		    // 오래된 파일이 닫히지 않는 것을 방지하기 위해서...
			try {
				// When fw is null the writer wraps System.out (the fallback below), so it is only
				// flushed and System.out stays open.
				if (writer != null) {
					try {
						if (fw != null) {
							writer.close();
							fw.close();
						} else {
							writer.flush();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
			    
			        writer = null;
			        fw = null;
			    }
			} finally {
				
			}
		    
			// Set before the open attempt, so after a failed open the file is not tried again
			// until the day changes.
			today = logDate;
		    
		    File file = new File( logFilePath );
		    // mkdirs also creates missing parent directories; its result is ignored, and a failure
		    // shows up as the FileOutputStream exception below.
		    if( !file.exists() ) {
		        file.mkdirs();
		    }
		    
		    file = new File( logFilePath, logFileName );
		    String strFilename = file.getAbsolutePath();
		    // The file is opened in append mode, so an existing file with this name is kept and
		    // extended.
		    fw = new OutputStreamWriter(new FileOutputStream(strFilename, true), "utf-8");
			writer = new PrintWriter(new BufferedWriter(fw), true);
		} catch (Exception e) {
			e.printStackTrace();
			// 로그파일을 여는 도중 예외 발생시 : 로그 파일의 권한 및 경로 확인

			if (writer != null) {
				writer.close();
			}
			
		    if (fw != null) {
		    	try {
		    		fw.close();
		    	} catch (IOException e1) {
				}
		    }
		    fw = null;
			
		    // 이럴 경우 어쩔 수 없도 로그를 system out에 찍는다.
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);
			writer.println("belneLor Plugin Free Service, SafeWeb, Cannot open log file : " + logFilePath +"/"+ logFileName);
			writer.println("belneLor Plugin Free Service, SafeWeb, Log will be printed into 'System.out'");
		} 
	}
	
	/**
     * '%년 %월 %일Log.txt'를 생성하여 정해진 문자열을 바꿔서 파일명을 생성함
     */
	private String replaceDateFormat( String name, Date date ){
        // Upper-case tokens get zero-padded values; the lower-case ones go through
        // Integer.parseInt to drop the padding. Example at 09:05:03: "%HH%MIN%SS" becomes "090503"
        // and "%hh-%min-%ss" becomes "9-5-3".
        SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy");
        SimpleDateFormat formatMM = new SimpleDateFormat("MM");
        SimpleDateFormat formatDD = new SimpleDateFormat("dd");
        SimpleDateFormat formatHH = new SimpleDateFormat("HH");
        SimpleDateFormat formatMIN = new SimpleDateFormat("mm");
        SimpleDateFormat formatSS = new SimpleDateFormat("ss");
        String YYYY = formatYYYY.format( date );
        String MM = formatMM.format( date );
        String DD = formatDD.format( date );
        String HH = formatHH.format( date );
        String MIN = formatMIN.format( date );
        String SS = formatSS.format( date );
        String mm = Integer.parseInt(MM)+"";
        String dd = Integer.parseInt(DD)+"";
        String hh = Integer.parseInt(HH)+"";
        String min = Integer.parseInt(MIN)+"";
        String ss = Integer.parseInt(SS)+"";
        String toName = name.replace( "%YYYY", YYYY );
        toName = toName.replace( "%MM", MM );
        toName = toName.replace( "%DD", DD );
        toName = toName.replace( "%HH", HH );
        toName = toName.replace( "%MIN", MIN );
        toName = toName.replace( "%SS", SS );
        toName = toName.replace( "%mm", mm );
        toName = toName.replace( "%dd", dd );
        toName = toName.replace( "%hh", hh );
        toName = toName.replace( "%min", min );
        toName = toName.replace( "%ss", ss );

		return toName;
    }
	
	/**
	 * Flushes the shared writer, which may be the System.out fallback.
	 */
	public void flush() {
		writer.flush();
	}
	
	/**
	 * Flushes without closing, and swallows any exception.
	 */
	@Override
	public void finalize() {
        try {
            if (writer != null) {
                writer.flush();
            }
		} catch (Exception e) {
		} 
	}
	
	/**
	 * Called only from write, inside lock; the PrintWriter was built with autoflush, so println
	 * pushes the line through.
	 */
	private void writeLog(String log) {
		try {
			writer.println(log);
		} finally {
			
		}
	}
	
	/**
	 * Line format: "timestamp :: [BELNELOR_SAFEWEB_LOGGER_<instanceId>] :: <tab>message". checkLog
	 * runs first so that rollover and the day change apply before the line is written.
	 */
	public void write(String messages) {
		// The static lock covers all instances, so no other caller can roll or reopen the writer
		// between checkLog and the print.
		synchronized (lock) {
			checkLog();
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String now = format.format(new Date());
			
			StringBuilder builder  = new StringBuilder();
			builder.append(now + " :: " );
			// getInstanceId is read again for every line.
			builder.append("[" + "BELNELOR_SAFEWEB_LOGGER_" + PluginFreeConfig.getInstance().getInstanceId() + "] :: ");
			builder.append("\t" + messages);
			writeLog(builder.toString());
		}
	}
}
