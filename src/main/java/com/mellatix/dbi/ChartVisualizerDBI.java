/*
 * Loads per-user chart definitions and runs their queries to build chart JSON. Each chart lives in
 * a table named chart_visual_ plus the user id, and holds a data query, an aggregation query and
 * the connector id each one runs against. The JSON keys line up across methods:
 * getDBConnectorConfig fills driverClass, connectionString, userName and password, which
 * getThirdPartyDBConnection reads to open a read-only JDBC connection, and getChartData can then
 * run a stored query on it. Callers own every Connection passed in or returned; the methods close
 * only their own statements and result sets.
 */
package com.mellatix.dbi;

import com.mellatix.commons.connect.DataBaseManager;
import com.mellatix.commons.utils.UtilsFactory;
import com.mellatix.manager.LogManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Holds no fields, so each method depends only on its arguments and the connection it is given.
 */
public class ChartVisualizerDBI {
	
	/**
	 * Method to get the data query of the given user chart
	 * 
	 * @param con
	 * @param lUserId
	 * @param chartId
	 * @return
	 * @throws Exception 
	 */
	public String getChartDataQuery(Connection con, long lUserId, long chartId) throws Exception {
		Date dateLog = LogManager.logMethodStart();
		Statement stmt = null;
		ResultSet rst = null;
		StringBuilder sbQuery = new StringBuilder();
		String chartQuery = null;		

		try {
			// The user id picks the table and the chart id the row, e.g. user 5 and chart 12 give
			// "SELECT query from chart_visual_5 WHERE chart_id = 12".
			sbQuery.append("SELECT query from chart_visual_").append(lUserId).append(" WHERE chart_id = ").append( chartId );
			stmt = con.createStatement();
			rst = stmt.executeQuery(sbQuery.toString());
			
			// Only the first matching row is read; with no match the method returns null.
			if( rst.next() ){
				chartQuery = rst.getString("query");
			}
		} catch (Exception e) {
			LogManager.errorLog(e, sbQuery);
			throw e;
			
		} finally {
			UtilsFactory.clearCollectionHieracy(sbQuery);
			sbQuery = null;
			DataBaseManager.close(rst);
			rst = null;
			DataBaseManager.close(stmt);
			stmt = null;
			LogManager.logMethodEnd(dateLog);
		}

		return chartQuery;
	}
	
	/**
	 * Method to get the data query and its db connector id of the given user chart
	 * 
	 * @param con
	 * @param lUserId
	 * @param chartId
	 * @return
	 * @throws Exception 
	 */
	public JSONObject getChartDataQueryObj(Connection con, long lUserId, long chartId) throws Exception {
		Date dateLog = LogManager.logMethodStart();
		Statement stmt = null;
		ResultSet rst = null;
		JSONObject joChartObj = null;
		
		StringBuilder sbQuery = new StringBuilder();

		try {
			// Created before the query runs, so a missing chart yields an empty object rather than
			// null.
			joChartObj = new JSONObject();
			sbQuery.append("SELECT db_connector_id_query, query from chart_visual_").append(lUserId).append(" WHERE chart_id = ").append( chartId );
			stmt = con.createStatement();
			rst = stmt.executeQuery(sbQuery.toString());
			
			if( rst.next() ){
				joChartObj.put("chartQuery", rst.getString("query"));
				// JDBC getLong returns 0 when the column is SQL NULL, so an unset connector shows
				// up as dbId 0.
				joChartObj.put("dbId", rst.getLong("db_connector_id_query"));
			}
		} catch (Exception e) {
			LogManager.errorLog(e, sbQuery);
			throw e;
			
		} finally {
			UtilsFactory.clearCollectionHieracy(sbQuery);
			sbQuery = null;
			DataBaseManager.close(rst);
			rst = null;
			DataBaseManager.close(stmt);
			stmt = null;
			LogManager.logMethodEnd(dateLog);
		}

		return joChartObj;
	}
	
	/**
	 * Method to get the aggregation query of the given user chart
	 * 
	 * @param con
	 * @param lUserId
	 * @param chartId
	 * @return
	 * @throws Exception 
	 */
	public String getChartDataAggrQuery(Connection con, long lUserId, long chartId) throws Exception {
		Date dateLog = LogManager.logMethodStart();
		Statement stmt = null;
		ResultSet rst = null;
		StringBuilder sbQuery = new StringBuilder();
		String chartQuery = null;		

		try {
			sbQuery.append("SELECT aggr_query from chart_visual_").append(lUserId).append(" WHERE chart_id = ").append( chartId );
			stmt = con.createStatement();
			rst = stmt.executeQuery(sbQuery.toString());
			
			// Returns null when the chart row is absent, and also when aggr_query itself is NULL.
			if( rst.next() ){
				chartQuery = rst.getString("aggr_query");
			}
		} catch (Exception e) {
			LogManager.errorLog(e, sbQuery);
			throw e;
			
		} finally {
			UtilsFactory.clearCollectionHieracy(sbQuery);
			sbQuery = null;
			DataBaseManager.close(rst);
			rst = null;
			DataBaseManager.close(stmt);
			stmt = null;
			LogManager.logMethodEnd(dateLog);
		}

		return chartQuery;
	}
	
	/**
	 * Method to get the aggregation query and its db connector id of the given user chart
	 * 
	 * @param con
	 * @param lUserId
	 * @param chartId
	 * @return
	 * @throws Exception 
	 */
	public JSONObject getChartDataAggrQueryObj(Connection con, long lUserId, long chartId) throws Exception {
		Date dateLog = LogManager.logMethodStart();
		Statement stmt = null;
		ResultSet rst = null;
		StringBuilder sbQuery = new StringBuilder();
		JSONObject joChartObj = null;

		try {
			joChartObj = new JSONObject();
			sbQuery.append("SELECT aggr_query, db_connector_id_aggr_query from chart_visual_").append(lUserId).append(" WHERE chart_id = ").append( chartId );
			stmt = con.createStatement();
			rst = stmt.executeQuery(sbQuery.toString());
			
			if( rst.next() ){
				joChartObj.put("chartQuery", rst.getString("aggr_query"));
				// Uses the same keys as getChartDataQueryObj, so callers can handle either query
				// object with the same code.
				joChartObj.put("dbId", rst.getLong("db_connector_id_aggr_query"));
			}
		} catch (Exception e) {
			LogManager.errorLog(e, sbQuery);
			throw e;
			
		} finally {
			UtilsFactory.clearCollectionHieracy(sbQuery);
			sbQuery = null;
			DataBaseManager.close(rst);
			rst = null;
			DataBaseManager.close(stmt);
			stmt = null;
			LogManager.logMethodEnd(dateLog);
		}

		return joChartObj;
	}
	
	/**
	 * Method to get chart data
	 * 
	 * @param con
	 * @param strQuery
	 * @return
	 * @throws Exception 
	 */
	public JSONObject getChartData(Connection con, String strQuery) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		JSONArray jaChartData = null;
		JSONObject joData = null;
		JSONObject joResult = null;
		JSONObject joRtn = null;
		List<String> alColumnName = new ArrayList<String>();
		
		try {
			jaChartData = new JSONArray();
			joResult = new JSONObject();
			joRtn = new JSONObject();
			
			// Runs the caller's SQL text exactly as given, with no bound parameters; the
			// connection may be the one from getThirdPartyDBConnection.
			pstmt = con.prepareStatement( strQuery );
			rst = pstmt.executeQuery();
			
			// Column labels are read once up front, so SQL aliases become the JSON keys of every
			// row.
			for(int count=1;count<=rst.getMetaData().getColumnCount();count++) {
				alColumnName.add(rst.getMetaData().getColumnLabel(count));
			}
			
			// iterate through all data rows
			while ( rst.next() ) {
				// The first column is stored as a BigDecimal when its text parses as a number,
				// otherwise as the raw string, with "0" passed as the null fallback; a query with
				// no columns fails here on its first row.
				joData = new JSONObject();
				
				// data will be put to key by first column name
				joData.put(alColumnName.get(0), UtilsFactory.replaceNull(NumberUtils.isNumber(rst.getString(1)) ? rst.getBigDecimal(1) : rst.getString(1), "0"));
				
				// Remaining columns stay strings with "0.00" as the fallback; if two columns share
				// a label, the later one overwrites the earlier. Example: labels x and y with row
				// ("12", NULL) give {"x":12,"y":"0.00"}.
				for(int count=2;count<=rst.getMetaData().getColumnCount();count++) {
					joData.put(alColumnName.get(count - 1), UtilsFactory.replaceNull(rst.getString(count), "0.00"));
				}
				
				jaChartData.add(joData);
			}
			
			// The result is wrapped as {"chartdata":{"data":[row, ...]}}.
			joResult.put("data", jaChartData);
			joRtn.put("chartdata", joResult);
			
			return joRtn;
			
		} catch(Exception e) {
			LogManager.errorLog(e, strQuery);
			throw e;
			
		}finally{
			DataBaseManager.close(rst);
			rst = null;
			DataBaseManager.close(pstmt);
			pstmt = null;
			UtilsFactory.clearCollectionHieracy(strQuery);
			strQuery = null;
		}
	}
	
	/**
	 * Method to get the db connector configuration of the user
	 * 
	 * @param con
	 * @param lUserId
	 * @param lDBId
	 * @return
	 * @throws Exception
	 */
	public JSONObject getDBConnectorConfig(Connection con, long lUserId, long lDBId) throws Exception {
		
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		StringBuilder sbQuery = new StringBuilder();
		JSONObject joData = null;

		try {
			joData = new JSONObject();
			
			sbQuery.append(" SELECT connector_name, engine_name, connection_string, test_query, driver_class, user_name, password")
			.append(" FROM db_connector_details WHERE db_id = ? AND user_id = ? ");

			// Both ids are bound as parameters, so a connector is found only for the user it is
			// stored under.
			pstmt = con.prepareStatement(sbQuery.toString());
			pstmt.setLong(1, lDBId);
			pstmt.setLong(2, lUserId);

			rst = pstmt.executeQuery();

			// With no matching row the returned object is empty, and it carries no connection keys
			// for getThirdPartyDBConnection to read.
			if ( rst.next() ) {
				joData.put("connectorName", rst.getString("connector_name"));
				joData.put("engineName", rst.getString("engine_name"));
				joData.put("connectionString", rst.getString("connection_string"));
				joData.put("driverClass", rst.getString("driver_class"));
				joData.put("testQuery", rst.getString("test_query"));
				joData.put("userName", rst.getString("user_name"));
				joData.put("password", rst.getString("password"));
			}

		} catch (Exception e) {
			LogManager.errorLog(e);
			throw e;

		} finally {
			DataBaseManager.close(pstmt);
			pstmt = null;
			DataBaseManager.close(rst);
			rst = null;
		}
		return joData;
	}
	
	/**
	 * Get Third Party DB Connection
	 * 
	 * @param joDBConnectionConfig
	 * @return
	 * @throws Exception
	 */
	public Connection getThirdPartyDBConnection(JSONObject joDBConnectionConfig) throws Exception  {
		Connection con = null;
		
		try {
			// Loading the driver class by name registers it with DriverManager before the
			// connection is requested.
			Class.forName(joDBConnectionConfig.getString("driverClass"));
			con = DriverManager.getConnection(joDBConnectionConfig.getString("connectionString"), joDBConnectionConfig.getString("userName"), joDBConnectionConfig.getString("password"));
			// Auto-commit is off and the connection is flagged read-only; the caller must close
			// it, since this method returns it open.
			con.setAutoCommit(false);
			con.setReadOnly(true);

			return con;
		} catch (Exception e) {
			LogManager.errorLog(e);
			throw e;
		}
	}
	
	/**
	 * Getting drill down tree data
	 * 
	 * @param con
	 * @param query
	 * @param lModuleId
	 * @return
	 * @throws Exception
	 */
	public HashMap<Integer, JSONArray> getDrillDownTreeData(Connection con, String query, long lModuleId) throws Exception {

		Date dateLog = LogManager.logMethodStart();

		PreparedStatement pstmt = null;
		ResultSet rst = null;
		StringBuilder sbQuery = new StringBuilder();

		HashMap<Integer, JSONArray> hNetStackData = new HashMap<Integer, JSONArray>();
		JSONObject joData = new JSONObject();
		JSONArray jaData = new JSONArray();
		// Tracks the most recent non-zero level that started a new array; rows at that same level
		// are appended to it.
		Integer hierarchy = 0;

		try {

			String calling_query = "SELECT * FROM drillDownTreeFormData(?, ?)";

			pstmt = con.prepareStatement(calling_query);
			pstmt.setString(1, query);
			pstmt.setLong(2, lModuleId);
			rst = pstmt.executeQuery();

			while (rst.next()) {

				// Level 0 is tested first, so it never reaches the equality branch even though
				// hierarchy starts at 0.
				if (rst.getInt("r_hierarchy") == 0) { // First Row

					joData.put("p_function_id", rst.getInt("r_p_function_id"));
					joData.put("function_id", rst.getInt("r_function_id"));
					joData.put("functionName", rst.getString("r_function_name"));
					joData.put("resp_time", rst.getInt("r_avg"));
					joData.put("hits", rst.getInt("r_hits"));

					jaData.add(joData);

					hNetStackData.put(rst.getInt("r_hierarchy"), jaData);

				} else if (rst.getInt("r_hierarchy") == hierarchy) { // Append JsonArray

					// Consecutive rows at the current level go into the same array, which is
					// stored again under that level.
					joData = new JSONObject();

					joData.put("p_function_id", rst.getInt("r_p_function_id"));
					joData.put("function_id", rst.getInt("r_function_id"));
					joData.put("functionName", rst.getString("r_function_name"));
					joData.put("resp_time", rst.getInt("r_avg"));
					joData.put("hits", rst.getInt("r_hits"));

					jaData.add(joData);
					hNetStackData.put(rst.getInt("r_hierarchy"), jaData);

				} else {

					// A level different from the last one starts a fresh array. If a level comes
					// back after a different one, its new array replaces the earlier entry in the
					// map. Rows are therefore expected to arrive grouped by level.
					jaData = new JSONArray();
					joData = new JSONObject();

					joData.put("p_function_id", rst.getInt("r_p_function_id"));
					joData.put("function_id", rst.getInt("r_function_id"));
					joData.put("functionName", rst.getString("r_function_name"));
					joData.put("resp_time", rst.getInt("r_avg"));
					joData.put("hits", rst.getInt("r_hits"));

					jaData.add(joData);
					hNetStackData.put(rst.getInt("r_hierarchy"), jaData);
					hierarchy = rst.getInt("r_hierarchy");
				}
			}

			// Example: rows with levels 0,1,1,2 give {0:[a], 1:[b,c], 2:[d]}.
			return hNetStackData;
		} catch (Exception e) {
			LogManager.errorLog(e, sbQuery);
			throw e;

		} finally {
			DataBaseManager.close(rst);
			rst = null;
			DataBaseManager.close(pstmt);
			pstmt = null;
			UtilsFactory.clearCollectionHieracy(sbQuery);
			sbQuery = null;
			LogManager.logMethodEnd(dateLog);
		}
	}
}
