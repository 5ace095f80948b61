/*
 * Checks that ConnectorJDBC opens a java.sql Connection to the server Server starts on localhost
 * 5000, and that its close leaves that connection closed.
 */
package com.elteren.ideas.experiment.kdb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import org.junit.Test;

public class ConnectorJDBCTest {

	@Test
	public void opensAndClosesAConnection() throws Exception {
		Server.start();
		ConnectorJDBC connector = new ConnectorJDBC();
		Connection connection = connector.open("localhost", 5000);
		assertFalse(connection.isClosed());
		connector.close();
		assertTrue(connection.isClosed());
	}
}
