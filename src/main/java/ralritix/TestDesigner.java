package ralritix;

import entity.Test;
import entity.TreeNode;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.SwingHelpUtilities;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;

import persister.ExAndImport;
import persister.PersisterFactory;
import persister.TreeNodePersister;

import screen.dialogs.TestSelectionDialog;
import screen.dialogs.dbLoginDialog;
import screen.frames.DesignFrame;
import screen.wizzard.TestWizzardIterator;
import screen.wizzard.Wizzard;

import testtree.TestNode;
import testtree.TreeFactory;

import util.DBConnection;
import util.SwingUtil;

/**
 * Hauptklasse des Programmes.
 */
public class TestDesigner {

    /**
     * Test-Designer wird gestartet...
     */
    public static void main(String[] args) {

        // A failing look-and-feel switch is ignored, and startup continues with the Swing default
        // look and feel.
        try {
                //Übernimm Look&Feel des Betriebssystems
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        SwingUtil.setDefaultFontSize(0);

            //USA-Default, da Zahlen per Default mit englischem Format verarbeitet werden
        Locale.setDefault(Locale.US);

        System.out.println("Test-Designer wurde gestartet...");
        // This runs before both login paths below (the ini file and the dialog), so each of them
        // finds the registered drivers.
        DBConnection.registerDBDrivers();
            //Datenbank-Logindialog, kann auch über Konfigurationsdatei umgangen werden.
        PersisterFactory persisterFactory = dbLoginDialog.establishConnectionFromIniFile();
        // A null result means no connection came from the configuration file, so the user is asked
        // through the login dialog. A null from the dialog as well ends the program at the else
        // branch.
        if (persisterFactory == null) {
            dbLoginDialog firstLoginDialog = new dbLoginDialog();
            persisterFactory = firstLoginDialog.getPersisterFactory();
        }
        if (persisterFactory != null) {
            System.out.println("Verbindung hergestellt.");
            // This must run before the selection dialog is built, because it sets the static hb
            // that is handed over. If the help set cannot be loaded, hb stays null and the dialog
            // receives null.
            initHelpSystem();
            new TestSelectionDialog(persisterFactory, hb);
        }
        else {
            System.out.println("Keine Verbindung hergestellt. Programm wird beendet.");
            // The exit status is 0 even though no connection was made.
            System.exit(0);
        }
    }

    /**
     * Bearbeite den übergebenen Test.
     * Diese Methode ist @Deprecated und sollte nicht mehr benutzt werden!
     * Verwende stattdessen:
     * <br>design(Connection dbConn, String password, long testId, FeatureSet featureSet)
     * @param dbConn Datenbank-Connection einer existierenden bzw. leeren QPad-Datenbank.
     * @param testId der Test, der bearbeitet werden soll. Id 0 oder eine unbekannte Id legt neuen Test an und startet den Test-Assistenten.
     * @return Das Frame, mit dem der Test-Editor gestartet wurde.
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     * @throws SQLException
     */
    @Deprecated
    public static JFrame design(Connection dbConn, long testId) throws IllegalArgumentException, SQLException {
        // A null password means no online tenant is involved, as in the four-argument overload's
        // contract.
        return design(dbConn, null, testId);
    }

    /**
     * Bearbeite den übergebenen Test.
     * Diese Methode ist @Deprecated und sollte nicht mehr benutzt werden!
     * Verwende stattdessen:
     * <br>design(Connection dbConn, String password, long testId, FeatureSet featureSet)
     * @param dbConn Datenbank-Connection einer existierenden bzw. leeren QPad-Datenbank.
     * @param testId der Test, der bearbeitet werden soll. Id 0 oder eine unbekannte Id legt neuen Test an und startet den Test-Assistenten.
     * @param featureSet Gibt an, welche Funktionsumfänge bzw. Bearbeitungsmöglichkeiten des Testes angeboten werden (nur online oder offline oder kompletter Umfang)
     * @return Das Frame, mit dem der Test-Editor gestartet wurde.
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     * @throws SQLException
     */
    @Deprecated
    public static JFrame design(Connection dbConn, long testId, FeatureSet featureSet) throws IllegalArgumentException, SQLException {
        return design(dbConn, null, testId, featureSet);
    }

    /**
     * Bearbeite den übergebenen Test.
     * @param dbConn Datenbank-Connection einer existierenden bzw. leeren QPad-Datenbank.
     * @param password Das Passwort des übergebenen QPad-Online-Mandanten zum Erzeugen eines PersisterFactory für den Online-Mandanten. Ansonsten == null.
     * @param testId der Test, der bearbeitet werden soll. Id 0 oder eine unbekannte Id legt neuen Test an und startet den Test-Assistenten.
     * @return Das Frame, mit dem der Test-Editor gestartet wurde.
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     * @throws SQLException
     */
    public static JFrame design(Connection dbConn, String password, long testId) throws IllegalArgumentException, SQLException {
        // Callers that name no feature set get AMBOS_SHORT.
        return design(dbConn, password, testId, FeatureSet.AMBOS_SHORT);
    }

    /**
     * Bearbeite den übergebenen Test.
     * @param dbConn Datenbank-Connection einer existierenden bzw. leeren QPad-Datenbank.
     * @param password Das Passwort des übergebenen QPad-Online-Mandanten zum Erzeugen eines PersisterFactory für den Online-Mandanten. Ansonsten == null.
     * @param testId der Test, der bearbeitet werden soll. Id 0 oder eine unbekannte Id legt neuen Test an und startet den Test-Assistenten.
     * @param featureSet Gibt an, welche Funktionsumfänge bzw. Bearbeitungsmöglichkeiten des Testes angeboten werden (nur online oder offline oder kompletter Umfang)
     * @return Das Frame, mit dem der Test-Editor gestartet wurde.
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     * @throws SQLException
     */
    public static JFrame design(Connection dbConn, String password, long testId, FeatureSet featureSet) throws IllegalArgumentException, SQLException {
        // The static feature set is replaced before the connection is checked. It stays replaced
        // even when this method then throws, and it affects every later getFeatureSet() caller.
        TestDesigner.featureSet = featureSet;
        DesignFrame designFrame;
        // The connection must be non-null, open and writable. Otherwise IllegalArgumentException
        // is thrown. isClosed() and isReadOnly() may themselves throw SQLException.
        if (dbConn != null && !dbConn.isClosed() && !dbConn.isReadOnly()) {
            PersisterFactory persisterFactory = DBConnection.createPersisterFactory(dbConn, password);
            // Unlike the factory obtained in main, every factory created through design() is
            // marked as integrated edition.
            persisterFactory.setIntegratedEdition(true);


            Test test = null;
            // Id 0 is never looked up and always leads to a new test. Any other id that retrieve()
            // returns null for is treated the same way.
            if (testId != 0) {
                test = persisterFactory.getTestPersister().retrieve(testId);
            }
            // The requested id is set on the new test. After update(), the id is read back from
            // test.dbId, so the root node and the wizard use whatever id the persister left there.
            if (test == null) {
                test = new Test();
                test.setDbId(testId);
                // The base name "Neuer Test" is passed to the persister, which returns a name not
                // yet used by another test.
                test.dbTestName = persisterFactory.getTestPersister().generateUniqueNewTestName("Neuer Test");
                // The author is the operating-system login name of the JVM's user.
                test.dbTestAuthor = System.getProperty("user.name");
                // The test is stored before its root node, because the root node takes its
                // dbTestId from test.dbId.
                persisterFactory.getTestPersister().update(test);
                TreeNode rootNode = new TreeNode(persisterFactory, test);
                rootNode.dbNodeName = test.dbTestName;
                rootNode.dbNodeOrder = 1;
                rootNode.dbNodeType = "TestNode";
                rootNode.dbSuperNodeNo = 0;
                rootNode.dbTestId = test.dbId;
                TreeNodePersister tnp = persisterFactory.getTreeNodePersister();
                // The root node is written before startWizzard, which builds the test tree through
                // TreeFactory from the same persister factory.
                tnp.update(rootNode);

                testId = test.dbId;
                featureSet.presetTestOs();
                // This blocks: the wizard dialog is application-modal, so the DesignFrame below is
                // created only after the wizard has been closed.
                startWizzard(persisterFactory, test);
            }
            // This does nothing if the help system was already loaded. hb may be null here if
            // loading failed.
            initHelpSystem();
            designFrame = new DesignFrame(persisterFactory, test, hb);
        }
        else {
            throw new IllegalArgumentException("Angegebene Datenbank-Connection ungültig.");
        }
        return designFrame;
    }


    /**
     * Starte einen Test-Assistenten zur Neuanlage eines Tests.
     * @param pf Der PersisterFactory des Mandanten in dem Test angelegt werden soll.
     * @param t Der anzulegende Test.
     */
    public static void startWizzard(PersisterFactory pf, Test t) {
        // The tree is built from the stored state of test t, so t and its root node must already
        // be persisted.
        TreeFactory treeFactory = new TreeFactory(pf);
        TestNode theTestTree = treeFactory.createTestTree(t);
        startWizzard(pf, t, theTestTree);
    }

    public static void startWizzard(PersisterFactory pf, Test t, TestNode theTestTree) {
        JDialog d = new JDialog();
        // Elements are added in a fixed order: the test, then its items, answer scales and answer
        // scale points.
        TestWizzardIterator wizzIt = new TestWizzardIterator(pf, theTestTree);
        wizzIt.addElement(t);
        wizzIt.addElements(pf.getItemPersister().retrieveAllOfTest(t));
        wizzIt.addElements(pf.getAnswerScalePersister().retrieveAllOfTest(t));
        wizzIt.addElements(pf.getAnswerScalePointPersister().retrieveAllOfTest(t));
        d.setLayout(new BorderLayout());
        d.add(new Wizzard(wizzIt), BorderLayout.CENTER);
        d.pack();
        // Application-modal blocks input to every window of the program. setVisible(true) below
        // returns only when the wizard is closed.
        d.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        SwingUtil.centerWindow(d);
        d.setVisible(true);
    }

        //Gibt an, mit welchen Funktionsumfängen das Programm arbeiten soll (offline / online / beides)
    private static FeatureSet featureSet = new FeatureSet(FeatureSet.FeatureSetType.STANDALONE_FULL);

    /**
     * This returns the shared static instance, which design() and setFeatureSet() replace.
     */
    public static FeatureSet getFeatureSet() {
        return featureSet;
    }

    /**
     * Löscht den Test mit der angegebenen Id.
     * @param dbConn
     * @param testId
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     * @throws SQLException
     */
    public static void deleteTest(Connection dbConn, long testId) throws IllegalArgumentException, SQLException {
        // These are the same connection rules as in design(). An unknown id throws before anything
        // is deleted.
        if (dbConn != null && !dbConn.isClosed() && !dbConn.isReadOnly()) {
            PersisterFactory persisterFactory = DBConnection.createPersisterFactory(dbConn, null);
            Test test = persisterFactory.getTestPersister().retrieve(testId);
            if (test == null) {
                throw new IllegalArgumentException("Test (ID "+testId+") kann nicht gefunden werden.");
            }
            persisterFactory.getTestPersister().delete(test);
            persisterFactory.close();
        }
        else {
            throw new IllegalArgumentException("Angegebene Datenbank-Connection ungültig.");
        }
    }

    /**
     * Exportiert den Test mit der angegebenen Id in eine Datei.
     * @param dbConn
     * @param testId
     * @param fileName
     * @throws SQLException
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     */
    public static void exportTest(Connection dbConn, long testId, String fileName) throws SQLException, IllegalArgumentException {
        // The default suffix " (Kopie)" is passed on for the exported test name.
        exportTest(dbConn, testId, fileName, " (Kopie)");
    }

    /**
     * Exportiert den Test mit der angegebenen Id in eine Datei.
     * @param dbConn
     * @param testId
     * @param fileName
     * @param testNameSuffix
     * @throws SQLException
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     */
    public static void exportTest(Connection dbConn, long testId, String fileName, String testNameSuffix) throws SQLException, IllegalArgumentException {
        if (dbConn != null && !dbConn.isClosed() && !dbConn.isReadOnly()) {
            PersisterFactory persisterFactory = DBConnection.createPersisterFactory(dbConn, null);
            Test test = persisterFactory.getTestPersister().retrieve(testId);
            if (test == null) {
                throw new IllegalArgumentException("Test (ID "+testId+") kann nicht gefunden werden.");
            }
            // The factory is closed also when the export throws.
            try {
                ExAndImport.exportTest(persisterFactory, test, fileName, testNameSuffix);
            } finally {
                persisterFactory.close();
            }
        }
        else {
            throw new IllegalArgumentException("Angegebene Datenbank-Connection ungültig.");
        }
    }

    /**
     * Importiert einen Test aus einer Datei.
     * @param dbConn
     * @param testId
     * @param fileName
     * @param progressMonitor
     * @param testShortLabel
     * @param testSPSSLabel der Prefix um die Test-Abkürzung, die für das SPSS-Kürzel der Items verwendet wird.
     * @return die Id des importierten Tests
     * @throws SQLException
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     */
    public static long importTest(
            Connection dbConn, long testId, String fileName, ProgressMonitor progressMonitor,
            String testShortLabel, String testSPSSLabel) throws SQLException, IllegalArgumentException {
        if (dbConn != null && !dbConn.isClosed() && !dbConn.isReadOnly()) {
            PersisterFactory persisterFactory = DBConnection.createPersisterFactory(dbConn, null);
            // The passed testId is replaced by the id returned from the import, and that id is
            // what the method returns.
            try {
                testId = ExAndImport.importTest(persisterFactory, testId, fileName, progressMonitor, testShortLabel, testSPSSLabel);
            } finally {
                persisterFactory.close();
            }
        }
        else {
            throw new IllegalArgumentException("Angegebene Datenbank-Connection ungültig.");
        }
        return testId;
    }

    /**
     * Importiert einen Test aus einer Datei.
     * @param dbConn
     * @param testId
     * @param fileName
     * @param progressMonitor
     * @param testShortLabel
     * @return die Id des importierten Tests
     * @throws SQLException
     * @throws IllegalArgumentException Die Datenbankverbindung ist ungültig oder keine Schreibrechte auf der Datenbank.
     */
    public static long importTest(
            Connection dbConn, long testId, String fileName, ProgressMonitor progressMonitor, String testShortLabel)
                    throws SQLException, IllegalArgumentException {
        // No SPSS label prefix is passed.
        return importTest(dbConn, testId, fileName, progressMonitor, testShortLabel, null);
    }

    /**
     * These are created once per JVM and shared by every frame and dialog that receives hb.
     */
    private static HelpSet hs;
    private static HelpBroker hb;
    private static String helpSetURL;

    /**
     * Setzt die URL für die Hilfe-Datei.
     * @param helpSetURL Zeichenkette mit der URL der Hilfe-Datei.
     */
    public static void setHelpSetURL(String helpSetURL) {
        // A URL set after the help system has loaded has no effect, because initHelpSystem returns
        // early once hs and hb exist. It has to be set before the first design() call.
        TestDesigner.helpSetURL = helpSetURL;
        initHelpSystem();
    }

    private static void initHelpSystem() {
        // This runs only while nothing is loaded. After a failed load, hs and hb stay null, so
        // each later call tries again.
        if (hs == null && hb == null) {
                // Start zusätzliche Konfigurationen für Windows-Systeme
            if (System.getProperty("os.name", "").toLowerCase().indexOf("windows") >= 0) {
                SwingHelpUtilities.setContentViewerUI("javax.help.plaf.basic.BasicNativeContentViewerUI");
            }
            String helpHS = "Testbaum.hs";
            URL hsURL;
            ClassLoader cl = TestDesigner.class.getClassLoader();
            try {
                if (helpSetURL != null) {
                    hsURL = new URL(helpSetURL);
                }
                else {
                    // Without an explicit URL, "Testbaum.hs" is searched through this class's
                    // class loader.
                    hsURL = HelpSet.findHelpSet(cl, helpHS);
                }
                hs = new HelpSet(cl, hsURL);
            }
            catch (Exception ee) {
                // Error message
                System.out.println("HelpSet " + ee.getMessage());
                System.out.println("HelpSet " + helpHS + " not found");
                // On a malformed URL or a missing help set, hb stays null, and callers receive
                // null as their HelpBroker.
                return;
            }
            if (hs != null) {
                hb = hs.createHelpBroker();
            }
        }
    }

    /**
     * Setze das FeatureSet mit den Bearbeitungsmöglichkeiten des Tests und dessen Elemente.
     * @param featureSet
     */
    public static void setFeatureSet(FeatureSet featureSet) {
        // This replaces the shared instance. Objects already holding the previous instance from
        // getFeatureSet() keep it.
        TestDesigner.featureSet = featureSet;
    }

}
