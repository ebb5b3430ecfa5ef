package screen.wizzard;

import javax.swing.JComponent;

/**
 * Wird von einer Slide benachrichtigt, wenn der Eingabefokus auf eine ihrer Komponenten wechselt
 * oder sich deren Inhalt ändert. Der Wizzard zeigt daraufhin Hinweis und Fehlertexte an.
 */
public interface InputFocusMovedListener {

	/**
	 * Der Fokus ist auf die Komponente gewechselt (null erlaubt).
	 */
	void focusMoved(JComponent componentWithFocus);

	/**
	 * Der Inhalt der Komponente wurde geändert.
	 */
	void dataChanged(JComponent componentWithFocus);
}
