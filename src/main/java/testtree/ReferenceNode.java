package testtree;

import persister.PersisterFactory;

/**
 * Referenz auf einen Teiltestbaum (IndependentFolderNode, Knotennummer im Attribut
 * "referencedNodeNo"). Der Inhalt des Teiltestbaums erscheint unter der Referenz als
 * Schattenknoten (isShadow), die bei der Durchführung an dieser Stelle durchlaufen werden.
 */
public class ReferenceNode extends BaseNode {

	/** Begrenzt Referenzen in referenzierten Teiltestbäumen (und Zyklen). */
	static final int MAX_REFERENCE_DEPTH = 10;

	private long referencedNodeNo;

	public ReferenceNode() {
		super(null);
	}

	public ReferenceNode(PersisterFactory pf, String name) {
		super(pf);
		this.name = name;
	}

	public long getReferencedNodeNo() {
		return referencedNodeNo;
	}

	public void setReferencedNodeNo(long referencedNodeNo) {
		this.referencedNodeNo = referencedNodeNo;
	}

	/**
	 * Ersetzt die Schattenknoten durch Kopien des Inhalts von target.
	 */
	public void createShadowNodes(IndependentFolderNode target) {
		removeAllChildren();
		if (target == null)
			return;
		for (int i = 0; i < target.getChildCount(); i++) {
			BaseNode child = (BaseNode) target.getChildAt(i);
			if (!child.isShadow())
				add(child.createShadowCopy(isShadow() ? 1 : 0));
		}
	}

	/**
	 * Erzeugt die Schattenknoten, das Ziel wird im Baum mit der Wurzel root gesucht.
	 */
	void createShadowNodes(BaseNode root, int depth) {
		removeAllChildren();
		BaseNode b = root.findNodeByNumber(referencedNodeNo);
		if (!(b instanceof IndependentFolderNode))
			return;
		for (int i = 0; i < b.getChildCount(); i++) {
			BaseNode child = (BaseNode) b.getChildAt(i);
			if (!child.isShadow())
				add(child.createShadowCopy(depth));
		}
	}

	/**
	 * Die Schattenknoten werden wie ein Ordner durchlaufen.
	 */
	public void createShadowNodes() {
		createShadowNodes((BaseNode) getRoot(), 0);
	}

	protected void refreshMapFromAttributes() {
		attributeMap.put("referencedNodeNo", Long.valueOf(referencedNodeNo));
	}

	protected void refreshAttributesFromMap() {
		referencedNodeNo = getLongAttribute("referencedNodeNo", 0);
	}
}
