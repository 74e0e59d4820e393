package edu.ucsd.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Base class of the *_DBUtils helpers: reads the settings file database.properties from the
 * class path and opens JDBC connections to MariaDB. The connection's default database is the
 * task database.
 */
public class DatabaseUtils {

	public static Properties loadDatabaseConfiguration() {
		Properties database_properties = new Properties();
		try (InputStream in = DatabaseUtils.class.getResourceAsStream("/database.properties")) {
			if (in != null) {
				database_properties.load(in);
			}
			else {
				System.out.println("database.properties is not on the class path");
			}
		}
		catch (Exception ex) {
			System.out.println("Could not read database.properties: " + ex);
		}
		return database_properties;
	}

	/**
	 * Returns a new connection, or null after printing why none could be opened.
	 */
	public static Connection getConnection() {
		Properties database_properties = loadDatabaseConfiguration();
		String url = "jdbc:mariadb://" + database_properties.getProperty("db.host", "127.0.0.1") + ":"
			+ database_properties.getProperty("db.port", "3306") + "/" + LibraryDatabaseUtils.get_task_database();
		try {
			return DriverManager.getConnection(url, database_properties.getProperty("db.user"),
				database_properties.getProperty("db.password"));
		}
		catch (Exception ex) {
			System.out.println("Could not connect to " + url + ": " + ex.getMessage());
			return null;
		}
	}
}
