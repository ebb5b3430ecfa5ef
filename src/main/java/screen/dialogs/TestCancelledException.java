package screen.dialogs;

/**
 * Die Vorbereitung der Testdurchführung wurde abgebrochen (keine Verbindung,
 * kein Test gewählt, Angaben unvollständig).
 */
public class TestCancelledException extends Exception {

	public TestCancelledException() {
		super("Testdurchführung abgebrochen");
	}
}
