package ralritix;

import entity.MultipleAnswers;
import entity.Person;
import entity.Subtest;
import entity.Subtest_Stdwerte;
import entity.Test;
import entity.TestSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import persister.AnswerStore;
import persister.PersisterFactory;
import persister.PersonPersister;
import persister.Subtest_StdwertePersister;
import persister.TestSessionPersister;

import screen.dialogs.EditorDialog;
import screen.dialogs.EvaluationTextDialog;
import screen.dialogs.TestCancelledException;
import screen.dialogs.TestCompleteState;
import screen.dialogs.TestDetailDialog;
import screen.dialogs.TestPerformanceDialog;
import screen.dialogs.TestSelectionDialog;
import screen.dialogs.dbLoginDialog;
import screen.parts.IdioAssignmentPanel;
import screen.parts.ItemAndNodeLister;

import testtree.BaseNode;
import testtree.EvaluationTexter;
import testtree.QuestionNode;
import testtree.TestNode;
import testtree.TreeFactory;

import util.DBConnection;
import util.SQLString;
import util.SwingUtil;

/**
 * Diese Klasse steuert die Testdurchführung. Das Einlesen der Testdaten,
 * Detaileingaben und auch die Auswertungen während des
 * Testdurchführungsvorgangs steuert diese Klasse.
 */
public class TestPerformer {
	
	/**
	 * Returns the shared TestRuntimeConfig instance.
	 */
	public static TestRuntimeConfig getTestRuntimeConfig() {
		return TestRuntimeConfig.getInstance();
	}
	
	/**
	 * Startet die Testdurchführung im Standalone-Modus. Mit Argumenten
	 * (Batch-Modus) wird nichts durchgeführt.
	 * 
	 * @param args Kommandozeilenargumente
	 */
	public static void main(String[] args) {
		
		// If the system look and feel cannot be set, the default one stays active.
		try { UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {/* ignore */}
		SwingUtil.setDefaultFontSize(2f);

		DBConnection.registerDBDrivers();
		
		TestProperties tp = new TestProperties();
		tp.featureSet = FeatureSet.STANDALONE_SHORT;

		// Any command-line argument at all leads to no test run.
		if (args.length == 0) {
			try {
				login(tp);
				selectTest(tp);
				tp.getPersisterFactory().initBuffers(tp.getTest());
				initTestTree(tp);
				enterTestDetails(tp);
			}catch (TestCancelledException ex) {
				ex.printStackTrace();
				// A cancelled setup skips the test run, but finishUp still runs.
				tp.canceled = true;
			}
		} else {
			System.err.println("Batch-Modus wird nicht unterstützt.");
			tp.canceled = true;
		}
		
		if (tp.canceled == false) {
			try {
				TestCompleteState testCompleteState = startTestPerformance(tp);
				
				// In standalone mode the protocols enabled for the test are shown after a
				// completed or a suspended run.
				if ((testCompleteState == TestCompleteState.COMPLETED) || (testCompleteState == TestCompleteState.SUSPENDED)) {
					SwingUtil.setDefaultFontSize(-2f);
					for (int i=1; i<=3; i++) {
						if (tp.getTest().isShowEvaluationText(i)) {
							showProtocol(tp, i);
						}
					}
				}
			}
			catch (SQLException ex) {
				ex.printStackTrace(System.err);
			}
		}
		
		// Runs on every path, including cancellation and an unsupported argument list, and ends
		// the VM with status 0.
		finishUp(tp);		
	}
	
	/**
	 * Führt den Test der angegebenen Testsitzung durch, ohne anschließend
	 * die Auswertungstexte anzuzeigen.
	 * 
	 * @param dbConn Datenbankverbindung.
	 * @param testSessionID ID der testSession (aus Tabelle t_testsession),
	 * in welche die erhobenen Daten geschrieben werden sollen. 
	 * @param locationID Gibt die ID des Testdurchführungs-Standortes an
	 * (aus der Tabelle {@code t_location}).
	 */
	public static TestCompleteState performTest(
		Connection dbConn,
		long testSessionID,
		int locationID
	) throws IllegalArgumentException, SQLException {
		// Protocols are never shown after this variant.
		return performTest(dbConn, testSessionID, false, locationID);
	}
	
	/**
	 * Führt den Test der angegebenen Testsitzung durch.
	 * 
	 * @param dbConn Datenbankverbindung.
	 * @param testSessionID ID der testSession (aus Tabelle t_testsession),
	 * in welche die erhobenen Daten geschrieben werden sollen. 
	 * @param showEvalText {@code true}, wenn die Auswertungstexte nach
	 * vollständiger Durchführung gezeigt werden sollen.
	 * @param locationID Gibt die ID des Testdurchführungs-Standortes an
	 * (aus der Tabelle {@code t_location}).
	 * 
	 * @deprecated Stattdessen eine Variante mit Passwort-Parameter nutzen.
	 */
	@Deprecated
	public static TestCompleteState performTest(
		Connection dbConn,
		long testSessionID,
		boolean showEvalText,
		int locationID
	) throws IllegalArgumentException, SQLException {
		// Passes no password and uses the AMBOS_SHORT feature set.
		return performTest(dbConn, null, testSessionID, showEvalText, locationID, FeatureSet.AMBOS_SHORT);
	}
	
	/**
	 * Führt den Test der angegebenen Testsitzung mit dem FeatureSet
	 * {@link FeatureSet#AMBOS_SHORT} durch.
	 *  
	 * @param dbConn Datenbankverbindung.
	 * @param password Passwort für die Erzeugung der Persister, sonst {@code null}.
	 * @param testSessionID ID der testSession (aus Tabelle t_testsession),
	 * in welche die erhobenen Daten geschrieben werden sollen. 
	 * @param showEvalText {@code true}, wenn die Auswertungstexte nach
	 * vollständiger Durchführung gezeigt werden sollen. Gezeigt werden die
	 * für den Test freigegebenen Protokolle 1 bis 3.
	 * @param locationID Gibt die ID des Testdurchführungs-Standortes an
	 * (aus der Tabelle {@code t_location}).
	 */
	public static TestCompleteState performTest(
		Connection dbConn,
		String password,
		long testSessionID,
		boolean showEvalText,
		int locationID
	) throws IllegalArgumentException, SQLException {
		return performTest(dbConn, password, testSessionID, showEvalText, locationID, FeatureSet.AMBOS_SHORT);
	}
	
	/**
	 * Führt den Test der angegebenen Testsitzung durch.
	 * 
	 * @param dbConn Datenbankverbindung.
	 * @param password Passwort für die Erzeugung der Persister, sonst {@code null}.
	 * @param testSessionID ID der testSession (aus Tabelle t_testsession),
	 * in welche die erhobenen Daten geschrieben werden sollen. 
	 * @param showEvalText {@code true}, wenn die Auswertungstexte nach
	 * vollständiger Durchführung gezeigt werden sollen. Gezeigt werden die
	 * für den Test freigegebenen Protokolle 1 bis 3.
	 * @param locationID Gibt die ID des Testdurchführungs-Standortes an
	 * (aus der Tabelle {@code t_location}).
	 * @param featureSet Das für die Durchführung zu verwendende FeatureSet.
	 */
	public static TestCompleteState performTest(
		Connection dbConn,
		String password,
		long testSessionID,
		boolean showEvalText,
		int locationID,
		FeatureSet featureSet
	) throws IllegalArgumentException, SQLException {
		
		System.out.println("FeatureSet: " + featureSet);
		
		TestProperties tp = initTestPropertiesByTestSession(
			dbConn, password, testSessionID, featureSet);
		
		// A completed session cannot be run again; this check comes before any buffers or trees
		// are set up.
		if (tp.testsession.dbTestCompleted) {
			throw new IllegalArgumentException(
				"Testdurchführung bereits abgeschlossen (TestCompleted).");
		}
		
		/*
		 * Testdurchführung beginnen
		 */
		final PersisterFactory pf = tp.getPersisterFactory();
		// The location is set on the factory before buffers are initialised and the test is run.
		pf.locationId = locationID;
		try {
			pf.initBuffers(tp.getTest());
			
			initTestTree(tp);
			
			final TestCompleteState completed = startTestPerformance(tp);
			
			/*
			 * Protokolle anzeigen?
			 */
			if ((completed == TestCompleteState.COMPLETED) && showEvalText) {
				for (int i = 1; i <= 3; i++) {
					if (tp.getTest().isShowEvaluationText(i)) {
						showProtocol(tp, i);
					}
				}
			}
			
			return completed;
		} finally {
			/*
			 * Persister- bzw. DB- Verbindungen schließen, auch wenn die Durchführung scheitert
			 */
			pf.close();
		}
	}
	
	/**
	 * Die Methode ermöglicht den Aufruf eines Dialoges, in dem die
	 * idiosynkratischen Textbausteine für Nutzer, Interviewer und Proband
	 * eingegeben (oder korrigiert) werden können. Der Dialog wird je Rolle nur
	 * gezeigt, wenn für sie Textbausteine existieren und diese entweder
	 * unvollständig sind oder die Anzeige erzwungen wird.
	 * 
	 * @param dbConn Datenbankverbindung.
	 * @param testSessionID ID der Testsitzung, für die die Eingaben zu machen sind.
	 * @param forceShowOrReadOnly Leere Zeichenkette: Anzeige nur bei unvollständigen
	 * Textbausteinen. Jeder andere Wert erzwingt die Anzeige; mit {@code R} oder
	 * {@code r} werden die Textbausteine unveränderlich dargestellt.
	 */
	public static void fillIdiosyncraticTexts(
		Connection dbConn,
		long testSessionID,
		String forceShowOrReadOnly
	) throws SQLException, IllegalArgumentException  {
		
		// Persons are loaded here because the assignment panel is built with interviewer, proband,
		// topic and repetition.
		TestProperties tp = initTestPropertiesByTestSession(dbConn, null, testSessionID, null);

		fillIdiosyncraticTexts(tp, Person.USER, forceShowOrReadOnly);
		fillIdiosyncraticTexts(tp, Person.INTERVIEWER, forceShowOrReadOnly);
		fillIdiosyncraticTexts(tp, Person.PROBAND, forceShowOrReadOnly);
	}
	
	/**
	 * Die Methode liefert, ob für die angegebene Testsitzung alle
	 * idiosynkratischen Textbausteine vollständig gefüllt sind.
	 * 
	 * @param dbConn Datenbankverbindung.
	 * @param testSessionID ID der zu prüfenden Testsitzung.
	 * @return {@code true}, wenn alle Textbausteine gefüllt sind, sonst {@code false}.
	 */
	public static boolean checkIdiosyncraticTextsComplete(
		Connection dbConn,
		long testSessionID
	) throws SQLException, IllegalArgumentException  {
		
		List idios;
		
		TestProperties tp = initTestPropertiesByTestSession(dbConn, null, testSessionID, null);
		final PersisterFactory pf = tp.getPersisterFactory();
		
		/*
		 * Idiosynkratische Textbausteine aller Rollen ermitteln (Zeitpunkt: vorher)
		 */
		idios = pf.getIdiosyncraticPersister().retrieveIdioListForRole(
			tp.getTest(), null, "VORHER");
		
		// The list contains the texts of all roles, so completeness covers every role at once.
		return pf.getIdiosyncraticTextForIndividualPersister().isIdiosyncraticAssignmentComplete(tp, idios);
	}
	
	/**
	 * Die Methode liest die gespeicherten Antworten einer abgeschlossenen
	 * Testsitzung aus und zeigt daraus das Protokoll an.<br />
	 * <br />
	 * Die Protokollnummer muss zwischen 1 und 3 liegen.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testSessionID ID, mit der die Testdurchführung identifiziert wird,
	 * für die das Protokoll gewünscht wird.
	 * @param protocolNo Nummer des gewünschten Protokolls.
	 */
	public static void showProtocol(
		Connection dbConn,
		long testSessionID,
		int protocolNo
	) throws SQLException, IllegalArgumentException {
		showProtocol(dbConn, testSessionID, null, protocolNo);
		return;
	}
	
	/**
	 * Die Methode liest die gespeicherten Antworten einer abgeschlossenen
	 * Testsitzung aus und zeigt daraus das Protokoll an. Ein alternatives
	 * Template kann angegeben werden; die Protokollnummer muss zwischen
	 * 1 und 3 liegen.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testSessionID ID, mit der die Testdurchführung identifiziert wird,
	 * für die das Protokoll gewünscht wird.
	 * @param evalTextTemplate Das für diesen Zweck angegebene Template oder
	 * {@code null} für das mit dem Test hinterlegte.
	 * @param protocolNo Nummer des gewünschten Protokolls.
	 */
	public static void showProtocol(
		Connection dbConn,
		long testSessionID,
		String evalTextTemplate,
		int protocolNo
	) throws SQLException, IllegalArgumentException {
		// Checked before any database access; only protocols 1 to 3 exist.
		if ((protocolNo < 1) || (protocolNo > 3)) {
			throw new IllegalArgumentException(
				"Ungültige Protokoll-Nummer " + protocolNo + " für das Klartext-Protokoll. "
				+ "Gültige Werte: 1-3." );
		}
		
		TestProperties tp = initTestPropertiesByTestSession(dbConn, null, testSessionID, null);
		
		/*
		 * Auswertungstext nur für abgeschlossene Tests anzeigen
		 */
		if (!tp.testsession.dbTestCompleted) {
				// Protocols are only shown for completed sessions.
				throw new IllegalArgumentException(
					"Testdurchführung noch nicht abgeschlossen (TestCompleted)." );
		}
		
		tp.getPersisterFactory().initBuffers(tp.getTest());

		initTestTree(tp);
		// The tree is prepared with this session's data before the answers are turned into text.
		tp.getTheTestTree().prepareTest(tp);
		showProtocol(tp, evalTextTemplate, protocolNo);
	}
	
	/**
	 * Die Methode liest die gespeicherten Antworten aus und erzeugt daraus
	 * den vollständigen Auswertungstext des angegebenen Protokolls.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testSessionID ID, mit der die Testdurchführung identifiziert wird,
	 * für die das Protokoll gewünscht wird.
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 * @param protocolNo Nummer des gewünschten Protokolls.
	 * 
	 * @see #getEvaluationText(Connection, long, String, int, long)
	 */
	public static String getEvaluationText(
		Connection dbConn,
		long testSessionID,
		String outputType,
		int protocolNo
	) throws SQLException, IllegalArgumentException {
		// -1 and null mean no filter, so the result includes header and footer.
		return getEvaluationText(dbConn, testSessionID, outputType, protocolNo, -1L, null);
	}
	
	/**
	 * Die Methode liest die gespeicherten Antworten aus und liefert den
	 * Auswertungstext des angegebenen Items (ohne Kopf- und Fußbereich).
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testSessionID ID, mit der die Testdurchführung identifiziert wird,
	 * für die das Protokoll gewünscht wird.
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 * @param protocolNo Nummer des gewünschten Protokolls.
	 * @param restrict2itemNo Nr. des Items, dessen Auswertungstext ausgegeben werden
	 * soll. Muss größer als 0 sein, anderenfalls wird eine
	 * {@link IllegalArgumentException} geworfen.
	 */
	public static String getEvaluationText(
		Connection dbConn,
		long testSessionID,
		String outputType,
		int protocolNo,
		long restrict2itemNo
	) throws SQLException, IllegalArgumentException {
		// Values below 1 mean "no filter" in the private variant, so they are rejected here.
		if (restrict2itemNo < 1L) {
			throw new IllegalArgumentException(
				"Der Wert " + restrict2itemNo + " für die auszugebende Item-Nr. "
				+ "ist ungültig. Item-Nr. muss größer als 0 sein." );
		}
		
		return getEvaluationText(dbConn, testSessionID, outputType, protocolNo, restrict2itemNo, null);
	}
	
	/**
	 * Die Methode liest die gespeicherten Antworten aus und liefert den
	 * Auswertungstext des Testbaum-Knotens mit dem angegebenen Pfad (ohne
	 * Kopf- und Fußbereich).
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testSessionID ID, mit der die Testdurchführung identifiziert wird,
	 * für die das Protokoll gewünscht wird.
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 * @param protocolNo Nummer des gewünschten Protokolls.
	 * @param restrict2nodePath Knotenpfad des Testbaum-Elementes, dessen Auswertungstext
	 * ausgegeben werden soll. {@code null} ist nicht zulässig.
	 * 
	 * @see #getEvaluationText(Connection, long, String, int, long)
	 */
	public static String getEvaluationText(
		Connection dbConn,
		long testSessionID,
		String outputType,
		int protocolNo,
		String restrict2nodePath
	) throws SQLException, IllegalArgumentException {
		// Null means "no filter" in the private variant, so it is rejected here.
		if (restrict2nodePath == null) {
			throw new IllegalArgumentException(
				"Für den auszugebenden Knotenpfad ist der Wert null nicht zulässig.");
		}
		
		return getEvaluationText(dbConn, testSessionID, outputType, protocolNo, -1L, restrict2nodePath);
	}
	
	/**
	 * Die Methode liest die gespeicherten Antworten aus und erzeugt daraus
	 * den Auswertungstext im gewünschten Ausgabeformat.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testSessionID ID, mit der die Testdurchführung identifiziert wird,
	 * für die das Protokoll gewünscht wird.
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 * @param protocolNo Nummer des gewünschten Protokolls.
	 * @param restrict2itemNo Nr. des Items, auf dessen Auswertungstext beschränkt
	 * wird, oder ein Wert kleiner 1 für keine Beschränkung.
	 * @param restrict2nodePath Knotenpfad, auf dessen Auswertungstext beschränkt
	 * wird, oder {@code null} für keine Beschränkung.
	 */
	private static String getEvaluationText(
		Connection dbConn,
		long testSessionID,
		String outputType,
		int protocolNo,
		long restrict2itemNo,
		String restrict2nodePath
	) throws SQLException, IllegalArgumentException {
		
		TestProperties tp = initTestPropertiesByTestSession(dbConn, null, testSessionID, null);
		
		tp.getPersisterFactory().initBuffers(tp.getTest());
		initTestTree(tp);
		tp.getTheTestTree().prepareTest(tp);
		
		/* ohne eigene Vorlage: es werden die mit dem Test hinterlegten Texte genutzt */
		String t = getEvaluationText(tp, null, protocolNo, restrict2itemNo, restrict2nodePath);
		
		t = transformTextFormat(outputType, t);
		
		// Buffers are cleared only when text generation and format conversion succeed.
		tp.getPersisterFactory().clearBuffers();
		
		return t;
	}
	
	/**
	 * Diese Methode liefert die Auflistung aller in einen Test
	 * aufgenommenen Items zurück. Diese kann unabhängig von einer
	 * Testsession aufgerufen werden.<br />
	 * <br />
	 * Die verfügbaren Ausgabetypen sind:
	 * <ul>
	 * <li>{@code HTML}: HTML-Markup, inkl. &lt;html&gt;- und &lt;body&gt;-Tag.</li>
	 * <li>{@code HTML-BODY}: HTML-Markup, ohne &lt;html&gt;- und &lt;body&gt;-Tag.</li>
	 * <li>{@code TEXT}: Entfernung aller HTML-Formatierungs-Tags.</li>
	 * <li>{@code INTERN}: Zurücklieferung des intern genutzten Markups.</li>
	 * </ul>
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testId ID des Tests lt. Tabelle {@code t_test}, für den die Items gelistet
	 * werden sollen. 
	 * @param showScaleName Flagge, ob der Skalenname aufgeführt werden soll.
	 * @param showScalePoints Flagge, ob die Skalenpunkte aufgeführt werden sollen.
	 * @param showItemInstruction Flagge, ob die Itemanweisung mit zu liefern ist.
	 * @param showAdditionalInstruction Flagge, ob die Zusatzanweisung mit zu liefern ist. 
	 * @param outputType Ausgabe-Typ.
	 */
	public static String getItemList(
		Connection dbConn,
		long testId,
		boolean showScaleName,
		boolean showScalePoints,
		boolean showItemInstruction,
		boolean showAdditionalInstruction,
		String outputType
	) throws IllegalArgumentException, SQLException {
		
		TestProperties tp = initTestPropertiesByTest(dbConn, null, testId);
		
		tp.getPersisterFactory().initBuffers(tp.getTest());
		initTestTree(tp);
		tp.getTheTestTree().prepareTest(tp);
		String t = ItemAndNodeLister.getItemList(tp,
			showScaleName,
			showScalePoints,
			showItemInstruction,
			showAdditionalInstruction); 
		
		t = transformTextFormat(outputType, t);
		
		tp.getPersisterFactory().clearBuffers();

		return t;
	}
	
	/**
	 * Liefert die Auflistung aller Items eines Tests mit allen Zusatzangaben
	 * (Skalenname, Skalenpunkte, Item- und Zusatzanweisung).
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testId ID des Tests lt. Tabelle {@code t_test}, für den die Items gelistet
	 * werden sollen. 
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 */
	public static String getItemList(
		Connection dbConn,
		long testId,
		String outputType
	) throws IllegalArgumentException, SQLException {
		
		// Shortcut with all details switched on.
		return getItemList(dbConn, testId, true, true, true, true, outputType);
	}
	
	/**
	 * Benutzen Sie diese Methode um die Liste aller Knoten lt. der Testhierarchie
	 * zu erhalten. Diese kann unabhängig von einer Testsession aufgerufen werden.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testId ID des Tests lt. Tabelle {@code t_test}, für den die Knoten gelistet
	 * werden sollen. 
	 * @param showScaleName Flagge, ob der Skalenname aufgeführt werden soll.
	 * @param showScalePoints Flagge, ob die Skalenpunkte aufgeführt werden sollen.
	 * @param showItemInstruction Flagge, ob die Itemanweisung mit zu liefern ist.
	 * @param showAdditionalInstruction Flagge, ob die Zusatzanweisung mit zu liefern ist. 
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 */
	public static String getNodeList(
		Connection dbConn,
		long testId,
		boolean showScaleName,
		boolean showScalePoints,
		boolean showItemInstruction,
		boolean showAdditionalInstruction,
		String outputType
	) throws IllegalArgumentException, SQLException {
		
		TestProperties tp = initTestPropertiesByTest(dbConn, null, testId);
		
		tp.getPersisterFactory().initBuffers(tp.getTest());
		initTestTree(tp);
		tp.getTheTestTree().prepareTest(tp);
		String t = ItemAndNodeLister.getNodeList(tp,
			showScaleName,
			showScalePoints,
			showItemInstruction,
			showAdditionalInstruction); 
		
		t = transformTextFormat(outputType, t);
		
		tp.getPersisterFactory().clearBuffers();

		return t;
	}
	
	/**
	 * Liefert die Liste aller Knoten lt. der Testhierarchie mit allen
	 * Zusatzangaben.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testId ID des Tests lt. Tabelle {@code t_test}, für den die Knoten gelistet
	 * werden sollen. 
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 */
	public static String getNodeList(
		Connection dbConn,
		long testId,
		String outputType
	) throws IllegalArgumentException, SQLException {
		
		// Shortcut with all details switched on.
		return getNodeList(dbConn, testId, true, true, true, true, outputType);
	}
	
	/**
	 * Diese Methode liefert die Papierversion eines Tests zurück. Diese kann unabhängig von einer
	 * Testsession aufgerufen werden.<br />
	 * <br />
	 * Die verfügbaren Ausgabetypen sind:
	 * <ul>
	 * <li>{@code HTML}: HTML-Markup, inkl. &lt;html&gt;- und &lt;body&gt;-Tag.</li>
	 * <li>{@code HTML-BODY}: HTML-Markup, ohne &lt;html&gt;- und &lt;body&gt;-Tag.</li>
	 * <li>{@code TEXT}: Entfernung aller HTML-Formatierungs-Tags.</li>
	 * <li>{@code INTERN}: Zurücklieferung des intern genutzten Markups.</li>
	 * </ul>
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testId ID des Tests lt. Tabelle {@code t_test}. 
	 * @param showScaleName Flagge, ob der Skalenname aufgeführt werden soll.
	 * @param showScalePoints Flagge, ob die Skalenpunkte aufgeführt werden sollen.
	 * @param showItemInstruction Flagge, ob die Itemanweisung mit zu liefern ist.
	 * @param showAdditionalInstruction Flagge, ob die Zusatzanweisung mit zu liefern ist. 
	 * @param outputType Ausgabe-Typ.
	 */
	public static String getPaperTestList(
		Connection dbConn,
		long testId,
		boolean showScaleName,
		boolean showScalePoints,
		boolean showItemInstruction,
		boolean showAdditionalInstruction,
		String outputType
	) throws IllegalArgumentException, SQLException {
		
		TestProperties tp = initTestPropertiesByTest(dbConn, null, testId);
		
		tp.getPersisterFactory().initBuffers(tp.getTest());
		initTestTree(tp);
		tp.getTheTestTree().prepareTest(tp);
		String t = ItemAndNodeLister.getPaperTestList(tp,
			showScaleName,
			showScalePoints,
			showItemInstruction,
			showAdditionalInstruction); 
		
		t = transformTextFormat(outputType, t);
		
		tp.getPersisterFactory().clearBuffers();

		return t;
	}
	
	/**
	 * Liefert die Papierversion eines Tests mit allen Zusatzangaben.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param testId ID des Tests lt. Tabelle {@code t_test}. 
	 * @param outputType Ausgabe-Typ (TEXT, HTML, HTML-BODY, INTERN).
	 */
	public static String getPaperTestList(
		Connection dbConn,
		long testId,
		String outputType
	) throws IllegalArgumentException, SQLException {
		
		// Shortcut with all details switched on.
		return getPaperTestList(dbConn, testId, true, true, true, true, outputType);
	}
	
	/**
	 * Converts the internally built markup to the requested output type; the names are matched
	 * case-insensitively.
	 */
	private static String transformTextFormat(
		String outputType,
		String t
	) throws IllegalArgumentException {
		/* Groß-/Kleinschreibung des Ausgabetyps wird ignoriert */
		if ("TEXT".equalsIgnoreCase(outputType)) {
			t = SwingUtil.getRawText(t, false);
		} else if ("HTML".equalsIgnoreCase(outputType)) {
			t = SwingUtil.getHtmlText(t);
		} else if ("HTML-BODY".equalsIgnoreCase(outputType)) {
			int p1 = t.indexOf("<body>");
			int p2 = t.indexOf("</body>");
			// "<body>" has 6 characters, so p1 + 6 is the first character after the opening tag.
			// The text must contain "<body>" before "</body>" for this substring to be valid.
			t = t.substring(p1 + 6, p2);
		} else if ("INTERN".equalsIgnoreCase(outputType)) {
			// INTERN returns the text unchanged.
			;
		} else {
			// A null output type matches none of the names above and ends up here as well.
			throw new IllegalArgumentException(
				"Ausgabetyp (" + outputType + ") unbekannt! "
				+ "Erlaubt sind: "
				+ "TEXT, "
				+ "HTML, "
				+ "HTML-BODY, "
				+ "INTERN");
		}
		
		return t;
	}
	
	/**
	 * Diese Methode liest den Test aus der Datenbank
	 * und legt ihn in neuen TestProperties ab. 
	 */
	private static TestProperties initTestPropertiesByTest(
		Connection dbConn,
		String password,
		long testId
	) throws IllegalArgumentException, SQLException {
		
		/* Input Sanity */
		if ((dbConn == null) || dbConn.isClosed() || dbConn.isReadOnly()) {
			throw new IllegalArgumentException(
				"Angegebene Datenbank-Connection ungültig.");
		}
		
		TestProperties tp = new TestProperties();
		tp.persisterFactory = DBConnection.createPersisterFactory(dbConn, password);
		
		tp.test = tp.persisterFactory.getTestPersister().retrieve(testId);
		if (tp.test == null) {
			/* Test kann nicht gefunden werden */
			throw new IllegalArgumentException(
				"Test (ID " + testId + ") kann nicht gefunden werden.");
		}
		
		return tp;
	}
	
	/**
	 * Diese Methode liest alle für den Testmodus relevanten Informationen
	 * einschließlich der Personen aus der Datenbank und ins TestProperties ein. 
	 */
	private static TestProperties initTestPropertiesByTestSession(
		Connection dbConn,
		String password,
		long testSessionID,
		FeatureSet featureSet
	) throws IllegalArgumentException, SQLException {
		
		return initTestPropertiesByTestSession(dbConn, password, testSessionID, true, featureSet);
	}
	
	/**
	 * Diese Methode liest alle für den Testmodus relevanten Informationen
	 * aus der Datenbank und ins TestProperties ein. 
	 */
	private static TestProperties initTestPropertiesByTestSession(
		Connection dbConn,
		String password,
		long testSessionID,
		boolean withPersons,
		FeatureSet featureSet
	) throws IllegalArgumentException, SQLException {
		
		/* Input Sanity */
		if ((dbConn == null) || dbConn.isClosed() || dbConn.isReadOnly()) {
			throw new IllegalArgumentException(
				"Angegebene Datenbank-Connection ungültig.");
		}
		
		TestProperties tp = new TestProperties();
		// With null, the feature set already set in the new TestProperties is kept.
		if (featureSet != null) {
			tp.featureSet = featureSet;
		}
		tp.persisterFactory = DBConnection.createPersisterFactory(dbConn, password);
		
		/*
		 * Testsession-Daten einlesen
		 */
		tp.testsession = tp.persisterFactory.getTestSessionPersister().retrieve(testSessionID);
		if (tp.testsession == null) {
			/* Session kann nicht gefunden werden */
			throw new IllegalArgumentException(
				"Angegebene TestSession (ID " + testSessionID + ") kann nicht gefunden werden.");
		}
		
		/* Testdefinition einlesen */
		tp.test = tp.persisterFactory.retrieveTest(tp.testsession.dbTestId);
		if (tp.test == null) {
			/* Test kann nicht gefunden werden */
			throw new IllegalArgumentException(
				"Test (ID " + tp.testsession.dbTestId + ") kann nicht gefunden werden.");
		}
		
		// Persons and dates are only read when wanted; the subtest evaluation paths pass false.
		if (withPersons) {
			final PersonPersister pp = tp.getPersisterFactory().getPersonPersister(); 
			
			tp.interviewer = pp.retrieve(tp.testsession.dbInterviewerId);
			tp.proband = pp.retrieve(tp.testsession.dbProbandId);
			tp.topic = pp.retrieve(tp.testsession.dbTopicId);
			tp.repetition = pp.retrieve(tp.testsession.dbTestRepetitionId);
			tp.date = tp.testsession.dbTestDate;
			tp.sessionDate = tp.testsession.dbSessionDate;
		}
		
		return tp;
	}
	
	/**
	 * Must run after the test is in tp and after the buffers are initialised, as every caller here
	 * does.
	 */
	private static void initTestTree(TestProperties tp) {
		tp.testTree = getTestTree(tp);
	}
	
	/**
	 * Die Methode zeigt für die angegebene Rolle den Dialog zur Pflege der
	 * idiosynkratischen Textbausteine, sofern für die Rolle Textbausteine
	 * existieren und diese unvollständig sind oder die Anzeige erzwungen wird.
	 * 
	 * @param tp Die TestProperties der Testsitzung.
	 * @param role Die Rolle, für die die Textbausteine gepflegt werden.
	 * @param forceShowOrReadOnly Leere Zeichenkette im normalen Fall; jeder andere
	 * Wert erzwingt die Anzeige, {@code R} zeigt die Textbausteine unveränderlich.
	 */
	private static void fillIdiosyncraticTexts(
		TestProperties tp,
		String role,
		String forceShowOrReadOnly
	) {
		IdioAssignmentPanel iap = new IdioAssignmentPanel(tp, role, null, tp.interviewer, tp.proband, tp.topic, tp.repetition, true, true);
		EditorDialog idioEditor = new EditorDialog(null, tp, iap, "Idiosynkratische Textteile pflegen");
		/* Ohne Textbausteine für die Rolle wird kein Dialog gezeigt */
		if (((forceShowOrReadOnly.length() > 0)
				|| (iap.isIdiosyncraticAssignmentComplete() == false))
			&& (iap.getIdioListSize() > 0)) {
			
			// Read-only is only set on a forced display with "R" or "r"; every other non-empty
			// value shows the panel editable.
			if (forceShowOrReadOnly.equalsIgnoreCase("R")) {
				iap.setReadOnly(true);
			}
			
			idioEditor.show();
		}
	}
	
	/**
	 * Diese Methode stellt die Datenbankverbindung her: zuerst über die
	 * Ini-Datei, ansonsten über den Login-Dialog.
	 */
	private static void login(TestProperties testproperties) throws TestCancelledException {
		// The ini file is tried first; the login dialog is only used when that yields no factory.
		testproperties.persisterFactory = dbLoginDialog.establishConnectionFromIniFile();
		if (testproperties.persisterFactory == null) {
			dbLoginDialog firstLoginDialog = new dbLoginDialog();
			
			
			testproperties.persisterFactory = firstLoginDialog.getPersisterFactory();
		}

		if (testproperties.persisterFactory != null) {
			System.out.println("Verbindung hergestellt.");
		}
		else {
			System.out.println("Keine Verbindung hergestellt. Programm wird beendet.");
			// Without a factory nothing else can run, so setup is cancelled.
			throw new TestCancelledException();
		}
	}
	
	private static void selectTest(TestProperties testproperties) throws TestCancelledException {
		
		List<Test> tests = testproperties.persisterFactory.getTestPersister().retrieveAll();
		// A single test is taken without asking. No tests, several tests or a null list all lead
		// to the selection dialog.
		if ((tests != null) && (tests.size() == 1)) {
			testproperties.test = tests.get(0);
		}
		else {
			TestSelectionDialog tsf = new TestSelectionDialog(testproperties.persisterFactory, true, null);
			testproperties.test = tsf.getTest();
		}
		
		// Closing the selection dialog without a test cancels the setup.
		if (testproperties.test == null) {
			throw new TestCancelledException();
		}
	}
	
	/**
	 * Sets both timestamps to now and collects interviewer and proband details and their
	 * idiosyncratic texts. Cancels when the user's texts for these persons are incomplete.
	 */
	private static void enterTestDetails(TestProperties testproperties) throws TestCancelledException {
		testproperties.date = SQLString.getCurrentTimeStamp();
		
		/*
		 * just to fill the session-date
		 */
		testproperties.sessionDate = SQLString.getCurrentTimeStamp();
		
		TestDetailDialog tdf = new TestDetailDialog(testproperties, Person.INTERVIEWER);
		fillIdiosyncraticTexts(testproperties, Person.INTERVIEWER, "");

		tdf = new TestDetailDialog(testproperties, Person.PROBAND);
		fillIdiosyncraticTexts(testproperties, Person.PROBAND, "");
		
		/*
		 * Vollständigkeit der idiosynkratischen TB?
		 */
		boolean complete = true;
		List idios;
		
		final PersisterFactory pf = testproperties.getPersisterFactory();

		/* Textbausteine des Nutzers ermitteln (Zeitpunkt: vorher) */
		idios = pf.getIdiosyncraticPersister().retrieveIdioListForRole(
			testproperties.getTest(), Person.USER, "VORHER");
		
		complete = pf.getIdiosyncraticTextForIndividualPersister()
			.isIdiosyncraticAssignmentComplete(testproperties, idios);
		
		if (!complete) {
			/* keine Testanwendung möglich */
			JOptionPane.showMessageDialog(null,
				"Testdurchführung nicht möglich.\n"
				+ "Für die angemeldeten Personen sind vom Nutzer " + testproperties.getTest().dbUserDescription + " nicht alle\n"
				+ "idiosynkratischen Textteile vorbelegt worden.\n"
				+ "Bitte wenden Sie sich an ihn, damit er im TestConfigurator\n"
				+ "die fehlenden Informationen eintragen kann.",
				"Idiosynkratische Textteile fehlen",
				JOptionPane.ERROR_MESSAGE);
			
			// An incomplete assignment makes a test run impossible, so setup is cancelled after
			// the message.
			throw new TestCancelledException();
		}
	}
	
	/**
	 * Uses the session in tp if there is one; otherwise finds an interrupted session or creates a
	 * new one. Then it runs the test dialog and saves the result.
	 */
	private static TestCompleteState startTestPerformance(TestProperties testproperties) throws SQLException {
		// Stays true when no interrupted session is found, when the option dialog is closed
		// without choosing, and when the session was passed in. In all these cases stored answers
		// are loaded.
		boolean loadAnswersFromDB = true;
		
		if (testproperties.testsession == null) {
			
			// An interrupted session is only looked up when the test allows suspending. Otherwise
			// a new session is always created.
			if (testproperties.test.dbSuspendOfTestAllowed) {
				testproperties.testsession = testproperties.persisterFactory.getTestSessionPersister().retrieveByTestProperties(testproperties);
			}
			if (testproperties.testsession != null) {
				// ask whether to continue the aborted testsession or to begin fresh
				String[] options = {"Alte Antworten beibehalten", "Test komplett neu beantworten"};
				int answer = JOptionPane.showOptionDialog(null,
					"Zu Ihren Angaben liegt eine unterbrochene Testsitzung vor,\n" +
					"die noch nicht abgeschlossen wurde.\n" +
					"Möchten Sie die bereits gespeicherten Antworten beibehalten \n" +
					"und die Bearbeitung des Tests jetzt fortsetzen?",
					"Unterbrochenen Test fortsetzen",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, // don't use a custom Icon
					options, // the titles of buttons
					options[0]); // default button title
				if (answer   == JOptionPane.YES_OPTION) {
					loadAnswersFromDB = true;
				}
				else if (answer == JOptionPane.NO_OPTION) {
					loadAnswersFromDB = false;
				}
			}
			else {
				/*
				 * Create new testsession
				 */
				testproperties.testsession = new TestSession(testproperties);
			}
		}
		
		/* Create new answerstore for this testsession */
		testproperties.answerStore = new AnswerStore(testproperties, loadAnswersFromDB);
		
		TestCompleteState testCompleted = TestPerformanceDialog.startTestPerformanceDialog(testproperties);
		
		// Results are saved only for COMPLETED and SUSPENDED. Every other state only shows the
		// message that nothing was saved.
		if ((testCompleted == TestCompleteState.COMPLETED) || (testCompleted == TestCompleteState.SUSPENDED)) {
			savePerformanceResults(testproperties, testCompleted);
		}
		else
		if (testCompleted != TestCompleteState.COMPLETED) {
			// data not saved
			JOptionPane.showMessageDialog(null,
				"Test nicht vollständig bearbeitet. Testergebnisse wurden nicht gespeichert!",
				"Daten nicht gespeichert",
				JOptionPane.ERROR_MESSAGE);
		}
		
		return testCompleted;
	}
	
	/**
	 * Diese Methode zeigt das angegebene Protokoll im
	 * Evaluationstextdialog an. 
	 * 
	 * @param tp Test-Properties (Vollständigkeit vorausgesetzt).
	 * @param protocolNo Nummer des anzuzeigenden Protokolls.
	 */
	private static void showProtocol(
		TestProperties tp,
		int protocolNo) {
		
		showProtocol(tp, null, protocolNo);
	}
	
	/**
	 * Diese Methode zeigt das angegebene Protokoll im
	 * Evaluationstextdialog an. Als Grundlage wird das
	 * angegebene Template genutzt; bei {@code null} wird das
	 * mit dem Test hinterlegte Template genutzt.
	 * 
	 * @param tp Test-Properties (Vollständigkeit vorausgesetzt).
	 * @param evalTextTemplate Das für diesen Zweck angegebene
	 * Template oder {@code null}.
	 * @param protocolNo Nummer des anzuzeigenden Protokolls.
	 */
	private static void showProtocol(
		TestProperties tp,
		String evalTextTemplate,
		int protocolNo) {
		
		String evalTextComplete = getEvaluationText(tp, evalTextTemplate, protocolNo, -1L, null);
		
		EvaluationTextDialog evalDialog = new EvaluationTextDialog(null, evalTextComplete);
		evalDialog.pack();
		SwingUtil.centerWindow(evalDialog);
		evalDialog.setModal(true);
		evalDialog.show();
	}
	
	/**
	 * Diese Methode liest alle MultipleAnswers aus der internen Answerliste
	 * aus und generiert damit nach der evalText-Vorlage den Auswertungstext. 
	 * 
	 * @param restrict2itemNo Item-Nr., die als Filter für die auszugebenden Auswertungstexte
	 * wirkt, oder ein Wert kleiner 1 für keinen Filter.
	 * @param restrict2nodePath Pfad zum Knoten im Testbaum, dessen Auswertungstext angezeigt werden
	 * soll, oder {@code null} für keinen Filter. Ist einer der Filter gesetzt, entfallen
	 * Kopf- und Fußbereich.
	 */
	private static String getEvaluationText(
		TestProperties tp,
		String evalTextTemplate,
		int protocolNo,
		long restrict2itemNo,
		String restrict2nodePath
	) {
		/*
		 * Der AnswerStore muss mit den Antworten aus der DB geladen sein.
		 */
		if (tp.answerStore == null) {
			// The store is loaded from the database only when none exists yet. After a test run in
			// this process, the store from that run is used as it is.
			tp.answerStore =  new AnswerStore(tp, true);
		}
		// Called on every text generation, also when the caller initialised the buffers already.
		tp.getPersisterFactory().initBuffers(tp.getTest());
		List allAnswers = tp.answerStore.getAnswerList();
		String evalRunningText;
		
		String header;
		String footer;
		StringBuffer evalTextComplete = new StringBuffer("");
		
		/* bestimmen, ob Header und Footer anzufügen sind */
		if ((restrict2itemNo <= 0L) && (restrict2nodePath == null)) {
			/* Auswertungstext komplett */
			header = EvaluationTexter.getEvaluationText(tp, tp.getTheTestTree(), null, tp.getTest().getEvaluationHeader(protocolNo), protocolNo);
			footer = EvaluationTexter.getEvaluationText(tp, tp.getTheTestTree(), null, tp.getTest().getEvaluationFooter(protocolNo), protocolNo);
			
			// Header and footer are converted here; the answer texts are converted one by one in
			// the loop.
			header = SwingUtil.convertCustomTags2HTMLTags(header, true);
			footer = SwingUtil.convertCustomTags2HTMLTags(footer, true);
		} else {
			/* gezielter Auswertungstext ohne Header */
			header = "";
			footer = "";
		}
		
		evalTextComplete.append(SwingUtil.HTML_PREFIX);
		evalTextComplete.append(header);
		int lastIndent = 0;
		
		/* Bei geänderter Einrückung wird ein selbst geöffneter Absatz wieder
		 * geschlossen und ggf. ein neuer begonnen. */
		boolean closeParagraphManually = false; 
		Iterator answerIter = allAnswers.iterator(); 
		while (answerIter.hasNext()) {
			MultipleAnswers anAnswer = (MultipleAnswers) answerIter.next();
			final QuestionNode aQuestionNode = anAnswer.node;
			
			/* Nur darstellen, wenn gefordert und bearbeitet */
			if (aQuestionNode != null) {
				// An item filter below 1 and a null node path each mean "no filter". When both are
				// set, an answer must match both the item number and the node path string.
				if (((restrict2itemNo <= 0L) || (aQuestionNode.getItem().dbItemNo == restrict2itemNo))
					&& ((restrict2nodePath == null) || restrict2nodePath.equals(aQuestionNode.getPathAsNodeNumberString()))) {
					evalRunningText = EvaluationTexter.getEvaluationText(tp, aQuestionNode, anAnswer, evalTextTemplate, protocolNo);
					/* nur nicht-leere Texte anzeigen */
					if ((evalRunningText != null) && !evalRunningText.trim().equals("")) {
						evalRunningText = SwingUtil.convertCustomTags2HTMLTags(evalRunningText, true);

						/* Einrückung aus dem Elternknoten bestimmen */
						int extraIndent = 0;
						BaseNode p = (BaseNode) aQuestionNode.getParent();
						if (p != null) {
							extraIndent = p.getEvalIndentLevels(protocolNo);
						}
						
						// The indentation comes from the parent node for this protocol. Paragraph
						// markup is only adjusted when it differs from the previous shown answer.
						// Consecutive answers with the same indent therefore share the paragraph
						// opened for the first of them, and no extra <p> is inserted.
						if (extraIndent != lastIndent) {
							/* Bei Änderung den alten Absatz manuell beenden */
							if (closeParagraphManually) {
								evalTextComplete.append("</p>");
								closeParagraphManually = false;
							}
							
							/* nur wenn noch keine Absatz-Markierung vorhanden ist, muss ein
							 * neuer Absatz hinzugefügt werden */
							if ((extraIndent > 0) && (evalRunningText.startsWith("<p>") == false)) {
								// A <p> is only prepended for an indent above 0 and only if the
								// text does not already start with one. Only then does this method
								// own the paragraph and have to close it itself.
								evalRunningText = "<p>" + evalRunningText;
								closeParagraphManually = true;
							}
						}
						
						/* alle Absätze des Textes entsprechend einrücken */
						evalRunningText = evalRunningText.replaceAll("<p>", "<p style=\"margin-left:" + extraIndent + "cm;\">");

						evalTextComplete.append(evalRunningText);
						// A single space separates consecutive answer texts.
						evalTextComplete.append(" ");
						lastIndent = extraIndent;
					}
				}
			} 
		}
		
		/* Absatz beenden, falls notwendig */
		if (closeParagraphManually) {
			evalTextComplete.append("</p>");
		}
		
		evalTextComplete.append(footer);
		
		evalTextComplete.append(SwingUtil.HTML_SUFFIX);
		
		return evalTextComplete.toString();
	}
	
	/**
	 * Builds a new tree from the test definition in tp on every call, using tp's persister
	 * factory.
	 */
	private static TestNode getTestTree(TestProperties tp) {
		final TreeFactory tf = new TreeFactory(tp.persisterFactory);
		return tf.createTestTree(tp.test);
	}
	
	/**
	 * Diese Methode speichert das Ergebnis der Testbearbeitung in die
	 * Datenbank und evaluiert bei vollständigem Test die Subtests,
	 * sofern das FeatureSet dies vorsieht.
	 *
	 * @param testproperties Das TestProperties
	 * @param completeTest Zustand der Testbearbeitung
	 */
	private static void savePerformanceResults(
		TestProperties testproperties,
		TestCompleteState completeTest
	) throws SQLException {
		
		// The flag passed is true only for a completed test; a suspended test is saved with false.
		testproperties.answerStore.saveToDB(completeTest == TestCompleteState.COMPLETED);

		// Subtests are evaluated only for a completed test and only if the feature set enables
		// subtest evaluation.
		if ((completeTest == TestCompleteState.COMPLETED)
			&& testproperties.featureSet.isSubtestEvaluation()) {
			/* Subtest-Evaluation */
			evalAllSubtestsOfTestsession(testproperties);
		}
	}
	
	/**
	 * Closes the persister factory and terminates the process; nothing after this call runs.
	 */
	private static void finishUp(TestProperties tp) {
		/*
		 * Close persister factory
		 */
		if (tp.getPersisterFactory() != null) {
			tp.getPersisterFactory().close();
		}

		/*
		 * cause the virtual machine to exit
		 */
		System.exit(0);
	}
	
	/**
	 * Diese Methode berechnet den Wert eines Subtests für eine
	 * abgeschlossene Testsitzung.
	 * 
	 * @param dbConn Datenbankverbindung.
	 * @param testSessionID Testdurchführungs-ID lt. Tabelle {@code t_testsession}.
	 * @param subtestNo Nr. des Subtests, dessen Wert berechnet werden soll. 
	 * @throws SQLException 
	 */
	public static Number evalSpecialSubtestValue(
		Connection dbConn,
		long testSessionID,
		int subtestNo
	) throws IllegalArgumentException, SQLException {
		
		// Persons are not loaded; evaluation uses only session, test and answers.
		TestProperties tp = initTestPropertiesByTestSession(dbConn, null, testSessionID, false, null);
		if (!tp.testsession.dbTestCompleted) {
				throw new IllegalArgumentException(
					"Testdurchführung noch nicht abgeschlossen (TestCompleted)." );
		}
		
		// Buffers are only initialised if that has not been done yet.
		tp.getPersisterFactory().initBuffersIfNescessary(tp.getTest());

		/*
		 * Subtestevaluation durchführen
		 */
		SubtestEvaluator evaluator = SubtestEvaluator.getInstance(tp.getPersisterFactory(), tp.getTheTestTree());
		/*
		 * Der AnswerStore muss mit den Antworten aus der DB geladen werden.
		 */
		evaluator.answerStore = new AnswerStore(tp, true);
		
		return evaluator.evalSubtest(tp.test.dbId, subtestNo);
	}
	
	/**
	 * Diese Methode berechnet und speichert die Subtestwerte aller
	 * abgeschlossenen Testsitzungen im angegebenen ID-Bereich neu.
	 * 
	 * @param dbConn Datenbankverbindung. 
	 * @param firstTestSessionId erste ID aus der Tabelle {@code t_testsession}.
	 * @param lastTestSessionId letzte ID aus der Tabelle {@code t_testsession}.
	 * @throws SQLException 
	 */
	public static void evalAllSubtestsForTestsessions(
		Connection dbConn,
		long firstTestSessionId,
		long lastTestSessionId
	) throws SQLException {
		
		/*
		 * Select all testsessions in the range
		 */
		final PersisterFactory pf = DBConnection.createPersisterFactory(dbConn);
		
		final TestSessionPersister tsp = pf.getTestSessionPersister();
		// BETWEEN includes both ends of the ID range. Only sessions marked testcompleted='Y' are
		// read.
		List<TestSession> sessions = tsp.retrieveMany("id " + "BETWEEN " + firstTestSessionId + " AND " + lastTestSessionId + " AND testcompleted='Y'", "testid");
				
		/*
		 * For each testsession reevaluate every subtest.
		 */
		for (TestSession ts : sessions) {
			
			// Progress output per session, written before the session is evaluated.
			System.out.println("Test: " + ts.dbTestId + ", Session: " + ts.dbId );
			try {
				// Persons are not loaded; subtest evaluation only needs the session, the test and
				// the answers.
				TestProperties tp = initTestPropertiesByTestSession(dbConn, null, ts.getDbIdX(), false, null);
				// Completion is checked again on the freshly read session before its stored
				// subtest values are deleted and recalculated.
				if (tp.testsession.dbTestCompleted) {
					evalAllSubtestsOfTestsession(tp);
				}
				tp.getPersisterFactory().close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		pf.close();
	}

	/**
	 * Diese Methode löscht die gespeicherten Subtestwerte der Testsitzung
	 * und berechnet und speichert alle Subtestwerte neu.
	 * 
	 * @param tp Die TestProperties der abgeschlossenen Testsitzung 
	 */
	private static void evalAllSubtestsOfTestsession(TestProperties tp) {
		/*
		 * Input Sanity
		 */
		if (!tp.testsession.dbTestCompleted) {
				throw new IllegalArgumentException(
					"Testdurchführung noch nicht abgeschlossen (TestCompleted)." );
		}

		tp.getPersisterFactory().initBuffersIfNescessary(tp.getTest());

		
		/*
		 * Retrieve all subtests of the test
		 */
		final PersisterFactory pf = tp.getPersisterFactory();
		
		final Subtest_StdwertePersister sswp = pf.getSubtest_StdwertePersister();
		/*
		 * Clear Subtestwerte of this session
		 */
		sswp.deleteAllOfTestsession(tp.testsession);
		
		List<Subtest> allSubtests = pf.getSubtestPersister().retrieveAllOfTest(tp.getTest());
		
		SubtestEvaluator evaluator = SubtestEvaluator.getInstance(tp.getPersisterFactory(), tp.getTheTestTree());
		
		/*
		 * Der AnswerStore muss mit den Antworten aus der DB geladen werden.
		 */
		evaluator.answerStore = new AnswerStore(tp, true);
		// Cleared after this session's answer store has been assigned and before the loop. Every
		// subtest of this session is evaluated with an empty cache at the start.
		evaluator.clearSubtestTestCache();
		
		/*
		 * Evaluate and store each subtest
		 */
		for (Subtest subtest : allSubtests) {
			Number value;
			try {
				value = evaluator.evalSubtest(tp.test.dbId, subtest.dbSubtestNo, true);
			}
			catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				value = null;
			}
			// Only subtests with a value get a Subtest_Stdwerte row; the value is stored as a
			// double.
			if (value != null) {
				// create and store Subtest_Stdwerte
				Subtest_Stdwerte stdWert = new Subtest_Stdwerte(tp.testsession, subtest);
				stdWert.dbStdwert = value.doubleValue();
				
				sswp.update(stdWert, false);
			}
		}
	}
}
