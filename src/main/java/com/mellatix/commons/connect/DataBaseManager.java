package com.mellatix.commons.connect;

import com.mellatix.manager.LogManager;

public class DataBaseManager {
	
	/**
	 * Closes the given ResultSet, Statement, PreparedStatement or Connection; null is skipped.
	 * An error while closing is logged, not thrown, so that it doesn't hide the error of the caller.
	 * 
	 * @param objResource
	 */
	public static void close(AutoCloseable objResource) {
		try {
			if (objResource != null) {
				objResource.close();
			}
		} catch (Exception e) {
			LogManager.errorLog(e);
		}
	}
}
