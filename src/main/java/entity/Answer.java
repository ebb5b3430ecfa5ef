/*
 * Holds one stored answer within a test session. The full constructor takes the session id, scale
 * value and free comment as given. It copies the tree node number, node path string, test id,
 * answer scale number and item number from the question node. With a null node, those copied
 * fields stay 0 or null.
 */
package entity;

import testtree.QuestionNode;

public class Answer extends Entity {
	public Answer() {
	}
	public Answer(QuestionNode questionNode, long testSessionId,
			double scaleValue, String freeComment) {
		super();
		this.dbFreeComment = freeComment;
		this.dbTestSessionId = testSessionId;
		this.dbAnswerScaleValue = scaleValue;
		
		if (questionNode != null) {
			this.dbTreeNodeNo = questionNode.getTreeNode().dbTreeNodeNo;
			this.dbTreeNodePath = questionNode.getPathAsNodeNumberString();
			this.dbTestId = questionNode.getTest().dbId;
			this.dbAnswerScaleNo = questionNode.getItem().dbAnswerScaleNo;
			this.dbItemNo = questionNode.getItem().dbItemNo;
		}
	}
	public long dbTestSessionId;
	public long dbTreeNodeNo;
	public String dbTreeNodePath;
	public double dbAnswerScaleValue;
	public long dbTestId;
	public long dbAnswerScaleNo;
	public long dbItemNo;
	public String dbFreeComment;
	/**
	 * Describes the answer by its id as read through getDbIdX, for use in messages.
	 */
	public String getPK() {
		return "Answer-ID = " + this.getDbIdX();
	}
}
