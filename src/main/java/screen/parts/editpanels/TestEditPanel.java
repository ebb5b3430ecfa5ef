/*
 * Edits one Test entity in a Swing panel: a tabbed pane holds a general tab with base data,
 * navigation and clear text options and a role grid, plus six ClearTextEditPanel tabs for
 * evaluation headers and footers. The constructor builds the widgets in jbInit, groups each role's
 * combos, fills the category combos from the TestPersister and then adapts visibility to the root
 * frame's edition and feature set. updateView copies the entity into the widgets and updateEntity
 * copies them back, translating role names through two parallel arrays. The limitedEdit flag is
 * shared by setLimitedEdit, the per-role enabling methods and the instruction selector, and it
 * overrides the role check boxes.
 */
package screen.parts.editpanels;

import entity.FileDocument;
import entity.Instruction;
import entity.Person;
import entity.PersonDefaultDescription;
import entity.Test;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import persister.PersonDefaultDescriptionPersister;
import persister.TestPersister;

import ralritix.FeatureSet;

import screen.dialogs.SelectionDialog;
import screen.frames.RootFrame;
import screen.parts.browser.FileDocumentBrowsePanel;
import screen.parts.browser.InstructionBrowsePanel;

import testtree.BaseNode;
import testtree.TestNode;

import util.LimitedLengthFormatter;
import util.SwingUtil;

/** Panel for test editing (settings, etc.)
 */
public class TestEditPanel extends NodeEditPanel {
  /**
   * General tab, arranged by gridBagLayout2 on a nine-column grid. jbInit places the base data in
   * rows 1 to 4, the navigation and clear text options in rows 7 and 8, the instruction and test
   * info in row 10 and the role grid jPanel2 in row 12, with spacer panels in between.
   */
  JPanel testGeneralProperties = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel testNameLabel = new JLabel();
  JTextField testNameField = new JTextField();
  JTextField testAuthorField = new JTextField();
  JLabel testAuthorLabel = new JLabel();
  JTextField testVersionField = new JTextField();
  JLabel testVersionLabel = new JLabel();
  JTextField testNoField = new JTextField();
  JLabel testNoLabel = new JLabel();
  JTextField testCreateDateField = new JTextField();
  JLabel testCreateDateLabel = new JLabel();
  JTextField testLastChangeDateField = new JTextField();
  JLabel testLastChangeDateLabel = new JLabel();
  JCheckBox changeLockVersionCheck = new JCheckBox();
  /**
   * Role grid arranged by gridBagLayout1. Row 0 holds the headings. Rows 1 to 5 hold user,
   * interviewer, proband, topic and repetition, each with a relevant box, description, name input,
   * input mode and list input. Row 6 holds the test date and session date check boxes with their
   * text fields.
   */
  JPanel jPanel2 = new JPanel();
  JLabel roleRelevantLabel = new JLabel();
  JLabel roleDescriptionLabel = new JLabel();
  JLabel roleInputListLabel = new JLabel();
  JLabel roleInputNameLabel = new JLabel();
  JLabel roleInputModeLabel = new JLabel();
  JCheckBox userRelevantCheck = new JCheckBox();
  /**
   * Editable description combo for the user role. initRoleFieldLists appends the database defaults
   * for Person.USER to it. updateEntity reads it through getSelectedText, so typed-in text is
   * stored rather than the last picked item. The description combos of the other roles below work
   * the same way.
   */
  JComboBox userDescriptionField = new JComboBox();

  /**
   * Display texts of the list input combos. getDbRole translates a chosen entry into its stored
   * value through nameDescriptionList and nameDBList, so an entry missing from nameDescriptionList
   * would be stored as an empty string.
   */
  String[] valuesInputList = new String[]{"Nutzer", "Interviewer"};
  /**
   * Display texts of the name input combos, translated the same way; for example "Proband" is
   * stored as Person.PROBAND.
   */
  String[] nameInputList = new String[]{"Interviewer",  "Proband"};
  /**
   * Display texts, index-aligned with nameDBList. getDbRole and getDisplayRole look up one array
   * and return the element at the same index of the other, so both arrays need the same length and
   * order. Example: "Interviewer" sits at index 2 here and Person.INTERVIEWER sits at index 2
   * there.
   */
  String[] nameDescriptionList = new String[]{"Testautor", "Nutzer", "Interviewer", "Proband"};
  /**
   * Stored role values, matching nameDescriptionList by index. Index 0 maps to "Testautor", which
   * is in none of the combo lists, so a stored "AUTHOR" turns into a text that no list or name
   * combo contains.
   */
  String[] nameDBList = new String[]{"AUTHOR", Person.USER, Person.INTERVIEWER, Person.PROBAND};
  /**
   * Input mode texts. Unlike the role combos, these are stored and restored unchanged, with no
   * translation.
   */
  String[] inputModeList = new String[]{"Listenauswahl", "Eingabe & Vergleich", "Eintragung"};

  /**
   * The user row's name, mode and list combos. The other four roles repeat this set below, each
   * built from the shared arrays above.
   */
  JComboBox userInputListCombo = new JComboBox(valuesInputList);
  JComboBox userInputNameCombo = new JComboBox(nameInputList);
  JComboBox userInputModeCombo = new JComboBox(inputModeList);
  JComboBox interviewerInputListCombo = new JComboBox(valuesInputList);
  JComboBox interviewerInputModeCombo = new JComboBox(inputModeList);
  JCheckBox interviewerRelevantCheck = new JCheckBox();
  JComboBox interviewerDescriptionField = new JComboBox();
  JComboBox interviewerInputNameCombo = new JComboBox(nameInputList);
  JCheckBox probandRelevantCheck = new JCheckBox();
  JComboBox probandDescriptionField = new JComboBox();
  JComboBox probandInputListCombo = new JComboBox(valuesInputList);
  JComboBox probandInputModeCombo = new JComboBox(inputModeList);
  JComboBox probandInputNameCombo = new JComboBox(nameInputList);
  JCheckBox topicRelevantCheck = new JCheckBox();
  JComboBox topicDescriptionField = new JComboBox();
  JComboBox topicInputListCombo = new JComboBox(valuesInputList);
  JComboBox topicInputModeCombo = new JComboBox(inputModeList);
  JComboBox topicInputNameCombo = new JComboBox(nameInputList);
  JCheckBox repetitionRelevantCheck = new JCheckBox();
  JComboBox repetitionDescriptionField = new JComboBox();
  JComboBox repetitionInputListCombo = new JComboBox(valuesInputList);
  JComboBox repetitionInputModeCombo = new JComboBox(inputModeList);
  JComboBox repetitionInputNameCombo = new JComboBox(nameInputList);

  /**
   * gridBagLayout1 arranges jPanel2; gridBagLayout2 arranges testGeneralProperties.
   */
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel testAllowedUndoStepsLabel = new JLabel();
  JLabel testAllowedViewBackStepsLabel = new JLabel();
  JTextField testAllowedUndoStepsField = new JTextField();
  JTextField testAllowedViewBackStepsField = new JTextField();
  /**
   * Navigation option stored as dbSuspendOfTestAllowed. It sits in the navigation options panel
   * next to the preliminary end and direct jump check boxes.
   */
  JCheckBox suspendOfTestAllowedCheck = new JCheckBox();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  /**
   * Spacer panels with a 1 by 1 minimum size. jPanel6, jPanel3, jPanel4 and jPanel7 take rows 0,
   * 5, 11 and 13 of the general tab with weighty 0.1 to absorb extra height. jPanel5 fills row 9
   * with no vertical weight.
   */
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JPanel jPanel7 = new JPanel();
  /**
   * Per-role groups that initRoleFieldLists fills with the description, name, mode and list
   * combos. The relevant check box is left out of each group, so disabling a group never disables
   * the box that switches it back on.
   */
  private List userComponentList = new ArrayList();
  private List interviewerComponentList = new ArrayList();
  private List repetitionComponentList = new ArrayList();
  private List probandComponentList = new ArrayList();
  private List topicComponentList = new ArrayList();
  JLabel testInstructionLabel = new JLabel();
  /**
   * Read-only display of the chosen instruction. The value that is stored is testInstructionNo,
   * not this text.
   */
  JTextField testInstructionField = new JTextField();
  JButton testInstructionSelectButton = new JButton();
  /**
   * Number of the chosen test instruction. updateView loads it and
   * testInstructionSelectButton_actionPerformed replaces it, setting 0 when the dialog is
   * confirmed with no selection. updateEntity writes it back.
   */
  private long testInstructionNo;
  private static final int USER = 1;
  /**
   * Maximum wait time in seconds, held as typed text. updateEntity parses it with Long.parseLong
   * and keeps the old value if parsing fails.
   */
  JTextField testMaxWaitTimeField = new JTextField();
  JLabel testMaxWaitTimeLabel = new JLabel();
  JCheckBox showEvaluationTextCheckBox = new JCheckBox();
  /**
   * Descriptions for the test date and session date, stored as dbTestDateDescription and
   * dbSessionDateDescription. updateView replaces the starting texts set in jbInit. They belong to
   * no role group, so their relevant check boxes do not enable or disable them.
   */
  JTextField testDateField = new JTextField();
  JTextField sessionDateField = new JTextField();
  /**
   * Limited edit mode, false until setLimitedEdit is called. The five per-role enabling methods
   * and the instruction selector all consult it, so it takes precedence over the relevant check
   * boxes.
   */
  private boolean limitedEdit;
  /**
   * Tab 0 is the general tab. refreshAdvancedFunctions reinserts or removes the six clear text
   * tabs at indexes 1 and 2.
   */
  JTabbedPane jTabbedPane1 = new JTabbedPane();

  /** Edit panels for the clear text definitions, up to 3 possible */
  ClearTextEditPanel evaluationTextHeader;
  /**
   * Created in jbInit. updateView and updateEntity move the entity's six evaluation header and
   * footer texts through these panels as styled text, and refreshAdvancedFunctions decides which
   * of them appear as tabs.
   */
  ClearTextEditPanel evaluationTextFooter;
  ClearTextEditPanel evaluationTextHeader2;
  ClearTextEditPanel evaluationTextFooter2;
  ClearTextEditPanel evaluationTextHeader3;
  ClearTextEditPanel evaluationTextFooter3;

  /**
   * Both category combos are editable. Choosing an entry in category 1 refills category 2 through
   * the item listener registered in the constructor.
   */
  JLabel category1Label = new JLabel();
  JLabel category2Label = new JLabel();
  JComboBox category1Combo = new JComboBox();
  JComboBox category2Combo = new JComboBox();

  /** Label for short name field. */
  JLabel testShortNameLabel = new JLabel();

  /** Test's short name field. */
  JFormattedTextField testShortNameField = new JFormattedTextField();
  /**
   * Created in jbInit and placed first in the clear text options panel.
   */
  private JLabel showEvaluationTextLabel = null;
  /**
   * Created lazily by their getters. updateView and updateEntity access these fields directly, so
   * they rely on jbInit having already called the getters through getClearTextOptionsPanel.
   */
  private JCheckBox showEvaluationText2CheckBox = null;
  private JCheckBox showEvaluationText3CheckBox = null;

  /** Tree jump enabled checkbox */
  private JCheckBox directJumpEnabledCheckBox = null;

  
    /** Label for SPSS label field. */
    private JLabel testSPSSLabelLabel = null;

    /** Test's SPSS label field. */
    private JFormattedTextField testSPSSLabelTextField = null;
    
    /** Panel containing the navigation options */
    private JPanel navigationOptionsPanel = null;

    /** Panel containing the clear text output options */
    private JPanel clearTextOptionsPanel = null;

    private JPanel evaluationTextHeaderPanel;

    /**
     * Lazily built outer panel that hosts jTabbedPane1.
     */
    private JPanel mainPanel = null;
    
    /** Check box for permission to have a preliminary end of test. */
    private JCheckBox preliminaryEndOfTestCheckBox = null;
    
    /** Label for the test info file name text field. */
    private JLabel testInfoFileLabel = null;

    /** Test info file name text field.
        The text field is readonly, it is only used for display.
        Updates are made via the choose button. */
    private JTextField testInfoFileTextField = null;

    /** The button to select (choose) the test info file. */
    private JButton testInfoFileChooseButton = null;

    /**
     * Created lazily by getTestDateRelevantCheckBox and stored as dbTestDateRelevant.
     */
    private JCheckBox testDateRelevantCheckBox = null;

    /**
     * Created lazily by getSessionDateRelevantCheckBox and stored as dbSessionDateRelevant.
     */
    private JCheckBox sessionDateRelevantCheckBox = null;
    
    /** Sets the panel in limited edit mode.
        This means:
        - Test base data, roles and their properties cannot be changed anymore.
        - Test instruction cannot be changed anymore.
     * @param limitedEdit flag for limited edition mode.
     */
    public void setLimitedEdit(boolean limitedEdit) {
        // The flag is stored first because relevantCheckboxesUpdate, called at the end, reads it.
        this.limitedEdit = limitedEdit;
        testNameField.setEnabled(!limitedEdit);
        testAuthorField.setEnabled(!limitedEdit);
        testVersionField.setEnabled(!limitedEdit);
        changeLockVersionCheck.setEnabled(!limitedEdit);
        // The role widgets are switched here one by one, but the final relevantCheckboxesUpdate
        // recomputes every grouped combo as relevant and not limited. Example: when limited mode
        // is left with the proband box unticked, probandInputModeCombo is enabled here and then
        // disabled again there.
        userRelevantCheck.setEnabled(!limitedEdit);
        userDescriptionField.setEnabled(!limitedEdit);
        userInputListCombo.setEnabled(!limitedEdit);
        userInputNameCombo.setEnabled(!limitedEdit);
        userInputModeCombo.setEnabled(!limitedEdit);
        interviewerInputListCombo.setEnabled(!limitedEdit);
        interviewerInputModeCombo.setEnabled(!limitedEdit);
        interviewerRelevantCheck.setEnabled(!limitedEdit);
        interviewerDescriptionField.setEnabled(!limitedEdit);
        interviewerInputNameCombo.setEnabled(!limitedEdit);
        probandRelevantCheck.setEnabled(!limitedEdit);
        probandDescriptionField.setEnabled(!limitedEdit);
        probandInputListCombo.setEnabled(!limitedEdit);
        probandInputModeCombo.setEnabled(!limitedEdit);
        probandInputNameCombo.setEnabled(!limitedEdit);
        topicRelevantCheck.setEnabled(!limitedEdit);
        topicDescriptionField.setEnabled(!limitedEdit);
        topicInputListCombo.setEnabled(!limitedEdit);
        topicInputModeCombo.setEnabled(!limitedEdit);
        topicInputNameCombo.setEnabled(!limitedEdit);
        repetitionRelevantCheck.setEnabled(!limitedEdit);
        repetitionDescriptionField.setEnabled(!limitedEdit);
        repetitionInputListCombo.setEnabled(!limitedEdit);
        repetitionInputModeCombo.setEnabled(!limitedEdit);
        repetitionInputNameCombo.setEnabled(!limitedEdit);
        testInstructionField.setEnabled(!limitedEdit);
        testInstructionSelectButton.setEnabled(!limitedEdit);
        // The test date and session date text fields follow the flag. Their relevant check boxes,
        // the categories, short name, SPSS label, option check boxes and test info chooser are not
        // touched here.
        testDateField.setEnabled(!limitedEdit);
        sessionDateField.setEnabled(!limitedEdit);
        relevantCheckboxesUpdate();
    }

  /** Empty Constructor, creates a panel without root frame and tree node.
   */
  public TestEditPanel() {
      // Without a frame and node no entity is loaded, and the constructor below skips
      // refreshAdvancedFunctions.
      this(null, null);
  }

  /** Construct a new test edit panel from test details within a root frame
   * @param rootFrame the root frame. 
   */  
  public TestEditPanel(RootFrame rootFrame) {
    // rootFrame must not be null here, because getTest is called on it. The entity is the frame's
    // current test, not one retrieved through a tree node.
    this(rootFrame, null);
    setEntity(rootFrame.getTest());
    // The clear text panels exist only after the delegated constructor has run jbInit, so their
    // buttons can be limited only at this point.
    evaluationTextHeader.setLimitedButtons(true);
    evaluationTextFooter.setLimitedButtons(true);
    evaluationTextHeader2.setLimitedButtons(true);
    evaluationTextFooter2.setLimitedButtons(true);
    evaluationTextHeader3.setLimitedButtons(true);
    evaluationTextFooter3.setLimitedButtons(true);
  }

  /** Construct a new test edit panel from test nodes within a test tree
   * @param rootFrame root frame.
   * @param currentTreeNode node to be edited.
   */  
  public TestEditPanel(RootFrame rootFrame, TestNode currentTreeNode) {
    super(rootFrame, currentTreeNode);
    try {
      // jbInit builds and lays out the widgets. An exception is only printed, and construction
      // continues with whatever was built.
      jbInit();
      // Runs after jbInit so that the clear text panels, which now exist, receive the frame too.
      setRootFrame(rootFrame);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Must come before relevantCheckboxesUpdate, because the enabling methods work on the group
    // lists and those stay empty until they are filled here.
    initRoleFieldLists();
    // Category 1 is filled before category 2 because the second list is looked up from the first
    // combo's selection.
    fillCategory1ComboWithCategoryDefaults();
    fillCategory2ComboWithCategoryDefaults();
    // Registered after the initial filling, so the items added above do not trigger it. Only
    // SELECTED events cause a refill. A change of category 1 also fires DESELECTED for the old
    // item, so category 2 is refilled once per change.
    category1Combo.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                fillCategory2ComboWithCategoryDefaults();
            } // of if  
        } // of itemStateChanged            
        
    });
    // Sets the starting enabled state of the role groups from their check boxes.
    relevantCheckboxesUpdate();
    setInitComplete(true);
    // Runs only with a frame, because the visibility rules depend on its edition and feature set.
    if (rootFrame != null) {
        refreshAdvancedFunctions();
    }
  } // of Testeditpanel

  /** Sets the root frame for this test edit panel.
   * @param rootFrame the new root frame.
   */
  public void setRootFrame(RootFrame rootFrame) {
      // The null checks let this run while the clear text panels do not exist yet, which is the
      // case until jbInit has created them.
      super.setRootFrame(rootFrame);
      if (evaluationTextHeader != null) evaluationTextHeader.setRootFrame(rootFrame);
      if (evaluationTextFooter != null) evaluationTextFooter.setRootFrame(rootFrame);
      if (evaluationTextHeader2 != null) evaluationTextHeader2.setRootFrame(rootFrame);
      if (evaluationTextFooter2 != null) evaluationTextFooter2.setRootFrame(rootFrame);
      if (evaluationTextHeader3 != null) evaluationTextHeader3.setRootFrame(rootFrame);
      if (evaluationTextFooter3 != null) evaluationTextFooter3.setRootFrame(rootFrame);
  }

    /** Refresh the layout depending on particular capabilities of the programm.
     */
    @Override
    protected void refreshAdvancedFunctions() {
        super.refreshAdvancedFunctions();
        if (getRootFrame() != null) {
          // Advanced mode first decides whether the user and interviewer check boxes are visible
          // and copies that to their groups. The edition flags below then set these same widgets
          // again, and the later setting is the one that remains.
          boolean visible = getRootFrame().isAdvancedMode();
          userRelevantCheck.setVisible(visible);
          userRelevantVisibleUpdate();
          interviewerRelevantCheck.setVisible(visible);
          interviewerRelevantVisibleUpdate();
          // Example: a full stand-alone edition shows the whole role grid and date row. A full
          // integrated edition keeps only the proband and topic check boxes and description
          // combos, since those follow fullEdition alone, and hides the other role widgets, the
          // headings and the date row.
          boolean standAloneEdition = !getRootFrame().isIntegratedEdition();
          boolean fullEdition = getRootFrame().isFullEdition();
          roleRelevantLabel.setVisible(standAloneEdition && fullEdition);
          roleDescriptionLabel.setVisible(standAloneEdition && fullEdition);
          roleInputNameLabel.setVisible(standAloneEdition && fullEdition);
          roleInputModeLabel.setVisible(standAloneEdition && fullEdition);
          roleInputListLabel.setVisible(standAloneEdition && fullEdition);
          userRelevantCheck.setVisible(standAloneEdition && fullEdition);
          userDescriptionField.setVisible(standAloneEdition && fullEdition);
          userInputListCombo.setVisible(standAloneEdition && fullEdition);
          userInputModeCombo.setVisible(standAloneEdition && fullEdition);
          userInputNameCombo.setVisible(standAloneEdition && fullEdition);
          interviewerRelevantCheck.setVisible(standAloneEdition && fullEdition);
          interviewerDescriptionField.setVisible(standAloneEdition && fullEdition);
          interviewerInputListCombo.setVisible(standAloneEdition && fullEdition);
          interviewerInputModeCombo.setVisible(standAloneEdition && fullEdition);
          interviewerInputNameCombo.setVisible(standAloneEdition && fullEdition);
          probandRelevantCheck.setVisible(fullEdition);
          probandDescriptionField.setVisible(fullEdition);
          probandInputListCombo.setVisible(standAloneEdition && fullEdition);
          probandInputModeCombo.setVisible(standAloneEdition && fullEdition);
          probandInputNameCombo.setVisible(standAloneEdition && fullEdition);
          topicRelevantCheck.setVisible(fullEdition);
          topicDescriptionField.setVisible(fullEdition);
          topicInputListCombo.setVisible(standAloneEdition && fullEdition);
          topicInputModeCombo.setVisible(standAloneEdition && fullEdition);
          topicInputNameCombo.setVisible(standAloneEdition && fullEdition);
          repetitionRelevantCheck.setVisible(standAloneEdition && fullEdition);
          repetitionDescriptionField.setVisible(standAloneEdition && fullEdition);
          repetitionInputListCombo.setVisible(standAloneEdition && fullEdition);
          repetitionInputModeCombo.setVisible(standAloneEdition && fullEdition);
          repetitionInputNameCombo.setVisible(standAloneEdition && fullEdition);
          // The date row of the role grid follows the same stand-alone and full edition rule.
          getTestDateRelevantCheckBox().setVisible(standAloneEdition && fullEdition);
          testDateField.setVisible(standAloneEdition && fullEdition);
          getSessionDateRelevantCheckBox().setVisible(standAloneEdition && fullEdition);
          sessionDateField.setVisible(standAloneEdition && fullEdition);
          // Passes the refresh on to the six clear text panels.
          evaluationTextHeader.refreshAdvancedFunctions();
          evaluationTextFooter.refreshAdvancedFunctions();
          evaluationTextHeader2.refreshAdvancedFunctions();
          evaluationTextFooter2.refreshAdvancedFunctions();
          evaluationTextHeader3.refreshAdvancedFunctions();
          evaluationTextFooter3.refreshAdvancedFunctions();
          // The following components are shown depending on
          // the current feature set
          FeatureSet fs = getRootFrame().getFeatureSet();
          // Tabs are inserted from set 3 down to set 1, each header at index 1 and each footer at
          // index 2, so later inserts push earlier ones to the right. With all three enabled the
          // trace is [general, H3, F3], then [general, H2, F2, H3, F3], then [general, H1, F1, H2,
          // F2, H3, F3]. JTabbedPane moves a component that is already a tab instead of adding it
          // twice, so repeated refreshes keep this order.
          if (fs.isShowItemClearTextTab3()) {
              jTabbedPane1.add(evaluationTextHeader3, "Klartext-Kopf 3", 1);
              jTabbedPane1.add(evaluationTextFooter3, "Klartext-Fuß 3", 2);
          } else {
              jTabbedPane1.remove(evaluationTextHeader3);
              jTabbedPane1.remove(evaluationTextFooter3);
          } // of if
          if (fs.isShowItemClearTextTab2()) {
              jTabbedPane1.add(evaluationTextHeader2, "Klartext-Kopf 2", 1);
              jTabbedPane1.add(evaluationTextFooter2, "Klartext-Fuß 2", 2);
          } else {
              jTabbedPane1.remove(evaluationTextHeader2);
              jTabbedPane1.remove(evaluationTextFooter2);
          } // of if
          if (fs.isShowItemClearTextTab1()) {
              jTabbedPane1.add(evaluationTextHeader, "Klartext-Kopf 1", 1);
              jTabbedPane1.add(evaluationTextFooter, "Klartext-Fuß 1", 2);
          } else {
              jTabbedPane1.remove(evaluationTextHeader);
              jTabbedPane1.remove(evaluationTextFooter);
          } // of if
          // The show check boxes follow the same feature flags, so hiding a clear text tab also
          // hides its option.
          showEvaluationTextCheckBox.setVisible(fs.isShowItemClearTextTab1());
          getShowEvaluationText2CheckBox().setVisible(fs.isShowItemClearTextTab2());
          getShowEvaluationText3CheckBox().setVisible(fs.isShowItemClearTextTab3());
          // The label, read-only name field and choose button of the test info file are shown or
          // hidden together.
          testInfoFileLabel.setVisible(fs.isShowTestInfo());         
          getTestInfoFileTextField().setVisible(fs.isShowTestInfo());         
          getTestInfoFileChooseButton().setVisible(fs.isShowTestInfo());         
          getDirectJumpEnabledCheckBox().setVisible(fs.isShowTreeJump());
        } // of if
   }

  /** Collects all group components for each role into a combined list for the purpose.
   */
  private void initRoleFieldLists() {
    // The lists are appended to, so this runs once from the constructor; a second call would add
    // every combo twice. The order inside a group does not matter to the enable and visibility
    // helpers.
    userComponentList.add(userDescriptionField);
    userComponentList.add(userInputNameCombo);
    userComponentList.add(userInputModeCombo);
    userComponentList.add(userInputListCombo);
    interviewerComponentList.add(interviewerDescriptionField);
    interviewerComponentList.add(interviewerInputNameCombo);
    interviewerComponentList.add(interviewerInputModeCombo);
    interviewerComponentList.add(interviewerInputListCombo);
    probandComponentList.add(probandDescriptionField);
    probandComponentList.add(probandInputNameCombo);
    probandComponentList.add(probandInputModeCombo);
    probandComponentList.add(probandInputListCombo);
    topicComponentList.add(topicDescriptionField);
    topicComponentList.add(topicInputNameCombo);
    topicComponentList.add(topicInputModeCombo);
    topicComponentList.add(topicInputListCombo);
    repetitionComponentList.add(repetitionDescriptionField);
    repetitionComponentList.add(repetitionInputNameCombo);
    repetitionComponentList.add(repetitionInputModeCombo);
    repetitionComponentList.add(repetitionInputListCombo);
    // Database defaults are appended behind the starting selection set in jbInit. That selection
    // stays because it is not null, so adding items does not replace it.
    fillComboWithPersonDefaults(userDescriptionField, Person.USER);
    fillComboWithPersonDefaults(interviewerDescriptionField, Person.INTERVIEWER);
    fillComboWithPersonDefaults(probandDescriptionField, Person.PROBAND);
    fillComboWithPersonDefaults(topicDescriptionField, Person.TOPIC);
    fillComboWithPersonDefaults(repetitionDescriptionField, Person.REPETITION);
  }

  /** Fills the test category level # 1 combo box with useful defaults depending on the content in the database
   */
  private void fillCategory1ComboWithCategoryDefaults() {
    // The current selection is remembered because removeAllElements clears it. Restoring it
    // afterwards keeps a typed-in category even when the database list lacks it, which the
    // editable combo allows.
    Object cat1Selection = category1Combo.getSelectedItem();
    ((DefaultComboBoxModel)category1Combo.getModel()).removeAllElements();
    TestPersister tp = getPersisterFactory().getTestPersister();
    List defaultValues = tp.retrieveDefaultCategory1List();
    Iterator iter = defaultValues.iterator();
    while (iter.hasNext()) {
        String category1 = (String)iter.next();
        // Null entries from the persister are skipped.
        if (category1 != null) {
          category1Combo.addItem(category1); 
        } // of if
    } //of while
    category1Combo.setSelectedItem(cat1Selection);
  } // of fillCategory1ComboWithCategoryDefaults
  
  /** Fills the test category level # 2 combo box with useful defaults depending on the container value 
      of category level 1 and the content in the database.
   */
  private void fillCategory2ComboWithCategoryDefaults() {
    // Category 2 is read from the editor, so text that was typed but not committed survives the
    // refill. Category 1 comes from the selected item, which the item listener has just updated.
    // Example: with "A" selected and "x" typed in category 2, the list becomes
    // retrieveDefaultCategory2List("A") and the editor shows "x" again.
    String cat2Selection = getSelectedText(category2Combo);
    String category1 = (String)category1Combo.getSelectedItem();
    ((DefaultComboBoxModel)category2Combo.getModel()).removeAllElements();
    // With no category 1 selection the list stays empty, but the remembered category 2 text is
    // still put back.
    if (category1 != null) {
      TestPersister tp = getPersisterFactory().getTestPersister();
      List defaultValues = tp.retrieveDefaultCategory2List(category1);
      Iterator iter = defaultValues.iterator();
      while (iter.hasNext()) {
          String category2 = (String)iter.next();
          if (category2 != null) {
            category2Combo.addItem(category2); 
          } // of if
      } //of while
     } // of if 
     category2Combo.setSelectedItem(cat2Selection);
  } // of fillCategory2ComboWithCategoryDefaults
 
  /** Fills the list of descriptions to choose from for a role with default values defined in the database. 
   * @param comboBox the combo box to be filled with description strings
   * @param role the person role, e.g. 'Person.PROBAND'
   */
  private void fillComboWithPersonDefaults(JComboBox comboBox, String role) {
    // Appends the dbDescription of each PersonDefaultDescription stored for the role, in the
    // persister's order, without filtering nulls or duplicates.
    PersonDefaultDescriptionPersister pddp = getPersisterFactory().getPersonDefaultDescriptionPersister();
    List defaultValues = pddp.retrieveByRole(role);
    Iterator iter = defaultValues.iterator();
    while (iter.hasNext()) {
        PersonDefaultDescription item = (PersonDefaultDescription)iter.next();
        comboBox.addItem(item.dbDescription); 
    } //of while
  } // of fillComboWithPersonDEfaults

  /** Retrieves an entity from the database using the current tree node's test id
   * @param currentTreeNode tree node whose test is to be retrieved
   */
  protected void retrieveEntity(BaseNode currentTreeNode) {
      // A null node leaves the current entity unchanged. Otherwise the test is looked up by the
      // dbTestId of the node's tree node entity and becomes the panel's entity.
      if (currentTreeNode != null) {
          long testId = currentTreeNode.getTreeNode().dbTestId;
          Test e = getPersisterFactory().retrieveTest(testId);
          setEntity(e);
      } // of if
  }

  /** Updates field contents from stored values.
   */
  protected void updateView() {
      // Does nothing when no entity is set. The widgets are written before
      // relevantCheckboxesUpdate, which then derives the enabled state from the freshly set check
      // boxes.
      Test t = (Test)getEntity();
      if (t != null) {
        testNameField.setText(t.dbTestName);
        testShortNameField.setText(t.dbTestShortLabel);
        testSPSSLabelTextField.setText(t.dbTestSPSSLabel);
        testAuthorField.setText(t.dbTestAuthor);
        testVersionField.setText(t.dbTestVersion);
        // The id is shown as decimal text, and updateEntity parses it back.
        testNoField.setText("" + t.dbId);
        changeLockVersionCheck.setSelected(t.dbTestClosed);
        // When the value changes, setting category 1 fires its item listener, which refills
        // category 2 from the database. Category 2 therefore has to be set afterwards.
        category1Combo.setSelectedItem(t.dbCategory1);
        category2Combo.setSelectedItem(t.dbCategory2);
        testCreateDateField.setText(t.dbCreationDate);
        testLastChangeDateField.setText(t.dbLastChangeDate);
        testAllowedUndoStepsField.setText("" + t.dbMaxUndoSteps);
        testAllowedViewBackStepsField.setText("" + t.dbMaxReviewSteps);
        suspendOfTestAllowedCheck.setSelected(t.dbSuspendOfTestAllowed);
        preliminaryEndOfTestCheckBox.setSelected(t.dbPreliminaryEndOfTestAllowed);
        directJumpEnabledCheckBox.setSelected(t.dbDirectJumpEnabled);
        testMaxWaitTimeField.setText("" + t.dbMaxWaitTime);
        showEvaluationTextCheckBox.setSelected(t.dbShowEvaluationText);
        showEvaluationText2CheckBox.setSelected(t.dbShowEvaluationText2);
        showEvaluationText3CheckBox.setSelected(t.dbShowEvaluationText3);
        // The instruction entity is looked up by number for display only. The number itself stays
        // in testInstructionNo.
        testInstructionNo = t.dbTestInstructionNo;
        Instruction ins = getPersisterFactory().getInstruction(t, testInstructionNo);
        SwingUtil.updateInstructionField(testInstructionField, ins);
        getTestInfoFileTextField().setText(t.dbTestInfoFileName);
        userRelevantCheck.setSelected(t.dbUserRelevant);
        userDescriptionField.setSelectedItem(t.dbUserDescription);
        // List and name combos receive the display text of the stored role; for example
        // Person.INTERVIEWER becomes "Interviewer". A value that the non-editable combo does not
        // contain, such as an empty string, leaves the combo's previous selection in place.
        userInputListCombo.setSelectedItem(getDisplayRole(t.dbUserListInput));
        userInputModeCombo.setSelectedItem(t.dbUserInputMode);
        userInputNameCombo.setSelectedItem(getDisplayRole(t.dbUserNameInput));
        interviewerRelevantCheck.setSelected(t.dbInterviewerRelevant);
        interviewerDescriptionField.setSelectedItem(t.dbInterviewerDescription);
        interviewerInputListCombo.setSelectedItem(getDisplayRole(t.dbInterviewerListInput));
        interviewerInputModeCombo.setSelectedItem(t.dbInterviewerInputMode);
        interviewerInputNameCombo.setSelectedItem(getDisplayRole(t.dbInterviewerNameInput));
        probandRelevantCheck.setSelected(t.dbProbandRelevant);
        probandDescriptionField.setSelectedItem(t.dbProbandDescription);
        probandInputListCombo.setSelectedItem(getDisplayRole(t.dbProbandListInput));
        probandInputModeCombo.setSelectedItem(t.dbProbandInputMode);
        probandInputNameCombo.setSelectedItem(getDisplayRole(t.dbProbandNameInput));
        topicRelevantCheck.setSelected(t.dbTopicRelevant);
        topicDescriptionField.setSelectedItem(t.dbTopicDescription);
        topicInputListCombo.setSelectedItem(getDisplayRole(t.dbTopicListInput));
        topicInputModeCombo.setSelectedItem(t.dbTopicInputMode);
        topicInputNameCombo.setSelectedItem(getDisplayRole(t.dbTopicNameInput));
        repetitionRelevantCheck.setSelected(t.dbRepetitionRelevant);
        repetitionDescriptionField.setSelectedItem(t.dbRepetitionDescription);
        repetitionInputListCombo.setSelectedItem(getDisplayRole(t.dbRepetitionListInput));
        repetitionInputModeCombo.setSelectedItem(t.dbRepetitionInputMode);
        repetitionInputNameCombo.setSelectedItem(getDisplayRole(t.dbRepetitionNameInput));
        // The date check boxes are reached through their getters, which return the instances
        // created in jbInit.
        this.getTestDateRelevantCheckBox().setSelected(t.dbTestDateRelevant);
        testDateField.setText(t.dbTestDateDescription);
        this.getSessionDateRelevantCheckBox().setSelected(t.dbSessionDateRelevant);
        sessionDateField.setText(t.dbSessionDateDescription);
        // This call is needed because setSelected on the check boxes above fires no ActionEvent,
        // so the listeners that normally update the groups did not run.
        relevantCheckboxesUpdate();
        // The styled texts go to the six clear text panels, using the same pairing that
        // updateEntity reads back.
        evaluationTextHeader.setStyledText(t.dbEvaluationHeader);
        evaluationTextFooter.setStyledText(t.dbEvaluationFooter);
        evaluationTextHeader2.setStyledText(t.dbEvaluationHeader2);
        evaluationTextFooter2.setStyledText(t.dbEvaluationFooter2);
        evaluationTextHeader3.setStyledText(t.dbEvaluationHeader3);
        evaluationTextFooter3.setStyledText(t.dbEvaluationFooter3);
      }  
                           
  }

    /** Returns the currently selected value of a combo box. If the combo box content
        is editable, the edited content is returned, otherwise the selected item's content.
        The function is needed, because if you have edited an entry in an editable
        combo box, then the selected item of this combo box is not updated!
    * @param cb the combo box to obtain the currently edited/selected text from
    * @return the combo box's currently selected/edited text
    */
    private String getSelectedText(JComboBox cb) {
        // The editor component is cast to JTextComponent, which holds for the default editor of an
        // editable combo.
        if (cb.isEditable()) {
            return (((JTextComponent)cb.getEditor().getEditorComponent()).getText());
        } else {
            // A non-editable combo yields the string form of its item, and a missing selection
            // yields the text "null".
            return("" + cb.getSelectedItem());
        } // of if
    }

  /** Updates stored entity from settings in the text test edit panel's fields.
   */
  @Override
  protected void updateEntity() {
      // If there is a tree node, it takes the new name first and is refreshed with the root
      // frame's test, so having a node requires getRootFrame() to be set.
      TestNode node = (TestNode)getCurrentTreeNode();
      if (node != null) {
        node.name = testNameField.getText();
        node.refreshTreeNodeEntity(getRootFrame().getTest());
      }
      // Without an entity nothing else is written.
      Test t = (Test)getEntity();
      if (t != null) {
          t.dbTestName = testNameField.getText();
          t.dbTestShortLabel = testShortNameField.getText();
          t.dbTestSPSSLabel = testSPSSLabelTextField.getText();
          t.dbTestAuthor = testAuthorField.getText();
          t.dbTestVersion = testVersionField.getText();
          try {
            // The id comes back from the read-only number field. If it does not parse, for example
            // when the field is empty, dbId keeps its value and no message is shown.
            t.dbId = Long.parseLong(testNoField.getText());
          }
          catch (NumberFormatException e) { /* do nothing */ }
          try {
            // Numeric fields are parsed with Long.parseLong. Text such as "abc" or "" prints the
            // exception to System.err and leaves the previous value in the entity.
            t.dbMaxUndoSteps = Long.parseLong(testAllowedUndoStepsField.getText());
          }
          catch (NumberFormatException ex1) {
              System.err.println(ex1);
          }
          try {
            t.dbMaxReviewSteps = Long.parseLong(testAllowedViewBackStepsField.getText());
          }
          catch (NumberFormatException ex2) {
              System.err.println(ex2);
          }
          t.dbSuspendOfTestAllowed = suspendOfTestAllowedCheck.isSelected();
          t.dbPreliminaryEndOfTestAllowed = preliminaryEndOfTestCheckBox.isSelected();
          t.dbDirectJumpEnabled = directJumpEnabledCheckBox.isSelected();
          try {
            t.dbMaxWaitTime = Long.parseLong(testMaxWaitTimeField.getText());
          }
          catch (NumberFormatException ex2) {
              System.err.println(ex2);
          }
          t.dbTestClosed = changeLockVersionCheck.isSelected();
          // Categories and descriptions are read with getSelectedText so that text typed into an
          // editable combo is stored.
          t.dbCategory1 = getSelectedText(category1Combo);
          t.dbCategory2 = getSelectedText(category2Combo);
          t.dbCreationDate = testCreateDateField.getText();
          t.dbLastChangeDate = testLastChangeDateField.getText();
          t.dbShowEvaluationText = showEvaluationTextCheckBox.isSelected();
          t.dbShowEvaluationText2 = showEvaluationText2CheckBox.isSelected();
          t.dbShowEvaluationText3 = showEvaluationText3CheckBox.isSelected();
          // The instruction is stored by number, not by the displayed text.
          t.dbTestInstructionNo = testInstructionNo;
          t.dbTestInfoFileName = getTestInfoFileTextField().getText();
          t.dbUserRelevant = userRelevantCheck.isSelected();
          t.dbUserDescription = getSelectedText(userDescriptionField);
          // Role combos are translated to stored values by getDbRole. An entry with no match, or
          // no selection at all, is stored as an empty string.
          t.dbUserListInput = getDbRole(userInputListCombo);
          t.dbUserInputMode = getSelectedText(userInputModeCombo);
          t.dbUserNameInput = getDbRole(userInputNameCombo);
          t.dbInterviewerRelevant = interviewerRelevantCheck.isSelected();
          t.dbInterviewerDescription = getSelectedText(interviewerDescriptionField);
          t.dbInterviewerListInput = getDbRole(interviewerInputListCombo);
          t.dbInterviewerInputMode = getSelectedText(interviewerInputModeCombo);
          t.dbInterviewerNameInput = getDbRole(interviewerInputNameCombo);
          t.dbProbandRelevant = probandRelevantCheck.isSelected();
          t.dbProbandDescription = getSelectedText(probandDescriptionField);
          t.dbProbandListInput = getDbRole(probandInputListCombo);
          t.dbProbandInputMode = getSelectedText(probandInputModeCombo);
          t.dbProbandNameInput = getDbRole(probandInputNameCombo);
          t.dbTopicRelevant = topicRelevantCheck.isSelected();
          t.dbTopicDescription = getSelectedText(topicDescriptionField);
          t.dbTopicListInput = getDbRole(topicInputListCombo);
          t.dbTopicInputMode = getSelectedText(topicInputModeCombo);
          t.dbTopicNameInput = getDbRole(topicInputNameCombo);
          t.dbRepetitionRelevant = repetitionRelevantCheck.isSelected();
          t.dbRepetitionDescription = getSelectedText(repetitionDescriptionField);
          t.dbRepetitionListInput = getDbRole(repetitionInputListCombo);
          t.dbRepetitionInputMode = getSelectedText(repetitionInputModeCombo);
          t.dbRepetitionNameInput = getDbRole(repetitionInputNameCombo);
          t.dbTestDateRelevant = getTestDateRelevantCheckBox().isSelected();
          t.dbTestDateDescription = testDateField.getText();
          t.dbSessionDateRelevant = getSessionDateRelevantCheckBox().isSelected();
          t.dbSessionDateDescription = sessionDateField.getText();
          // The styled texts come back from the six clear text panels.
          t.dbEvaluationHeader = evaluationTextHeader.getStyledText();
          t.dbEvaluationFooter = evaluationTextFooter.getStyledText();
          t.dbEvaluationHeader2 = evaluationTextHeader2.getStyledText();
          t.dbEvaluationFooter2 = evaluationTextFooter2.getStyledText();
          t.dbEvaluationHeader3 = evaluationTextHeader3.getStyledText();
          t.dbEvaluationFooter3 = evaluationTextFooter3.getStyledText();
        }    
    }

    /** Getter fuer Rollentexte in den Combos.
    *  In der Datenbank werden fuer die Rollen andere Werte als die im Programm angezeigten gespeichert.
    * @param roleCombo die Combo, in der der Rollentext steht
    * @return Datenbankbezeichner der aktuellen Rolle in roleCombo
    * @see #getDisplayRole
    */
    private String getDbRole(JComboBox roleCombo) {
      // Scans the whole array and keeps the last match; with distinct display texts that is the
      // only match. Example: "Proband" matches index 3 and returns Person.PROBAND, while a null
      // selection matches nothing and returns "".
      String s = (String)roleCombo.getSelectedItem();
      String o = "";
      for (int i=0; i < nameDescriptionList.length; i++) {
        if (nameDescriptionList[i].equals(s)) {
          o = nameDBList[i];
        } // of if
      } // of for 
      return(o);
    } 

    /** Getter fuer den Anzeigetext eines Datenbank-Rollentextes in den Combos.
    *  In der Datenbank werden fuer die Rollen andere Werte als die im Programm angezeigten gespeichert.
    * @param s DB-Text der Rollenbezeichnung
    * @return Anzeigetext fuer Programm
    * @see #getDbRole
    */
    private String getDisplayRole(String s) {
      // Unknown values, including null and "", are returned unchanged. Example: Person.USER
      // matches index 1 and returns "Nutzer", and "AUTHOR" returns "Testautor".
      String o = s;
      for (int i=0; i < nameDBList.length; i++) {
        if (nameDBList[i].equals(s)) {
          o = nameDescriptionList[i];
        } // of if
      } // of for 
      return(o);
    }

  /**
   * Creates and arranges the widgets. It runs once from the constructor, before
   * initRoleFieldLists. Several lazily created widgets come into being here through their getters,
   * and later code relies on them existing.
   */
  private void jbInit() throws Exception {
    // gridBagConstraints62 and gridBagConstraints42 place the session date and test date check
    // boxes in row 6 of jPanel2, not in the general tab.
    GridBagConstraints gridBagConstraints62 = new GridBagConstraints();
    gridBagConstraints62.gridx = 3;
    gridBagConstraints62.gridy = 6;
    // Places repetitionRelevantCheck in row 5, column 0 of jPanel2. The insets are then widened to
    // 3 at top and bottom to match the other rows.
    GridBagConstraints gridBagConstraints52 = new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 0, 5), 0, 0);
    gridBagConstraints52.insets = new Insets(3, 5, 3, 5);
    GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
    gridBagConstraints42.gridx = 0;
    gridBagConstraints42.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints42.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints42.gridy = 6;
    // Right part of row 10 in the general tab: the test info label in column 6, its stretched text
    // field in column 7 and the choose button in column 8.
    GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
    gridBagConstraints32.gridx = 8;
    gridBagConstraints32.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints32.gridy = 10;
    GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints21.gridy = 10;
    gridBagConstraints21.weightx = 1.0D;
    gridBagConstraints21.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints21.gridx = 7;
    GridBagConstraints gridBagConstraints110 = new GridBagConstraints();
    gridBagConstraints110.gridx = 6;
    gridBagConstraints110.gridy = 10;
    testInfoFileLabel = new JLabel();
    testInfoFileLabel.setText("Test-Info:");
    // Row 2: the author field spans columns 1 and 2, and the short name field sits in column 4
    // with extra padding. The weightx values share spare width between them.
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints(4,2, 1, 1, 0.0D, 0.0D
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 22, 0);
    gridBagConstraints2.weightx = 0.2;
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints(1, 2, 2, 1, 1.0D, 0.0D
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints1.weightx = 0.5D;
    GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 8, 1, 0.0D, 0.1D
                                                                   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0);
    // Many constraints here are built with the full constructor and then partly overwritten, and
    // the values assigned last decide the cell. This spacer is constructed with gridwidth 8 and
    // set to 9, so it spans columns 0 to 8.
    gridBagConstraints.gridwidth = 9;
    // Row 7 holds the review steps label and field in columns 0 and 1, the undo steps label and
    // field in columns 3 and 4, and the navigation options panel starting at column 5.
    GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
    gridBagConstraints18.fill = GridBagConstraints.NONE;
    gridBagConstraints18.gridy = 7;
    gridBagConstraints18.weightx = 1.0D;
    gridBagConstraints18.anchor = GridBagConstraints.WEST;
    gridBagConstraints18.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints18.gridx = 4;
    GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    gridBagConstraints17.gridx = 3;
    gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints17.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints17.gridy = 7;
    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.fill = GridBagConstraints.NONE;
    gridBagConstraints16.gridy = 7;
    gridBagConstraints16.weightx = 1.0D;
    gridBagConstraints16.anchor = GridBagConstraints.WEST;
    gridBagConstraints16.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints16.gridx = 1;
    GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    gridBagConstraints15.gridx = 0;
    gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints15.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints15.gridy = 7;
    // Creation date label in row 4, column 0. Its anchor and fill are overwritten after
    // construction.
    GridBagConstraints gridBagConstraints14 = new GridBagConstraints(0,4, 1, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints14.anchor = GridBagConstraints.WEST;
    gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
    GridBagConstraints gridBagConstraints131 = new GridBagConstraints(0, 5, 8, 1, 0.0D, 0.1D
                                                                      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints131.gridwidth = 9;
    GridBagConstraints gridBagConstraints121 = new GridBagConstraints();
    gridBagConstraints121.gridx = 2;
    gridBagConstraints121.fill = GridBagConstraints.BOTH;
    gridBagConstraints121.gridwidth = 7;
    gridBagConstraints121.gridy = 8;
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints(2, 4, 1, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints11.gridwidth = 2;
    GridBagConstraints gridBagConstraints101 = new GridBagConstraints(3, 4, 1, 1, 0.0D, 0.0D
                                                                      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    // Constructed at column 3, then moved to column 4 with width 2, so the last change field
    // follows its label, which spans columns 2 and 3.
    gridBagConstraints101.gridx = 4;
    gridBagConstraints101.gridwidth = 2;
    gridBagConstraints101.gridy = 4;
    GridBagConstraints gridBagConstraints91 = new GridBagConstraints(4, 4, 3, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    // The lock check box sits in row 4, starting at column 6 and spanning three columns.
    gridBagConstraints91.gridx = 6;
    gridBagConstraints91.gridwidth = 3;
    gridBagConstraints91.gridy = 4;
    GridBagConstraints gridBagConstraints81 = new GridBagConstraints(1, 1, 4, 1, 0.1D, 0.0D
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints81.gridwidth = 6;
    GridBagConstraints gridBagConstraints61 = new GridBagConstraints(2,7, 1, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
    // Moved from row 7 to row 8, column 1, so the max wait time field sits below the navigation
    // row, beside its label.
    gridBagConstraints61.gridy = 8;
    gridBagConstraints61.gridx = 1;
    GridBagConstraints gridBagConstraints51 = new GridBagConstraints(0, 12, 8, 1, 0.0D, 0.1D
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0);
    // Moved from row 12 to row 13, so the last spacer lies below the role grid.
    gridBagConstraints51.gridy = 13;
    GridBagConstraints gridBagConstraints41 = new GridBagConstraints(0,9, 1, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints41.gridy = 10;
    // Spacer jPanel5 in row 9, spanning all nine columns, with no vertical weight.
    GridBagConstraints gridBagConstraints31 = new GridBagConstraints(0, 8, 6, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints31.gridy = 9;
    gridBagConstraints31.gridwidth = 9;
    GridBagConstraints gridBagConstraints23 = new GridBagConstraints(0,7, 2, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints23.gridy = 8;
    gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints23.gridwidth = 1;
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 5;
    gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints13.weightx = 0.0D;
    gridBagConstraints13.weighty = 0.0D;
    gridBagConstraints13.gridwidth = 5;
    gridBagConstraints13.ipadx = 0;
    gridBagConstraints13.ipady = 0;
    gridBagConstraints13.gridy = 7;
    // The role grid jPanel2 takes row 12 across nine columns. Fill is reduced to HORIZONTAL, so
    // the grid keeps its own height, while weighty 0.5 still gives that row the largest share of
    // spare height.
    GridBagConstraints gridBagConstraints111 = new GridBagConstraints(0, 11, 8, 1, 1.0D, 0.5D
                                                                      ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
    gridBagConstraints111.gridwidth = 9;
    gridBagConstraints111.insets = new Insets(3, 5, 3, 5);
    gridBagConstraints111.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints111.gridy = 12;
    // Spacer jPanel4 in row 11, between the instruction row and the role grid.
    GridBagConstraints gridBagConstraints10 = new GridBagConstraints(0, 10, 8, 1, 0.0D, 0.1D
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 5), 0, 0);
    gridBagConstraints10.gridwidth = 9;
    gridBagConstraints10.gridy = 11;
    // The instruction field starts at column 1 of row 10 and spans four columns; the select button
    // follows in column 5.
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints(1, 9, 5, 1, 0.1D, 0.0D
                                                                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints9.gridwidth = 4;
    gridBagConstraints9.gridy = 10;
    // SPSS label field in row 2, column 6, with horizontal padding.
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints8.gridy = 2;
    gridBagConstraints8.weightx = 0.1;
    gridBagConstraints8.gridx = 6;
    gridBagConstraints8.ipadx = 26;
    gridBagConstraints8.insets = new Insets(3, 5, 3, 5);
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints(6,9, 1, 1, 0.0D, 0.0D
                                                                    ,GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5,3, 5), 0, 0);
    gridBagConstraints7.gridx = 5;
    gridBagConstraints7.gridy = 10;
    // The version field and the test number field both use column 8, in rows 2 and 1; their labels
    // use column 7.
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints(6, 2, 1, 1, 0.0D, 0.0D
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints6.gridx = 8;
    gridBagConstraints6.weightx = 0.2D;
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints(6, 1, 1, 1, 0.0D, 0.0D
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints5.gridx = 8;
    // Category 2 combo in row 3, spanning columns 6 to 8.
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints(6, 3, 3, 1, 1.0D, 0.0D
                                                                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints4.gridx = 6;
    gridBagConstraints4.gridwidth = 3;
    gridBagConstraints4.gridy = 3;
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints(5, 2, 1, 1, 0.0D, 0.0D
                                                                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints3.gridx = 7;
    GridBagConstraints gridBagConstraints22 = new GridBagConstraints(5, 1, 1, 1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
    gridBagConstraints22.gridx = 7;
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 5;
    gridBagConstraints12.gridy = 2;
    gridBagConstraints12.insets = new Insets(3, 5, 3, 5);
    testSPSSLabelLabel = new JLabel();
    testSPSSLabelLabel.setText("SPSS-Kürzel:");
    // The six clear text panels are created here, and setRootFrame in the constructor hands them
    // the frame again afterwards.
    evaluationTextHeader = new ClearTextEditPanel(getRootFrame(), false);
    evaluationTextFooter = new ClearTextEditPanel(getRootFrame(), false);
    evaluationTextHeader2 = new ClearTextEditPanel(getRootFrame(), false);
    evaluationTextFooter2 = new ClearTextEditPanel(getRootFrame(), false);
    evaluationTextHeader3 = new ClearTextEditPanel(getRootFrame(), false);
    evaluationTextFooter3 = new ClearTextEditPanel(getRootFrame(), false);
    showEvaluationTextLabel = new JLabel();
    // HTML text lets the label break over two lines; several labels and check boxes below use the
    // same means.
    showEvaluationTextLabel.setText("<html>Klartextauswertungen<br>anzeigen:</html>");
    // This panel holds only the main panel, placed in the BorderLayout centre.
    this.setLayout(borderLayout1);
    testGeneralProperties.setLayout(gridBagLayout2);
    testNameLabel.setLabelFor(testNameField);
    testNameLabel.setText("Test-Name:");
    testNameField.setText("");
    testNameField.setColumns(30);
    testAuthorField.setColumns(30);
    testAuthorField.setText("");
    testAuthorLabel.setText("Test-Autor:");
    testAuthorLabel.setLabelFor(testAuthorField);
    testVersionField.setColumns(12);
    testVersionField.setMinimumSize(new Dimension(70, 21));
    testVersionField.setText("");
    testVersionLabel.setText("Test-Version:");
    testVersionLabel.setLabelFor(testVersionField);
    testNoField.setColumns(5);
    testNoField.setPreferredSize(new Dimension(60, 20));
    // The test number, creation date and last change date are display-only, yet updateEntity
    // copies their text back into the entity.
    testNoField.setEditable(false);
    testNoField.setText("");
    testNoLabel.setText("Test-Nr:");
    testNoLabel.setLabelFor(testNoField);
    testCreateDateField.setColumns(12);
    testCreateDateField.setMinimumSize(new Dimension(70, 21));
    testCreateDateField.setEditable(false);
    testCreateDateField.setText("");
    testCreateDateLabel.setText("Erstellungsdatum:");
    testCreateDateLabel.setLabelFor(testCreateDateField);
    testLastChangeDateField.setColumns(12);
    testLastChangeDateField.setMinimumSize(new Dimension(70, 21));
    testLastChangeDateField.setEditable(false);
    testLastChangeDateField.setText("");
    testLastChangeDateLabel.setText("Letzte Änderung:");
    testLastChangeDateLabel.setLabelFor(testLastChangeDateField);
    changeLockVersionCheck.setText("<html>Änderungen sperren</html>");
    jPanel2.setLayout(gridBagLayout1);
    roleRelevantLabel.setText("Relevant");
    roleDescriptionLabel.setText("Bezeichnung");
    roleInputListLabel.setText("Eingabe Liste");
    roleInputNameLabel.setText("Eingabe Name");
    roleInputModeLabel.setText("Eingabemodus");
    userRelevantCheck.setText("Nutzer");
    // Clicking a role check box re-evaluates the enabled state of that role's group only.
    // Programmatic setSelected does not reach these listeners.
    userRelevantCheck.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        userRelevantCheckUpdate();
      }
    });
    userDescriptionField.setEditable(true);
    // An editable combo accepts a selection outside its list, so these starting descriptions
    // appear even before initRoleFieldLists adds the database defaults.
    userDescriptionField.setSelectedItem("Forscher");
    interviewerRelevantCheck.setText("Interviewer");
    interviewerRelevantCheck.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        interviewerRelevantCheckUpdate();
      }
    });
    interviewerDescriptionField.setEditable(true);
    interviewerDescriptionField.setSelectedItem("Forschungsassistent");
    probandRelevantCheck.setText("Proband");
    probandRelevantCheck.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        probandRelevantCheckUpdate();
      }
    });
    probandDescriptionField.setEditable(true);
    probandDescriptionField.setSelectedItem("Therapeut");
    topicRelevantCheck.setText("Beurteilungsgegenstand");
    topicRelevantCheck.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        topicRelevantCheckUpdate();
      }
    });
    topicDescriptionField.setEditable(true);
    topicDescriptionField.setSelectedItem("Patient");
    testAllowedUndoStepsLabel.setLabelFor(testAllowedUndoStepsField);
    testAllowedUndoStepsLabel.setText("<html>Max.<br>Undo-Schritte:</html>");
    testAllowedViewBackStepsLabel.setLabelFor(testAllowedViewBackStepsField);
    testAllowedViewBackStepsLabel.setText("<html>Max. Schritte<br>zurückblättern:</html>");
    testAllowedUndoStepsField.setMinimumSize(new Dimension(70, 21));
    testAllowedUndoStepsField.setText("");
    testAllowedUndoStepsField.setColumns(12);
    testAllowedViewBackStepsField.setMinimumSize(new Dimension(70, 21));
    testAllowedViewBackStepsField.setText("");
    testAllowedViewBackStepsField.setColumns(12);
    suspendOfTestAllowedCheck.setText("<html>Testunterbrech-<br>ung erlauben</html>");
    suspendOfTestAllowedCheck.setToolTipText("Diese Option erm\u00f6glicht es, die Beantwortung eines Tests zu unterbrechen und zu einem beliebigen sp\u00e4teren Zeitpunkt fortzusetzen. Sinnvoll bei umfangreicheren Tests.");
    userInputListCombo.setToolTipText("");
    // Clears the initial selection of the user list input combo, which would otherwise show its
    // first entry. With no selection, getDbRole stores an empty string.
    userInputListCombo.setSelectedItem(null);
    repetitionRelevantCheck.setToolTipText("");
    repetitionRelevantCheck.setText("Testwiederholung");
    repetitionRelevantCheck.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        repetitionRelevantCheckUpdate();
      }
    });
    repetitionDescriptionField.setEditable(true);
    repetitionDescriptionField.setToolTipText("");
    repetitionDescriptionField.setSelectedItem("Wiederholung");
    testInstructionLabel.setText("Testinstruktion:");
    testInstructionSelectButton.setText("Wählen...");
    // Both the button and a click on the read-only instruction field open the selection dialog.
    testInstructionSelectButton.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        testInstructionSelectButton_actionPerformed();
      }
    });
    testInstructionField.setEnabled(true);
    testInstructionField.setEditable(false);
    testInstructionField.setText("");
    testInstructionField.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        testInstructionField_actionPerformed(e);
      }
    });
    testInstructionField.addMouseListener(new MouseAdapter() {
            @Override
      public void mouseClicked(MouseEvent e) {
        testInstructionSelectButton_actionPerformed();
      }
    });
    testMaxWaitTimeField.setMinimumSize(new Dimension(70, 21));
    testMaxWaitTimeField.setColumns(12);
    testMaxWaitTimeLabel.setText("<html>Max. Wartezeit<br>(in Sek.) bei Eingabe:</html>");
    // Clear text 1 is shown by default until updateView sets the stored value.
    showEvaluationTextCheckBox.setSelected(true);
    showEvaluationTextCheckBox.setText("Klartext 1");
    testDateField.setText("Test-Datum");
    sessionDateField.setText("Sitzungs-Datum");
    // The minimum and preferred sizes bound the panel for its parent's layout; the explicit size
    // applies until that layout resizes it.
    setMinimumSize(new Dimension(500, 400));
    this.setSize(new Dimension(748, 500));
    this.setPreferredSize(new Dimension(500, 500));
    // getMainPanel wraps jTabbedPane1, which already exists as a field, so the tabs added below
    // appear in it.
    this.add(getMainPanel(), BorderLayout.CENTER);
    jPanel6.setMinimumSize(new Dimension(1, 1));
    jPanel6.setPreferredSize(new Dimension(1, 1));
    jPanel3.setMinimumSize(new Dimension(1, 1));
    jPanel3.setPreferredSize(new Dimension(1, 1));
    jPanel4.setMinimumSize(new Dimension(1, 1));
    jPanel7.setMinimumSize(new Dimension(1, 1));
    category1Label.setText("Testverz. Ebene 1:");
    category2Label.setText("Testverz. Ebene 2:");
    // Editable so that categories missing from the database defaults can be typed in; updateEntity
    // reads them through getSelectedText.
    category1Combo.setEditable(true);
    category2Combo.setEditable(true);
    testShortNameLabel.setText("Test-Kurzname:");
    // Replaces the field created at declaration with one that uses a LimitedLengthFormatter built
    // with 5. This must happen before the field is added to the panel further below, or the panel
    // would hold the discarded instance.
    testShortNameField = new JFormattedTextField(new LimitedLengthFormatter(5));
    testShortNameField.setText("");

    // Components are added to the general tab in no particular row order; the constraints alone
    // place them.
    testGeneralProperties.add(testInstructionLabel, gridBagConstraints41);
    testGeneralProperties.add(testInstructionField, gridBagConstraints9);
    testGeneralProperties.add(testInstructionSelectButton, gridBagConstraints7);
    testGeneralProperties.add(jPanel3, gridBagConstraints131);
    testGeneralProperties.add(jPanel4, gridBagConstraints10);
    testGeneralProperties.add(jPanel6, gridBagConstraints);
    testGeneralProperties.add(jPanel7, gridBagConstraints51);
    testGeneralProperties.add(testNoField, gridBagConstraints5);
    testGeneralProperties.add(testNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    testGeneralProperties.add(testNameField, gridBagConstraints81);
    testGeneralProperties.add(testNoLabel, gridBagConstraints22);
    testGeneralProperties.add(testAuthorLabel, new GridBagConstraints(0,2, 1, 1, 0.0D, 0.0D
                                                                      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    testGeneralProperties.add(jPanel5, gridBagConstraints31);
    // Role grid cells: column 0 holds the relevant box, 1 the description, 2 the name input, 3 the
    // input mode and 4 the list input. The rows follow the role order user, interviewer, proband,
    // topic, repetition.
    jPanel2.add(userRelevantCheck, new GridBagConstraints(0,1, 1, 1, 0.0D, 0.0D
                                                          ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(userDescriptionField, new GridBagConstraints(1,1, 1, 1, 0.0D, 0.0D
                                                             ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(roleRelevantLabel, new GridBagConstraints(0,0, 1, 1, 0.0D, 0.0D
                                                          ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(interviewerDescriptionField, new GridBagConstraints(1,2, 1, 1, 0.0D, 0.0D
                                                                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(interviewerRelevantCheck, new GridBagConstraints(0,2, 1, 1, 0.0D, 0.0D
                                                                 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(probandDescriptionField, new GridBagConstraints(1,3, 1, 1, 0.0D, 0.0D
                                                                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(probandRelevantCheck, new GridBagConstraints(0,3, 1, 1, 0.0D, 0.0D
                                                             ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(userInputModeCombo, new GridBagConstraints(3,1, 1, 1, 0.0D, 0.0D
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(interviewerInputModeCombo, new GridBagConstraints(3,2, 1, 1, 0.0D, 0.0D
                                                                  ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(probandInputModeCombo, new GridBagConstraints(3,3, 1, 1, 0.0D, 0.0D
                                                              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(topicInputModeCombo, new GridBagConstraints(3,4, 1, 1, 0.0D, 0.0D
                                                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(roleInputModeLabel, new GridBagConstraints(3,0, 1, 1, 0.0D, 0.0D
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(roleInputNameLabel, new GridBagConstraints(2,0, 1, 1, 0.0D, 0.0D
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(userInputNameCombo, new GridBagConstraints(2,1, 1, 1, 0.0D, 0.0D
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(interviewerInputNameCombo, new GridBagConstraints(2,2, 1, 1, 0.0D, 0.0D
                                                                  ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(probandInputNameCombo, new GridBagConstraints(2,3, 1, 1, 0.0D, 0.0D
                                                              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(topicInputNameCombo, new GridBagConstraints(2,4, 1, 1, 0.0D, 0.0D
                                                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(roleInputListLabel, new GridBagConstraints(4,0, 1, 1, 0.0D, 0.0D
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(userInputListCombo, new GridBagConstraints(4,1, 1, 1, 0.0D, 0.0D
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(interviewerInputListCombo, new GridBagConstraints(4,2, 1, 1, 0.0D, 0.0D
                                                                  ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(probandInputListCombo, new GridBagConstraints(4,3, 1, 1, 0.0D, 0.0D
                                                              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(topicInputListCombo, new GridBagConstraints(4,4, 1, 1, 0.0D, 0.0D
                                                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(roleDescriptionLabel, new GridBagConstraints(1,0, 1, 1, 0.0D, 0.0D
                                                             ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(topicRelevantCheck, new GridBagConstraints(0,4, 1, 1, 0.0D, 0.0D
                                                           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(topicDescriptionField, new GridBagConstraints(1,4, 1, 1, 0.0D, 0.0D
                                                              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(repetitionRelevantCheck, gridBagConstraints52);
    jPanel2.add(repetitionDescriptionField, new GridBagConstraints(1,5, 1, 1, 0.0D, 0.0D
                                                                   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(repetitionInputNameCombo, new GridBagConstraints(2,5, 1, 1, 0.0D, 0.0D
                                                                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(repetitionInputModeCombo, new GridBagConstraints(3,5, 1, 1, 0.0D, 0.0D
                                                                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(repetitionInputListCombo, new GridBagConstraints(4,5, 1, 1, 0.0D, 0.0D
                                                                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    // Row 6 of the role grid: the test date field spans columns 1 and 2, and the session date
    // field sits in column 4.
    jPanel2.add(sessionDateField, new GridBagConstraints(4, 6, 1, 1, 0.0D, 0.0D
                                                         ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    jPanel2.add(testDateField, new GridBagConstraints(1, 6, 2, 1, 0.0D, 0.0D
                                                      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    // The getters create the date check boxes here, and later calls return these same instances.
    jPanel2.add(getTestDateRelevantCheckBox(), gridBagConstraints42);
    jPanel2.add(getSessionDateRelevantCheckBox(), gridBagConstraints62);
    testGeneralProperties.add(testAuthorField, gridBagConstraints1);
    testGeneralProperties.add(jPanel2, gridBagConstraints111);
    testGeneralProperties.add(testMaxWaitTimeLabel, gridBagConstraints23);
    testGeneralProperties.add(testCreateDateLabel,gridBagConstraints14);
    testGeneralProperties.add(testCreateDateField,new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D
                                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
    testGeneralProperties.add(testMaxWaitTimeField, gridBagConstraints61);
    testGeneralProperties.add(category1Label, new GridBagConstraints(0,3,1,1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    testGeneralProperties.add(category1Combo, new GridBagConstraints(1,3,3,1,1.0D, 0.0D
                                                                     ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
    testGeneralProperties.add(testVersionLabel,gridBagConstraints3);
    testGeneralProperties.add(category2Label, new GridBagConstraints(4,3,2,1, 0.0D, 0.0D
                                                                     ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
    testGeneralProperties.add(testVersionField, gridBagConstraints6);
    testGeneralProperties.add(category2Combo, gridBagConstraints4);
    testGeneralProperties.add(testLastChangeDateLabel, gridBagConstraints11);
    testGeneralProperties.add(testLastChangeDateField, gridBagConstraints101);
    testGeneralProperties.add(changeLockVersionCheck, gridBagConstraints91);
    testGeneralProperties.add(testShortNameLabel, new GridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D
                                                                         ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
    // The tabs start in the order general, header 1, footer 1, header 2, footer 2, header 3,
    // footer 3, and refreshAdvancedFunctions keeps this order when it reinserts them.
    jTabbedPane1.add(testGeneralProperties, "Allgemeines");
    jTabbedPane1.add(evaluationTextHeader, "Klartext-Kopf 1");
    jTabbedPane1.add(evaluationTextFooter, "Klartext-Fuß 1");
    jTabbedPane1.add(evaluationTextHeader2, "Klartext-Kopf 2");
    jTabbedPane1.add(evaluationTextFooter2, "Klartext-Fuß 2");
    jTabbedPane1.add(evaluationTextHeader3, "Klartext-Kopf 3");
    jTabbedPane1.add(evaluationTextFooter3, "Klartext-Fuß 3");
    testGeneralProperties.add(testShortNameField, gridBagConstraints2);
    testGeneralProperties.add(testSPSSLabelLabel, gridBagConstraints12);
    // The SPSS field, the navigation panel and the clear text options panel are created by their
    // getters at this point; updateView and updateEntity then use the fields directly.
    testGeneralProperties.add(getTestSPSSLabelTextField(), gridBagConstraints8);
    testGeneralProperties.add(getNavigationOptionsPanel(), gridBagConstraints13);
    testGeneralProperties.add(getClearTextOptionsPanel(), gridBagConstraints121);
    testGeneralProperties.add(testAllowedViewBackStepsLabel, gridBagConstraints15);
    testGeneralProperties.add(testAllowedViewBackStepsField, gridBagConstraints16);
    testGeneralProperties.add(testAllowedUndoStepsLabel, gridBagConstraints17);
    testGeneralProperties.add(testAllowedUndoStepsField, gridBagConstraints18);
    // These are the test info widgets on the right of row 10, shown or hidden as a set by
    // refreshAdvancedFunctions.
    testGeneralProperties.add(testInfoFileLabel, gridBagConstraints110);
    testGeneralProperties.add(getTestInfoFileTextField(), gridBagConstraints21);
    testGeneralProperties.add(getTestInfoFileChooseButton(), gridBagConstraints32);
  }

  /** Returns test name.
   * @return test's name.
   */
  public String getNodeNameFromEntityValue() {
      // Requires an entity: with none set, the cast value is null and reading dbTestName throws a
      // NullPointerException.
      return(((Test)getEntity()).dbTestName);
  }

  /** (De-)enables the fields of all role and item groups depending on whether the
   * corresponding role or item block is relevant.
   */
  void relevantCheckboxesUpdate() {
    // Covers all five role groups. Visibility is handled separately by the visible-update methods,
    // which exist only for user and interviewer.
    userRelevantCheckUpdate();
    interviewerRelevantCheckUpdate();
    probandRelevantCheckUpdate();
    topicRelevantCheckUpdate();
    repetitionRelevantCheckUpdate();
  }

  /** Deactivates all fields of a group, if it's role or item block isn't relevant and activates them otherwise.
   */
  void userRelevantCheckUpdate() {
    // A group is enabled only when its box is ticked and the panel is not in limited edit mode.
    // Example: a ticked box with limitedEdit true gives false, so the combos are disabled while
    // the box still shows ticked.
    SwingUtil.setEnabled4ListComponents(userComponentList, userRelevantCheck.isSelected() && !limitedEdit);
  }

  /** Makes visibility of all fields of a group, depending on whether the hole group should be visible.
   */
  void userRelevantVisibleUpdate() {
      // The group's visibility copies the check box's own visibility, so refreshAdvancedFunctions
      // calls this right after changing it.
      SwingUtil.setVisible4ListComponents(userComponentList, userRelevantCheck.isVisible());
  }
 
  /** Deactivates all fields of a group, if it's role or item block isn't relevant and activates them otherwise.
   */
  void interviewerRelevantCheckUpdate() {
    // Same rule as for the user group, applied to the interviewer combos.
    SwingUtil.setEnabled4ListComponents(
            interviewerComponentList, interviewerRelevantCheck.isSelected()  && !limitedEdit);
  }

  /** Makes visibility of all fields of a group, depending on whether the hole group should be visible.
   */
  void interviewerRelevantVisibleUpdate() {
      // Same as the user variant, for the interviewer group.
      SwingUtil.setVisible4ListComponents(interviewerComponentList, interviewerRelevantCheck.isVisible());
  }
 
  /** Deactivates all fields of a group, if it's role or item block isn't relevant and activates them otherwise.
   */
  void probandRelevantCheckUpdate() {
    // Same rule, applied to the proband combos.
    SwingUtil.setEnabled4ListComponents(probandComponentList, probandRelevantCheck.isSelected() && !limitedEdit);
  }
  
  /** Deactivates all fields of a group, if it's role or item block isn't relevant and activates them otherwise.
   */
  void topicRelevantCheckUpdate() {
    // Same rule, applied to the topic combos.
    SwingUtil.setEnabled4ListComponents(topicComponentList, topicRelevantCheck.isSelected() && !limitedEdit);
  }
  
  /** Deactivates all fields of a group, if it's role or item block isn't relevant and activates them otherwise.
   */
  void repetitionRelevantCheckUpdate() {
      // Same rule, applied to the repetition combos.
      SwingUtil.setEnabled4ListComponents(repetitionComponentList, repetitionRelevantCheck.isSelected() && !limitedEdit);
  }
  
  /** Lets the user choose the test instruction in a dialog, stores its number and shows it in the test edit panel.
   *
   */
  void testInstructionSelectButton_actionPerformed() {
    // Both the select button and a click on the instruction field arrive here; in limited edit
    // mode the dialog does not open.
    if (!limitedEdit) {
        // The browse panel opens with the current instruction number, and the choice is read right
        // after the dialog is constructed.
        SelectionDialog f = new SelectionDialog(
            getRootFrame(), new InstructionBrowsePanel(getRootFrame(), testInstructionNo), "Testinstruktion wählen");
        Instruction ins = (Instruction)f.getSelectedEntity();
        // Cancelling keeps both the number and the text. Confirming with no selection sets the
        // number to 0 and passes null to SwingUtil.updateInstructionField.
        if (!f.isCanceled()) {
            if (ins != null) {
                testInstructionNo = ins.dbInstructionNo;
            } else {
                testInstructionNo = 0;
            } // of if
            SwingUtil.updateInstructionField(testInstructionField, ins);
        } // of if
    } // of if
  }

  void testInstructionField_actionPerformed(ActionEvent e) {
    
  }

    /** Returns checkbox to enable display of clear text output 2.
     * @return instance of the checkbox
     */
    private JCheckBox getShowEvaluationText2CheckBox() {
        // Created with its label on the first call. jbInit's call through getClearTextOptionsPanel
        // creates it, and the same instance is returned afterwards.
        if (showEvaluationText2CheckBox == null) {
            showEvaluationText2CheckBox = new JCheckBox();
            showEvaluationText2CheckBox.setText("Klartext 2");
        }
        return showEvaluationText2CheckBox;
    }

    /** Returns checkbox to enable display of clear text output 3.
     *  @return instance of the checkbox
     */
    private JCheckBox getShowEvaluationText3CheckBox() {
        // Same lazy creation as for clear text 2.
        if (showEvaluationText3CheckBox == null) {
            showEvaluationText3CheckBox = new JCheckBox();
            showEvaluationText3CheckBox.setText("Klartext 3");
        }
        return showEvaluationText3CheckBox;
    }

    /** Returns checkbox to allow direct jumps in the tree.
     *  @return instance of the checkbox
     */
    private JCheckBox getDirectJumpEnabledCheckBox() {
        // Created on the first call. getNavigationOptionsPanel triggers that during jbInit, before
        // updateView reads the field directly.
        if (directJumpEnabledCheckBox == null) {
            directJumpEnabledCheckBox = new JCheckBox();
            directJumpEnabledCheckBox.setText("<html>Baumsprung<br>aktivieren</html>");
        } // of if
        return directJumpEnabledCheckBox;
    }

    /**
     * Returns the JTextField for the SPSS label.
     *
     * @return JFormattedTextField for the SPSS label.
     */
    private JFormattedTextField getTestSPSSLabelTextField() {
      if (testSPSSLabelTextField == null) {
        // Uses a LimitedLengthFormatter built with 2 and is 8 columns wide.
        testSPSSLabelTextField = new JFormattedTextField(new LimitedLengthFormatter(2));
        testSPSSLabelTextField.setColumns(8);
      }

      return testSPSSLabelTextField;
    }

    /**
     * Returns the panel for navigation option checkboxes.
     *
     * @return Panel for navigation option checkboxes.
     */
    private JPanel getNavigationOptionsPanel() {
      if (navigationOptionsPanel == null) {
        // A left-aligned flow with 10 pixel gaps keeps the three navigation check boxes in a row
        // while they fit. The getters called here create the preliminary end and direct jump
        // boxes.
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        flowLayout.setVgap(3);
        flowLayout.setHgap(10);
        navigationOptionsPanel = new JPanel();
        navigationOptionsPanel.setLayout(flowLayout);
        navigationOptionsPanel.add(suspendOfTestAllowedCheck, null);
          navigationOptionsPanel.add(getPreliminaryEndOfTestCheckBox(), null);
          navigationOptionsPanel.add(getDirectJumpEnabledCheckBox(), null);
      }

      return navigationOptionsPanel;
    }

    /** Returns the panel containing the various clear text output options
     *  to be arranged in one line.
     *  @return instance of the subpanel
     */
    private JPanel getClearTextOptionsPanel() {
        if (clearTextOptionsPanel == null) {
            // Uses the same flow settings as the navigation panel. The label comes first, then the
            // three show check boxes, two of which are created by their getters here.
            FlowLayout flowLayout1 = new FlowLayout();
            flowLayout1.setHgap(10);
            flowLayout1.setAlignment(FlowLayout.LEFT);
            flowLayout1.setVgap(3);
            clearTextOptionsPanel = new JPanel();
            clearTextOptionsPanel.setLayout(flowLayout1);
            clearTextOptionsPanel.add(showEvaluationTextLabel, null);
            clearTextOptionsPanel.add(showEvaluationTextCheckBox, null);
            clearTextOptionsPanel.add(getShowEvaluationText2CheckBox(), null);
            clearTextOptionsPanel.add(getShowEvaluationText3CheckBox(), null);
        } // of if
        return clearTextOptionsPanel;
    }

    /**
     * This method initializes mainPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {
            // fill BOTH with weights of 1.0 lets the tabbed pane take up the whole main panel.
            GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
            gridBagConstraints19.fill = GridBagConstraints.BOTH;
            gridBagConstraints19.weighty = 1.0D;
            gridBagConstraints19.weightx = 1.0D;
            mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            mainPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            mainPanel.add(jTabbedPane1, gridBagConstraints19);
        }
        return mainPanel;
    }

    /** Returns the instance of the check box to allow a preliminary end of the test.
     */
    private JCheckBox getPreliminaryEndOfTestCheckBox() {
        if (preliminaryEndOfTestCheckBox == null) {
            // Created with its two-line HTML label on the first call; getNavigationOptionsPanel
            // triggers that during jbInit.
            preliminaryEndOfTestCheckBox = new JCheckBox();
            preliminaryEndOfTestCheckBox.setText("<html>Vorzeitiges Test-<br>ende erlauben</html>");
        } // of if
        return preliminaryEndOfTestCheckBox;
    }

    /**
    * This method initializes testInfoFileTextField	
    * 	
    * @return javax.swing.JTextField	
    */
    private JTextField getTestInfoFileTextField() {
        if (testInfoFileTextField == null) {
            // Read-only, so only updateView and testInfoFileChoose change its text, and
            // updateEntity stores that text as dbTestInfoFileName.
            testInfoFileTextField = new JTextField();
            testInfoFileTextField.setEditable(false);
        }
        return testInfoFileTextField;
    }
   
    /**
    * This method initializes testInfoFileChooseButton	
    * 	
    * @return javax.swing.JButton	
    */
    private JButton getTestInfoFileChooseButton() {
        if (testInfoFileChooseButton == null) {
            testInfoFileChooseButton = new JButton();
            testInfoFileChooseButton.setText("Datei wählen ...");
            // The button delegates to testInfoFileChoose, which does the lookup and the dialog.
            testInfoFileChooseButton.addActionListener(new ActionListener() { 
               @Override
            public void actionPerformed(ActionEvent e) {    
                    testInfoFileChoose();
                }
            });
        }
        return testInfoFileChooseButton;
    }
     
     /** Chooses a file as test info file name.
      */ 
     protected void testInfoFileChoose() {
        // The browse panel is created first so the current file can be preselected before the
        // dialog opens.
        FileDocumentBrowsePanel fdbp = new FileDocumentBrowsePanel(getRootFrame());
        String fileName = getTestInfoFileTextField().getText();
        // An empty field counts as no file, so nothing is preselected. Otherwise documents with
        // that name are looked up for the root frame's test and the first one is selected; with
        // two matches, the first in the persister's order is preselected.
        fileName = "".equals(fileName) ? null : fileName;
        if (fileName != null) {
            List<FileDocument> fileDocs = getPersisterFactory().getFileDocumentPersister()
                    .retrieveByName(getRootFrame().getTest(), fileName);
            if (!fileDocs.isEmpty()) {
                fdbp.setSelectedItem(fileDocs.get(0));
            }
        }
        SelectionDialog fileSelector = new SelectionDialog(getRootFrame(), fdbp, "Datei für Testinfo wählen");
        FileDocument fileDocument = (FileDocument)fileSelector.getSelectedEntity();
        // Cancelling keeps the current name. Confirming with no selection clears it to an empty
        // string, which updateEntity then stores.
        if (!fileSelector.isCanceled()) {
            if (fileDocument != null) {
                getTestInfoFileTextField().setText(fileDocument.dbFileName);
            } else {
                getTestInfoFileTextField().setText("");
            }
        }
     }
     
    /**
     * This method initializes testDateRelevantCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getTestDateRelevantCheckBox() {
        if (testDateRelevantCheckBox == null) {
            // Created with its label on the first call; jbInit creates it while adding it to row 6
            // of the role grid.
            testDateRelevantCheckBox = new JCheckBox();
            testDateRelevantCheckBox.setText("Test-Datum");
        }
        return testDateRelevantCheckBox;
    }

    /**
     * This method initializes sessionDateRelevantCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getSessionDateRelevantCheckBox() {
        if (sessionDateRelevantCheckBox == null) {
            // Created the same way as the test date box and placed in column 3 of row 6.
            sessionDateRelevantCheckBox = new JCheckBox();
            sessionDateRelevantCheckBox.setText("Sitzungs-Datum");
        }
        return sessionDateRelevantCheckBox;
    }

}
