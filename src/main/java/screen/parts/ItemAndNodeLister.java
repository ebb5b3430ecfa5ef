package screen.parts;

import entity.Item;

import java.util.HashSet;
import java.util.Set;

import screen.frames.RootFrame;

import testtree.BaseNode;

import util.SwingUtil;

/**
 * Auflistungen eines Tests (Items, Knoten, Papierversion) als HTML wie die Auswertungstexte: die
 * interne Auszeichnung umgesetzt und eingefasst in SwingUtil.HTML_PREFIX/HTML_SUFFIX (enthält also
 * "&lt;body&gt;...&lt;/body&gt;").
 * Der Testbaum muss aufgebaut und vorbereitet sein.
 */
public class ItemAndNodeLister {

	private ItemAndNodeLister() {
	}

	/**
	 * Alle in den Testbaum aufgenommenen Items in Baumreihenfolge, jedes Item einmal.
	 */
	public static String getItemList(RootFrame rootFrame, boolean showScaleName, boolean showScalePoints,
			boolean showItemInstruction, boolean showAdditionalInstruction) {
		NodeLister lister = new NodeLister(rootFrame, showScaleName, showScalePoints,
				showItemInstruction, showAdditionalInstruction) {
			private final Set<Long> listed = new HashSet<Long>();

			protected void action4CurrentNode(BaseNode node, StringBuffer buffer, int depth) {
				long itemNo = (node.getTreeNode() != null) ? node.getTreeNode().dbItemNo : 0;
				if (itemNo != 0 && listed.add(Long.valueOf(itemNo))) {
					Item item = getPersisterFactory().getItem(getTest(), itemNo);
					buffer.append(getItemSummary(item, 0));
					buffer.append("\n");
				}
			}
		};
		return wrap(lister.getList());
	}

	/**
	 * Alle Knoten laut Testhierarchie, eingerückt nach Tiefe.
	 */
	public static String getNodeList(RootFrame rootFrame, boolean showScaleName, boolean showScalePoints,
			boolean showItemInstruction, boolean showAdditionalInstruction) {
		return wrap(new NodeLister(rootFrame, showScaleName, showScalePoints,
				showItemInstruction, showAdditionalInstruction).getList());
	}

	/**
	 * Papierversion des Tests.
	 */
	public static String getPaperTestList(RootFrame rootFrame, boolean showScaleName, boolean showScalePoints,
			boolean showItemInstruction, boolean showAdditionalInstruction) {
		return wrap(new PaperTestLister(rootFrame, showScaleName, showScalePoints,
				showItemInstruction, showAdditionalInstruction).getList());
	}

	private static String wrap(String list) {
		return SwingUtil.HTML_PREFIX + SwingUtil.convertCustomTags2HTMLTags(list, true) + SwingUtil.HTML_SUFFIX;
	}
}
