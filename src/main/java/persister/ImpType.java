package persister;

/**
 * Wie beim Import eines Items die referenzierten Objekte (Antwortskala, Instruktionen)
 * im Zieltest bereitgestellt werden.
 */
public enum ImpType {
	/** Ein gleiches, bereits vorhandenes Objekt des Zieltests wird verwendet, sonst wird es kopiert. */
	USE_EXISTING_MATCH
}
