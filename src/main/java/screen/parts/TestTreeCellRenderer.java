package screen.parts;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import screen.icons.IconFactory;

import testtree.BaseNode;

/**
 * Zeigt einen Knoten des Testbaums mit seinem Namen und dem Icon seines Knotentyps an.
 * Schattenknoten (Inhalt eines referenzierten Teiltestbaums) erscheinen grau.
 */
public class TestTreeCellRenderer extends DefaultTreeCellRenderer {

	public TestTreeCellRenderer() {
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof BaseNode) {
			BaseNode node = (BaseNode) value;
			setText(node.name);
			Icon icon = getNodeIcon(node);
			if (icon != null)
				setIcon(icon);
			setToolTipText(node.getToolTipText());
			if (node.isShadow() && !sel)
				setForeground(Color.GRAY);
		}
		return this;
	}

	/**
	 * Icons werden je Knotentyp nur einmal geladen.
	 */
	private static final Map<Class, Icon> icons = new HashMap<Class, Icon>();

	private static Icon getNodeIcon(BaseNode node) {
		if (!icons.containsKey(node.getClass()))
			icons.put(node.getClass(), IconFactory.getIcon(node));
		return icons.get(node.getClass());
	}
}
