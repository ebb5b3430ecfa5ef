/*
 * A tree node for one test item that builds the Swing panel showing the item's question and its
 * answer controls. getNodePanel loads the item and its instructions through the persister factory,
 * picks an answer facade from the item's answer mode code, lays out instruction, question, scale
 * panel and an optional free comment area, and may preselect answers copied from an earlier
 * performance or another test. The facade is kept on the node, so isAnswerValid gives a useful
 * result only after getNodePanel has built it, and resetNodePanel discards it. The node also
 * stores combined-question flags through an attribute map and collects answer names referenced in
 * its question and instruction texts.
 */
package testtree;

import entity.Answer;
import entity.AnswerScalePoint;
import entity.Instruction;
import entity.Item;
import entity.MultipleAnswers;
import entity.Test;
import entity.TreeNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import persister.PersisterFactory;

import testtree.answerfassades.AnswerFassade;
import testtree.answerfassades.CascadedAnswersFassade;
import testtree.answerfassades.DirectInputAnswerFassade;
import testtree.answerfassades.ListBoxAnswerFassade;
import testtree.answerfassades.RadioAnswerFassade;
import testtree.answerfassades.SliderAnswerFassade;

import util.MyTextPane;
import util.MyTextPane2;
import util.SQLString;
import util.SwingUtil;

public class QuestionNode extends BaseNode {
	
	

	/**
	 * Three rules are checked in order. With identical-item suppression and an answer store, the
	 * node stops only if the item has not been answered yet. With sustain-from-test and suppressed
	 * display, it stops only if no answer can be copied from the other test. Otherwise
	 * displayability decides.
	 */
	public boolean isStopNode() {
		Item item = getItem(); 
		if (item.dbSuppressIdenticalItems && testProperties != null && testProperties.answerStore != null) {
			// answer sustain has been done earlier (filling out the answerStore) so now its a question of whether
			// the question is answerable again or not.
			return !testProperties.answerStore.checkItemAlreadyAnswered(getItem());
		}
		
		if (isAnswerSustainFromTestEnabled() && item.dbSuppressDisplayOfCopiedAnswer && testProperties != null && testProperties.persisterFactory != null) {
			if (testProperties.persisterFactory.getAnswerPersister().retrieveAnswerFromOtherTest(testProperties, this) != null) {
				return false;
			} else {
				return true;
			}
		}
		return isDisplayable();
	}
	
	public boolean isQuestionNode() {
		return true;
	}
	
	/**
	 * Returns true only when a facade exists, it yields at least one MultipleAnswers, and every
	 * one of them holds at least one Answer. For example, two entries of which one has an empty
	 * answers array give false.
	 */
	public boolean isAnswerValid() {
		AnswerFassade answerFassade = getAnswerFassade();
		if (answerFassade == null)
			return false;
		java.util.List answers = answerFassade.getMultipleAnswersList();
		if (answers == null || answers.size() == 0)
			return false;
		boolean valid = true;
		Iterator multiAnswerIter = answers.iterator();
		while (multiAnswerIter.hasNext()) {
			MultipleAnswers multiAnswer = (MultipleAnswers)multiAnswerIter.next();
			valid &= multiAnswer.answers != null && multiAnswer.answers.length > 0;
		}
		return valid;
	}
	

	/**
	 * Formatting is first stripped by getRawText, so text that holds only markup or whitespace
	 * counts as no additional info.
	 */
	public boolean isAdditionalInfoAvailable() {
		String addInfo = util.SwingUtil.getRawText(getAdditionalInfo(), true);
		return addInfo != null && !addInfo.trim().equals("");
	}

	
	public String getAdditionalInfo() {
		Item item = getItem();
		if (item == null)
			return "";
		return item.dbAdditionalExplanation;
	}


	/**
	 * The facade must be created before any layout step, because its scale panel is embedded into
	 * the description text or added after the question. The local nodePanel shadows the field and
	 * is written to it only at the end. If either sustain step turns displayability off, the field
	 * ends up null and the method returns null.
	 */
	public util.MyTextPane2 getNodePanel() {
		
		if (!isDisplayable()) {
			nodePanel = null;
			return null;
		} 

		util.MyTextPane2 nodePanel = new util.MyTextPane2();
		nodePanel.setOpaque(false);
		
		PersisterFactory pf = getPersisterFactory();
		Item item = getItem();
		
		// Prepare the panel for all needed components depending on the setting of the answer modes
		Instruction itemInstruction = pf.getInstruction(item.dbTestId, item.dbItemInstructionNo);

		// Creating answer fassade as appropriate to the answer mode

		setAnswerFassade(createAnswerFassade());

		JComponent answerScalePanel = null;
		
		if (getAnswerFassade() != null) {
			answerScalePanel = getAnswerFassade().getAnswerScalePanel();
			answerScalePanel.setOpaque(false);
		
			if (answerScalePanel != null) {
				// With exactly one scale point there is nothing to choose, so that point's value
				// is set as the answer and the scale panel is hidden. A later sustain step can
				// still overwrite it.
				List<AnswerScalePoint> scalePoints = getPersisterFactory().getAnswerScalePoints(item);
				if (scalePoints != null && scalePoints.size() == 1) {
					// we have only one scale point -> answer is automatic!
					MultipleAnswers ma = new MultipleAnswers(this);
					ma.answers = new Answer[1];
					ma.answers[0] = new Answer(this, 0L, scalePoints.get(0).dbScaleValue, "");
					getAnswerFassade().setMultipleAnswers(ma);
					answerScalePanel.setVisible(false);
				}
			}
		}

		// In "AI" mode the question is already the heading inside the answer panel (see
		// createDisplayScale), so only the instruction text is shown here, joined with the scale
		// panel. An empty string stands in when there is no instruction.
		if (item.dbAnswerMode.equals("AI")) {
			if (itemInstruction != null) {
				nodePanel.add(getDescriptionText(itemInstruction.dbInstructionText, answerScalePanel));
			} else {
				nodePanel.add(getDescriptionText("", answerScalePanel));
			}
		} else {
			
			if (itemInstruction != null) {
				nodePanel.add(getDescriptionText(itemInstruction.dbInstructionText));
			}
			
			String question = item.dbItemQuestion;
			// In "AF" mode the question and scale panel form one description component. In every
			// other mode the question is shown on its own, followed by the scale panel.
			if (item.dbAnswerMode.equals("AF")) {
				nodePanel.add(getDescriptionText(question, answerScalePanel));			
			} else {
				JComponent dt = getDescriptionText(question);
				dt.setOpaque(false);
				nodePanel.add(dt);
				if (answerScalePanel != null) 
					nodePanel.add(answerScalePanel);
			}

		}
		

		Instruction intermediateInstruction = 
			pf.getInstruction(item.dbTestId, item.dbIntermediateInstructionNo);
		if (intermediateInstruction != null) {
			nodePanel.add(getDescriptionText(intermediateInstruction.dbInstructionText));
		}
		
		// provide free comment field (only an answer panel stores it)
		if (item.dbFreeComments && getAnswerFassade() != null) {
			// The text area is handed to the facade inside getFreeCommentPanel, so the facade can
			// store the comment with the answer.
			JPanel fcp = getFreeCommentPanel(getAnswerFassade());
	
			nodePanel.add(fcp);
			
			// A hidden scale panel means the answer was set automatically, so keyboard focus goes
			// straight to the comment field.
			if (answerScalePanel != null && !answerScalePanel.isVisible())
				nodePanel.focusComponent = getAnswerFassade().getFreeCommentField();
		}
		
		// setMultipleAnswers reports whether a retrieved answer was actually applied. Only then is
		// the node marked as sustained and the optional red notice added, in singular or plural
		// wording depending on the number of answers.
		if (item.dbAnswerSustain && getAnswerFassade() != null) { // answer sustain feature for current test
			// Will be a instance of class MultipleAnswers
			MultipleAnswers ma = getPersisterFactory().getAnswerPersister().retrieveAnswerFromPreviousPerformance(testProperties, this); 
			if (getAnswerFassade().setMultipleAnswers(ma)) {
				setAnswerSustained(true);
				if (isDisplayAnswerSustainText()) {
					JLabel infoText = 
						new JLabel(
								ma.answers.length == 1 ? 
										"Die Antwort, die Sie beim letzten mal gegeben haben, ist bereits vorselektiert." :
										"Die Antworten, die Sie beim letzten mal gegeben haben, sind bereits vorselektiert." 
						);
					infoText.setForeground(Color.RED);
					nodePanel.add(infoText);
				}
				if (item.dbSuppressDisplayOfCopiedAnswer)
					setDisplayable(false);
			}
			
		}
		
		// This runs after the previous-performance step, so if both apply, the answer copied from
		// the other test replaces the earlier one.
		if (isAnswerSustainFromTestEnabled() && getAnswerFassade() != null) { // answer sustain feature for single items; answer from other test
			MultipleAnswers ma = getPersisterFactory().getAnswerPersister().retrieveAnswerFromOtherTest(testProperties, this);
			if (getAnswerFassade().setMultipleAnswers(ma)) {
				setAnswerSustained(true);
				if (isDisplayAnswerSustainText()) {
					JLabel infoText = new JLabel(
						ma.answers.length == 1 ? 
							"Die Antwort, die Sie beim Test '" + item.dbAnswerSustainFromTest + "' gegeben haben, ist bereits vorselektiert." :
							"Die Antworten, die Sie beim Test '" + item.dbAnswerSustainFromTest + "' gegeben haben, sind bereits vorselektiert."
					);
						
					infoText.setForeground(Color.RED);
					nodePanel.add(infoText);
				}
				if (item.dbSuppressDisplayOfCopiedAnswer)
					setDisplayable(false);
				
			}
			
		}

		if (!isDisplayable())
			nodePanel = null;

		this.nodePanel = nodePanel;
		if (nodePanel != null)
			nodePanel.validate();
		return nodePanel;
	}
	
	/**
	 * Enabled only when the item names a source test. A null name or one that is blank after
	 * trimming disables it.
	 */
	private boolean isAnswerSustainFromTestEnabled() {
		Item item = getItem();
		if (item.dbAnswerSustainFromTest== null || "".equals(item.dbAnswerSustainFromTest.trim()))
			return false;
		return true;
	}
	
	
	/**
	 * Builds a single-row panel: the label takes 30% and the scrolling four-row, word-wrapped text
	 * area takes 70% of the extra width. A missing or blank configured label falls back to the
	 * default "Zusatzkommentar:".
	 */
	private JPanel getFreeCommentPanel(AnswerFassade af) {

		String label = getItem().dbFreeCommentLabel;

		if (label == null || label.trim().length() == 0)
			label = "Zusatzkommentar:";

		JLabel commentLabel = new JLabel("<html>" + label + "</html>");
		

		JTextArea commentTextArea = new JTextArea(4, 40);
		commentTextArea.setLineWrap(true);
		commentTextArea.setWrapStyleWord(true);

		JScrollPane commentScrollPane = new JScrollPane(commentTextArea);

		JPanel commentPanel = new JPanel(new GridBagLayout());
		commentPanel.setOpaque(false);
		GridBagConstraints gbc = getGridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = 0;
		gbc.weightx = 0.3;
		gbc.weighty = 0.1;
		gbc.fill = GridBagConstraints.BOTH;
		commentPanel.add(commentLabel, gbc);
		gbc.weightx = 0.7;
		gbc.weighty = 1;
		commentPanel.add(commentScrollPane, gbc);
		af.setFreeCommentField(commentTextArea);
		return commentPanel;

	}

	
	/**
	 * The first letter of the answer mode decides the builder: "A..." leads to a displayed scale
	 * and "D..." to direct input. Any other mode returns null, and getNodePanel then adds no
	 * answer controls.
	 */
	private AnswerFassade createAnswerFassade() {
		Item item = getItem();
		// Creating panel as appropriate to the answermode
		getPersisterFactory().getAnswerScale(item);
		AnswerFassade answerFassade = null;
		List<AnswerScalePoint> scalePoints =
			getPersisterFactory().getAnswerScalePoints(item);
		if (item.dbAnswerMode.startsWith("A"))
			answerFassade = createDisplayScale(item, scalePoints);
		if (item.dbAnswerMode.startsWith("D"))
			answerFassade = createDirectInput(item, scalePoints);
		return answerFassade;
	}
	
	
	
	/**
	 * True when the node is a double-question primary, a parallel answer, or has a positive
	 * cascade depth.
	 */
	private boolean isCombinedAnswerNode() {
		if (! isDoubleQuestionPrimaryNode() && ! isParallelAnswer() && getCascadedQuestionDepth() <= 0)
			return false;
		return true;
	}

	/**
	 * The mode code is compared case-insensitively. "AR", "AF" and "AI" give checkboxes when
	 * several answers are allowed and radio buttons otherwise, with "AI" also using the question
	 * as heading. "AK", "AD" and "AA" give the cascading, discrete-slider and analog-slider
	 * builders. Any other code returns null.
	 */
	private AnswerFassade createDisplayScale(
			Item item, List<AnswerScalePoint> scalePoints) {
	
		// Create panel as appropriate to the answer mode
		AnswerFassade answerFassade = null;

		
		if (item.dbAnswerMode.equalsIgnoreCase("AR")
			|| item.dbAnswerMode.equalsIgnoreCase("AF"))
		{
			if (item.dbMultiAnswerAllowed) {
				answerFassade = createListBoxPanel(scalePoints, null);
			} else {
				// Create Radio Buttons
				answerFassade = createRadioPanel(scalePoints, null);
			}
		} else if (item.dbAnswerMode.equalsIgnoreCase("AI")) {
			if (item.dbMultiAnswerAllowed) {
				answerFassade = createListBoxPanel(scalePoints, item.dbItemQuestion);
			} else {
				// Create Radio Buttons
				answerFassade = createRadioPanel(scalePoints, item.dbItemQuestion);
			}
		} else if (item.dbAnswerMode.equalsIgnoreCase("AK")) {
			// Cascaded answer mode
			answerFassade = createCascadingAnswer(scalePoints);
		} else if (item.dbAnswerMode.equalsIgnoreCase("AD")) {
			// Discrete slider display
			answerFassade = createDisjunctSlider(scalePoints);
		} else if (item.dbAnswerMode.equalsIgnoreCase("AA")) {
			// Analog slider display
			answerFassade = createFloatingSlider(scalePoints);
		}
		return answerFassade;
	}

	



	/**
	 * A static counter shared by all nodes that numbers each cascaded mouse listener for its debug
	 * output.
	 */
	private static int nextListenerNo = 1;
	
	/**
	 * On mouse press it marks the pressed button as the facade's current answer component and then
	 * shows the node's popup menu at the click position, so a menu choice is applied to that
	 * button.
	 */
	class CascadedAnswerButtonMouseListener extends MouseAdapter {
		private CascadedAnswersFassade caf;
		private int listenerNo; 
		
		public CascadedAnswerButtonMouseListener(CascadedAnswersFassade caf) {
			this.listenerNo = nextListenerNo++;
			this.caf = caf;
		}
		
		public void mousePressed(MouseEvent e) {
			System.out.println("### Mouse Listener Nr. " + listenerNo);
			System.out.println("CAF: " + caf);
			System.out.println("Komponente: " + e.getComponent());
			caf.setCurrentAnswerComponent((JComponent)e.getComponent());
			// popupMenu is read from the enclosing node at press time, so it shows whichever menu
			// the latest createCascadingAnswer call built.
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	/**
	 * Passes the pressed delete button and the owning node to the facade, which removes the
	 * matching answer.
	 */
	class CascadedDeleteButtonActionListener implements ActionListener {
		private CascadedAnswersFassade caf;
		private QuestionNode thisQN; 
		
		public CascadedDeleteButtonActionListener(CascadedAnswersFassade caf, QuestionNode thisQN) {
			this.caf = caf;
			this.thisQN = thisQN;
		}
		
		public void actionPerformed(ActionEvent e) {
			caf.removeAnswer(thisQN, (JButton)e.getSource());
		}
	}

	
	private boolean doubleQuestionPrimaryNode;
	private boolean doubleQuestionSecondaryNode;
	private boolean parallelAnswer;
	/**
	 * Together with the two double-question flags and parallelAnswer, this is copied to and from
	 * attributeMap by the refresh methods.
	 */
	int cascadedQuestionDepth;

	
	JPopupMenu popupMenu;
	
	/**
	 * Builds a fixed pool of answer/delete button pairs in two columns. Only the first answer
	 * button starts visible; the facade is given both arrays, so it controls which further pairs
	 * appear. All answer buttons share one mouse listener and all delete buttons share one action
	 * listener.
	 */
	private AnswerFassade createCascadingAnswer(List<AnswerScalePoint> scalePoints) {
		JPanel p = new JPanel();
		GridBagLayout gl = new GridBagLayout();
		p.setLayout(gl);
		GridBagConstraints gbc = getGridBagConstraints();
		gbc.gridx = 0;
		// Each pair added in the loop goes onto its own row.
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipady = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		popupMenu = new JPopupMenu();
		
		// Multi Answers for that question is allowed only if multiple answers are allowed for the question
		int bcnt = getItem().dbMultiAnswerAllowed ? 30 : 1; 
		
		JButton answerButtons[] = new JButton[bcnt];
		JButton deleteButtons[] = new JButton[bcnt];

		for (int i = 0; i < answerButtons.length; i++) {
			answerButtons[i] = new JButton("Antworten");
			answerButtons[i].setMnemonic('A');
			answerButtons[i].setVisible(false);
			answerButtons[i].setDefaultCapable(false);
			
			
			deleteButtons[i] = new JButton("Antwort entfernen");
			deleteButtons[i].setVisible(false);
			deleteButtons[i].setDefaultCapable(false);
		}
		answerButtons[0].setVisible(true);

		CascadedAnswersFassade caf = 
			new CascadedAnswersFassade(p, this, answerButtons, deleteButtons);

		
		// Fill the popup menu with menu items according to the scale points
		Iterator iter = scalePoints.iterator();
		
		// MenuHelper adds one entry per scale point, each tied to the facade and this node.
		while (iter.hasNext()) {
			AnswerScalePoint sp = (AnswerScalePoint)iter.next();
			MenuHelper.insertIntoPopup(popupMenu, sp, caf, this);
		}
		
		// Register something that pops up the menu if someone clicks one of the answer buttons
		MouseListener answerButtonMouseListener = new CascadedAnswerButtonMouseListener(caf);
		ActionListener deleteButtonActionListener = new CascadedDeleteButtonActionListener(caf, this);
		

		for (int i = 0; i < answerButtons.length; i++) {
			answerButtons[i].addMouseListener(answerButtonMouseListener);
			deleteButtons[i].addActionListener(deleteButtonActionListener);

			gbc.gridx = 0;
			gbc.weightx=1.0f;
			p.add(answerButtons[i], gbc);
			gbc.gridx = 1;
			gbc.weightx=0.0f;
			
			p.add(deleteButtons[i], gbc);	
		}
		return caf;
	}



	public String getScalePointDisplay(double scaleVal) {
		return AnswerFassade.getScalePointDisplay(this, scaleVal);
	}
	
	public String getScalePointDisplay(AnswerScalePoint scalePoint) {
		return AnswerFassade.getScalePointDisplay(this, scalePoint);
	}

	/**
	 * Checkboxes are not grouped, so the key action receives no ButtonGroup and toggles the
	 * pressed box itself. Each box's action command is its scale value text, which the facade can
	 * use to read back the checked values.
	 */
	private AnswerFassade createListBoxPanel(
			List<AnswerScalePoint> scalePoints, String heading) {
		KeyButtonAction rbact = new KeyButtonAction(null);
		AnswerPanelVertical answerPanel = new AnswerPanelVertical();
		if (heading != null) {
			answerPanel.setHeading(SwingUtil.setStyledText(new JLabel(), heading));
		}
		for (Iterator scalePointIter = scalePoints.iterator();
			scalePointIter.hasNext();
			) {
			AnswerScalePoint scalePoint = (AnswerScalePoint) scalePointIter.next();
			JCheckBox cb = new JCheckBox();
			SwingUtil.setStyledText(cb, getScalePointDisplay(scalePoint));
			cb.setActionCommand(SQLString.double2String(scalePoint.dbScaleValue));
			cb.setVerticalTextPosition(JCheckBox.TOP);
			cb.setVerticalAlignment(JCheckBox.TOP);
			addShortcutKey(rbact, scalePoint, cb);
			answerPanel.addScalePointComponent(cb);
		}
		return new ListBoxAnswerFassade(answerPanel, answerPanel.getAnswerPanelInside(), this);
	}
	
	/**
	 * All radio buttons share one ButtonGroup, so only one can be selected. The same group is
	 * given to the key action, which finds and clicks the matching button.
	 */
	private AnswerFassade createRadioPanel(List scalePoints, String heading) {
		ButtonGroup bg = new ButtonGroup();
		KeyButtonAction rbact = new KeyButtonAction(bg);
		AnswerPanelVertical answerPanel = new AnswerPanelVertical();
		if (heading != null) {
			answerPanel.setHeading(SwingUtil.setStyledText(new JLabel(), heading));
		}
		for (Iterator scalePointIter = scalePoints.iterator();
			scalePointIter.hasNext();
			) {
			AnswerScalePoint scalePoint = (AnswerScalePoint) scalePointIter.next();
			JRadioButton rb = new JRadioButton();
			SwingUtil.setStyledText(rb, getScalePointDisplay(scalePoint));
			rb.setActionCommand(SQLString.double2String(scalePoint.dbScaleValue));
			rb.setVerticalTextPosition(JRadioButton.TOP);
			rb.setVerticalAlignment(JRadioButton.TOP);
			bg.add(rb);
			addShortcutKey(rbact, scalePoint, rb);
			answerPanel.addScalePointComponent(rb);
		}
		return new RadioAnswerFassade(answerPanel, bg, this);
	}
	

	/**
	 * Only the item number is stored in the tree node entity; getItem later loads the item again
	 * from that number and the node's test id.
	 */
	public void setItem(Item droppedData) {
		TreeNode t = getTreeNode();
		t.dbItemNo = droppedData.dbItemNo;
	}

	boolean traverseTest() {
		return true;
	}


	/**
	 * The same action handles every shortcut key of one answer panel. With a group, it clicks the
	 * first button whose action command equals the event's command, which also fires that button's
	 * listeners. Without a group, it inverts the selection of the source button.
	 */
	private class KeyButtonAction extends AbstractAction {
		
		private ButtonGroup bg;
		
		
		KeyButtonAction(ButtonGroup bg) {
			this.bg = bg; 
		}
		public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();
				
			if (bg != null) {
				for (Enumeration bgEnum = bg.getElements(); bgEnum.hasMoreElements();) {
					AbstractButton button = (AbstractButton)bgEnum.nextElement();
					if (actionCommand.equals(button.getActionCommand())) { 
					
						button.doClick();
						break;
					}
				}
			} else {
				Object source = e.getSource();
				if (source instanceof AbstractButton) {
					AbstractButton b = (AbstractButton) source;
					b.setSelected(!b.isSelected());
				}
			}
		}
	};
	
	/**
	 * Lays the scale points out side by side, one equal-width column each with 15 pixels between
	 * columns. Each column stacks the numeric value, a radio button and the answer text. Clicking
	 * the number or the text clicks the radio button.
	 */
	private AnswerFassade createDisjunctSlider(List<AnswerScalePoint> scalePoints) {
		// Discrete slider display
		ButtonGroup bg = new ButtonGroup();
		KeyButtonAction rbact = new KeyButtonAction(bg);

		JPanel answerPanel = new JPanel(new GridLayout(1, 0, 15, 0));

		// Build components from scale points
		int noScalePoints = scalePoints.size();
		for (Iterator scalePointIter = scalePoints.iterator(); scalePointIter.hasNext();) {
			AnswerScalePoint scalePoint = (AnswerScalePoint) scalePointIter.next();
			final JRadioButton rb = new JRadioButton();
			
			MouseListener labelMouseListener = 
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						rb.doClick();
					}
				};

			addShortcutKey(rbact, scalePoint, rb);

			bg.add(rb);

			rb.setHorizontalAlignment(SwingConstants.CENTER);
			JPanel singleScalePointPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.HORIZONTAL;

			
			JLabel scaleValueLabel = 
				new JLabel("<html><center>" + 
							SQLString.double2String(scalePoint.dbScaleValue) +
						   "</center></html>");

			scaleValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			scaleValueLabel.addMouseListener(labelMouseListener);
			// When numeric values are not to be shown, the label stays in place with empty text,
			// so the columns keep the same layout.
			if (! getItem().dbShowNumericScaleValue) 
				scaleValueLabel.setText("");

			singleScalePointPanel.add(scaleValueLabel, gbc);
			
			singleScalePointPanel.add(rb, gbc);

			MyTextPane answerLabel = 
				SwingUtil.createTextPaneSimilar2JLabel();

			SwingUtil.setStyledText(answerLabel, scalePoint.dbAnswerText);

			SwingUtil.centerTextInTextPane(answerLabel);
			
			
			// The 700 pixels are shared evenly among the columns; for example, 5 scale points give
			// each text 140 pixels. The division sits inside the loop, so the count is at least 1
			// there.
			answerLabel.setPreferredWidth(
					700 / noScalePoints); 
			answerLabel.addMouseListener(labelMouseListener);
			
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			singleScalePointPanel.add(answerLabel, gbc);
			answerPanel.add(singleScalePointPanel);
		}
		return new RadioAnswerFassade(answerPanel, bg, this);
	}
	/**
	 * The action command and the action map key are both the scale value text, so every button
	 * reaches the shared action. Digit shortcuts are added only for whole values from 0 to 9 and
	 * only when the item has no free comment field. For example, value 3.0 binds both the 3 key
	 * and numpad 3, while 2.5 or 12 get none.
	 */
	private void addShortcutKey(KeyButtonAction rbact, AnswerScalePoint scalePoint, AbstractButton rb) {
		rb.setActionCommand(SQLString.double2String(scalePoint.dbScaleValue));
		if (scalePoint.dbScaleValue >= 0 && scalePoint.dbScaleValue <= 9
				&& Math.round(scalePoint.dbScaleValue) == scalePoint.dbScaleValue
				&& ! getItem().dbFreeComments) {
			rb.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
				put(
					KeyStroke.getKeyStroke(KeyEvent.VK_0 + (int)scalePoint.dbScaleValue, 0, false),
					SQLString.double2String(scalePoint.dbScaleValue)
				);
			rb.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
				put(
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0 + (int)scalePoint.dbScaleValue, 0, false),
					SQLString.double2String(scalePoint.dbScaleValue)
			);
		}
		rb.getActionMap().put(
			SQLString.double2String(scalePoint.dbScaleValue),
			rbact
		);

	}
	
	/**
	 * Finds the lowest and highest scale values and the points that carry them. Because each check
	 * runs after the running min/max is updated, a later point with an equal value replaces an
	 * earlier one. The end values are rounded to ints, so 0.4 to 9.6 becomes a 0 to 10 slider.
	 */
	private AnswerFassade createFloatingSlider(List scalePoints) {

		double minValue = Double.POSITIVE_INFINITY;
		double maxValue = Double.NEGATIVE_INFINITY;
		AnswerScalePoint minScalePoint = null;
		AnswerScalePoint maxScalePoint = null;
		
		for (Iterator scalePointIter = scalePoints.iterator();
		scalePointIter.hasNext();
		) {
			AnswerScalePoint scalePoint = (AnswerScalePoint) scalePointIter.next();
			minValue = Math.min(minValue, scalePoint.dbScaleValue);
			maxValue = Math.max(maxValue, scalePoint.dbScaleValue);
			if (minValue == scalePoint.dbScaleValue)
				minScalePoint = scalePoint;
			if (maxValue == scalePoint.dbScaleValue)
				maxScalePoint = scalePoint;
		}

		JPanel answerPanel = new JPanel(new GridBagLayout());

		JSlider slider = new JSlider(JSlider.HORIZONTAL);
		slider.setMinimum((int) Math.round(minValue));
		slider.setMaximum((int) Math.round(maxValue));
		// Major tick spacing is a tenth of the range plus one, using integer division: 0 to 100
		// gives 101/10 = 10, while 1 to 5 gives 5/10 = 0.
		slider.setMajorTickSpacing((int) (Math.round(maxValue - minValue + 1) / 10));
		slider.setPaintTicks(true);
		slider.setSnapToTicks(false);
		
	    slider.addFocusListener(new SliderMouseAndFocusListener(slider));
		

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 2;
		gbc.weightx = 1.0f;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill=GridBagConstraints.HORIZONTAL;

		answerPanel.add(slider, gbc);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0f;

		gbc.gridy = 1;
		
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		JLabel minLabel = new JLabel();		
		SwingUtil.setStyledText(minLabel, minScalePoint.dbAnswerText);
		answerPanel.add(minLabel, gbc);

		gbc.gridx = 1;
		gbc.gridwidth = 1;

		gbc.anchor = GridBagConstraints.EAST;
		JLabel maxLabel = new JLabel();		
		SwingUtil.setStyledText(maxLabel, maxScalePoint.dbAnswerText);
		answerPanel.add(maxLabel, gbc);

		return new SliderAnswerFassade(answerPanel, slider, this);
	}
	
	/**
	 * Letters in the answer mode choose the inputs: "W" shows a scale value field and "T" an
	 * answer text field. With both, for example "DWT", the word "oder" is placed between them. The
	 * entry and delete buttons and the answer list are always built but hidden when only one
	 * answer is allowed.
	 */
	private AnswerFassade createDirectInput(Item item, List<AnswerScalePoint> scalePoints) {

		JPanel answerPanel = new JPanel(new GridBagLayout());
			
		GridBagConstraints gbc = getGridBagConstraints();
		gbc.insets = new Insets(3, 5, 3, 5);
		
		JTextField scaleNoInputField = new JTextField(5);
		JTextField answerTextInputField = new JTextField(15);
		
		JPanel inputPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcip = getGridBagConstraints();
		gbcip.gridy = 0;
		gbcip.gridx = GridBagConstraints.RELATIVE;
		gbcip.insets = new Insets(0, 5, 0, 5);
		
		if (item.dbAnswerMode.indexOf("W") != -1) {
			gbcip.weightx = 0;
			inputPanel.add(new JLabel("Skalen-Wert:"), gbcip);
			gbcip.weightx = 0.3;
			inputPanel.add(scaleNoInputField, gbcip);
		}
		
		if (item.dbAnswerMode.indexOf("W") != -1 && 
			item.dbAnswerMode.indexOf("T") != -1) 
		{
			gbcip.weightx = 0;
			inputPanel.add(new JLabel("oder"), gbcip);
		}
		
		
		
		if (item.dbAnswerMode.indexOf("T") != -1) {
			gbcip.weightx = 0;
			inputPanel.add(new JLabel("Antwort-Text:"), gbcip);
			gbcip.weightx = 1;
			inputPanel.add(answerTextInputField, gbcip);
		}
		
		answerPanel.add(inputPanel, gbc);
			
		JButton entryButton = new JButton("Eintragen");
		JButton deleteButton = new JButton("Eintrag entfernen");
			
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		buttonPanel.add(entryButton);
		buttonPanel.add(deleteButton);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;

		answerPanel.add(buttonPanel, gbc);
			
		JPanel answerListPanel = new JPanel(new BorderLayout());
		answerListPanel.add(new JLabel("Antworten"), BorderLayout.NORTH);
		JList answerList = new JList(new DefaultListModel());
		JScrollPane answerListScroller = new JScrollPane(answerList);
		answerListPanel.add(answerListScroller, BorderLayout.CENTER);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		answerPanel.add(answerListPanel, gbc);
			
		
		if (! item.dbMultiAnswerAllowed) {
			SwingUtil.setVisible4ContainerComponents(buttonPanel, false);
			SwingUtil.setVisible4ContainerComponents(answerListPanel, false);
		}
	
		return new DirectInputAnswerFassade(item, scalePoints, answerPanel, 
					scaleNoInputField, answerTextInputField,
					entryButton, deleteButton, answerList, this); 
	}
		
	/**
	 * The item is not cached on the node; each call asks the persister factory, using the tree
	 * node's test id and item number.
	 */
	public Item getItem() {
		TreeNode t = getTreeNode();
		return getPersisterFactory().getItem(t.dbTestId, t.dbItemNo);
	}
	
	public Long getItemNo() {
		TreeNode t = getTreeNode();
		return t.dbItemNo;
	}
	
	/**
	 * The four combined-question settings are stored under fixed keys, which
	 * refreshAttributesFromMap reads back.
	 */
	protected void refreshMapFromAttributes() {
		attributeMap.put("doubleQuestionPrimaryNode", doubleQuestionPrimaryNode);
		attributeMap.put("doubleQuestionSecondaryNode", doubleQuestionSecondaryNode);
		attributeMap.put("parallelAnswer", parallelAnswer);
		attributeMap.put("cascadedQuestionDepth", cascadedQuestionDepth);
	}
	
	/**
	 * A missing key gives null, and unboxing it throws, which is caught. Fields already assigned
	 * keep their new values and the rest keep their old ones.
	 */
	protected void refreshAttributesFromMap() {
		try {
			doubleQuestionPrimaryNode =  
				(Boolean)attributeMap.get("doubleQuestionPrimaryNode");
			doubleQuestionSecondaryNode = 
				(Boolean)attributeMap.get("doubleQuestionSecondaryNode");
			parallelAnswer = 
				(Boolean)attributeMap.get("parallelAnswer");
			cascadedQuestionDepth = 
				(Integer)attributeMap.get("cascadedQuestionDepth");
		} catch (Exception e) {} // occurs if attributeMap has not been stored yet
	}

	public boolean isDoubleQuestionPrimaryNode() {
		return doubleQuestionPrimaryNode;
	}
	
	
	public boolean isDoubleQuestionSecondaryNode() {
		return doubleQuestionSecondaryNode;
	}

	public void setDoubleQuestionPrimaryNode(boolean doubleQuestionPrimaryNode) {
		this.doubleQuestionPrimaryNode = doubleQuestionPrimaryNode;
	}
	
		
	public int getCascadedQuestionDepth() {
		return cascadedQuestionDepth;
	}

	public void setCascadedQuestionDepth(int cascadedQuestionDepth) {
		this.cascadedQuestionDepth = cascadedQuestionDepth;
	}

	
	public boolean isParallelAnswer() {
		return parallelAnswer;
	}

	public void setParallelAnswer(boolean parallelAnswer) {
		this.parallelAnswer = parallelAnswer;
	}

		
	public void setDoubleQuestionSecondaryNode(boolean doubleQuestionSecondaryNode) {
		this.doubleQuestionSecondaryNode = doubleQuestionSecondaryNode;
	}
	

	public QuestionNode() {
		super(null);
	}

	public QuestionNode(PersisterFactory pf) {
		super(pf);
	}

	/**
	 * The new node is placed after the parent's existing children, for example as order 4 when the
	 * parent already has 3. Its type name is the class name without the nine-character "testtree."
	 * prefix, which gives "QuestionNode". Test id and parent number come from the parent's tree
	 * node.
	 */
	public QuestionNode(Item item, FolderNode superNode, PersisterFactory pf, Test t) {
		super(pf);
		this.name = item.dbItemName;
		setPersisterFactory(pf);
		refreshTreeNodeEntity(t);
		TreeNode tn = getTreeNode();
		tn.dbNodeOrder = superNode.getChildCount() + 1;
		tn.dbNodeType = this.getClass().getName().substring(9);
		tn.dbSuperNodeNo = superNode.getTreeNode().dbTreeNodeNo;
		tn.dbTestId = superNode.getTreeNode().dbTestId;
		setItem(item);

	}

	public ParallelAnswerNode newParallelAnswer(PersisterFactory persisterFactory) {
		return newParallelAnswer(persisterFactory, "Neue Doppelfrage");
	}

	/**
	 * The new node gets its tree node entity for this node's test before addNewNode2Tree attaches
	 * it below this node.
	 */
	public ParallelAnswerNode newParallelAnswer(PersisterFactory persisterFactory, String name) {
		ParallelAnswerNode pan = new ParallelAnswerNode(persisterFactory, name);
		setPersisterFactory(persisterFactory);
		pan.refreshTreeNodeEntity(getTest());
		addNewNode2Tree(pan);
		return pan;
	}
	
	
	/**
	 * Adds a leading space unless the text already starts with a comma, semicolon, hyphen or
	 * space, and always appends a trailing space. For example, "weiter" becomes " weiter " and ",
	 * weiter" becomes ", weiter ".
	 */
	private String padIt(String text) {
		if ( 
				! (		text.startsWith(",")
						|| text.startsWith(";")
						|| text.startsWith("-")
						|| text.startsWith(" ")
				  )
				)
			text = " " + text;
		
		return text + " ";
		
	}	


	/**
	 * Matching uses exact double equality, so a value such as 2.0000001 does not find the point
	 * 2.0. When nothing matches, null is returned.
	 */
	public AnswerScalePoint getAnswerScalePoint(double scaleValue) {
		List<AnswerScalePoint> scalePoints = getPersisterFactory().getAnswerScalePoints(getItem());

		for (Iterator aspIter = scalePoints.iterator(); aspIter.hasNext();) {
			AnswerScalePoint aScalePoint = (AnswerScalePoint) aspIter.next();
			if (aScalePoint.dbScaleValue == scaleValue)
				return aScalePoint;
		}
		return null;
	}
	
	public String getAnswerScalePointText(double scaleValue) {
		AnswerScalePoint asp = getAnswerScalePoint(scaleValue);
		if (asp != null)
			return asp.dbAnswerText;
		else
			return "";
	}


	/**
	 * Collects names from the question, the item instruction and the intermediate instruction,
	 * then lets the base class add its own. Duplicate names collapse because the collection is a
	 * set.
	 */
	void collectOpenRelativeAnswerReferences(Set coll) {
	
		Item item = getItem();
		
		Set s = null;
		s = extractRelativeAnswerReferences(item.dbItemQuestion);
		if (s != null)
			coll.addAll(s);
		
		
		s = extractRelativeAnswerReferences(item.dbTestId, item.dbItemInstructionNo);
		if (s != null)
			coll.addAll(s);
		
		s = extractRelativeAnswerReferences(item.dbTestId, item.dbIntermediateInstructionNo);
		if (s != null)
			coll.addAll(s);
		
		super.collectOpenRelativeAnswerReferences(coll);
	}
		

	/**
	 * Instruction number 0 is treated as no instruction, and no lookup is made for it.
	 */
	private Set extractRelativeAnswerReferences(long testId, long instructionNo) {
		if (instructionNo != 0) {
			Instruction ins = 
				getPersisterFactory().getInstruction(testId, instructionNo);
			if (ins != null)
				return extractRelativeAnswerReferences(ins.dbInstructionText);
		} 
		return null;
	}

	/**
	 * Group 1 captures the name after "Antwort:": a letter, which may be an umlaut or ß, followed
	 * by letters or digits. The match ignores case.
	 */
	private static Pattern relAnswersPattern = 
		Pattern.compile("(?i)[<(?:\\Q&lt;\\E)]Antwort:([a-zA-ZäöüÄÖÜß][a-zA-ZäöüÄÖÜß\\d]*)[>(?:\\Q&gt;\\E)]");
		
		
	
	/**
	 * Returns null rather than an empty set when the text is null or has no reference, so callers
	 * must check for null before addAll.
	 */
	private Set extractRelativeAnswerReferences(String text) {
		if (text == null) 
			return null;
		Set s = null; // most of times there will be no references
		Matcher m = relAnswersPattern.matcher(text);
		while (m.find()) {
			String answerName = m.group(1);
			if (s == null)
				s = new HashSet();
			s.add(answerName); 
		}
		return s;
	}
	
	/**
	 * The item can ask for one extra indent level in a given protocol, added on top of the level
	 * computed by the base class.
	 */
	public int getEvalIndentLevels(int protocolNo) {
		int indentLevels = super.getEvalIndentLevels(protocolNo);
		
		if (getItem().getEvaluationIndent(protocolNo))
			indentLevels++;
		
		return indentLevels;
	}

	public String getToolTipText() {
		return getItem().dbItemQuestion;
	}
	
	
	/**
	 * Clearing the facade as well forces the next getNodePanel call to build fresh answer
	 * controls, and isAnswerValid returns false until that happens.
	 */
	public void resetNodePanel() {
		super.resetNodePanel();
		setAnswerFassade(null);
	}

}
