/*
 * Checks the chart helpers of UtilsFactory: the aggregation band getDateTrunc picks for a range,
 * the rounding of a date down to an interval, and the filling of query placeholders.
 */
package com.mellatix.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

class UtilsFactoryTest {
	private static final long HOUR_MS = 3600000L, DAY_MS = 86400000L;
	
	/**
	 * Starts every range at 1000 ms so only its length counts, and joins the three fields into one
	 * string so that a whole band is checked by one assertion.
	 */
	private static String band(long lRange_ms) {
		JSONObject joDateObject = UtilsFactory.getDateTrunc(1000L, 1000L + lRange_ms);
		return joDateObject.getBoolean("isAggrRequired") + " " + (String) joDateObject.get("minInterval_ms") + " " + joDateObject.getString("dateTrunc");
	}
	
	@Test
	void dateTruncBands() {
		// Each pair sits on either side of a limit: exactly one hour is not aggregated because
		// isAggrRequired needs more than an hour, while one day and seven days still fall in the
		// finer band.
		assertEquals("false 60000 minute", band(HOUR_MS));
		assertEquals("true 60000 minute", band(HOUR_MS + 1));
		assertEquals("true 60000 minute", band(DAY_MS));
		assertEquals("true 3600000 hour", band(DAY_MS + 1));
		assertEquals("true 3600000 hour", band(7 * DAY_MS));
		assertEquals("true 86400000 day", band(7 * DAY_MS + 1));
	}
	
	@Test
	void roundsDateDownToWholeInterval() {
		// 7259999 mod 3600000 is 59999, so the date drops to 7200000; a date already on the
		// boundary stays as it is.
		assertEquals(7200000L, UtilsFactory.roundDate_ms(7259999L, 60000L * 60));
		assertEquals(7200000L, UtilsFactory.roundDate_ms(7200000L, 60000L * 60));
	}
	
	@Test
	void fillsEveryPlaceholderOfTheQuery() {
		HashMap<String, String> hmReplaceObj = new HashMap<String, String>();
		hmReplaceObj.put("module_id", "42");
		String strQuery = "SELECT @USER_ID@, @START_DATE@, @END_DATE@, '@CHART_TYPE@', '@DATE_TRUNC@', @INTERVAL_MS@, @module_id@, @module_id@";
		
		assertEquals("SELECT 7, 1000, 2000, 'line', 'minute', 60000, 42, 42",
				UtilsFactory.formTransactionQuery(7, 1000L, 2000L, "line", strQuery, hmReplaceObj, UtilsFactory.getDateTrunc(1000L, 2000L)));
	}
}
