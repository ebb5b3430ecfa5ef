/*
 * Browses the Items of the root frame's test in a multi-select table and adds an import action
 * that copies chosen items from another test into this one. Creating and editing go through an
 * ItemEditor in an EditorDialog, followed by a table refresh. Deletion is refused while the tree
 * node persister reports the item as used in the test tree. Importing opens a test chooser, then a
 * second ItemBrowser on the chosen test inside a SelectionDialog, and passes each selected item to
 * ItemPersister.importItem. As a PropertyChangeListener it refreshes the table when an "Item"
 * change arrives.
 */
package screen.parts.browser;

import entity.Entity;
import entity.EntityTableModel;
import entity.Item;
import entity.Test;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import persister.ImpType;
import persister.ItemPersister;

import ralritix.TestProperties;

import screen.dialogs.EditorDialog;
import screen.dialogs.SelectionDialog;
import screen.dialogs.TestSelectionDialog;
import screen.frames.RootFrame;
import screen.parts.editpanels.ItemEditor;

/**
 * BrowsePanel für Items
 */
public class ItemBrowser extends Browser<Item> implements PropertyChangeListener {
	
    @Override
    public void newItem() {
        // The item is only prefilled, with no id assigned, unlike the instruction browser. It gets
        // the name-field text and the next free item number of the root test.
        Item i = new Item();
            i.dbItemName = elementNameField.getText();
            i.dbTestId = getRootTest().dbId;
            i.dbItemNo = getPersisterFactory().getItemPersister().getNextAvailableItemNo(getRootTest());
        ItemEditor itemEditor = new ItemEditor (getRootFrame());
        itemEditor.setEntity(i);
        EditorDialog editorDialog = new EditorDialog (getRootFrame(), itemEditor, "Neues Item anlegen");
        editorDialog.show();
        updateBrowserTable();
        setSelectedItem(i);
    }

    /**
     * Field initializers run before the constructor body, so the button already exists when the
     * constructor attaches its listener and adds it.
     */
    JButton importItemButton = new JButton("Item importieren...");

    public ItemBrowser(RootFrame rootFrame) {
        super(rootFrame);
        setNumberLabel("Item-Nr.:");
        setNameLabel("Stichwort:");
        setListLabel("Vorhandene/gefundene Items:");
        setTableName("Item");
        // Multiple selection lets the nested import browser return several items at once through
        // getSelectedEntities.
        elementSelectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        importItemButton.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importItem();
            }
        });
        addButton(importItemButton);
    }

    /**
     * Alle Buttons (also auch zusätzlich hinzugefügte) (in)aktiv setzen
     * 
     */
    @Override
    public void setHideNewEditDelete (boolean hideIt) {
        super.setHideNewEditDelete(hideIt);
        // The import button is hidden along with the base buttons, so the nested browser used for
        // importing offers no import of its own.
        importItemButton.setVisible(!hideIt);
    }

    /**
     * Item aus anderem Test importieren
     */
    private void importItem() {
        // The chooser's own persister factory is kept in tp, so the nested browser reads the
        // source test through that factory.
        TestSelectionDialog tsd = new TestSelectionDialog (getPersisterFactory(), true, "Items importieren: Test wählen", null);
        // TestProperties is passed where a RootFrame is expected, so the nested browser and dialog
        // show the chosen test rather than this browser's test.
        TestProperties tp = new TestProperties();
        tp.persisterFactory = tsd.getPersisterFactory();
        tp.test = tsd.getTest();
        tp.testTree = tsd.getTheTestTree();
        // If the chooser yields no test, the import is skipped entirely.
        if (tp.test != null) {
            ItemBrowser itbp = new ItemBrowser(tp);
            itbp.setHideNewEditDelete(true);
            itbp.setSelectButtonTexts("Markierte(s) Item(s) importieren", "Fenster schließen", 'I', 'S');

            // Both checkboxes are added to the nested browser's button row and are read only after
            // the selection dialog has returned.
            JCheckBox answerSustainCheckBox = new JCheckBox("Übernahme von Antworten markieren");
            itbp.addButton(answerSustainCheckBox);
            
            JCheckBox clearEvaluationTextsCheckBox = new JCheckBox("Klartexte nicht übernehmen");
            itbp.addButton(clearEvaluationTextsCheckBox);
            
            
            SelectionDialog selDialog = new SelectionDialog (tp, itbp, "Zu importierende Items wählen", 
                    GridBagConstraints.CENTER, true);
            // Nothing is imported when the dialog was canceled. A null selection imports nothing
            // but still leads to the refresh below.
            if (!selDialog.isCanceled()) {
                Entity[] selEntity = selDialog.getSelectedEntities();
                if (selEntity != null) {
                    ItemPersister itemPersister = getPersisterFactory().getItemPersister();
                    Test rootTest = getRootTest();
                    boolean markAnswerSustainFromTest = answerSustainCheckBox.isSelected();
                    boolean markSuppressDisplayOfCopiedAnswers = answerSustainCheckBox.isSelected();
                    boolean clearEvaluationTexts = clearEvaluationTextsCheckBox.isSelected();
                    for (int i = 0; i < selEntity.length; i++) {
                        // Items are imported one at a time from tp.test into the current root
                        // test, with USE_EXISTING_MATCH for both ImpType arguments and false as
                        // the fourth argument.
                        itemPersister.importItem((Item)selEntity[i], tp.test, rootTest, false, ImpType.USE_EXISTING_MATCH, 
                                ImpType.USE_EXISTING_MATCH, null, 
                                markAnswerSustainFromTest, markSuppressDisplayOfCopiedAnswers, clearEvaluationTexts);
                    }
                }
                updateBrowserTable();
            }
        }
    }

    /**
     * Passes a null RootFrame through the single-argument constructor to the base class.
     */
    public ItemBrowser() {
        this(null);
    }

    /**
     * Öffnet Item-Browser mit vorselektiertem Item
     * @param rootFrame
     * @param preSelectedItemNo
     */
    public ItemBrowser (RootFrame rootFrame, long preSelectedItemNo) {
        this(rootFrame, preSelectedItemNo, null);
    }

    /**
     * rootFrame must not be null, since its test is read for the lookup. The item is selected
     * first; the subset is applied only when it holds at least one id, so null or empty leaves the
     * full list.
     */
    public ItemBrowser (RootFrame rootFrame, long preSelectedItemNo, List<Long> itemSubset) {
        this(rootFrame);
        Item e = getPersisterFactory().getItem(rootFrame.getTest(), preSelectedItemNo);
        setSelectedItem (e);
        if (itemSubset != null && !itemSubset.isEmpty()) {
            setElementSubset(itemSubset);
        }
    }

    @Override
    public void openEditWindow(Item e) {
        ItemEditor itemEditor = new ItemEditor(getRootFrame());
        itemEditor.setEntity(e);
        EditorDialog editorDialog = new EditorDialog (getRootFrame(), itemEditor, "Item editieren");
        editorDialog.show();
        updateBrowserTable();
    }

    @Override
    protected int confirmDelete(Item i) {
        // An item still referenced in the test tree is never deleted here. An error message is
        // shown and NO_OPTION is returned, the same value a "no" answer to the confirmation dialog
        // would give.
        if (getPersisterFactory().getTreeNodePersister().isItemUsed(i)) {
            JOptionPane.showMessageDialog(this, "Das Item " + i.dbItemName + " wird im Testbaum verwendet\n" +
                "und kann daher nicht gelöscht werden.", "Löschen nicht möglich", JOptionPane.ERROR_MESSAGE);
            return JOptionPane.NO_OPTION;
        } else {
            return JOptionPane.showConfirmDialog(this, "Soll das Item " + i.dbItemName + " wirklich gelöscht werden",
                "Löschen bestätigen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
    }
    
    //table model is created once; later calls only set the where clause and refresh the data
    private EntityTableModel entityTableModel = null;

    @Override
    protected EntityTableModel getElementTableModel (String additionalWhereClause) {
        // The first call builds three columns (Nr., Stichwort, Frage at widths 40, 100, 350) and
        // passes null for the fixed-width flags. Later calls reuse the same instance.
        if (entityTableModel == null) {
            String[] columnDisplayNames = {"Nr.", "Stichwort", "Frage"};
            String[] fieldNames = {"dbItemNo", "dbItemName", "dbItemQuestion"};
            int[] colWidths = {40, 100, 350};
            entityTableModel =  new EntityTableModel<Item> (getEntityPersister(), getRootFrame().getTest(), 
                    additionalWhereClause, fieldNames, columnDisplayNames, colWidths, null);
        } else {
            entityTableModel.setAdditionalWhereClause(additionalWhereClause);
            entityTableModel.refreshData();
        }
        return entityTableModel;
    }

    /**
     * Wenn ein Item in einem anderen Frame editiert wird, wird hier
     * die Tabelle aktualisiert
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events named "Item" are handled. A null new value, or an item whose isUpdated() is
        // true, triggers the refresh; other values are ignored.
        if (evt.getPropertyName().equals("Item")) {
            //the updateBrowserTable() call is done later on the Swing thread
            Item newValue = (Item) evt.getNewValue();
            if (newValue == null || newValue.isUpdated()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateBrowserTable();
                    }
                });
            }
        }
    }
}
