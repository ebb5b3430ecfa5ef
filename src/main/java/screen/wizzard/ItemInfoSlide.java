/*
 * Collects one item of a test in the wizard: its name, its question text and its answer scale. The
 * scale is either one of the wizard's AnswerScale elements or a new scale built from a name and
 * one answer per line. updateView reads the test and the current Item from the WizzardIterator, or
 * starts a blank Item, and fills the fields. getErrorInfo and getWarning check the input, and
 * updateData writes it back, adding any new scale, its points and a new item to the iterator. The
 * test, item and newItem fields carry state from updateView to updateData, so updateView has to
 * run first.
 */
package screen.wizzard;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Entity;
import entity.Item;
import entity.Test;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import util.SwingUtil;

/**
 * Wizard-Slide für ein Item: Name, Frage und Antwortskala. Die Skala wird aus den Skalen des
 * Wizzards gewählt oder hier neu angelegt (Name und eine Antwort je Zeile). Neue Items und Skalen
 * bekommen vorläufige negative Nummern, die TestWizzardIterator.finishUp ersetzt.
 * Eine leer gelassene Slide legt kein Item an.
 */
public class ItemInfoSlide extends Slide<Entity> {

	/** Eintrag der Skalenauswahl für eine neue Skala */
	private static final String NEW_SCALE = "<neue Antwortskala>";

	/**
	 * Each component is built lazily by its getter, and the rest of the class goes through the
	 * getters rather than the fields.
	 */
	private JTextField itemNameTextField = null;

	private JTextPane itemQuestionTextPane = null;

	private JComboBox scaleComboBox = null;

	private JTextField newScaleNameTextField = null;

	private JTextArea newScaleAnswersTextArea = null;

	/** von updateView gesetzt */
	private Test test;

	/**
	 * The Item being edited: either the iterator's current Item, or a fresh one that updateData
	 * adds to the iterator.
	 */
	private Item item;

	/** true, solange das Item noch nicht im Wizzard liegt */
	private boolean newItem;

	/**
	 * initialize creates and adds every component through its getter, so all of them are in place
	 * when registerAllComponents4FocusEvents is called.
	 */
	public ItemInfoSlide() {
		super();
		initialize();
		// focus stuff
		registerAllComponents4FocusEvents();
	}

	private void initialize() {
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(593, 335));
		this.setToolTipText("Legen Sie hier ein Item des Tests fest.");

		add(new JLabel("Item-Name:"), constraints(0, 0, 1, 0, 0, GridBagConstraints.NONE));
		add(getItemNameTextField(), constraints(1, 0, 1, 1.0, 0, GridBagConstraints.HORIZONTAL));
		add(new JLabel("Frage:"), constraints(0, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL));
		JScrollPane questionScrollPane = new JScrollPane(getItemQuestionTextPane());
		add(questionScrollPane, constraints(0, 2, 2, 1.0, 1.0, GridBagConstraints.BOTH));
		add(new JLabel("Antwortskala:"), constraints(0, 3, 1, 0, 0, GridBagConstraints.NONE));
		add(getScaleComboBox(), constraints(1, 3, 1, 1.0, 0, GridBagConstraints.HORIZONTAL));
		add(new JLabel("Name der neuen Skala:"), constraints(0, 4, 1, 0, 0, GridBagConstraints.NONE));
		add(getNewScaleNameTextField(), constraints(1, 4, 1, 1.0, 0, GridBagConstraints.HORIZONTAL));
		add(new JLabel("Antworten der neuen Skala (eine je Zeile):"), constraints(0, 5, 2, 0, 0, GridBagConstraints.HORIZONTAL));
		JScrollPane answersScrollPane = new JScrollPane(getNewScaleAnswersTextArea());
		// The question area gets weighty 1.0 and the answers area 0.7, so extra height is shared
		// between them at about 10 to 7.
		add(answersScrollPane, constraints(0, 6, 2, 1.0, 0.7, GridBagConstraints.BOTH));
	}

	/**
	 * Every cell anchors west with 3/5 pixel insets; only position, span, weights and fill vary.
	 */
	private static GridBagConstraints constraints(int x, int y, int width, double weightx, double weighty, int fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.weightx = weightx;
		c.weighty = weighty;
		c.fill = fill;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 5, 3, 5);
		return c;
	}

	private JTextField getItemNameTextField() {
		if (itemNameTextField == null) {
			itemNameTextField = new JTextField();
			itemNameTextField.setName("itemName");
			itemNameTextField.setToolTipText("<html>Geben Sie hier einen kurzen Namen f\u00fcr das Item ein.<br>"
					+ "Lassen Sie Name und Frage leer, wenn Sie keine weiteren Items anlegen m\u00f6chten.</html>");
		}
		return itemNameTextField;
	}

	private JTextPane getItemQuestionTextPane() {
		if (itemQuestionTextPane == null) {
			itemQuestionTextPane = new JTextPane();
			itemQuestionTextPane.setName("itemQuestion");
			itemQuestionTextPane.setToolTipText("<html>Geben Sie hier die Frage ein, die dem Probanden gestellt wird.</html>");
		}
		return itemQuestionTextPane;
	}

	private JComboBox getScaleComboBox() {
		if (scaleComboBox == null) {
			scaleComboBox = new JComboBox();
			scaleComboBox.setName("answerScale");
			scaleComboBox.setToolTipText("<html>W\u00e4hlen Sie die Antwortskala des Items.<br>"
					+ "Mit '" + NEW_SCALE.replace("<", "&lt;").replace(">", "&gt;") + "' legen Sie unten eine neue Skala an.</html>");
			// Any selection change enables or disables the new-scale fields to match.
			scaleComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshNewScaleFields();
				}
			});
		}
		return scaleComboBox;
	}

	private JTextField getNewScaleNameTextField() {
		if (newScaleNameTextField == null) {
			newScaleNameTextField = new JTextField();
			newScaleNameTextField.setName("newScaleName");
			newScaleNameTextField.setToolTipText("Geben Sie hier einen Namen f\u00fcr die neue Antwortskala ein, z.B. 'Ja-Nein'.");
		}
		return newScaleNameTextField;
	}

	private JTextArea getNewScaleAnswersTextArea() {
		if (newScaleAnswersTextArea == null) {
			newScaleAnswersTextArea = new JTextArea(4, 20);
			newScaleAnswersTextArea.setName("newScaleAnswers");
			newScaleAnswersTextArea.setToolTipText("<html>Geben Sie je Zeile eine Antwort der neuen Skala ein.<br>"
					+ "Die Antworten erhalten in dieser Reihenfolge die Skalenwerte 1, 2, 3, ...</html>");
		}
		return newScaleAnswersTextArea;
	}

	/**
	 * Die Felder für eine neue Skala sind nur bei Auswahl von NEW_SCALE bedienbar.
	 */
	private void refreshNewScaleFields() {
		boolean newScale = isNewScaleSelected();
		getNewScaleNameTextField().setEnabled(newScale);
		getNewScaleAnswersTextArea().setEnabled(newScale);
	}

	private boolean isNewScaleSelected() {
		// String.equals is false for any non-String, so only the NEW_SCALE entry matches and
		// AnswerScale entries never do.
		return NEW_SCALE.equals(getScaleComboBox().getSelectedItem());
	}

	/**
	 * Nicht leere Zeilen der Antworten der neuen Skala.
	 */
	private List<String> getNewScaleAnswers() {
		// Lines are split on \n only. Trimming also removes a trailing \r, and blank lines are
		// dropped, so "Ja\n\n Nein " gives [Ja, Nein].
		List<String> answers = new ArrayList<String>();
		for (String line : getNewScaleAnswersTextArea().getText().split("\n"))
			if (line.trim().length() > 0)
				answers.add(line.trim());
		return answers;
	}

	/**
	 * @return true, wenn weder Name noch Frage eingegeben wurden
	 */
	public boolean isEmpty() {
		// The question is read through SwingUtil.getStyledText, the same way updateData stores it.
		return getItemNameTextField().getText().trim().isEmpty()
				&& SwingUtil.getStyledText(getItemQuestionTextPane()).trim().isEmpty();
	}

	@Override
	public String getInfoText() {
		return "<html><h1>Items</h1>"
				+ "Legen Sie hier ein Item mit Frage und Antwortskala fest. F\u00fcr jedes angelegte Item folgt eine weitere Seite. "
				+ "Lassen Sie die Felder leer, um ohne weiteres Item fortzufahren.</html>";
	}

	@Override
	public void focusFirstComponent() {
		getItemNameTextField().requestFocusInWindow();
	}

	@Override
	public void updateView(WizzardIterator<Entity> wizzardIterator) {
		// With no current Item, a new blank Item is edited and newItem marks that it is not yet in
		// the wizard.
		test = (Test) wizzardIterator.getElement(Test.class, 1);
		item = (Item) wizzardIterator.getCurrentElement(Item.class);
		newItem = (item == null);
		if (newItem)
			item = new Item();

		getItemNameTextField().setText(item.dbItemName);
		// A null question is shown as empty text.
		SwingUtil.setStyledText(getItemQuestionTextPane(), item.dbItemQuestion == null ? "" : item.dbItemQuestion);

		// Skalen des Wizzards anbieten, die des Items (sonst die erste) vorwählen
		JComboBox combo = getScaleComboBox();
		combo.removeAllItems();
		Object selection = null;
		// The first scale whose number equals the item's dbAnswerScaleNo is preselected.
		for (Entity e : wizzardIterator.getAllElements(AnswerScale.class)) {
			combo.addItem(e);
			if ((selection == null) && (((AnswerScale) e).dbScaleNo == item.dbAnswerScaleNo))
				selection = e;
		}
		combo.addItem(NEW_SCALE);
		// Without a match the first entry is chosen, which is NEW_SCALE itself when the wizard
		// holds no scales.
		if (selection == null)
			selection = combo.getItemAt(0);
		combo.setSelectedItem(selection);
		// The new-scale inputs are cleared on every view update. A scale created earlier already
		// sits in the iterator and appears as an AnswerScale entry.
		getNewScaleNameTextField().setText("");
		getNewScaleAnswersTextArea().setText("");
		// Called explicitly so the field states match the selection regardless of which events the
		// combo fired.
		refreshNewScaleFields();
	}

	@Override
	public void updateData(WizzardIterator<Entity> wizzardIterator) {
		// leere neue Slide: kein Item
		if (newItem && isEmpty())
			return;
		// Without a test, the item and any new scale get test id 0.
		long testId = (test == null) ? 0 : test.dbId;
		item.dbItemName = getItemNameTextField().getText().trim();
		item.dbItemQuestion = SwingUtil.getStyledText(getItemQuestionTextPane());
		item.dbTestId = testId;

		if (isNewScaleSelected()) {
			List<String> answers = getNewScaleAnswers();
			String scaleName = getNewScaleNameTextField().getText().trim();
			// A new scale is built only when it has a name and at least one answer; otherwise the
			// item keeps its previous scale number.
			if (!answers.isEmpty() && scaleName.length() > 0) {
				AnswerScale scale = new AnswerScale();
				scale.dbScaleName = scaleName;
				scale.dbTestId = testId;
				// vorläufige negative Nummer, wird beim Speichern ersetzt
				scale.dbScaleNo = -1;
				// The temporary number is at most -1 and one below the smallest existing scale
				// number. With scales 3, 5 and -1 it becomes -2.
				for (Entity e : wizzardIterator.getAllElements(AnswerScale.class))
					scale.dbScaleNo = Math.min(scale.dbScaleNo, ((AnswerScale) e).dbScaleNo - 1);
				// The scale's number is final at this point, so every point added below carries
				// it.
				wizzardIterator.addElement(scale);
				// Answers are numbered from 1 in line order, and each gets its position as both
				// answer number and scale value. Three lines give values 1, 2, 3, with the line
				// text used as both answer text and point name.
				int answerNo = 0;
				for (String answer : answers) {
					answerNo++;
					AnswerScalePoint point = new AnswerScalePoint();
					point.dbTestId = testId;
					point.dbScaleNo = scale.dbScaleNo;
					point.dbAnswerNo = answerNo;
					point.dbScaleValue = answerNo;
					point.dbAnswerText = answer;
					point.dbPointName = answer;
					wizzardIterator.addElement(point);
				}
				item.dbAnswerScaleNo = scale.dbScaleNo;
			}
		} else if (getScaleComboBox().getSelectedItem() instanceof AnswerScale) {
			item.dbAnswerScaleNo = ((AnswerScale) getScaleComboBox().getSelectedItem()).dbScaleNo;
		}

		if (newItem) {
			// vorläufige negative Nummer, wird beim Speichern ersetzt
			item.dbItemNo = -1;
			// Numbering works as for scales: with items -1 and -2 in the wizard, a new item
			// becomes -3. Clearing newItem afterwards makes a further updateData on this slide
			// edit the same item instead of adding it again.
			for (Entity e : wizzardIterator.getAllElements(Item.class))
				item.dbItemNo = Math.min(item.dbItemNo, ((Item) e).dbItemNo - 1);
			wizzardIterator.addElement(item);
			newItem = false;
		}
	}

	@Override
	public String getErrorInfo(boolean moveFocusToErrorComponent) {
		// Eine leere neue Slide ist erlaubt: sie legt kein Item an.
		if (newItem && isEmpty())
			return super.getErrorInfo(moveFocusToErrorComponent);
		// The checks run in the order item name, new scale name, at least two answers. Only the
		// first failure is returned, and its component gets the focus if asked.
		JComponent focusComponent = null;
		String error = null;
		if (getItemNameTextField().getText().trim().isEmpty()) {
			focusComponent = getItemNameTextField();
			error = "Der Item-Name fehlt. Bitte geben Sie einen Item-Namen an.";
		} else if (isNewScaleSelected() && getNewScaleNameTextField().getText().trim().isEmpty()) {
			focusComponent = getNewScaleNameTextField();
			error = "Der Name der neuen Antwortskala fehlt.";
		} else if (isNewScaleSelected() && getNewScaleAnswers().size() < 2) {
			focusComponent = getNewScaleAnswersTextArea();
			error = "Die neue Antwortskala braucht mindestens zwei Antworten (eine je Zeile).";
		}
		if (error != null) {
			if (moveFocusToErrorComponent)
				focusComponent.requestFocusInWindow();
			return error;
		}
		// With no local error, the base class check decides.
		return super.getErrorInfo(moveFocusToErrorComponent);
	}

	@Override
	public String getWarning() {
		// A missing question is only a warning, and only when the slide is not entirely empty,
		// while getErrorInfo does not block it.
		if (!isEmpty() && SwingUtil.getStyledText(getItemQuestionTextPane()).trim().isEmpty())
			return "Sie haben keine Frage zum Item angegeben.";
		return null;
	}
}
