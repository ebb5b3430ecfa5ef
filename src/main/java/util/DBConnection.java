package util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import persister.PersisterFactory;

/**
 * Datenbankanbindung: registriert die JDBC-Treiber und erzeugt zu einer
 * Connection die PersisterFactory. Fehlende Tabellen (schema.sql) werden dabei
 * angelegt, so dass auch eine leere Datenbank verwendet werden kann.
 */
public class DBConnection {

	/** bekannte Treiber; nicht vorhandene werden übergangen */
	private static final String[] DRIVERS = {
		"org.apache.derby.iapi.jdbc.AutoloadedDriver",
		"org.apache.derby.jdbc.EmbeddedDriver",
		"org.apache.derby.jdbc.ClientDriver",
		"org.postgresql.Driver",
		"org.axiondb.jdbc.AxionDriver",
		"oracle.jdbc.driver.OracleDriver"
	};

	/** Tabellendefinitionen, durch ";" getrennt */
	private static final String SCHEMA_RESOURCE = "schema.sql";

	/**
	 * Lädt alle verfügbaren JDBC-Treiber.
	 */
	public static void registerDBDrivers() {
		for (String driver : DRIVERS) {
			try {
				Class.forName(driver);
			}
			catch (ClassNotFoundException e) {
				// Treiber nicht im Klassenpfad
			}
			catch (LinkageError e) {
				// Treiber nicht ladbar
			}
		}
	}

	public static PersisterFactory createPersisterFactory(Connection connection) throws SQLException {
		return createPersisterFactory(connection, null);
	}

	/**
	 * Legt die fehlenden Tabellen an und liefert die PersisterFactory zur Connection.
	 * @param password Passwort eines Online-Mandanten, sonst null (hier ohne Bedeutung)
	 */
	public static PersisterFactory createPersisterFactory(Connection connection, String password) throws SQLException {
		createMissingTables(connection);
		return new PersisterFactory(connection);
	}

	private static void createMissingTables(Connection connection) throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		boolean postgres = meta.getDatabaseProductName().toLowerCase().contains("postgres");
		Set<String> existing = new HashSet<String>();
		ResultSet rs = meta.getTables(null, connection.getSchema(), "%", new String[] { "TABLE" });
		while (rs.next()) {
			existing.add(rs.getString("TABLE_NAME").toLowerCase());
		}
		rs.close();

		boolean created = false;
		Statement st = connection.createStatement();
		try {
			for (String ddl : readSchema().split(";")) {
				ddl = ddl.trim();
				if (ddl.length() == 0) {
					continue;
				}
				// "CREATE TABLE name (" -> name
				String tableName = ddl.substring("CREATE TABLE".length(), ddl.indexOf('(')).trim().toLowerCase();
				if (!existing.contains(tableName)) {
					if (postgres) {
						ddl = ddl.replace(" BLOB", " BYTEA");
					}
					st.executeUpdate(ddl);
					created = true;
				}
			}
		}
		finally {
			st.close();
		}
		if (created && !connection.getAutoCommit()) {
			connection.commit();
		}
	}

	private static String readSchema() {
		// Kommentarzeilen ("--") werden entfernt
		InputStream in = DBConnection.class.getResourceAsStream(SCHEMA_RESOURCE);
		if (in == null) {
			throw new IllegalStateException("Tabellendefinitionen fehlen: " + SCHEMA_RESOURCE);
		}
		try {
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			throw new IllegalStateException("Tabellendefinitionen nicht lesbar: " + SCHEMA_RESOURCE, e);
		}
	}
}
