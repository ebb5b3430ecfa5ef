package screen.parts;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Instruction;
import entity.Item;
import entity.Test;

import java.util.List;

import persister.PersisterFactory;

import screen.frames.RootFrame;

import testtree.BaseNode;

import util.SQLString;

/**
 * Listet den Testbaum des Root-Frames in Tiefensuche als Text auf (interne Auszeichnung:
 * Zeilenumbrüche, Einrückung, eigene Tags). Je Knoten wird action4CurrentNode aufgerufen, die
 * Kinder werden besucht, wenn visitChildNodes true liefert. Unterklassen (z.B. PaperTestLister)
 * ändern die Darstellung über diese Haken.
 */
public class NodeLister {

	private final RootFrame rootFrame;
	protected boolean showScaleName;
	protected boolean showScalePoints;
	protected boolean showItemInstruction;
	protected boolean showAdditionalInstruction;

	public NodeLister(RootFrame rootFrame, boolean showScaleName, boolean showScalePoints,
			boolean showItemInstruction, boolean showAdditionalInstruction) {
		this.rootFrame = rootFrame;
		this.showScaleName = showScaleName;
		this.showScalePoints = showScalePoints;
		this.showItemInstruction = showItemInstruction;
		this.showAdditionalInstruction = showAdditionalInstruction;
	}

	public PersisterFactory getPersisterFactory() {
		return rootFrame.getPersisterFactory();
	}

	public Test getTest() {
		return rootFrame.getTest();
	}

	/**
	 * Durchläuft den ganzen Testbaum und liefert die Auflistung.
	 */
	public String getList() {
		StringBuffer buffer = new StringBuffer();
		BaseNode root = rootFrame.getTheTestTree();
		if (root != null) {
			visit(root, buffer, 0);
		}
		return buffer.toString();
	}

	private void visit(BaseNode node, StringBuffer buffer, int depth) {
		action4CurrentNode(node, buffer, depth);
		if (visitChildNodes(node)) {
			for (int i = 0; i < node.getChildCount(); i++) {
				visit((BaseNode) node.getChildAt(i), buffer, depth + 1);
			}
		}
	}

	/**
	 * Eine Zeile je Knoten (Name und Knotentyp), bei Frageknoten die Item-Zusammenfassung.
	 */
	protected void action4CurrentNode(BaseNode node, StringBuffer buffer, int depth) {
		buffer.append(SQLString.indent(depth));
		buffer.append(node.name);
		buffer.append(" (").append(node.getClass().getSimpleName()).append(")\n");
		long itemNo = (node.getTreeNode() != null) ? node.getTreeNode().dbItemNo : 0;
		if (itemNo != 0) {
			Item item = getPersisterFactory().getItem(getTest(), itemNo);
			buffer.append(getItemSummary(item, depth + 1));
		}
	}

	/**
	 * Item-Nr., Name und Frage, je nach Einstellung mit Anweisungen und Skala.
	 */
	public StringBuffer getItemSummary(Item item, int depth) {
		if (item == null) return new StringBuffer(SQLString.indent(depth) + "...???...\n");
		StringBuffer result = new StringBuffer();
		if (showItemInstruction) result.append(getInstructionSummaryString("Anweisung: ", item.dbItemInstructionNo, depth));
		result.append(item.toSummaryString(depth));
		if (showScaleName) result.append(getAnswerScaleSummaryString(item, depth));
		if (showScalePoints) result.append(getAnswerScalePointSummaryString(item, depth));
		if (showAdditionalInstruction) result.append(getInstructionSummaryString("Zusatzanweisung: ", item.dbIntermediateInstructionNo, depth));
		return result;
	}

	/**
	 * Text der Instruktion mit der Nummer (eingerückt, mit Bezeichnung davor); leer ohne
	 * Instruktion.
	 */
	public String getInstructionSummaryString(String label, long instructionNo, int depth) {
		if (instructionNo == 0) return "";
		Instruction instruction = getPersisterFactory().getInstruction(getTest(), instructionNo);
		if (instruction == null || instruction.dbInstructionText == null) return "";
		return SQLString.indent(depth) + label + instruction.dbInstructionText + "\n";
	}

	/**
	 * Nummer und Name der Antwortskala des Items; leer ohne Skala.
	 */
	public String getAnswerScaleSummaryString(Item item, int depth) {
		AnswerScale scale = getPersisterFactory().getAnswerScale(item);
		if (scale == null) return "";
		return scale.toSummaryString(depth);
	}

	/**
	 * Eine Zeile je Skalenpunkt (Wert und Antworttext).
	 */
	protected StringBuffer getAnswerScalePointSummaryString(Item item, int depth) {
		StringBuffer result = new StringBuffer();
		List<AnswerScalePoint> scalePoints = getPersisterFactory().getAnswerScalePoints(item);
		if (scalePoints != null) {
			for (AnswerScalePoint scalePoint : scalePoints) {
				result.append(scalePoint.toSummaryString(depth));
			}
		}
		return result;
	}

	/**
	 * Sollen die Kinder des Knotens aufgelistet werden? Hier: immer.
	 */
	protected boolean visitChildNodes(BaseNode node) {
		return true;
	}
}
