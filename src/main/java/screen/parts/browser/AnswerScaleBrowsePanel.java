/*
 * Browses the answer scales of the current test and lets the user create, edit and delete them,
 * and import them when the panel is built with an item context. New and edited scales go through
 * an AnswerScaleEditor shown in an EditorDialog, after which the table is reloaded. Import opens a
 * second instance of this panel over another test with its new, edit and delete controls hidden,
 * then copies the chosen scale into the root test.
 */
package screen.parts.browser;

import entity.AnswerScale;
import entity.EntityTableModel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import ralritix.TestProperties;

import screen.dialogs.EditorDialog;
import screen.dialogs.SelectionDialog;
import screen.dialogs.TestSelectionDialog;
import screen.frames.RootFrame;
import screen.parts.editpanels.AnswerScaleEditor;

public class AnswerScaleBrowsePanel extends Browser<AnswerScale> {
	
	/**
	 * Passed to every AnswerScaleEditor this panel opens. Only the three-argument constructor sets
	 * it, so the other constructors leave it null.
	 */
	private String itemContext;
	

	@Override
	public void newItem() {
		final AnswerScale newScale = new AnswerScale();
		// The new scale starts with the name typed in the name field, belongs to the root test and
		// takes the next free scale number from the persister.
		newScale.dbScaleName = elementNameField.getText();
		newScale.dbTestId = getRootTest().dbId;
		newScale.dbScaleNo = getPersisterFactory().getAnswerScalePersister().getNextAvailableAnswerScaleNo(getRootTest());
		final AnswerScaleEditor answerScaleEditor = new AnswerScaleEditor(getRootFrame(), itemContext);
		answerScaleEditor.setEntity(newScale);
		final EditorDialog editorDialog = new EditorDialog(getRootFrame(), answerScaleEditor, "Neue Antwortskala anlegen");
		editorDialog.show();
		// The table is reloaded before the new scale is selected, and both steps run whatever the
		// dialog's outcome.
		updateBrowserTable();
		setSelectedItem(newScale);
	}
	
	@Override
	public void openEditWindow(AnswerScale entity) {
		final AnswerScaleEditor answerScaleEditor = new AnswerScaleEditor(getRootFrame(), itemContext);
		answerScaleEditor.setEntity(entity);
		final EditorDialog editorDialog = new EditorDialog(getRootFrame(), answerScaleEditor, "Antwortskala editieren");
		editorDialog.show();
		updateBrowserTable();
	}
	
	public AnswerScaleBrowsePanel(RootFrame rootFrame) {
		super(rootFrame);
		setNumberLabel("Skalen-Nr.:");
		setNameLabel("Skalen-Name:");
		setListLabel("Vorhandene/gefundene Skalen:");
		setTableName("AnswerScale");
	}
	
	public AnswerScaleBrowsePanel(RootFrame rootFrame, long preSelectedAnswersScaleNo) {
		this(rootFrame);
		// The scale is looked up by number in the frame's test and preselected after the chained
		// constructor has set the labels and table name.
		final AnswerScale scale = getPersisterFactory().getAnswerScalePersister().retrieveByNumber(rootFrame.getTest(), preSelectedAnswersScaleNo);
		setSelectedItem(scale);
	}

	public AnswerScaleBrowsePanel(RootFrame rootFrame, long preSelectedAnswersScaleNo, String itemContext) {
		this(rootFrame, preSelectedAnswersScaleNo);
		// The context is assigned only after the chained constructors have run, so their
		// preselection step sees it as null; the import button exists only in this constructor.
		this.itemContext = itemContext;
		JButton importScaleButton = new JButton("Skala importieren...");
		importScaleButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				importAnswerScale();
			}
		});
		this.addButton(importScaleButton);
	}

	private void importAnswerScale() {
		// The user picks a source test; its persister factory, test and tree are bundled into
		// TestProperties so that a second panel browses that test instead of the frame's.
		final TestSelectionDialog tsd = new TestSelectionDialog(getPersisterFactory(), true,
				"Skala importieren: Test w\u00e4hlen", null);
		final TestProperties tp = new TestProperties();
		tp.persisterFactory = tsd.getPersisterFactory();
		tp.test = tsd.getTest();
		tp.testTree = tsd.getTheTestTree();
		// Without a chosen test there is nothing to import.
		if (tp.test != null) {
			final AnswerScaleBrowsePanel asbp = new AnswerScaleBrowsePanel(tp);
			// The nested panel only offers selection, because create, edit and delete are hidden.
			asbp.setHideNewEditDelete(true);
			final SelectionDialog selDialog = new SelectionDialog(tp,
					asbp, "Zu importierende Skala w\u00e4hlen",
					GridBagConstraints.CENTER, true);
			if (!selDialog.isCanceled()) {
				final AnswerScale selEntity = (AnswerScale)selDialog.getSelectedEntity();
				// The scale chosen from the source test is written into the root test through this
				// panel's persister factory, and the table is then refreshed.
				getPersisterFactory().getAnswerScalePersister().importAnswerScale(selEntity, getRootTest());
				updateBrowserTable();
			}
		}
	}
	

	@Override
	protected int confirmDelete(AnswerScale entity) {
		final int answer = JOptionPane.showConfirmDialog(AnswerScaleBrowsePanel.this,
				"Soll die Antwort-Skala "+entity.dbScaleName+" wirklich gel\u00f6scht werden",
				"L\u00f6schen best\u00e4tigen",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// JOptionPane yields YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog is closed
		// without a choice.
		return answer;
	}
	
	@Override
	protected EntityTableModel getElementTableModel(String additionalWhereClause)  {
		final String[] columnDisplayNames = {"Nr.", "Skalen-Name"};
		final String[] fieldNames = {"dbScaleNo", "dbScaleName"};
		// Widths pair with field names by index, giving 40 to the number column and 100 to the
		// name column; the extra where clause narrows the rows of the frame's test.
		int[] colWidths = {40, 100};
		return new EntityTableModel(getEntityPersister(), 
				getRootFrame().getTest(),
				additionalWhereClause,
				fieldNames,
				columnDisplayNames,
				colWidths,
				null);
	}
	

}
