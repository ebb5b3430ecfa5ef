package screen.wizzard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Eine Seite des Wizzards. Sie zeigt die Daten des WizzardIterators an (updateView) und schreibt
 * die Eingaben beim Verlassen dorthin zurück (updateData). Fokuswechsel und Eingaben meldet sie an
 * die registrierten InputFocusMovedListener.
 */
public abstract class Slide<E> extends JPanel {

	private final List<InputFocusMovedListener> inputFocusMovedListeners = new ArrayList<InputFocusMovedListener>();

	public abstract void updateView(WizzardIterator<E> wizzardIterator);

	public abstract void updateData(WizzardIterator<E> wizzardIterator);

	public abstract String getInfoText();

	public abstract void focusFirstComponent();

	/**
	 * Fehlertext, der Weiter/Fertig blockiert; null = kein Fehler.
	 */
	public String getErrorInfo(boolean moveFocusToErrorComponent) {
		return null;
	}

	/**
	 * Warnung, die nicht blockiert; null = keine Warnung.
	 */
	public String getWarning() {
		return null;
	}

	/**
	 * Eigenes Icon der Slide; null = Standard-Icon des Wizzards.
	 */
	public Icon getWizzardIcon() {
		return null;
	}

	public void addInputFocusMovedListener(InputFocusMovedListener l) {
		if ((l != null) && !inputFocusMovedListeners.contains(l))
			inputFocusMovedListeners.add(l);
	}

	/**
	 * Ein nie registrierter Listener wird ignoriert.
	 */
	public void removeInputFocusMovedListener(InputFocusMovedListener l) {
		inputFocusMovedListeners.remove(l);
	}

	protected void fireFocusMoved(JComponent c) {
		for (InputFocusMovedListener l : new ArrayList<InputFocusMovedListener>(inputFocusMovedListeners))
			l.focusMoved(c);
	}

	protected void fireDataChanged(JComponent c) {
		for (InputFocusMovedListener l : new ArrayList<InputFocusMovedListener>(inputFocusMovedListeners))
			l.dataChanged(c);
	}

	/**
	 * Meldet für alle enthaltenen Komponenten Fokusgewinn (focusMoved) und Eingaben (dataChanged)
	 * an die Listener. Erst aufrufen, wenn alle Komponenten angelegt sind.
	 */
	protected void registerAllComponents4FocusEvents() {
		registerComponents(this);
	}

	private void registerComponents(Container container) {
		for (Component c : container.getComponents()) {
			// Eingabekomponenten werden gemeldet, ihre inneren Teile (z.B. Pfeil der ComboBox) nicht
			if (!((c instanceof JComponent) && registerComponent((JComponent) c)) && (c instanceof Container))
				registerComponents((Container) c);
		}
	}

	/**
	 * @return true, wenn c eine Eingabekomponente ist und registriert wurde
	 */
	private boolean registerComponent(final JComponent c) {
		FocusListener fl = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				fireFocusMoved(c);
			}
		};
		if (c instanceof JTextComponent) {
			c.addFocusListener(fl);
			((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					fireDataChanged(c);
				}

				public void removeUpdate(DocumentEvent e) {
					fireDataChanged(c);
				}

				public void changedUpdate(DocumentEvent e) {
					fireDataChanged(c);
				}
			});
		} else if (c instanceof AbstractButton) {
			c.addFocusListener(fl);
			((AbstractButton) c).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					fireDataChanged(c);
				}
			});
		} else if (c instanceof JComboBox) {
			c.addFocusListener(fl);
			((JComboBox) c).addActionListener(e -> fireDataChanged(c));
		} else if (c instanceof JList) {
			c.addFocusListener(fl);
			((JList) c).addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					fireDataChanged(c);
				}
			});
		} else
			return false;
		return true;
	}
}
