/*
 * Wraps an Editor panel in a modal dialog with Ok and Abbrechen buttons, and restores and saves
 * the dialog's bounds per editor package through java.util.prefs. The main constructor builds the
 * layout in jbInit, inserts the editor, packs and anchors the window, then overrides that
 * placement with stored bounds. Ok, Enter and closing the window all run the same path: the editor
 * validates, then saves, and the dialog disposes. Abbrechen calls the editor's cancel and disposes
 * without validating. While the dialog is showing, each activation calls the editor's initOnShow.
 */
package screen.dialogs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.Preferences;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import screen.frames.RootFrame;
import screen.parts.editpanels.Editor;

import util.SwingUtil;

/**
 * Erzeugt ein Edit-Panel, das im
 * Dialogbetrieb gestartet wird.
 */
public class EditorDialog extends JDialog {

    /**
     * The hosted editor. The no-argument constructor leaves it null, in which case nothing is
     * added to the editor panel and no stored bounds are restored.
     */
    Editor editPanel;
    JPanel mainPanel = new JPanel();
    JPanel editorPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Help broker taken from the RootFrame; it stays null when no RootFrame is given.
     */
    private HelpBroker hb;

    public EditorDialog(Frame owner, RootFrame rootFrame, Editor editPanel, String title) {
        this(owner, rootFrame, editPanel, title, GridBagConstraints.CENTER);
    }

    public EditorDialog(RootFrame rootFrame, Editor editPanel, String title) {
        // The RootFrame becomes the dialog owner only when it is a Frame; otherwise the dialog has
        // no owner.
        this(rootFrame instanceof Frame ? (Frame) rootFrame : null, rootFrame, editPanel, title, GridBagConstraints.CENTER);
    }

    public EditorDialog(RootFrame rootFrame, Editor editPanel, String title, int anchor) {
        this(rootFrame instanceof Frame ? (Frame) rootFrame : null, rootFrame, editPanel, title, anchor);
    }


    public EditorDialog(Frame owner, RootFrame rootFrame, Editor editPanel, String title, int anchor) {
        // The third argument makes the dialog modal, so showing it blocks the caller until the
        // dialog is closed.
        super(owner, title, true);
        if (rootFrame != null) {
            setHelpBroker(rootFrame.getHelpBroker());
        }
        this.editPanel = editPanel;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if (editPanel != null) {
            editorPanel.add(editPanel);
        }
        // pack has to come before anchoring so the window already has its preferred size when it
        // is positioned; the main panel alone prefers 700 by 400.
        pack();
        SwingUtil.anchorWindow(this, anchor, null, false);
        if (editPanel != null) {
            // Runs after anchoring so stored bounds win. On the first opening no keys exist yet,
            // so the defaults are the anchored position and the packed size, and nothing moves.
            restoreLastWindowPosition();
        }
        beginTransaction();
    }

    public EditorDialog(RootFrame rootFrame, Editor editPanel) {
        this(rootFrame instanceof Frame ? (Frame) rootFrame : null, rootFrame, editPanel);
    }
    public EditorDialog(Frame owner, RootFrame rootFrame, Editor editPanel) {
        // The editor's class name serves as the title, so this path needs a non-null editPanel.
        this(owner, rootFrame, editPanel, editPanel.getClass().getName());
    }

    public EditorDialog() {
        // Resolves to the RootFrame, Editor, String constructor, because the empty string can only
        // match a String parameter.
        this(null, null, "");
    }

    /**
     * Sets HelpBroker and registers its Listener to the rootPane.
     * @param hb
     */
    private void setHelpBroker(HelpBroker hb) {
        this.hb = hb;
        SwingUtil.enableHelpKey(hb, getRootPane());
    }

    /**
     * Restores the last saved position and size of the editor window
     */
    private void restoreLastWindowPosition() {
        // userNodeForPackage keys by package, so all editor classes in one package share a single
        // stored position and size.
        Preferences node = Preferences.userNodeForPackage(editPanel.getClass());
		int x = node.getInt("x", this.getX());
		int y = node.getInt("y", this.getY());
		int width = node.getInt("width", this.getWidth());
		int height = node.getInt("height", this.getHeight());
        this.setLocation(x, y);
        this.setSize(width, height);
    }

    /**
     * Saves the current position and size of the editor window
     */
    private void saveLastWindowPosition() {
        Preferences node = Preferences.userNodeForPackage(editPanel.getClass());
        node.putInt("x", this.getX());
        node.putInt("y", this.getY());
        node.putInt("width", this.getWidth());
        node.putInt("height", this.getHeight());
    }

    private void jbInit() throws Exception {
        mainPanel.setLayout(gridBagLayout1);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(flowLayout1);
        editorPanel.setBorder(BorderFactory.createEtchedBorder());
        editorPanel.setLayout(borderLayout2);
        okButton.setMnemonic('O');
        okButton.setText("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setMnemonic('A');
        cancelButton.setText("Abbrechen");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        mainPanel.setMinimumSize(new Dimension(400, 400));
        mainPanel.setPreferredSize(new Dimension(700, 400));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // The button row sits at row 1, spans two columns and has zero weight. It keeps its
        // preferred height while the scroll pane above takes all extra space.
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);
        mainPanel.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 3, 5), 0, 0));
        jScrollPane1.getViewport().add(editorPanel, null);

        // Pressing Enter in the dialog triggers Ok.
        getRootPane().setDefaultButton(okButton);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window by its frame control goes through the Ok path rather than
                // cancel, so valid input is saved.
                okButton_actionPerformed(e);
            }
        });
}

    void okButton_actionPerformed(AWTEvent e) {
        // The window bounds are stored before validation, so they are kept even when invalid input
        // leaves the dialog open.
        saveLastWindowPosition();
            //Speichere die Edit-Panel-Daten in den Datenbankobjekten
        if (editPanel.isInputValid()) {
            editPanel.save();
            commitTransaction();
            dispose();
        }
    }
    void cancelButton_actionPerformed(AWTEvent e) {
        saveLastWindowPosition();
            //Informiere EditPanel auf ungespeicherte Daten
        editPanel.cancel();
        rollbackTransaction();
        dispose();
    }

    private void beginTransaction() {
        // TODO Wenn Transaction gewünscht, hier bindungsweise irgendwo speichern bzw. über Parameter abwickeln...
    }
    private void commitTransaction() {
        // TODO Wenn Transaction gewünscht, hier auf DB-Ebene ausführen...
    }
    private void rollbackTransaction() {
        // TODO Wenn Transaction gewünscht, hier auf DB-Ebene ausführen...
    }

    @Override
    public void show() {
        // The listener only lives for this call. Because the dialog is modal, super.show returns
        // only after the dialog closes, and the listener is removed then. So initOnShow runs on
        // every activation during this showing, including the first one.
        WindowListener wl = new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                if (editPanel != null) {
                    editPanel.initOnShow();
                }
            }
        };
        addWindowListener(wl);
        super.show();
        removeWindowListener(wl);
    }

    @Override
    protected void processEvent(AWTEvent e) {
        super.processEvent(e);
    }

}
