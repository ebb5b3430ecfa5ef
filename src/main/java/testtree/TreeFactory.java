package testtree;

import entity.Test;
import entity.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import persister.PersisterFactory;

/**
 * Baut den Testbaum aus den gespeicherten Knotenzeilen (entity.TreeNode) eines Tests: je Zeile
 * wird der Knotentyp testtree.<dbNodeType> instanziiert und unter den Knoten mit der Nummer
 * dbSuperNodeNo gehängt, in der Reihenfolge dbNodeOrder. Referenzknoten erhalten danach die
 * Schattenknoten ihres Teiltestbaums.
 */
public class TreeFactory {

	private PersisterFactory persisterFactory;

	public TreeFactory(PersisterFactory pf) {
		this.persisterFactory = pf;
	}

	/**
	 * @return der Wurzelknoten (TestNode mit dbSuperNodeNo 0), oder null, wenn der Test keinen hat
	 */
	public TestNode createTestTree(Test t) {
		List<TreeNode> rows = new ArrayList<TreeNode>(
				persisterFactory.getTreeNodePersister().retrieveAllOfTest(t, "NodeOrder"));
		Collections.sort(rows, new Comparator<TreeNode>() {
			public int compare(TreeNode a, TreeNode b) {
				return Integer.compare(a.dbNodeOrder, b.dbNodeOrder);
			}
		});

		Map<Long, BaseNode> nodes = new HashMap<Long, BaseNode>();
		TestNode root = null;
		for (TreeNode row : rows) {
			BaseNode n = createNode(row);
			if (n == null)
				continue;
			nodes.put(Long.valueOf(row.dbTreeNodeNo), n);
			if (row.dbSuperNodeNo == 0 && n instanceof TestNode && root == null)
				root = (TestNode) n;
		}
		if (root == null)
			return null;

		// Kinder in Knotenreihenfolge anhängen (rows ist danach sortiert)
		for (TreeNode row : rows) {
			BaseNode n = nodes.get(Long.valueOf(row.dbTreeNodeNo));
			if (n == null || n == root)
				continue;
			BaseNode parent = nodes.get(Long.valueOf(row.dbSuperNodeNo));
			if (parent == null || parent == n || n.isNodeDescendant(parent)) {
				System.err.println("Knoten " + row.dbTreeNodeNo + " (" + row.dbNodeName
						+ ") ohne gültigen übergeordneten Knoten wird übergangen.");
				continue;
			}
			parent.add(n);
		}

		for (BaseNode r : root.findNodes(ReferenceNode.class)) {
			if (!r.isShadow())
				((ReferenceNode) r).createShadowNodes();
		}
		return root;
	}

	private BaseNode createNode(TreeNode row) {
		BaseNode n;
		try {
			Class c = Class.forName("testtree." + row.dbNodeType);
			n = (BaseNode) c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			System.err.println("Unbekannter Knotentyp '" + row.dbNodeType + "' in Knoten "
					+ row.dbTreeNodeNo + ": " + e);
			return null;
		}
		n.setPersisterFactory(persisterFactory);
		n.setAttributesFromTreeNodeEntity(row);
		return n;
	}
}
