package screen.dialogs;

/**
 * Ergebnis einer Testdurchführung.
 */
public enum TestCompleteState {
	/** Vollständig bearbeitet (zu Ende geführt oder Strg-TEST) */
	COMPLETED,
	/** Test unterbrochen (mit Unterbrechen-Button) */
	SUSPENDED,
	/** Abgebrochen (Strg-ENDE) */
	ABORTED
}
