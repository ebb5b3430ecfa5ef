/*
 * Edits one Item in a tabbed Swing panel: general data, answer mode and layout, up to three
 * clear-text output tabs, and a preview. updateView copies the current Item into the widgets and
 * parses its stored answer mode code. updateEntity writes the widgets back and rebuilds that code.
 * Instruction and answer scale choices made in selection dialogs are held as numbers in fields
 * between those two calls. refreshAdvancedFunctions shows or hides controls and clear-text tabs
 * from the root frame's mode and the feature sets, and opening the preview tab saves the item
 * before rendering its tree node.
 */
package screen.parts.editpanels;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.FileDocument;
import entity.IdiosyncraticText;
import entity.Instruction;
import entity.Item;
import entity.Subtest;
import entity.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

import ralritix.FeatureSet;
import ralritix.TestDesigner;
import ralritix.TestProperties;

import screen.dialogs.EditorDialog;
import screen.dialogs.SelectionDialog;
import screen.dialogs.TestSelectionDialog;
import screen.frames.RootFrame;
import screen.parts.browser.AnswerScaleBrowsePanel;
import screen.parts.browser.FileDocumentBrowsePanel;
import screen.parts.browser.IdioBrowsePanel;
import screen.parts.browser.InstructionBrowsePanel;

import testtree.BaseNode;

import util.FileUtil;
import util.MyTextPane2;
import util.SwingUtil;

/**
 * getEntity, save, getRootFrame, getPersisterFactory and getCurrentTreeNode are not declared here,
 * so they come from Editor; every read and write of item data goes through the Item returned by
 * getEntity.
 */
public class ItemEditor extends Editor
{

	JPanel mainPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel itemDetailPanel = new JPanel();
	JPanel itemHeaderPanel = new JPanel();
	JLabel itemNameLabel = new JLabel();
	JTextField itemNameField = new JTextField();
	JTextField itemNumberField = new JTextField();
	JLabel itemNumberLabel = new JLabel();
	FlowLayout flowLayout1 = new FlowLayout();
	JTabbedPane itemDetailTabbedPane = new JTabbedPane();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel itemGeneralTab = new JPanel();
	JPanel itemModeLayoutTab = new JPanel();
	/**
	 * Three panels of the same kind, created in jbInit. Each maps to its own numbered evaluation
	 * text, connecting word and indent flag on Item, and refreshAdvancedFunctions adds or removes
	 * each one as a tab.
	 */
	ClearTextEditPanel itemEvaluationTab;
	ClearTextEditPanel itemEvaluationTab2;
	ClearTextEditPanel itemEvaluationTab3;
	JPanel itemPreviewTab = new JPanel();
	JLabel instructionLabel = new JLabel();
	JLabel questionLabel = new JLabel();
	JLabel additionalCommentLabel = new JLabel();
	JLabel answerScaleLabel = new JLabel();
	JTextField instructionField = new JTextField();
	JButton instructionSelectButton = new JButton();
	JScrollPane questionScrollPane = new JScrollPane();
	/**
	 * The item question as HTML. The formatting, placeholder and subtest buttons all write into
	 * this pane, and its text is passed as context to the answer scale browser and to the answer
	 * scale editor.
	 */
	JTextPane itemQuestionField = new JTextPane(new HTMLDocument());
	JButton idioButton = new JButton();
	JButton answerButton = new JButton();
	JPanel jPanel1 = new JPanel();
	JButton boldButton = new JButton();
	JButton italicButton = new JButton();
	JButton underlineButton = new JButton();
	JLabel jLabel1 = new JLabel();
	FlowLayout flowLayout2 = new FlowLayout();
	JScrollPane additionalCommentScrollPane = new JScrollPane();
	/**
	 * Stored as dbAdditionalExplanation and targeted by the second row of format buttons. When its
	 * raw text is a file document reference, refreshAdditionalCommentFieldVisibility makes it
	 * read-only.
	 */
	JTextPane additionalCommentField = new JTextPane(new HTMLDocument());
	JTextField answerScaleField = new JTextField();
	JButton answerScaleSelectButton = new JButton();
	JTextField intermediateInstructionField = new JTextField();
	JLabel intermediateInstructionLabel = new JLabel();
	JButton intermediateInstructionSelectButton = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Chooses between direct input and answer scale display. The action commands D and A of its
	 * two buttons match the first letter of the stored answer mode code.
	 */
	ButtonGroup answerModeButtonGroup = new ButtonGroup();
	/**
	 * Holds six display variants whose one-letter action commands R, F, I, K, D and A follow the
	 * leading A in the stored code. These letters must stay distinct, because updateView selects a
	 * button by prefix match on the remainder.
	 */
	ButtonGroup answerScaleButtonGroup = new ButtonGroup();
	/**
	 * These numbers hold dialog choices between updateView and updateEntity. Zero stands for none:
	 * the selection handlers set it when a dialog is confirmed with nothing chosen.
	 */
	private long instructionNo; // fuer Zugriff auf ausgewaehlte Instruktion
	private long intermediateInstructionNo; // wie (oben)
	/**
	 * Zero means no scale. isInputValid rejects that value, and answerScaleField_mouseClicked then
	 * opens the selection dialog instead of the editor.
	 */
	private long answerscaleNo; // wie (oben)
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JLabel answerModeLabel = new JLabel();
	JRadioButton directInputRadioButton = new JRadioButton();
	JRadioButton displayAnswerScaleRadioButton = new JRadioButton();
	JPanel directInputOptionsPanel = new JPanel();
	JPanel answerScaleOptionsPanel = new JPanel();
	JCheckBox inputScaleValueCheck = new JCheckBox();
	JCheckBox inputScaleTextCheck = new JCheckBox();
	JRadioButton analogScaleRadioButton = new JRadioButton();
	JRadioButton disjunctScaleRadioButton = new JRadioButton();
	JRadioButton windowCascadeRadioButton = new JRadioButton();
	JRadioButton scrollWindowInItemInstructionRadioButton = new JRadioButton();
	JRadioButton scrollWindowRadioButton = new JRadioButton();
	JPanel otherSettingsPanel = new JPanel();
	JLabel otherSettingsLabel = new JLabel();
	JCheckBox copyPreviousAnswersCheck = new JCheckBox();
	JCheckBox suppressIdenticalItemsCheck = new JCheckBox();
	JCheckBox showNumericScaleValueCheck = new JCheckBox();
	JCheckBox freeCommentsCheck = new JCheckBox();
	JLabel freeCommentLabelLabel = new JLabel();
	JTextField freeCommentLabelTextField = new JTextField();
	GridBagLayout gridBagLayout4OtherSettingsPanel = new GridBagLayout();
	GridBagLayout gridBagLayoutWhichWasVFL2 = new GridBagLayout();
	GridBagLayout gridBagLayoutWhichWasVFL3 = new GridBagLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JButton intermediateInstructionButton = new JButton();
	JButton itemInstructionButton = new JButton();
	JButton scaleValueButton = new JButton();
	JButton answerTextButton = new JButton();
	JButton freeCommentButton = new JButton();
	JButton nodePathButton = new JButton();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	JCheckBox multiAnswerCheck = new JCheckBox();
	JButton italicButton1 = new JButton();
	JButton boldButton1 = new JButton();
	JButton underlineButton1 = new JButton();
	JRadioButton scrollWindowInQuestionButton = new JRadioButton();
	JButton scaleButton = new JButton();
	/**
	 * Viewport of the preview tab. updatePreview puts either the tree node's rendered panel or an
	 * explanatory label into it.
	 */
	JScrollPane previewPanel = new JScrollPane();
	JButton answerScaleEditButton = new JButton();
	JButton conditionButton = new JButton();
	JButton answerRelativeButton = new JButton();
	JButton answerLocalButton = new JButton();

	/**
	 * Passes a null root frame. refreshAdvancedFunctions does nothing while getRootFrame() returns
	 * null, so visibility stays at the jbInit defaults until a frame is supplied.
	 */
	public ItemEditor()
	{
		this(null);
	}

	public ItemEditor(RootFrame rootFrame)
	{
		super(rootFrame);
		// Errors while building the components are only printed, so construction goes on with
		// whatever jbInit managed to create.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Init Radiobuttons:
		directInputRadioButton.setSelected(true);
		
		initStyles();
		// Person buttons are set up only here, after jbInit, because the three clear-text panels
		// are created inside jbInit.
		itemEvaluationTab.initPersonButtons();
		itemEvaluationTab2.initPersonButtons();
		itemEvaluationTab3.initPersonButtons();
		
		// Must come before refreshAdvancedFunctions, which skips all of its work until
		// isInitComplete returns true.
		setInitComplete(true);
		
		refreshAdvancedFunctions();
	}

	/**
	 * Applies the root frame's advanced mode and full-edition flag, plus two feature sets, to the
	 * controls' visibility. It also re-inserts the enabled clear-text tabs, restores the
	 * previously selected tab, and revalidates the detail panel. Nothing happens without a root
	 * frame or before the constructor has finished.
	 */
	@Override
	protected void refreshAdvancedFunctions()
	{
		super.refreshAdvancedFunctions();
		if (getRootFrame() != null && isInitComplete())
		{
			boolean visible = getRootFrame().isAdvancedMode();
			boolean fullEdition = getRootFrame().isFullEdition();
			FeatureSet featureSet = TestDesigner.getFeatureSet();
			answerButton.setVisible(visible);
			answerLocalButton.setVisible(visible);
			answerRelativeButton.setVisible(visible);
			idioButton.setVisible(visible);
			directInputRadioButton.setVisible(visible);
			inputScaleTextCheck.setVisible(visible);
			inputScaleValueCheck.setVisible(visible);
			windowCascadeRadioButton.setVisible(visible);
			
			
			// Both rows of font size buttons, for the question and for the additional comment,
			// follow the same feature flag.
			boolean showFontSizes = featureSet.isFontSizes();
			getBigButton().setVisible(showFontSizes);
			getBigButton2().setVisible(showFontSizes);
			getNormalSizeButton().setVisible(showFontSizes);
			getNormalSizeButton2().setVisible(showFontSizes);
			getSmallButton().setVisible(showFontSizes);
			getSmallButton2().setVisible(showFontSizes);
			boolean showIntermediateInstr = visible;
			intermediateInstructionLabel.setVisible(showIntermediateInstr);
			intermediateInstructionField.setVisible(showIntermediateInstr);
			intermediateInstructionSelectButton.setVisible(showIntermediateInstr);
			
			// The full-edition flag alone decides the additional info row: its format bar, its
			// label and its scroll pane.
			boolean showAdditionalComment = fullEdition;
			SwingUtil.setVisible4ContainerComponents(formatAdditionalInfoPanel, showAdditionalComment);
			
			additionalCommentLabel.setVisible(showAdditionalComment);
			additionalCommentScrollPane.setVisible(showAdditionalComment);
			
			
			// Several radio buttons were already given this same flag above, so repeating it
			// changes nothing for them. The option panel's children are switched through SwingUtil
			// rather than the panel itself.
			boolean showExtendedAnswerModes = visible; 
			directInputRadioButton.setVisible(showExtendedAnswerModes);
			SwingUtil.setVisible4ContainerComponents(directInputOptionsPanel, showExtendedAnswerModes);
			displayAnswerScaleRadioButton.setVisible(showExtendedAnswerModes);
			scrollWindowInQuestionButton.setVisible(showExtendedAnswerModes);
			scrollWindowInItemInstructionRadioButton.setVisible(showExtendedAnswerModes);
			windowCascadeRadioButton.setVisible(showExtendedAnswerModes);
			analogScaleRadioButton.setVisible(showExtendedAnswerModes);
			
			boolean showExtendedSettings = visible; 
			
			copyPreviousAnswersCheck.setVisible(showExtendedSettings);
			suppressIdenticalItemsCheck.setVisible(showExtendedSettings);
			
			// nachliefern:
			boolean copyAnswerFromOtherTest = featureSet.isSustainAnswerFromOtherTest();
			// Visibility of the copy-from-other-test controls is set here from TestDesigner's
			// feature set and again below from the root frame's feature set. The later values win
			// for the checkbox, the text field and the suppress checkbox, while the choose button
			// keeps the value set here.
			getCopyAnswerFromOtherTestCheckBox().setVisible(copyAnswerFromOtherTest);
			getOtherTestTextField().setVisible(copyAnswerFromOtherTest);
			getChooseTest4SustainedAnswerButton().setVisible(copyAnswerFromOtherTest);
			getSuppressItemIfAnswersCopiedCheckBox().setVisible(copyAnswerFromOtherTest);
			
			
			
			FeatureSet fs = getRootFrame().getFeatureSet();
			
			// The selection is remembered by component, not by index, because adding and removing
			// tabs shifts the indices.
			java.awt.Component curSel = itemDetailTabbedPane.getSelectedComponent();
			// Tabs are inserted at index 2 in the order 3, 2, 1, and each insert pushes the
			// previous one to the right. With all three enabled, tab 3 goes to index 2, tab 2 then
			// takes index 2 and moves tab 3 to 3, and tab 1 takes index 2. The result is General,
			// Mode, 1, 2, 3, Preview. The tab title comes from the name set in jbInit.
			if (fs.isShowItemClearTextTab3())
				itemDetailTabbedPane.add(itemEvaluationTab3, 2);
			else
				itemDetailTabbedPane.remove(itemEvaluationTab3);
			
			if (fs.isShowItemClearTextTab2())
				itemDetailTabbedPane.add(itemEvaluationTab2, 2);
			else
				itemDetailTabbedPane.remove(itemEvaluationTab2);
			
			if (fs.isShowItemClearTextTab1())
				itemDetailTabbedPane.add(itemEvaluationTab, 2);
			else
				itemDetailTabbedPane.remove(itemEvaluationTab);
			
			// Gives -1 when the previously selected tab was just removed; in that case the pane's
			// own selection stays.
			int idx = itemDetailTabbedPane.indexOfComponent(curSel);
			if( idx >= 0 )
			{
				itemDetailTabbedPane.setSelectedIndex(idx);
			}
			
			copyAnswerFromOtherTest = fs.isShowSustainAnswersFromOtherTest();
			getCopyAnswerFromOtherTestCheckBox().setVisible(copyAnswerFromOtherTest);
			getOtherTestTextField().setVisible(copyAnswerFromOtherTest);
			getSuppressItemIfAnswersCopiedCheckBox().setVisible(copyAnswerFromOtherTest);
			

			
			// Relayout so that the visibility changes and tab changes show.
			itemDetailPanel.revalidate();
		}
	}

	/**
	 * Hands the new frame to the three clear-text panels and rebuilds their person buttons. The
	 * null check covers calls made before jbInit has created those panels.
	 */
	@Override
	public void setRootFrame(RootFrame rootFrame)
	{
		super.setRootFrame(rootFrame);
		if (itemEvaluationTab != null)
		{
			itemEvaluationTab.setRootFrame(rootFrame);
			itemEvaluationTab.initPersonButtons();
			
			itemEvaluationTab2.setRootFrame(rootFrame);
			itemEvaluationTab2.initPersonButtons();
			
			itemEvaluationTab3.setRootFrame(rootFrame);
			itemEvaluationTab3.initPersonButtons();
		}
	}

	/**
	 * Empty; the constructor calls it once, before the person buttons are initialized.
	 */
	private void initStyles()
	{
	}

	/**
	 * Fills every widget from the current Item: name and number, instructions looked up by number,
	 * styled texts, answer scale and pole info, the answer mode code, checkboxes, copy-from-test
	 * settings and the three clear-text tabs. It ends by refreshing the preview without saving.
	 * Nothing happens when no Item is set.
	 */
	@Override
	protected void updateView()
	{
		Item item = (Item) getEntity();
		if (item != null)
		{
			itemNameField.setText(item.dbItemName);
			itemNumberField.setText(item.dbItemNo + "");

			// The number is locked when a tree node is current or when the tree node persister
			// reports the item as used. Otherwise it stays editable and the tooltip is cleared.
			if ((getCurrentTreeNode() != null) || getPersisterFactory().getTreeNodePersister().isItemUsed(item))
			{
				itemNumberField.setEditable(false);
				itemNumberField.setToolTipText("Item-Nr. kann nicht ge\u00E4ndert werden, da das Item im Test verwendet wird.");
			}
			else
			{
				itemNumberField.setEditable(true);
				itemNumberField.setToolTipText("");
			}

			
			// The numbers are kept in fields so that the selection dialogs can replace them and
			// updateEntity can write them back.
			instructionNo = item.dbItemInstructionNo;
			Instruction ins = getPersisterFactory().getInstruction(item.dbTestId, instructionNo);
			SwingUtil.updateInstructionField(instructionField, ins);

			intermediateInstructionNo = item.dbIntermediateInstructionNo;
			Instruction intIns = getPersisterFactory().getInstruction(item.dbTestId, intermediateInstructionNo);
			SwingUtil.updateInstructionField(intermediateInstructionField, intIns);
			
			SwingUtil.setStyledText(itemQuestionField, item.dbItemQuestion);
			
			SwingUtil.setStyledText(additionalCommentField, item.dbAdditionalExplanation);

			// getAnswerScale looks the scale up from the entity, not from answerscaleNo. Both
			// agree here because answerscaleNo was just copied from the same item.
			answerscaleNo = item.dbAnswerScaleNo;
			AnswerScale ans = getAnswerScale();

			SwingUtil.updateAnswerScaleField(answerScaleField, ans, getPersisterFactory(),answerScaleEditButton);
			refreshPoleAnswerPeekInfo(ans);
			
			// The reverse checkbox must be set before refreshPoleReverseDisplayOrder, which reads
			// it to decide where the min and max fields go.
			getMinPoleDescriptionTextField().setText(item.dbMinPoleDescription);
			getMaxPoleDescriptionTextField().setText(item.dbMaxPoleDescription);
			getReversePoleCheckBox().setSelected(item.dbReversePoleDisplay);
			refreshPoleReverseDisplayOrder();
			

			// DirektEingabe ausgew:
			StringBuffer dbAnswerMode;
			// A null mode leaves both radio groups and both input checks exactly as they were
			// before this call.
			if (item.dbAnswerMode == null)
			{
				dbAnswerMode = new StringBuffer();
			}
			else
			{
				dbAnswerMode = new StringBuffer(item.dbAnswerMode);

				// Direct mode: both checks are cleared, then an optional W and an optional T are
				// consumed. Trace: DWT checks both; DT checks text only; DW checks value, then
				// charAt(0) on the now empty buffer throws and the exception is swallowed; a bare
				// D throws at once and leaves both unchecked.
				if (dbAnswerMode.charAt(0) == 'D')
				{
					directInputRadioButton.setSelected(true);
					dbAnswerMode.deleteCharAt(0);
					// Kindoptionen auslesen:
					inputScaleValueCheck.setSelected(false);
					inputScaleTextCheck.setSelected(false);
					try {
						if (dbAnswerMode.charAt(0) == 'W')
						{
							inputScaleValueCheck.setSelected(true);
							dbAnswerMode.deleteCharAt(0);
						}
						if (dbAnswerMode.charAt(0) == 'T')
						{
							inputScaleTextCheck.setSelected(true);
							dbAnswerMode.deleteCharAt(0);
						}
					}
					catch (Exception e) // ignorieren, falls evtl altere Roots schlechte
										// Antwortmod-Strings haben:
					{
					
					}
				}
				else if (dbAnswerMode.charAt(0) == 'A')
				{
					// Answer scale mode: the rest of the code is matched against each display
					// button's command, so AK selects the window cascade button. With nothing
					// after the A, no button matches and the group keeps its current selection.
					dbAnswerMode.deleteCharAt(0);
					displayAnswerScaleRadioButton.setSelected(true);
					// Kindoptionen durchgehen und die ausgewaehlte anklausen:
					java.util.Enumeration enumer = answerScaleButtonGroup.getElements();
					while (enumer.hasMoreElements())
					{
						AbstractButton aButton = (AbstractButton) enumer.nextElement();
						if (dbAnswerMode.toString().startsWith(aButton.getActionCommand()))
							aButton.setSelected(true);
					}
				}

			}

			showNumericScaleValueCheck.setSelected(item.dbShowNumericScaleValue);

			multiAnswerCheck.setSelected(item.dbMultiAnswerAllowed);
			copyPreviousAnswersCheck.setSelected(item.dbAnswerSustain);

			freeCommentsCheck.setSelected(item.dbFreeComments);
			// A blank or null stored label shows the default text Zusatzkommentar:. updateEntity
			// recognizes that default and does not write it back unless it was changed.
			if( item.dbFreeCommentLabel != null && item.dbFreeCommentLabel.trim().length() != 0 )
			{
				freeCommentLabelTextField.setText(item.dbFreeCommentLabel);
			}
			else
			{
				freeCommentLabelTextField.setText("Zusatzkommentar:");
			}
			setEnabledStatus4FreeCommentDetails();

			suppressIdenticalItemsCheck.setSelected(item.dbSuppressIdenticalItems);

			// Copying counts as switched on whenever a non-blank test name is stored; there is no
			// separate stored flag for the checkbox.
			if( item.dbAnswerSustainFromTest != null && !item.dbAnswerSustainFromTest.trim().equals("") )
			{
				getCopyAnswerFromOtherTestCheckBox().setSelected(true);
				getOtherTestTextField().setText(item.dbAnswerSustainFromTest);	
			}
			else
			{
				getCopyAnswerFromOtherTestCheckBox().setSelected(false);
				getOtherTestTextField().setText("");	
			}
			getSuppressItemIfAnswersCopiedCheckBox().setSelected(item.dbSuppressDisplayOfCopiedAnswer);
			
			// Runs after the values are set, so the dependent controls are enabled to match the
			// checkbox and the info label is cleared.
			refreshCopyAnswerStates();
			refreshSustainInfos();
			
			itemEvaluationTab.setStyledText(item.dbEvaluationText);
			itemEvaluationTab.setAnswerConnWord(item.dbEvaluationAnswerConnWord);
			itemEvaluationTab.setEvaluationIndented(item.dbEvaluationIndent);
			
			itemEvaluationTab2.setStyledText(item.dbEvaluationText2);
			itemEvaluationTab2.setAnswerConnWord(item.dbEvaluationAnswerConnWord2);
			itemEvaluationTab2.setEvaluationIndented(item.dbEvaluationIndent2);
			
			itemEvaluationTab3.setStyledText(item.dbEvaluationText3);
			itemEvaluationTab3.setAnswerConnWord(item.dbEvaluationAnswerConnWord3);
			itemEvaluationTab3.setEvaluationIndented(item.dbEvaluationIndent3);
			
			// Must follow setStyledText for the comment field, because it inspects that field's
			// raw text.
			refreshAdditionalCommentFieldVisibility();
			
			// Passes false because the entity was just read, so the preview does not need to save
			// first.
			updatePreview(false);
		}
	}
	
	/**
	 * Labels the pole fields with the answer texts of the points that have the lowest and highest
	 * scale value. Strict comparisons keep the first point when values tie. Example: values 1, 3,
	 * 5 with texts low, mid, high give Min-Pol [low]: and Max-Pol [high]:, each passed with the
	 * limit 35. A null scale or an empty point list leaves the labels unchanged.
	 */
	private void refreshPoleAnswerPeekInfo(AnswerScale ans)
	{
		if( ans == null )
		{
			return;
		}
		java.util.List<AnswerScalePoint> points = getPersisterFactory().getAnswerScalePoints(ans);
		if( points != null && !points.isEmpty() )
		{
			AnswerScalePoint minPoint = null; 
			AnswerScalePoint maxPoint = null; 
			
			for( AnswerScalePoint point : points )
			{
				if( minPoint == null || point.dbScaleValue < minPoint.dbScaleValue )
				{
					minPoint = point;
				}
				if( maxPoint == null || point.dbScaleValue > maxPoint.dbScaleValue )
				{
					maxPoint = point;
				}
			}
			
			SwingUtil.setTextWithEllipse(minPoleDescriptionLabel, "Min-Pol [" + minPoint.dbAnswerText + "]:", 35);
			SwingUtil.setTextWithEllipse(maxPoleDescriptionLabel, "Max-Pol [" + maxPoint.dbAnswerText + "]:", 35);
		}
	}
	
	/**
	 * Asks the persister for the scale of the current entity; returns null when no entity is set.
	 * It does not read answerscaleNo.
	 */
	private AnswerScale getAnswerScale()
	{
		AnswerScale ans = null;
		Item item = (Item) getEntity();
		if (item != null)
		{
			ans = getPersisterFactory().getAnswerScale(item);
		}
		return ans;
	}

	/**
	 * The reverse of updateView: writes every widget back into the current Item. Nothing happens
	 * when no Item is set.
	 */
	@Override
	protected void updateEntity()
	{
		Item item = (Item) getEntity();
		if (item != null)
		{
			item.dbItemName = itemNameField.getText().trim();
			// A number that cannot be parsed, such as 12a or an empty field, is ignored, and
			// dbItemNo keeps its old value.
			try
			{
				item.dbItemNo = Long.parseLong(itemNumberField.getText().trim());
			}
			catch (NumberFormatException e)
			{
			}
			item.dbItemInstructionNo = instructionNo;
			item.dbIntermediateInstructionNo = intermediateInstructionNo;
			item.dbItemQuestion = SwingUtil.getStyledText(itemQuestionField);
			item.dbAdditionalExplanation = SwingUtil.getStyledText(additionalCommentField);
			item.dbAnswerScaleNo = answerscaleNo;
			
			item.dbMinPoleDescription = getMinPoleDescriptionTextField().getText().trim(); 
			item.dbMaxPoleDescription = getMaxPoleDescriptionTextField().getText().trim();
			item.dbReversePoleDisplay = getReversePoleCheckBox().isSelected();
			
			
			// Builds the code that updateView parses: "D", then "W" if the value check is on, then
			// "T" if the text check is on; or "A" plus the command of the selected display button,
			// e.g. "AR" for the scroll window ("A" alone with no display button selected). If neither
			// mode button is selected, the stored mode is an empty string.
			StringBuffer dbAnswerMode = new StringBuffer();
			if (directInputRadioButton.isSelected())
			{
				dbAnswerMode.append('D');
				if (inputScaleValueCheck.isSelected())
					dbAnswerMode.append('W');
				if (inputScaleTextCheck.isSelected())
					dbAnswerMode.append('T');

			}
			else if (displayAnswerScaleRadioButton.isSelected())
			{
				dbAnswerMode.append('A');
				if (answerScaleButtonGroup.getSelection() != null)
					dbAnswerMode.append(answerScaleButtonGroup.getSelection().getActionCommand());
			}
			item.dbAnswerMode = dbAnswerMode.toString();
			
			item.dbShowNumericScaleValue = showNumericScaleValueCheck.isSelected();

			item.dbMultiAnswerAllowed = multiAnswerCheck.isSelected();
			item.dbAnswerSustain = copyPreviousAnswersCheck.isSelected();

			item.dbFreeComments = freeCommentsCheck.isSelected();
			// The label is stored only if the item already had one or if the text differs from the
			// default. Example: a new item with a null label and the default left untouched keeps
			// null; typing Notiz: stores Notiz:.
			if( (item.dbFreeCommentLabel != null && item.dbFreeCommentLabel.trim().length() != 0) || !freeCommentLabelTextField.getText().equals("Zusatzkommentar:") )
			{
				item.dbFreeCommentLabel = freeCommentLabelTextField.getText().trim();
			}
			item.dbSuppressIdenticalItems = suppressIdenticalItemsCheck.isSelected();

			// When copying is off, an empty string is stored, and updateView reads that back as
			// unchecked.
			item.dbAnswerSustainFromTest = getCopyAnswerFromOtherTestCheckBox().isSelected() ? getOtherTestTextField().getText() : "" ;
			item.dbSuppressDisplayOfCopiedAnswer = getSuppressItemIfAnswersCopiedCheckBox().isSelected();
			
			// Each clear-text tab writes its own numbered group of text, connecting word and
			// indent flag.
			item.dbEvaluationText = itemEvaluationTab.getStyledText();
			item.dbEvaluationAnswerConnWord = itemEvaluationTab.getAnswerConnWord();
			item.dbEvaluationIndent = itemEvaluationTab.isEvaluationIndented();
			
			item.dbEvaluationText2 = itemEvaluationTab2.getStyledText();
			item.dbEvaluationAnswerConnWord2 = itemEvaluationTab2.getAnswerConnWord();
			item.dbEvaluationIndent2 = itemEvaluationTab2.isEvaluationIndented();
			
			item.dbEvaluationText3 = itemEvaluationTab3.getStyledText();
			item.dbEvaluationAnswerConnWord3 = itemEvaluationTab3.getAnswerConnWord();
			item.dbEvaluationIndent3 = itemEvaluationTab3.isEvaluationIndented();
		}
	}

	/**
	 * Builds all components, listeners and layouts. Several constraint objects are first made for
	 * one row and then moved with gridy. The final General tab rows are: 0-1 item instruction, 2
	 * question label and toolbar, 3 question, 4 intermediate instruction, 5 comment format bar, 6
	 * additional comment, 7 answer scale, 8 pole descriptions.
	 */
	private void jbInit() throws Exception
	{
		// Constraints 23, 13, 32, 22 and 12 place the copy-from-other-test controls and the info
		// label at fixed rows 7 to 10 of the other-settings panel.
		GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
		gridBagConstraints23.gridx = 0;
		gridBagConstraints23.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints23.insets = new Insets(3, 20, 3, 5);
		gridBagConstraints23.gridwidth = 2;
		gridBagConstraints23.gridy = 10;
		sustainInfoLabel = new JLabel();
		sustainInfoLabel.setText("");
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.insets = new Insets(3, 5, 3, 5);
		gridBagConstraints13.gridy = 8;
		GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
		gridBagConstraints32.gridx = 0;
		gridBagConstraints32.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints32.insets = new Insets(0, 20, 0, 0);
		gridBagConstraints32.gridwidth = 2;
		gridBagConstraints32.gridy = 9;
		GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
		gridBagConstraints22.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints22.gridy = 8;
		gridBagConstraints22.weightx = 1.0D;
		gridBagConstraints22.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints22.insets = new Insets(3, 20, 3, 5);
		gridBagConstraints22.gridx = 0;
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints12.insets = new Insets(6, 0, 0, 0);
		gridBagConstraints12.gridwidth = 2;
		gridBagConstraints12.gridy = 7;
		// Built with row 6 but moved to row 7 by the next line, as are 6, 5 and 31. Constraints 4
		// and 21 move from row 5 to row 6.
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints(3, 6, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
		    new Insets(3, 5, 3, 5), 0, 0);
		gridBagConstraints7.gridy = 7;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints(2, 6, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.NONE,
		    new Insets(3, 0, 3, 0), 0, 0);
		gridBagConstraints6.gridy = 7;
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints(1, 6, 1, 1, 1.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0);
		gridBagConstraints5.gridy = 7;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints(1, 5, 3, 1, 1.0D, 0.4D, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH,
		    new Insets(3, 5, 3, 5), 0, 0);
		gridBagConstraints4.gridy = 6;
		GridBagConstraints gridBagConstraints31 = new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0);
		gridBagConstraints31.gridy = 7;
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0);
		gridBagConstraints21.gridy = 6;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridwidth = 3;
		gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.gridy = 5;
		// The clear-text panels are created here because the tabbed pane, the constructor and
		// setRootFrame all use them. The names set below become the tab titles when each panel is
		// added to the tabbed pane.
		itemEvaluationTab = new ClearTextEditPanel(getRootFrame(), true);
		itemEvaluationTab2 = new ClearTextEditPanel(getRootFrame(), true);
		itemEvaluationTab3 = new ClearTextEditPanel(getRootFrame(), true);
		itemGeneralTab.setName("Allgemeines");
		itemModeLayoutTab.setName("Antwortmodus/Layout");
		itemEvaluationTab.setName("Klartext-Ausgabe 1");
		itemEvaluationTab2.setName("Klartext-Ausgabe 2");
		itemEvaluationTab3.setName("Klartext-Ausgabe 3");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.gridy = 8;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 5, 3, 5);
		gridBagConstraints.gridy = 8;
		poleInfoLabel = new JLabel();
		poleInfoLabel.setText("<html>Beschreibung der Pole in Grafik:</html>");
		this.setSize(new Dimension(847, 489));
		this.setLayout(borderLayout1);
		mainPanel.setLayout(borderLayout2);
		itemHeaderPanel.setLayout(flowLayout1);
		itemHeaderPanel.setBorder(null);
		itemHeaderPanel.setMinimumSize(new Dimension(1, 50));
		itemHeaderPanel.setPreferredSize(new Dimension(1, 50));
		itemDetailPanel.setLayout(borderLayout3);
		itemNameLabel.setText("Item-Name:");
		itemNameField.setDisabledTextColor(Color.gray);
		itemNameField.setText("");
		itemNameField.setColumns(35);
		// Starts out read-only; updateView decides editability for each item.
		itemNumberField.setEditable(false);
		itemNumberField.setText("");
		itemNumberField.setColumns(5);
		itemNumberLabel.setText("Item-Nr.:");
		itemGeneralTab.setLayout(gridBagLayout1);
		instructionLabel.setText("Item-Instruktion:");
		questionLabel.setText("Item-Frage:");
		additionalCommentLabel.setToolTipText("");
		additionalCommentLabel.setText("<html>Zusatzinfo<br>zum Item:</html>");
		answerScaleLabel.setText("Antwortskala:");
		instructionField.setEnabled(true);
		instructionField.setEditable(false);
		instructionField.setText("");
		// Clicking the read-only field opens the same selection dialog as the button next to it.
		instructionField.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				instructionSelectButton_actionPerformed();
			}
		});
		instructionSelectButton.setText("W\u00E4hlen...");
		instructionSelectButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				instructionSelectButton_actionPerformed();
			}
		});
		itemQuestionField.setVerifyInputWhenFocusTarget(true);
		itemQuestionField.setText("");
		idioButton.setEnabled(true);
		idioButton.setToolTipText("Idiosynkratischen Text einf\u00FCgen");
		idioButton.setActionCommand("{Idio}");
		idioButton.setMnemonic(0);
		idioButton.setMargin(new Insets(2, 2, 2, 2));
		idioButton.setText("{Idio}");
		idioButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				idioButton_actionPerformed(e);
			}
		});
		answerButton.setEnabled(true);
		answerButton.setToolTipText("Antwort einf\u00FCgen");
		answerButton.setActionCommand("{Antwort}");
		answerButton.setMnemonic(0);
		answerButton.setMargin(new Insets(2, 2, 2, 2));
		answerButton.setText("{AW:fix}");
		answerButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				answerButton_actionPerformed(e);
			}
		});

		jPanel1.setLayout(flowLayout2);
		boldButton.setEnabled(true);
		boldButton.setText("<html><b>F</b></html>");
		boldButton.setMnemonic(0);
		boldButton.setMargin(new Insets(2, 4, 2, 4));
		boldButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// This first format row acts on the question pane. getBoldButton2 and its siblings
				// bind the same handlers to the additional comment pane.
				boldButton_actionPerformed(itemQuestionField, e);
			}
		});
		italicButton.setEnabled(true);
		italicButton.setText("<html><em>K</em></html>");
		italicButton.setMnemonic(0);
		italicButton.setMargin(new Insets(2, 4, 2, 4));
		italicButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				italicButton_actionPerformed(itemQuestionField, e);
			}
		});
		underlineButton.setEnabled(true);
		underlineButton.setText("<html><u>U</u></html>");
		underlineButton.setMnemonic(0);
		underlineButton.setMargin(new Insets(2, 4, 2, 4));
		underlineButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				underlineButton_actionPerformed(itemQuestionField, e);
			}
		});
		jLabel1.setMaximumSize(new Dimension(200, 0));
		jLabel1.setMinimumSize(new Dimension(20, 0));
		jLabel1.setPreferredSize(new Dimension(20, 0));
		jLabel1.setToolTipText("");
		jLabel1.setText("");
		flowLayout2.setAlignment(FlowLayout.LEFT);
		flowLayout2.setHgap(5);
		flowLayout2.setVgap(3);
		answerScaleField.setToolTipText("");
		answerScaleField.setEditable(false);
		answerScaleField.setText("");
		// A click opens selection when no scale is set and the scale editor otherwise; see
		// answerScaleField_mouseClicked.
		answerScaleField.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				answerScaleField_mouseClicked();
			}
		});
		additionalCommentField.setText("");
		answerScaleSelectButton.setText("W\u00E4hlen...");
		answerScaleSelectButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				answerScaleSelectButton_actionPerformed();
			}

		});
		intermediateInstructionField.setText("");
		intermediateInstructionField.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				intermediateInstructionSelectButton_actionPerformed();
			}
		});
		intermediateInstructionField.setEditable(false);
		intermediateInstructionField.setEnabled(true);
		intermediateInstructionLabel.setText("Zusatz-Instruktion:");
		intermediateInstructionSelectButton.setText("W\u00E4hlen...");
		intermediateInstructionSelectButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				intermediateInstructionSelectButton_actionPerformed();
			}
		});
		flowLayout1.setAlignment(FlowLayout.LEFT);
		itemModeLayoutTab.setLayout(gridBagLayout2);
		answerModeLabel.setText("Antwortmodus");
		directInputRadioButton.setActionCommand("D");
		directInputRadioButton.setText("Direkteingabe");
		// The action handler makes sure one input check is on. The item listeners on both mode
		// buttons enable the matching option panel.
		directInputRadioButton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				directInputRadioButton_actionPerformed(e);
			}

		});
		directInputRadioButton.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				answermode_itemStateChanged(e);
			}
		});
		displayAnswerScaleRadioButton.setActionCommand("A");
		displayAnswerScaleRadioButton.setText("Anzeige Antwortskala");
		displayAnswerScaleRadioButton.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				answermode_itemStateChanged(e);
			}
		});
		// Both option panels stack their buttons vertically, using constraints from getGBCLikeVFL.
		directInputOptionsPanel.setLayout(gridBagLayoutWhichWasVFL3);
		
		GridBagConstraints gridBagLayoutWhichWasVFL3GBC = getGBCLikeVFL();
		answerScaleOptionsPanel.setLayout(gridBagLayoutWhichWasVFL2);
		GridBagConstraints gridBagLayoutWhichWasVFL2GBC = getGBCLikeVFL();
		inputScaleValueCheck.setText("Eingabe Skalenwert");
		inputScaleValueCheck.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				inputScaleValueCheck_actionPerformed(e);
			}
		});
		inputScaleTextCheck.setText("Eingabe Skalentext");
		inputScaleTextCheck.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				inputScaleTextCheck_actionPerformed(e);
			}
		});
		analogScaleRadioButton.setActionCommand("A");
		analogScaleRadioButton.setText("Kontinuierliche Analogskala");
		disjunctScaleRadioButton.setActionCommand("D");
		disjunctScaleRadioButton.setText("Skala mit disjunkten Werten");
		windowCascadeRadioButton.setActionCommand("K");
		windowCascadeRadioButton.setText("Fenster-Kaskade");
		scrollWindowInItemInstructionRadioButton.setActionCommand("I");
		scrollWindowInItemInstructionRadioButton.setText("Frage in Rollfenster");
		scrollWindowRadioButton.setActionCommand("R");
		scrollWindowRadioButton.setText("Rollfenster");
		otherSettingsPanel.setLayout(gridBagLayout4OtherSettingsPanel);
		otherSettingsLabel.setText("Sonstige Einstellungen");
		copyPreviousAnswersCheck.setText("\u00DCbernahme fr\u00FCherer Antworten (aus anderer Durchf\u00FChrung des gleichen Tests)");
		suppressIdenticalItemsCheck.setText("Identische Items unterdr\u00FCcken");
		freeCommentsCheck.setText("Freie Kommentareingabe m\u00F6glich");
		freeCommentLabelLabel.setText("Angezeigte Bezeichnung f\u00FCr Kommentar:");

		directInputOptionsPanel.setBorder(null);
		// The listener reacts to any property change of the panel, including the enabled change
		// made in answermode_itemStateChanged, and passes the direct input button's state on to
		// the panel's children.
		directInputOptionsPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				directInputOptionsPanel_propertyChange(e);
			}
		});
		answerScaleOptionsPanel.setBorder(null);
		answerScaleOptionsPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				answerScaleOptionsPanel_propertyChange(e);
			}
		});
		otherSettingsPanel.setBorder(null);
		itemDetailPanel.setBorder(null);
		itemPreviewTab.setEnabled(false);
		itemPreviewTab.setName("Vorschau");
		itemPreviewTab.setLayout(borderLayout4);
		showNumericScaleValueCheck.setText("Nummerischen Antwortskalenwert anzeigen");
		multiAnswerCheck.setText("Mehrfachantwort erlaubt");
		mainPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		mainPanel.setMinimumSize(new Dimension(400, 347));
		mainPanel.setPreferredSize(new Dimension(400, 347));
		boldButton1.setEnabled(true);
		boldButton1.setText("<html><b>F</b></html>");
		itemDetailTabbedPane.setMinimumSize(new Dimension(471, 250));
		itemDetailTabbedPane.setPreferredSize(new Dimension(474, 250));
		// Every tab switch calls updatePreview(true), which only acts when the preview tab is the
		// one now selected.
		itemDetailTabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				itemDetailTabbedPane_stateChanged(e);
			}
		});
		scrollWindowInQuestionButton.setActionCommand("F");
		scrollWindowInQuestionButton.setText("Rollfenster in Item-Frage");
		scaleButton.setToolTipText("Eingebettete Skala einf\u00FCgen");
		scaleButton.setText("{Skala}");
		scaleButton.setMargin(new Insets(2, 2, 2, 2));
		scaleButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				scaleButton_actionPerformed(e);
			}
		});
		answerScaleEditButton.setText("Editieren...");
		answerScaleEditButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				answerScaleEditButton_actionPerformed();
			}

		});
		answerRelativeButton.setText("{zur\u00FCckl. AW}");
		answerRelativeButton.setMnemonic(0);
		answerRelativeButton.setMargin(new Insets(2, 2, 2, 2));
		answerRelativeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				answerRelativeButton_actionPerformed(e);
			}
		});
		answerLocalButton.setText("{AW:var}");
		answerLocalButton.setMnemonic(0);
		answerLocalButton.setMargin(new Insets(2, 2, 2, 2));
		answerLocalButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				answerLocalButton_actionPerformed(e);
			}
		});
		// Toolbar order: placeholders (scale, fixed answer, variable answer, earlier answer, idio,
		// subtest), a spacer label, then bold, italic, underline and the three size buttons.
		jPanel1.add(scaleButton, null);
		jPanel1.add(answerButton, null);
		jPanel1.add(answerLocalButton);
		jPanel1.add(answerRelativeButton, null);
		jPanel1.add(idioButton, null);
		jPanel1.add(getSubtestValueButton(), null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(boldButton, null);
		jPanel1.add(italicButton, null);
		jPanel1.add(underlineButton, null);
		jPanel1.add(getBigButton(), null);
		jPanel1.add(getNormalSizeButton(), null);
		jPanel1.add(getSmallButton(), null);

		// Tab Allgemein:
		itemGeneralTab.add(answerScaleEditButton, gridBagConstraints6);
		itemGeneralTab.add(instructionField, new GridBagConstraints(1, 0, 2, 2, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemGeneralTab.add(instructionSelectButton, new GridBagConstraints(2, 0, 2, 2, 0.0D, 0.0D, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemGeneralTab.add(intermediateInstructionField, new GridBagConstraints(1, 4, 2, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemGeneralTab.add(intermediateInstructionSelectButton, new GridBagConstraints(2, 4, 2, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemGeneralTab.add(instructionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemGeneralTab.add(additionalCommentLabel, gridBagConstraints21);
		itemGeneralTab.add(questionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(3, 5,
		    3, 5), 0, 0));
		itemGeneralTab.add(answerScaleLabel, gridBagConstraints31);
		itemGeneralTab.add(questionScrollPane, new GridBagConstraints(1, 3, 3, 1, 1.0D, 0.5D, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, new Insets(3,
		    5, 3, 5), 0, 0));
		itemGeneralTab.add(additionalCommentScrollPane, gridBagConstraints4);
		itemGeneralTab.add(answerScaleField, gridBagConstraints5);
		itemGeneralTab.add(answerScaleSelectButton, gridBagConstraints7);
		itemGeneralTab.add(jPanel1, new GridBagConstraints(1, 2, 3, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
		    0, 0));
		additionalCommentScrollPane.getViewport().add(additionalCommentField, null);
		questionScrollPane.getViewport().add(itemQuestionField, null);
		this.add(mainPanel, java.awt.BorderLayout.CENTER);
		mainPanel.add(itemDetailPanel, java.awt.BorderLayout.CENTER);
		itemDetailPanel.add(itemDetailTabbedPane, java.awt.BorderLayout.CENTER);
		mainPanel.add(itemHeaderPanel, java.awt.BorderLayout.NORTH);
		itemHeaderPanel.add(itemNameLabel, null);
		itemHeaderPanel.add(itemNameField, null);
		itemHeaderPanel.add(itemNumberLabel, null);
		itemHeaderPanel.add(itemNumberField, null);

		// Putting both mode buttons in one group makes them exclusive, so updateEntity sees at
		// most one of them selected.
		answerModeButtonGroup.add(directInputRadioButton);
		answerModeButtonGroup.add(displayAnswerScaleRadioButton);
		directInputOptionsPanel.add(inputScaleValueCheck, gridBagLayoutWhichWasVFL3GBC);
		directInputOptionsPanel.add(inputScaleTextCheck, gridBagLayoutWhichWasVFL3GBC);

		answerScaleOptionsPanel.add(scrollWindowRadioButton, gridBagLayoutWhichWasVFL2GBC);
		answerScaleOptionsPanel.add(scrollWindowInQuestionButton, gridBagLayoutWhichWasVFL2GBC);
		answerScaleOptionsPanel.add(scrollWindowInItemInstructionRadioButton, gridBagLayoutWhichWasVFL2GBC);
		answerScaleOptionsPanel.add(windowCascadeRadioButton, gridBagLayoutWhichWasVFL2GBC);
		answerScaleOptionsPanel.add(disjunctScaleRadioButton, gridBagLayoutWhichWasVFL2GBC);
		answerScaleOptionsPanel.add(analogScaleRadioButton, gridBagLayoutWhichWasVFL2GBC);

		itemModeLayoutTab.add(otherSettingsPanel, new GridBagConstraints(2, 1, 1, 4, 1.0D, 1.0D, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.BOTH,
		    new Insets(0, 3, 0, 7), 0, 0));
		itemModeLayoutTab.add(answerModeLabel, new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, java.awt.GridBagConstraints.SOUTHWEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemModeLayoutTab.add(directInputRadioButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemModeLayoutTab.add(directInputOptionsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new Insets(
		    3, 5, 3, 5), 24, 0));
		// Initial order is General, Mode, the three clear-text tabs, then Preview.
		// refreshAdvancedFunctions later removes the clear-text tabs and re-inserts them at index
		// 2.
		itemDetailTabbedPane.add(itemGeneralTab);
		itemDetailTabbedPane.add(itemModeLayoutTab);
		itemDetailTabbedPane.add(itemEvaluationTab);
		itemDetailTabbedPane.add(itemEvaluationTab2);
		itemDetailTabbedPane.add(itemEvaluationTab3);

		itemDetailTabbedPane.add(itemPreviewTab);


		// RELATIVE rows stack these five checkboxes in rows 0 to 4, spanning two columns. The
		// label and field added with gbc2 take rows 5 and 6, which leaves the fixed rows from 7 on
		// for the copy controls.
		GridBagConstraints gbc = new GridBagConstraints(0/*col*/, GridBagConstraints.RELATIVE/*row*/, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0); 
		gbc.gridwidth = 2;
		otherSettingsPanel.add(showNumericScaleValueCheck, gbc);
		otherSettingsPanel.add(multiAnswerCheck, gbc);
		otherSettingsPanel.add(copyPreviousAnswersCheck, gbc);
		otherSettingsPanel.add(suppressIdenticalItemsCheck, gbc);
		otherSettingsPanel.add(freeCommentsCheck, gbc);

		freeCommentsCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setEnabledStatus4FreeCommentDetails();
			}
		});
		GridBagConstraints gbc2 = new GridBagConstraints(0/*col*/, GridBagConstraints.RELATIVE/*row*/, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,20,0,0), 0, 0); 
		gbc2.gridwidth = 2;
		gbc2.insets = new Insets(3, 20, 3, 5); 
		otherSettingsPanel.add(freeCommentLabelLabel, gbc2);
		otherSettingsPanel.add(freeCommentLabelTextField, gbc2);
		otherSettingsPanel.add(getCopyAnswerFromOtherTestCheckBox(), gridBagConstraints12);
		otherSettingsPanel.add(getOtherTestTextField(), gridBagConstraints22);
		otherSettingsPanel.add(getSuppressItemIfAnswersCopiedCheckBox(), gridBagConstraints32);
		
		// weighty 1.0 lets this empty label take up extra vertical space, so the settings stay
		// packed at the top.
		GridBagConstraints gbc3 = new GridBagConstraints(0/*col*/, GridBagConstraints.RELATIVE/*row*/, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,20,0,0), 0, 0); 
		otherSettingsPanel.add(new JLabel(), gbc3);
		otherSettingsPanel.add(getChooseTest4SustainedAnswerButton(), gridBagConstraints13);
		otherSettingsPanel.add(sustainInfoLabel, gridBagConstraints23);

		itemModeLayoutTab.add(otherSettingsLabel, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 3, 5), 0, 0));
		itemModeLayoutTab.add(displayAnswerScaleRadioButton, new GridBagConstraints(0, 3, 2, 1, 1.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(3, 5, 0, 5), 0, 0));
		itemModeLayoutTab.add(answerScaleOptionsPanel, new GridBagConstraints(0, 4, 2, 1, 1.0D, 0.0D, java.awt.GridBagConstraints.NORTH, java.awt.GridBagConstraints.HORIZONTAL,
		    new Insets(0, 5, 3, 5), 9, 11));
		answerScaleButtonGroup.add(scrollWindowRadioButton);
		answerScaleButtonGroup.add(scrollWindowInItemInstructionRadioButton);
		answerScaleButtonGroup.add(windowCascadeRadioButton); 
		answerScaleButtonGroup.add(disjunctScaleRadioButton);
		answerScaleButtonGroup.add(analogScaleRadioButton);
		itemPreviewTab.add(previewPanel, java.awt.BorderLayout.CENTER);

		// Added to the group last, but still one of the display variants, which makes six in
		// total.
		answerScaleButtonGroup.add(scrollWindowInQuestionButton);
		itemGeneralTab.add(intermediateInstructionLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		
		
		// getPoleInfoPanel also creates the pole labels and constraint fields that
		// refreshPoleReverseDisplayOrder and refreshPoleAnswerPeekInfo depend on.
		itemGeneralTab.add(poleInfoLabel, gridBagConstraints);
		itemGeneralTab.add(getPoleInfoPanel(), gridBagConstraints1);
		itemGeneralTab.add(getFormatAdditionalInfoPanel(), gridBagConstraints11);
		
	}
	
	/**
	 * Returns new constraints for a single column. gridy RELATIVE puts each component below the
	 * previous one, HORIZONTAL fill with weight 1 stretches it, and 18-pixel left and right insets
	 * indent it. One object can serve several adds because GridBagLayout stores its own copy of
	 * the constraints.
	 */
	private GridBagConstraints getGBCLikeVFL()
	{
		int hgap = 18;
		int vgap = 0;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor= GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(vgap, hgap, vgap, hgap);
		gbc.weightx = 1.0;
		return gbc;
	}

	/**
	 * The comment label and its text field follow the free-comment checkbox. This is called from
	 * the checkbox listener and from updateView.
	 */
	protected void setEnabledStatus4FreeCommentDetails()
	{
		boolean freeCommentEnabled = freeCommentsCheck.isSelected();
		freeCommentLabelLabel.setEnabled(freeCommentEnabled);
		freeCommentLabelTextField.setEnabled(freeCommentEnabled);
	}

	/**
	 * Enables the option panel of the selected mode and disables the other one. The panels'
	 * property listeners then carry the enabled state on to their buttons.
	 */
	void answermode_itemStateChanged(ItemEvent e)
	{
		directInputOptionsPanel.setEnabled(directInputRadioButton.isSelected());
		answerScaleOptionsPanel.setEnabled(displayAnswerScaleRadioButton.isSelected());
	}

	/**
	 * Reads the radio button rather than the event, so any property change resyncs the children
	 * with the current mode.
	 */
	void directInputOptionsPanel_propertyChange(PropertyChangeEvent e)
	{
		SwingUtil.setEnabled4ContainerComponents(directInputOptionsPanel, directInputRadioButton.isSelected());
		
	}

	void answerScaleOptionsPanel_propertyChange(PropertyChangeEvent e)
	{
		SwingUtil.setEnabled4ContainerComponents(answerScaleOptionsPanel, displayAnswerScaleRadioButton.isSelected());
		
	}

	/**
	 * Opens the instruction browser with the current number preselected. If not canceled, it
	 * stores the chosen number, or 0 when nothing was chosen, and refreshes the field. A cancel
	 * changes nothing.
	 */
	void intermediateInstructionSelectButton_actionPerformed()
	{
		InstructionBrowsePanel ipanel = new InstructionBrowsePanel(getRootFrame(), intermediateInstructionNo);
		SelectionDialog f = new SelectionDialog(getRootFrame(), ipanel, "Zwischeninstruktion w\u00E4hlen");
		Instruction ins = (Instruction) f.getSelectedEntity();
		if (! f.isCanceled())
		{
			if (ins != null)
			{
				intermediateInstructionNo = ins.dbInstructionNo;
			}
			else
			{
				intermediateInstructionNo = 0;
			}
			SwingUtil.updateInstructionField(intermediateInstructionField, ins);
		}
	}

	/**
	 * Same flow as the intermediate instruction, applied to instructionNo and instructionField.
	 */
	void instructionSelectButton_actionPerformed()
	{
		InstructionBrowsePanel ipanel = new InstructionBrowsePanel(getRootFrame(), instructionNo);
		SelectionDialog f = new SelectionDialog(getRootFrame(), ipanel, "Item-Instruktion w\u00E4hlen");
		Instruction ins = (Instruction) f.getSelectedEntity();
		if (! f.isCanceled())
		{
			if (ins != null)
			{
				instructionNo = ins.dbInstructionNo;
			}
			else
			{
				instructionNo = 0;
			}
			SwingUtil.updateInstructionField(instructionField, ins);
		}
	}

	/**
	 * Opens the scale browser with the current number and the question text as context. A
	 * confirmed choice stores its number and calls updateEntity, which writes every widget into
	 * the Item at once. A confirmed empty choice sets 0. In both cases the field and the pole
	 * labels are refreshed; a cancel changes nothing.
	 */
	void answerScaleSelectButton_actionPerformed()
	{
		String itemContext = itemQuestionField.getText();
		AnswerScaleBrowsePanel apanel = new AnswerScaleBrowsePanel(getRootFrame(), answerscaleNo, itemContext);
		SelectionDialog f = new SelectionDialog(getRootFrame(), apanel, "Antwortskala w\u00E4hlen", GridBagConstraints.SOUTH);
		AnswerScale ans = (AnswerScale) f.getSelectedEntity();
		if (! f.isCanceled())
		{
			if (ans != null)
			{
				answerscaleNo = ans.dbScaleNo;
				updateEntity();
			}
			else
			{
				answerscaleNo = 0;
			}
			SwingUtil.updateAnswerScaleField(answerScaleField, ans, getPersisterFactory(),answerScaleEditButton);
			refreshPoleAnswerPeekInfo(ans);
		}
	}

	/**
	 * Inserts a reference to the chosen idiosyncratic text at the caret of the question; for
	 * example, number 12 gives {Idio:12}. A cancel or an empty choice inserts nothing.
	 */
	void idioButton_actionPerformed(ActionEvent e)
	{
		IdioBrowsePanel idioSet = new IdioBrowsePanel(getRootFrame());
		SelectionDialog idioSelect = new SelectionDialog(getRootFrame(), idioSet, "Idiosynkratischen Textteil ausw\u00E4hlen");
		if (! idioSelect.isCanceled())
		{
			IdiosyncraticText it = (IdiosyncraticText) idioSelect.getSelectedEntity();
			if (it != null)
			{
				String s = "{Idio:" + it.dbIdioNo + "}";
				SwingUtil.insertTextAtCaretPosition(itemQuestionField, s);
			}
		}
	}
	
	
	/**
	 * True only with no item instruction, multiple answers off, answer scale display on and the R
	 * scroll window variant selected. Any other combination returns false.
	 */
	public boolean isSuitedForCascadedAnswers()
	{
		if (instructionNo == 0 && 
			!multiAnswerCheck.isSelected() && 
			displayAnswerScaleRadioButton.isSelected() &&
			scrollWindowRadioButton.isSelected())
		{
			return true;
		}
		return false;
	}


	/**
	 * True when answer scale display and the R scroll window variant are both selected; the two
	 * methods below apply the same test.
	 */
	public boolean isSuitedForDoubleQuestionPrimary()
	{
		if (displayAnswerScaleRadioButton.isSelected() && scrollWindowRadioButton.isSelected())
		{
			return true;
		}
		return false;
	}
	
	
	public boolean isSuitedForDoubleQuestionSecondary()
	{
		if (displayAnswerScaleRadioButton.isSelected() && scrollWindowRadioButton.isSelected())
		{
			return true;
		}
		return false;
	}


	public boolean isSuitedForParallelAnswer()
	{
		if (displayAnswerScaleRadioButton.isSelected() && scrollWindowRadioButton.isSelected())
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Inserts the embedded scale placeholder at the question's caret.
	 */
	void scaleButton_actionPerformed(ActionEvent e)
	{
		String s = "{Skala}";
		SwingUtil.insertTextAtCaretPosition(itemQuestionField, s);
	}

	/**
	 * The target pane is passed in, so each handler serves both the question row and the comment
	 * row of format buttons.
	 */
	void boldButton_actionPerformed(JTextPane field, ActionEvent e)
	{
		SwingUtil.toggleAttribute(field, SwingUtil.styleBold);
	}

	void italicButton_actionPerformed(JTextPane field, ActionEvent e)
	{
		SwingUtil.toggleAttribute(field, SwingUtil.styleItalic);
	}

	void underlineButton_actionPerformed(JTextPane field, ActionEvent e)
	{
		SwingUtil.toggleAttribute(field, SwingUtil.styleUnderline);
	}
	
	/**
	 * The size handlers toggle a style attribute in the given pane, just as the bold, italic and
	 * underline handlers do.
	 */
	void bigButton_actionPerformed(JTextPane field, ActionEvent e)
	{
		SwingUtil.toggleAttribute(field, SwingUtil.styleBig);
	}
	
	void normalSizeButton_actionPerformed(JTextPane field, ActionEvent e)
	{
		SwingUtil.toggleAttribute(field, SwingUtil.styleNormalSize);
	}
	
	void smallButton_actionPerformed(JTextPane field, ActionEvent e)
	{
		SwingUtil.toggleAttribute(field, SwingUtil.styleSmall);
	}

	void itemDetailTabbedPane_stateChanged(ChangeEvent e)
	{
		updatePreview(true);
	}
	
	/**
	 * Acts only when the preview tab is selected. It can save the editor first, then prepares the
	 * current tree node with the root frame's test and the persister factory and shows its panel.
	 * Without a tree node or a node panel, it shows a label explaining why there is no preview.
	 */
	private void updatePreview(boolean updateEntityNescessary)
	{
		if (itemDetailTabbedPane.getSelectedComponent() == itemPreviewTab)
		{
			if (updateEntityNescessary)
			{
				// Saving first makes the preview reflect edits made in the other tabs.
				save();
			}
			BaseNode currNode = getCurrentTreeNode();
			if (currNode != null) 
			{
				TestProperties tp = new TestProperties();
				
				tp.test = getRootFrame().getTest();
				tp.persisterFactory = getPersisterFactory();
				currNode.prepareTest(tp);
				MyTextPane2 nodePanel = currNode.getNodePanel();
				if (nodePanel != null)
				{
					nodePanel.setOpaque(true);
					previewPanel.setViewportView(nodePanel);						
				}
				else
				{
					JLabel l = new JLabel("Dieser Knoten wird bei der Testdurchf\u00FChrung nicht selbst\u00E4ndig dargestellt.");
					previewPanel.setViewportView(l);
				}
			}
			else
			{
				JLabel l = new JLabel("Diese Funktion steht nur zur Verf\u00FCgung, wenn das Item im Testbaum eingef\u00FCgt ist.");
				previewPanel.setViewportView(l);
			}
		}
	}

	/**
	 * Does nothing without a scale. Otherwise it opens the scale editor on the item's scale, with
	 * the question text as context. Afterwards it refreshes the field and the pole labels from the
	 * same AnswerScale object that was passed to the editor.
	 */
	void answerScaleEditButton_actionPerformed()
	{
		if (answerscaleNo != 0)
		{
			String itemContext = itemQuestionField.getText();
			AnswerScale ans = getAnswerScale();
			AnswerScaleEditor answerScaleEditor = new AnswerScaleEditor(getRootFrame(), itemContext);
			answerScaleEditor.setEntity(ans);
			EditorDialog editorDialog = new EditorDialog(getRootFrame(), answerScaleEditor, "Antwortskala editieren", GridBagConstraints.SOUTH);
			editorDialog.show();
			SwingUtil.updateAnswerScaleField(answerScaleField, ans, getPersisterFactory(),answerScaleEditButton);
			refreshPoleAnswerPeekInfo(ans);
		}
	}

	/**
	 * Clicking the scale field acts as the select button while no scale is set, and as the edit
	 * button once one is set.
	 */
	void answerScaleField_mouseClicked()
	{
		// Wenn noch keine Skala angegeben worden ist, gleich zum Selection-Dialog springen:
		if (answerscaleNo == 0)
			answerScaleSelectButton_actionPerformed();
		else
			answerScaleEditButton_actionPerformed();
	}

	/**
	 * Inserts a global answer reference into the question; the inserting method is not declared in
	 * this class.
	 */
	void answerButton_actionPerformed(ActionEvent e)
	{
		insertGlobalAnswerRefIntoTextComponent(itemQuestionField);
	}

	/**
	 * Keeps at least one of the two input checks on: unchecking the value check while the text
	 * check is already off turns the text check back on.
	 */
	void inputScaleValueCheck_actionPerformed(ActionEvent e)
	{
		// darf nicht beide ausgeschaltet werden:
		if (!inputScaleValueCheck.isSelected() && !inputScaleTextCheck.isSelected())
			inputScaleTextCheck.setSelected(true);
	}

	/**
	 * The mirror rule: unchecking the text check while the value check is off turns the value
	 * check back on.
	 */
	void inputScaleTextCheck_actionPerformed(ActionEvent e)
	{
		// darf nicht beide ausgeschaltet werden:
		if (!inputScaleValueCheck.isSelected() && !inputScaleTextCheck.isSelected())
			inputScaleValueCheck.setSelected(true);
	}

	/**
	 * When direct input is chosen with both checks off, the value check is turned on, so the
	 * stored code becomes at least DW.
	 */
	void directInputRadioButton_actionPerformed(ActionEvent e)
	{
		if (!inputScaleValueCheck.isSelected() && !inputScaleTextCheck.isSelected())
			inputScaleValueCheck.setSelected(true);
	}

	/**
	 * Checks the name first and the scale second. Only the first failure shows a message, and
	 * false blocks the caller.
	 */
	@Override
	public boolean isInputValid()
	{
		boolean r = true;
		if (itemNameField.getText().trim().equals(""))
		{
			r = false;
			JOptionPane.showMessageDialog(this, "Bitte geben Sie einen Item-Namen an!", "Item-Name fehlt", JOptionPane.ERROR_MESSAGE);
		}
		else if (answerscaleNo == 0)
		{
			r = false;
			JOptionPane.showMessageDialog(this, "Bitte w\u00E4hlen Sie eine Antwortskala!", "Antwort-Skala fehlt", JOptionPane.ERROR_MESSAGE);
		}
		return r;

	}

	/**
	 * Inserts a placeholder for an earlier answer with offset 1.
	 */
	void answerRelativeButton_actionPerformed(ActionEvent e)
	{
		String s = "{zur\u00FCckliegende Antwort:1}";
		SwingUtil.insertTextAtCaretPosition(itemQuestionField, s);
	}
	
	/**
	 * Inserts a named answer placeholder whose identifier the user then replaces in the text.
	 */
	public void answerLocalButton_actionPerformed(ActionEvent e)
	{
		String s = "{Antwort:Bezeichner}";
		SwingUtil.insertTextAtCaretPosition(itemQuestionField, s);
	}
	
	/**
	 * The pole widgets are created lazily by their getters; getPoleInfoPanel builds the labels.
	 */
	private JLabel poleInfoLabel = null;

	private JPanel poleInfoPanel = null;
	
	private JLabel maxPoleDescriptionLabel = null;

	private JLabel minPoleDescriptionLabel = null;

	private JTextComponent minPoleDescriptionTextField = null;
	private JTextComponent maxPoleDescriptionTextField = null;
	private JCheckBox reversePoleCheckBox = null;
	/**
	 * Kept in fields so refreshPoleReverseDisplayOrder can change their gridx and add the
	 * components again.
	 */
	private GridBagConstraints gridBagConstraintsReversePoleCheckBox;
	private GridBagConstraints gridBagConstraintsMaxPoleLabel;
	private GridBagConstraints gridBagConstraintsMaxPoleField;
	private GridBagConstraints gridBagConstraintsMinPoleField;
	private GridBagConstraints gridBagConstraintsMinPoleLabel;

	private JScrollPane maxScrollPane = null;

	private JScrollPane minScrollPane = null;

	/**
	 * This method initializes poleInfoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPoleInfoPanel()
	{
		// Built once. The min label and field sit at columns 0 and 1, the max pair at 2 and 3, and
		// the reverse checkbox at 4. The fields get full horizontal weight and 0.30 vertical
		// weight.
		if (poleInfoPanel == null) 
		{
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.weightx = 1.0D;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weighty = 1.0D;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraintsReversePoleCheckBox = new GridBagConstraints();
			gridBagConstraintsReversePoleCheckBox.insets = new Insets(3, 5, 3, 5);
			gridBagConstraintsReversePoleCheckBox.gridx = 4;
			gridBagConstraintsMaxPoleLabel = new GridBagConstraints();
			gridBagConstraintsMaxPoleLabel.insets = new Insets(3, 5, 3, 5);
			gridBagConstraintsMaxPoleLabel.gridx = 2;
			gridBagConstraintsMaxPoleField = new GridBagConstraints();
			gridBagConstraintsMaxPoleField.fill = GridBagConstraints.BOTH;
			gridBagConstraintsMaxPoleField.insets = new Insets(3, 5, 3, 5);
			gridBagConstraintsMaxPoleField.gridx = 3;
			gridBagConstraintsMaxPoleField.weighty = 0.30D;
			gridBagConstraintsMaxPoleField.weightx = 1.0D;
			gridBagConstraintsMinPoleField = new GridBagConstraints();
			gridBagConstraintsMinPoleField.fill = GridBagConstraints.BOTH;
			gridBagConstraintsMinPoleField.gridy = 0;
			gridBagConstraintsMinPoleField.weightx = 1.0D;
			gridBagConstraintsMinPoleField.insets = new Insets(3, 5, 3, 5);
			gridBagConstraintsMinPoleField.weighty = 0.30D;
			gridBagConstraintsMinPoleField.gridx = 1;
			gridBagConstraintsMinPoleLabel = new GridBagConstraints();
			gridBagConstraintsMinPoleLabel.gridx = 0;
			gridBagConstraintsMinPoleLabel.insets = new Insets(3, 5, 3, 5);
			gridBagConstraintsMinPoleLabel.gridy = 0;
			minPoleDescriptionLabel = new JLabel();
			minPoleDescriptionLabel.setText("Min-Pol:");
			maxPoleDescriptionLabel = new JLabel();
			maxPoleDescriptionLabel.setText("Max-Pol:");
			poleInfoPanel = new JPanel();
			poleInfoPanel.setLayout(new GridBagLayout());
			
			poleInfoPanel.add(minPoleDescriptionLabel, gridBagConstraintsMinPoleLabel);
			poleInfoPanel.add(getMinScrollPane(), gridBagConstraintsMinPoleField);
			poleInfoPanel.add(maxPoleDescriptionLabel, gridBagConstraintsMaxPoleLabel);
			poleInfoPanel.add(getMaxScrollPane(), gridBagConstraintsMaxPoleField);
			poleInfoPanel.add(getReversePoleCheckBox(), gridBagConstraintsReversePoleCheckBox);
		}
		return poleInfoPanel;
	}



	/**
	 * This method initializes minPoleDescriptionTextField	
	 * 	
	 * @return javax.swing.text.JTextComponent	
	 */
	private JTextComponent getMinPoleDescriptionTextField() 
	{
		// Created on first use and wrapped by getMinScrollPane; updateView and updateEntity read
		// and write it through this getter.
		if (minPoleDescriptionTextField == null) 
		{
			minPoleDescriptionTextField = new JTextPane();	
		}
		return minPoleDescriptionTextField;
	}

	/**
	 * This method initializes maxPoleDescriptionTextField	
	 * 	
	 * @return javax.swing.text.JTextComponent	
	 */
	private JTextComponent getMaxPoleDescriptionTextField() 
	{
		if (maxPoleDescriptionTextField == null) 
		{
			maxPoleDescriptionTextField = new JTextPane();
		}
		return maxPoleDescriptionTextField;
	}
	
	
	/**
	 * Created on first use. Toggling it swaps the pole pairs at once through
	 * refreshPoleReverseDisplayOrder.
	 */
	private JCheckBox getReversePoleCheckBox() 
	{
		if (reversePoleCheckBox == null) 
		{
			reversePoleCheckBox = new JCheckBox();
			reversePoleCheckBox.setText("Umgekehrte Pol-Darstellung");
			reversePoleCheckBox.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					refreshPoleReverseDisplayOrder();
				}
			});
		}
		return reversePoleCheckBox;
	}

	/**
	 * Removes all five pole components, reassigns the gridx of the shared constraints, then adds
	 * them back. Removing and re-adding is needed because the layout keeps its own copies of the
	 * constraints, so changing the fields alone has no effect. Reversed: the max pair moves to
	 * columns 0 and 1 and the min pair to 2 and 3, while the checkbox stays at column 4.
	 */
	protected void refreshPoleReverseDisplayOrder()
	{
		boolean reversed = getReversePoleCheckBox().isSelected();
		JPanel pip = getPoleInfoPanel();
		pip.remove(minPoleDescriptionLabel);
		pip.remove(getMinScrollPane());
		pip.remove(maxPoleDescriptionLabel);
		pip.remove(getMaxScrollPane());
		pip.remove(getReversePoleCheckBox());
		if( !reversed )
		{
			gridBagConstraintsMinPoleLabel.gridx = 0;
			gridBagConstraintsMinPoleField.gridx = 1;
			gridBagConstraintsMaxPoleLabel.gridx = 2;
			gridBagConstraintsMaxPoleField.gridx = 3;
		}
		else
		{
			gridBagConstraintsMaxPoleLabel.gridx = 0;
			gridBagConstraintsMaxPoleField.gridx = 1;
			gridBagConstraintsMinPoleLabel.gridx = 2;
			gridBagConstraintsMinPoleField.gridx = 3;
		}
		pip.add(minPoleDescriptionLabel, gridBagConstraintsMinPoleLabel);
		pip.add(getMinScrollPane(), gridBagConstraintsMinPoleField);
		pip.add(maxPoleDescriptionLabel, gridBagConstraintsMaxPoleLabel);
		pip.add(getMaxScrollPane(), gridBagConstraintsMaxPoleField);
		pip.add(getReversePoleCheckBox(), gridBagConstraintsReversePoleCheckBox);
		// validate makes the new column order take effect immediately.
		pip.validate();
	}

	/**
	 * This method initializes maxScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getMaxScrollPane() {
		// Wraps the max text pane so that long descriptions scroll.
		if (maxScrollPane == null) {
			maxScrollPane = new JScrollPane();
			maxScrollPane.setViewportView(getMaxPoleDescriptionTextField());
		}
		return maxScrollPane;
	}

	/**
	 * This method initializes minScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getMinScrollPane() 
	{
		if (minScrollPane == null) {
			minScrollPane = new JScrollPane();
			minScrollPane.setViewportView(getMinPoleDescriptionTextField());
		}
		return minScrollPane;
	}

	/**
	 * Comment format bar widgets, all created lazily by their getters.
	 */
	private JPanel formatAdditionalInfoPanel = null;
	private JLabel jLabel11 = null;
	private JButton boldButton2 = null;
	private JButton italicButton2 = null;
	private JButton underlineButton2 = null;
	private JButton bigButton = null;
	private JButton smallButton = null;
	private JButton bigButton2 = null;
	private JButton smallButton2 = null;
	private JButton normalSizeButton = null;
	private JButton normalSizeButton2 = null;
	private JButton additionalCommentFromFileButton = null;

	/**
	 * This method initializes formatAdditionalInfoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getFormatAdditionalInfoPanel() 
	{
		// Right-aligned bar holding the format buttons for the comment, a spacer label and the
		// file choice button. refreshAdvancedFunctions hides or shows its contents as a whole.
		if (formatAdditionalInfoPanel == null) 
		{
			jLabel11 = new JLabel();
			jLabel11.setMaximumSize(new Dimension(200, 0));
			jLabel11.setPreferredSize(new Dimension(20, 0));
			jLabel11.setToolTipText("");
			jLabel11.setText("");
			jLabel11.setMinimumSize(new Dimension(20, 0));
			FlowLayout flowLayout21 = new FlowLayout();
			flowLayout21.setHgap(5);
			flowLayout21.setAlignment(FlowLayout.RIGHT);
			flowLayout21.setVgap(3);
			formatAdditionalInfoPanel = new JPanel();
			formatAdditionalInfoPanel.setLayout(flowLayout21);
			formatAdditionalInfoPanel.add(getBoldButton2(), null);
			formatAdditionalInfoPanel.add(getItalicButton2(), null);
			formatAdditionalInfoPanel.add(getUnderlineButton2(), null);
			formatAdditionalInfoPanel.add(getBigButton2(), null);
			formatAdditionalInfoPanel.add(getNormalSizeButton2(), null);
			formatAdditionalInfoPanel.add(getSmallButton2(), null);
			formatAdditionalInfoPanel.add(jLabel11, null);
			formatAdditionalInfoPanel.add(getAdditionalCommentFromFileButton(), null);
		}
		return formatAdditionalInfoPanel;
	}

	/**
	 * Bound to additionalCommentField, unlike boldButton, which edits the question.
	 */
	private JButton getBoldButton2() {
		if (boldButton2 == null) {
			boldButton2 = new JButton();
			boldButton2.setEnabled(true);
			boldButton2.setText("<html><b>F</b></html>");
			boldButton2.setMnemonic(0);
			boldButton2.setMargin(new Insets(2, 4, 2, 4));
			boldButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					boldButton_actionPerformed(additionalCommentField, e);
				}
			});
		}
		return boldButton2;
	}

	/**
	 * This method initializes italicButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getItalicButton2() 
	{
		if (italicButton2 == null) 
		{
			italicButton2 = new JButton();
			italicButton2.setEnabled(true);
			italicButton2.setText("<html><em>K</em></html>");
			italicButton2.setMnemonic(0);
			italicButton2.setMargin(new Insets(2, 4, 2, 4));
			italicButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					italicButton_actionPerformed(additionalCommentField, e);
				}
			});
		}
		return italicButton2;
	}

	/**
	 * This method initializes underlineButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getUnderlineButton2() 
	{
		if (underlineButton2 == null) 
		{
			underlineButton2 = new JButton();
			underlineButton2.setEnabled(true);
			underlineButton2.setText("<html><u>U</u></html>");
			underlineButton2.setMnemonic(0);
			underlineButton2.setMargin(new Insets(2, 4, 2, 4));
			underlineButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					underlineButton_actionPerformed(additionalCommentField, e);
				}
			});
		}
		return underlineButton2;
	}
	
	/**
	 * This method initializes bigButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBigButton() 
	{
		// Question row size button; refreshAdvancedFunctions shows it only when font sizes are
		// enabled.
		if (bigButton == null) 
		{
			bigButton = new JButton();
			bigButton.setEnabled(true);
			bigButton.setText("<html>GROSS</html>");
			bigButton.setMnemonic(0);
			bigButton.setMargin(new Insets(2, 2, 2, 2));
			bigButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					bigButton_actionPerformed(itemQuestionField, e);
				}
			});
		}
		return bigButton;
	}
	
	/**
	 * This method initializes smallButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSmallButton() 
	{
		if (smallButton == null) 
		{
			smallButton = new JButton();
			smallButton.setEnabled(true);
			smallButton.setText("<html>klein</html>");
			smallButton.setMargin(new Insets(2, 2, 2, 2));
			smallButton.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					smallButton_actionPerformed(itemQuestionField, e);
				}
			});
		}
		return smallButton;
	}
	
	/**
	 * This method initializes bigButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBigButton2() 
	{
		// Comment row counterpart of bigButton, also shown only when font sizes are enabled.
		if (bigButton2 == null) 
		{
			bigButton2 = new JButton();
			bigButton2.setEnabled(true);
			bigButton2.setText("<html>GROSS</html>");
			bigButton2.setMnemonic(0);
			bigButton2.setMargin(new Insets(2, 2, 2, 2));
			bigButton2.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					bigButton_actionPerformed(additionalCommentField, e);
				}
			});
		}
		return bigButton2;
	}
	
	/**
	 * This method initializes smallButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSmallButton2() 
	{
		if (smallButton2 == null) 
		{
			smallButton2 = new JButton();
			smallButton2.setEnabled(true);
			smallButton2.setText("<html>klein</html>");
			smallButton2.setMnemonic(0);
			smallButton2.setMargin(new Insets(2, 2, 2, 2));
			smallButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					smallButton_actionPerformed(additionalCommentField, e);
				}
			});
		}
		return smallButton2;
	}
	
	/**
	 * This method initializes normalSizeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getNormalSizeButton() 
	{
		if (normalSizeButton == null) 
		{
			normalSizeButton = new JButton();
			normalSizeButton.setEnabled(true);
			normalSizeButton.setText("<html>Normal</html>");
			normalSizeButton.setMnemonic(0);
			normalSizeButton.setMargin(new Insets(2, 2, 2, 2));
			normalSizeButton.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					normalSizeButton_actionPerformed(itemQuestionField, e);
				}
			});
		}
		return normalSizeButton;
	}
	
	/**
	 * This method initializes normalSizeButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getNormalSizeButton2() 
	{
		if (normalSizeButton2 == null) 
		{
			normalSizeButton2 = new JButton();
			normalSizeButton2.setEnabled(true);
			normalSizeButton2.setText("<html>Normal</html>");
			normalSizeButton2.setMnemonic(0);
			normalSizeButton2.setMargin(new Insets(2, 2, 2, 2));
			normalSizeButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					normalSizeButton_actionPerformed(additionalCommentField, e);
				}
			});
		}
		return normalSizeButton2;
	}
	
	/**
	 * Opens the file document chooser for the additional comment.
	 */
	private JButton getAdditionalCommentFromFileButton() 
	{
		if (additionalCommentFromFileButton == null) 
		{
			additionalCommentFromFileButton = new JButton();
			additionalCommentFromFileButton.setText("Datei w\u00E4hlen...");
			additionalCommentFromFileButton.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					additionalCommentFileButtonPressed();
				}
			});
		}
		return additionalCommentFromFileButton;
	}
	/**
	 * Lets the user attach a file document as the additional comment. The current reference, if
	 * any, preselects the first document with that name in the current test. Choosing one replaces
	 * the comment with a reference to it. Confirming with nothing chosen clears the comment only
	 * when it held a reference. A cancel changes nothing.
	 */
	private void additionalCommentFileButtonPressed()
	{
		FileDocumentBrowsePanel fdbp = new FileDocumentBrowsePanel(getRootFrame());
		// Read before the dialog opens, so that the browser starts on the file the comment already
		// references.
		String fileName = FileUtil.getFileDocumentName(SwingUtil.getRawText(additionalCommentField));
		if (fileName != null) {
			java.util.List<FileDocument> fileDocs = getPersisterFactory().getFileDocumentPersister().retrieveByName(getRootFrame().getTest(), fileName);
			if (! fileDocs.isEmpty()) {
				fdbp.setSelectedItem(fileDocs.get(0));
			}
		}
		SelectionDialog fileSelector = new SelectionDialog(getRootFrame(), fdbp, "Datei f\u00fcr Zusatzinfo w\u00E4hlen");
		FileDocument fileDocument = (FileDocument)fileSelector.getSelectedEntity();
		if (! fileSelector.isCanceled()) {
			if (fileDocument != null) {
				SwingUtil.setStyledText(additionalCommentField, FileUtil.asFileDocumentReference(fileDocument.dbFileName));
			} else {
				String rawText = SwingUtil.getRawText(additionalCommentField);
				if (FileUtil.isReference2FileDocument(rawText)) {
					SwingUtil.setStyledText(additionalCommentField, "");
				}
			}
			// A reference makes the field read-only; plain text keeps it editable.
			refreshAdditionalCommentFieldVisibility();
		}
	}
	/**
	 * Sets the comment field's editable and enabled state from its raw text: disabled while it
	 * holds a file document reference, editable otherwise.
	 */
	private void refreshAdditionalCommentFieldVisibility()
	{
		String rawText = SwingUtil.getRawText(additionalCommentField);
		if (FileUtil.isReference2FileDocument(rawText)) {
			additionalCommentField.setEditable(false);
			additionalCommentField.setEnabled(false);
		} else {
			additionalCommentField.setEditable(true);
			additionalCommentField.setEnabled(true);
		}
	}
	/**
	 * Copy-from-other-test controls, created lazily. jbInit creates all of them before
	 * refreshCopyAnswerStates reads the checkbox field directly.
	 */
	private JCheckBox copyAnswerFromOtherTestCheckBox = null;
	private JTextField otherTestTextField = null;
	private JCheckBox suppressItemIfAnswersCopiedCheckBox = null;


	/**
	 * This method initializes copyAnswerFromOtherTestCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCopyAnswerFromOtherTestCheckBox() 
	{
		// Every change of the checkbox re-enables or disables the dependent field, button and
		// suppress checkbox.
		if (copyAnswerFromOtherTestCheckBox == null) 
		{
			copyAnswerFromOtherTestCheckBox = new JCheckBox();
			copyAnswerFromOtherTestCheckBox.setText("\u00DCbernahme von Antworten aus anderem Test zu gleichem Item:");
			copyAnswerFromOtherTestCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e)
				{
					refreshCopyAnswerStates();
				}
			});
		}
		return copyAnswerFromOtherTestCheckBox;
	}

	/**
	 * This method initializes otherTestTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getOtherTestTextField() 
	{
		if (otherTestTextField == null) 
		{
			otherTestTextField = new JTextField();
		}
		return otherTestTextField;
	}

	/**
	 * This method initializes suppressItemIfAnswersCopiedCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSuppressItemIfAnswersCopiedCheckBox() 
	{
		if (suppressItemIfAnswersCopiedCheckBox == null) 
		{
			suppressItemIfAnswersCopiedCheckBox = new JCheckBox();
			suppressItemIfAnswersCopiedCheckBox.setText("Itemanzeige unterdr\u00FCcken, wenn Antworten \u00FCbernommen worden sind");
		}
		return suppressItemIfAnswersCopiedCheckBox;
	}

	/**
	 * The test field, the choose button and the suppress checkbox are enabled exactly when copying
	 * is checked.
	 */
	private void refreshCopyAnswerStates()
	{
		boolean sel = copyAnswerFromOtherTestCheckBox.isSelected();
		getOtherTestTextField().setEnabled(sel);
		getChooseTest4SustainedAnswerButton().setEnabled(sel);
		getSuppressItemIfAnswersCopiedCheckBox().setEnabled(sel);
	}
	
	private JButton chooseTest4SustainedAnswerButton = null;
	private JLabel sustainInfoLabel = null;

	/**
	 * This method initializes chooseTest4SustainedAnswerButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getChooseTest4SustainedAnswerButton() 
	{
		// Opens the test selection dialog for choosing the test that answers are copied from.
		if (chooseTest4SustainedAnswerButton == null) 
		{
			chooseTest4SustainedAnswerButton = new JButton();
			chooseTest4SustainedAnswerButton.setText("Test w\u00E4hlen ...");
			chooseTest4SustainedAnswerButton.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					chooseTest4SustainedAnswer();
				}
			});
		}
		return chooseTest4SustainedAnswerButton;
	}
	
	/**
	 * Puts the chosen test's name into the text field. If nothing is chosen, the field keeps its
	 * text.
	 */
	protected void chooseTest4SustainedAnswer()
	{
		TestSelectionDialog tsd = new TestSelectionDialog(SwingUtilities.getWindowAncestor(this), getPersisterFactory(), true, "Test f\u00FCr die \u00DCbernahme von Item-Antworten w\u00E4hlen", getRootFrame().getHelpBroker());
		Test t = tsd.getTest();
		if (t != null)
		{
			getOtherTestTextField().setText(t.dbTestName);
			refreshSustainInfos();
		}
	}

	/**
	 * Only clears the info label; it is called after loading and after choosing a test.
	 */
	private void refreshSustainInfos()
	{
		sustainInfoLabel.setText("");
	}
	private JButton subtestValueButton = null;
	/**
	 * This method initializes subtestValueButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSubtestValueButton() 
	{
		// Toolbar button that inserts subtest score placeholders into the question.
		if (subtestValueButton == null) 
		{
			subtestValueButton = new JButton();
			subtestValueButton.setText("{Subtest(x)}");
			subtestValueButton.setMargin(new Insets(2, 2, 2, 2));
			subtestValueButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					subtestValueButton_actionPerformed(e);
				}
			});
		}
		return subtestValueButton;
	}

	/**
	 * For each subtest chosen, inserts a line such as Subtest 3 (Name): {Subtest(3)} at the
	 * question's caret. A null result inserts nothing.
	 */
	protected void subtestValueButton_actionPerformed(ActionEvent e)
	{
		Subtest[] subtests = selectSubtestsDialog(null, getRootFrame());
		if (subtests != null)
		{
			for (Subtest s : subtests)
			{
				SwingUtil.insertTextAtCaretPosition(itemQuestionField, "Subtest " + s.dbSubtestNo + " (" + s.dbSubtestName + "): {Subtest(" + s.dbSubtestNo +")}\n");
			}
		}
	}
}
