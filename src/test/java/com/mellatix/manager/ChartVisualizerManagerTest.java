/*
 * Tests ChartVisualizerManager.getChartData and ChartVisualizerDBI against two PostgreSQL
 * databases. The first is an application database with the schema, the stored queries of user 7 in
 * chart_visual_7 and one connector row. The second is a remote database, which that connector row
 * points to. The counters rows differ (1, 2 and 8 locally; 4 and 5 remotely), so the rows in a
 * result show which database a query ran on. The filter id <= @USER_ID@, with user 7, drops the
 * local 8.
 */
package com.mellatix.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellatix.TestDatabase;
import com.mellatix.dbi.ChartVisualizerDBI;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChartVisualizerManagerTest {
	private static final long USER_ID = 7, START = 1700000000000L, HOUR_MS = 3600000L;
	private static final String QUERY = "SELECT id AS \"time\", '@module@' AS module FROM counters WHERE id <= @USER_ID@ ORDER BY id";
	private static final String AGGR_QUERY = "SELECT @START_DATE@ AS start_ms, '@DATE_TRUNC@' AS unit";
	private static final String LOCAL_ROWS = "{\"chartdata\":{\"data\":[{\"time\":1,\"module\":\"web\"},{\"time\":2,\"module\":\"web\"}]}}";
	private static Connection con, conRemote;
	private final ChartVisualizerManager chartManager = new ChartVisualizerManager();
	
	@BeforeAll
	static void createDatabases() throws Exception {
		conRemote = TestDatabase.create("mellatix_remote_test", false);
		TestDatabase.execute(conRemote, "CREATE TABLE counters (id bigint); INSERT INTO counters VALUES (4), (5)");
		
		con = TestDatabase.create("mellatix_chart_test", true);
		TestDatabase.execute(con, "CREATE TABLE counters (id bigint); INSERT INTO counters VALUES (1), (2), (8);"
				+ "CREATE TABLE chart_visual_7 (LIKE chart_visual INCLUDING ALL);"
				+ "INSERT INTO chart_visual_7 VALUES (1, $q$" + QUERY + "$q$, $q$" + AGGR_QUERY + "$q$, 1, 1), (2, $q$" + QUERY + "$q$, NULL, 2, 2), (3, $q$" + QUERY + "$q$, NULL, 3, 3);"
				+ "INSERT INTO db_connector_details VALUES (2, 7, 'remote', 'PostgreSQL', '" + TestDatabase.SERVER_URL + "mellatix_remote_test', 'SELECT 1', 'org.postgresql.Driver', '" + TestDatabase.USER + "', '')");
	}
	
	@AfterAll
	static void closeDatabases() throws Exception {
		con.close();
		conRemote.close();
	}
	
	/**
	 * Starts one millisecond after START, so the start is not on an hour boundary and its rounding
	 * shows up in the results.
	 */
	private String chartData(long lRange_ms, long lChartId, String strSystemChart, boolean isAggrQueryExist) throws Exception {
		Map<String, String> hmReplaceObj = new HashMap<String, String>();
		hmReplaceObj.put("is_system_chart", strSystemChart);
		hmReplaceObj.put("module", "web");
		return chartManager.getChartData(con, USER_ID, 0, START + 1, START + 1 + lRange_ms, lChartId, hmReplaceObj, "line", isAggrQueryExist).toString();
	}
	
	@Test
	void systemChartRunsItsQueryOnTheApplicationDatabase() throws Exception {
		// A one-hour range is not aggregated. So chart 1 runs its plain query even though
		// isAggrQueryExist is true and is_system_chart is "false", and both calls give the local
		// rows 1 and 2.
		assertEquals(LOCAL_ROWS, chartData(HOUR_MS, 1, "false", true));
		assertEquals(LOCAL_ROWS, chartData(HOUR_MS, 2, "true", true));
	}
	
	@Test
	void aggregatedRangeUsesAggrQueryFromRoundedStartWhereItExists() throws Exception {
		// Two days fall in the hour band, so chart 1's aggregate query runs with the start rounded
		// down. START+1 = 1700000000001 becomes 472222 × 3600000 = 1699999200000, with unit
		// "hour". With isAggrQueryExist false, the plain query runs over the same range.
		assertEquals("{\"chartdata\":{\"data\":[{\"start_ms\":" + (START / HOUR_MS * HOUR_MS) + ",\"unit\":\"hour\"}]}}", chartData(2 * 24 * HOUR_MS, 1, "true", true));
		assertEquals(LOCAL_ROWS, chartData(2 * 24 * HOUR_MS, 1, "true", false));
	}
	
	@Test
	void userChartRunsOnItsConnectorsDatabase() throws Exception {
		List<Statement> alStatements = new ArrayList<Statement>();
		// Wraps the application connection and records each Statement it creates, so the test can
		// check that all of them are closed once getChartData returns.
		Connection conRecording = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (objProxy, method, objArgs) -> {
			Object objResult = method.invoke(con, objArgs);
			if (objResult instanceof Statement) {
				alStatements.add((Statement) objResult);
			}
			return objResult;
		});
		assertEquals("{\"chartdata\":{\"data\":[{\"time\":4,\"module\":\"web\"},{\"time\":5,\"module\":\"web\"}]}}",
				chartManager.getChartData(conRecording, USER_ID, 0, START, START + HOUR_MS, 2L, Map.of("is_system_chart", "false", "module", "web"), "line", false).toString());
		// Exactly two statements are expected on the application connection. The rows 4 and 5 show
		// that the chart query itself ran on the connector's database.
		assertEquals(2, alStatements.size());
		for (Statement stmt : alStatements) {
			assertTrue(stmt.isClosed());
		}
		// Chart 3, a user chart with 3 where chart 2 has 2, is expected to give an empty object,
		// not an error.
		assertEquals("{}", chartData(HOUR_MS, 3, "false", false));
	}
	
	@Test
	void missingChartIdThrowsAndUnknownChartFails() {
		// A null chart id must throw, and an unknown chart id 99 is expected to end in a
		// JSONException.
		assertThrows(Exception.class, () -> chartManager.getChartData(con, USER_ID, 0, START, START + HOUR_MS, null, new HashMap<String, String>(), "line", false));
		assertThrows(JSONException.class, () -> chartData(HOUR_MS, 99, "true", false));
	}
	
	@Test
	void dbiReturnsStoredQueries() throws Exception {
		ChartVisualizerDBI chartDBI = new ChartVisualizerDBI();
		assertEquals(QUERY, chartDBI.getChartDataQuery(con, USER_ID, 1));
		assertEquals(AGGR_QUERY, chartDBI.getChartDataAggrQuery(con, USER_ID, 1));
	}
	
	@Test
	void drillDownTreeGivesFunctionsLevelByLevel() throws Exception {
		// Module 1 calls main twice (100 and 50 ms), so main is expected with resp_time 75 and 2
		// hits. The module 2 row is left out by the bound parameter.
		TestDatabase.execute(con, "CREATE TABLE function_calls (module_id bigint, function_id int, p_function_id int, function_name text, duration int);"
				+ "INSERT INTO function_calls VALUES (1, 1, NULL, 'main', 100), (1, 1, NULL, 'main', 50), (1, 2, 1, 'load', 30), (1, 3, 1, 'save', 20), (1, 4, 2, 'parse', 10), (2, 9, NULL, 'other', 5)");
		
		HashMap<Integer, JSONArray> hmTree = new ChartVisualizerDBI().getDrillDownTreeData(con, "SELECT function_id, p_function_id, function_name, duration FROM function_calls WHERE module_id = $1", 1);
		
		assertEquals(3, hmTree.size());
		// Levels are keyed from 0. The root's NULL parent shows as 0, level 1 holds the children
		// of main, and level 2 holds parse under load.
		assertEquals("[{\"p_function_id\":0,\"function_id\":1,\"functionName\":\"main\",\"resp_time\":75,\"hits\":2}]", hmTree.get(0).toString());
		assertEquals("[{\"p_function_id\":1,\"function_id\":2,\"functionName\":\"load\",\"resp_time\":30,\"hits\":1},"
				+ "{\"p_function_id\":1,\"function_id\":3,\"functionName\":\"save\",\"resp_time\":20,\"hits\":1}]", hmTree.get(1).toString());
		assertEquals("[{\"p_function_id\":2,\"function_id\":4,\"functionName\":\"parse\",\"resp_time\":10,\"hits\":1}]", hmTree.get(2).toString());
	}
}
