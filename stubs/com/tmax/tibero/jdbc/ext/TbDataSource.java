// Stand-in for the Tibero JDBC driver's data source (com.tmax.tibero.jdbc.ext.TbDataSource),
// which no public registry serves. Only the members common.database.TiberoDatabase calls:
// it hands the URL, user, password and properties to whatever JDBC driver is registered
// for the URL through java.sql.DriverManager.
package com.tmax.tibero.jdbc.ext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class TbDataSource {

	private String driverType;
	private String url;
	private String networkProtocol;
	private String user;
	private String password;
	private int loginTimeout;
	private Properties connectionProperties = new Properties();

	public void setDriverType(String driverType) { this.driverType = driverType; }

	public void setURL(String url) { this.url = url; }

	public void setNetworkProtocol(String networkProtocol) { this.networkProtocol = networkProtocol; }

	public void setUser(String user) { this.user = user; }

	public void setPassword(String password) { this.password = password; }

	public void setLoginTimeout(int loginTimeout) { this.loginTimeout = loginTimeout; }

	public void setConnectionProperties(Properties props) {
		connectionProperties = props == null ? new Properties() : props;
	}

	public Connection getConnection() throws SQLException {
		Properties p = new Properties();
		p.putAll(connectionProperties);
		if (user != null) p.setProperty("user", user);
		if (password != null) p.setProperty("password", password);
		return DriverManager.getConnection(url, p);
	}
}
