/*
 * Stores on the slider itself, as a client property, whether the user has operated it, so answer
 * code can tell an untouched default position from a real answer. The constructor registers the
 * listener for mouse and change events; a mouse press, or a value change while the slider has
 * focus, marks it answered.
 */
package testtree;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Merkt sich, ob der Schieberegler bedient wurde (Maus oder Tastatur bei Fokus): erst dann gilt
 * sein Wert als Antwort (Client-Property ANSWERED, siehe SliderAnswerFassade).
 */
public class SliderMouseAndFocusListener implements FocusListener, MouseListener, ChangeListener {

	public static final String ANSWERED = "testbaum.sliderAnswered";

	private JSlider slider;

	public SliderMouseAndFocusListener(JSlider slider) {
		this.slider = slider;
		slider.addMouseListener(this);
		slider.addChangeListener(this);
	}

	public static boolean isAnswered(JSlider slider) {
		// Only an explicit Boolean.TRUE counts, so a slider whose property was never set reads as
		// unanswered.
		return Boolean.TRUE.equals(slider.getClientProperty(ANSWERED));
	}

	public static void setAnswered(JSlider slider, boolean answered) {
		slider.putClientProperty(ANSWERED, Boolean.valueOf(answered));
		slider.repaint();
	}

	/**
	 * The constructor never registers this as a focus listener, so focus matters only through
	 * hasFocus in stateChanged.
	 */
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * Value changes without focus, such as a programmatic setValue, do not mark the slider. The
	 * isAnswered check avoids repeated puts and repaints.
	 */
	public void stateChanged(ChangeEvent e) {
		// Tastaturbedienung
		if (slider.hasFocus() && !isAnswered(slider))
			setAnswered(slider, true);
	}

	public void mousePressed(MouseEvent e) {
		setAnswered(slider, true);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
