package screen.frames;

import entity.Test;

import javax.help.HelpBroker;

import persister.PersisterFactory;

import ralritix.FeatureSet;

import testtree.TestNode;

/**
 * Umgebung (Kontext) für Panels, Browser und Editoren: liefert Datenbankzugang,
 * den bearbeiteten Test, dessen Testbaum, die Hilfe und die freigeschalteten Funktionen.
 * Implementiert von DesignFrame, TestSelectionDialog und TestProperties.
 */
public interface RootFrame {

	/**
	 * @return Zugang zu den Persistern der Datenbank
	 */
	PersisterFactory getPersisterFactory();

	/**
	 * @return der bearbeitete Test, oder null
	 */
	Test getTest();

	/**
	 * @return Wurzel des Testbaums, oder null
	 */
	TestNode getTheTestTree();

	/**
	 * @return der HelpBroker der Online-Hilfe, oder null, wenn es keine Hilfe gibt
	 */
	HelpBroker getHelpBroker();

	/**
	 * @return true, wenn die erweiterten Funktionen angeboten werden
	 */
	boolean isAdvancedMode();

	/**
	 * @return true für die Vollversion
	 */
	boolean isFullEdition();

	/**
	 * @return true, wenn der Designer in ein anderes Programm eingebettet läuft
	 */
	boolean isIntegratedEdition();

	/**
	 * @return die Einstellungen, welche Funktionen freigeschaltet sind
	 */
	FeatureSet getFeatureSet();
}
