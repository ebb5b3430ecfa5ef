package testtree;

import persister.PersisterFactory;

/**
 * Pfadunterbrechung: wird der Knoten bei der Durchführung erreicht, endet der aktuelle Pfad;
 * die übrigen Knoten des übergeordneten Knotens (Zweig bzw. Ordner) werden übersprungen und die
 * Durchführung geht nach diesem übergeordneten Knoten weiter.
 */
public class PathInterruptionNode extends BaseNode {

	public PathInterruptionNode() {
		super(null);
	}

	public PathInterruptionNode(PersisterFactory pf, String name) {
		super(pf);
		this.name = name;
	}

	BaseNode arrive() {
		BaseNode parent = (BaseNode) getParent();
		if (parent == null)
			return null;
		return nextAfterSubtree(parent);
	}
}
