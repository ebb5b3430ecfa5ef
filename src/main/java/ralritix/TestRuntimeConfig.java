package ralritix;

/**
 * Prozessweite Einstellungen für die Testdurchführung (Singleton).
 */
public class TestRuntimeConfig {

	private static final TestRuntimeConfig instance = new TestRuntimeConfig();

	/** Weiterblättern ohne gültige Antwort erlaubt? (Voreinstellung: nein) */
	private boolean skipQuestionsAllowed = false;

	private TestRuntimeConfig() {
	}

	public static TestRuntimeConfig getInstance() {
		return instance;
	}

	public boolean isSkipQuestionsAllowed() {
		return skipQuestionsAllowed;
	}

	/**
	 * Erlaubt, in der Testdurchführung ohne gültige Antwort weiterzugehen.
	 * Muss vor performTest gesetzt werden.
	 */
	public void setSkipQuestionsAllowed(boolean skipQuestionsAllowed) {
		this.skipQuestionsAllowed = skipQuestionsAllowed;
	}
}
