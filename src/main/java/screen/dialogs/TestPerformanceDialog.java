package screen.dialogs;

import entity.MultipleAnswers;
import entity.Test;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import ralritix.FeatureSet;
import ralritix.TestProperties;
import ralritix.TestRuntimeConfig;

import testtree.BaseNode;
import testtree.QuestionNode;
import testtree.answerfassades.AnswerFassade;

import util.MyTextPane2;
import util.SwingUtil;

/**
 * Modaler Dialog der Testdurchführung. Durchläuft den Testbaum (Haltepunkte laut
 * {@code BaseNode.getFirstStopNode()/getNextStopNode()}), zeigt je Haltepunkt dessen Panel mit
 * der Antwort-Fassade und legt die Antworten in {@code tp.answerStore} ab. Gespeichert wird
 * hier nicht; das übernimmt der Aufrufer (TestPerformer) anhand des gelieferten Zustands.
 * <p>
 * Zustände: "Weiter" geht zum nächsten Haltepunkt (mit gültiger Antwort, außer
 * TestRuntimeConfig erlaubt das Überspringen); am Ende erscheint das Testende-Fenster aus dem
 * FeatureSet mit Countdown ("Korrigieren" geht zurück, OK oder Ablauf: COMPLETED).
 * "Unterbrechen" (nur wenn der Test es erlaubt) liefert SUSPENDED, Strg-ENDE oder Schließen des
 * Fensters ABORTED, die Tastenfolge Strg-T, Strg-E, Strg-S, Strg-T sofort COMPLETED. Bei
 * Untätigkeit über Test.dbMaxWaitTime Sekunden (wenn das FeatureSet das vorsieht) endet der
 * Test mit SUSPENDED, falls Unterbrechen erlaubt ist, sonst mit ABORTED.
 * <p>
 * Gespeicherte Antworten (fortgesetzte Sitzung, Zurückblättern) werden beim Anzeigen wieder
 * eingesetzt; die Durchführung beginnt immer beim ersten Haltepunkt. Bei COMPLETED werden die
 * Antworten von Frageknoten entfernt, die nicht auf dem durchlaufenen Pfad liegen.
 */
public class TestPerformanceDialog extends JDialog {

	/** Sekunden bis zum automatischen Schließen des Testende-Fensters */
	public static final int END_COUNTDOWN_SECONDS = 10;

	private static final String CARD_NODE = "node";
	private static final String CARD_END = "end";

	private final TestProperties tp;
	private final Test test;
	private final FeatureSet featureSet;

	/** Ergebnis; null solange der Test läuft */
	private TestCompleteState state = null;

	/** angezeigter Haltepunkt, null während das Testende-Fenster gezeigt wird */
	private BaseNode currentNode = null;
	/** bereits verlassene Haltepunkte (ältester zuerst) */
	private final LinkedList<BaseNode> history = new LinkedList<BaseNode>();
	/** Anzahl der Schritte, die der Nutzer hinter dem weitesten Stand zurückliegt */
	private int backDepth = 0;

	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cardPanel = new JPanel(cardLayout);
	private final JScrollPane nodeScrollPane = new JScrollPane();
	private final JLabel endTextLabel = new JLabel();
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	final JButton backButton = new JButton("Zurück");
	final JButton nextButton = new JButton("Weiter");
	final JButton suspendButton = new JButton();
	final JButton preliminaryEndButton = new JButton("Test beenden");
	final JButton infoButton = new JButton("Zusatzinfo");
	final JButton endOkButton = new JButton();
	final JButton endCorrectButton = new JButton();

	private Timer endCountdownTimer;
	private int endSecondsLeft;
	private Timer inactivityTimer;
	private AWTEventListener activityListener;
	/** zuletzt mit Strg getippte Buchstaben (für Strg-TEST) */
	private String ctrlSequence = "";

	/**
	 * Führt den Test durch: zeigt den modalen Dialog und blockiert bis zum Ende der
	 * Durchführung.
	 *
	 * @param tp Testdaten mit Test, Testbaum, Testsitzung und AnswerStore.
	 * @return COMPLETED, SUSPENDED oder ABORTED.
	 */
	public static TestCompleteState startTestPerformanceDialog(final TestProperties tp) {
		final TestPerformanceDialog[] dialog = new TestPerformanceDialog[1];
		Runnable r = new Runnable() {
			public void run() {
				dialog[0] = new TestPerformanceDialog(tp);
				try {
					dialog[0].begin();
				}
				catch (RuntimeException e) {
					dialog[0].dispose();
					throw e;
				}
				if (dialog[0].state == null) {
					dialog[0].setVisible(true);
				}
				else {
					dialog[0].dispose();
				}
			}
		};
		if (EventQueue.isDispatchThread()) {
			r.run();
		}
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return TestCompleteState.ABORTED;
			}
			catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				if (e.getCause() instanceof Error) {
					throw (Error) e.getCause();
				}
				throw new RuntimeException(e.getCause());
			}
		}
		return dialog[0].state;
	}

	public TestPerformanceDialog(TestProperties tp) {
		super((java.awt.Frame) null, true);
		this.tp = tp;
		this.test = tp.getTest();
		this.featureSet = tp.featureSet != null ? tp.featureSet : FeatureSet.STANDALONE_SHORT;
		setTitle(test != null && test.dbTestName != null ? test.dbTestName : "Testdurchführung");
		setName("testPerformanceDialog");
		jbInit();
	}

	private void jbInit() {
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Schließen des Fensters bricht den Test ab
				finish(TestCompleteState.ABORTED);
			}
		});

		nodeScrollPane.setName("nodeScrollPane");
		nodeScrollPane.getVerticalScrollBar().setUnitIncrement(16);
		cardPanel.add(nodeScrollPane, CARD_NODE);

		// Testende-Fenster
		JPanel endPanel = new JPanel(new BorderLayout());
		endPanel.setName("endPanel");
		endTextLabel.setName("endTextLabel");
		endTextLabel.setHorizontalAlignment(JLabel.CENTER);
		endPanel.add(endTextLabel, BorderLayout.CENTER);
		JPanel endButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		endOkButton.setName("endOkButton");
		endOkButton.setText(featureSet.getTestFinishedWindowButtonOk());
		endOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish(TestCompleteState.COMPLETED);
			}
		});
		endCorrectButton.setName("endCorrectButton");
		endCorrectButton.setText(featureSet.getTestFinishedWindowButtonCorrect());
		endCorrectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				correct();
			}
		});
		endButtons.add(endOkButton);
		endButtons.add(endCorrectButton);
		endPanel.add(endButtons, BorderLayout.SOUTH);
		cardPanel.add(endPanel, CARD_END);

		// Navigation
		infoButton.setName("infoButton");
		infoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAdditionalInfo();
			}
		});
		suspendButton.setName("suspendButton");
		suspendButton.setText(featureSet.getTestSuspendButton());
		suspendButton.setVisible(test != null && test.dbSuspendOfTestAllowed);
		suspendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				suspend();
			}
		});
		preliminaryEndButton.setName("preliminaryEndButton");
		preliminaryEndButton.setVisible(test != null && test.dbPreliminaryEndOfTestAllowed);
		preliminaryEndButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				preliminaryEnd();
			}
		});
		backButton.setName("backButton");
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				back();
			}
		});
		nextButton.setName("nextButton");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		buttonPanel.add(infoButton);
		buttonPanel.add(suspendButton);
		buttonPanel.add(preliminaryEndButton);
		buttonPanel.add(backButton);
		buttonPanel.add(nextButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(cardPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Tastenkürzel: Strg-ENDE bricht ab, Strg-T,E,S,T schließt vollständig ab
		JComponent root = getRootPane();
		bindKey(root, KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK), "abort", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				finish(TestCompleteState.ABORTED);
			}
		});
		bindCtrlLetter(root, KeyEvent.VK_T, 'T');
		bindCtrlLetter(root, KeyEvent.VK_E, 'E');
		bindCtrlLetter(root, KeyEvent.VK_S, 'S');

		setPreferredSize(new Dimension(900, 650));
		pack();
		SwingUtil.centerWindow(this);
	}

	private void bindKey(JComponent c, KeyStroke ks, String name, AbstractAction action) {
		c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, name);
		c.getActionMap().put(name, action);
	}

	private void bindCtrlLetter(JComponent c, int keyCode, final char letter) {
		bindKey(c, KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK), "ctrl" + letter, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ctrlSequence = (ctrlSequence + letter);
				if (ctrlSequence.length() > 4) {
					ctrlSequence = ctrlSequence.substring(ctrlSequence.length() - 4);
				}
				if (ctrlSequence.equals("TEST")) {
					ctrlSequence = "";
					finish(TestCompleteState.COMPLETED);
				}
			}
		});
	}

	/**
	 * Bereitet den Testbaum vor und zeigt den ersten Haltepunkt (oder gleich das Testende).
	 */
	void begin() {
		BaseNode root = tp.getTheTestTree();
		if (root == null) {
			System.err.println("Testdurchführung: kein Testbaum vorhanden.");
			state = TestCompleteState.ABORTED;
			return;
		}
		root.prepareTest(tp);
		startInactivityTimer();
		BaseNode first = root.getFirstStopNode();
		showStopNodeOrFollowing(first);
	}

	// ------------------------------------------------------------------ Navigation

	/**
	 * Zeigt node oder, falls er kein Panel liefert, den nächsten anzeigbaren Haltepunkt; ohne
	 * weiteren Haltepunkt das Testende-Fenster.
	 */
	private void showStopNodeOrFollowing(BaseNode node) {
		int guard = 0;
		while (node != null) {
			MyTextPane2 panel = node.getNodePanel();
			if (panel != null) {
				showNode(node, panel);
				return;
			}
			// nicht anzeigbar: übergehen
			node = node.getNextStopNode();
			if (++guard > 100000) {
				node = null;
			}
		}
		showEndWindow();
	}

	/**
	 * Zeigt das Panel des Haltepunkts und setzt gespeicherte Antworten wieder ein.
	 */
	private void showNode(BaseNode node, MyTextPane2 panel) {
		currentNode = node;
		nodeScrollPane.setViewportView(panel);
		AnswerFassade fassade = node.getAnswerFassade();
		if (fassade != null) {
			fassade.setPerformanceDialog(this);
		}
		// gespeicherte Antworten (Fortsetzung, Zurückblättern) wieder einsetzen
		if (tp.answerStore != null) {
			if (node instanceof QuestionNode) {
				if (fassade != null) {
					MultipleAnswers ma = tp.answerStore.getAnswer((QuestionNode) node);
					if (ma != null) {
						fassade.setMultipleAnswers(ma);
					}
				}
			}
			else {
				node.setAnswersFromAnswerStore(tp.answerStore);
			}
		}
		cardLayout.show(cardPanel, CARD_NODE);
		updateButtons();
		cardPanel.revalidate();
		cardPanel.repaint();
		nodeScrollPane.getVerticalScrollBar().setValue(0);
		if (fassade != null) {
			fassade.fassadeOnScreenAction();
		}
		if (panel.focusComponent != null) {
			panel.focusComponent.requestFocusInWindow();
		}
		else {
			nextButton.requestFocusInWindow();
		}
	}

	private void updateButtons() {
		boolean onNode = (currentNode != null) && (state == null);
		nextButton.setEnabled(onNode);
		backButton.setEnabled(onNode && isBackAllowed());
		infoButton.setVisible(onNode && currentNode.isAdditionalInfoAvailable());
		suspendButton.setEnabled(state == null);
		preliminaryEndButton.setEnabled(onNode);
		getRootPane().setDefaultButton(onNode ? nextButton : endOkButton);
	}

	/**
	 * Zurückblättern ist bis zu Test.dbMaxReviewSteps Schritte hinter den weitesten Stand
	 * erlaubt (0: nicht erlaubt).
	 */
	private boolean isBackAllowed() {
		long max = (test != null) ? test.dbMaxReviewSteps : 0;
		return !history.isEmpty() && (backDepth < max);
	}

	/**
	 * "Weiter": prüft die Antwort, legt sie ab und geht zum nächsten Haltepunkt.
	 */
	void next() {
		if (currentNode == null || state != null) {
			return;
		}
		BaseNode node = currentNode;
		if (node.isQuestionNode() && !node.isAnswerValid()
				&& !TestRuntimeConfig.getInstance().isSkipQuestionsAllowed()) {
			JOptionPane.showMessageDialog(this,
				"Bitte beantworten Sie die Frage, bevor Sie fortfahren.",
				"Antwort fehlt",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		storeAnswers(node);
		history.addLast(node);
		if (backDepth > 0) {
			backDepth--;
		}
		showStopNodeOrFollowing(node.getNextStopNode());
	}

	/**
	 * "Zurück": geht zum vorigen Haltepunkt; gültige Antworten des aktuellen bleiben erhalten.
	 */
	void back() {
		if (currentNode == null || state != null || !isBackAllowed()) {
			return;
		}
		if (currentNode.isQuestionNode() && currentNode.isAnswerValid()) {
			storeAnswers(currentNode);
		}
		backDepth++;
		showStopNodeOrFollowing(history.removeLast());
	}

	/**
	 * "Korrigieren" im Testende-Fenster: zurück zum letzten Haltepunkt.
	 */
	void correct() {
		stopEndCountdown();
		if (history.isEmpty()) {
			// nichts zu korrigieren
			finish(TestCompleteState.COMPLETED);
			return;
		}
		showStopNodeOrFollowing(history.removeLast());
	}

	/**
	 * Vorzeitiges Testende (nur wenn der Test es erlaubt): Antworten übernehmen, dann
	 * Testende-Fenster.
	 */
	void preliminaryEnd() {
		if (currentNode == null || state != null) {
			return;
		}
		int answer = JOptionPane.showConfirmDialog(this,
			"Möchten Sie den Test jetzt vorzeitig beenden?",
			"Vorzeitiges Testende",
			JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		if (!currentNode.isQuestionNode() || currentNode.isAnswerValid()) {
			storeAnswers(currentNode);
		}
		history.addLast(currentNode);
		showEndWindow();
	}

	/**
	 * "Unterbrechen": gültige Antworten des aktuellen Haltepunkts übernehmen, SUSPENDED.
	 */
	void suspend() {
		if (state != null) {
			return;
		}
		if (currentNode != null && currentNode.isQuestionNode() && currentNode.isAnswerValid()) {
			storeAnswers(currentNode);
		}
		finish(TestCompleteState.SUSPENDED);
	}

	/**
	 * Übernimmt die Antworten des Haltepunkts in den AnswerStore. Ein Knoten, der weitere
	 * Frageknoten darstellt (z.B. Doppelfrage), verliert vorher deren alte Antworten; ohne
	 * Antwort (Überspringen erlaubt) wird eine alte Antwort entfernt.
	 */
	private void storeAnswers(BaseNode node) {
		if (tp.answerStore == null) {
			return;
		}
		AnswerFassade fassade = node.getAnswerFassade();
		if (fassade == null) {
			return;
		}
		if (node instanceof QuestionNode) {
			tp.answerStore.removeAnswer((QuestionNode) node);
		}
		else {
			for (BaseNode d : node.findNodes(QuestionNode.class)) {
				tp.answerStore.removeAnswer((QuestionNode) d);
			}
		}
		List maList = fassade.getMultipleAnswersList();
		if (maList == null) {
			return;
		}
		for (Iterator it = maList.iterator(); it.hasNext();) {
			MultipleAnswers ma = (MultipleAnswers) it.next();
			if (ma == null || ma.node == null) {
				continue;
			}
			if (ma.answers != null && ma.answers.length > 0) {
				tp.answerStore.setAnswer(ma);
			}
		}
	}

	/**
	 * Beim vollständigen Abschluss: entfernt die Antworten von Frageknoten, die nicht auf dem
	 * durchlaufenen Pfad liegen (z.B. Zweige, die nach einem Zurückblättern nicht mehr gelten,
	 * oder aus einer unterbrochenen Sitzung geladene). Antworten ohne Knoten bleiben.
	 */
	private void removeAnswersOffPath() {
		if (tp.answerStore == null) {
			return;
		}
		Set<BaseNode> onPath = new HashSet<BaseNode>();
		for (BaseNode n : history) {
			onPath.add(n);
			if (!(n instanceof QuestionNode)) {
				onPath.addAll(n.findNodes(QuestionNode.class));
			}
		}
		for (Iterator it = tp.answerStore.getAnswerList().iterator(); it.hasNext();) {
			MultipleAnswers ma = (MultipleAnswers) it.next();
			if (ma.node != null && !onPath.contains(ma.node)) {
				tp.answerStore.removeAnswer(ma.node);
			}
		}
	}

	private void showAdditionalInfo() {
		if (currentNode == null) {
			return;
		}
		ShowTextDialog d = new ShowTextDialog(this, "Zusatzinfo", "", currentNode.getAdditionalInfo());
		d.setEditable(false);
		d.setCopy2ClipboardEnabled(false);
		d.setModal(true);
		d.pack();
		SwingUtil.centerWindow(d);
		d.setVisible(true);
	}

	// ------------------------------------------------------------------ Testende

	private void showEndWindow() {
		currentNode = null;
		cardLayout.show(cardPanel, CARD_END);
		endSecondsLeft = END_COUNTDOWN_SECONDS;
		stopEndCountdown();
		updateEndText();
		updateButtons();
		endOkButton.requestFocusInWindow();
		endCountdownTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				endSecondsLeft--;
				if (endSecondsLeft <= 0) {
					finish(TestCompleteState.COMPLETED);
				}
				else {
					updateEndText();
				}
			}
		});
		endCountdownTimer.start();
	}

	private void updateEndText() {
		String text;
		try {
			text = String.format(featureSet.getTestFinishedWindowText(), Integer.valueOf(endSecondsLeft));
		}
		catch (RuntimeException e) {
			text = featureSet.getTestFinishedWindowText();
		}
		setTitle(featureSet.getTestFinishedWindowTitle());
		endTextLabel.setText(SwingUtil.HTML_PREFIX + SwingUtil.convertCustomTags2HTMLTags(text, true) + SwingUtil.HTML_SUFFIX);
	}

	private void stopEndCountdown() {
		if (endCountdownTimer != null) {
			endCountdownTimer.stop();
			endCountdownTimer = null;
		}
		if (test != null && test.dbTestName != null) {
			setTitle(test.dbTestName);
		}
	}

	// ------------------------------------------------------------------ Untätigkeit

	private void startInactivityTimer() {
		if (test == null || test.dbMaxWaitTime <= 0 || !featureSet.isPerformerAutoCloseAfterMaxTimeEnabled()) {
			return;
		}
		inactivityTimer = new Timer((int) Math.min(Integer.MAX_VALUE, test.dbMaxWaitTime * 1000L), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (state != null || currentNode == null) {
					return;
				}
				System.out.println("Max. Wartezeit überschritten, Test wird beendet.");
				if (test.dbSuspendOfTestAllowed) {
					suspend();
				}
				else {
					finish(TestCompleteState.ABORTED);
				}
			}
		});
		inactivityTimer.setRepeats(false);
		inactivityTimer.start();
		activityListener = new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (inactivityTimer != null && (event.getID() == KeyEvent.KEY_PRESSED
						|| event.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED)) {
					inactivityTimer.restart();
				}
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(activityListener,
			AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}

	// ------------------------------------------------------------------ Ende

	/**
	 * Beendet die Durchführung mit dem angegebenen Zustand und schließt den Dialog.
	 */
	void finish(TestCompleteState s) {
		if (state != null) {
			return;
		}
		state = s;
		stopEndCountdown();
		if (inactivityTimer != null) {
			inactivityTimer.stop();
			inactivityTimer = null;
		}
		if (activityListener != null) {
			Toolkit.getDefaultToolkit().removeAWTEventListener(activityListener);
			activityListener = null;
		}
		if (s == TestCompleteState.COMPLETED) {
			if (currentNode != null) {
				// Strg-TEST: gültige Antworten des aktuellen Haltepunkts übernehmen
				if (!currentNode.isQuestionNode() || currentNode.isAnswerValid()) {
					storeAnswers(currentNode);
				}
				history.addLast(currentNode);
				currentNode = null;
			}
			removeAnswersOffPath();
		}
		dispose();
	}
}
