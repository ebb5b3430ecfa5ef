/*
 * Holds one item of a test: its question, answer settings, pole descriptions and up to three
 * evaluation-text setups. A protocol number of 1, 2 or 3 selects which text, connecting word and
 * indent flag the getEvaluation accessors return, and any other number throws
 * IllegalArgumentException. Text forms come from toString and toSummaryString, and the primary key
 * is test id plus item number.
 */
package entity;

import util.SQLString;

public class Item extends Entity {
	public String dbItemName;
	public long dbItemNo;
	public long dbItemInstructionNo;
	public long dbIntermediateInstructionNo;
	public String dbItemQuestion;
	public String dbAdditionalExplanation;
	public long dbAnswerScaleNo;
	public String dbAnswerMode;
	public boolean dbShowNumericScaleValue = true;
	public boolean dbMultiAnswerAllowed;
	public boolean dbAnswerSustain;
	public boolean dbFreeComments;
	public static final String FREE_COMMENT_LABEL_DEFAULT = "Zusatzkommentar:";
	public String dbFreeCommentLabel = FREE_COMMENT_LABEL_DEFAULT;
	public boolean dbSuppressIdenticalItems;

	/**
	 * This is the default template for protocol 1, while protocols 2 and 3 start empty; all three
	 * connecting words default to ' und '.
	 */
	public String dbEvaluationText = "{Iteminstruktion} {Itemfrage}\n{Skalenwert} {Antworttext} {FreierKommentar}\n\n";

	@Deprecated
	public String dbEvaluationCondition;
	public String dbEvaluationAnswerConnWord = " und ";
	public boolean dbEvaluationIndent;

	public String dbEvaluationText2 = "";
	public String dbEvaluationAnswerConnWord2 = " und ";
	public boolean dbEvaluationIndent2;
	public String dbEvaluationText3 = "";
	public String dbEvaluationAnswerConnWord3 = " und ";
	public boolean dbEvaluationIndent3;

	public long dbTestId;
	public String dbMinPoleDescription;
	public String dbMaxPoleDescription;
	public boolean dbReversePoleDisplay;
	public String dbAnswerSustainFromTest;
	public boolean dbSuppressDisplayOfCopiedAnswer;



	@Override
	public String toString() {
		// A negative item number marks an item not yet numbered, so item 12 named 'Mood' shows as
		// '12: Mood' while -1 shows as '<NEU>: Mood'.
		if (dbItemNo >= 0) {
			return dbItemNo + ": " + dbItemName;
		}
		else {
			return "<NEU>: " + dbItemName;
		}
	}

	public String toSummaryString(int tiefe) {
		String left = SQLString.indent(tiefe);  // Einrueckung je nach Tiefe
		// Builds two lines with the same prefix, e.g. '4 - Sleep' followed by the question wrapped
		// in <bold> tags, each line ending in a newline.
		return left+ dbItemNo + " - " + dbItemName + "\n" + left + "<bold>" + dbItemQuestion + "</bold>\n";
	}

	public Item() {
		// Every new item starts in answer mode AD, and field initializers have already supplied
		// the other defaults.
		dbAnswerMode = "AD";
	}

	@Override
	public void setTestId(long testId) {
		dbTestId = testId;
	}

	@Override
	public long getTestId() {
		return dbTestId;
	}

	@Override
	public String getPK() {
		return "(TestId = " + dbTestId + ", Itemnummer = " + dbItemNo + ")";
	}

	public String getEvaluationText(int protocolNo) {
		switch (protocolNo) {
			case 1: return dbEvaluationText;
			case 2: return dbEvaluationText2;
			case 3: return dbEvaluationText3;
			default: throw new IllegalArgumentException("Ung\u00fcltige Protokoll-Nr. f\u00fcr Klartext: " + protocolNo);
		}
	}

	public String getEvaluationAnswerConnWord(int protocolNo) {
		switch (protocolNo) {
			case 1: return dbEvaluationAnswerConnWord;
			case 2: return dbEvaluationAnswerConnWord2;
			case 3: return dbEvaluationAnswerConnWord3;
			default: throw new IllegalArgumentException("Ung\u00fcltige Protokoll-Nr. f\u00fcr Klartext-Verbindungswort: " + protocolNo);
		}
	}
	public boolean getEvaluationIndent(int protocolNo) {
		switch (protocolNo) {
			case 1: return dbEvaluationIndent;
			case 2: return dbEvaluationIndent2;
			case 3: return dbEvaluationIndent3;
			default: throw new IllegalArgumentException("Ung\u00fcltige Protokoll-Nr. f\u00fcr Klartext-Einr\u00fcckung: " + protocolNo);
		}
	}
}
