/*
 * Renders a test tree as text for a paper version of the test. Each node with a stored item
 * becomes its question, plus instructions, scale name, answer options and a free comment block,
 * depending on four display flags given at construction. An embedded scale question node
 * contributes its instruction text instead. Answer options are drawn as "O" marks, either in an
 * HTML table or as one indented line each. Every entry ends with a "_" line.
 */
package screen.parts;

import entity.AnswerScalePoint;
import entity.Item;

import java.util.Iterator;
import java.util.List;

import screen.frames.RootFrame;

import testtree.BaseNode;
import testtree.EmbeddedScaleQuestionNode;
import testtree.IndependentFolderNode;
import testtree.answerfassades.AnswerFassade;

import util.SQLString;

public class PaperTestLister extends NodeLister {
	public PaperTestLister(RootFrame rootFrame, boolean showScaleName, boolean showScalePoints,
			boolean showItemInstruction, boolean showAdditionalInstruction) {
		super(rootFrame, showScaleName, showScalePoints, showItemInstruction, showAdditionalInstruction);
	}
	
	@Override
	protected void action4CurrentNode(BaseNode testTree, StringBuffer buffer, int depth) {
		// A zero item number marks a node with no stored item. Such a node is printed only when it
		// is an embedded scale question: its optional instruction, its text indented to depth,
		// then a closing "_" line.
		long itemNo = testTree.getTreeNode().dbItemNo;
		if (itemNo != 0) {
			Item item = getPersisterFactory().getItem(getTest(), itemNo);
			buffer.append(getItemSummary(item, depth));
		}
		else if (testTree instanceof EmbeddedScaleQuestionNode) {
			if (showItemInstruction) buffer.append(getInstructionSummaryString("", ((EmbeddedScaleQuestionNode)testTree).instructionNo, depth));
			buffer.append(SQLString.indent(depth) + ((EmbeddedScaleQuestionNode)testTree).instructionText + "\n_\n");
		}
	}
	
	@Override
	public StringBuffer getItemSummary(Item item, int depth) {
		// A missing item still yields a visible placeholder line, and the field reads below are
		// never reached for it.
		if (item == null) return new StringBuffer("...???...\n");
		StringBuffer itemListText = new StringBuffer();
		if (showItemInstruction) itemListText.append(getInstructionSummaryString("", item.dbItemInstructionNo, depth));
		itemListText.append(item.dbItemQuestion + "\n");
		if (showScaleName) itemListText.append(getAnswerScaleSummaryString(item, depth));
		if (showScalePoints) {
			// Scale points are always laid out at depth 1, whatever the node's depth.
			itemListText.append(getAnswerScalePointSummaryString(item, 1));
		}
		if (showAdditionalInstruction) itemListText.append(getInstructionSummaryString("", item.dbIntermediateInstructionNo, depth));
		itemListText.append("\n");
		if (item.dbFreeComments) {
			// A null or empty label falls back to the default German caption; three horizontal
			// rules follow it as the comment area.
			itemListText.append((item.dbFreeCommentLabel != null && !item.dbFreeCommentLabel.equals("")) ? item.dbFreeCommentLabel : "Zusatzkommentar:");
			itemListText.append("\n<hr>\n<hr>\n<hr>\n");
		}
		itemListText.append("_\n");
		return itemListText;
	}
	
	@Override
	protected StringBuffer getAnswerScalePointSummaryString(Item item, int depth) {
		StringBuffer result = new StringBuffer();
		final List<AnswerScalePoint> scalePoints = getPersisterFactory().getAnswerScalePoints(item);
		// A scale with zero or one point produces an empty buffer.
		if (scalePoints.size() > 1) {
			// Each column gets an equal share of 100%: with 4 points that is 25.0, with 3 points
			// 33.333333333333336, written straight into the width attribute.
			final double columnWidth = 100.0/scalePoints.size();
			// Mode "AD" lays the points out side by side in a table: an optional row of numeric
			// scale values, a row of "O" marks, then a row of answer texts. Any other mode lists
			// them vertically, one indented line per point.
			if (item.dbAnswerMode.equals("AD")) {
				result.append("<table border=\"1\">");
				if (item.dbShowNumericScaleValue) {
					result.append("<tr>");
					for (Iterator aspIter = scalePoints.iterator(); aspIter.hasNext(); ) {
						final AnswerScalePoint scalePoint = (AnswerScalePoint)aspIter.next();
						result.append("<td align=\"center\" valign=\"middle\">");
						result.append(SQLString.double2String(scalePoint.dbScaleValue));
						result.append("</td>");
					}
					result.append("</tr>");
				}
				result.append("<tr>");
				for (int i = 0; i < scalePoints.size(); i++) {
					result.append("<td align=\"center\" valign=\"middle\" width=\"" + columnWidth + "%\">O</td>");
				}
				result.append("</tr>");
				result.append("<tr>");
				for (Iterator aspIter = scalePoints.iterator(); aspIter.hasNext(); ) {
					final AnswerScalePoint scalePoint = (AnswerScalePoint)aspIter.next();
					result.append("<td align=\"center\" valign=\"middle\">");
					result.append(scalePoint.dbAnswerText);
					result.append("</td>");
				}
				result.append("</tr>");
				result.append("</table>");
			}
			else {
				for (Iterator aspIter = scalePoints.iterator(); aspIter.hasNext(); ) {
					final AnswerScalePoint scalePoint = (AnswerScalePoint)aspIter.next();
					result.append(SQLString.indent(1) + "O " + AnswerFassade.getScalePointDisplay(item, scalePoint) + "\n");
				}
			}
		}
		return result;
	}

	
	@Override
	protected boolean visitChildNodes(BaseNode testTree) {
		// Nodes of type IndependentFolderNode report false; every other node reports true.
		return !(testTree instanceof IndependentFolderNode);
	}


}
