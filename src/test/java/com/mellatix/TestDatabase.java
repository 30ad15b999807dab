package com.mellatix;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Makes the tests' databases anew on the local PostgreSQL; -Dtest.db.url points them at another server
 */
public class TestDatabase {
	public static final String SERVER_URL = System.getProperty("test.db.url", "jdbc:postgresql://127.0.0.1:5432/");
	public static final String USER = System.getProperty("test.db.user", "postgres");
	
	/**
	 * Drops and creates the given database, loads schema.sql into it where asked, and connects to it
	 * 
	 * @param strDatabase
	 * @param bLoadSchema
	 * @return
	 * @throws Exception
	 */
	public static Connection create(String strDatabase, boolean bLoadSchema) throws Exception {
		try (Connection con = DriverManager.getConnection(SERVER_URL + "test", USER, ""); Statement stmt = con.createStatement()) {
			stmt.execute("DROP DATABASE IF EXISTS " + strDatabase + " WITH (FORCE)");
			stmt.execute("CREATE DATABASE " + strDatabase);
		}
		
		Connection con = DriverManager.getConnection(SERVER_URL + strDatabase, USER, "");
		if (bLoadSchema) {
			execute(con, new String(TestDatabase.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		return con;
	}
	
	/**
	 * Runs the given SQL statements
	 * 
	 * @param con
	 * @param strSql
	 * @throws Exception
	 */
	public static void execute(Connection con, String strSql) throws Exception {
		try (Statement stmt = con.createStatement()) {
			stmt.execute(strSql);
		}
	}
}
