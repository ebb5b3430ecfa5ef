/*
 * Edits an instruction entity: its number, its name and an HTML-backed styled text that bold,
 * italic and underline buttons format. updateView fills the fields from the entity and locks the
 * number once the instruction is found in the database. isInputValid checks the name, the number's
 * range and its uniqueness within the test. updateEntity then copies the fields back, and the
 * inherited save stores the entity through the persister chosen by its class name.
 */
package screen.parts.editpanels;

import entity.Instruction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTMLDocument;

import screen.frames.RootFrame;

import util.SwingUtil;

/**
 * Editor für eine Instruktion: Nummer, Name (Stichwort) und formatierter Text.
 * save (Editor) speichert sie über den Instruktions-Persister.
 */
public class InstructionEditor extends Editor {

	private JTextField instructionNoField;
	private JTextField instructionNameField;
	private JTextPane instructionTextPane;

	public InstructionEditor(RootFrame rootFrame) {
		super(rootFrame);
		jbInit();
		// This is called after jbInit because the fields are created there, not in field
		// initializers. From here on, each setEntity updates the view at once.
		setInitComplete(true);
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		JPanel head = new JPanel(new GridBagLayout());
		Insets in = new Insets(3, 5, 3, 5);
		instructionNoField = new JTextField(6);
		instructionNoField.setName("instructionNoField");
		instructionNameField = new JTextField(30);
		instructionNameField.setName("instructionNameField");
		head.add(new JLabel("Instruktionsnr.:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		head.add(instructionNoField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		head.add(new JLabel("Instruktionsname:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		head.add(instructionNameField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		JPanel format = new JPanel(new FlowLayout(FlowLayout.LEFT));
		format.add(new JLabel("Text:"));
		format.add(createFormatButton("F", "Fett", SwingUtil.styleBold));
		format.add(createFormatButton("K", "Kursiv", SwingUtil.styleItalic));
		format.add(createFormatButton("U", "Unterstrichen", SwingUtil.styleUnderline));
		head.add(format, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(head, BorderLayout.NORTH);
		instructionTextPane = new JTextPane(new HTMLDocument());
		instructionTextPane.setName("instructionTextPane");
		JScrollPane sp = new JScrollPane(instructionTextPane);
		sp.setPreferredSize(new Dimension(500, 200));
		add(sp, BorderLayout.CENTER);
	}

	private JButton createFormatButton(String text, String tooltip, final AttributeSet style) {
		JButton b = new JButton(text);
		b.setName("format" + text);
		b.setToolTipText(tooltip);
		// The button is not focusable, so a click leaves the keyboard focus, and with it the caret
		// and selection, in the text pane that toggleAttribute acts on.
		b.setFocusable(false);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.toggleAttribute(instructionTextPane, style);
			}
		});
		return b;
	}

	@Override
	protected void updateView() {
		Instruction ins = (Instruction) getEntity();
		if (ins == null) {
			return;
		}
		instructionNoField.setText("" + ins.dbInstructionNo);
		instructionNameField.setText(ins.dbInstructionName);
		SwingUtil.setStyledText(instructionTextPane, ins.dbInstructionText);
		// Die Nummer einer gespeicherten Instruktion bleibt fest, da Items sie referenzieren.
		instructionNoField.setEditable(!isStored(ins));
	}

	private boolean isStored(Instruction ins) {
		// An instruction counts as stored only when it has a non-zero id that the instruction
		// persister still finds. A new instruction with id 0, or a missing factory, counts as not
		// stored and keeps the number editable.
		return ins.getDbIdX() != 0 && getPersisterFactory() != null
				&& getPersisterFactory().getInstructionPersister().retrieve(ins.getDbIdX()) != null;
	}

	@Override
	protected void updateEntity() {
		Instruction ins = (Instruction) getEntity();
		if (ins == null) {
			return;
		}
		ins.dbInstructionName = instructionNameField.getText().trim();
		ins.dbInstructionText = SwingUtil.getStyledText(instructionTextPane);
		try {
			// Text that does not parse leaves dbInstructionNo at its previous value.
			ins.dbInstructionNo = Long.parseLong(instructionNoField.getText().trim());
		} catch (NumberFormatException ex) {
			// isInputValid verhindert das
		}
	}

	/**
	 * Name nicht leer, Nummer eine positive, im Test freie Zahl.
	 */
	@Override
	public boolean isInputValid() {
		String msg = null;
		long no;
		try {
			no = Long.parseLong(instructionNoField.getText().trim());
		} catch (NumberFormatException ex) {
			// Text that does not parse counts as 0 and so fails the positive-number check below.
			// For example, "abc" and "-3" both get the same message.
			no = 0;
		}
		Instruction ins = (Instruction) getEntity();
		// The checks run in this order: name, then number, then uniqueness. The first failing
		// check sets msg, and the later checks are not evaluated.
		if (instructionNameField.getText().trim().length() == 0) {
			msg = "Bitte geben Sie einen Instruktionsnamen an!";
		} else if (no <= 0) {
			msg = "Bitte geben Sie als Instruktionsnr. eine positive ganze Zahl an!";
		} else if (ins != null && getPersisterFactory() != null) {
			// Uniqueness is checked among the instructions of the entity's test. A match with the
			// same id is the instruction being edited, so keeping its own number passes. For
			// example, editing id 5 with number 12 fails only if a different id already has 12.
			// Without an entity or a factory, this check is skipped.
			Instruction other = getPersisterFactory().getInstructionPersister().retrieveByNumber(ins.dbTestId, no);
			if (other != null && other.getDbIdX() != ins.getDbIdX()) {
				msg = "Die Instruktionsnr. " + no + " ist bereits vergeben.";
			}
		}
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, "Eingabe unvollst\u00e4ndig", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
