package entity;

import persister.PersisterFactory;

/**
 * Eine Zeile je Knoten des Testbaums. Der Knotentyp ist der einfache Klassenname
 * des Knotens (Paket testtree), die übrigen Eigenschaften des Knotens stehen
 * XML-kodiert in dbAttributes.
 */
public class TreeNode extends Entity {
	/**
	 * Nummer des Knotens innerhalb des Tests (nie 0)
	 */
	public long dbTreeNodeNo;
	/**
	 * Nummer des übergeordneten Knotens, 0 (NULL) für den Wurzelknoten
	 */
	public long dbSuperNodeNo;
	public int dbNodeOrder;
	public String dbNodeType;
	public String dbNodeName;
	public long dbTestId;
	/**
	 * Nummer des Items des Knotens, 0 = kein Item
	 */
	public long dbItemNo;
	/**
	 * weitere Knoteneigenschaften (XML-kodierte Map)
	 */
	public String dbAttributes;

	public TreeNode() {
	}

	/**
	 * Neuer Knoten des Tests; erhält gleich die nächste freie Knotennummer des Tests.
	 */
	public TreeNode(PersisterFactory pf, Test test) {
		dbTestId = test.dbId;
		dbTreeNodeNo = pf.getTreeNodePersister().getNextAvailableTreeNodeNo(test);
	}

	public void setTestId(long testId) {
		dbTestId = testId;
	}
	public long getTestId() {
		return dbTestId;
	}

	public String toString() {
		return dbNodeName;
	}

	public String getPK() {
		return "(TestId = " + dbTestId + ", Knotennummer = " + dbTreeNodeNo + ")";
	}
}
