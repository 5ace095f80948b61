// Stand-in for KX's JDBC driver: accepts jdbc:q:HOST:PORT, opens a com.kx.c connection, and gives a Connection that can only be closed.
package com.elteren.ideas.experiment.kdb;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class jdbc implements Driver {

	static {
		try {
			DriverManager.registerDriver(new jdbc());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:q:");
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] hostPort = url.substring("jdbc:q:".length()).split(":");
		com.kx.c c;
		try {
			c = new com.kx.c(hostPort[0], Integer.parseInt(hostPort[1]), info.getProperty("user") + ":" + info.getProperty("password"));
		} catch (Exception e) {
			throw new SQLException("Can't connect to " + url, e);
		}
		// Unlike KX's driver, whose connections run statements, this proxy answers only close and
		// isClosed; every other Connection method throws SQLFeatureNotSupportedException.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "close":
				c.close();
				return null;
			case "isClosed":
				return c.s == null;
			default:
				throw new SQLFeatureNotSupportedException(method.getName());
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
