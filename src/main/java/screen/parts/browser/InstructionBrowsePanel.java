/*
 * Specializes the generic Browser for the Instruction entities of the root frame's test. It sets
 * the panel labels and table name and builds a three-column table model. Creating and editing both
 * open an InstructionEditor in an EditorDialog and refresh the table afterwards. A new instruction
 * is prefilled from the name field and from the persister's next instruction number and id, and is
 * then selected. Deletion asks for a yes/no confirmation.
 */
package screen.parts.browser;

import entity.EntityTableModel;
import entity.Instruction;

import javax.swing.JOptionPane;

import screen.dialogs.EditorDialog;
import screen.frames.RootFrame;
import screen.parts.editpanels.InstructionEditor;

public class InstructionBrowsePanel extends Browser<Instruction> {
  

	    @Override
	    public void newItem() {
	        // This method writes nothing to the persister itself; the entity is only prefilled and
	        // handed to the editor.
	        Instruction i = new Instruction();
	            i.dbInstructionName = elementNameField.getText();
	            i.dbTestId = getRootTest().dbId;
	            // The instruction number is computed relative to the root test, while getNextId
	            // takes no test argument.
	            i.dbInstructionNo = getPersisterFactory().getInstructionPersister().getNextAvailableInstructionNo(getRootTest());
	            i.dbId = getPersisterFactory().getInstructionPersister().getNextId();
	        InstructionEditor instructionEditor = new InstructionEditor (getRootFrame());
	        instructionEditor.setEntity(i);
	        EditorDialog editorDialog = new EditorDialog (getRootFrame(), instructionEditor, "Neue Instruktion anlegen");
	        editorDialog.show();
	        // The refresh comes after the dialog, so the table reflects whatever the editor
	        // changed; setSelectedItem then tries to highlight the new instruction.
	        updateBrowserTable();
	        setSelectedItem(i);
	    }

	    @Override
	    public void openEditWindow(Instruction i) {
	        InstructionEditor instructionEditor = new InstructionEditor (getRootFrame());
	        instructionEditor.setEntity(i);
	        EditorDialog editorDialog = new EditorDialog (getRootFrame(), instructionEditor, "Instruktion editieren");
	        editorDialog.show();
	        updateBrowserTable();
	    }

	    public InstructionBrowsePanel(RootFrame rootFrame) {
	        super(rootFrame);
	        setNumberLabel("Instruktionsnr.:");
	        setNameLabel("Instruktionsname:");
	        setListLabel("Vorhandene/gefundene Instruktionen:");
	        setTableName("Instruction");
	    }

	    /**
	     * The instruction is looked up by number in the frame's test after the base setup has run.
	     * rootFrame must not be null here, because getTest() is called on it.
	     */
	    public InstructionBrowsePanel(RootFrame rootFrame, long preSelectedInstructionNo) {
	        this(rootFrame);
	        Instruction e = getPersisterFactory().getInstruction(rootFrame.getTest(), preSelectedInstructionNo);
	        setSelectedItem (e);
	    }

	    @Override
	    protected int confirmDelete(Instruction i) {
	        return JOptionPane.showConfirmDialog(this, "Soll die Instruktion " + i.dbInstructionName +
	                " wirklich gelöscht werden", "Löschen bestätigen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    }

	    @Override
	    protected EntityTableModel getElementTableModel (String additionalWhereClause) {
	        // The three arrays are parallel. Index 0 shows dbInstructionNo under "Nr." at width
	        // 40, marked fixed; name and text start at 100 and 350 and are not fixed. A new model
	        // is created on every call.
	        String[] columnDisplayNames = {"Nr.", "Stichwort", "Text"};
	        String[] fieldNames = {"dbInstructionNo", "dbInstructionName", "dbInstructionText"};
	        int[] colWidths = {40, 100, 350};
	        boolean[] colWidthsFixed = {true, false, false};
	        return new EntityTableModel<Instruction> (getEntityPersister(), getRootFrame().getTest(), 
	        		additionalWhereClause, fieldNames, columnDisplayNames, colWidths, colWidthsFixed);
	    }
}
