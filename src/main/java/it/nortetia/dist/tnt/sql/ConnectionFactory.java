/*
 * Static helper that builds a jdbc:mysql URL from a host and a database name and opens a
 * connection through DriverManager; the private constructor blocks instances.
 */
package it.nortetia.dist.tnt.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens JDBC connections.
 */
public final class ConnectionFactory {
	
	private ConnectionFactory() {
	}
	
	/**
	 * Loads the MySQL driver and connects to database dbname on hostname.
	 */
	public static Connection getMySQLConnection(String hostname, String dbname, String username, String password) throws SQLException, ClassNotFoundException {
		// Loading the class registers the driver with DriverManager; if the driver jar is absent,
		// this throws ClassNotFoundException.
		Class.forName("com.mysql.cj.jdbc.Driver");
		return DriverManager.getConnection("jdbc:mysql://" + hostname + "/" + dbname, username, password);
	}

}
