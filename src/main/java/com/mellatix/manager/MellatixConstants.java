package com.mellatix.manager;

import com.mellatix.commons.connect.DataBaseManager;
import com.mellatix.utils.CommonsUtilsFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MellatixConstants {

	private static MellatixConstants  mellatixConstants  = null;	
	

	/**
	 * holds the HashMap of MELLATIX_CONFIG_PROPERTIES
	 */
	private static LinkedHashMap<String, String> MELLATIX_CONFIG_PROPERTIES = null;
	
	/**
	 * holds the HashMap of MELLATIX_WHITE_LABELS keys
	 */
	private static HashMap<String, String> MELLATIX_WHITE_LABELS = null;

	
	private MellatixConstants() throws Throwable {
		try{
			MELLATIX_CONFIG_PROPERTIES = new LinkedHashMap<String, String>();
			MELLATIX_WHITE_LABELS = new HashMap<String, String>();
		} catch(Throwable t) {
			throw t;
		}
	}
	
	public static MellatixConstants getMellatixConstants() throws Throwable {			
		try{
			if (mellatixConstants == null) {
				mellatixConstants = new  MellatixConstants();
			}
		} catch(Throwable t) {
			throw t;
		}
		return mellatixConstants;
	}
	
	public void loadMellatixConstants(Connection con) throws Throwable {
		try {
			loadMellatixConfigProperties(con);
			loadMellatixWhiteLabels(con);
		} catch(Throwable t) {
			throw t;
		}
	}
	
	private void loadMellatixWhiteLabels(Connection con) throws Throwable {
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		String strQuery = "";
		
		try {
			//If already Mellatix White Labels are there, clear it
			
			if (getMellatixWhiteLabelSize()>0) {
				clearMellatixWhiteLabels();
			}
			
			strQuery  = "SELECT key, value FROM mellatix_whitelabel";
			
			pstmt = con.prepareStatement(strQuery);
			rst = pstmt.executeQuery();

			while ( rst.next()) {
				addMellatixWhiteLabel( rst.getString("key"), rst.getString("value") );
			}			
		} catch (Throwable t) {
			throw t;
		} finally {
			DataBaseManager.close(rst);
			rst = null;
			
			DataBaseManager.close(pstmt);
			pstmt = null;
			
			strQuery = null;
		}
	}
	
	public static String replaceMellatixWhiteLabels(String strLine) throws Throwable {
		
		try {
			strLine = CommonsUtilsFactory.replaceMellatixLabels(strLine, MELLATIX_WHITE_LABELS);			
		} catch (Throwable t) {
			throw t;
		} 
		
		return strLine;
	}
	
	public static void addMellatixWhitelabelsEmailReplacements(HashMap<String, Object> hmEmailMapData)  throws Throwable {
		String strWhiteLabelKey="";
		String strWhiteLabelValue="";
		
		try {
			Iterator<Map.Entry<String, String>> itMellatixWhiteLabels = MELLATIX_WHITE_LABELS.entrySet().iterator();
			while (itMellatixWhiteLabels.hasNext()) {
				Map.Entry<String, String> pair = itMellatixWhiteLabels.next();
				
				/* Getting the map key value pair in string format */
				strWhiteLabelKey = pair.getKey();
				strWhiteLabelValue = pair.getValue();
				
				hmEmailMapData.put(strWhiteLabelKey, strWhiteLabelValue);
			}
		} catch (Throwable t) {
			throw t;
		} 
	}
	
	/**
	 * Apply WhiteLables, in the given file, and over-write the same
	 * 
	 * @param strPath
	 * @param hmAdditionalReplacements
	 * @throws Throwable
	 */
	public static void applyMellatixWhiteLabelsInFile(String strPath, HashMap<String, String> hmAdditionalReplacements) throws Throwable {
		FileWriter fileWriter = null;
		BufferedReader bufferedReader = null;
		StringBuilder sbLine = null;
		
		try {
			
			sbLine = getReplacedWhiteLabelsInFile(strPath); // replace white-labels in file
			
			if (hmAdditionalReplacements != null && hmAdditionalReplacements.size()>0) {
				// apply the additional replacements, to this file alone
				sbLine = new StringBuilder(CommonsUtilsFactory.replaceMellatixLabels(sbLine.toString(), hmAdditionalReplacements));
			}
			
			fileWriter = new FileWriter(strPath, false); // open the file to over-write
			fileWriter.write(sbLine.toString());
			fileWriter.flush();
		} catch (Throwable t) {
			throw t;
		} finally {
			CommonsUtilsFactory.close(bufferedReader);
			bufferedReader = null;
			
			CommonsUtilsFactory.close(fileWriter);
			fileWriter = null;
			
			CommonsUtilsFactory.clearCollectionHieracy(sbLine);
			sbLine = null;
		}
	}
	
	/**
	 * Apply WhiteLables, in the given file, and save in to target file
	 * 
	 * @param strSourcePath
	 * @param strTargetPath
	 * @param hmAdditionalReplacements
	 * @throws Throwable
	 */
	public static void applyMellatixWhiteLabelsInFile(String strSourcePath, String strTargetPath, HashMap<String, String> hmAdditionalReplacements) throws Throwable {
		FileWriter fileWriter = null;
		BufferedReader bufferedReader = null;
		StringBuilder sbLine = null;
		
		try {			
			sbLine = getReplacedWhiteLabelsInFile(strSourcePath); // replace white-labels in file
			
			if (hmAdditionalReplacements != null && hmAdditionalReplacements.size()>0) {
				// apply the additional replacements, to this file alone
				sbLine = new StringBuilder(CommonsUtilsFactory.replaceMellatixLabels(sbLine.toString(), hmAdditionalReplacements));
			}
			
			fileWriter = new FileWriter(strTargetPath, false); // open the file to save
			fileWriter.write(sbLine.toString());
			fileWriter.flush();
		} catch (Throwable t) {
			throw t;
		} finally {
			CommonsUtilsFactory.close(bufferedReader);
			bufferedReader = null;
			
			CommonsUtilsFactory.close(fileWriter);
			fileWriter = null;
			
			CommonsUtilsFactory.clearCollectionHieracy(sbLine);
			sbLine = null;
		}
	}

	/**
	 * Reads the file, replaces with White-Labels and return the content
	 * 
	 * @param strPath
	 * @return
	 * @throws Throwable
	 */
	public static StringBuilder getReplacedWhiteLabelsInFile(String strPath) throws Throwable {
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		StringBuilder sbLine = new StringBuilder();
		String strLine = null;
		
		try {
			fileReader = new FileReader(strPath);
			bufferedReader = new BufferedReader(fileReader);
			
			while((strLine = bufferedReader.readLine()) != null) {
				strLine = replaceMellatixWhiteLabels(strLine);
				sbLine.append(strLine).append("\n");
			}
		} catch (Throwable t) {
			throw t;
		} finally {
			CommonsUtilsFactory.close(bufferedReader);
			bufferedReader = null;
			
			CommonsUtilsFactory.close(fileReader);
			fileReader = null;
		}
		
		return sbLine;
	}
	
	/**
	 * Clear the MELLATIX_WHITE_LABELS HashMap
	 * @throws Throwable
	 */
	private static void clearMellatixWhiteLabels() throws Throwable {
		try {
			MELLATIX_WHITE_LABELS.clear();			
		} catch (Throwable t) {
			throw t;
		}
	}
	
	/**
	 * Add the given label-key & value to MELLATIX_WHITE_LABELS HashMap
	 * 
	 * @param strWhiteLabelKey
	 * @param strWhiteLabelValue
	 * @throws Throwable
	 */
	private static void addMellatixWhiteLabel(String strWhiteLabelKey, String strWhiteLabelValue) throws Throwable {
		try {
			MELLATIX_WHITE_LABELS.put(strWhiteLabelKey, strWhiteLabelValue);			
		} catch (Throwable t) {
			throw t;
		}
	}
	
	/**
	 * Adds the given HashMap value to MELLATIX_WHITE_LABELS HashMap
	 * 
	 * @param hmAdditionalReplacements
	 * @throws Throwable
	 */
	private static void addMellatixWhiteLabels(HashMap<String, String> hmAdditionalReplacements) throws Throwable {
		String strWhiteLabelKey="";
		String strWhiteLabelValue="";
		
		try {
			Iterator<Map.Entry<String, String>> itMellatixWhiteLabels = hmAdditionalReplacements.entrySet().iterator();
			while (itMellatixWhiteLabels.hasNext()) {
				Map.Entry<String, String> pair = itMellatixWhiteLabels.next();
				
				/* Getting the map key value pair in string format */
				strWhiteLabelKey = pair.getKey();
				strWhiteLabelValue = pair.getValue();
				
				addMellatixWhiteLabel(strWhiteLabelKey, strWhiteLabelValue);
			}
		} catch (Throwable t) {
			throw t;
		} 
	}
	
	/**
	 * return the MELLATIX_WHITE_LABELS HashMap
	 * 
	 * @return
	 * @throws Throwable
	 */
	public static HashMap<String, String> getMellatixWhiteLabels() throws Throwable {
		return MELLATIX_WHITE_LABELS;
	}
	
	/**
	 * Return the White-Label value, using its key
	 * 
	 * @param strWhiteLabelKey
	 * @return
	 * @throws Throwable
	 */
	public static String getMellatixWhiteLabel(String strWhiteLabelKey) throws Throwable {
		String strWhiteLabelValue="";
		
		try {
			strWhiteLabelValue = MELLATIX_WHITE_LABELS.get(strWhiteLabelKey);
		} catch (Throwable t) {
			throw t;
		}
		
		return strWhiteLabelValue;
	}
	
	/**
	 * Return the size of MELLATIX_WHITE_LABELS HashMap
	 * @return
	 * @throws Throwable
	 */
	public static int getMellatixWhiteLabelSize() throws Throwable {
		int  nWhiteLabelSize=0;
		
		try {
			nWhiteLabelSize = MELLATIX_WHITE_LABELS.size();
		} catch (Throwable t) {
			throw t;
		}
		
		return nWhiteLabelSize;
	}
	
	/**
	 * Stores the active Mellatix Configuration Properties, from DB, to memory
	 * 
	 * @param con
	 * @throws Throwable
	 */
	private void loadMellatixConfigProperties(Connection con) throws Throwable {
		
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		String strQuery = "";
		
		try {
			// if the configuration settings are already initiated, first clear property & values in HashMap
			if ( getMellatixConfigPropertiesSize() > 0) {
				clearMellatixConfigProperties();
			}
			
			strQuery = "SELECT property, value"+
						" FROM mellatix_config_properties"+
						" WHERE active = true"+
						" ORDER BY mellatix_module, property";
			
			pstmt = con.prepareStatement( strQuery );
			rst = pstmt.executeQuery();
			
			while( rst.next() ) {
				addMellatixConfigProperties( rst.getString("property"), rst.getString("value") );
			}
		} catch( Throwable th ) {
			throw th;
		} finally {
			DataBaseManager.close(rst);
			rst = null;
			
			DataBaseManager.close(pstmt);
			pstmt = null;
			
			strQuery = null;
		}
	}
	
	/**
	 * @return size of Mellatix Configuration Properties List
	 * @throws Throwable
	 */
	public static int getMellatixConfigPropertiesSize() throws Throwable {
		int nConfigPropertiesSize=0;
		
		try {
			nConfigPropertiesSize = MELLATIX_CONFIG_PROPERTIES.size();
		} catch(Throwable t) {
			throw t;
		}
		
		return nConfigPropertiesSize;
	}
	
	/**
	 * Clears Mellatix Configuration Properties List
	 * 
	 * @throws Throwable
	 */
	private static void clearMellatixConfigProperties() throws Throwable {
		try {
			MELLATIX_CONFIG_PROPERTIES.clear();			
		} catch (Throwable t) {
			throw t;
		}
	}
	
	/**
	 * Adds the given configuration propery-name and value to HashMap
	 * 
	 * @param strProperty
	 * @param strValue
	 * @throws Throwable
	 */
	private static void addMellatixConfigProperties(String strProperty, String strValue) throws Throwable {
		try {
			MELLATIX_CONFIG_PROPERTIES.put(strProperty, strValue);
		} catch (Throwable t) {
			throw t;
		}
	}
	
	/**
	 * Get Configuration value of the given property
	 * 
	 * @param strProperty
	 * @return
	 * @throws Throwable
	 */
	public static String getMellatixConfigProperty(String strProperty) throws Throwable {
		String strConfigPropertyValue="";
		
		try {
			strConfigPropertyValue = MELLATIX_CONFIG_PROPERTIES.get(strProperty);
		} catch(Throwable t) {
			throw t;
		}
		
		return strConfigPropertyValue;
	}
	
	/**
	 * Returns the HashMap of MELLATIX_CONFIG_PROPERTIES
	 * 
	 * @return
	 */
	public static LinkedHashMap<String, String> getMellatixConfigProperties() {  
		return MELLATIX_CONFIG_PROPERTIES;
	}
	
	public static void main(String args[]) {
		
	}
	
}
