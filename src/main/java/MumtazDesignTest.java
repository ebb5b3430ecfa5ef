/*
 * Loads three JDBC driver classes and opens a connection from the db.url, db.user and db.password
 * system properties, falling back to built-in defaults. It then passes that connection, a fixed
 * user name, a number and FeatureSet.AMBOS_SHORT to TestDesigner.design.
 */
import java.sql.Connection;
import java.sql.DriverManager;

import ralritix.FeatureSet;

public class MumtazDesignTest {

	public static void main(String[] args) {
		         
		
        try {
        	
        	// If any one driver class is missing, the run stops before connecting and the catch
        	// below prints the exception.
        	Class.forName("org.axiondb.jdbc.AxionDriver");
        	Class.forName("oracle.jdbc.driver.OracleDriver");
            Class.forName("org.postgresql.Driver");
            
            Connection conn = DriverManager.getConnection(
            		System.getProperty("db.url", "jdbc:postgresql://db.example:5432/pgsql-8.3?ssl=true"),
            		System.getProperty("db.user", "ambostest"), System.getProperty("db.password", "PASSWORD"));
			
        	ralritix.TestDesigner.design(conn, "ambostest", 377, FeatureSet.AMBOS_SHORT);
			            
        }
        catch (Exception ex) {
        	System.err.println("Fehler: ");
        	ex.printStackTrace();
        }

    }

}
