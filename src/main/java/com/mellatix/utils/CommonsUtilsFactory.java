package com.mellatix.utils;

import com.mellatix.commons.connect.DataBaseManager;
import com.mellatix.commons.utils.UtilsFactory;

import java.util.HashMap;
import java.util.Map;

public class CommonsUtilsFactory {
	
	/**
	 * Replaces every occurrence of each label's key, in the given line, by the label's value
	 * 
	 * @param strLine
	 * @param hmLabels
	 * @return
	 */
	public static String replaceMellatixLabels(String strLine, HashMap<String, String> hmLabels) {
		for (Map.Entry<String, String> entry : hmLabels.entrySet()) {
			strLine = strLine.replace(entry.getKey(), entry.getValue());
		}
		
		return strLine;
	}
	
	/**
	 * Closes the given reader or writer; null is skipped
	 * 
	 * @param objResource
	 */
	public static void close(AutoCloseable objResource) {
		DataBaseManager.close(objResource);
	}
	
	/**
	 * Empties the given Collection, Map or StringBuilder, as UtilsFactory.clearCollectionHieracy
	 * 
	 * @param objCollection
	 */
	public static void clearCollectionHieracy(Object objCollection) {
		UtilsFactory.clearCollectionHieracy(objCollection);
	}
}
