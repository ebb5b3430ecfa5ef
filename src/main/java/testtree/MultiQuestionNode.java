/*
 * Builds the screen for a cascaded two-level question: each answer of the first item becomes a
 * row, and the row holds the answer widgets of the second-level question node that this scale
 * value leads to. Subclasses supply the node whose decision-node children link first-level scale
 * values to second-level question nodes, and the answer fassade that getNodePanel shows.
 * getSubItemNodesForDoubleQuestion turns those decision ranges into a map from scale value to
 * node, and both the grid builder and the restoring of stored answers use it. The grid builder
 * adds the headlines first, then one row per first-level scale point, and adds each row's widgets
 * as a sub-fassade of one DoubleQuestionAnswerFassade.
 */
package testtree;

import entity.AnswerScalePoint;
import entity.Instruction;
import entity.Item;
import entity.MultipleAnswers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

import persister.AnswerStore;
import persister.InstructionPersister;
import persister.PersisterFactory;

import testtree.answerfassades.AnswerFassade;
import testtree.answerfassades.DoubleQuestionAnswerFassade;
import testtree.answerfassades.ListBoxAnswerFassade;
import testtree.answerfassades.RadioAnswerFassade;

import util.MyTextPane;
import util.MyTextPane2;
import util.SQLString;
import util.SwingUtil;

public abstract class MultiQuestionNode extends FolderNode {

    public MultiQuestionNode() {
        super();
    }
    public MultiQuestionNode(PersisterFactory pf) {
        super(pf);
    }
    
    /**
     * Adds header headline above the answer scale columns
     * @param answerPanel The panel where to add the headlines
     * @param scale2Points
     */
    protected void addAnswerHeadlinesForSecondDoubleQuestion(JPanel answerPanel, List<AnswerScalePoint> scale2Points) {
        // Headlines go in row 1 from column 2 onward. These are the same columns the row buttons
        // use, because the button builders advance gridx from 1 before each button. With three
        // second-level points, the labels land in columns 2, 3 and 4.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.ipady = 5;
        Iterator scale2Iter = scale2Points.iterator();
        while (scale2Iter.hasNext()) {
            AnswerScalePoint answerScalePoint = (AnswerScalePoint) scale2Iter.next();
            JLabel l = new JLabel();
            SwingUtil.setStyledText(l, answerScalePoint.dbAnswerText, JLabel.CENTER);
            answerPanel.add(l, gbc);
            gbc.gridx++;
        }
    }
    /**
     * Adds headline for first and second question and fills them with the left side text
     * and the question text of the second item.
     * @param answerPanel The panel where to add the headlines
     * @param textOnLeftSide
     * @param item2
     * @param scale1PointCount
     * @param scale2PointCount
     */
    protected void addQuestionHeadlinesForDoubleQuestion(JPanel answerPanel, 
            String textOnLeftSide, Item item2, int scale1PointCount, int scale2PointCount) {
        // Column 0 gets the left-side text, spanning row 1 plus one row per first-level point, so
        // with four points it covers rows 1 to 5: the headline row and every answer row. Row 0,
        // from column 2, gets the second item's question, spanning one column per second-level
        // point so that it sits above all of them.
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel p;
        MyTextPane c;
        MyTextPane t;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = scale1PointCount + 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5, 5, 0, 5);
        p = new JPanel(new GridBagLayout());
        GridBagConstraints gbct = new GridBagConstraints();
        gbct.fill = GridBagConstraints.HORIZONTAL;
        c = (MyTextPane)getDescriptionText(textOnLeftSide);
        c.setPreferredWidth(100);
        p.add(c, gbct);
        p.setBorder(new EtchedBorder());
        answerPanel.add(p, gbc);

        gbc.ipady = 0;
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = scale2PointCount;
        gbc.ipady = 5;
        p = new JPanel(new GridBagLayout());
        GridBagConstraints gbcq = new GridBagConstraints();
        gbcq.fill = GridBagConstraints.HORIZONTAL;
        gbcq.weightx = 1;
        t = (MyTextPane)getDescriptionText(item2.dbItemQuestion);
        t.setPreferredWidth(100);
        p.add(t, gbcq);
        p.setBorder(new EtchedBorder());
        answerPanel.add(p, gbc);
    }

    /**
     * Only SimpleDecisionNode children whose first child is a QuestionNode add entries. Each whole
     * step from scaleMin to scaleMax becomes a key, so a range 1..3 yields keys 1.0, 2.0 and 3.0,
     * all mapped to the same node. A value such as 1.5 gets no key, a range with scaleMin above
     * scaleMax adds nothing, and a later node with an overlapping range replaces the earlier
     * entry.
     */
    protected Map<Double, QuestionNode> getSubItemNodesForDoubleQuestion() {
        BaseNode parentNodeOfCascadedDecisionNodes = getParentOfCascadedDescicionNodes();
        Map<Double,QuestionNode> itemMap = new HashMap<Double, QuestionNode>(); 
        Enumeration enumer = parentNodeOfCascadedDecisionNodes.children();
        while (enumer.hasMoreElements()) {
            BaseNode aBaseNode = (BaseNode)(enumer.nextElement()); 
            if (aBaseNode instanceof SimpleDecisionNode) {
                SimpleDecisionNode aSimpleDecisionNode = (SimpleDecisionNode)aBaseNode;
                BaseNode aQuestionNode = aBaseNode.isLeaf() ? null : (BaseNode)aBaseNode.getFirstChild();
                if (aQuestionNode instanceof QuestionNode) {
                    for (double i = aSimpleDecisionNode.scaleMin; i <= aSimpleDecisionNode.scaleMax;i++) {
                        itemMap.put(new Double(i), (QuestionNode)aQuestionNode);
                    }
                }
            }            
        }
        return itemMap;
    }
    
    /**
     * Constructs the return panel of getNodePanel() for a double question
     * @param textOnLeftSide
     * @param scalePoints
     * @param firstQuestionNode The first node will be used to initially dynamically create the remaining question nodes
     * @return The panel containing the answer for the double cascaded question
     */
    protected DoubleQuestionAnswerFassade createMultiQuestionAnswerPanel(String textOnLeftSide, 
            List<AnswerScalePoint> scalePoints, QuestionNode firstQuestionNode) {
        // The fassade is created before the grid is filled, because each row adds its own
        // sub-fassade to it.
        JPanel answerPanel = new JPanel(new GridBagLayout());
        DoubleQuestionAnswerFassade answerFassade = 
            new DoubleQuestionAnswerFassade(answerPanel, firstQuestionNode, scalePoints);
        
        // get nodes
        Map item2nodeMap = getSubItemNodesForDoubleQuestion();
        if (item2nodeMap.size() != 0) {
            disableDisplayabilityOfNodes(item2nodeMap.values());
            // The headline text and the second-level scale come from a single map value, so every
            // row is laid out with that item's scale points. Which value comes first depends on
            // HashMap iteration order.
            Item firstItem2 = ((QuestionNode)(item2nodeMap.values().iterator().next())).getItem();
            List<AnswerScalePoint> scale2Points = getPersisterFactory().getAnswerScalePoints(firstItem2);
            
            // create and add headlines for first and second question
            addQuestionHeadlinesForDoubleQuestion(answerPanel, 
                    textOnLeftSide, firstItem2, scalePoints.size(), scale2Points.size());
            addAnswerHeadlinesForSecondDoubleQuestion(answerPanel, scale2Points);
            // create flexible gridLayout for the radio buttons
            GridBagConstraints gbc = new GridBagConstraints();
            // Every second-level button gets the single-selection listener only when a first
            // question node exists and its item does not allow multiple answers.
            boolean multiAnswer1 = true; // default, if there is no first question node
            boolean multiAnswer2 = false;
            if (firstQuestionNode != null) {
                multiAnswer1 = firstQuestionNode.getItem().dbMultiAnswerAllowed;
            }
            multiAnswer2 = firstItem2.dbMultiAnswerAllowed;
            ActionListener singleSelectionSupport = null; // listener for making cbs work like radios
            if (!multiAnswer1) singleSelectionSupport = new SingleSelectionActionListener(answerFassade);
            gbc.gridx = 2;
            gbc.gridy = 2;
            Color bgcolor1 = Color.WHITE;
            Color bgcolor2 = Color.LIGHT_GRAY;
            Iterator scale1Iter = scalePoints.iterator();
            while (scale1Iter.hasNext()) {
                AnswerScalePoint answerScale1Point = (AnswerScalePoint) scale1Iter.next();
                // The lookup uses the exact scale value. A value with no entry leaves item2node
                // null, and that null is passed on to the row's sub-fassade.
                QuestionNode item2node = (QuestionNode)(item2nodeMap.get(new Double(answerScale1Point.dbScaleValue)));
                // first, the leftside answer label
                Color bgcolor = (gbc.gridy % 2 == 0) ? bgcolor1 : bgcolor2;
                // Rows start at gridy 2, so the first, third and later odd-numbered rows are white
                // and the others light gray. gridx is reset to 1 because the previous row's button
                // builder left it at that row's last column.
                gbc.gridx = 1;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.ipady = 5;
                JLabel l = new JLabel();
                l.setBackground(bgcolor);
                l.putClientProperty("testbaum.bgcolor", bgcolor);
                l.setOpaque(true);
                l.setIconTextGap(3);
                SwingUtil.setStyledText(l, answerScale1Point.dbAnswerText);
                answerPanel.add(l, gbc);
            
                // second, the answer row consisting of radio buttons
                Iterator scale2Iter = scale2Points.iterator();
                // Only the button columns take the extra width; weightx is set back to 0 after the
                // row so that the next row's label does not stretch.
                gbc.weightx = 1.0;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.anchor = GridBagConstraints.CENTER;
                if (multiAnswer2) {
                    // create checkboxes
                    createCheckBoxesForSecondQuestion(answerPanel, answerFassade, gbc, item2node, 
                            scale2Iter, singleSelectionSupport, bgcolor);
                } else {
                    createRadioButtonsForSecondQuestion(answerPanel, answerFassade, gbc, item2node, 
                            scale2Iter, singleSelectionSupport, bgcolor);
                }
                gbc.gridy++;
                gbc.weightx = 0.0;
            }
        }
        else { // no sub items in the definition of this cascaded question
            // With no second-level nodes, the grid layout is replaced by a BorderLayout that holds
            // only an error label. The fassade is then returned without any sub-fassades.
            answerPanel.setLayout(new BorderLayout());
            JLabel l = new JLabel("<html><b>Fehler: Fragen zweiter Ebene fehlen!</b></html>");
            l.setHorizontalAlignment(JLabel.CENTER);
            answerPanel.add(l, BorderLayout.CENTER);
        }
        return answerFassade;
    }

    protected abstract BaseNode getParentOfCascadedDescicionNodes();
    
    /**
     * All buttons of one row share a ButtonGroup, so each row allows one selection. Each button's
     * action command is its scale value as text. The caller's gbc is shared and its gridx is
     * advanced in place, and the row becomes a RadioAnswerFassade for its second-level node.
     */
    private void createRadioButtonsForSecondQuestion(JPanel answerPanel,
            DoubleQuestionAnswerFassade answerFassade,
            GridBagConstraints gbc, QuestionNode item2node, Iterator scale2Iter,
            ActionListener singleSelectionSupport, Color bgcolor) {
        ButtonGroup bg = new ButtonGroup();
        while (scale2Iter.hasNext()) {
            AnswerScalePoint scalePoint = (AnswerScalePoint) scale2Iter.next();
            gbc.gridx++;
            JRadioButton aButton = new JRadioButton();
            aButton.setHorizontalAlignment(JRadioButton.CENTER);
            aButton.setBackground(bgcolor);
            aButton.putClientProperty("testbaum.bgcolor", bgcolor);
            aButton.setActionCommand(SQLString.double2String(scalePoint.dbScaleValue));
            if (singleSelectionSupport != null) {
                aButton.addActionListener(singleSelectionSupport);
            }
            bg.add(aButton);
            answerPanel.add(aButton, gbc);
        }
        answerFassade.addSubAnswerFassade(new RadioAnswerFassade(null, bg, item2node));        
    }
    /**
     * A row's checkboxes are collected in scale order and become a ListBoxAnswerFassade for the
     * row's second-level node. Their selections do not depend on each other unless the
     * single-selection listener is added.
     */
    private void createCheckBoxesForSecondQuestion(JPanel answerPanel,
            DoubleQuestionAnswerFassade answerFassade, 
            GridBagConstraints gbc, QuestionNode item2node, Iterator scale2Iter,
            ActionListener singleSelectionSupport, Color bgcolor) {
        List scaleButtonList = new ArrayList();
        while (scale2Iter.hasNext()) {
            AnswerScalePoint scalePoint = (AnswerScalePoint) scale2Iter.next();
            gbc.gridx++;
            JCheckBox aButton = new JCheckBox();
            aButton.setHorizontalAlignment(JCheckBox.CENTER);
            aButton.setBackground(bgcolor);
            aButton.putClientProperty("testbaum.bgcolor", bgcolor);
            aButton.setActionCommand(SQLString.double2String(scalePoint.dbScaleValue));
            if (singleSelectionSupport != null) {
                aButton.addActionListener(singleSelectionSupport);
            }
            answerPanel.add(aButton, gbc);
            scaleButtonList.add(aButton);
        }
        answerFassade.addSubAnswerFassade(new ListBoxAnswerFassade(answerPanel, scaleButtonList, item2node));        
    }

    /**
     * Returns null for a node without children.
     */
    protected BaseNode getFirstNode() {
        Enumeration childNodes = this.children();
        if (childNodes.hasMoreElements()) {
            return (BaseNode)(childNodes.nextElement());
        }
        return null;
    }

    public boolean isDisplayable() {
        return true;
    }

    /**
     * Returns null unless the first child is a QuestionNode.
     */
    protected Item getFirstItem() {
        BaseNode firstNode = getFirstNode();
        if (firstNode != null && firstNode instanceof QuestionNode)
            return ((QuestionNode)firstNode).getItem();
        return null;
    }
    
    /**
     * When false, getNodePanel leaves out the intermediate instruction, and in every mode other
     * than AI also the item instruction, so that mostly the answer widgets are shown.
     */
    boolean showFullInfoForFirstQuestion = true;
    /**
     * Builds the panel with instructions and the answer scale for the first item.
     */
    public MyTextPane2 getNodePanel() {
        // A new panel and a new answer fassade are built on every call that gets past the checks.
        // The local nodePanel shadows the field until it is stored at the end. isDisplayable
        // returns true here. A missing first item clears the field and returns null.
        if (!isDisplayable()) {
            nodePanel = null;
            return null;
        }
        MyTextPane2 nodePanel = new MyTextPane2();
        PersisterFactory pf = getPersisterFactory();
        InstructionPersister ip = pf.getInstructionPersister();
        Item item = getFirstItem(); 
                                                                
        if (item == null) {
            this.nodePanel = null;
            return null;
        }
        Instruction itemInstruction = ip.retrieveByNumber(item.dbTestId, item.dbItemInstructionNo);

        setAnswerFassade(createAnswerFassade());
        
        // combine the item(instruction) with the answer panel during intermediate instruction
        if (item.dbAnswerMode.equals("AI")) { // in-text links
            // In answer mode AI, the instruction text and the answer scale panel go into one
            // description text, with an empty text when there is no instruction.
            // showFullInfoForFirstQuestion is not checked in this mode.
            nodePanel.add(getDescriptionText(itemInstruction==null ? "" : itemInstruction.dbInstructionText, getAnswerFassade().getAnswerScalePanel()));
        } else {
            if (itemInstruction != null && showFullInfoForFirstQuestion) {
                // add question/item text
                nodePanel.add(getDescriptionText(itemInstruction.dbInstructionText));
            }
            // 2. Item scale point widgets
            if (getAnswerFassade() != null) {
                JComponent answerScalePanel = getAnswerFassade().getAnswerScalePanel();
                nodePanel.add(answerScalePanel);
            }
        }
        if (showFullInfoForFirstQuestion) {
        // intermediate instruction, if defined
            Instruction intermediateInstruction = ip.retrieveByNumber(item.dbTestId, item.dbIntermediateInstructionNo);
            if (intermediateInstruction != null) {
                nodePanel.add(getDescriptionText(intermediateInstruction.dbInstructionText));    
            }    
        }
        this.nodePanel = nodePanel;
        return nodePanel;
    }

    abstract AnswerFassade createAnswerFassade();

    public boolean isQuestionNode() { return true; }
    public boolean isStopNode() { return true; }
    /**
     * The answer counts as valid once the fassade reports at least one answer; a null or empty
     * list counts as unanswered.
     */
    public boolean isAnswerValid() {
        List answers = getAnswerFassade().getMultipleAnswersList();
        if (answers == null || answers.size() == 0) return false;
        return true;
    }
    /**
     * Asks the store for an answer for every second-level node and hands each one found to this
     * node's fassade. A node mapped from several scale values appears that many times among the
     * map values, so its answer is fetched and applied once per value. Returns false when there is
     * no fassade or nothing was found.
     */
    public boolean setAnswersFromAnswerStore(AnswerStore answerStore) {
        Map<Double, QuestionNode> subItemNodes = getSubItemNodesForDoubleQuestion();
        boolean answerFound = false;
        AnswerFassade af = getAnswerFassade();
        if (af == null) return false;
        for (QuestionNode node : subItemNodes.values()) {
            MultipleAnswers ma = answerStore.getAnswer(node);
            if (ma != null) {
                af.setMultipleAnswers(ma);
                answerFound  = true;
            }
        }
        return answerFound;
    }
}
