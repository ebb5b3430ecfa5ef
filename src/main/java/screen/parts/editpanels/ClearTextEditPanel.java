/*
 * Edits a styled text template in an HTML text pane. A toolbar offers format toggles, buttons that
 * insert placeholders at the caret, and buttons for the person roles. In item mode it adds a
 * connection-word field and an indent check box. Otherwise these two are never created, and their
 * getters return null or false. refreshAdvancedFunctions shows or hides the placeholder buttons by
 * FeatureSet and limitedButtons, and initPersonButtons rebuilds the role buttons from the test's
 * relevance flags. setRootFrame runs both again, and the surrounding editor transfers content
 * through the set/get methods.
 */
package screen.parts.editpanels;

import entity.Person;
import entity.Subtest;
import entity.Test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTMLDocument;

import ralritix.FeatureSet;

import screen.frames.RootFrame;

import util.SwingUtil;

/**
 * Ein Klartext-Reiter: Vorlage eines Auswertungstextes (Klartext 1-3 eines Items mit
 * Verbindungswort und Einrückung, oder Kopf/Fuß des Tests). Buttons fügen Platzhalter und
 * Personenrollen an der Cursorposition ein; welche sichtbar sind, bestimmt das FeatureSet.
 * Die Werte werden vom umgebenden Editor mit set.../get... übertragen.
 */
public class ClearTextEditPanel extends Editor {

	/** true: Klartext eines Items, false: Kopf/Fuß des Tests */
	private boolean itemMode;
	/**
	 * When true, every placeholder button is hidden and only the person buttons remain.
	 */
	private boolean limitedButtons = false;

	private JTextPane textPane;
	private JTextField connWordField;
	private JCheckBox indentCheckBox;
	private JPanel tokenButtonPanel;
	private JPanel personButtonPanel;

	private JButton itemInstructionButton;
	private JButton itemQuestionButton;
	private JButton scaleValueButton;
	private JButton answerTextButton;
	private JButton freeCommentButton;
	private JButton itemNoButton;
	private JButton nodePathButton;
	private JButton conditionButton;
	private JButton answerFixButton;
	private JButton answerVarButton;
	private JButton answerEarlierButton;
	private JButton subtestButton;

	public ClearTextEditPanel(RootFrame rootFrame, boolean itemMode) {
		super(rootFrame);
		this.itemMode = itemMode;
		jbInit();
		setInitComplete(true);
		// Runs after setInitComplete because refreshAdvancedFunctions returns early until init is
		// complete.
		refreshAdvancedFunctions();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		textPane = new JTextPane(new HTMLDocument());
		textPane.setName("clearTextPane");
		add(new JScrollPane(textPane), BorderLayout.CENTER);

		JPanel north = new JPanel(new BorderLayout());
		JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		formatPanel.add(createFormatButton("F", "Fett", SwingUtil.styleBold));
		formatPanel.add(createFormatButton("K", "Kursiv", SwingUtil.styleItalic));
		formatPanel.add(createFormatButton("U", "Unterstrichen", SwingUtil.styleUnderline));
		north.add(formatPanel, BorderLayout.NORTH);

		tokenButtonPanel = new JPanel(new GridLayout(0, 4, 3, 3));
		tokenButtonPanel.setBorder(BorderFactory.createTitledBorder("Einf\u00fcgen"));
		itemInstructionButton = createTokenButton("{Iteminstruktion}", "Item-Instruktion einf\u00fcgen");
		itemQuestionButton = createTokenButton("{Itemfrage}", "Item-Frage einf\u00fcgen");
		scaleValueButton = createTokenButton("{Skalenwert}", "Skalenwert der Antwort einf\u00fcgen");
		answerTextButton = createTokenButton("{Antworttext}", "Antworttext einf\u00fcgen");
		freeCommentButton = createTokenButton("{FreierKommentar}", "Freien Kommentar einf\u00fcgen");
		itemNoButton = createTokenButton("{Itemnummer}", "Item-Nummer einf\u00fcgen");
		nodePathButton = createTokenButton("{Knotenpfad}", "Pfad des Knotens im Testbaum einf\u00fcgen");
		conditionButton = createTokenButton("{Bedingung}", "Bedingung (Entscheidungsknoten) einf\u00fcgen");
		answerVarButton = createTokenButton("{Antwort:Bezeichner}", "Antwort (Bezeichner) einf\u00fcgen");
		answerEarlierButton = createTokenButton("{zur\u00fcckliegende Antwort:1}", "Zur\u00fcckliegende Antwort einf\u00fcgen");

		answerFixButton = new JButton("{AW:fix}");
		answerFixButton.setName("{AW:fix}");
		answerFixButton.setToolTipText("Antwort eines Items einf\u00fcgen");
		answerFixButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other placeholders, this button inserts no fixed text and delegates
				// to the inherited helper for the text pane.
				insertGlobalAnswerRefIntoTextComponent(textPane);
			}
		});
		subtestButton = new JButton("{Subtest(x)}");
		subtestButton.setName("{Subtest(x)}");
		subtestButton.setToolTipText("Subtest-Wert einf\u00fcgen");
		subtestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Subtest[] subtests = selectSubtestsDialog(null, getRootFrame());
				// Null means the dialog was cancelled; otherwise one token such as "{Subtest(2)}"
				// is inserted for each selected subtest.
				if (subtests != null) {
					for (Subtest s : subtests) {
						SwingUtil.insertTextAtCaretPosition(textPane, "{Subtest(" + s.dbSubtestNo + ")}");
					}
				}
			}
		});
		// The item-only buttons are created in every mode but added to the panel only in item
		// mode. Visibility changes on them outside item mode therefore do not affect the panel.
		if (itemMode) {
			tokenButtonPanel.add(itemInstructionButton);
			tokenButtonPanel.add(itemQuestionButton);
			tokenButtonPanel.add(scaleValueButton);
			tokenButtonPanel.add(answerTextButton);
			tokenButtonPanel.add(freeCommentButton);
			tokenButtonPanel.add(itemNoButton);
			tokenButtonPanel.add(nodePathButton);
			tokenButtonPanel.add(conditionButton);
		}
		tokenButtonPanel.add(answerFixButton);
		tokenButtonPanel.add(answerVarButton);
		tokenButtonPanel.add(answerEarlierButton);
		tokenButtonPanel.add(subtestButton);
		north.add(tokenButtonPanel, BorderLayout.CENTER);

		personButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		personButtonPanel.setBorder(BorderFactory.createTitledBorder("Personen"));
		north.add(personButtonPanel, BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);

		// Outside item mode connWordField and indentCheckBox stay null; the setters and getters
		// below check for that.
		if (itemMode) {
			JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
			south.add(new JLabel("Verbindungswort bei mehreren Antworten:"));
			// The default connection word carries a space on each side so joined answers stay
			// separated.
			connWordField = new JTextField(" und ", 10);
			connWordField.setName("connWordField");
			south.add(connWordField);
			indentCheckBox = new JCheckBox("Auswertungstext einr\u00fccken");
			indentCheckBox.setName("indentCheckBox");
			south.add(indentCheckBox);
			add(south, BorderLayout.SOUTH);
		}
	}

	private JButton createFormatButton(String text, String tooltip, final AttributeSet style) {
		JButton b = new JButton(text);
		b.setName("format" + text);
		b.setToolTipText(tooltip);
		// Not focusable, so a click keeps the caret and selection in the text pane where the style
		// is applied.
		b.setFocusable(false);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.toggleAttribute(textPane, style);
			}
		});
		return b;
	}

	private JButton createTokenButton(final String token, String tooltip) {
		JButton b = new JButton(token);
		b.setName(token);
		b.setToolTipText(tooltip);
		b.setFocusable(false);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.insertTextAtCaretPosition(textPane, token);
			}
		});
		return b;
	}

	/**
	 * Baut die Buttons der im Test relevanten Personenrollen neu auf (je Rolle "{Person:ROLLE}").
	 * Kann beliebig oft aufgerufen werden, z.B. nach jedem setRootFrame.
	 */
	public void initPersonButtons() {
		// The method does nothing until the button panel has been built.
		if (personButtonPanel == null) {
			return;
		}
		// Old buttons are removed first, so repeated calls do not duplicate them.
		personButtonPanel.removeAll();
		Test test = getRootFrame() != null ? getRootFrame().getTest() : null;
		if (test != null) {
			List<String> roles = new ArrayList<String>();
			// Buttons follow this fixed order: user, interviewer, proband, topic, repetition, each
			// only if the test marks the role relevant.
			if (test.dbUserRelevant) roles.add(Person.USER);
			if (test.dbInterviewerRelevant) roles.add(Person.INTERVIEWER);
			if (test.dbProbandRelevant) roles.add(Person.PROBAND);
			if (test.dbTopicRelevant) roles.add(Person.TOPIC);
			if (test.dbRepetitionRelevant) roles.add(Person.REPETITION);
			for (final String role : roles) {
				String desc = Person.role2Description(test, role);
				// Without a non-blank description, the role constant itself is the button label.
				if (desc == null || desc.trim().length() == 0) {
					desc = role;
				}
				final String token = "{Person:" + role + "}";
				JButton b = new JButton(desc);
				b.setName(token);
				b.setToolTipText("Name (" + desc + ") einf\u00fcgen");
				b.setFocusable(false);
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SwingUtil.insertTextAtCaretPosition(textPane, token);
					}
				});
				personButtonPanel.add(b);
			}
		}
		// The panel is hidden when there is no test or no relevant role.
		personButtonPanel.setVisible(personButtonPanel.getComponentCount() > 0);
		personButtonPanel.revalidate();
		personButtonPanel.repaint();
	}

	/**
	 * Mit true bleiben nur die Personen-Buttons (Testeigenschaften ohne Baum).
	 */
	public void setLimitedButtons(boolean limited) {
		this.limitedButtons = limited;
		refreshAdvancedFunctions();
	}

	@Override
	public void setRootFrame(RootFrame rootFrame) {
		super.setRootFrame(rootFrame);
		refreshAdvancedFunctions();
		initPersonButtons();
	}

	/**
	 * Platzhalter-Buttons gemäß FeatureSet (isShowClearText...) ein- oder ausblenden.
	 */
	@Override
	protected void refreshAdvancedFunctions() {
		super.refreshAdvancedFunctions();
		// The buttons used below exist only after jbInit; earlier calls stop here.
		if (!isInitComplete()) {
			return;
		}
		FeatureSet fs = getRootFrame() != null ? getRootFrame().getFeatureSet() : null;
		// Without a FeatureSet, all feature-controlled buttons count as enabled.
		boolean all = fs == null;
		boolean full = !limitedButtons;
		// Example: with limitedButtons false and isShowClearTextItemNo false, only the item-number
		// button is hidden; with limitedButtons true, every button is hidden.
		itemNoButton.setVisible(full && (all || fs.isShowClearTextItemNo()));
		nodePathButton.setVisible(full && (all || fs.isShowClearTextNodePath()));
		conditionButton.setVisible(full && (all || fs.isShowClearTextCondition()));
		subtestButton.setVisible(full && (all || fs.isShowClearTextSubtest()));
		answerFixButton.setVisible(full && (all || fs.isShowClearTextAnswerFix()));
		answerVarButton.setVisible(full && (all || fs.isShowClearTextAnswerVar()));
		answerEarlierButton.setVisible(full && (all || fs.isShowClearTextAnswerEarlier()));
		// These five are not controlled by the FeatureSet and depend only on limitedButtons.
		itemInstructionButton.setVisible(full);
		itemQuestionButton.setVisible(full);
		scaleValueButton.setVisible(full);
		answerTextButton.setVisible(full);
		freeCommentButton.setVisible(full);
		boolean anyVisible = false;
		// Only buttons actually added count, so outside item mode just the four shared buttons
		// decide whether the panel shows.
		for (java.awt.Component c : tokenButtonPanel.getComponents()) {
			anyVisible |= c.isVisible();
		}
		tokenButtonPanel.setVisible(anyVisible);
		revalidate();
	}

	public void setStyledText(String text) {
		SwingUtil.setStyledText(textPane, text);
	}

	public String getStyledText() {
		return SwingUtil.getStyledText(textPane);
	}

	public void setAnswerConnWord(String word) {
		if (connWordField != null) {
			connWordField.setText(word);
		}
	}

	public String getAnswerConnWord() {
		// Returns null outside item mode.
		return connWordField != null ? connWordField.getText() : null;
	}

	public void setEvaluationIndented(boolean indented) {
		if (indentCheckBox != null) {
			indentCheckBox.setSelected(indented);
		}
	}

	public boolean isEvaluationIndented() {
		// Returns false outside item mode.
		return indentCheckBox != null && indentCheckBox.isSelected();
	}
}
