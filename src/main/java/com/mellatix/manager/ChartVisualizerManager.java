package com.mellatix.manager;

import com.mellatix.commons.connect.DataBaseManager;
import com.mellatix.commons.utils.UtilsFactory;
import com.mellatix.dbi.ChartVisualizerDBI;

import java.sql.Connection;
import java.util.Map;

import net.sf.json.JSONObject;

public class ChartVisualizerManager{
	/**
	 * Fetch the Chart results depending upon the chart query
	 * 
	 * @param con
	 * @param lUserId
	 * @param lRefId
	 * @param lStartDate
	 * @param lEndDate
	 * @param chartId
	 * @param hmReplaceObj
	 * @param strChartType
	 * @param isAggrQueryExist
	 * @return
	 * @throws Exception
	 */
	public  JSONObject getChartData(Connection con, long lUserId, long lRefId, Long lStartDate, Long lEndDate, Long chartId, Map<String, String> hmReplaceObj, String strChartType, Boolean isAggrQueryExist) throws Exception {
		ChartVisualizerDBI chartDBI = null;
		JSONObject joRtnCountersData = null;
		JSONObject joDateObject = null;
		JSONObject joDBConnectorConfig = null;
		JSONObject joChartQryObj = null;
		String chartQuery = null;
		Connection thirdPartyCon = null;
		long dbConnectorId = -1;
		
		try {
			chartDBI = new ChartVisualizerDBI();
			
			// if no chartId is given, can't proceed
			if (chartId == null) {
				throw new  Exception("1");
			}
			
			joDateObject = UtilsFactory.getDateTrunc( lStartDate, lEndDate );
			
			if( joDateObject.getBoolean("isAggrRequired") && isAggrQueryExist) {
				lStartDate = UtilsFactory.roundDate_ms( lStartDate, Long.parseLong((String) joDateObject.get("minInterval_ms")) );
				
				//fetch the chart query aggr from db, using chartId
				joChartQryObj = chartDBI.getChartDataAggrQueryObj(con, lUserId, chartId);
			} else {
				//fetch the chart query from db, using chartId 
				joChartQryObj = chartDBI.getChartDataQueryObj(con, lUserId, chartId);
			}
			
			chartQuery = joChartQryObj.getString("chartQuery");
			dbConnectorId = joChartQryObj.getLong("dbId");			

			// populate query
			chartQuery = UtilsFactory.formTransactionQuery( lUserId, lStartDate, lEndDate, strChartType, chartQuery, hmReplaceObj, joDateObject);
			
			// if not applicable for management console chart query, execute the chart query remotely
			if ( hmReplaceObj.containsKey("is_system_chart") && !Boolean.parseBoolean( hmReplaceObj.get("is_system_chart") ) && dbConnectorId != 1 ) {
				
				// get connection config details, from dbId
				joDBConnectorConfig = chartDBI.getDBConnectorConfig(con, lUserId, dbConnectorId);
				
				// if valid dbConnector, get the connector and run query
				if(joDBConnectorConfig.size() > 0) {
					
					thirdPartyCon = chartDBI.getThirdPartyDBConnection(joDBConnectorConfig);
					
					joRtnCountersData = chartDBI.getChartData(thirdPartyCon, chartQuery);
					
				} else {
					//if Remote Db conncetion information not fetched then pass empty chart json to ui
					joRtnCountersData = new JSONObject();
				}
			} else {
				joRtnCountersData = chartDBI.getChartData(con, chartQuery);
			}
			
			chartDBI = null;
		} catch (Exception e) {
			throw e;
		} finally {
			DataBaseManager.close(thirdPartyCon);
			UtilsFactory.clearCollectionHieracy(thirdPartyCon);
			thirdPartyCon = null;
		}
		
		return joRtnCountersData;
	}
}
