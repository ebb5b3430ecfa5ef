/*
 * Edits an answer scale in a header form and its points in a table. updateView fills the list of
 * points and the table model row by row. Add, remove and move keep the two at the same index, and
 * saved points that are removed wait in removedPoints. updateEntity copies the form back and
 * numbers the points 1..n by row. save calls it, updates the scale, deletes the removed points and
 * then updates the remaining ones. Unparsable numbers are skipped silently in updateEntity and
 * reported only by isInputValid, which is meant to run before save.
 */
package screen.parts.editpanels;

import entity.AnswerScale;
import entity.AnswerScalePoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import persister.AnswerScalePersister;
import persister.AnswerScalePointPersister;

import screen.frames.RootFrame;

import util.SQLString;
import util.SwingUtil;

/**
 * Editor für eine Antwortskala (Nummer, Name) und ihre Skalenpunkte (Nummer, Wert, Antworttext,
 * Punktname, Ordnerpfad, Sortierwert). save speichert Skala und Punkte.
 */
public class AnswerScaleEditor extends Editor {

	/**
	 * Columns by index: 0 row number (read-only), 1 value, 2 answer text, 3 point name, 4 folder,
	 * 5 sort value. updateView, updateEntity and isInputValid address cells by these indices.
	 */
	private static final String[] COLUMNS = {"Nr.", "Wert", "Antworttext", "Punktname",
			"Ordner (\u201e~\u201c trennt Stufen)", "Sortierwert"};

	/** Fragetext des Items, zu dem die Skala gewählt wird (kann null sein) */
	private String itemContext;

	private JTextField scaleNoField;
	private JTextField scaleNameField;
	private JTable pointTable;
	/**
	 * Row r of this model always belongs to points.get(r); every structural change must be applied
	 * to both.
	 */
	private DefaultTableModel pointModel;
	/** Die Skalenpunkte in Tabellenreihenfolge; neue Punkte sind neue Objekte */
	private List<AnswerScalePoint> points = new ArrayList<AnswerScalePoint>();
	/** Gespeicherte Punkte, die aus der Tabelle entfernt wurden */
	private List<AnswerScalePoint> removedPoints = new ArrayList<AnswerScalePoint>();

	public AnswerScaleEditor(RootFrame rootFrame, String itemContext) {
		super(rootFrame);
		this.itemContext = itemContext;
		jbInit();
		setInitComplete(true);
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		JPanel head = new JPanel(new GridBagLayout());
		Insets in = new Insets(3, 5, 3, 5);
		int row = 0;
		// The item line appears only for a non-blank item text, is reduced to raw text and is
		// shortened with an ellipsis at 90.
		if (itemContext != null && itemContext.trim().length() > 0) {
			JLabel contextLabel = new JLabel();
			String raw = SwingUtil.getRawText(itemContext, true);
			SwingUtil.setTextWithEllipse(contextLabel, "Item: " + (raw != null ? raw.trim() : ""), 90);
			head.add(contextLabel, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		}
		scaleNoField = new JTextField(6);
		scaleNoField.setName("scaleNoField");
		scaleNameField = new JTextField(30);
		scaleNameField.setName("scaleNameField");
		head.add(new JLabel("Skalen-Nr.:"), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		head.add(scaleNoField, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		head.add(new JLabel("Skalen-Name:"), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		head.add(scaleNameField, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		head.add(new JLabel("Skalenpunkte:"), new GridBagConstraints(0, row, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(head, BorderLayout.NORTH);

		pointModel = new DefaultTableModel(COLUMNS, 0) {
			public boolean isCellEditable(int r, int c) {
				// Column 0 is read-only because renumber overwrites it after each change.
				return c != 0;
			}
		};
		pointTable = new JTable(pointModel);
		pointTable.setName("pointTable");
		pointTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A pending cell edit is committed when the table loses focus, for example when a button
		// outside it is clicked.
		pointTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		pointTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		pointTable.getColumnModel().getColumn(1).setPreferredWidth(50);
		pointTable.getColumnModel().getColumn(2).setPreferredWidth(200);
		JScrollPane sp = new JScrollPane(pointTable);
		sp.setPreferredSize(new Dimension(600, 200));
		add(sp, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton addButton = new JButton("Punkt hinzuf\u00fcgen");
		addButton.setName("addPointButton");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPoint();
			}
		});
		JButton removeButton = new JButton("Punkt entfernen");
		removeButton.setName("removePointButton");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePoint();
			}
		});
		JButton upButton = new JButton("Nach oben");
		upButton.setName("pointUpButton");
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				movePoint(-1);
			}
		});
		JButton downButton = new JButton("Nach unten");
		downButton.setName("pointDownButton");
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				movePoint(1);
			}
		});
		buttons.add(addButton);
		buttons.add(removeButton);
		buttons.add(upButton);
		buttons.add(downButton);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Commits an open cell editor so the model holds the typed value before rows are read, moved
	 * or removed.
	 */
	private void stopEditing() {
		if (pointTable.isEditing()) {
			pointTable.getCellEditor().stopCellEditing();
		}
	}

	/** Neuer Punkt am Ende; der Wert ist der bisher höchste + 1. */
	private void addPoint() {
		stopEditing();
		// Example: values 1, 2.5 and "x" give max(1, 2, 3.5) = 3.5, and "x" is skipped; an empty
		// table yields 1.
		double value = 1;
		for (int r = 0; r < pointModel.getRowCount(); r++) {
			try {
				value = Math.max(value, parseValue(pointModel.getValueAt(r, 1)) + 1);
			} catch (NumberFormatException ex) {
				// ungültige Werte bleiben unberücksichtigt
			}
		}
		// A fresh point is added to the list together with the row so indices stay aligned. Its id
		// stays 0 until saved, so removing it before a save queues nothing.
		points.add(new AnswerScalePoint());
		pointModel.addRow(new Object[] {"", SQLString.double2String(value), "", "", "", ""});
		renumber();
		int row = pointModel.getRowCount() - 1;
		pointTable.setRowSelectionInterval(row, row);
	}

	private void removePoint() {
		stopEditing();
		int row = pointTable.getSelectedRow();
		if (row < 0) {
			return;
		}
		AnswerScalePoint p = points.remove(row);
		// Points with id 0 were never saved and are simply dropped; saved ones are deleted on the
		// next save.
		if (p.getDbIdX() != 0) {
			removedPoints.add(p);
		}
		pointModel.removeRow(row);
		renumber();
	}

	private void movePoint(int delta) {
		stopEditing();
		int row = pointTable.getSelectedRow();
		int target = row + delta;
		// Without a selection, or when moving up from the first row or down from the last row,
		// nothing happens.
		if (row < 0 || target < 0 || target >= pointModel.getRowCount()) {
			return;
		}
		// The same move is applied to the model and the list; for example row 2 with delta -1
		// swaps with row 1, and both get new numbers.
		pointModel.moveRow(row, row, target);
		points.add(target, points.remove(row));
		renumber();
		pointTable.setRowSelectionInterval(target, target);
	}

	private void renumber() {
		for (int r = 0; r < pointModel.getRowCount(); r++) {
			pointModel.setValueAt(Integer.valueOf(r + 1), r, 0);
		}
	}

	private static double parseValue(Object o) {
		// Accepts a decimal comma: " 2,5 " gives 2.5. A null cell becomes "null" and throws
		// NumberFormatException like any other non-number.
		return Double.parseDouble(String.valueOf(o).trim().replace(',', '.'));
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	@Override
	protected void updateView() {
		AnswerScale scale = (AnswerScale) getEntity();
		// Lists and rows are cleared first, so a null entity leaves an empty table and nothing
		// left over from a previous scale.
		points.clear();
		removedPoints.clear();
		pointModel.setRowCount(0);
		if (scale == null) {
			return;
		}
		scaleNoField.setText("" + scale.dbScaleNo);
		scaleNameField.setText(scale.dbScaleName);
		// Die Nummer einer gespeicherten Skala bleibt fest, da Items sie referenzieren.
		scaleNoField.setEditable(!isStored(scale));
		// Points are loaded only for a stored scale with a non-zero number; a new scale starts
		// with an empty table.
		if (getPersisterFactory() != null && scale.dbScaleNo != 0 && isStored(scale)) {
			points.addAll(getPersisterFactory().getAnswerScalePoints(scale));
		}
		for (AnswerScalePoint p : points) {
			// Column 0 is left blank here and filled by renumber.
			pointModel.addRow(new Object[] {"", SQLString.double2String(p.dbScaleValue), text(p.dbAnswerText),
					text(p.dbPointName), text(p.dbFolder), text(p.dbAnswerSortValue)});
		}
		renumber();
	}

	private boolean isStored(AnswerScale scale) {
		// Stored means a non-zero id that the persister can still retrieve; a non-zero id without
		// a record counts as new.
		return scale.getDbIdX() != 0 && getPersisterFactory() != null
				&& getPersisterFactory().getAnswerScalePersister().retrieve(scale.getDbIdX()) != null;
	}

	@Override
	protected void updateEntity() {
		stopEditing();
		AnswerScale scale = (AnswerScale) getEntity();
		if (scale == null) {
			return;
		}
		scale.dbScaleName = scaleNameField.getText().trim();
		try {
			// On a parse failure the previous scale number is kept.
			scale.dbScaleNo = Long.parseLong(scaleNoField.getText().trim());
		} catch (NumberFormatException ex) {
			// isInputValid verhindert das
		}
		for (int r = 0; r < points.size(); r++) {
			AnswerScalePoint p = points.get(r);
			// Every point takes the test id and number of the scale as entered, so its stored key
			// follows the form.
			p.dbTestId = scale.dbTestId;
			p.dbScaleNo = scale.dbScaleNo;
			// The answer number is the 1-based row position, so reordering rows renumbers the
			// answers.
			p.dbAnswerNo = r + 1;
			try {
				p.dbScaleValue = parseValue(pointModel.getValueAt(r, 1));
			} catch (NumberFormatException ex) {
				// isInputValid verhindert das
			}
			p.dbAnswerText = text(pointModel.getValueAt(r, 2));
			p.dbPointName = text(pointModel.getValueAt(r, 3));
			String folder = text(pointModel.getValueAt(r, 4)).trim();
			// Blank folder and sort values become null, while answer text and point name are
			// stored untrimmed.
			p.dbFolder = folder.length() > 0 ? folder : null;
			String sort = text(pointModel.getValueAt(r, 5)).trim();
			p.dbAnswerSortValue = sort.length() > 0 ? sort : null;
		}
	}

	/**
	 * Speichert die Skala, dann die Punkte; entfernte Punkte werden gelöscht.
	 */
	@Override
	public void save() {
		updateEntity();
		AnswerScale scale = (AnswerScale) getEntity();
		if (scale == null || getPersisterFactory() == null) {
			return;
		}
		AnswerScalePersister sp = getPersisterFactory().getAnswerScalePersister();
		// The scale is written first, then the removed points are deleted, then each remaining
		// point is updated.
		sp.update(scale);
		AnswerScalePointPersister pp = getPersisterFactory().getAnswerScalePointPersister();
		for (AnswerScalePoint p : removedPoints) {
			pp.delete(p);
		}
		// Cleared after deleting so a second save does not delete the same points again.
		removedPoints.clear();
		for (AnswerScalePoint p : points) {
			pp.update(p);
		}
	}

	/**
	 * Name nicht leer, Nummer eine positive, im Test freie Zahl, alle Werte Zahlen. Nur das erste
	 * Problem wird gemeldet.
	 */
	@Override
	public boolean isInputValid() {
		stopEditing();
		String msg = null;
		long no = 0;
		try {
			no = Long.parseLong(scaleNoField.getText().trim());
		} catch (NumberFormatException ex) {
			// An unparsable number becomes 0 and is reported as not positive.
			no = 0;
		}
		AnswerScale scale = (AnswerScale) getEntity();
		if (scaleNameField.getText().trim().length() == 0) {
			msg = "Bitte geben Sie einen Skalen-Namen an!";
		} else if (no <= 0) {
			msg = "Bitte geben Sie als Skalen-Nr. eine positive ganze Zahl an!";
		} else if (scale != null && getPersisterFactory() != null && scale.dbTestId != 0) {
			AnswerScale other = getPersisterFactory().getAnswerScalePersister().retrieveByNumber(scale.dbTestId, no);
			if (other != null && other.getDbIdX() != scale.getDbIdX()) {
				msg = "Die Skalen-Nr. " + no + " ist bereits vergeben.";
			}
		}
		if (msg == null) {
			// Point values are checked only when the header is valid, so at most one message is
			// shown.
			for (int r = 0; r < pointModel.getRowCount(); r++) {
				try {
					parseValue(pointModel.getValueAt(r, 1));
				} catch (NumberFormatException ex) {
					msg = "Der Wert von Skalenpunkt " + (r + 1) + " ist keine Zahl.";
					break;
				}
			}
		}
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, "Eingabe unvollst\u00e4ndig", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
