package testtree;

import persister.PersisterFactory;

/**
 * Sprung: wird der Knoten bei der Durchführung erreicht, geht es beim Ziel-Direktsprungknoten
 * (TreeJumpNode, Knotennummer im Attribut "targetNodeNo") weiter. Fehlt das Ziel, wird der
 * Sprung übergangen.
 */
public class GotoTreeJumpNode extends TreeJumpNode {

	private long targetNodeNo;

	public GotoTreeJumpNode() {
		super();
	}

	public GotoTreeJumpNode(PersisterFactory pf, String name) {
		super(pf, name);
	}

	public long getTargetNodeNo() {
		return targetNodeNo;
	}

	public void setTargetNodeNo(long targetNodeNo) {
		this.targetNodeNo = targetNodeNo;
	}

	/**
	 * Das Sprungziel im Baum dieses Knotens, oder null.
	 */
	public TreeJumpNode getTargetNode() {
		BaseNode b = findNodeByNumber(targetNodeNo);
		if (b instanceof TreeJumpNode && !(b instanceof GotoTreeJumpNode))
			return (TreeJumpNode) b;
		return null;
	}

	BaseNode arrive() {
		TreeJumpNode target = getTargetNode();
		return target == null ? this : target;
	}

	protected void refreshMapFromAttributes() {
		attributeMap.put("targetNodeNo", Long.valueOf(targetNodeNo));
	}

	protected void refreshAttributesFromMap() {
		targetNodeNo = getLongAttribute("targetNodeNo", 0);
	}
}
