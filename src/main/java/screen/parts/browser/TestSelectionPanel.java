/*
 * Lists tests in a table whose model is given no parent test, and opens each selected test in its
 * own DesignFrame. Creating a test stores a Test with a unique name and the user.name property as
 * author. It then stores a root TreeNode for that test, starts the test wizard, refreshes the
 * table and opens the new test. Each DesignFrame reports "test" property changes back here, which
 * trigger a table refresh. The HelpBroker set through setHelpBroker is handed to every DesignFrame
 * opened afterwards.
 */
package screen.parts.browser;

import entity.EntityTableModel;
import entity.Test;
import entity.TreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

import persister.TestPersister;
import persister.TreeNodePersister;

import ralritix.TestDesigner;

import screen.frames.DesignFrame;

public class TestSelectionPanel extends Browser<Test> {
    private HelpBroker hb;

    @Override
    public void newItem() {
        Test t = new Test();
        String testName = elementNameField.getText();
        // A null or blank name field falls back to the default name; for example "  " becomes
        // "Neuer Test" before the uniqueness step.
        if (testName == null || testName.trim().equals("")) testName = "Neuer Test";
        //ensure uniqueness of name
        t.dbTestName = ((TestPersister)getEntityPersister()).generateUniqueNewTestName(testName);
        t.dbTestAuthor = System.getProperty ("user.name");
        // The test is written before the root node, whose dbTestId is copied from t.dbId further
        // down.
        getEntityPersister().update(t);
        TreeNode rootNode = new TreeNode (getPersisterFactory(), t);
        rootNode.dbNodeName = t.dbTestName;
        // The root node gets order 1, type "TestNode", super node number 0 and the test's name.
        rootNode.dbNodeOrder = 1;
        rootNode.dbNodeType = "TestNode";
        rootNode.dbSuperNodeNo = 0L;
        rootNode.dbTestId = t.dbId;
        TreeNodePersister tnp = getPersisterFactory().getTreeNodePersister();
        tnp.update(rootNode);
        TestDesigner.startWizzard(getPersisterFactory(), t);
        updateBrowserTable();
        openEditWindow(t);
    }

	    /**
	     * No RootFrame is passed, so construction relies on the base class's no-argument
	     * constructor.
	     */
	    public TestSelectionPanel() {
	        setNumberLabel("Test-Nr.:");
	        setNameLabel("Test-Name:");
	        setListLabel("Vorhandene/gefundene Tests:");
	        setTableName("Test");
	    }

        @Override
        public void openEditWindow (Test e) {
            // hb is whatever setHelpBroker last stored, which is null if it was never called.
            DesignFrame f = new DesignFrame (getPersisterFactory(), e, hb);
            f.addPropertyChangeListener("test", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    //the updateBrowserTable() call is done in another thread
                    Test newValue = (Test) evt.getNewValue();
                    // Only a null new value, or a test whose isUpdated() is true, triggers the
                    // refresh.
                    if (newValue == null || newValue.isUpdated()) {
                        new Thread() {
                            @Override
                            public void run() {
                                updateBrowserTable();
                            }
                        }.start();
                    }
                }
            });
        }

        @Override
        protected int confirmDelete(Test t) {
            return JOptionPane.showConfirmDialog(this, "Soll der Test " + t.dbTestName +
                    " wirklich gelöscht werden", "Löschen bestätigen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        
        //table model is created once; later calls only set the where clause and refresh the data
        private EntityTableModel entityTableModel = null;

        @Override
        protected EntityTableModel getElementTableModel (String additionalWhereClause) {
            // The model is built once with four columns; "Nr." shows dbId, and the Nr. and Version
            // columns are marked fixed. Later calls only swap the WHERE clause and refresh.
            if (entityTableModel == null) {
                String[] columnDisplayNames = {"Nr.", "Testname", "Version", "Autor"};
                String[] fieldNames = {"dbId", "dbTestName", "dbTestVersion", "dbTestAuthor"};
                int[] colWidths = {40, 180, 50, 100};
                boolean[] colFixed =   {true, false, true, false};
                entityTableModel =  new EntityTableModel<Test> (getEntityPersister(), null, 
                        additionalWhereClause, fieldNames, columnDisplayNames, colWidths, colFixed);
            } else {
                entityTableModel.setAdditionalWhereClause(additionalWhereClause);
                entityTableModel.refreshData();
            }
            return entityTableModel;
        }

        /**
         * The broker must be set before openEditWindow for DesignFrames to receive it; frames
         * already open keep the value they were given.
         */
        public void setHelpBroker(HelpBroker hb) {
            this.hb = hb;
        }
}
