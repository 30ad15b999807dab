/*
 * Tests MellatixConstants against a PostgreSQL database that holds config properties and white
 * labels. Loading keeps only the properties whose third column is true but every label, and a
 * reload replaces what was loaded before. The labels are applied to strings, to email maps and to
 * files. The shared instance is reloaded before each test, so a test that changes the tables
 * restores them in a finally block to keep the data of the other tests.
 */
package com.mellatix.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mellatix.TestDatabase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MellatixConstantsTest {
	private static Connection con;
	
	@TempDir
	Path pathTemp;
	
	@BeforeAll
	static void createDatabase() throws Exception {
		con = TestDatabase.create("mellatix_constants_test", true);
		// OLD_HOST has false in the third column and is expected to be left out. There are two
		// labels, one for the product and one for the company.
		TestDatabase.execute(con, "INSERT INTO mellatix_config_properties VALUES ('MAIL_HOST', 'mail.local', true, 'mail'), ('OLD_HOST', 'old.local', false, 'mail');"
				+ "INSERT INTO mellatix_whitelabel VALUES ('@PRODUCT@', 'Acme Monitor'), ('@COMPANY@', 'Acme')");
	}
	
	@BeforeEach
	void load() throws Throwable {
		MellatixConstants.getMellatixConstants().loadMellatixConstants(con);
	}
	
	@AfterAll
	static void closeDatabase() throws Exception {
		con.close();
	}
	
	@Test
	void loadsActivePropertiesAndAllLabelsAndReloadReplacesThem() throws Throwable {
		assertEquals("mail.local", MellatixConstants.getMellatixConfigProperty("MAIL_HOST"));
		assertNull(MellatixConstants.getMellatixConfigProperty("OLD_HOST"));
		assertEquals(2, MellatixConstants.getMellatixWhiteLabelSize());
		
		// The UPDATE changes every property, OLD_HOST included, yet the size stays 1, so the
		// inactive row is still left out. The deleted label checks that a reload removes old
		// entries, not only adds new ones.
		TestDatabase.execute(con, "UPDATE mellatix_config_properties SET value = 'mail2.local'; DELETE FROM mellatix_whitelabel WHERE key = '@COMPANY@'");
		try {
			MellatixConstants.getMellatixConstants().loadMellatixConstants(con);
			assertEquals("mail2.local", MellatixConstants.getMellatixConfigProperty("MAIL_HOST"));
			assertEquals(1, MellatixConstants.getMellatixConfigPropertiesSize());
			assertEquals(1, MellatixConstants.getMellatixWhiteLabelSize());
			assertNull(MellatixConstants.getMellatixWhiteLabel("@COMPANY@"));
		} finally {
			// OLD_HOST keeps its changed value, which is harmless because it is never loaded.
			TestDatabase.execute(con, "UPDATE mellatix_config_properties SET value = 'mail.local' WHERE property = 'MAIL_HOST'; INSERT INTO mellatix_whitelabel VALUES ('@COMPANY@', 'Acme')");
		}
	}
	
	@Test
	void whiteLabelsLineAndEmailData() throws Throwable {
		assertEquals("Welcome to Acme Monitor by Acme", MellatixConstants.replaceMellatixWhiteLabels("Welcome to @PRODUCT@ by @COMPANY@"));
		
		HashMap<String, Object> hmEmailMapData = new HashMap<String, Object>();
		hmEmailMapData.put("@USER@", "Ann");
		MellatixConstants.addMellatixWhitelabelsEmailReplacements(hmEmailMapData);
		// The labels are added to the given map: @USER@ plus two labels makes 3 entries.
		assertEquals(3, hmEmailMapData.size());
		assertEquals("Acme Monitor", hmEmailMapData.get("@PRODUCT@"));
	}
	
	@Test
	void whiteLabelsFileInPlaceAndIntoTarget() throws Throwable {
		Path pathSource = Files.writeString(pathTemp.resolve("mail.html"), "Dear @USER@,\nthanks for using @PRODUCT@\n");
		Path pathTarget = pathTemp.resolve("target.html");
		HashMap<String, String> hmAdditionalReplacements = new HashMap<String, String>();
		hmAdditionalReplacements.put("@USER@", "Ann");
		
		// Writes the result to the target path. The source file is expected to stay as it was.
		MellatixConstants.applyMellatixWhiteLabelsInFile(pathSource.toString(), pathTarget.toString(), hmAdditionalReplacements);
		assertEquals("Dear Ann,\nthanks for using Acme Monitor\n", Files.readString(pathTarget));
		assertEquals("Dear @USER@,\nthanks for using @PRODUCT@\n", Files.readString(pathSource));
		// The extra replacement applies only to that file and is not added to the labels.
		assertEquals("@USER@", MellatixConstants.replaceMellatixWhiteLabels("@USER@"));
		
		hmAdditionalReplacements.put("@USER@", "Bob");
		// The two-argument form rewrites the source file in place, here with the new value Bob.
		MellatixConstants.applyMellatixWhiteLabelsInFile(pathSource.toString(), hmAdditionalReplacements);
		assertEquals("Dear Bob,\nthanks for using Acme Monitor\n", Files.readString(pathSource));
	}
}
