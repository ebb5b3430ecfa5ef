package persister;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.Item;
import entity.Test;
import entity.TreeNode;

/**
 * Persister der Knoten der Testbäume (Tabelle t_treenode).
 */
public class TreeNodePersister extends BasePersister<TreeNode> {

	/** zuletzt vergebene Knotennummer je Test (für noch nicht gespeicherte Knoten) */
	private final Map<Long, Long> lastGivenNodeNo = new HashMap<Long, Long>();

	public TreeNodePersister(PersisterFactory pf) {
		super(pf, TreeNode.class, "t_treenode");
	}

	protected String getNumberColumn() {
		return "treenodeno";
	}

	/**
	 * Knoten in Baumreihenfolge innerhalb der Geschwister.
	 */
	public String getDefaultOrderBy() {
		return "nodeorder, treenodeno";
	}

	/**
	 * Nächste freie Knotennummer des Tests; auch mehrere neue, noch nicht
	 * gespeicherte Knoten erhalten verschiedene Nummern.
	 */
	public synchronized long getNextAvailableTreeNodeNo(Test test) {
		long no = getNextAvailableNo(test);
		Long last = lastGivenNodeNo.get(Long.valueOf(test.dbId));
		if (last != null && no <= last.longValue()) {
			no = last.longValue() + 1;
		}
		lastGivenNodeNo.put(Long.valueOf(test.dbId), Long.valueOf(no));
		return no;
	}

	/**
	 * Ob das Item in einem Knoten seines Tests verwendet wird.
	 */
	public boolean isItemUsed(Item item) {
		if (item.dbItemNo == 0) {
			return false;
		}
		return selectLong("SELECT COUNT(*) FROM t_treenode WHERE testid = ? AND itemno = ?",
				Long.valueOf(item.dbTestId), Long.valueOf(item.dbItemNo)) > 0;
	}

	/**
	 * Knoten des Tests mit dem Knotentyp (einfacher Klassenname der Knotenklasse).
	 */
	public List retrieveByType(Test test, Class nodeClass, String orderBy) {
		return select("testid = ? AND nodetype = ?", orderBy != null ? orderBy : getDefaultOrderBy(),
				Long.valueOf(test.dbId), nodeClass.getSimpleName());
	}
}
