/*
 * Runs one fixed test session, with id 10 and location -1, against a Derby database at a relative
 * path. It allows skipped questions and reports whether the session's idiosyncratic text parts are
 * complete. It then fills those parts with "R", performs the test under FeatureSet.QUAMOS, prints
 * how the run ended and requests three evaluation texts.
 */
import java.sql.Connection;
import java.sql.DriverManager;

import ralritix.FeatureSet;
import ralritix.TestPerformer;
import ralritix.TestRuntimeConfig;

import screen.dialogs.TestCompleteState;

public class MumtazPerformTest {

	public static void main(String[] args) {
               
        try {
        	
        	Class.forName("org.axiondb.jdbc.AxionDriver");
        	Class.forName("oracle.jdbc.driver.OracleDriver");
            Class.forName("org.postgresql.Driver");
            
            Connection conn = DriverManager.getConnection("jdbc:derby:../Testbaum/quamos.db", "", "");

			long testSessionId = 10;
			int locationId = -1;
			// Only an IllegalArgumentException is caught at this level, so the evaluation loop
			// below still runs after one; any other exception goes straight to the outer catch.
			try {
				
				TestRuntimeConfig.getInstance().setSkipQuestionsAllowed(true);

				// Info zum Vorhandensein aller Textteile ermitteln
				boolean complete = 
					TestPerformer.checkIdiosyncraticTextsComplete(
							conn,
							testSessionId
				);
				System.out.println("Idiosynkratische Textteile vollständig: " + complete);


				// Idiosynkratische Textteile eintragen:
				TestPerformer.fillIdiosyncraticTexts(
						conn,
						testSessionId,
						"R"
				);

				TestCompleteState completed = 
					TestPerformer.performTest(
						conn,
						"",
						testSessionId,
						false, // false => deaktiviert die integrierte Inaktivitaetsueberwachung
						locationId,
						FeatureSet.QUAMOS
				);
				// Any other returned state, null included, prints nothing.
				if (completed == TestCompleteState.ABORTED) {
					System.out.println("Abgebrochen (Strg-ENDE)");
				}
				else if (completed == TestCompleteState.COMPLETED) {
					System.out.println("Vollständig bearbeitet (zu Ende geführt oder Strg-TEST");
				}
				else if (completed == TestCompleteState.SUSPENDED) {
					System.out.println("Test unterbrochen (mit Unterbrechen-Button)");
				}       
			}
			catch (IllegalArgumentException ex) {
				System.err.println("Fehler: ");
				ex.printStackTrace();
			}
			
			// mehrere Auswertungen:
			for (int i = 1; i <= 3; i++) {
				// The returned text is not used; the call is repeated with the last argument set
				// to 1, 2 and 3.
				TestPerformer.getEvaluationText(conn, testSessionId, "INTERN", i);
			}
		  
		} catch (Exception ex) {
			System.err.println("Fehler: ");
			ex.printStackTrace();
		}
		// This sits after the outer try/catch, so the process ends with status 0 even after a
		// printed exception.
		System.exit(0);
	}
}
