package screen.parts.editpanels;

import entity.Entity;
import entity.SubtestNormValue;
import entity.Test;
import entity.TwoEntitiesTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import persister.PersisterFactory;
import persister.SubtestNormValuePersister;

import util.SQLString;

public class SubtestNormValueEditor extends Editor{
    
	JLabel testLabel = new JLabel();
	JTextField testNameField = new JTextField();
  JLabel normValueLabel = new JLabel();
  JComboBox normValueComboBox = new JComboBox();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable normValueTable = new JTable();
  JButton addNormValueList = new JButton();
  JButton removeNormValueList = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  TwoEntitiesTableModel tm;

      
    public SubtestNormValueEditor() {
		this(null);
    }
    
    public SubtestNormValueEditor(PersisterFactory persisterFactory) {
      setPersisterFactory(persisterFactory);
		try {
			jbInit();
            // Makes a cell being edited commit its value when the table loses focus, so that
            // updateEntity() also saves a value that is still being typed.
            normValueTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    public void updateEntity() {
      if (tm != null)
        tm.saveChangedData();
    }
    public void updateView(){
        entity.Test t = (Test)getEntity();
        testNameField.setText(t.dbTestName);

        PersisterFactory persisterFactory = getPersisterFactory();
        if ((persisterFactory != null)&&(getEntity() != null)){
           updateDataSourceCombo();
           updateNormValueTable();
        }
    }
    
    private void updateNormValueTable(){
      PersisterFactory persisterFactory = getPersisterFactory();
      Test t = (Test)getEntity();
      if ((persisterFactory != null)&&(t != null)){
      // Saves pending edits of the current model before it is replaced below; otherwise changing
      // the data source would drop unsaved values.
      this.updateEntity();


				//column names to be displayed
				String[] columnDisplayNames = {
                "Nr.",
                "Skalen-Name",
                "Durchschnitt",
                "Standard-Abweichung"
                };

				//fields contained by entity that will be displayed as table rows
				String[] fieldNames = {
                "dbSubtestNo",
                "dbSubtestName"
				};

				//cell widths
				int[] colWidths = {40, 250, 100, 100};
				boolean[] colWidthsFixed = {true, false, false, false};


        String[] fieldNames2 = {
                "dbAverage",
                "dbStdDeviation"
        };

        //prepare data source for select (make sure that null is provided as string)
        Object selectedDataSource = normValueComboBox.getSelectedItem();
        // The selected name becomes part of the "DataSourceName=" filter, so it is passed through
        // SQLString.escape first; with nothing selected, a typed NULL (which matches no row) is used instead.
        if (selectedDataSource != null){
            selectedDataSource = util.SQLString.escape(selectedDataSource.toString());
        } else {
            selectedDataSource = "CAST(NULL AS VARCHAR(1))";
        }

        // Rows list the test's subtests (number, name) next to their norm values (average,
        // standard deviation), matched on dbSubtestNo and limited to the selected data source. The
        // entries of columnDisplayNames, colWidths and colWidthsFixed are read by position, so all
        // three must keep the same order.
        tm = new TwoEntitiesTableModel(
            persisterFactory.getSubtestPersister(),
            t,
            null,
            fieldNames,
            columnDisplayNames,
            colWidths,
            colWidthsFixed,
            persisterFactory.getSubtestNormValuePersister(),
            "dbSubtestNo",
            fieldNames2,
            "DataSourceName=" + selectedDataSource){

                /**
                 * Provides base class with additional information about entity
                 * that is about to be added full filled by child class.
                 * When overridden by child classes they should make sure that
                 * super.setAdditionalInitValues4NewEntity(newEntity, row); is called
                 * @param newEntity Entity
                 */
                @Override public void setAdditionalInitValues4NewEntity(entity.Entity newEntity, int row){
                    // The base class must fill its values first. The new norm value is then tied
                    // to the data source selected at that moment.
                    super.setAdditionalInitValues4NewEntity(newEntity, row);
                    ((SubtestNormValue)newEntity).dbDataSourceName = normValueComboBox.getSelectedItem().toString();
                }

            };
            // Lets the columns of the second entity, the norm values, be edited once a data source
            // is selected; a new norm value row takes its name.
            tm.setEditableSecondEntity(normValueComboBox.getSelectedItem() != null);

            normValueTable.setModel(tm);
            // With row selection off, a single click selects the cell, and the listener added in
            // jbInit starts editing it at once.
            normValueTable.setRowSelectionAllowed(false);

            }//if ((persisterFactory != null)&&(t != null)){
            }

    /**
     * Reloads the data source names stored for this test. The previous selection is kept if there
     * was one, otherwise the first name is chosen. If no names exist yet, the user is asked for a
     * new one.
     */
    private void updateDataSourceCombo(){
      Test t = (Test)getEntity();
      PersisterFactory persisterFactory = getPersisterFactory();
      if ((persisterFactory != null)&&(t != null)){
        SubtestNormValuePersister normValuePersister = getPersisterFactory().getSubtestNormValuePersister();
        List normValueList = normValuePersister.retrieveDataSourceNames(t);
        DefaultComboBoxModel comboBoxModel = (DefaultComboBoxModel)normValueComboBox.getModel();
        //remember selected item
        Object selection = comboBoxModel.getSelectedItem();
        //remove all existing items from combo
        comboBoxModel.removeAllElements();
        //fill combo
        for (Iterator iter = normValueList.iterator(); iter.hasNext();) {
          String item = (String)iter.next();
          comboBoxModel.addElement(item);
        }
        //try to select previously selected item again
        if (selection != null && normValueList.contains(selection)){
          // Changing the selection fires the combo's item listener, which rebuilds the table for
          // that data source.
          normValueComboBox.setSelectedItem(selection);
          return;
        } else {
          if (!normValueList.isEmpty()){
            //if there were elements found in combo, select first one
            normValueComboBox.setSelectedIndex(0);
            return;
          } else {
            //if no elements found, add item automatically
            addNormValueList_actionPerformed();
            return;
          }
        }
      }
    }
	/**
	 * Layout: row 0 holds the test name, spanning three columns. Row 1 holds the data source combo
	 * with its + and - buttons. Row 2 holds the table, spanning all four columns and taking all
	 * extra space.
	 */
	void jbInit() throws Exception {
		testLabel.setText("Test:");
      this.setLayout(gridBagLayout1);
		testNameField.setEditable(false);
		testNameField.setText("");
      normValueLabel.setText("Normwerte:");
      addNormValueList.setMargin(new Insets(2, 2, 2, 2));
      addNormValueList.setText("+");
      addNormValueList.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          addNormValueList_actionPerformed();
        }
      });
      removeNormValueList.setMargin(new Insets(2, 2, 2, 2));
      removeNormValueList.setText("-");
      removeNormValueList.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          removeNormValueList_actionPerformed(e);
        }
      });
      normValueComboBox.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent e) {
          normValueComboBox_itemStateChanged(e);
        }
      });
      this.add(testLabel,
               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(testNameField,
               new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
      this.add(normValueLabel,
               new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
      this.add(normValueComboBox,
               new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
      this.add(addNormValueList,
               new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 11, 0));
      this.add(removeNormValueList,
               new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 9, 0));
      this.add(jScrollPane1,
               new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
      jScrollPane1.getViewport().add(normValueTable, null);
      normValueTable.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          int row = normValueTable.getSelectedRow();
          int col = normValueTable.getSelectedColumn();
          normValueTable.editCellAt(row, col);
        }
      });
  }

  void normValueComboBox_itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) updateNormValueTable();
    
  }

  /**
   * Cancel returns null, and blank names are ignored. A new name exists only in the combo until a
   * norm value row is saved with it.
   */
  void addNormValueList_actionPerformed() {
    String s = JOptionPane.showInputDialog(this, "Bitte Bezeichner für neue Normwert-Stichprobe eingeben:");
    if (s != null){
      if (!s.trim().equals("")){
        normValueComboBox.addItem(s);
        normValueComboBox.setSelectedItem(s);
      }
    }
  }

  /**
   * Deletes every stored norm value of this test under the selected name, then refills the combo.
   * If no name is left, the add dialog opens.
   */
  void removeNormValueList_actionPerformed(ActionEvent e) {
    Object selectedItem = normValueComboBox.getSelectedItem();
    if (selectedItem != null){
      int result = JOptionPane.showConfirmDialog(this, "Wollen Sie die Liste der Normwerte " + selectedItem + " wirklich löschen?", "Löschen bestätigen", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (result == JOptionPane.YES_OPTION){
        //delete all values that belong to that selected norm values
        this.getPersisterFactory().getSubtestNormValuePersister().deleteAllOfDataSource((Test)getEntity(), selectedItem.toString());
        //remove combo items
        updateDataSourceCombo();
      }
    }
  }

}
