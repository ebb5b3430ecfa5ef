package screen.parts.editpanels;

import screen.frames.RootFrame;

import testtree.BaseNode;

/**
 * Basisklasse der Edit-Panels für Testbaum-Knoten: merkt sich den Knoten und lädt dessen Entity
 * über retrieveEntity. Angezeigt wird sie, sobald die Unterklasse den Aufbau abgeschlossen hat
 * (setInitComplete).
 */
public abstract class NodeEditPanel extends Editor {

	public NodeEditPanel(RootFrame rootFrame, BaseNode currentTreeNode) {
		super(rootFrame);
		setCurrentTreeNode(currentTreeNode);
		retrieveEntity(currentTreeNode);
	}

	/**
	 * Lädt die Entity des Knotens und setzt sie mit setEntity; ein null-Knoten lässt die Entity
	 * unverändert.
	 */
	protected abstract void retrieveEntity(BaseNode currentTreeNode);

	/**
	 * @return der Knotenname, wie er sich aus der Entity ergibt (für die Beschriftung im Baum)
	 */
	public abstract String getNodeNameFromEntityValue();
}
