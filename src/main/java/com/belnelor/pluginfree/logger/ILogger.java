/*
 * Declares six severity methods, each taking a variable list of strings that make up one log
 * entry.
 */
package com.belnelor.pluginfree.logger;

public interface ILogger {
	
	public void trace( String... parameters );
	
	public void info( String... parameters );
	
	public void debug( String... parameters );
	
	public void warn( String... parameters );
	
	public void error( String... parameters );
	
	public void fatal( String... parameters );
	
}
