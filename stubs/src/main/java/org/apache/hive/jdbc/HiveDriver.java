/*
 * Stand-in for the Hive JDBC driver (no Hive server can be had here): it accepts
 * jdbc:hive2://host:port/db URLs, drops their Hive parameters (after ';', '?' or '#') and opens a
 * connection to MariaDB/MySQL at the same host, port and database with the given user and password.
 */
package org.apache.hive.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class HiveDriver implements Driver {

	private static final String PREFIX = "jdbc:hive2://";

	static {
		try {
			DriverManager.registerDriver(new HiveDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String hostPortDatabase = url.substring(PREFIX.length()).split("[;?#]", 2)[0];
		return DriverManager.getConnection("jdbc:mysql://" + hostPortDatabase, info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
