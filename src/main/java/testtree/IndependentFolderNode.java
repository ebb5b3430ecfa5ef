package testtree;

import persister.PersisterFactory;

/**
 * Teiltestbaum-Ordner: hängt immer direkt unter der Wurzel und wird nicht an Ort und Stelle
 * durchgeführt, sondern nur über Referenzknoten (ReferenceNode), die seinen Inhalt als
 * Schattenknoten zeigen.
 */
public class IndependentFolderNode extends FolderNode {

	public IndependentFolderNode() {
		super();
	}

	public IndependentFolderNode(PersisterFactory pf, String name) {
		super(pf, name);
	}

	/**
	 * Ein Teiltestbaum wird nur über Referenzen betreten.
	 */
	public boolean isEnteredInPerformance() {
		return false;
	}
}
