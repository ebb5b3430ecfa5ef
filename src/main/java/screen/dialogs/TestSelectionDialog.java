package screen.dialogs;

import entity.Entity;
import entity.Test;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.help.HelpBroker;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeModel;

import persister.PersisterFactory;

import ralritix.FeatureSet;
import ralritix.TestDesigner;

import screen.frames.RootFrame;
import screen.frames.SelectionFrameInterf;
import screen.parts.browser.TestSelectionPanel;

import testtree.TestNode;

import util.SwingUtil;

/**
 * Diese Klasse benutzt das TestSelectionPanel zur Auswahl eines
 * Tests, ohne ein Administratoren Frame drumherum.
 *
 * Klassenstruktur:
 * +-- TestSelectionDialog
 *     +-- RootFrame
 *     +-- SelectionFrameInterf
 *     +-- JDialog
 *         +-- TestSelectionPanel
 */

public class TestSelectionDialog extends JDialog implements RootFrame, SelectionFrameInterf {

	/**
	 * The panel does the actual selecting and reports back to this dialog through
	 * setSelectedEntities.
	 */
	TestSelectionPanel testSelectionPanel1 = new TestSelectionPanel();

	private PersisterFactory persisterFactory;
	private Entity           selectedEntity;

	/**
	 * Konstruktor
	 */
	public TestSelectionDialog() {
		// Without a factory or help broker the dialog is non-modal, has no close listener for a
		// factory, and becomes visible at once.
		this( null, null );
	}


  /**
   * Konstruktor
   */
  public TestSelectionDialog( PersisterFactory persisterFactory, HelpBroker aGlobalHelpBroker ) {
    this( persisterFactory, false, aGlobalHelpBroker );
  }


	/**
	 * Konstruktor
	 */
	public TestSelectionDialog( PersisterFactory persisterFactory, boolean selectWindow, HelpBroker aGlobalHelpBroker ) {
    this( persisterFactory, selectWindow, "Testauswahl", aGlobalHelpBroker );
	}


  /**
   * Konstruktor
   */
  public TestSelectionDialog( PersisterFactory persisterFactory, boolean selectWindow, String windowTitle, HelpBroker aGlobalHelpBroker ) {
    this( null, persisterFactory, selectWindow, windowTitle, aGlobalHelpBroker );
  }

  /**
   * Konstruktor
   */
  public TestSelectionDialog( Window owner, PersisterFactory persisterFactory, boolean selectWindow, String windowTitle, HelpBroker aGlobalHelpBroker ) {
    // A null owner gives an ownerless dialog.
    super( owner );
    this.persisterFactory = persisterFactory;
    setTitle( windowTitle );

    // Only a select window is modal. For a modal dialog, the setVisible call at the end blocks
    // until the dialog closes, so getTest can be read as soon as the constructor returns.
    if ( selectWindow )
      setModalityType( Dialog.ModalityType.APPLICATION_MODAL );

		testSelectionPanel1.setRootFrame( this );
		testSelectionPanel1.setCallbackFrame( this );
		testSelectionPanel1.setHelpBroker( aGlobalHelpBroker );

		try	{
      jbInit();
		}
		catch ( Exception e )	{
      e.printStackTrace();
		}

		// This must follow jbInit, which resets the select flag to false.
		testSelectionPanel1.setSelectWindow( selectWindow );
    testSelectionPanel1.setHideNewEditDelete( selectWindow );

    // A non-select dialog acts as the main window. Closing it closes the persister, commits unless
    // auto-commit is on, closes the connection and ends the JVM. The JVM ends even after an
    // SQLException, which is printed and shown to the user first.
    if ( !selectWindow )
      addWindowListener( new WindowAdapter() {
          public void windowClosing( WindowEvent e ) {
            PersisterFactory persisterFactory = getPersisterFactory();
            if ( persisterFactory != null ) {
              persisterFactory.close();
              try {
                if ( !persisterFactory.getConnection().getAutoCommit() )
                  persisterFactory.getConnection().commit();
                getPersisterFactory().getConnection().close();
              }
              catch ( SQLException ex ) {
                ex.printStackTrace( System.err);
                JOptionPane.showMessageDialog( TestSelectionDialog.this, ex.getMessage(), "Fehler beim Speichern", JOptionPane.ERROR_MESSAGE );
              }
            }
            System.exit( 0);
          }
        } );

		pack();
    SwingUtil.centerWindow( this );

    // All setup must come before this call, since a modal dialog does not return from it until
    // closed.
    setVisible( true);
	}

	/**
	 * Oberflächengeneratoren
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
    // windowClosing listeners run before the dialog is disposed.
    setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );

		this.getContentPane().add( testSelectionPanel1, BorderLayout.CENTER );
		testSelectionPanel1.setSelectWindow(false);
  }

	/**
	 * Liefert den im Dialog ausgewählten Test
	 * @return ausgewählter Test
	 */
	public Test getTest() {
		// Returns null when nothing is selected. A selected entity that is not a Test throws
		// ClassCastException.
		return (Test) getSelectedEntity();
	}




	/**
	 * Entgegennehmen von ausgewählten Knoten
	 * @param selectedEntities selektierte Knoten
	 */
	public void setSelectedEntities( Entity[] selectedEntities ) {
    // Only the first of several selected entities is kept. A null or empty array clears the
    // selection.
    if ( selectedEntities != null && selectedEntities.length > 0 )
      selectedEntity = selectedEntities[ 0 ];
    else
      selectedEntity = null;
	}

	/**
	 * Liefert den ausgewählten Test
	 * @return ausgewählter Test
	 */
	public Entity getSelectedEntity() {
		return selectedEntity;
	}

	/**
	 * Liefert einen verwendeten PersisterFactory (z.B. zum Bearbeiten eines Items)
	 * @return PersisterFactory
	 */
	public PersisterFactory getPersisterFactory() {
		return persisterFactory;
	}

	/**
	 * Dieser Dialog hat keinen Testbaum
	 * @return immer null
	 */
	public TestNode getTheTestTree() {
		return null;
	}

	/**
	 * Dieser Dialog hat kein TreeModel
	 * @return immer null
	 */
	public DefaultTreeModel getTestTreeModel() {
		return null;
	}

	/**
	 * Untätig
	 * @param canceled
	 */
	public void setCanceled( boolean canceled ) {
	}

  /**
   * Always null, even though the constructor hands a broker to the panel.
   */
  @Override
  public HelpBroker getHelpBroker() {
    return null;
  }

  /**
   * These are fixed answers, not read from the feature set.
   */
  @Override
  public boolean isAdvancedMode() {
    return true;
  }

  @Override
  public boolean isFullEdition() {
    return true;
  }

  @Override
  public boolean isIntegratedEdition() {
    return true;
  }

  @Override
  public FeatureSet getFeatureSet() {
    return TestDesigner.getFeatureSet();
  }
}
