package testtree;

import persister.PersisterFactory;

/**
 * Testende: wird der Knoten bei der Durchführung erreicht, ist der Test beendet.
 */
public class TestEndNode extends BaseNode {

	public TestEndNode() {
		super(null);
	}

	public TestEndNode(PersisterFactory pf, String name) {
		super(pf);
		this.name = name;
	}

	BaseNode arrive() {
		return null;
	}
}
