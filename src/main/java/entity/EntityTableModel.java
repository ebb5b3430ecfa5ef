package entity;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import persister.BasePersister;

import util.SwingUtil;

/**
 * Tabellenmodell für Entities einer Klasse: je Zeile eine Entity, je Spalte ein
 * db-Feld (per Reflection gelesen). Die Zeilen werden über den Persister geladen,
 * beschränkt auf einen Test (null = alle) und eine zusätzliche WHERE-Bedingung.
 */
public class EntityTableModel<E extends Entity> extends AbstractTableModel {

	protected BasePersister<E> persister;
	protected Test test;
	protected String additionalWhereClause;
	protected String[] columnFields;
	protected String[] columnNames;
	protected int[] columnWidths;
	protected boolean[] columnWidthFixed;
	/** geänderte Zeilen (durch setValueAt), werden von saveChangedData gespeichert */
	protected boolean[] rowChanged;
	protected List<E> data = new ArrayList<E>();

	public EntityTableModel(BasePersister<E> persister, Test test, String additionalWhereClause, String[] columnFields,
			String[] columnNames, int[] columnWidths, boolean[] columnWidthFixed) {
		this.persister = persister;
		this.test = test;
		this.additionalWhereClause = additionalWhereClause;
		this.columnFields = columnFields;
		this.columnNames = columnNames;
		this.columnWidths = columnWidths;
		this.columnWidthFixed = columnWidthFixed;
		refreshData();
	}

	/**
	 * Lädt die Zeilen neu; vorgemerkte Änderungen werden verworfen.
	 */
	public void refreshData() {
		String where = null;
		if (test != null) {
			where = "testid = " + test.dbId;
		}
		if (additionalWhereClause != null && additionalWhereClause.trim().length() > 0) {
			where = (where == null ? "" : where + " AND ") + "(" + additionalWhereClause + ")";
		}
		data = persister.retrieveMany(where, null);
		rowChanged = new boolean[data.size()];
		fireTableDataChanged();
	}

	public void setAdditionalWhereClause(String additionalWhereClause) {
		this.additionalWhereClause = additionalWhereClause;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return columnFields.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public int[] getColumnWidths() {
		return columnWidths;
	}

	/** darf null sein */
	public boolean[] getColumnWidthFixed() {
		return columnWidthFixed;
	}

	public E getEntityAtLine(int row) {
		return data.get(row);
	}

	/**
	 * Die Entity, aus der die Zelle stammt (hier immer die Zeilen-Entity).
	 */
	public Entity getRowEntity(int row, int col) {
		return getEntityAtLine(row);
	}

	protected String getColumnFieldName(int col) {
		return columnFields[col];
	}

	/**
	 * Feldwert; Texte ohne HTML-Tags.
	 */
	public Object getValueAt(int row, int col) {
		Object value = getRowEntity(row, col).get(getColumnFieldName(col));
		if (value instanceof String) {
			value = SwingUtil.getRawText((String) value);
		}
		return value;
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Setzt das Feld der Zellen-Entity und merkt die Zeile zum Speichern vor.
	 */
	public void setValueAt(Object value, int row, int col) {
		getRowEntity(row, col).set(getColumnFieldName(col), value);
		if (rowChanged != null && row < rowChanged.length) {
			rowChanged[row] = true;
		}
		fireTableCellUpdated(row, col);
	}

	/**
	 * Speichert die geänderten Zeilen und löscht die Vormerkungen.
	 */
	public void saveChangedData() {
		if (rowChanged != null) {
			for (int i = 0; i < rowChanged.length; i++) {
				if (rowChanged[i]) {
					persister.update(data.get(i));
					rowChanged[i] = false;
				}
			}
		}
	}
}
