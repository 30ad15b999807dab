package com.mellatix.commons.utils;

import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONObject;

public class UtilsFactory {
	
	/**
	 * Empties the given Collection, Map or StringBuilder; anything else is left as it is
	 * 
	 * @param objCollection
	 */
	public static void clearCollectionHieracy(Object objCollection) {
		if (objCollection instanceof Collection) {
			((Collection<?>) objCollection).clear();
		} else if (objCollection instanceof Map) {
			((Map<?, ?>) objCollection).clear();
		} else if (objCollection instanceof StringBuilder) {
			((StringBuilder) objCollection).setLength(0);
		}
	}
	
	/**
	 * Returns the given value, or the default value where it is null
	 * 
	 * @param objValue
	 * @param strDefault
	 * @return
	 */
	public static Object replaceNull(Object objValue, String strDefault) {
		return objValue == null ? strDefault : objValue;
	}
	
	/**
	 * Tells how the chart data of the given range (epoch milliseconds) is to be aggregated:
	 * isAggrRequired, minInterval_ms and the PostgreSQL date_trunc unit dateTrunc
	 * 
	 * @param lStartDate
	 * @param lEndDate
	 * @return
	 */
	public static JSONObject getDateTrunc(Long lStartDate, Long lEndDate) {
		JSONObject joDateObject = new JSONObject();
		long lRange_ms = lEndDate - lStartDate;
		String strMinInterval_ms = "86400000", strDateTrunc = "day";
		
		if (lRange_ms <= 86400000L) {
			strMinInterval_ms = "60000";
			strDateTrunc = "minute";
		} else if (lRange_ms <= 7 * 86400000L) {
			strMinInterval_ms = "3600000";
			strDateTrunc = "hour";
		}
		
		joDateObject.put("isAggrRequired", lRange_ms > 3600000L);
		joDateObject.put("minInterval_ms", strMinInterval_ms);
		joDateObject.put("dateTrunc", strDateTrunc);
		
		return joDateObject;
	}
	
	/**
	 * Rounds the given date (epoch milliseconds) down to a whole interval
	 * 
	 * @param lDate
	 * @param lInterval_ms
	 * @return
	 */
	public static long roundDate_ms(Long lDate, long lInterval_ms) {
		return lDate - Math.floorMod(lDate, lInterval_ms);
	}
	
	/**
	 * Fills the placeholders of the given chart query: @USER_ID@, @START_DATE@, @END_DATE@, @CHART_TYPE@,
	 * @DATE_TRUNC@ and @INTERVAL_MS@ from joDateObject, and @key@ by its value for each entry of hmReplaceObj
	 * 
	 * @param lUserId
	 * @param lStartDate
	 * @param lEndDate
	 * @param strChartType
	 * @param strQuery
	 * @param hmReplaceObj
	 * @param joDateObject
	 * @return
	 */
	public static String formTransactionQuery(long lUserId, Long lStartDate, Long lEndDate, String strChartType, String strQuery, Map<String, String> hmReplaceObj, JSONObject joDateObject) {
		strQuery = strQuery.replace("@USER_ID@", String.valueOf(lUserId))
				.replace("@START_DATE@", String.valueOf(lStartDate))
				.replace("@END_DATE@", String.valueOf(lEndDate))
				.replace("@CHART_TYPE@", String.valueOf(strChartType))
				.replace("@DATE_TRUNC@", joDateObject.getString("dateTrunc"))
				.replace("@INTERVAL_MS@", joDateObject.getString("minInterval_ms"));
		
		for (Map.Entry<String, String> entry : hmReplaceObj.entrySet()) {
			strQuery = strQuery.replace("@" + entry.getKey() + "@", String.valueOf(entry.getValue()));
		}
		
		return strQuery;
	}
}
