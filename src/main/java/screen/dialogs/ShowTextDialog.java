/*
 * Shows a text under a headline in a modeless dialog and copies the text to the system clipboard
 * each time it is set. setText sets font size 12 on a JTextPane, then fills it through SwingUtil's
 * styled-text handling or as plain text, and finally selects, copies and deselects everything. A
 * row of bold, italic and underline buttons toggles attributes on the pane through SwingUtil;
 * setEditable shows or hides that row as it makes the pane editable. The bottom row holds a copy
 * note, a copy button and a close button, and setCopy2ClipboardEnabled shows either the button or
 * the note.
 */
package screen.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import util.SwingUtil;

/**
 * Zeigt einen Text in einem Dialog an und kopiert ihn in die Zwischenablage.
 */
public class ShowTextDialog extends JDialog {

    /**
     * Protected so subclasses can change what closing does; dispose releases the dialog's window
     * resources.
     */
    protected void closeButton_actionPerformed(ActionEvent e) {
        dispose();
    }
    protected JPanel jPanel2 = new JPanel();
    protected BorderLayout borderLayout1 = new BorderLayout();
    protected JLabel headlineLabel = new JLabel();
    protected JTextPane displayTextPane = new JTextPane();
    protected JButton closeButton = new JButton();
    protected FlowLayout flowLayout1 = new FlowLayout();
    protected JPanel jPanel1 = new JPanel();
    protected JScrollPane jScrollPane1 = new JScrollPane();
    JPanel formatButtonsPanel = new JPanel();
    JButton boldButton = new JButton();
    JButton italicButton = new JButton();
    JButton underlineButton = new JButton();
    FlowLayout flowLayout2 = new FlowLayout();
    JButton copyToClipboard = new JButton();
    /**
     * Created only in jbInit, so setCopy2ClipboardEnabled relies on jbInit having run.
     */
    private JLabel noteOfCopyLabel = null;

    protected void jbInit() throws Exception {
        // Places the close button in column 2 of the bottom row.
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(3, 5, 3, 5);
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridx = 2;
        // Places the copy button in column 1 of the bottom row.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(3, 5, 3, 5);
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridx = 1;
        // The note label sits in column 0 with weightx 1 and horizontal fill. It absorbs all extra
        // width, which pushes both buttons to the right edge.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridx = 0;
        noteOfCopyLabel = new JLabel();
        noteOfCopyLabel.setText("<html>Hinweis: der dargestellte Text wurde in die Zwischenablage kopiert und kann in anderen Anwendungen weiterverwendet werden.</html>");
        noteOfCopyLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jPanel1.setLayout(borderLayout1);
        // The headline is cleared here, and the constructors set the real one afterwards. jbInit
        // therefore has to run first, or it would blank the headline.
        headlineLabel.setText("");
        headlineLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jPanel2.setLayout(new GridBagLayout());
        closeButton.setText("Schließen");
        closeButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButton_actionPerformed(e);
            }
        });
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        displayTextPane.setText("");
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(3);
            //Format-Buttons
        boldButton.setText("<html><b>F</b></html>");
        boldButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boldButton_actionPerformed(e);
            }
        });
        italicButton.setText("<html><i>K</i></html>");
        italicButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                italicButton_actionPerformed(e);
            }
        });
        underlineButton.setText("<html><u>U</u></html>");
        underlineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                underlineButton_actionPerformed(e);
            }
        });
        formatButtonsPanel.setLayout(flowLayout2);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        copyToClipboard.setText("In die Zwischenablage kopieren");
        copyToClipboard.setFont(new Font("Tahoma", Font.PLAIN, 11));
        copyToClipboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyToClipboard_actionPerformed(e);
            }
        });
        // jPanel1 in the centre stacks the headline, the scroll pane and the bottom row, while
        // formatButtonsPanel sits at the content pane's north above all of it.
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(headlineLabel, BorderLayout.NORTH);
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        jPanel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(noteOfCopyLabel, gridBagConstraints);
        jPanel2.add(copyToClipboard, gridBagConstraints1);
        jPanel2.add(closeButton, gridBagConstraints2);
        getContentPane().add(formatButtonsPanel, BorderLayout.NORTH);
        formatButtonsPanel.add(boldButton);
        formatButtonsPanel.add(italicButton);
        formatButtonsPanel.add(underlineButton);
        jScrollPane1.getViewport().add(displayTextPane, null);
        // The scroll pane asks for 800 by 600 as both its preferred and its minimum size.
        Dimension d = new Dimension(800, 600);
        jScrollPane1.setPreferredSize(d);
        jScrollPane1.setMinimumSize(d);
    }

    public ShowTextDialog(Dialog owner, String title, String headline, String displayText) {
        this(owner, title, headline, displayText, true);
    }
    public ShowTextDialog(Dialog owner, String title, String headline, String displayText, boolean isStyled) {
        // Without a modality argument the JDialog is modeless, so the caller keeps running while
        // the dialog is open.
        super(owner, title);
        try {
            jbInit();
        }
        catch(Exception e) {
            // A failure in jbInit is only printed, and construction continues with whatever layout
            // was built.
            e.printStackTrace();
        }
        headlineLabel.setText(headline);
        // setText also copies the text to the clipboard, so creating the dialog already replaces
        // the clipboard contents.
        setText(displayText, isStyled);
    }

    public ShowTextDialog(Frame owner, String title, String headline, String displayText) {
        this(owner, title, headline, displayText, true);
    }

    public ShowTextDialog(Frame owner, String title, String headline, String displayText, boolean isStyled) {
        super(owner, title);
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        headlineLabel.setText(headline);
        setText(displayText, isStyled);
    }

    /**
     * Setzt die angegebenen Tabulator-Weiten als Attribute der Absätze des (JTextPane) -Text-Components.
     * @param columnWidths
     */
    public void setTabWidths (int[] columnWidths) {
        SwingUtil.setTabWidths(displayTextPane, columnWidths);
    }

    public void setText(String displayText) {
        setText(displayText, true);
    }

    public void setText(String displayText, boolean isStyled) {
        // The font size is set before the text is inserted.
        SwingUtil.setJTextPaneFontSize(displayTextPane, 12);
        if (isStyled) {
            SwingUtil.setStyledText(displayTextPane, displayText, true);
        }
        else {
            displayTextPane.setText(displayText);
        }
        // Selecting all and copying puts the whole text on the system clipboard, and select(0,0)
        // then removes the highlight. For a 500-character text the selection runs from 0 to 500
        // during the copy and from 0 to 0 afterwards.
        displayTextPane.selectAll();
        displayTextPane.copy();
        displayTextPane.select(0, 0);
    }

    public void copyToClipboard_actionPerformed(ActionEvent e) {
        // Same copy as in setText, but the text stays selected, so the user sees what was copied.
        displayTextPane.selectAll();
        displayTextPane.copy();
    }

    public void boldButton_actionPerformed(ActionEvent e) {
        SwingUtil.toggleAttribute(displayTextPane, SwingUtil.styleBold);
    }

    public void italicButton_actionPerformed(ActionEvent e) {
        SwingUtil.toggleAttribute(displayTextPane, SwingUtil.styleItalic);
    }

    public void underlineButton_actionPerformed(ActionEvent e) {
        SwingUtil.toggleAttribute(displayTextPane, SwingUtil.styleUnderline);
    }

    public void setEditable(boolean editable) {
        displayTextPane.setEditable(editable);
        // The format buttons are shown exactly when the pane is editable.
        SwingUtil.setVisible4ContainerComponents(formatButtonsPanel, editable);
    }

    public void setCopy2ClipboardEnabled(boolean copyEnabled) {
        // The copy button and the note are mutually exclusive. With copying enabled the button is
        // shown and the note is hidden; otherwise only the note stays visible, since setText has
        // already copied the text.
        copyToClipboard.setVisible(copyEnabled);
        noteOfCopyLabel.setVisible(!copyEnabled);
    }

}
