/*
 * Builds and drives the wizard step where the user enters a test's name, author, short label, SPSS
 * label and instruction text. updateView fills the widgets from the Test and Instruction held by
 * the wizard iterator, or from freshly created defaults when the iterator has none. updateData
 * writes the widget contents back into those same two objects and registers new ones with the
 * iterator. The test and instruction fields are shared between the two, so updateView must run
 * before updateData. getErrorInfo blocks progress only on a missing name, while getWarning reports
 * the first empty optional field.
 */
package screen.wizzard;

import entity.Entity;
import entity.Instruction;
import entity.Test;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import ralritix.FeatureSet;
import ralritix.TestDesigner;

import util.LimitedLengthFormatter;
import util.SwingUtil;

public class TestInfoSlide extends Slide<Entity> {

	private JLabel testNameLabel = null;

	private JLabel testAuthorLabel = null;

	private JLabel testShortLabel1Label = null;

	private JLabel testSPSSLabelLabel = null;

	private JLabel testInstructionLabel = null;

	private JTextField testNameTextField = null;

	private JTextField testAuthorTextField = null;

	private JTextField testShortLabelTextField = null;

	private JTextField testSPSSLabelTextField = null;

	private JScrollPane testInstructionScrollPane = null;

	private JTextPane testInstructionTextPane = null;

	/**
	 * This is the default constructor
	 */
	public TestInfoSlide() {
		// initialize must run first because adapt2Capabilites hides widgets it creates.
		super();
		initialize();
		// The SPSS widgets are hidden right after creation, so getWarning, which checks isVisible,
		// skips them when the feature is off.
		adapt2Capabilites(TestDesigner.getFeatureSet());
		
		// focus stuff
		registerAllComponents4FocusEvents();
	}
	
	/**
	 * Hides only the SPSS label and field when the feature set disables SPSS short names; the
	 * value itself is still read and written in updateView and updateData.
	 */
	private void adapt2Capabilites(FeatureSet capabilities) {
		if (!capabilities.isSpssShortNameEnabled()) {
			testSPSSLabelLabel.setVisible(false);
			getTestSPSSLabelTextField().setVisible(false);
		}
		
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The grid has five rows: 0 name, 1 author, 2 short label and SPSS label side by side in
		// columns 0 to 3, 3 the instruction caption, 4 the instruction editor.
		GridBagConstraints instructionScrollConstraints = new GridBagConstraints();
		instructionScrollConstraints.fill = GridBagConstraints.BOTH;
		// Spans columns 0 to 3, so the editor is as wide as the rows above it.
		instructionScrollConstraints.gridwidth = 4;
		instructionScrollConstraints.gridx = 0;
		instructionScrollConstraints.gridy = 4;
		instructionScrollConstraints.ipadx = 0;
		instructionScrollConstraints.ipady = 0;
		instructionScrollConstraints.weightx = 1.0;
		// The only constraint with vertical weight, so the instruction editor takes all extra
		// height when the slide grows.
		instructionScrollConstraints.weighty = 1.0;
		instructionScrollConstraints.insets = new Insets(3, 5, 3, 5);
		GridBagConstraints spssFieldConstraints = new GridBagConstraints();
		spssFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		spssFieldConstraints.gridx = 3;
		spssFieldConstraints.gridy = 2;
		spssFieldConstraints.ipadx = 0;
		spssFieldConstraints.ipady = 0;
		// Gives the short-label field and the SPSS field equal weight, so they share row 2's spare
		// width evenly.
		spssFieldConstraints.weightx = 1.0;
		spssFieldConstraints.insets = new Insets(3, 5, 3, 5);
		GridBagConstraints shortFieldConstraints = new GridBagConstraints();
		shortFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		shortFieldConstraints.gridx = 1;
		shortFieldConstraints.gridy = 2;
		shortFieldConstraints.ipadx = 0;
		shortFieldConstraints.ipady = 0;
		shortFieldConstraints.weightx = 1.0;
		shortFieldConstraints.insets = new Insets(3, 5, 3, 5);
		GridBagConstraints authorFieldConstraints = new GridBagConstraints();
		authorFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		authorFieldConstraints.gridwidth = 3;
		authorFieldConstraints.gridx = 1;
		authorFieldConstraints.gridy = 1;
		authorFieldConstraints.ipadx = 0;
		authorFieldConstraints.weightx = 1.0;
		authorFieldConstraints.ipady = 0;
		authorFieldConstraints.insets = new Insets(3, 5, 3, 5);
		GridBagConstraints nameFieldConstraints = new GridBagConstraints();
		nameFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Spans columns 1 to 3, so the name field is as wide as the short-label field, SPSS label
		// and SPSS field together.
		nameFieldConstraints.gridwidth = 3;
		nameFieldConstraints.gridx = 1;
		nameFieldConstraints.gridy = 0;
		nameFieldConstraints.ipadx = 0;
		nameFieldConstraints.ipady = 0;
		nameFieldConstraints.weightx = 1.0;
		nameFieldConstraints.insets = new Insets(3, 5, 3, 5);
		GridBagConstraints instructionLabelConstraints = new GridBagConstraints();
		instructionLabelConstraints.insets = new Insets(3, 5, 3, 5);
		instructionLabelConstraints.gridx = 0;
		instructionLabelConstraints.gridy = 3;
		instructionLabelConstraints.ipadx = 0;
		instructionLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Spans the whole width so the caption sits alone on row 3 above the editor.
		instructionLabelConstraints.gridwidth = 5;
		GridBagConstraints spssLabelConstraints = new GridBagConstraints();
		spssLabelConstraints.insets = new Insets(3, 5, 3, 5);
		spssLabelConstraints.gridx = 2;
		spssLabelConstraints.gridy = 2;
		spssLabelConstraints.ipadx = 0;
		spssLabelConstraints.gridwidth = 1;
		GridBagConstraints shortLabelConstraints = new GridBagConstraints();
		shortLabelConstraints.insets = new Insets(3, 5, 3, 5);
		shortLabelConstraints.gridy = 2;
		shortLabelConstraints.ipadx = 0;
		shortLabelConstraints.ipady = 0;
		shortLabelConstraints.gridx = 0;
		GridBagConstraints authorLabelConstraints = new GridBagConstraints();
		authorLabelConstraints.insets = new Insets(3, 5, 3, 5);
		authorLabelConstraints.gridx = 0;
		authorLabelConstraints.gridy = 1;
		authorLabelConstraints.ipadx = 0;
		authorLabelConstraints.ipady = 0;
		authorLabelConstraints.gridwidth = 1;
		GridBagConstraints nameLabelConstraints = new GridBagConstraints();
		nameLabelConstraints.insets = new Insets(3, 5, 3, 5);
		nameLabelConstraints.gridx = 0;
		nameLabelConstraints.gridy = 0;
		nameLabelConstraints.ipadx = 0;
		nameLabelConstraints.ipady = 0;
		nameLabelConstraints.gridwidth = 1;
		testInstructionLabel = new JLabel();
		testInstructionLabel.setText("Test-Instruktion:");
		testSPSSLabelLabel = new JLabel();
		testSPSSLabelLabel.setText("Test-K\u00FCrzel f\u00FCr SPSS:");
		testShortLabel1Label = new JLabel();
		testShortLabel1Label.setText("Test-K\u00FCrzel:");
		testAuthorLabel = new JLabel();
		testAuthorLabel.setText("Test-Autor:");
		testNameLabel = new JLabel();
		testNameLabel.setText("Test-Name:");
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(593, 335));
		this
				.setToolTipText("Legen Sie hier grundlegende Einstellungen f\u00FCr den Test fest.");
		this.add(testNameLabel, nameLabelConstraints);
		this.add(testAuthorLabel, authorLabelConstraints);
		this.add(testShortLabel1Label, shortLabelConstraints);
		this.add(testSPSSLabelLabel, spssLabelConstraints);
		this.add(testInstructionLabel, instructionLabelConstraints);
		// Fields are obtained through their lazy getters so each widget is created once and the
		// same instance is reused everywhere.
		this.add(getTestNameTextField(), nameFieldConstraints);
		this.add(getTestAuthorTextField(), authorFieldConstraints);
		this.add(getTestShortLabelTextField(), shortFieldConstraints);
		this.add(getTestSPSSLabelTextField(), spssFieldConstraints);
		this.add(getTestInstructionScrollPane(), instructionScrollConstraints);
	}

	@Override
	public String getInfoText() {
		return "<html><h1>Informationen zum Test</h1>" +
				"Legen Sie hier die Basis-Informationen zum Test fest.</html>";
	}

	/**
	 * This method initializes testNameTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTestNameTextField() {
		// Creates the field on first call only; every later call returns the same instance, and
		// other methods rely on that shared instance.
		if (testNameTextField == null) {
			testNameTextField = new JTextField();
			testNameTextField.setToolTipText("<html>Geben Sie hier einen beschreibenden Namen f\u00fcr den Test ein.<br>Dieser Name wird Ihnen bei der " +
					"Testauswahl zur Identifikation des Tests angezeigt.</html>");
		}
		return testNameTextField;
	}

	/**
	 * This method initializes testAuthorTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTestAuthorTextField() {
		if (testAuthorTextField == null) {
			testAuthorTextField = new JTextField();
			testAuthorTextField
			.setToolTipText("<html>Geben Sie hier an, wer den Test verfasst hat.<br>Ihr Login-Name ist als Voreinstellung bereits eingetragen.</html>"); 
		}
		return testAuthorTextField;
	}

	/**
	 * This method initializes testShortLabelTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTestShortLabelTextField() {
		if (testShortLabelTextField == null) {
			// A JFormattedTextField built with a LimitedLengthFormatter given 5, held through the
			// JTextField type like the plain fields.
			testShortLabelTextField = new JFormattedTextField(new LimitedLengthFormatter(5));
			testShortLabelTextField
			.setToolTipText("<html>Geben Sie hier ein K\u00fcrzel f\u00fcr den Test an.<br>Dieses K\u00fcrzel wird z.B. f\u00fcr die Papierform verwendet, die Sie bei Bedarf auch dem Patienten in die Hand geben.</html>");
		}
		return testShortLabelTextField;
	}

	/**
	 * This method initializes testSPSSLabelTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTestSPSSLabelTextField() {
		if (testSPSSLabelTextField == null) {
			// Same formatter type as the short label but given 2, in line with the tooltip asking
			// for a two-character label.
			testSPSSLabelTextField = new JFormattedTextField(new LimitedLengthFormatter(2));
			
			testSPSSLabelTextField
					.setToolTipText("<html>Geben Sie hier ein zweistelliges K\u00fcrzel an, das verwendet wird, wenn Daten zu Forschungszwecken f\u00fcr SPSS ausgegeben werden sollen.<br>Das K\u00fcrzel muss f\u00fcr den Test eindeutig sein.</html>");
		}
		return testSPSSLabelTextField;
	}

	/**
	 * This method initializes testInstructionScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTestInstructionScrollPane() {
		if (testInstructionScrollPane == null) {
			testInstructionScrollPane = new JScrollPane();
			// The text pane is placed inside the scroll pane, so only the scroll pane is added to
			// the layout.
			testInstructionScrollPane
					.setViewportView(getTestInstructionTextPane());
		}
		return testInstructionScrollPane;
	}

	/**
	 * This method initializes testInstructionTextPane
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getTestInstructionTextPane() {
		if (testInstructionTextPane == null) {
			testInstructionTextPane = new JTextPane();
			testInstructionTextPane.setToolTipText("<html>Geben Sie hier einen einleitenden Text f\u00fcr den Test ein.<br>Dieser Text wird dem Probanden bei der Durchf\u00fchrung des Tests zu Beginn vorgelegt. Er sollte kurz schildern, worum es sich handelt und was im Test zu tun ist.</html>");
		}
		return testInstructionTextPane;
	}

	/* (non-Javadoc)
	 * @see screen.wizzard.Slide#focusFirstComponent()
	 */
	@Override
	public void focusFirstComponent() {
		getTestNameTextField().requestFocusInWindow();
	}

	/* (non-Javadoc)
	 * @see screen.wizzard.Slide#updateView(screen.wizzard.WizzardIterator)
	 */
	@Override
	public void updateView(WizzardIterator<Entity> wizzardIterator) {
		// Asks the iterator for its Test; when none is returned, a new one is created and later
		// registered by updateData.
		test = (Test)wizzardIterator.getElement(Test.class, 1);
		if (test == null) {
			test = new Test();
			// A new test defaults its author to the operating-system login name, which the author
			// tooltip mentions.
			test.dbTestAuthor = System.getProperty("user.name");
		}
		
		getTestNameTextField().setText(test.dbTestName);
		getTestAuthorTextField().setText(test.dbTestAuthor);
		getTestShortLabelTextField().setText(test.dbTestShortLabel);
		getTestSPSSLabelTextField().setText(test.dbTestSPSSLabel);
		
		// The instruction is looked up independently of the test; a default one is built only when
		// the iterator returns none.
		instruction = (Instruction)wizzardIterator.getElement(Instruction.class, 1);
		if (instruction == null) {
			instruction = new Instruction();
			// Links the new instruction to the test's dbId; for a just-created test this is
			// whatever the new Test object holds.
			instruction.dbTestId = test.dbId;
			instruction.dbInstructionName = "Testinstruktion";
			instruction.dbInstructionType = "TEST";
		}
		
		// An instruction number of 0 means the test has no instruction, so the editor is cleared
		// even if an Instruction object was found.
		if (test.dbTestInstructionNo == 0) {
			SwingUtil.setStyledText(
					getTestInstructionTextPane(), "");
		} else {
			SwingUtil.setStyledText(
					getTestInstructionTextPane(), instruction.dbInstructionText);
		}
	}
	
	/**
	 * Set by updateView and read by updateData, so updateData requires a prior updateView.
	 */
	private Test test;
	
	private Instruction instruction;
	
	@Override
	public void updateData(WizzardIterator<Entity> wizzardIterator) {
		// Copies all four fields unconditionally, including the SPSS label when its field is
		// hidden.
		test.dbTestName = getTestNameTextField().getText();
		test.dbTestAuthor = getTestAuthorTextField().getText();
		test.dbTestShortLabel = getTestShortLabelTextField().getText();
		test.dbTestSPSSLabel = getTestSPSSLabelTextField().getText();
		
		// A test whose getDbIdX() is 0 is handed to the iterator so later slides and finishUp can
		// find it through getElement.
		if (test.getDbIdX() == 0) {
			wizzardIterator.addElement(test);
		}
		
		String instructionText = SwingUtil.getStyledText(getTestInstructionTextPane()); 
		// An empty editor detaches the instruction by setting the test's number to 0, which makes
		// finishUp skip instruction saving.
		if(instructionText.isEmpty()) {
			// nullify instruction, no instruction should be created
			test.dbTestInstructionNo = 0;
		} else {
			test.dbTestInstructionNo = instruction.dbInstructionNo;
			instruction.dbInstructionText = instructionText;
			// A new instruction with non-blank text gets the temporary number -1, and the test
			// points to -1 too; finishUp later finds the instruction by matching dbInstructionNo
			// -1 and swaps in the next free number for both.
			if (instruction.getDbIdX()==0 && instruction.dbInstructionText.trim().length()>0) {
				// temporary negative number, replaced when persisting
				instruction.dbInstructionNo = -1;
				test.dbTestInstructionNo = instruction.dbInstructionNo;
				wizzardIterator.addElement(instruction);
			}
		}
	}

	@Override
	public String getErrorInfo(boolean moveFocusToErrorComponent) {
		JComponent focusComponent = null;
		String error = null;
		// Only the name is mandatory; text consisting of spaces alone counts as missing.
		if (getTestNameTextField().getText().trim().isEmpty()) {
			focusComponent = getTestNameTextField();
			error = "Der Test-Name fehlt. Bitte geben Sie einen Test-Namen an.";
		}
		
		// On success the base class check decides; on error, focus moves to the offending field
		// only when the caller asks for it.
		if (error != null) {
			if (moveFocusToErrorComponent) {
				focusComponent.requestFocusInWindow();
			}
			return error;
		} else {
			return super.getErrorInfo(moveFocusToErrorComponent);		
		}
	}

	
	@Override
	public String getWarning()	{
		if (getTestAuthorTextField().getText().trim().isEmpty())	{
			return "Sie haben keinen Test-Autor angegeben.";
		}
		if (getTestShortLabelTextField().getText().trim().isEmpty())	{
			return "Sie haben kein Test-K\u00fcrzel angegeben.";
		}
		// The SPSS check applies only while the field is visible, so with the feature disabled an
		// empty SPSS label gives no warning.
		if (getTestSPSSLabelTextField().isVisible() && getTestSPSSLabelTextField().getText().trim().isEmpty())	{
			return "Sie haben kein Test-K\u00fcrzel f\u00fcr SPSS angegeben.";
		}
		if (SwingUtil.getStyledText(getTestInstructionTextPane()).trim().isEmpty())	{
			return "Sie haben keine Testinstruktion angegeben. Die Testinstruktion darf auch leer bleiben.";
		}
		return null;
	}

}
