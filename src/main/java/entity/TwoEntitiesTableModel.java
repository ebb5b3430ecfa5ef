/*
 * Extends an entity table with extra columns taken from a second entity tied to each row through a
 * foreign-key field. refreshData loads the main rows through the superclass, then for row i reads
 * the fkName value and fetches the matching second entity into data2 at index i, which keeps data2
 * aligned with the rows. Column indexes below columnFields.length go to the superclass, and higher
 * ones are shifted into columnFields2. A missing second entity shows as empty cells and is created
 * on demand by getRowEntity, and saveChangedData writes changed second entities before the main
 * rows.
 */
package entity;

import java.util.ArrayList;
import java.util.List;

import persister.BasePersister;

import util.SwingUtil;

/**
 * Das Model für eine Tabelle mitsamt einer zweiten, je Zeile 1:1 verbundenen Entity.<br/>
 * Die Reihenfolge der Spalten ist "erste, zweite".
 */
public class TwoEntitiesTableModel<E1 extends Entity, E2 extends Entity> extends EntityTableModel<E1> {
    private BasePersister<E2> secondPersister;

    private String fkName;
    private String[] columnFields2;
    /** Für jede Hauptzeile eine 2. Entity */
    private List<E2> data2 = new ArrayList<E2>();
    private String additionalWhereClause2;

    public TwoEntitiesTableModel(BasePersister<E1> persister, Test test, String additionalWhereClause, String[] columnFields,
                                 String[] columnNames, int[] columnWidths, boolean[] columnWidthFixed,
                                 BasePersister<E2> secondPersister, String fkName,
                                 String[] columnFields2)
    {
        // Behaves like the full constructor but with no extra filter for the second entity.
        this(persister, test, additionalWhereClause, columnFields,
                columnNames, columnWidths, columnWidthFixed,
                secondPersister, fkName, columnFields2,
                null);
    }
    public TwoEntitiesTableModel(BasePersister<E1> persister, Test test, String additionalWhereClause, String[] columnFields,
                                 String[] columnNames, int[] columnWidths, boolean[] columnWidthFixed,
                                 BasePersister<E2> secondPersister, String fkName,
                                 String[] columnFields2, String additionalWhereClause2)
    {
        super(persister, test, additionalWhereClause, columnFields, columnNames, columnWidths, columnWidthFixed);
        this.secondPersister = secondPersister;
        this.fkName = fkName;
        this.columnFields2 = columnFields2;
        this.additionalWhereClause2 = additionalWhereClause2;
        // refreshData skips all loading while fkName is null, so this call performs the first real
        // load once all fields are set.
        refreshData();
    }

    @Override
    public void refreshData() {
        // fkName ist während des Konstruktors der Oberklasse noch nicht gesetzt
        if (fkName != null) {
            // refresh der ersten Entity
            super.refreshData();

            // zu jeder Zeile die 1:1 verbundene zweite Entity laden
            data2 = new ArrayList<E2>();
            int rc = getRowCount();
            for (int i=0; i<rc; i++) {
                E1 e = getEntityAtLine(i);
                System.out.println(fkName);
                // The foreign-key field must hold a Long, or the cast throws ClassCastException.
                // The lookup may return null, which the later code treats as having no second
                // entity.
                Long l = (Long) e.get(fkName);
                E2 e2 = secondPersister.retrieveByNumber(test, l, additionalWhereClause2);
                data2.add(e2);
            }
        }
    }

    public int getColumnCount() {
        // For example, 3 main fields and 2 second fields give 5 columns, and column 4 maps to
        // columnFields2[1].
        return columnFields.length+columnFields2.length;
    }
    public Object getValueAt(int row, int col) {
        if (col < columnFields.length) {
            return super.getValueAt(row, col);
        }

        // Wert aus 2. Entity
        Entity entity2 = data2.get(row);
        Object value;
        // A row without a second entity yields null for every one of its columns.
        if (entity2 == null) {
            value = null;
        }
        else {
            value = entity2.get(columnFields2[col - columnFields.length]);
        }
        if (value instanceof String) {
            // Entfernen von HTML-Tags
            value = SwingUtil.getRawText((String) value);
        }
        return value;
    }

    public Entity getRowEntity(int row, int col) {
        if (col < columnFields.length) {
            return super.getRowEntity(row, col);
        }

        // 2. Entity, bei Bedarf neu angelegt
        E1 entity1 = getEntityAtLine(row);
        E2 entity2 = data2.get(row);
        if (entity2 == null) {
            // The new entity takes the row's test id and foreign-key value, and the hook may add
            // more. It is stored in data2 so later calls return the same object and
            // saveChangedData can reach it.
            entity2 = secondPersister.createNewEntity();
            entity2.setTestId(entity1.getTestId());
            entity2.set(fkName, entity1.get(fkName));
            setAdditionalInitValues4NewEntity(entity2, row);
            data2.set(row, entity2);
        }
        return entity2;
    }

    /** Hook für Unterklassen, um eine neu angelegte 2. Entity weiter zu initialisieren */
    public void setAdditionalInitValues4NewEntity(Entity newEntity, int row) {
        return;
    }

    protected String getColumnFieldName(int col) {
        if (col < columnFields.length) {
            return super.getColumnFieldName(col);
        }
        return columnFields2[col-columnFields.length];
    }

    public boolean isCellEditable(int row, int col) {
        if (col < columnFields.length) {
            return super.isCellEditable(row, col);
        }
        else {
            // All second-entity columns share one flag, which stays false until
            // setEditableSecondEntity(true) is called.
            return isEditableSecondEntity();
        }
    }

    public void setValueAt(Object value, int row, int col) {
        // Every column, including the second-entity ones, goes to the superclass unchanged.
        super.setValueAt(value, row, col);
    }

    /** Ob die Spalten der zweiten Entity editierbar sind */
    private boolean editableSecondEntity = false;
    public boolean isEditableSecondEntity() {
        return editableSecondEntity;
    }
    public void setEditableSecondEntity(boolean editableSecondEntity) {
        this.editableSecondEntity = editableSecondEntity;
    }

    public void saveChangedData() {
        // Second entities of rows flagged in rowChanged are updated first, where the row has one.
        // Then the superclass saves the main rows.
        if (rowChanged != null) {
            for (int i=0; i<rowChanged.length; i++) {
                // Index i in rowChanged refers to the same row as index i in data2, and rows that
                // were never given a second entity are skipped.
                if (rowChanged[i] && data2.get(i) != null) {
                    secondPersister.update(data2.get(i));
                }
            }
        }
        super.saveChangedData();
    }
}
