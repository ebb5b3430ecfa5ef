package testtree.answerfassades;

import entity.MultipleAnswers;

import javax.swing.JPanel;
import javax.swing.JSlider;

import testtree.QuestionNode;
import testtree.SliderMouseAndFocusListener;

/**
 * Antwort über einen Schieberegler (analoge Skala); der Wert gilt erst als Antwort, wenn der
 * Regler bedient oder eine Antwort gesetzt wurde.
 */
public class SliderAnswerFassade extends AnswerFassade {

	private JSlider slider;

	public SliderAnswerFassade(JPanel answerPanel, JSlider slider, QuestionNode questionNode) {
		super(answerPanel, questionNode);
		this.slider = slider;
	}

	public double[] getScaleValues() {
		if (!SliderMouseAndFocusListener.isAnswered(slider))
			return new double[0];
		return new double[] { slider.getValue() };
	}

	public boolean setMultipleAnswers(MultipleAnswers ma) {
		if (ma == null || ma.answers == null || ma.answers.length == 0)
			return false;
		slider.setValue((int) Math.round(ma.answers[0].dbAnswerScaleValue));
		SliderMouseAndFocusListener.setAnswered(slider, true);
		setFreeComment(ma.answers[0].dbFreeComment);
		return true;
	}
}
