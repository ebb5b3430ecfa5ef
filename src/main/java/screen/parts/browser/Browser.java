/*
 * Lists the entities of one table for the current test in a JTable, filtered live by number and
 * name fields and an optional subset of numbers. setTableName picks the filter columns and,
 * through getPersister, the persister. Subclasses supply the table model, creation, editing and
 * delete confirmation. Any filter change calls updateBrowserTable, which builds a WHERE clause,
 * asks the subclass for a model and restores the selection. The selected rows can be dragged out
 * as an Entity[]. In select mode Select/Close report to the callback window through Selectable.
 */
package screen.parts.browser;

import entity.Entity;
import entity.EntityTableModel;
import entity.Test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

import persister.BasePersister;
import persister.PersisterFactory;

import screen.frames.RootFrame;
import screen.parts.Selectable;

import util.SQLString;

/**
 * Basisklasse der Browser: Filterzeile (Nummer, Name), Tabelle der Elemente des Tests
 * (getElementTableModel), Buttons Neu / Bearbeiten / Löschen, weitere Buttons über addButton
 * und im Auswahlmodus die Buttons Auswählen / Schließen, die an das Rückmeldefenster melden.
 * Der Tabellenname (setTableName) bestimmt den Persister.
 */
public abstract class Browser<E extends Entity> extends Selectable {

	/** Datenformat der aus der Tabelle gezogenen Elemente (Entity[] innerhalb der JVM) */
	private static final DataFlavor ENTITIES_FLAVOR = new DataFlavor(Entity[].class, "Entities");

	/**
	 * Null until set; updateBrowserTable does nothing without it.
	 */
	private RootFrame rootFrame;
	/**
	 * Also null until set; it decides filter columns and persister.
	 */
	private String tableName;
	/**
	 * Numbers the list is restricted to; null or empty means no restriction.
	 */
	private List<Long> elementSubset;
	private String numberColumn;
	private String nameColumn;
	/**
	 * The model currently installed in the table, used to tell a fresh model from a reused one.
	 */
	private EntityTableModel tableModel;

	private final JLabel numberLabel = new JLabel("Nr.:");
	private final JLabel nameLabel = new JLabel("Name:");
	private final JLabel listLabel = new JLabel("Vorhandene/gefundene Elemente:");
	protected JTextField elementNumberField = new JTextField(6);
	protected JTextField elementNameField = new JTextField(20);
	protected JTable elementSelectionTable = new JTable();

	private final JButton newButton = new JButton("Neu...");
	private final JButton editButton = new JButton("Bearbeiten...");
	private final JButton deleteButton = new JButton("L\u00f6schen");
	private final JButton selectButton = new JButton("Ausw\u00e4hlen");
	private final JButton closeButton = new JButton("Schlie\u00dfen");
	private final JPanel additionalButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	public Browser() {
		jbInit();
	}

	public Browser(RootFrame rootFrame) {
		this();
		// rootFrame is set after jbInit; no table load happens here because tableName is still
		// null.
		this.rootFrame = rootFrame;
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		elementNumberField.setName("elementNumberField");
		elementNameField.setName("elementNameField");
		elementSelectionTable.setName("elementSelectionTable");
		newButton.setName("newButton");
		editButton.setName("editButton");
		deleteButton.setName("deleteButton");
		selectButton.setName("selectButton");
		closeButton.setName("closeButton");
		newButton.setMnemonic('N');
		editButton.setMnemonic('B');
		deleteButton.setMnemonic('L');
		selectButton.setMnemonic('A');
		closeButton.setMnemonic('S');

		JPanel filterPanel = new JPanel(new GridBagLayout());
		Insets in = new Insets(3, 5, 3, 5);
		filterPanel.add(numberLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		filterPanel.add(elementNumberField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		filterPanel.add(nameLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		filterPanel.add(elementNameField, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		filterPanel.add(listLabel, new GridBagConstraints(0, 1, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(filterPanel, BorderLayout.NORTH);

		elementSelectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Without a row sorter, view rows equal model lines, which getSelectedEntities and
		// setSelectedItem rely on.
		elementSelectionTable.setAutoCreateRowSorter(false);
		// Die markierten Elemente lassen sich herausziehen, z.B. Items auf den Testbaum
		elementSelectionTable.setDragEnabled(true);
		// Copy-only export. A null transferable, when nothing is selected, means no drag starts.
		elementSelectionTable.setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				return COPY;
			}

			protected Transferable createTransferable(JComponent c) {
				// The selection is captured when the drag starts, so later clicks do not change
				// what is dropped.
				final Entity[] sel = getSelectedEntities();
				return sel == null ? null : new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { ENTITIES_FLAVOR };
					}

					public boolean isDataFlavorSupported(DataFlavor f) {
						return ENTITIES_FLAVOR.equals(f);
					}

					// Only the single Entity[] flavor is served; any other flavor throws.
					public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
						if (!isDataFlavorSupported(f))
							throw new UnsupportedFlavorException(f);
						return sel;
					}
				};
			}
		});
		add(new JScrollPane(elementSelectionTable), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		JPanel editPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		editPanel.add(newButton);
		editPanel.add(editButton);
		editPanel.add(deleteButton);
		editPanel.add(additionalButtonPanel);
		JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		selectPanel.add(selectButton);
		selectPanel.add(closeButton);
		buttonPanel.add(editPanel, BorderLayout.CENTER);
		buttonPanel.add(selectPanel, BorderLayout.SOUTH);
		add(buttonPanel, BorderLayout.SOUTH);
		// Hidden until setSelectWindow(true) is called.
		selectButton.setVisible(false);
		closeButton.setVisible(false);

		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newItem();
			}
		});
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSelected();
			}
		});
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteSelected();
			}
		});
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectionConfirmed(getSelectedEntities());
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectionCanceled();
			}
		});
		// Doppelklick: im Auswahlmodus auswählen, sonst bearbeiten
		elementSelectionTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The row check keeps a double click on empty table space from doing anything.
				if (e.getClickCount() == 2 && elementSelectionTable.getSelectedRow() >= 0) {
					if (isSelectWindow()) {
						selectionConfirmed(getSelectedEntities());
					} else {
						editSelected();
					}
				}
			}
		});
		// Every inserted or removed character reloads the table. Attribute changes do not alter
		// the filter text, so changedUpdate is ignored.
		DocumentListener filterListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateBrowserTable();
			}
			public void removeUpdate(DocumentEvent e) {
				updateBrowserTable();
			}
			public void changedUpdate(DocumentEvent e) {
			}
		};
		elementNumberField.getDocument().addDocumentListener(filterListener);
		elementNameField.getDocument().addDocumentListener(filterListener);
	}

	/** Neues Element anlegen */
	public abstract void newItem();

	/** Element im Editor öffnen */
	public abstract void openEditWindow(E entity);

	/**
	 * Rückfrage vor dem Löschen; gelöscht wird nur bei JOptionPane.YES_OPTION.
	 */
	protected abstract int confirmDelete(E entity);

	/**
	 * Tabellenmodell mit der zusätzlichen Where-Bedingung der Filterzeile (oder null).
	 */
	protected abstract EntityTableModel getElementTableModel(String additionalWhereClause);

	private void editSelected() {
		E e = getSelectedEntity();
		if (e != null) {
			openEditWindow(e);
		}
	}

	private void deleteSelected() {
		Entity[] sel = getSelectedEntities();
		// Null means no row is selected.
		if (sel == null) {
			return;
		}
		for (Entity e : sel) {
			// Each entity gets its own confirmation; only YES deletes it.
			if (confirmDelete((E) e) == JOptionPane.YES_OPTION) {
				getEntityPersister().delete((E) e);
			}
		}
		// Reloads even if every deletion was declined.
		updateBrowserTable();
	}

	/**
	 * Liest die Tabelle neu (mit den aktuellen Filterwerten). Außerhalb des EDT wird das
	 * Neuladen in den EDT verlegt, sobald das Panel angezeigt wird.
	 */
	public void updateBrowserTable() {
		// Before both root frame and table name are known there is nothing to query.
		if (rootFrame == null || tableName == null) {
			return;
		}
		// Off the EDT while shown, the reload is reposted to the EDT. Off the EDT while not shown,
		// it runs in the calling thread.
		if (!SwingUtilities.isEventDispatchThread() && isShowing()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateBrowserTable();
				}
			});
			return;
		}
		// Remembered before the model is replaced so the same element can be marked again.
		E selected = getSelectedEntity();
		EntityTableModel model = getElementTableModel(buildWhereClause());
		// A subclass may return the same model instance; then only a data-change event is fired
		// instead of setModel.
		if (model != tableModel) {
			tableModel = model;
			elementSelectionTable.setModel(model);
		} else {
			model.fireTableDataChanged();
		}
		// Widths are applied every time because setModel rebuilds the columns with default widths.
		applyColumnWidths();
		if (selected != null) {
			setSelectedItem(selected);
		}
	}

	private void applyColumnWidths() {
		if (tableModel == null) {
			return;
		}
		int[] widths = tableModel.getColumnWidths();
		boolean[] fixed = tableModel.getColumnWidthFixed();
		// Bounded by the widths array and the column count; a null array sets nothing.
		for (int i = 0; widths != null && i < widths.length && i < elementSelectionTable.getColumnCount(); i++) {
			TableColumn c = elementSelectionTable.getColumnModel().getColumn(i);
			c.setPreferredWidth(widths[i]);
			// A fixed column only gets a maximum width equal to its preferred width; its minimum
			// is left alone.
			if (fixed != null && i < fixed.length && fixed[i]) {
				c.setMaxWidth(widths[i]);
			}
		}
	}

	/**
	 * Where-Bedingung aus Nummern- und Namensfeld sowie der Teilmenge.
	 */
	private String buildWhereClause() {
		List<String> conds = new ArrayList<String>();
		String no = elementNumberField.getText().trim();
		// Text that is not a number drops the number filter. "12" with an Item table gives "itemno
		// = 12".
		if (numberColumn != null && no.length() > 0) {
			try {
				conds.add(numberColumn + " = " + Long.parseLong(no));
			} catch (NumberFormatException ex) {
				// keine Zahl: Nummernfilter ignorieren
			}
		}
		String name = elementNameField.getText().trim();
		if (nameColumn != null && name.length() > 0) {
			// Case-insensitive substring match: "Angst" becomes LOWER(itemname) LIKE applied to
			// "%angst%", passed through SQLString.escape.
			conds.add("LOWER(" + nameColumn + ") LIKE " + SQLString.escape("%" + name.toLowerCase() + "%"));
		}
		// The subset only applies when a number column exists. [3, 7] gives "itemno IN (3, 7)".
		if (numberColumn != null && elementSubset != null && !elementSubset.isEmpty()) {
			StringBuilder sb = new StringBuilder(numberColumn + " IN (");
			for (int i = 0; i < elementSubset.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(elementSubset.get(i).longValue());
			}
			conds.add(sb.append(")").toString());
		}
		if (conds.isEmpty()) {
			// Null tells getElementTableModel that there is no extra condition.
			return null;
		}
		// Conditions are joined with AND, so all must hold.
		StringBuilder where = new StringBuilder();
		for (String c : conds) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(c);
		}
		return where.toString();
	}

	/**
	 * Markiert das Element in der Tabelle (gleiche Id bzw. gleiche Werte); null hebt die Auswahl auf.
	 */
	public void setSelectedItem(E entity) {
		// Cleared first, so an element that is not found leaves no row selected.
		elementSelectionTable.clearSelection();
		if (entity == null || tableModel == null) {
			return;
		}
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			Entity rowEntity = tableModel.getEntityAtLine(row);
			// Only rows of the same entity class are compared.
			if (rowEntity == null || rowEntity.getClass() != entity.getClass()) {
				continue;
			}
			// A nonzero id decides by id. An id of 0, as on an unsaved entity, falls back to
			// equals.
			boolean same = entity.getDbIdX() != 0 ? rowEntity.getDbIdX() == entity.getDbIdX() : rowEntity.equals(entity);
			if (same) {
				elementSelectionTable.setRowSelectionInterval(row, row);
				// Scrolls the matched row into view.
				elementSelectionTable.scrollRectToVisible(elementSelectionTable.getCellRect(row, 0, true));
				return;
			}
		}
	}

	/** Erstes ausgewähltes Element oder null */
	public E getSelectedEntity() {
		Entity[] sel = getSelectedEntities();
		// Only the first entry; in single-selection mode there is at most one.
		return sel != null ? (E) sel[0] : null;
	}

	/** Alle ausgewählten Elemente oder null */
	public Entity[] getSelectedEntities() {
		// Null until a model has been installed.
		if (tableModel == null) {
			return null;
		}
		int[] rows = elementSelectionTable.getSelectedRows();
		if (rows.length == 0) {
			return null;
		}
		Entity[] result = new Entity[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// The view row is used directly as model line, which holds because the row sorter is
			// off.
			result[i] = tableModel.getEntityAtLine(rows[i]);
		}
		return result;
	}

	/**
	 * Blendet nur die Buttons Neu / Bearbeiten / Löschen der Basisklasse aus.
	 */
	public void setHideNewEditDelete(boolean hideIt) {
		newButton.setVisible(!hideIt);
		editButton.setVisible(!hideIt);
		deleteButton.setVisible(!hideIt);
	}

	/** Fügt einen weiteren Button (oder eine Checkbox) in die Buttonleiste ein. */
	public void addButton(AbstractButton button) {
		// revalidate lays out a button added while the panel is visible.
		additionalButtonPanel.add(button);
		additionalButtonPanel.revalidate();
	}

	/**
	 * Im Auswahlmodus erscheinen die Buttons Auswählen / Schließen.
	 */
	@Override
	public void setSelectWindow(boolean selectWindow) {
		super.setSelectWindow(selectWindow);
		// Select/Close are visible exactly in select mode.
		selectButton.setVisible(selectWindow);
		closeButton.setVisible(selectWindow);
	}

	public void setSelectButtonTexts(String selectText, String closeText, char selectMnemonic, char closeMnemonic) {
		selectButton.setText(selectText);
		selectButton.setMnemonic(selectMnemonic);
		closeButton.setText(closeText);
		closeButton.setMnemonic(closeMnemonic);
	}

	/**
	 * Beschränkt die Liste auf die Elemente mit diesen Nummern.
	 */
	public void setElementSubset(List<Long> elementSubset) {
		this.elementSubset = elementSubset;
		// Takes effect at once by reloading the table.
		updateBrowserTable();
	}

	public RootFrame getRootFrame() {
		return rootFrame;
	}

	public void setRootFrame(RootFrame rootFrame) {
		this.rootFrame = rootFrame;
		updateBrowserTable();
	}

	public PersisterFactory getPersisterFactory() {
		// Null without a root frame, as in getRootTest.
		return rootFrame != null ? rootFrame.getPersisterFactory() : null;
	}

	public Test getRootTest() {
		return rootFrame != null ? rootFrame.getTest() : null;
	}

	public BasePersister<E> getEntityPersister() {
		// Null when tableName is unset or unmatched in getPersister.
		return (BasePersister<E>) getPersister(getPersisterFactory(), tableName);
	}

	/**
	 * Persister zum Tabellen- bzw. Entity-Klassennamen ("Item", "AnswerScale", ...), sonst null.
	 */
	public static BasePersister getPersister(PersisterFactory pf, String tableName) {
		// Checked first because a switch on a null String throws NullPointerException.
		if (pf == null || tableName == null) {
			return null;
		}
		switch (tableName) {
			case "Item": return pf.getItemPersister();
			case "AnswerScale": return pf.getAnswerScalePersister();
			case "AnswerScalePoint": return pf.getAnswerScalePointPersister();
			case "Instruction": return pf.getInstructionPersister();
			case "Subtest": return pf.getSubtestPersister();
			case "Test": return pf.getTestPersister();
			case "FileDocument": return pf.getFileDocumentPersister();
			case "IdiosyncraticText": return pf.getIdiosyncraticPersister();
			// AnswerScalePoint and TreeNode have persisters here, but setTableName gives them no
			// filter columns.
			case "TreeNode": return pf.getTreeNodePersister();
			default: return null;
		}
	}

	public void setNumberLabel(String text) {
		numberLabel.setText(text);
	}

	public void setNameLabel(String text) {
		nameLabel.setText(text);
	}

	public void setListLabel(String text) {
		listLabel.setText(text);
	}

	/**
	 * Legt Tabelle (und damit Persister und Filterspalten) fest und lädt die Liste.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
		switch (tableName) {
			// Item uses itemno and itemname as filter columns; unmatched names get no filter
			// columns at all.
			case "Item": numberColumn = "itemno"; nameColumn = "itemname"; break;
			case "AnswerScale": numberColumn = "scaleno"; nameColumn = "scalename"; break;
			case "Instruction": numberColumn = "instructionno"; nameColumn = "instructionname"; break;
			case "Subtest": numberColumn = "subtestno"; nameColumn = "subtestname"; break;
			case "Test": numberColumn = "id"; nameColumn = "testname"; break;
			case "FileDocument": numberColumn = null; nameColumn = "filename"; break;
			case "IdiosyncraticText": numberColumn = "idiono"; nameColumn = "idioname"; break;
			default: numberColumn = null; nameColumn = null;
		}
		// FileDocument has no number column, so its number field is disabled and only the name
		// filter works.
		elementNumberField.setEnabled(numberColumn != null);
		elementNameField.setEnabled(nameColumn != null);
		// The list is loaded right away if a root frame is already set.
		updateBrowserTable();
	}
}
