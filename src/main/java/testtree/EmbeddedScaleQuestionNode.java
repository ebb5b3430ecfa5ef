/*
 * Builds one answer page from a text with scale tokens: each direct question child embeds only its
 * answer scale at the next token, and its answer facade is kept. getNodePanel must run before
 * validation or answer restore can succeed, because it creates the composite facade that
 * isAnswerValid requires. The nested facade merges the children's answers and routes stored
 * answers back to the child they belong to.
 */
package testtree;

import entity.Instruction;
import entity.MultipleAnswers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import persister.AnswerStore;
import persister.PersisterFactory;

import testtree.answerfassades.AnswerFassade;

import util.MyTextPane2;

/**
 * Eingebettete Fragen: ein Instruktionstext (Instruktion Nr. instructionNo oder, wenn 0, der
 * eigene Text instructionText), in den an den Marken {Skala} der Reihe nach die Antwortskalen der
 * Frageknoten unter diesem Knoten eingesetzt werden. Die Fragen werden gemeinsam auf einer Seite
 * beantwortet; der Teilbaum wird nicht einzeln durchlaufen.
 */
public class EmbeddedScaleQuestionNode extends FolderNode {

	/**
	 * A nonzero number selects a stored instruction; 0 means instructionText is used instead.
	 */
	public long instructionNo;
	public String instructionText = "";

	public EmbeddedScaleQuestionNode() {
		super();
	}

	public EmbeddedScaleQuestionNode(PersisterFactory pf, String name) {
		super(pf, name);
	}

	boolean traverseTest() {
		return false;
	}

	public boolean isQuestionNode() {
		return true;
	}

	public boolean isStopNode() {
		// Only pauses the run if it is displayable and has at least one direct question child.
		return isDisplayable() && getQuestionNodes().size() > 0;
	}

	/**
	 * Die direkt untergeordneten Frageknoten, deren Skalen eingebettet werden.
	 */
	public List<QuestionNode> getQuestionNodes() {
		List<QuestionNode> l = new ArrayList<QuestionNode>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof QuestionNode)
				l.add((QuestionNode) getChildAt(i));
		}
		return l;
	}

	/**
	 * Der Text mit den {Skala}-Marken.
	 */
	public String getEmbeddingText() {
		if (instructionNo != 0) {
			Instruction ins = getPersisterFactory().getInstruction(getTreeNode().dbTestId, instructionNo);
			// A missing instruction, or one with null text, falls back to instructionText.
			if (ins != null && ins.dbInstructionText != null)
				return ins.dbInstructionText;
		}
		return instructionText == null ? "" : instructionText;
	}

	public MyTextPane2 getNodePanel() {
		List<QuestionNode> questions = getQuestionNodes();
		if (!isDisplayable() || questions.size() == 0) {
			nodePanel = null;
			return null;
		}
		MyTextPane2 panel = new MyTextPane2();
		panel.setOpaque(false);
		String text = getEmbeddingText();
		List<AnswerFassade> fassades = new ArrayList<AnswerFassade>();
		List<QuestionNode> nodes = new ArrayList<QuestionNode>();
		int pos = 0;
		// Example: text "A {Skala} B" with two questions gives "A ", scale 1, then scale 2
		// appended with no token, since next is -1 and pos stays put; " B" follows as the rest.
		for (QuestionNode q : questions) {
			// das Panel des Frageknotens erzeugt dessen Fassade; eingebettet wird nur die Skala
			q.setDisplayable(true);
			// Building the child's panel is what creates its facade; children still without one
			// are skipped.
			q.getNodePanel();
			AnswerFassade af = q.getAnswerFassade();
			if (af == null)
				continue;
			fassades.add(af);
			nodes.add(q);
			JComponent scale = af.getAnswerScalePanel();
			int next = text.indexOf(SCALE_TOKEN, pos);
			String before = next >= 0 ? text.substring(pos, next) : "";
			if (before.trim().length() > 0)
				panel.add(getDescriptionText(before));
			if (scale != null) {
				scale.setVisible(true);
				panel.add(scale);
			}
			pos = next >= 0 ? next + SCALE_TOKEN.length() : pos;
		}
		// Tokens left over when there are fewer questions than tokens are removed here.
		String rest = text.substring(pos).replace(SCALE_TOKEN, "");
		if (rest.trim().length() > 0)
			panel.add(getDescriptionText(rest));
		// nodes and fassades are filled together, so index i of one always belongs to index i of
		// the other.
		setAnswerFassade(new EmbeddedAnswerFassade(new JPanel(), nodes, fassades));
		nodePanel = panel;
		return panel;
	}

	public boolean isAnswerValid() {
		for (QuestionNode q : getQuestionNodes()) {
			if (q.getAnswerFassade() != null && !q.isAnswerValid())
				return false;
		}
		// False until getNodePanel has built the composite facade, even if every child is valid.
		return getAnswerFassade() != null;
	}

	public boolean setAnswersFromAnswerStore(AnswerStore answerStore) {
		boolean found = false;
		for (QuestionNode q : getQuestionNodes()) {
			if (q.getAnswerFassade() != null && answerStore != null) {
				MultipleAnswers ma = answerStore.getAnswer(q);
				if (ma != null && q.getAnswerFassade().setMultipleAnswers(ma))
					found = true;
			}
		}
		// True if at least one child took a stored answer.
		return found;
	}

	public void resetNodePanel() {
		super.resetNodePanel();
		// Clearing the facade forces getNodePanel to rebuild it before answers count as valid.
		setAnswerFassade(null);
	}

	protected void refreshMapFromAttributes() {
		attributeMap.put("instructionNo", Long.valueOf(instructionNo));
		attributeMap.put("instructionText", instructionText == null ? "" : instructionText);
	}

	protected void refreshAttributesFromMap() {
		instructionNo = getLongAttribute("instructionNo", 0);
		instructionText = getStringAttribute("instructionText", "");
	}

	/**
	 * Fasst die Fassaden der eingebetteten Fragen zusammen: je Frage ein MultipleAnswers.
	 */
	private static class EmbeddedAnswerFassade extends AnswerFassade {
		private List<QuestionNode> nodes;
		private List<AnswerFassade> fassades;

		EmbeddedAnswerFassade(JComponent panel, List<QuestionNode> nodes, List<AnswerFassade> fassades) {
			super(panel, null);
			this.nodes = nodes;
			this.fassades = fassades;
		}

		public double[] getScaleValues() {
			// Values are reported per question through getMultipleAnswersList instead.
			return new double[0];
		}

		public List<MultipleAnswers> getMultipleAnswersList() {
			List<MultipleAnswers> l = new ArrayList<MultipleAnswers>();
			for (AnswerFassade af : fassades) {
				for (MultipleAnswers ma : af.getMultipleAnswersList()) {
					// Questions with no chosen answer contribute nothing.
					if (ma.answers != null && ma.answers.length > 0)
						l.add(ma);
				}
			}
			return l;
		}

		public boolean setMultipleAnswers(MultipleAnswers ma) {
			if (ma == null)
				return false;
			boolean set = false;
			for (int i = 0; i < nodes.size(); i++) {
				// Matched by node identity; an answer for a node not embedded here is ignored and
				// yields false.
				if (ma.node == nodes.get(i))
					set |= fassades.get(i).setMultipleAnswers(ma);
			}
			return set;
		}
	}
}
