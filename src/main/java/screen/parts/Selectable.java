package screen.parts;

import entity.Entity;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import screen.frames.SelectionFrameInterf;

/**
 * Basis der Panels, die in einem Auswahlfenster (SelectionDialog, TestSelectionDialog) laufen
 * können: Browser, TreePanel, TreeNodeSelectionPanel.
 * Im Auswahlmodus (setSelectWindow(true)) meldet das Panel seine Auswahl mit
 * selectionConfirmed bzw. den Abbruch mit selectionCanceled an das Rückmeldefenster und
 * schließt das Fenster, in dem es liegt.
 */
public abstract class Selectable extends JPanel {

	/** Fenster, dem die Auswahl gemeldet wird, oder null */
	private SelectionFrameInterf callbackFrame;

	/** true, wenn das Panel in einem Auswahlfenster läuft */
	private boolean selectWindow;

	public Selectable() {
		super();
	}

	/**
	 * @param callbackFrame Fenster, dem die Auswahl gemeldet wird
	 */
	public void setCallbackFrame(SelectionFrameInterf callbackFrame) {
		this.callbackFrame = callbackFrame;
	}

	/**
	 * @param selectWindow true, wenn das Panel zur Auswahl dient
	 */
	public void setSelectWindow(boolean selectWindow) {
		this.selectWindow = selectWindow;
	}

	public boolean isSelectWindow() {
		return selectWindow;
	}

	/**
	 * Meldet die Auswahl (null oder leer: nichts gewählt) und schließt das Fenster.
	 * @param selectedEntities ausgewählte Entities
	 */
	protected void selectionConfirmed(Entity[] selectedEntities) {
		if (callbackFrame != null) {
			callbackFrame.setSelectedEntities(selectedEntities);
			callbackFrame.setCanceled(false);
		}
		closeWindow();
	}

	/**
	 * Meldet den Abbruch und schließt das Fenster.
	 */
	protected void selectionCanceled() {
		if (callbackFrame != null)
			callbackFrame.setCanceled(true);
		closeWindow();
	}

	/**
	 * Schließt das Fenster, in dem das Panel liegt.
	 */
	protected void closeWindow() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null)
			w.dispose();
	}
}
