/*
 * Browses the Subtests of the root frame's test, optionally with multiple selection, and adds a
 * button that opens a SubtestNormValueEditor for the whole root test. New and existing subtests
 * are edited in a SubtestEditor inside an EditorDialog, after which the table is refreshed. A new
 * subtest starts with the name-field text, the next free subtest number and the evaluation rule
 * MITTELWERT. The table lists number, folder and name.
 */
package screen.parts.browser;

import entity.EntityTableModel;
import entity.Subtest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import screen.dialogs.EditorDialog;
import screen.frames.RootFrame;
import screen.parts.editpanels.SubtestEditor;
import screen.parts.editpanels.SubtestNormValueEditor;

public class SubtestBrowsePanel extends Browser<Subtest> {

	//BrowsePanel für Subtests

	    @Override
	    public void newItem() {
	        // Unlike the item and instruction browsers, the new subtest is not selected after the
	        // dialog.
	        Subtest i = new Subtest();
	            i.dbSubtestName = elementNameField.getText();
	            i.dbTestId = getRootTest().dbId;
	            i.dbSubtestNo = getPersisterFactory().getSubtestPersister().getNextAvailableSubtestNo(getRootTest());
	            // This is the default evaluation rule every new subtest starts with in the editor.
	            i.dbEvaluationRule = "MITTELWERT";
	        SubtestEditor subtestEditor = new SubtestEditor (getRootFrame());
	        subtestEditor.setEntity(i);
	        EditorDialog editorDialog = new EditorDialog (getRootFrame(), subtestEditor, "Neuen Subtest anlegen");
	        editorDialog.show();
	        updateBrowserTable();
	    }

	    @Override
	    public void openEditWindow(Subtest e) {
	        SubtestEditor subtestEditor = new SubtestEditor (getRootFrame());
	        subtestEditor.setEntity(e);
	        EditorDialog editorDialog = new EditorDialog (getRootFrame(), subtestEditor, "Subtest editieren");
	        editorDialog.show();
	        updateBrowserTable();
	    }
	    
	    /**
	     * The null root frame is passed down the constructor chain with multiSelectAllowed set to
	     * false.
	     */
	    public SubtestBrowsePanel() {
	        this(null);
	    }
	    
	    public SubtestBrowsePanel(RootFrame rootFrame) {
	        this(rootFrame, false);
	    }

	    /**
	     * Selection stays at the base default unless multiSelectAllowed is true. The norm value
	     * button is created through its lazy getter and added to the button row.
	     */
	    public SubtestBrowsePanel(RootFrame rootFrame, boolean multiSelectAllowed) {
	        super(rootFrame);
	        setNumberLabel("Subtest-Nr.:");
	        setNameLabel("Subtest-Name:");
	        setListLabel("Vorhandene/gefundene Subtests:");
	        setTableName("Subtest");
	        if (multiSelectAllowed) {
	            elementSelectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	        }
	        addButton(getNormValueButton());
	    }
	    
	    /**
	     * Alle Buttons (also auch zusätzlich hinzugefügte) (in)aktiv setzen
	     * 
	     * gegenüber der Basisklasse Browser hier erweitert um getNormValueButton().setVisible(!hideIt);
	     */
	    @Override
	    public void setHideNewEditDelete (boolean hideIt) {
	        super.setHideNewEditDelete(hideIt);
	        // Going through the getter rather than the field keeps this from hitting a null button
	        // whatever the call order.
	        getNormValueButton().setVisible(!hideIt);
	    }
	    
        private JButton normValueButton;
	    
	    /**
	     * The first call creates the button and attaches its listener; later calls return the same
	     * instance, so the listener is added only once.
	     */
	    private JButton getNormValueButton() {
	        if (normValueButton == null) {
	            normValueButton = new JButton("Normwerte editieren ...");
	            normValueButton.addActionListener(new ActionListener() {
	                @Override
                    public void actionPerformed(ActionEvent e) {
	                    SubtestNormValueEditor normValueEditor = new SubtestNormValueEditor(getPersisterFactory());
	                    // The editor receives the whole root test, not the selected subtest.
	                    // updateView runs before the dialog is shown, so the dialog opens with
	                    // that test's values.
	                    normValueEditor.setEntity(getRootTest());
                        normValueEditor.updateView();
	                    
	                    EditorDialog editorDialog = new EditorDialog (getRootFrame(), normValueEditor, "Normwerte editieren");
	                    editorDialog.show();
	                }
	            });
	        }
	        return normValueButton;
	    }

	    /**
	     * rootFrame must not be null. The subtest is looked up by number in the frame's test
	     * through the subtest persister, then selected.
	     */
	    public SubtestBrowsePanel(RootFrame rootFrame, long preSelectedSubtestNo, boolean multiSelectAllowed) {
	        this(rootFrame, multiSelectAllowed);
	        Subtest e = getPersisterFactory().getSubtestPersister().retrieveByNumber(rootFrame.getTest(),preSelectedSubtestNo);
	        setSelectedItem (e);
	    }

	    @Override
	    protected int confirmDelete(Subtest i) {
	        return JOptionPane.showConfirmDialog(this, "Soll der Subtest " + i.dbSubtestName +
	                " wirklich gelöscht werden", "Löschen bestätigen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    }

	    @Override
	    protected EntityTableModel getElementTableModel (String additionalWhereClause) {
	        // The arrays are parallel: dbSubtestNo at width 40, dbFolder and dbSubtestName at 250
	        // each. The fixed-width flags are null.
	        String[] columnDisplayNames = {"Nr.", "(hierarchische) Gliederung der Subtests (\u201e~\u201c trennt Hierarchiestufen)", "Subtest-Name"};
	        String[] fieldNames = {"dbSubtestNo", "dbFolder", "dbSubtestName"};
	        int[] colWidths = {40, 250, 250};
	        return new EntityTableModel<Subtest> (getEntityPersister(), getRootFrame().getTest(), 
                    additionalWhereClause, fieldNames, columnDisplayNames, colWidths, null);
	    }
	}
