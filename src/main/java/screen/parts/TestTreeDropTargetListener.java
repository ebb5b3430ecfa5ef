/*
 * Lets items dragged from elsewhere, such as the item browser table, be dropped onto a JTree of
 * test nodes. During the drag, dragOver accepts copies only when the node under the pointer may
 * take a question and some offered flavor carries entities. drop repeats the node check, pulls
 * entities out of the transferable, and hands each Item to the target node's drop. It then
 * refreshes and expands that node. Node rules and flavor rules sit in private helpers shared by
 * both phases.
 */
package screen.parts;

import entity.Entity;
import entity.Item;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import persister.PersisterFactory;

import testtree.BaseNode;
import testtree.DecisionNode;
import testtree.FolderNode;
import testtree.ReferenceNode;

/**
 * Nimmt auf den Testbaum gezogene Entities an (z.B. Items aus der Item-Liste). Jedes Item wird
 * als neue Frage unter den Knoten gehängt, auf den es fallen gelassen wurde, sofern dort eine
 * Frage erlaubt ist (Ordner oder Entscheidung, kein Schatten- oder Referenzknoten).
 * Ohne PersisterFactory (nur lesender Baum) wird nichts angenommen.
 */
public class TestTreeDropTargetListener implements DropTargetListener {

	private final JTree tree;

	private final PersisterFactory persisterFactory;

	public TestTreeDropTargetListener(JTree tree, PersisterFactory pf) {
		this.tree = tree;
		this.persisterFactory = pf;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		// Entering and a changed drop action both get the same check as each pointer move, so the
		// feedback follows the pointer.
		dragOver(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		// Only ACTION_COPY is offered, matching the copy-only export of the browser table.
		if (isDropAllowed(getNodeAt(dtde.getLocation())) && hasEntityFlavor(dtde.getCurrentDataFlavors()))
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void drop(DropTargetDropEvent dtde) {
		BaseNode node = getNodeAt(dtde.getLocation());
		// drop re-checks the node but not the flavors; a transferable without entities simply
		// yields an empty list.
		if (!isDropAllowed(node)) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		List<Entity> entities = getEntities(dtde.getTransferable());
		boolean dropped = false;
		// The node receives the factory before any item is dropped on it.
		node.setPersisterFactory(persisterFactory);
		for (Entity e : entities) {
			// Non-Item entities, for example answer scales, are skipped silently.
			if (e instanceof Item) {
				node.drop((Item) e, persisterFactory);
				dropped = true;
			}
		}
		// The cast assumes the tree uses a DefaultTreeModel. Expanding makes the new children
		// visible at once.
		if (dropped) {
			((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
			tree.expandPath(new TreePath(node.getPath()));
		}
		// Reports failure when no Item was among the entities.
		dtde.dropComplete(dropped);
	}

	private BaseNode getNodeAt(Point p) {
		// Null when the pointer is over no row, which isDropAllowed then rejects.
		TreePath path = tree.getPathForLocation(p.x, p.y);
		if (path == null)
			return null;
		return (BaseNode) path.getLastPathComponent();
	}

	/**
	 * Dieselben Regeln wie TreePanel.isNewQuestionAllowed.
	 */
	private boolean isDropAllowed(BaseNode node) {
		// The null checks come first, so isShadow is never called on a missing node.
		return (persisterFactory != null) && (node != null) && !node.isShadow() && !(node instanceof ReferenceNode)
				&& ((node instanceof FolderNode) || (node instanceof DecisionNode));
	}

	private static boolean hasEntityFlavor(DataFlavor[] flavors) {
		for (DataFlavor f : flavors)
			if (isEntityFlavor(f))
				return true;
		return false;
	}

	/**
	 * Angenommen werden Objekte der JVM, die ein Entity, ein Entity-Array oder eine Collection
	 * von Entities sind.
	 */
	private static boolean isEntityFlavor(DataFlavor f) {
		Class c = f.getRepresentationClass();
		// Any Collection passes here whatever its element type; getEntities keeps only the Entity
		// elements.
		return Entity.class.isAssignableFrom(c) || Entity[].class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c);
	}

	private static List<Entity> getEntities(Transferable t) {
		List<Entity> l = new ArrayList<Entity>();
		for (DataFlavor f : t.getTransferDataFlavors()) {
			if (!isEntityFlavor(f))
				continue;
			try {
				Object data = t.getTransferData(f);
				if (data instanceof Entity)
					l.add((Entity) data);
				else if (data instanceof Entity[])
					l.addAll(Arrays.asList((Entity[]) data));
				else if (data instanceof Collection)
					for (Object o : (Collection) data)
						if (o instanceof Entity)
							l.add((Entity) o);
			} catch (Exception e) {
				// A flavor that fails to deliver is printed and the next flavor is tried.
				e.printStackTrace();
			}
			// Stops at the first flavor that yields entities, so data offered in several flavors
			// is not added twice.
			if (!l.isEmpty())
				break;
		}
		return l;
	}
}
