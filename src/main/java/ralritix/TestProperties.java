package ralritix;

import entity.Person;
import entity.Test;
import entity.TestSession;

import javax.help.HelpBroker;

import persister.AnswerStore;
import persister.PersisterFactory;

import screen.frames.RootFrame;

import testtree.TestNode;
import testtree.TreeFactory;

/**
 * Die Daten einer Testdurchführung: Test, Testbaum, Testsitzung, Personen,
 * Datumsangaben und Antworten. Wird überall dort übergeben, wo ein RootFrame
 * erwartet wird (ohne eigenes Fenster, ohne Hilfe).
 */
public class TestProperties implements RootFrame {

	public PersisterFactory persisterFactory;
	public Test test;
	public TestNode testTree;
	public TestSession testsession;
	public Person interviewer;
	public Person proband;
	public Person topic;
	public Person repetition;
	/** Testdatum (Zeitstempel als String) */
	public String date;
	/** Sitzungsdatum (Zeitstempel als String) */
	public String sessionDate;
	/** nie null; ohne Angabe gilt das FeatureSet der Standalone-Durchführung */
	public FeatureSet featureSet = FeatureSet.STANDALONE_SHORT;
	public boolean canceled = false;
	public AnswerStore answerStore;

	public TestProperties() {
	}

	public PersisterFactory getPersisterFactory() {
		return persisterFactory;
	}

	public Test getTest() {
		return test;
	}

	/**
	 * Liefert den Testbaum; ist noch keiner gesetzt, wird er aus der
	 * Testdefinition aufgebaut (die Subtest-Auswertungen bauen ihn nicht selbst).
	 */
	public TestNode getTheTestTree() {
		if ((testTree == null) && (persisterFactory != null) && (test != null)) {
			testTree = new TreeFactory(persisterFactory).createTestTree(test);
		}
		return testTree;
	}

	/**
	 * Bei der Testdurchführung gibt es keine Hilfe.
	 * @return immer null
	 */
	public HelpBroker getHelpBroker() {
		return null;
	}

	public boolean isAdvancedMode() {
		return featureSet.isMenuAdvancedFunctions();
	}

	public boolean isFullEdition() {
		return featureSet.isMenuExtendedEdition();
	}

	public boolean isIntegratedEdition() {
		return (persisterFactory != null) && persisterFactory.isIntegratedEdition();
	}

	public FeatureSet getFeatureSet() {
		return featureSet;
	}
}
