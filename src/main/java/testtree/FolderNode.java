/*
 * Groups test-tree nodes into a folder. Each factory method builds one node type with the given
 * persister factory, attaches it through newChildNode and returns it so the caller can configure
 * it further.
 */
package testtree;

import persister.PersisterFactory;

/**
 * Ordner im Testbaum: fasst Knoten zusammen, hat selbst kein Panel. Ihre Kinder werden bei der
 * Durchführung der Reihe nach durchlaufen.
 */
public class FolderNode extends BaseNode {

	/**
	 * The no-argument constructor leaves the persister factory null; TreeFactory creates nodes
	 * reflectively through such constructors and sets the factory afterwards.
	 */
	public FolderNode() {
		super(null);
	}

	public FolderNode(PersisterFactory pf) {
		super(pf);
	}

	public FolderNode(PersisterFactory pf, String name) {
		super(pf);
		this.name = name;
	}

	public CascadedSelectionNode newCascadedSelectionQuestion(PersisterFactory pf, String name) {
		CascadedSelectionNode n = new CascadedSelectionNode(pf, name);
		newChildNode(pf, n);
		return n;
	}

	public DoubleQuestionNode newDoubleQuestion(PersisterFactory pf, String name) {
		DoubleQuestionNode n = new DoubleQuestionNode(pf, name);
		newChildNode(pf, n);
		return n;
	}

	public PathInterruptionNode newPathInterruptionNode(PersisterFactory pf) {
		// Path interruption, jump target and test end nodes get a fixed default name instead of
		// one supplied by the caller.
		PathInterruptionNode n = new PathInterruptionNode(pf, "Pfadunterbrechung");
		newChildNode(pf, n);
		return n;
	}

	public TreeJumpNode newTreeJumpNode(PersisterFactory pf) {
		TreeJumpNode n = new TreeJumpNode(pf, "Direktsprungknoten");
		newChildNode(pf, n);
		return n;
	}

	public EmbeddedScaleQuestionNode newEmbeddedScaleQuestionNode(PersisterFactory pf, String name) {
		EmbeddedScaleQuestionNode n = new EmbeddedScaleQuestionNode(pf, name);
		newChildNode(pf, n);
		return n;
	}

	public TestEndNode newTestEndNode(PersisterFactory pf) {
		TestEndNode n = new TestEndNode(pf, "Testende");
		newChildNode(pf, n);
		return n;
	}
}
