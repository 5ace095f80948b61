/*
 * Keeps the c connection from the last open so get can hand it out and close can shut it; close
 * before any open does nothing.
 */
package com.elteren.ideas.experiment.kdb;

public class ConnectorDirect {

	public c open(String host, int port) throws Exception {
		
		   System.out.println("Connecting to KDB directly, host:=" + host + ", port:=" + port);
		   connection = new c(host, port);
		   
		   return connection;
		
	}
		
	public void close() throws Exception {
		if (connection != null) {
			connection.close();
		}
	}
		
	public c get() {
		return connection;
	}

	private c connection = null;
	
}
