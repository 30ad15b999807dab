package com.mellatix.manager;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogManager {
	private static final Logger LOGGER = Logger.getLogger("com.mellatix");
	
	/**
	 * Marks the start of a method
	 * 
	 * @return the start time, to be given to logMethodEnd
	 */
	public static Date logMethodStart() {
		return new Date();
	}
	
	/**
	 * Logs the time taken by the calling method, since the given start time
	 * 
	 * @param dateStart
	 */
	public static void logMethodEnd(Date dateStart) {
		long lTimeTaken = System.currentTimeMillis() - dateStart.getTime();
		
		if (LOGGER.isLoggable(Level.FINE)) {
			StackWalker.StackFrame frameCaller = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()).get();
			LOGGER.fine(frameCaller.getClassName() + "." + frameCaller.getMethodName() + " took " + lTimeTaken + " ms");
		}
	}
	
	/**
	 * Logs the given error
	 * 
	 * @param t
	 */
	public static void errorLog(Throwable t) {
		LOGGER.log(Level.SEVERE, t.getMessage(), t);
	}
	
	/**
	 * Logs the given error with the detail of its cause, such as the query that failed
	 * 
	 * @param t
	 * @param csDetail
	 */
	public static void errorLog(Throwable t, CharSequence csDetail) {
		LOGGER.log(Level.SEVERE, t.getMessage() + " : " + csDetail, t);
	}
}
