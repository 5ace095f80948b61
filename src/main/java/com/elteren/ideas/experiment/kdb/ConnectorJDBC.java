/*
 * Opens one JDBC connection to a q server and keeps it in a field that getConnection and close
 * use.
 */
package com.elteren.ideas.experiment.kdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectorJDBC {

	public Connection open(String host, int port) throws Exception {
		
		   String JDBC_DRIVER = jdbc.class.getName();
		
		   // For localhost and 5000 this gives jdbc:q:localhost:5000.
		   String DB_URL = "jdbc:q:" + host + ":" + port;
		      
		   String USER = "username";
		   String PASS = "password";
		   // The driver class is loaded by name before DriverManager is asked for a connection.
		   Class.forName(JDBC_DRIVER);
		      
		   System.out.println("Connecting to KDB over JDBC, url:=" + DB_URL);
		   connection = DriverManager.getConnection(DB_URL, USER, PASS);
		   
		   return connection;
		
	}
		
	public void close() throws Exception {
		// Calling close before open does nothing, because the field starts null. Close errors are
		// printed, not thrown.
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
		
	public Connection getConnection() {
		return connection;
	}

	private Connection connection = null;
	
}
