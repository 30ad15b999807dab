/*
 * Collects the classpath locations of the JasperReports jrxml templates for load-test and chart
 * reports as string constants. The class cannot be instantiated and holds no other state.
 */
package com.mellatix.jasperreports;

/**
 * Jasper Reports jrxml resource paths
 */
public class ResourcePath {
	// Load Test Reports
	public static final String LT_SCRIPTWISE_SCENARIO_REPORT_JRXML = "/com/mellatix/jasperreports/jrxml/lt_scriptwise_scenario_report.jrxml";
	/**
	 * Each path starts with "/", so a Class.getResource lookup treats it as absolute from the
	 * classpath root rather than relative to this package.
	 */
	public static final String LT_CONTAINERWISE_SCRIPT_REPORT_JRXML = "/com/mellatix/jasperreports/jrxml/lt_containerwise_script_report.jrxml";
	public static final String LT_TRANSACTIONWISE_SCRIPT_REPORT_JRXML = "/com/mellatix/jasperreports/jrxml/lt_transactionwise_script_report.jrxml";
	public static final String LT_REQUESTWISE_SCRIPT_REPORT_JRXML = "/com/mellatix/jasperreports/jrxml/lt_requestwise_script_report.jrxml";
	public static final String LT_ERRORWISE_SCRIPT_REPORT_JRXML = "/com/mellatix/jasperreports/jrxml/lt_errorwise_script_report.jrxml";
	public static final String LT_REPORT_AREA_CHART_JRXML = "/com/mellatix/jasperreports/jrxml/lt_report_area_chart.jrxml";
	public static final String LT_REPORT_MY_AREA_CHART_JRXML = "/com/mellatix/jasperreports/jrxml/lt_report_area_my_chart.jrxml";
	public static final String LT_REPORT_MONITOR_CHART_JRXML = "/com/mellatix/jasperreports/jrxml/lt_monitorwise_chart.jrxml";
	public static final String LT_SCRIPT_SETTINGS_JRXML = "/com/mellatix/jasperreports/jrxml/script_settings.jrxml";
	
	// Chart Reports
	public static final String ASD_CHART_REPORT_JRXML = "/com/mellatix/jasperreports/jrxml/asd_chart_report.jrxml";
	
	/**
	 * Only the file name differs from the other constants here. All of them point into the same
	 * jrxml folder.
	 */
	public static final String MY_CHART_REPORT_JRXML = "/com/mellatix/jasperreports/jrxml/my_chart_report.jrxml";
	
	/**
	 * The private constructor keeps this a constants-only holder.
	 */
	private ResourcePath(){}
}
