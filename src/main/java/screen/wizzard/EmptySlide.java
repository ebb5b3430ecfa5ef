package screen.wizzard;

import entity.Entity;

/**
 * Leere Platzhalter-Slide, die der Wizzard vor der ersten echten Slide hält. Sie zeigt nichts,
 * liest und schreibt keine Daten und meldet keinen Fehler.
 */
public class EmptySlide extends Slide<Entity> {

	public EmptySlide() {
		super();
	}

	@Override
	public void updateView(WizzardIterator<Entity> wizzardIterator) {
		// do nothing
	}

	@Override
	public void updateData(WizzardIterator<Entity> wizzardIterator) {
		// do nothing
	}

	@Override
	public String getInfoText() {
		return "";
	}

	@Override
	public void focusFirstComponent() {
		// do nothing
	}
}
