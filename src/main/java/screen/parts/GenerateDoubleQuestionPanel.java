/*
 * Lets the user pick two items and builds from them a double-question subtree below a folder node.
 * The select buttons, and mouse listeners on each item's name and question fields, call the
 * selection routines, which open the inherited item selection dialog and store and show the chosen
 * item in item1 or item2. save and cancel only set the completed flag that getCompleted reports.
 * generateNewNodes reads both stored items, so both must be chosen before it runs. It creates a
 * DoubleQuestionNode holding item 1's question, with one decision branch per answer scale point of
 * item 1, each leading to item 2's question.
 */
package screen.parts;

import entity.AnswerScalePoint;
import entity.Item;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import persister.PersisterFactory;

import screen.frames.RootFrame;
import screen.parts.editpanels.Editor;

import testtree.DoubleQuestionNode;
import testtree.FolderNode;
import testtree.QuestionNode;
import testtree.SimpleDecisionNode;

import util.SwingUtil;

/**
 * Diese Klasse generiert mehrere Baumknoten.
 * Der Startknoten ist vom Typ {@link DoubleQuestionNode} mit einem {@link QuestionNode}
 * für das erste Item (Item1); je nach den möglichen Antworten wird daran ein
 * Nachfolgerknoten vom Typ {@link SimpleDecisionNode} angehängt.
 * Jeder {@link SimpleDecisionNode} hat einen {@link QuestionNode} als Nachfolger,
 * der die Frage eines anderen Items (Item2) stellt, die mit der ersten Frage
 * (Item1) gekoppelt ist.
 */
public class GenerateDoubleQuestionPanel 	extends Editor {

	// Einzelteile dieser Klasse
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel explainLabel = new JLabel();
	JPanel jPanel2 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel item1Label = new JLabel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Set true by save and false by cancel, and false until either runs; it records only the
	 * user's decision, nothing is written by it.
	 */
	private boolean completed;
	JTextField item1Name = new JTextField();
	JButton item1SelectButton = new JButton();
	JLabel item1QuestionLabel = new JLabel();
	JLabel item2Label = new JLabel();
	JPanel jPanel3 = new JPanel();
	JTextField item2Name = new JTextField();
	JButton item2SelectButton = new JButton();
	JLabel item2QuestionLabel = new JLabel();
	JScrollPane jScrollPane2 = new JScrollPane();
	JTextPane item1QuestionField = new JTextPane();
	JScrollPane jScrollPane3 = new JScrollPane();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextPane item2QuestionField = new JTextPane();
	private Item item2;
	/**
	 * Both items stay null until chosen in the selection dialog; while either is null,
	 * generateNewNodes creates nothing.
	 */
	private Item item1;

	/**
	 * Konstruktor
	 */
	public GenerateDoubleQuestionPanel( RootFrame rootFrame ) {
		super( rootFrame );
		// A failure while building the layout is only printed, so the panel is still constructed,
		// possibly incomplete.
		try  {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
  }

	/**
	 * Generierung
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout2);
		explainLabel.setText("<html>Wählen Sie hier die zwei Items, für die die gleichzeitigen Fragen gestellt werden sollen.<br>Die erste Frage wird bei der Testdurchführung am linken Rand angezeigt, die zweite am oberen Rand.</html>");
		jPanel2.setLayout(gridBagLayout1);
		item1Label.setText("Item 1:");
		// Preferred size of 400 by 280 pixels, used when the surrounding window is packed.
		this.setPreferredSize(new Dimension(400, 280));
		item1SelectButton.setText("Wählen...");
		item1SelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item1SelectButton_actionPerformed();
			}
		});
		item1QuestionLabel.setText("Item-Frage:");
		item2Label.setText("Item 2:");
		item2SelectButton.setText("Wählen...");
    item2SelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item2SelectButton_actionPerformed();
			}
		});
		item2QuestionLabel.setText("Item-Frage:");
		// Name and question fields are disabled and read-only, so their content changes only
		// through the selection routines; their mouse listeners call the same routine as the
		// matching select button.
		item1Name.setEnabled(false);
		item1Name.setEditable(false);
		item1Name.setText("");
		item1Name.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				item1SelectButton_actionPerformed();
			}
		});
		item1QuestionField.setEnabled(false);
		item1QuestionField.setEditable(false);
		item1QuestionField.setText("");
		item1QuestionField.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				item1SelectButton_actionPerformed();
			}
		});
		item2Name.setEnabled(false);
		item2Name.setEditable(false);
		item2Name.setText("");
		item2Name.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				item2SelectButton_actionPerformed();
			}
		});
		item2QuestionField.setEnabled(false);
		item2QuestionField.setEditable(false);
		item2QuestionField.setText("");
		item2QuestionField.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				item2SelectButton_actionPerformed();
			}
		});
    add(jPanel1, BorderLayout.CENTER);
		// jPanel1 puts the explanation in row 0, stretched horizontally only, above jPanel2 in row
		// 1, which takes all spare space through its weights of 1.0.
		jPanel1.add(explainLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		jPanel1.add(jPanel2,    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
		// jPanel2 grid: row 0 item 1 label, name and button; row 1 item 1 question; row 2 the
		// empty jPanel3; row 3 item 2 label, name and button; row 4 item 2 question; row 5
		// jScrollPane3, which holds no view.
		jPanel2.add(item1Label,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
		jPanel2.add(item1Name,    new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 0));
		jPanel2.add(item1SelectButton,  new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(item1QuestionLabel,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(item2Label,   new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(jPanel3, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(item2Name,  new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(item2SelectButton, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(item2QuestionLabel,   new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// The two question scroll panes have weights of 1.0 in both directions, so they share any
		// extra width and height of jPanel2.
		jPanel2.add(jScrollPane2,   new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(jScrollPane3,  new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(jScrollPane1,  new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Numbering is crossed: jScrollPane1 in row 4 shows item 2's question, jScrollPane2 in row
		// 1 shows item 1's question.
		jScrollPane1.getViewport().add(item2QuestionField, null);
		jScrollPane2.getViewport().add(item1QuestionField, null);

  }

	/**
	 * Speichern
	 * <p>
	 * Überschreibt Editor
	 */
	public void save()  {
		// Only marks completion; the tree nodes come from generateNewNodes, not from here.
		completed = true;

	}

	/**
	 * Cancel
	 * <p>
	 * Überschreibt Editor
	 */
	public void cancel() {
		// Marks the panel as not completed; the chosen items stay stored.
		completed = false;
	}

	/**
	 * Liefert den Komplettstatus
	 * @return Komplettstatus
	 */
	public  boolean getCompleted() {
		return completed;
	}

	/**
	 * Erzeugt die Baumknoten für die Doppelfrage unterhalb des Ordnerknotens
	 * @param folderNode Ordnerknoten
	 * @param persisterFactory PersisterFactory
	 */
	public void generateNewNodes( FolderNode folderNode, PersisterFactory persisterFactory) {
		// Variable initialisieren
		Item         item;
    // The check below returns before any node exists, so a missing item leaves the folder
    // unchanged; item then aliases item1 and newQuestionNode holds item 1's question node.
    AnswerScalePoint anAnswer;
		QuestionNode newQuestionNode;

		// Gibt es überhaupt Items?
		if ( item1    == null
		  || item2 == null )
			return;

		// neuen DoubleQuestionNode erzeugen
		DoubleQuestionNode doubleQuestionNode = folderNode.newDoubleQuestion( persisterFactory, "Doppelfrage" );


		// Erzeuge neue Nodes für Item 1
		item = item1;
		// Item 1's question node hangs directly under the new double question node named
		// Doppelfrage, and every decision branch below is attached to it.
		newQuestionNode = doubleQuestionNode.newQuestionNode( item, persisterFactory );

    // Erzeuge für alle Optionen des Items neue Nodes hinzu
    List scalePoints = persisterFactory.getAnswerScalePoints( item );

    // One pass per answer scale point of item 1, in the order the persister returns them; an empty
    // list leaves just the double question node and item 1's question node.
    Iterator scalePointIter = scalePoints.iterator();

    while ( scalePointIter.hasNext() ) {
      anAnswer = (AnswerScalePoint) scalePointIter.next();
      // Each branch is labelled with the point's dbPointName and gets dbScaleValue for both value
      // arguments. Example: item 1 with three scale points yields one double question node, one
      // item 1 question node, three decision nodes and three item 2 question nodes, eight nodes in
      // all.
      SimpleDecisionNode newDecisionNode = newQuestionNode.newSimpleDecisionNode( persisterFactory, anAnswer.dbPointName, anAnswer.dbScaleValue
                                                                                ,anAnswer.dbScaleValue );
      // Every branch asks the same item 2, so item 2's question appears once per answer of item 1.
      newDecisionNode.newQuestionNode( item2, persisterFactory );
    }
	}

	/**
	 * Anzeige zur Auswahl eines Items
	 */
	void item1SelectButton_actionPerformed() {

		// Anzeige Select Items
    Item item = selectAnItemDialog(item1);

		// The current item 1 was handed to the dialog; a null result keeps the previous choice and
		// its display unchanged.
		if (item != null) {
      // Shows number and name joined by space, hyphen, space, and the question as styled text; the
      // field is assigned after the display.
      item1Name.setText(item.dbItemNo + " - " + item.dbItemName);
      SwingUtil.setStyledText( item1QuestionField, item.dbItemQuestion );
			item1 = item;
		}

	}

	/**
	 * Anzeige zur Auswahl eines Items
	 */
	void item2SelectButton_actionPerformed() {

		// Anzeige Select Items
    Item item = selectAnItemDialog(item2);

		// As for item 1, a null result from the dialog keeps the previous item 2 and its display.
		if (item != null) {
      item2Name.setText(item.dbItemNo + " - " + item.dbItemName);
      SwingUtil.setStyledText( item2QuestionField, item.dbItemQuestion );
			item2 = item;
		}

	}


}
