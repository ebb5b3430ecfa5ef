package screen.dialogs;

import entity.Entity;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import screen.frames.RootFrame;
import screen.frames.SelectionFrameInterf;
import screen.parts.Selectable;

import util.SwingUtil;

/**
 * Modaler Auswahldialog um ein Selectable-Panel (Browser, TreeNodeSelectionPanel) im
 * Auswahlmodus. Der Konstruktor kehrt erst zurück, wenn das Panel die Auswahl gemeldet hat oder
 * das Fenster geschlossen wurde; danach liefern isCanceled und getSelectedEntity/-ies das Ergebnis.
 *
 * Klassenstruktur:
 * +-- SelectionDialog
 *     +-- SelectionFrameInterf
 *     +-- JDialog
 *         +-- Selectable
 */
public class SelectionDialog extends JDialog implements SelectionFrameInterf {

	/** Schließen des Fensters ohne Rückmeldung gilt als Abbruch. */
	private boolean canceled = true;

	private Entity[] selectedEntities;

	/**
	 * Konstruktor, Dialog in der Bildschirmmitte
	 */
	public SelectionDialog(RootFrame rootFrame, Selectable panel, String title) {
		this(rootFrame, panel, title, GridBagConstraints.CENTER);
	}

	/**
	 * Konstruktor
	 * @param anchor Lage auf dem Bildschirm wie GridBagConstraints (10 = Mitte, 15 = unten)
	 */
	public SelectionDialog(RootFrame rootFrame, Selectable panel, String title, int anchor) {
		this(rootFrame, panel, title, anchor, true);
	}

	/**
	 * Konstruktor
	 * @param anchor Lage auf dem Bildschirm wie GridBagConstraints (10 = Mitte, 15 = unten)
	 * @param modal true: der Konstruktor wartet, bis die Auswahl beendet ist
	 */
	public SelectionDialog(RootFrame rootFrame, Selectable panel, String title, int anchor, boolean modal) {
		// Eigentümer ist das aktive Fenster (z.B. ein offener Editor-Dialog), sonst der RootFrame,
		// falls er ein Fenster ist.
		super(getOwnerWindow(rootFrame), title);
		if (modal)
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		panel.setCallbackFrame(this);
		panel.setSelectWindow(true);
		getContentPane().add(panel, BorderLayout.CENTER);

		pack();
		Dimension d = getSize();
		setSize(Math.max(d.width, 500), Math.max(d.height, 400));
		SwingUtil.anchorWindow(this, anchor, null, false);

		// Ein modaler Dialog kehrt erst nach dem Schließen aus diesem Aufruf zurück.
		setVisible(true);
	}

	private static Window getOwnerWindow(RootFrame rootFrame) {
		Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (owner == null && rootFrame instanceof Window)
			owner = (Window) rootFrame;
		return owner;
	}

	/**
	 * Entgegennehmen der ausgewählten Entities; eine Rückmeldung gilt als bestätigt.
	 */
	public void setSelectedEntities(Entity[] selectedEntities) {
		if (selectedEntities != null && selectedEntities.length == 0)
			selectedEntities = null;
		this.selectedEntities = selectedEntities;
		this.canceled = false;
	}

	/**
	 * @return die erste ausgewählte Entity, oder null
	 */
	public Entity getSelectedEntity() {
		return selectedEntities == null ? null : selectedEntities[0];
	}

	/**
	 * @return alle ausgewählten Entities, oder null, wenn nichts gewählt wurde
	 */
	public Entity[] getSelectedEntities() {
		return selectedEntities;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	/**
	 * @return true, wenn die Auswahl abgebrochen oder das Fenster geschlossen wurde
	 */
	public boolean isCanceled() {
		return canceled;
	}
}
