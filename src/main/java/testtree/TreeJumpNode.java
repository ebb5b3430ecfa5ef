package testtree;

import persister.PersisterFactory;

/**
 * Direktsprungknoten: Sprungziel im Testbaum. Er wird bei der Durchführung übergangen;
 * GotoTreeJumpNodes und (bei Test.dbDirectJumpEnabled) der Testdurchführende springen hierher,
 * die Durchführung geht dann mit dem nächsten Knoten nach diesem weiter.
 */
public class TreeJumpNode extends BaseNode {

	public TreeJumpNode() {
		super(null);
	}

	public TreeJumpNode(PersisterFactory pf, String name) {
		super(pf);
		this.name = name;
	}
}
