package screen.frames;

import entity.Entity;

/**
 * Rückmeldestelle eines Auswahlfensters: das Panel (screen.parts.Selectable) wählt aus und
 * meldet das Ergebnis über diese Schnittstelle an das Fenster zurück.
 * Implementiert von SelectionDialog und TestSelectionDialog.
 */
public interface SelectionFrameInterf {

	/**
	 * Entgegennehmen der ausgewählten Entities (null oder leer: keine Auswahl)
	 * @param selectedEntities ausgewählte Entities
	 */
	void setSelectedEntities(Entity[] selectedEntities);

	/**
	 * @return die (erste) ausgewählte Entity, oder null
	 */
	Entity getSelectedEntity();

	/**
	 * Meldet, ob die Auswahl abgebrochen wurde
	 * @param canceled true bei Abbruch
	 */
	void setCanceled(boolean canceled);
}
