package com.mellatix.example;

import com.mellatix.manager.ChartVisualizerManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's example: prints the chart data of the last hour of a chart stored in the database
 * (arguments: the user id and the chart id; -Ddb.url names the database)
 */
public class ChartDataExample {
	public static void main(String[] args) throws Exception {
		long lEndDate = System.currentTimeMillis();
		Map<String, String> hmReplaceObj = new HashMap<String, String>();
		hmReplaceObj.put("is_system_chart", "true");
		
		try (Connection con = DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/mellatix?user=postgres"))) {
			System.out.println(new ChartVisualizerManager().getChartData(con, Long.parseLong(args[0]), 0, lEndDate - 3600000L, lEndDate, Long.parseLong(args[1]), hmReplaceObj, "line", false));
		}
	}
}
