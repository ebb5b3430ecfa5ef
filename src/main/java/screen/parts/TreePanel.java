package screen.parts;

import entity.Entity;
import entity.Item;
import entity.Test;
import entity.TreeNode;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import persister.PersisterFactory;

import screen.dialogs.EditorDialog;
import screen.dialogs.SelectionDialog;
import screen.frames.RootFrame;
import screen.parts.editpanels.CascadedQuestionEditPanel;
import screen.parts.editpanels.ComplexDecisionEditPanel;
import screen.parts.editpanels.DoubleQuestionEditPanel;
import screen.parts.editpanels.Editor;
import screen.parts.editpanels.EmbeddedQuestionEditPanel;
import screen.parts.editpanels.ItemEditor;
import screen.parts.editpanels.ParallelAnswerEditPanel;
import screen.parts.editpanels.PathInterruptionEditPanel;
import screen.parts.editpanels.SimpleDecisionEditPanel;
import screen.parts.editpanels.TestEditPanel;
import screen.parts.editpanels.TreeJumpEditPanel;

import testtree.BaseNode;
import testtree.CascadedSelectionNode;
import testtree.ComplexDecisionNode;
import testtree.DecisionNode;
import testtree.DoubleQuestionNode;
import testtree.EmbeddedScaleQuestionNode;
import testtree.FolderNode;
import testtree.GotoTreeJumpNode;
import testtree.IndependentFolderNode;
import testtree.ParallelAnswerNode;
import testtree.PathInterruptionNode;
import testtree.QuestionNode;
import testtree.ReferenceNode;
import testtree.SimpleDecisionNode;
import testtree.TestEndNode;
import testtree.TestNode;
import testtree.TreeJumpNode;

/**
 * Swing panel that shows the test tree and keeps its model, the selection listeners and the stored
 * tree nodes in step when nodes are added, moved or deleted.
 */
public class TreePanel extends Selectable {

	BorderLayout borderLayout1 = new BorderLayout();

	private BaseNode testTree;

	JScrollPane jScrollPane1 = new JScrollPane();

	JTree theTestTree = new JTree((TreeModel) null);

	private List<TestTreeSelectionListener> selectionListeners = new ArrayList<TestTreeSelectionListener>();

	private RootFrame rootFrame;

	/**
	 * Leaves rootFrame null. Deleting then skips the stored nodes, the drop listener gets no
	 * persister factory, and the new*, move and indent methods, which call rootFrame directly,
	 * must not be used.
	 */
	public TreePanel() {
		this(null);
	}

	public TreePanel(RootFrame rootFrame) {
		this.rootFrame = rootFrame;
		// A failure while building the layout is only printed, so the panel is still created.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// notify the action listeners on a double click on a tree node
		theTestTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double click counts. The ActionEvent carries the last
				// selected node as its source, id 0 and an empty command, so listeners must read
				// the node from getSource().
				if ((e.getButton() == MouseEvent.BUTTON1)
						&& (e.getClickCount() == 2)) {

					Object selectedNode = theTestTree.getLastSelectedPathComponent();
					if (selectedNode != null) {
						ActionEvent ae = new ActionEvent(selectedNode, 0, "");

						Iterator actionListenerIter = actionListenerList
								.iterator();
						while (actionListenerIter.hasNext()) {
							ActionListener actionListener = (ActionListener) actionListenerIter
									.next();
							actionListener.actionPerformed(ae);
						}
					}
				}
			}
		});
	}

	List actionListenerList = new ArrayList();

	public void addActionListener(ActionListener al) {
		actionListenerList.add(al);
	}

	/**
	 * b must not be null. The node gets the JTree before the model is built around it.
	 */
	public void setTestTree(BaseNode b) {
		testTree = b;
		b.setJTree(this.theTestTree);

		DefaultTreeModel tm = new DefaultTreeModel(testTree);
		this.setTestTreeModel(tm);
	}

	public TestTreeCellRenderer getTestTreeCellRenderer() {
		// The cast only holds once setTestTreeModel has installed a TestTreeCellRenderer.
		return (TestTreeCellRenderer) this.theTestTree.getCellRenderer();
	}

	/**
	 * Each call installs a fresh renderer and registers a new drop target on the tree.
	 */
	public void setTestTreeModel(DefaultTreeModel tm) {
		theTestTree.setCellRenderer(new TestTreeCellRenderer());
		theTestTree.setModel(tm);
		theTestTree.setShowsRootHandles(false);

		// make the tree support drag and drop
		new DropTarget(
				this.theTestTree,
				new TestTreeDropTargetListener(this.theTestTree,
						rootFrame != null ? rootFrame.getPersisterFactory()
								: null));

		tm.nodeStructureChanged((BaseNode) tm.getRoot());

		theTestTree.expandRow(0);
		// Clearing first makes selecting row 0 a real change, so the selection listeners are told
		// about the root even if row 0 was already selected.
		theTestTree.clearSelection();
		theTestTree.setSelectionRow(0);
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		theTestTree
				.addTreeSelectionListener(new TreeSelectionListener() {

					public void valueChanged(TreeSelectionEvent e) {
						theTestTree_valueChanged(e);
					}
				});
		this.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		jScrollPane1.getViewport().add(theTestTree, null);
	}

	/**
	 * set new selection in the tree.
	 * 
	 * @param e
	 */
	void theTestTree_valueChanged(TreeSelectionEvent e) {
		// Listeners are only told about a non-null node. On a multi-selection only the first
		// selected row is expanded.
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		if (selectedNode != null) {
			for (TestTreeSelectionListener selectionListener : this.selectionListeners) {
				selectionListener.setSelectedNode(selectedNode);
			}

			// expand to see the descendants of the node
			int[] selRows = theTestTree.getSelectionRows();
			if (selRows != null) {
				int selRow = selRows[0];
				theTestTree.expandRow(selRow);
			}
		}

		theTestTree.getSelectionPath();
		((DefaultTreeModel) theTestTree.getModel()).nodeChanged(selectedNode);
	}

	/**
	 * delete node in tree. also delete the tree entity in the database.
	 */
	public void deleteNode(BaseNode aNode) {
		// first delete all child nodes
		while (aNode.getChildCount() > 0) {
			// Child 0 is taken each time because deleting it shifts the remaining children down.
			// Children are removed and deleted before their parent.
			BaseNode childNode = (BaseNode) aNode.getChildAt(0);
			deleteNode(childNode);
		}

		BaseNode parentNode = (BaseNode) aNode.getParent();
		((DefaultTreeModel) theTestTree.getModel())
				.removeNodeFromParent(aNode);

		// delete the structure entity in the DB
		if (!aNode.isShadow()) {
			TreeNode tn = aNode.getTreeNode();
			if (rootFrame != null) {
				rootFrame.getPersisterFactory().getTreeNodePersister()
						.delete(tn);
			}
		}
	}

	/**
	 * delete the selected node in the tree. also delete the entity in the tree
	 * structure. -> db and all sub nodes.
	 */
	public void deletedSelectedNode() {
		TreePath[] selectionPaths = theTestTree.getSelectionPaths();
		if (selectionPaths == null)
			return;

		// Confirmation is asked only when several nodes are selected or the single node has
		// children. A lone leaf is deleted at once.
		if ((selectionPaths.length > 1)
				|| ((BaseNode) selectionPaths[0].getLastPathComponent())
						.getChildCount() > 0) {
			int confirm = JOptionPane
					.showConfirmDialog(
							this.getRootPane(),
							"Sollen die gew\u00e4hlten Knoten (und Unterknoten) wirklich gel\u00f6scht werden?",
							"L\u00f6schen best\u00e4tigen", JOptionPane.YES_NO_OPTION);
			if (confirm != JOptionPane.YES_OPTION)
				return;
		}

		// select root before deletion
		theTestTree.setSelectionRow(0);
		for (TestTreeSelectionListener selectionListener : this.selectionListeners) {
			selectionListener.setSelectedNode((BaseNode) theTestTree.getModel()
					.getRoot());
		}

		for (int i = 0; i < selectionPaths.length; i++) {
			BaseNode selectedNode = (BaseNode) selectionPaths[i]
					.getLastPathComponent();
			// a node already deleted with a selected ancestor has no parent any more
			if (selectedNode.getParent() != null)
				deleteNode(selectedNode);
		}

		BaseNode lastNode = null;

		// Parents come from the selection paths captured before deleting, since the deleted nodes
		// are detached by now. Each parent's remaining children are then renumbered.
		for (int i = 0; i < selectionPaths.length; i++) {
			BaseNode aNode = (BaseNode) selectionPaths[i].getParentPath()
					.getLastPathComponent();
			if ((aNode != lastNode) && (aNode != null)) {
				renumber(aNode);
			}
		}
	}

	/**
	 * Returns the live list. Changes to it affect who is notified.
	 */
	public List<TestTreeSelectionListener> getSelectionListeners() {
		return selectionListeners;
	}

	public void addSelectionListener(
			TestTreeSelectionListener newSelectionListener) {
		// Null and already registered listeners are ignored, so each listener is notified once.
		if (newSelectionListener != null
				&& !this.selectionListeners.contains(newSelectionListener)) {
			this.selectionListeners.add(newSelectionListener);
		}
	}

	/**
	 * set the transfered entity
	 */
	public void setTransferEntity(Entity e) {
		System.out.println("Entity transferred to tree: " + e);
	}

	/**
	 * returns true only if selected node is of allowed class
	 * 
	 * @param selectedNode
	 */
	public boolean isNewSimpleDecisionAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof QuestionNode) || (selectedNode instanceof ParallelAnswerNode))) {
			return true;
		}

		return false;

	}

	public void newSimpleDecisionNode() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewSimpleDecisionAllowed(selectedNode)) {
			selectedNode.newSimpleDecisionNode(rootFrame.getPersisterFactory());

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(selectedNode);

			theTestTree.expandPath(selectionPath);
		}
	}

	/**
	 * returns true only if selected node is of allowed class
	 * 
	 * @param selectedNode
	 */
	public boolean isNewQuestionAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof FolderNode) || (selectedNode instanceof DecisionNode))) {
			return true;
		}

		return false;
	}

	/**
	 * detects, if a new child node can be created
	 * 
	 * @param selectedNode
	 */
	private boolean isNewChildNodeCreationAllowed(BaseNode selectedNode) {
		// a missing node cannot have child nodes
		// a shadow node cannot have child nodes
		// a reference node cannot have child nodes
		// reference and shadow node needs to be replaced first
		if (selectedNode == null || selectedNode.isShadow()
				|| (selectedNode instanceof ReferenceNode)) {
			return false;
		} else {
			return true;
		}
	}

	public void newQuestion() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewQuestionAllowed(selectedNode)) {
			PersisterFactory pf = rootFrame.getPersisterFactory();

			selectedNode.setPersisterFactory(pf);

			// opens the item selection dialog
			rootFrame.getTest();
			// A null result means the dialog was left without a choice, and nothing is added. Each
			// chosen item is dropped into the selected node in the order returned.
			Item[] items = Editor.selectItemsDialog(null, null, rootFrame);
			if (items != null) {
				for (Item item : items) {
					selectedNode.drop(item, pf);
				}

				((DefaultTreeModel) theTestTree.getModel())
						.nodeStructureChanged(selectedNode);

				theTestTree.expandPath(selectionPath);
			}
		}
	}

	/**
	 * returns true if the doublequestion can be created as sub-node of the
	 * selected one.
	 * 
	 * @param selectedNode
	 */
	public boolean isNewDoubleQuestionAllowed(BaseNode selectedNode) {
		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& (selectedNode instanceof FolderNode)) {
			return true;
		}

		return false;
	}

	public void newDoubleQuestion() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewDoubleQuestionAllowed(selectedNode)) {
			FolderNode selectedFolderNode = (FolderNode) selectedNode;

			PersisterFactory pf = rootFrame.getPersisterFactory();
			selectedFolderNode.setPersisterFactory(pf);
			rootFrame.getTest();

			GenerateDoubleQuestionPanel mdp = new GenerateDoubleQuestionPanel(
					rootFrame);
			EditorDialog ed = new EditorDialog(rootFrame, mdp);
			ed.show();

			// Nodes are generated only when the panel reports that its input was completed.
			if (mdp.getCompleted()) {
				mdp.generateNewNodes(selectedFolderNode,
						rootFrame.getPersisterFactory());

				((DefaultTreeModel) theTestTree.getModel())
						.nodeStructureChanged(selectedNode);

				theTestTree.expandPath(selectionPath);
			}
		}
	}

	/**
	 * returns true if a set of multiple decisions can be created.
	 * 
	 * @param selectedNode
	 */
	public boolean isNewMultiDecisionAllowed(BaseNode selectedNode) {
		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& (selectedNode instanceof QuestionNode)) {
			return true;
		}

		return false;
	}

	public void newMultiDecisions() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewMultiDecisionAllowed(selectedNode)) {
			QuestionNode selectedQuestionNode = (QuestionNode) selectedNode;

			PersisterFactory pf = rootFrame.getPersisterFactory();
			selectedQuestionNode.setPersisterFactory(pf);
			Test t = rootFrame.getTest();

			// Offered targets are the test's items ordered by ItemNo, followed by its independent
			// folders ordered by NodeOrder.
			List itemList = pf.getItemPersister().retrieveAllOfTest(t,
					"ItemNo");
			List independenFolderNodeList = pf.getTreeNodePersister()
					.retrieveByType(t, IndependentFolderNode.class,
							"NodeOrder");

			// combine elements
			itemList.addAll(independenFolderNodeList);

			List scalePointList = pf.getAnswerScalePoints(selectedQuestionNode
					.getItem());
			GenerateMultiDecisionPanel mdp = new GenerateMultiDecisionPanel(
					this.getRootFrame(), itemList, scalePointList);
			EditorDialog ed = new EditorDialog(rootFrame, mdp);
			ed.show();

			if (mdp.getCompleted()) {
				mdp.generateNewNodes((QuestionNode) selectedNode,
						rootFrame.getPersisterFactory());

				((DefaultTreeModel) theTestTree.getModel())
						.nodeStructureChanged(selectedNode);

				theTestTree.expandPath(selectionPath);
			}
		}
	}

	public void saveCurrentSelection() {
		for (TestTreeSelectionListener selectionListener : this.selectionListeners) {
			selectionListener.save();
		}
	}

	/**
	 * determine, if a new parallel answer is allowed.
	 * 
	 * @param selectedNode
	 */
	public boolean isNewParallelAnswerAllowed(BaseNode selectedNode) {
		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& (selectedNode instanceof QuestionNode)) {
			return true;
		}

		return false;
	}

	public void newParallelAnswer() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewParallelAnswerAllowed(selectedNode)) {
			QuestionNode selectedQuestionNode = (QuestionNode) selectedNode;

			PersisterFactory pf = rootFrame.getPersisterFactory();
			selectedQuestionNode.setPersisterFactory(pf);
			rootFrame.getTest();

			GenerateParallelAnswerPanel mdp = new GenerateParallelAnswerPanel(
					rootFrame, selectedQuestionNode.getItem());
			EditorDialog ed = new EditorDialog(rootFrame, mdp);
			ed.show();

			if (mdp.getCompleted()) {
				mdp.generateNewNodes(selectedQuestionNode,
						rootFrame.getPersisterFactory());

				((DefaultTreeModel) theTestTree.getModel())
						.nodeStructureChanged(selectedNode);

				theTestTree.expandPath(selectionPath);
			}
		}
	}

	/**
	 * returns, if a node can be placed as a sub-node of the given parent.
	 * 
	 * @param parentNode
	 * @param childNode
	 */
	public boolean isNodeAsSubnodeAllowed(BaseNode parentNode,
			BaseNode childNode) {
		// a shadow node cannot be placed as a sub-node
		if ((parentNode == null) || (childNode == null)
				|| childNode.isShadow()) {
			return false;
		} else {
			return isClassAsSubnodeAllowed(parentNode, childNode.getClass());
		}
	}

	/**
	 * Classes are compared exactly, so a subclass of a listed node type falls through and is
	 * refused like IndependentFolderNode.
	 */
	public boolean isClassAsSubnodeAllowed(BaseNode parentNode,
			Class childClass) {
		if (childClass == CascadedSelectionNode.class) {
			return isNewCascadedQuestionAllowed(parentNode);
		} else if (childClass == ComplexDecisionNode.class) {
			return isNewComplexDecisionAllowed(parentNode);
		} else if (childClass == DoubleQuestionNode.class) {
			return isNewDoubleQuestionAllowed(parentNode);
		} else if (childClass == EmbeddedScaleQuestionNode.class) {
			return isNewEmbeddedScaleQuestionAllowed(parentNode);
		} else if (childClass == GotoTreeJumpNode.class) {
			return isNewGotoTreeJumpNodeAllowed(parentNode);
		} else if (childClass == ParallelAnswerNode.class) {
			return isNewParallelAnswerAllowed(parentNode);
		} else if (childClass == PathInterruptionNode.class) {
			return isNewPathInterruptionAllowed(parentNode);
		} else if (childClass == QuestionNode.class) {
			return isNewQuestionAllowed(parentNode);
		} else if (childClass == ReferenceNode.class) {
			return isNewReferenceAllowed(parentNode);
		} else if (childClass == SimpleDecisionNode.class) {
			return isNewSimpleDecisionAllowed(parentNode);
		} else if (childClass == TestEndNode.class) {
			return isNewTestEndNodeAllowed(parentNode);
		} else if (childClass == TreeJumpNode.class) {
			return isNewTreeJumpNodeAllowed(parentNode);
		} else { // e.g. IndependentFolderNode
			return false;
		}
	}

	/**
	 * returns true only if selected node is of allowed class
	 * 
	 * @param selectedNode
	 */
	public boolean isNewCascadedQuestionAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& (selectedNode instanceof FolderNode)) {
			return true;
		}

		return false;
	}

	public void newCascadedQuestion() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewCascadedQuestionAllowed(selectedNode)) {
			((FolderNode) selectedNode).newCascadedSelectionQuestion(
					rootFrame.getPersisterFactory(), "Kaskadierende Items");

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(selectedNode);

			theTestTree.expandPath(selectionPath);
		}
	}

	/**
	 * returns true only if selected node is of allowed class
	 * 
	 * @param selectedNode
	 */
	public boolean isNewComplexDecisionAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof QuestionNode)
						|| (selectedNode instanceof TestNode) || (selectedNode instanceof FolderNode))) {
			return true;
		}

		return false;

	}

	public void newComplexDecisionNode() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewComplexDecisionAllowed(selectedNode)) {
			selectedNode
					.newComplexDecisionNode(rootFrame.getPersisterFactory());

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(selectedNode);

			theTestTree.expandPath(selectionPath);
		}
	}

	/**
	 * exchange the order of the selected node with a sibling node
	 */
	private void exchangeNodes(BaseNode selectedNode, BaseNode exchangeNode) {
		if (exchangeNode != null) {
			int[] selRows = theTestTree.getSelectionRows();
			int selRow = selRows[0];

			// the node did not change its parent
			BaseNode parent = (BaseNode) selectedNode.getParent();
			// The stored orders are swapped and both rows updated, so the order survives a reload,
			// not just the view.
			int i = selectedNode.getTreeNode().dbNodeOrder;
			selectedNode.getTreeNode().dbNodeOrder = exchangeNode
					.getTreeNode().dbNodeOrder;
			exchangeNode.getTreeNode().dbNodeOrder = i;

			// Inserting at the sibling's index moves the selected node into its place. For
			// example, with the selected node at index 3 and its previous sibling at 2, the node
			// ends up at 2 and the sibling at 3.
			int index = parent.getIndex(exchangeNode);
			parent.insert(selectedNode, index);

			PersisterFactory persisterFactory = rootFrame
					.getPersisterFactory();
			persisterFactory.getTreeNodePersister()
					.update(selectedNode.getTreeNode());
			persisterFactory.getTreeNodePersister().update(
					exchangeNode.getTreeNode());

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(parent);
			// Reselects the moved node, because rebuilding the parent's structure drops the
			// selection inside it.
			theTestTree.setSelectionPath(new TreePath(selectedNode.getPath()));
		}
	}

	/**
	 * move the selected nodes one up in order
	 */
	public void moveSelectedNodeUp() {
		// Nodes come sorted, so they are moved from the top down. A node already first among its
		// siblings has no previous sibling and stays put, and so does a node behind one that stayed.
		List<BaseNode> selectedNodes = this.getSelectedNodes();
		if (selectedNodes != null) {
			for (BaseNode selectedNode : selectedNodes) {
				BaseNode nodeBeforeSelectedNode = (BaseNode) selectedNode
						.getPreviousSibling();
				if (!selectedNodes.contains(nodeBeforeSelectedNode))
					this.exchangeNodes(selectedNode, nodeBeforeSelectedNode);
			}
		}
		// The moved nodes are selected again, since each exchange leaves only one of them
		// selected.
		this.setSelectedNodes(selectedNodes);
	}

	/**
	 * move the selected nodes one down in order
	 */
	public void moveSelectedNodeDown() {
		List<BaseNode> selectedNodes = this.getSelectedNodes();
		if (selectedNodes != null) {
			Collections.reverse(selectedNodes);
			for (BaseNode selectedNode : selectedNodes) {
				BaseNode nodeAfterSelectedNode = (BaseNode) selectedNode
						.getNextSibling();
				if (!selectedNodes.contains(nodeAfterSelectedNode))
					this.exchangeNodes(selectedNode, nodeAfterSelectedNode);
			}
		}
		this.setSelectedNodes(selectedNodes);
	}

	/**
	 * indent the selected nodes one level below their previous sibling
	 */
	public void indentSelectedNode() {
		BaseNode firstSelectedNode = this.getSelectedNode();
		if (firstSelectedNode == null) {
			// nothing is selected
			return;
		}

		// The new parent is the previous sibling. For a first child it is null, the check below
		// fails and nothing moves.
		BaseNode newParent = (BaseNode) firstSelectedNode.getPreviousSibling();
		BaseNode nodeAfterSelectedNode = (BaseNode) firstSelectedNode
				.getNextSibling();

		if (this.isNewChildNodeCreationAllowed(newParent)) {
			List<BaseNode> selectedNodes = getSelectedNodes();
			BaseNode oldParent = (BaseNode) firstSelectedNode.getParent();
			for (BaseNode selectedNode : selectedNodes) {
				// Only selected nodes sharing the first node's parent, and of a type the new
				// parent accepts, are moved. Others stay where they are.
				if ((selectedNode.getParent() == oldParent)
						&& isNodeAsSubnodeAllowed(newParent, selectedNode)) {
					// indent nodes one sub-level only
					selectedNode.removeFromParent();
					// Renumbering after each removal closes the gap in the old parent's order
					// before the next node is moved.
					oldParent.renumber();
					newParent.addNewNode2Tree(selectedNode);

					PersisterFactory persisterFactory = rootFrame
							.getPersisterFactory();
					persisterFactory.getTreeNodePersister().update(
							selectedNode.getTreeNode());
				}
			}
			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(oldParent);

			if (selectedNodes.size() <= 1) {
				theTestTree.setSelectionPath(new TreePath(firstSelectedNode
						.getPath()));

				// select the node that followed the moved node
				if (nodeAfterSelectedNode !=  null) {
					theTestTree.setSelectionPath(new TreePath(nodeAfterSelectedNode
							.getPath()));
				}
			} else {
				this.setSelectedNodes(selectedNodes);
			}
		}
	}

	/**
	 * move the selected nodes one level up to the parent of their parent
	 */
	public void unIndentSelectedNode() {
		BaseNode firstSelectedNode = this.getSelectedNode();
		if (firstSelectedNode == null) {
			// nothing is selected
			return;
		}
		BaseNode nodeAfterSelectedNode = (BaseNode) firstSelectedNode
				.getNextSibling();

		BaseNode oldParent = (BaseNode) firstSelectedNode.getParent();
		// The new parent is the grandparent. For a child of the root it is null, the check below
		// fails and nothing moves.
		BaseNode newParent = (oldParent == null ? null : (BaseNode) oldParent
				.getParent());

		if (this.isNewChildNodeCreationAllowed(newParent)) {
			List<BaseNode> selectedNodes = getSelectedNodes();

			for (BaseNode selectedNode : selectedNodes) {
				if ((selectedNode.getParent() == oldParent)
						&& isNodeAsSubnodeAllowed(newParent, selectedNode)) {
					// outdent nodes by one level only
					selectedNode.removeFromParent();
					oldParent.renumber();
					newParent.addNewNode2Tree(selectedNode);

					PersisterFactory persisterFactory = rootFrame
							.getPersisterFactory();
					persisterFactory.getTreeNodePersister().update(
							selectedNode.getTreeNode());
				}
			}

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(newParent);

			if (selectedNodes.size() <= 1) {
				theTestTree.setSelectionPath(new TreePath(firstSelectedNode
						.getPath()));

				// select the node that followed the moved node
				if (nodeAfterSelectedNode !=  null) {
					theTestTree.setSelectionPath(new TreePath(nodeAfterSelectedNode
							.getPath()));
				}
			} else {
				this.setSelectedNodes(selectedNodes);
			}
		}
	}

	/**
	 * create a new independent folder
	 */
	public void newIndependentFolder() {
		// Independent folders always go under the root, whatever is selected. The root must be a
		// TestNode.
		TestNode rootNode = (TestNode) theTestTree.getModel().getRoot();
		rootNode.newIndependentFolderNode(rootFrame.getPersisterFactory());
		((DefaultTreeModel) theTestTree.getModel())
				.nodeStructureChanged(rootNode);
	}

	/**
	 * returns true only if selected node is of allowed class
	 * 
	 * @param selectedNode
	 */
	public boolean isNewReferenceAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof FolderNode) || (selectedNode instanceof DecisionNode))) {
			return true;
		}

		return false;

	}

	/**
	 * returns true if a jump node can be created as a subnode of the selected
	 * node.
	 * 
	 * @param selectedNode
	 */
	public boolean isNewGotoTreeJumpNodeAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof FolderNode) || (selectedNode instanceof DecisionNode))) {
			return true;
		}

		return false;

	}

	/**
	 * add a new reference node
	 * 
	 */
	public void newReferenceNode() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		// verify, if a reference node may be added to the selected node
		if (this.isNewReferenceAllowed(selectedNode)) {
			// Only independent folders are offered as reference targets. Cancelling, or confirming
			// without a choice, adds nothing.
			TreeNodeSelectionPanel treeBrowser = new TreeNodeSelectionPanel(
					this.getRootFrame(), IndependentFolderNode.class);
			SelectionDialog answerSelect = new SelectionDialog(
					this.getRootFrame(), treeBrowser,
					"Teiltestbaum ausw\u00e4hlen");
			if (!answerSelect.isCanceled()) {
				// reference the selected independent folder
				IndependentFolderNode fNode = (IndependentFolderNode) treeBrowser
						.getSelectedNode();
				if (fNode != null) {
					selectedNode.newReferenceNode(this.getRootFrame()
							.getPersisterFactory(), fNode);

					((DefaultTreeModel) theTestTree.getModel())
							.nodeStructureChanged(selectedNode);

					theTestTree.expandPath(selectionPath);
				}
			}
		}
	}

	/**
	 * @return Returns the rootFrame.
	 */
	public RootFrame getRootFrame() {
		return rootFrame;
	}

	/**
	 * @return the tree model
	 */
	public DefaultTreeModel getTestTreeModel() {
		return (DefaultTreeModel) this.theTestTree.getModel();
	}

	/**
	 * determine, if a new path interruption is allowed.
	 * 
	 * @param selectedNode
	 */
	public boolean isNewPathInterruptionAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof FolderNode) || (selectedNode instanceof DecisionNode))) {
			return true;
		} else {
			return false;
		}
	}

	public void newPathInterruptionNode() {
		BaseNode selectedNode = this.getSelectedNode();
		theTestTree.getSelectionPath();

		if (this.isNewPathInterruptionAllowed(selectedNode)) {
			((FolderNode) selectedNode)
					.newPathInterruptionNode(rootFrame.getPersisterFactory());

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(selectedNode);
		}
	}

	/**
	 * returns true if a treejump node can be created as subnode of the selected node.
	 * 
	 * @param selectedNode
	 */
	public boolean isNewTreeJumpNodeAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof FolderNode) || (selectedNode instanceof DecisionNode))) {
			return true;
		} else {
			return false;
		}
	}

	public void newTreeJumpNode() {
		BaseNode selectedNode = this.getSelectedNode();
		theTestTree.getSelectionPath();

		if (this.isNewTreeJumpNodeAllowed(selectedNode)) {
			((FolderNode) selectedNode)
					.newTreeJumpNode(rootFrame.getPersisterFactory());

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(selectedNode);
		}
	}

	/**
	 * add a new treejumpnode node
	 * 
	 */
	public void newGotoTreeJumpNode() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		theTestTree.getSelectionPath();

		if (this.isNewGotoTreeJumpNodeAllowed(selectedNode)) {
			// Only tree jump nodes are offered as jump targets. Cancelling, or confirming without
			// a choice, adds nothing.
			TreeNodeSelectionPanel treeBrowser = new TreeNodeSelectionPanel(
					this.getRootFrame(), TreeJumpNode.class);
			SelectionDialog answerSelect = new SelectionDialog(
					this.getRootFrame(), treeBrowser,
					"Direktsprungknoten ausw\u00e4hlen");
			if (!answerSelect.isCanceled()) {
				// jump to the selected target jump node
				TreeJumpNode fNode = (TreeJumpNode) treeBrowser
						.getSelectedNode();
				if (fNode != null) {
					selectedNode.newGotoTreeJumpNode(this.getRootFrame()
							.getPersisterFactory(), fNode);

					((DefaultTreeModel) theTestTree.getModel())
							.nodeStructureChanged(selectedNode);
				}
			}
		}
	}

	/**
	 * get the currently selected node
	 */
	public BaseNode getSelectedNode() {
		return (BaseNode) theTestTree.getLastSelectedPathComponent();
	}

	/**
	 * get the currently selected nodes
	 */
	public List<BaseNode> getSelectedNodes() {
		// Never returns null. With nothing selected the list is empty.
		List<BaseNode> l = new ArrayList<BaseNode>();
		TreePath[] selectionPaths = this.theTestTree.getSelectionPaths();
		if (selectionPaths != null) {
			for (TreePath path : selectionPaths) {
				l.add((BaseNode) path.getLastPathComponent());
			}

			// order list of nodes by node order
			Collections.sort(l);
			return l;
		} else {
			return l;
		}
	}

	/**
	 * renumber the sub-nodes of the currently selected node.
	 */
	public void renumber() {
		BaseNode selectedNode = this.getSelectedNode();
		renumber(selectedNode);
	}

	/**
	 * renumber the sub-nodes of the given node.
	 */
	public void renumber(BaseNode selectedNode) {
		// With nothing selected this does nothing.
		if (selectedNode != null) {
			selectedNode.renumber();
		}
	}

	/**
	 * set the currently selected node
	 */
	public void setSelectedNode(BaseNode b) {
		if (b != null) {
			theTestTree.setSelectionPath(new TreePath(b.getPath()));
		} else {
			theTestTree.clearSelection();
		}
	}

	/**
	 * set the currently selected nodes
	 */
	public void setSelectedNodes(Collection<BaseNode> nodes) {
		// A null or empty collection clears the selection.
		if (nodes != null) {
			if (nodes.size() > 0) {
				TreePath[] treePaths = new TreePath[nodes.size()];
				int i = 0;
				for (BaseNode b : nodes) {
					treePaths[i] = new TreePath(b.getPath());
					i++;
				}
				theTestTree.setSelectionPaths(treePaths);
			} else {
				theTestTree.clearSelection();
			}
		} else {
			theTestTree.clearSelection();
		}
	}

	/**
	 * returns true only if selected node is of allowed class
	 * 
	 * @param selectedNode
	 */
	public boolean isNewEmbeddedScaleQuestionAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& (selectedNode instanceof FolderNode)) {
			return true;
		}

		return false;
	}

	public void newEmbeddedScaleQuestionNode() {
		BaseNode selectedNode = (BaseNode) theTestTree
				.getLastSelectedPathComponent();
		TreePath selectionPath = theTestTree.getSelectionPath();

		if (this.isNewEmbeddedScaleQuestionAllowed(selectedNode)) {
			((FolderNode) selectedNode).newEmbeddedScaleQuestionNode(
					rootFrame.getPersisterFactory(), "Eingebettete Fragen");

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(selectedNode);

			theTestTree.expandPath(selectionPath);
		}
	}
	
	/**
	 * returns if the test end node can be created as subnode of the selected node.
	 * 
	 * @param selectedNode
	 */
	public boolean isNewTestEndNodeAllowed(BaseNode selectedNode) {

		if (this.isNewChildNodeCreationAllowed(selectedNode)
				&& ((selectedNode instanceof FolderNode) || (selectedNode instanceof DecisionNode))) {
			return true;
		} else {
			return false;
		}
	}

	public void newTestEndNode() {
		BaseNode selectedNode = this.getSelectedNode();
		theTestTree.getSelectionPath();

		if (this.isNewTestEndNodeAllowed(selectedNode)) {
			((FolderNode) selectedNode)
					.newTestEndNode(rootFrame.getPersisterFactory());

			((DefaultTreeModel) theTestTree.getModel())
					.nodeStructureChanged(selectedNode);
		}
	}

	/**
	 * returns the help panel class, corresponding to the selected node type.
	 */
	public Class getHelpIdForSelectedNode() {
		// Branches are tested in order, so a node matching several types gets the first match, and
		// a subtype must stay above its supertype. With nothing selected the result is null.
		BaseNode e = getSelectedNode();
		if (e instanceof CascadedSelectionNode) {
			return CascadedQuestionEditPanel.class;
		} else if (e instanceof ComplexDecisionNode) {
			return ComplexDecisionEditPanel.class;
		} else if (e instanceof DoubleQuestionNode) {
			return DoubleQuestionEditPanel.class;
		} else if (e instanceof EmbeddedScaleQuestionNode) {
			return EmbeddedQuestionEditPanel.class;
		} else if (e instanceof IndependentFolderNode) {
			return null;
		} else if (e instanceof ParallelAnswerNode) {
			return ParallelAnswerEditPanel.class;
		} else if (e instanceof PathInterruptionNode) {
			return PathInterruptionEditPanel.class;
		} else if (e instanceof TreeJumpNode) {
			// the normal jump node and the GotoJumpNode use the normal jump
			// node help
			return TreeJumpEditPanel.class;
		} else if (e instanceof QuestionNode) {
			return ItemEditor.class;
		} else if (e instanceof ReferenceNode) {
			return ReferencePanel.class;
		} else if (e instanceof SimpleDecisionNode) {
			return SimpleDecisionEditPanel.class;
		} else if (e instanceof TestEndNode) {
			return null;
		} else if (e instanceof TestNode) {
			return TestEditPanel.class;
		}
		return null;
	}

}
