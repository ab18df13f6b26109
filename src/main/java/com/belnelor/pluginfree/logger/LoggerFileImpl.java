/*
 * Writes log entries to a daily file under the configured log directory, named after the current
 * date, and rolls that file aside once it reaches the configured size. All writer state is static,
 * so every instance shares one open file. checkLog runs in the constructor and before every write:
 * it first rolls an oversized file through getNextWriter, then reopens the writer in append mode
 * when the date has changed. If the file cannot be opened, output goes to System.out.
 */
package com.belnelor.pluginfree.logger;

import com.belnelor.pluginfree.modules.PluginFreeConfig;
import com.belnelor.pluginfree.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This is a simple concurrent file based logger that 
 * will print the log file into log files in log directory.
 */

public class LoggerFileImpl extends Logger{
	
	private static final ReentrantReadWriteLock writerLock = new ReentrantReadWriteLock();
	
	/**
	 * Path and size limit are read once, when the class is initialized; later changes to the
	 * configuration are not picked up.
	 */
	private static String logFilePath = PluginFreeConfig.getInstance().getLogFilePath();
	private static int logFileSize = PluginFreeConfig.getInstance().getLogFileSize();
	
	private static final Object lock = new Object();

	private static OutputStreamWriter fw = null;
	private static PrintWriter writer = null;

	/**
	 * Date of the file that is currently open; it is null until the first checkLog, which forces
	 * that first open.
	 */
	private static String today = null;
	/**
	 * Next suffix number for rolled files; it is never reset, so the numbering carries on across
	 * days.
	 */
	private static int logCounter = 1;
	private static String logFileName;
	
    public LoggerFileImpl() {
	    // Construction runs checkLog on the shared lock object, while write calls checkLog without
	    // it.
	    synchronized (lock) {
	    	checkLog();
		}
    }
    
    /**
     * 이전 로그를 old 파일로 옮기고 새 파일로 출력하는 function
     */
    private OutputStreamWriter getNextWriter() {
    	
    	try{
    		
    		writerLock.writeLock().lock();
    		
    		if(writer != null){
    			writer.close();
    		}
			if(fw != null){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// old 형식으로 rename
			File renameFrom = new File(logFilePath, logFileName);
			// With .old.1 and .old.2 already present and the counter at 1, the loop below skips
			// both and renames to .old.3, leaving the counter at 4.
			File renameTo = new File(logFilePath , logFileName + ".old."+ (logCounter++));
			
			// Existing rolled files are kept; the counter moves past names already in use.
			while(renameTo.exists()){
				renameTo = new File(logFilePath , logFileName + ".old."+ (logCounter++));
			}
			renameFrom.renameTo(renameTo);
			renameFrom = null;
			
			// 원본파일 제작
			renameFrom = new File(logFilePath, logFileName);
			
    		// Opened without append, so a new, empty file takes the original name.
    		fw = new OutputStreamWriter(new FileOutputStream(renameFrom.getAbsolutePath()), "utf-8");
    	}catch (IOException e) {
			e.printStackTrace();
		}finally{
			writerLock.writeLock().unlock();
  		}
    	
		return fw;
    }
    
    private void checkLog() {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String logDate = format.format(new Date());
		
		logFileName = "BELNELOR_LOG_"+logDate+".log";
		
		File checkFile = new File( logFilePath, logFileName );
		
		// 최대 크기를 넘은 로그 파일을 rolling 하는 부분
		if( checkFile.exists() ){
			
			long fileSize = checkFile.length();
			// A file exactly at the limit also rolls, for example 1048576 bytes against a
			// 1048576-byte limit.
			if( fileSize >= logFileSize ){
			    System.out.println( "***********************************************************************************************" );
			    System.out.println( "       belneLor Plugin Free Service, Max log file size["+logFileSize+"] bytes rolling...       " );
			    System.out.println( "***********************************************************************************************" );
			    

				try {
					fw = getNextWriter();
					// Auto-flush is on, so each println from writeLog goes straight to the file.
					writer = new PrintWriter(new BufferedWriter(fw), true);
				} finally {
					
				}
			}
		}
		
		// On the same day as the open file, the current writer is kept, even if rolling has just
		// replaced it.
		if (logDate.equals(today)) {
		    return;
		}
		
		try {
		    if (writer != null) {
			    try {
					writer.close();
					fw.close();
			    } catch (Exception e) {
			    }
				
			    writer = null;
			    fw = null;
		    }
		    
		    today = logDate;
			
			File file = new File( logFilePath );
			if( !file.exists() ){
				file.mkdirs();
			}
			
			file = new File( logFilePath, logFileName );
			String strFilename = file.getAbsolutePath();
		    
		    // Append mode keeps the entries already written to the file earlier that day.
		    fw = new OutputStreamWriter( new FileOutputStream(strFilename, true), "utf-8" );
		    writer = new PrintWriter( new BufferedWriter(fw), true );
		} catch (Exception me) {
		    me.printStackTrace();
		    if (writer != null) {
		    	writer.close();
		    }
		    if(fw != null){
		    	try {
					fw.close();
				} catch (IOException e) {
				}
		    }
		
		    // The fallback writer points at standard output, so later writeLog calls still have a
		    // target.
		    writer = new PrintWriter(
		    	new BufferedWriter(
		    		new
		    		OutputStreamWriter(System.out)),
		    		true);
		
		    writer.println("belneLor Plugin Free Service, Cannot open log file : " + logFilePath +"/"+ logFileName);
		    writer.println("belneLor Plugin Free Service, Log will be printed into 'System.out'");
		}
	}

	public void flush() {
		this.writer.flush();
	}

	public void finalize() {
		try {
			if (this.writer != null)
			    this.writer.flush();
		} catch (Exception localException) {
		}
	}

	private void writeLog(String log) { 
		try {
			this.writer.println(log);
		} finally {
		}
	}

	protected void write(String className, String method, String level, String message) {
		// Runs before formatting so that a size roll or a change of day happens before this entry
		// is written.
		checkLog();
		
		SimpleDateFormat dtSimpleFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
		
		String now = dtSimpleFormat.format(new Date());
		
		StringBuilder writeString = new StringBuilder();
		writeString.append(now+" :: ");
		
		if( !StringUtil.isNull( level )){
			writeString.append("["+level+"] "); 
		}
		
		writeString.append("[BELNELOR_LOGGER_"+PluginFreeConfig.getInstance().getInstanceId()+"] ");
		if( !StringUtil.isNull( className )){
			writeString.append("["+className+"] "); 
		}
		
		if( !StringUtil.isNull( method )){
			writeString.append("["+method+"] "); 
		}
		
		writeString.append(" :: ");
		
		writeString.append("\t"+message);
		
		writeLog( writeString.toString() );
	}
}
