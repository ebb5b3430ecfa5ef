package screen.parts;

import testtree.BaseNode;

/**
 * Wird vom TreePanel über die Auswahl eines Knotens informiert und aufgefordert, die Eingaben des
 * aktuellen Knotens zu speichern (z.B. vom DesignFrame, der das Bearbeitungspanel zeigt).
 */
public interface TestTreeSelectionListener {

	/**
	 * Der Knoten wurde ausgewählt; das bisherige Panel wird gespeichert und das zum Knoten passende
	 * angezeigt.
	 */
	void setSelectedNode(BaseNode node);

	/**
	 * Speichert die Eingaben des aktuell bearbeiteten Knotens.
	 */
	void save();
}
