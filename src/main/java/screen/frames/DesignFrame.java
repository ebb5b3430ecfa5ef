/*
 * Main window of the test designer: a tree panel on the left and, on the right, a scroll pane that
 * holds the editor for the node chosen in the tree. The constructor builds the node tree from the
 * test with TreeFactory and registers this frame as the tree's selection listener. Each selection
 * change goes through setSelectedNode, which saves the old editor and then builds the new one with
 * showPanel and createEditor. Every tree operation in the menu runs through treeItem, which saves
 * first, restores a lost selection and then rebuilds the panel. Observers learn of saved items and
 * tests through the "Item" and "test" properties.
 */
package screen.frames;

import entity.Item;
import entity.Test;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import persister.PersisterFactory;

import ralritix.FeatureSet;
import ralritix.TestDesigner;
import ralritix.TestProperties;

import screen.dialogs.ItemListDialog;
import screen.dialogs.ShowTextDialog;
import screen.dialogs.TestSelectionDialog;
import screen.parts.ItemAndNodeLister;
import screen.parts.ReferencePanel;
import screen.parts.TestTreeSelectionListener;
import screen.parts.TreePanel;
import screen.parts.browser.AnswerScaleBrowsePanel;
import screen.parts.browser.IdioBrowsePanel;
import screen.parts.browser.InstructionBrowsePanel;
import screen.parts.browser.ItemBrowser;
import screen.parts.browser.SubtestBrowsePanel;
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
import testtree.DoubleQuestionNode;
import testtree.EmbeddedScaleQuestionNode;
import testtree.ParallelAnswerNode;
import testtree.PathInterruptionNode;
import testtree.QuestionNode;
import testtree.ReferenceNode;
import testtree.SimpleDecisionNode;
import testtree.TestNode;
import testtree.TreeFactory;
import testtree.TreeJumpNode;

import util.SwingUtil;

/**
 * Hauptfenster des Test-Designers: links der Testbaum (TreePanel), rechts das Bearbeitungspanel
 * des gewählten Knotens. Vor jeder Baumoperation und bei jedem Knotenwechsel werden die Eingaben
 * des aktuellen Panels gespeichert. Das Menü bietet die Knotenoperationen des TreePanels und die
 * Listen des Tests, soweit das FeatureSet sie freischaltet.
 * Änderungen am Test werden über die Property "test" gemeldet (null beim Schließen).
 */
public class DesignFrame extends JFrame implements RootFrame, TestTreeSelectionListener {

	/**
	 * Used to build node trees, to write renamed tree nodes back and to open the list and
	 * selection dialogs.
	 */
	private final PersisterFactory persisterFactory;

	/**
	 * Not final because save() replaces it when a TestEditPanel stores its Test entity.
	 */
	private Test test;

	/**
	 * May be null; setHelpId then does nothing.
	 */
	private final HelpBroker hb;

	/**
	 * Root of the tree built in the constructor; treeItem uses it to check whether a node still
	 * belongs to this tree.
	 */
	private TestNode testTree;

	private final TreePanel treePanel;

	/**
	 * Holds the current editor, or a label or an empty panel when there is nothing to edit.
	 */
	private final JScrollPane editScrollPane = new JScrollPane();

	/** Panel des aktuellen Knotens, oder null */
	private Editor currentEditor;

	/**
	 * Node whose panel is shown right now; reloadPanel briefly sets it to null to force a rebuild.
	 */
	private BaseNode currentNode;

	/** Menüpunkte der Knotenoperationen, deren Freigabe vom gewählten Knoten abhängt */
	private JMenuItem newQuestionItem, newDoubleQuestionItem, newMultiDecisionsItem, newParallelAnswerItem,
			newSimpleDecisionItem, newComplexDecisionItem, newCascadedQuestionItem, newEmbeddedScaleQuestionItem,
			newReferenceItem, newPathInterruptionItem, newTreeJumpItem, newGotoTreeJumpItem, newTestEndItem,
			deleteItem, moveUpItem, moveDownItem, indentItem, unIndentItem, renumberItem;

	/**
	 * Baut den Testbaum des Tests auf und zeigt das Fenster.
	 * @param pf Zugang zur Datenbank
	 * @param test der zu bearbeitende (gespeicherte) Test
	 * @param hb HelpBroker der Online-Hilfe, darf null sein
	 */
	public DesignFrame(PersisterFactory pf, Test test, HelpBroker hb) {
		super();
		this.persisterFactory = pf;
		this.test = test;
		this.hb = hb;
		refreshTitle();
		// Listeners get windowClosing before the dispose, so saveBeforeClose runs while the frame
		// still exists.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				saveBeforeClose();
			}
		});

		// The tree panel gets this frame as its owner, and its editors are later built with the
		// same frame.
		treePanel = new TreePanel(this);
		editScrollPane.setPreferredSize(new Dimension(750, 600));
		treePanel.setPreferredSize(new Dimension(320, 600));
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, editScrollPane);
		splitPane.setOneTouchExpandable(true);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		setJMenuBar(createMenuBar());

		SwingUtil.enableHelpKey(hb, getRootPane());

		// Der Baum meldet die Auswahl der Wurzel schon in setTestTree, daher zuletzt.
		treePanel.addSelectionListener(this);
		// The tree is built from the stored test entity, so the editors work on nodes built from
		// that entity.
		testTree = new TreeFactory(pf).createTestTree(test);
		treePanel.setTestTree(testTree);

		pack();
		SwingUtil.centerWindow(this);
		setVisible(true);
	}

	/**
	 * A null test gives a title that ends in the separator alone.
	 */
	private void refreshTitle() {
		setTitle("Test-Designer - " + (test != null ? test.dbTestName : ""));
	}

	/* ************************************ RootFrame ************************************ */

	public PersisterFactory getPersisterFactory() {
		return persisterFactory;
	}

	public Test getTest() {
		return test;
	}

	public TestNode getTheTestTree() {
		return testTree;
	}

	public HelpBroker getHelpBroker() {
		return hb;
	}

	/**
	 * Comes from the global FeatureSet of TestDesigner, not from any setting of this frame.
	 */
	public boolean isAdvancedMode() {
		return getFeatureSet().isMenuAdvancedFunctions();
	}

	public boolean isFullEdition() {
		return getFeatureSet().isMenuExtendedEdition();
	}

	/**
	 * Unlike the two editions above, this one is decided by the persister factory.
	 */
	public boolean isIntegratedEdition() {
		return persisterFactory.isIntegratedEdition();
	}

	public FeatureSet getFeatureSet() {
		return TestDesigner.getFeatureSet();
	}

	/* ***************************** TestTreeSelectionListener ***************************** */

	/**
	 * Speichert das bisherige Panel und zeigt das Panel des neu gewählten Knotens.
	 */
	public void setSelectedNode(BaseNode node) {
		// Selecting the node that is already shown keeps its editor and any unsaved input; only
		// the menu states are refreshed. Without an editor (shadow node, no editor class) the
		// panel is rebuilt.
		if (node == currentNode && currentEditor != null) {
			refreshMenuStates();
			return;
		}
		// Must run before showPanel, which drops the current editor; input not saved here would be
		// lost.
		save();
		showPanel(node);
		refreshMenuStates();
	}

	/**
	 * Speichert die Eingaben des aktuellen Panels (nur gültige Eingaben; das Panel meldet Fehler
	 * selbst) und aktualisiert die Beschriftung des Knotens im Baum.
	 */
	public void save() {
		Editor editor = currentEditor;
		BaseNode node = currentNode;
		// Invalid input stops everything: no save, no rename, no events.
		if (editor == null || node == null || !editor.isInputValid())
			return;
		editor.save();
		if (node instanceof QuestionNode && editor.getEntity() instanceof Item) {
			// der Frageknoten heißt wie sein Item
			Item item = (Item) editor.getEntity();
			// A question node takes its item's name; the change is written to the node's tree
			// entity and stored through the tree node persister.
			if (item.dbItemName != null && !item.dbItemName.equals(node.name)) {
				node.name = item.dbItemName;
				node.refreshTreeNodeEntity(test);
				persisterFactory.getTreeNodePersister().update(node.getTreeNode());
			}
			item.setUpdated(true);
			// The old value is null, so the event fires even if an observer already holds the same
			// item.
			firePropertyChange("Item", null, item);
		}
		if (editor.getEntity() instanceof Test) {
			// The editor's Test entity becomes this frame's test, so the title and later events
			// use the saved one.
			test = (Test) editor.getEntity();
			refreshTitle();
			test.setUpdated(true);
			firePropertyChange("test", null, test);
		}
		// Only nodes still attached (with a parent) or the root are reported to the tree model; a
		// node already removed from the tree is skipped.
		if (node.getParent() != null || node == testTree)
			treePanel.getTestTreeModel().nodeChanged(node);
	}

	/**
	 * Zeigt das Panel, das TreePanel für den Knotentyp vorsieht.
	 */
	private void showPanel(BaseNode node) {
		currentNode = node;
		currentEditor = null;
		// The editor class is asked only for the node selected in the tree; for any other node
		// panelClass stays null, createEditor returns null and the "no settings" label appears.
		Class panelClass = (node == treePanel.getSelectedNode()) ? treePanel.getHelpIdForSelectedNode() : null;
		JComponent view;
		if (node == null) {
			view = new JPanel();
		} else if (node.isShadow()) {
			view = new JLabel("Dieser Knoten geh\u00f6rt zu einem referenzierten Teiltestbaum und wird dort bearbeitet.",
					SwingConstants.CENTER);
		} else {
			// A null editor means no class matched in createEditor.
			currentEditor = createEditor(panelClass, node);
			view = currentEditor != null ? currentEditor
					: new JLabel("F\u00fcr diesen Knoten gibt es keine weiteren Einstellungen.", SwingConstants.CENTER);
		}
		editScrollPane.setViewportView(view);
		// Runs for every branch, so F1 always follows the shown node; a null class falls back to
		// the help home page.
		setHelpId(panelClass);
	}

	/**
	 * Maps the panel class named by the tree panel to its constructor; the node is cast to the
	 * matching node type, so that class and the node type must agree or a ClassCastException
	 * follows. An unknown or null class gives null.
	 */
	private Editor createEditor(Class panelClass, BaseNode node) {
		if (panelClass == ItemEditor.class) {
			// ItemEditor is the one editor that is set up after construction: first the tree node,
			// then the item of the question node.
			ItemEditor itemEditor = new ItemEditor(this);
			itemEditor.setCurrentTreeNode(node);
			itemEditor.setEntity(((QuestionNode) node).getItem());
			return itemEditor;
		} else if (panelClass == TestEditPanel.class) {
			return new TestEditPanel(this, (TestNode) node);
		} else if (panelClass == CascadedQuestionEditPanel.class) {
			return new CascadedQuestionEditPanel(this, (CascadedSelectionNode) node);
		} else if (panelClass == ComplexDecisionEditPanel.class) {
			return new ComplexDecisionEditPanel(this, (ComplexDecisionNode) node);
		} else if (panelClass == DoubleQuestionEditPanel.class) {
			return new DoubleQuestionEditPanel(this, (DoubleQuestionNode) node);
		} else if (panelClass == EmbeddedQuestionEditPanel.class) {
			return new EmbeddedQuestionEditPanel(this, (EmbeddedScaleQuestionNode) node);
		} else if (panelClass == ParallelAnswerEditPanel.class) {
			return new ParallelAnswerEditPanel(this, (ParallelAnswerNode) node);
		} else if (panelClass == PathInterruptionEditPanel.class) {
			return new PathInterruptionEditPanel(this, (PathInterruptionNode) node);
		} else if (panelClass == TreeJumpEditPanel.class) {
			return new TreeJumpEditPanel(this, (TreeJumpNode) node);
		} else if (panelClass == ReferencePanel.class) {
			return new ReferencePanel(this, (ReferenceNode) node);
		} else if (panelClass == SimpleDecisionEditPanel.class) {
			return new SimpleDecisionEditPanel(this, (SimpleDecisionNode) node);
		}
		return null;
	}

	/**
	 * F1 zeigt die Hilfe zum Panel des Knotens, sofern die Hilfe diese Seite kennt (Kennung =
	 * Klassenname des Panels); sonst die Startseite. Ohne Hilfe geschieht nichts.
	 */
	private void setHelpId(Class panelClass) {
		if (hb == null || hb.getHelpSet() == null)
			return;
		HelpSet hs = hb.getHelpSet();
		// Defaults to the home page; if the help set has no home ID and the panel ID is unknown,
		// the help ID is left unchanged.
		String id = (hs.getHomeID() != null) ? hs.getHomeID().getIDString() : null;
		// The simple class name is the help ID; for example, TestEditPanel is used as
		// "TestEditPanel" only if the combined map knows that ID.
		if (panelClass != null && hs.getCombinedMap().isValidID(panelClass.getSimpleName(), hs))
			id = panelClass.getSimpleName();
		if (id != null)
			CSH.setHelpIDString(getRootPane(), id);
	}

	/**
	 * Lädt das Panel des aktuellen Knotens neu (z.B. nach Änderungen in einer Liste).
	 */
	private void reloadPanel() {
		// Clearing currentNode and currentEditor makes showPanel build a new editor from the
		// current data. save() is not called here; the callers in this class call
		// treePanel.saveCurrentSelection() before the change.
		BaseNode node = currentNode;
		currentNode = null;
		currentEditor = null;
		showPanel(node);
		refreshMenuStates();
	}

	private void saveBeforeClose() {
		treePanel.saveCurrentSelection();
		// A new value of null tells "test" observers that this frame no longer edits the test.
		firePropertyChange("test", test, null);
	}

	/**
	 * Speichert und schließt das Fenster.
	 */
	private void closeFrame() {
		// dispose() does not send windowClosing, so the save and the event are done here by hand.
		saveBeforeClose();
		dispose();
	}

	/* *************************************** Menü *************************************** */

	private JMenuItem menuItem(JMenu menu, String text, String name, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.setName(name);
		// The same string serves as component name and action command.
		item.setActionCommand(name);
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	/**
	 * Menüpunkt einer Baumoperation: speichert zuerst das aktuelle Panel, führt die Operation aus
	 * und zeigt danach das Panel des (dann) gewählten Knotens aktuell an.
	 */
	private JMenuItem treeItem(JMenu menu, String text, String name, final Runnable operation) {
		return menuItem(menu, text, name, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Order matters: saving before the operation keeps edits from being lost when the
				// operation rebuilds or moves nodes.
				treePanel.saveCurrentSelection();
				// Remembered so that a selection lost during the operation can be restored.
				BaseNode before = treePanel.getSelectedNode();
				operation.run();
				// geht die Auswahl durch den Umbau des Baums verloren, bleibt der Knoten gewählt
				if (treePanel.getSelectedNode() == null)
					treePanel.setSelectedNode((before != null && before.getRoot() == testTree) ? before : testTree);
				BaseNode selected = treePanel.getSelectedNode();
				// A new selection goes through setSelectedNode. For the same node, setSelectedNode
				// would only refresh menus, so reloadPanel rebuilds the editor to show what the
				// operation changed.
				if (selected != currentNode)
					setSelectedNode(selected);
				else
					reloadPanel();
			}
		});
	}

	private JMenuBar createMenuBar() {
		FeatureSet fs = getFeatureSet();
		JMenuBar menuBar = new JMenuBar();

		// Test
		JMenu testMenu = new JMenu("Test");
		testMenu.setName("testMenu");
		testMenu.setMnemonic('T');
		// Each menu item below is created only if the FeatureSet allows it; the field of an item
		// that is left out stays null, which setEnabled accepts.
		if (fs.isCfgMenuTestSelection())
			menuItem(testMenu, "Testauswahl...", "testSelection", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectOtherTest();
				}
			});
		if (fs.isCfgMenuApplicationClose()) {
			testMenu.addSeparator();
			menuItem(testMenu, "Schlie\u00dfen", "close", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeFrame();
				}
			});
		}
		menuBar.add(testMenu);

		// Knoten des Testbaums
		JMenu nodeMenu = new JMenu("Knoten");
		nodeMenu.setName("nodeMenu");
		nodeMenu.setMnemonic('K');
		boolean advanced = fs.isMenuAdvancedFunctions();
		newQuestionItem = treeItem(nodeMenu, "Neue Frage(n) aus Items...", "newQuestion", new Runnable() {
			public void run() {
				treePanel.newQuestion();
			}
		});
		newSimpleDecisionItem = treeItem(nodeMenu, "Neue einfache Entscheidung", "newSimpleDecision", new Runnable() {
			public void run() {
				treePanel.newSimpleDecisionNode();
			}
		});
		newMultiDecisionsItem = treeItem(nodeMenu, "Neue Mehrfachentscheidungen...", "newMultiDecisions", new Runnable() {
			public void run() {
				treePanel.newMultiDecisions();
			}
		});
		// Without advanced functions these menu item fields stay null and are skipped when menu
		// states are refreshed.
		if (advanced) {
			newComplexDecisionItem = treeItem(nodeMenu, "Neue komplexe Entscheidung", "newComplexDecision", new Runnable() {
				public void run() {
					treePanel.newComplexDecisionNode();
				}
			});
			nodeMenu.addSeparator();
			newDoubleQuestionItem = treeItem(nodeMenu, "Neue Doppelfrage...", "newDoubleQuestion", new Runnable() {
				public void run() {
					treePanel.newDoubleQuestion();
				}
			});
			newParallelAnswerItem = treeItem(nodeMenu, "Neue Parallelantwort...", "newParallelAnswer", new Runnable() {
				public void run() {
					treePanel.newParallelAnswer();
				}
			});
			newCascadedQuestionItem = treeItem(nodeMenu, "Neue kaskadierende Frage", "newCascadedQuestion", new Runnable() {
				public void run() {
					treePanel.newCascadedQuestion();
				}
			});
			newEmbeddedScaleQuestionItem = treeItem(nodeMenu, "Neue Frage mit eingebetteten Skalen", "newEmbeddedScaleQuestion", new Runnable() {
				public void run() {
					treePanel.newEmbeddedScaleQuestionNode();
				}
			});
			nodeMenu.addSeparator();
			// The return value is not kept, so refreshMenuStates never changes whether this item
			// is enabled.
			treeItem(nodeMenu, "Neuer Teiltestbaum-Ordner", "newIndependentFolder", new Runnable() {
				public void run() {
					treePanel.newIndependentFolder();
				}
			});
			newReferenceItem = treeItem(nodeMenu, "Neue Referenz auf Teiltestbaum...", "newReference", new Runnable() {
				public void run() {
					treePanel.newReferenceNode();
				}
			});
			newPathInterruptionItem = treeItem(nodeMenu, "Neue Pfadunterbrechung", "newPathInterruption", new Runnable() {
				public void run() {
					treePanel.newPathInterruptionNode();
				}
			});
			// Both jump items exist only when advanced functions and tree jumps are enabled
			// together.
			if (fs.isShowTreeJump()) {
				newTreeJumpItem = treeItem(nodeMenu, "Neues Direktsprungziel", "newTreeJump", new Runnable() {
					public void run() {
						treePanel.newTreeJumpNode();
					}
				});
				newGotoTreeJumpItem = treeItem(nodeMenu, "Neuer Direktsprung...", "newGotoTreeJump", new Runnable() {
					public void run() {
						treePanel.newGotoTreeJumpNode();
					}
				});
			}
		}
		newTestEndItem = treeItem(nodeMenu, "Neues Testende", "newTestEnd", new Runnable() {
			public void run() {
				treePanel.newTestEndNode();
			}
		});
		nodeMenu.addSeparator();
		deleteItem = treeItem(nodeMenu, "L\u00f6schen", "delete", new Runnable() {
			public void run() {
				treePanel.deletedSelectedNode();
			}
		});
		moveUpItem = treeItem(nodeMenu, "Nach oben", "moveUp", new Runnable() {
			public void run() {
				treePanel.moveSelectedNodeUp();
			}
		});
		moveDownItem = treeItem(nodeMenu, "Nach unten", "moveDown", new Runnable() {
			public void run() {
				treePanel.moveSelectedNodeDown();
			}
		});
		indentItem = treeItem(nodeMenu, "Einr\u00fccken", "indent", new Runnable() {
			public void run() {
				treePanel.indentSelectedNode();
			}
		});
		unIndentItem = treeItem(nodeMenu, "Ausr\u00fccken", "unIndent", new Runnable() {
			public void run() {
				treePanel.unIndentSelectedNode();
			}
		});
		renumberItem = treeItem(nodeMenu, "Neu nummerieren", "renumber", new Runnable() {
			public void run() {
				treePanel.renumber();
			}
		});
		// The enabled states are worked out each time the menu opens, so they match the selection
		// at that moment.
		nodeMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				refreshMenuStates();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		menuBar.add(nodeMenu);

		// Listen des Tests
		JMenu listMenu = new JMenu("Listen");
		listMenu.setName("listMenu");
		listMenu.setMnemonic('L');
		menuItem(listMenu, "Items...", "items", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// nicht modal, damit Items aus der Liste auf den Baum gezogen werden können
				showBrowser(new ItemBrowser(DesignFrame.this), "Items", false);
			}
		});
		menuItem(listMenu, "Antwortskalen...", "answerScales", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The modal dialog blocks until it is closed, and its windowClosed listener then
				// reloads the panel.
				showBrowser(new AnswerScaleBrowsePanel(DesignFrame.this), "Antwortskalen", true);
			}
		});
		menuItem(listMenu, "Instruktionen...", "instructions", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showBrowser(new InstructionBrowsePanel(DesignFrame.this), "Instruktionen", true);
			}
		});
		if (fs.isCfgSubtestList())
			menuItem(listMenu, "Subtests...", "subtests", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showBrowser(new SubtestBrowsePanel(DesignFrame.this), "Subtests", true);
				}
			});
		if (fs.isCfgMenuIdiosyncraticTexts())
			menuItem(listMenu, "Idiosynkratische Texte...", "idiosyncraticTexts", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showBrowser(new IdioBrowsePanel(DesignFrame.this), "Idiosynkratische Texte", true);
				}
			});
		// The separator is added only when at least one of the list items below will follow it.
		if (fs.isCfgMenuItemList() || fs.isCfgMenuNodeList())
			listMenu.addSeparator();
		if (fs.isCfgMenuItemList()) {
			menuItem(listMenu, "Item-Liste...", "itemList", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// 0, 1 and 2 select the item list, the node list and the paper version in
					// showList.
					showList(0);
				}
			});
			menuItem(listMenu, "Papierversion...", "paperList", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showList(2);
				}
			});
		}
		if (fs.isCfgMenuNodeList())
			menuItem(listMenu, "Knoten-Liste...", "nodeList", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showList(1);
				}
			});
		menuBar.add(listMenu);
		return menuBar;
	}

	/**
	 * Gibt die Knotenoperationen frei, die für den gewählten Knoten erlaubt sind.
	 */
	private void refreshMenuStates() {
		BaseNode n = treePanel.getSelectedNode();
		setEnabled(newQuestionItem, treePanel.isNewQuestionAllowed(n));
		setEnabled(newSimpleDecisionItem, treePanel.isNewSimpleDecisionAllowed(n));
		setEnabled(newMultiDecisionsItem, treePanel.isNewMultiDecisionAllowed(n));
		setEnabled(newComplexDecisionItem, treePanel.isNewComplexDecisionAllowed(n));
		setEnabled(newDoubleQuestionItem, treePanel.isNewDoubleQuestionAllowed(n));
		setEnabled(newParallelAnswerItem, treePanel.isNewParallelAnswerAllowed(n));
		setEnabled(newCascadedQuestionItem, treePanel.isNewCascadedQuestionAllowed(n));
		setEnabled(newEmbeddedScaleQuestionItem, treePanel.isNewEmbeddedScaleQuestionAllowed(n));
		setEnabled(newReferenceItem, treePanel.isNewReferenceAllowed(n));
		setEnabled(newPathInterruptionItem, treePanel.isNewPathInterruptionAllowed(n));
		setEnabled(newTreeJumpItem, treePanel.isNewTreeJumpNodeAllowed(n));
		setEnabled(newGotoTreeJumpItem, treePanel.isNewGotoTreeJumpNodeAllowed(n));
		setEnabled(newTestEndItem, treePanel.isNewTestEndNodeAllowed(n));
		// die Wurzel kann weder gelöscht noch verschoben werden
		boolean movable = (n != null) && (n.getParent() != null) && !n.isShadow();
		setEnabled(deleteItem, movable);
		setEnabled(moveUpItem, movable && n.getPreviousSibling() != null);
		setEnabled(moveDownItem, movable && n.getNextSibling() != null);
		setEnabled(indentItem, movable && n.getPreviousSibling() != null);
		// Moving out a level needs a grandparent: a direct child of the root has the root as
		// parent, whose parent is null, so the item is disabled.
		setEnabled(unIndentItem, movable && n.getParent().getParent() != null);
		setEnabled(renumberItem, n != null && !n.isShadow());
	}

	/**
	 * Accepts null so that menu items left out by the FeatureSet can be passed without checks.
	 */
	private static void setEnabled(JMenuItem item, boolean enabled) {
		if (item != null)
			item.setEnabled(enabled);
	}

	/**
	 * Zeigt eine Liste (Browser) des Tests in einem (modalen) Dialog. Nach dem Schließen wird das
	 * Panel neu geladen, da sich z.B. das Item des Knotens geändert haben kann.
	 */
	private void showBrowser(JPanel browser, String title, boolean modal) {
		treePanel.saveCurrentSelection();
		JDialog d = new JDialog(this, title, modal);
		d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		d.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// Removes the listener added below so that a closed browser no longer gets "Item"
				// events.
				if (browser instanceof PropertyChangeListener)
					removePropertyChangeListener("Item", (PropertyChangeListener) browser);
				// nicht mehr, wenn das Fenster selbst (samt Dialog) geschlossen wurde
				if (isDisplayable())
					reloadPanel();
			}
		});
		// die Item-Liste wird aktualisiert, wenn ein Panel dieses Fensters ein Item speichert
		if (browser instanceof PropertyChangeListener)
			addPropertyChangeListener("Item", (PropertyChangeListener) browser);
		d.getContentPane().add(browser, BorderLayout.CENTER);
		// Without a help broker the dialog simply has no help key, in the same way as the frame.
		SwingUtil.enableHelpKey(hb, d.getRootPane());
		d.pack();
		SwingUtil.centerWindow(d);
		// For a modal dialog this blocks until it is closed; the non-modal item browser returns at
		// once.
		d.setVisible(true);
	}

	/**
	 * Zeigt die Item-Liste (0), Knoten-Liste (1) oder Papierversion (2) des Tests.
	 */
	private void showList(int listType) {
		treePanel.saveCurrentSelection();
		// All four parts are shown by default; they change only if the settings dialog is enabled
		// and confirmed.
		boolean[] options = { true, true, true, true };
		if (getFeatureSet().isCfgDlgItemListSettings() && !askListOptions(options))
			return;
		// eigener Baum, damit der Baum des Designers nicht für die Durchführung vorbereitet wird
		TestProperties tp = new TestProperties();
		tp.test = test;
		tp.persisterFactory = persisterFactory;
		// The list tree is built fresh from the stored test, so nodes changed in the designer show
		// up as last saved.
		tp.testTree = new TreeFactory(persisterFactory).createTestTree(test);
		tp.featureSet = getFeatureSet();
		// Has to run before the lister is called, on this separate tree only.
		tp.testTree.prepareTest(tp);
		String text;
		if (listType == 0) {
			text = ItemAndNodeLister.getItemList(tp, options[0], options[1], options[2], options[3]);
			new ItemListDialog(this, text).setVisible(true);
		} else {
			String title = (listType == 1) ? "Knoten-Liste" : "Papierversion";
			if (listType == 1)
				text = ItemAndNodeLister.getNodeList(tp, options[0], options[1], options[2], options[3]);
			else
				text = ItemAndNodeLister.getPaperTestList(tp, options[0], options[1], options[2], options[3]);
			ShowTextDialog d = new ShowTextDialog(this, title, title + " des Tests:", text);
			d.pack();
			d.setVisible(true);
		}
	}

	/**
	 * Fragt, was die Liste zeigen soll.
	 * @return false bei Abbruch
	 */
	private boolean askListOptions(boolean[] options) {
		String[] labels = { "Skalenname", "Skalenpunkte", "Item-Instruktion", "Zwischeninstruktion" };
		// One column with a check box per label, preset from the options array.
		JPanel p = new JPanel(new GridLayout(0, 1));
		JCheckBox[] boxes = new JCheckBox[labels.length];
		for (int i = 0; i < labels.length; i++) {
			boxes[i] = new JCheckBox(labels[i], options[i]);
			p.add(boxes[i]);
		}
		// On cancel the array stays as it was and showList ends without a list.
		if (JOptionPane.showConfirmDialog(this, p, "Liste anzeigen", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return false;
		for (int i = 0; i < labels.length; i++)
			options[i] = boxes[i].isSelected();
		return true;
	}

	/**
	 * Wählt einen anderen Test und öffnet ihn in einem neuen Fenster; dieses wird geschlossen.
	 */
	private void selectOtherTest() {
		treePanel.saveCurrentSelection();
		// Saving first keeps the edits to this test before another one is chosen.
		TestSelectionDialog d = new TestSelectionDialog(this, persisterFactory, true, "Testauswahl", hb);
		Test t = d.getTest();
		// Choosing the same test again, or nothing, leaves this frame open.
		if (t != null && t.dbId != test.dbId) {
			// The constructor shows the new frame right away.
			DesignFrame f = new DesignFrame(persisterFactory, t, hb);
			// die Beobachter dieses Fensters verfolgen auch den neuen Test
			for (java.beans.PropertyChangeListener l : getPropertyChangeListeners("test"))
				f.addPropertyChangeListener("test", l);
			// Observers were copied to the new frame first, so they receive the "test" event with
			// null from this frame and later events from the new one.
			closeFrame();
		}
	}
}
