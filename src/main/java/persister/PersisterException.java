package persister;

/**
 * Ungeprüfte Hülle für SQL- und Ein-/Ausgabefehler der Persister, damit sie auch
 * von Methoden ohne throws-Klausel aufgerufen werden können.
 */
public class PersisterException extends RuntimeException {
	public PersisterException(String message, Throwable cause) {
		super(message + ": " + cause.getMessage(), cause);
	}
}
