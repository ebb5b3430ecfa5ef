package screen.wizzard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of elements shared by all slides. Lookups match by runtime class, including
 * subclasses, in insertion order.
 */
public abstract class WizzardIterator<E> {
	List<E> elements = new ArrayList<E>();

	/** Auswahlbedingung f&uuml;r getElement/getAllElements/removeAllElements. */
	public interface SelectionCondition<E> { boolean include(E object); }

	/**
	 * Stellt fest, ob ein gefordertes Element vorliegt und liefert dieses gegebenenfalls als Ergebnis.
	 * Hierbei wird mit einem Z&auml;hler festgestellt, auf welche Instanz zugegriffen werden soll.
	 * Dieser eignet sich insbesondere in den Slides, da diese Instanzen i.d.R. in der gleichen Reihenfolge abgerufen
	 * werden, in der sie auch hinzugef&uuml;gt wurden.
	 *
	 * @param counter
	 *            Wert des Z&auml;hlers, bei welchem ein passendes gefunden
	 * @return Liefert E, wenn gefordertes gefunden, sonst {@code null}
	 */
	public E getElement(Class c, int counter) {
		// counter is 1-based among instances of c. With [A1, B, A2], counter 2 gives A2 and 3
		// gives null. Any counter up to 1, including 0 and negatives, gives the first instance.
		for (E element : elements)
			if (c.isInstance(element))
				if (--counter <= 0)
					return element;
		return null;
	}

	/**
	 * Stellt fest, ob ein gefordertes Element mindestens einmal vorliegt und liefert dieses gegebenenfalls als
	 * Ergebnis.
	 * Es wird die erste gefundene Instanz als Ergebnis geliefert.
	 * Hierbei wird ein Vergleich mit einer Bedingung, in Form des Interfaces
	 * {@link SelectionCondition#include(Object) include(E object)} getestet.
	 *
	 * @param c
	 *            Klasse von E --&gt; {@code smth.getClass}
	 * @param condition
	 *            Bedingung in Form des Interfaces
	 *            {@link SelectionCondition#include(Object) include(E object)}. Ist die R&uuml;ckgabe dieses
	 *            Interfaces {@code true}, so handelt es sich um die gefordertete Instanz.
	 * @return Liefert E, wenn gefordertes gefunden, sonst {@code null}
	 */
	public E getElement(Class c, SelectionCondition<E> condition) {
		for (E element : elements) {
			// A null condition matches the first instance of c.
			if (c.isInstance(element))
				if ((condition == null) || condition.include(element))
					return element;
		}
		return null;
	}

	public E getCurrentElement(Class c) {
		// Counter 0 behaves like 1 and returns the first instance.
		return getElement(c, 0);
	}

	public abstract void discardChanges();


	public List<E> getAllElements(Class c) {
		return getAllElements(c, null);
	}

	/**
	 * Returns a new list on each call; changing it leaves the elements untouched. The list is
	 * empty if nothing matches.
	 */
	public List<E> getAllElements(Class c, SelectionCondition<E> condition) {
		List<E> l = new ArrayList<E>();
		for (E element : elements)
			if (c.isInstance(element))
				if ((condition == null) || condition.include(element))
					l.add(element);
		return l;
	}

	public int removeAllElements(Class c) {
		return removeAllElements(c, null);
	}

	public int removeAllElements(Class c, SelectionCondition<E> condition) {
		// Returns the index the first removed element had before removal, or -1 if nothing
		// matched. For [X, A, B, A], removing A takes out both and returns 1. addElements(1,
		// replacements) then puts the new elements back at that place.
		int idx = -1;
		int firstIdx = -1;
		for (Iterator<E> elemIterator = elements.listIterator(); elemIterator.hasNext();) {
			E element = elemIterator.next();
			idx++;
			if (c.isInstance(element))
				if ((condition == null) || condition.include(element)) {
					elemIterator.remove();
					if (firstIdx == -1)
						firstIdx = idx;
				}
		}
		return firstIdx;
	}

	public void addElement(E element) {
		elements.add(element);
	}

	public void addElements(Collection<? extends E> c) {
		elements.addAll(c);
	}

	/**
	 * index must lie within 0..size(), else List.addAll throws IndexOutOfBoundsException. A -1
	 * from removeAllElements therefore cannot be passed on unchecked.
	 */
	public void addElements(int index, Collection<? extends E> c) {
		elements.addAll(index, c);
	}


	/* ************************************************************************************************** */
	/** ************** Methoden sollten zwecks dynamischer Entscheidungen ueberschrieben werden ********* **/
	/* ************************************************************************************************** */

	/**
	 * An Erster Stelle? (=&gt; Zur&uuml;ck-Button nicht anw&auml;hlbar)
	 * <p>
	 * Sollte ueberschrieben werden
	 * </p>
	 *
	 * @return {@code true}, wenn in Wizzard wir uns an erster Stelle befinden
	 */
	public abstract boolean isFirst();

	/**
	 * An letzter Stelle? (=&gt; Weiter-Button nicht anw&auml;hlbar)
	 * <p>
	 * Sollte ueberschrieben werden
	 * </p>
	 *
	 * @return {@code true}, wenn in Wizzard wir uns an letzter Stelle befinden
	 */
	public abstract boolean isLast();

	/**
	 * Darf das Wizzart beendet werden? (=&gt; Fertig-Button anw&auml;hlbar)
	 * <p>
	 * Sollte ueberschrieben werden
	 * </p>
	 *
	 * @return {@code true}, wenn Wizzart nun beendet werden kann
	 */
	public abstract boolean isFinishAllowed();

	/* ************************************************************************************************** */
	/** ********************************* Methoden MUeSSEN ueberschrieben werden *********************** **/
	/* ************************************************************************************************** */

	public abstract Slide getNextSlide();

	public abstract Slide getPreviousSlide();

	/**
	 * Wizzard calls this after the last slide's input is saved and before the window is closed.
	 */
	public abstract void finishUp();



}
