/*
 * Holds one test definition: labels, authorship, dates, settings for the five person roles, undo
 * and review limits, and three evaluation protocols. The test's own dbId serves as its test id, so
 * getTestId returns it and setTestId does nothing, unlike entities that carry a separate dbTestId.
 * Protocol numbers 1 to 3 select the header, footer and show flag through the accessors, and any
 * other number throws IllegalArgumentException. Every role's input mode defaults to
 * INPUT_DIRECT_INPUT.
 */
package entity;

import util.SQLString;

/**
 * A tuple of a table Tests.
 *
 */
public class Test extends Entity {
    public String dbTestShortLabel;
	public String dbTestSPSSLabel;
    public String dbCategory1;
    public String dbCategory2;
	public String dbTestName;
	public String dbTestAuthor;
    public String dbTestVersion;
	public boolean dbTestClosed;
	public String dbCreationDate;
	public String dbLastChangeDate;
	public boolean dbUserRelevant;
	public String dbUserDescription;
	public String dbUserListInput;
	public String dbUserNameInput;
	/**
	 * The field initializers may use the constant declared further down because it is a
	 * compile-time constant.
	 */
	public String dbUserInputMode = INPUT_DIRECT_INPUT;
	public boolean dbInterviewerRelevant;
	public String dbInterviewerDescription;
	public String dbInterviewerListInput;
	public String dbInterviewerNameInput;
	public String dbInterviewerInputMode = INPUT_DIRECT_INPUT;
	/**
	 * By default only the proband role is relevant, labelled 'Patient' with name input 'Nutzer';
	 * the other roles start off.
	 */
	public boolean dbProbandRelevant = true;
	public String dbProbandDescription = "Patient";
	public String dbProbandListInput;
	public String dbProbandNameInput = "Nutzer";
	public String dbProbandInputMode = INPUT_DIRECT_INPUT;
	public boolean dbTopicRelevant;
	public String dbTopicDescription;
	public String dbTopicListInput;
	public String dbTopicNameInput;
	public String dbTopicInputMode = INPUT_DIRECT_INPUT;
    public boolean dbRepetitionRelevant;
	public String dbRepetitionDescription;
	public String dbRepetitionListInput;
	public String dbRepetitionNameInput;
    public String dbRepetitionInputMode = INPUT_DIRECT_INPUT;
	public boolean dbTestDateRelevant = true;
	public String dbTestDateDescription;
	public boolean dbSessionDateRelevant = true;
	public String dbSessionDateDescription;
	public long dbTestInstructionNo;
	public long dbMaxUndoSteps;
    public long dbMaxReviewSteps;
	public long dbMaxWaitTime = 300;
	/**
	 * Protocol 1 is shown by default, while protocols 2 and 3 are not.
	 */
	public boolean dbShowEvaluationText = true;
    public String dbEvaluationHeader;
    public String dbEvaluationFooter;
    public boolean dbShowEvaluationText2;
    public String dbEvaluationHeader2;
    public String dbEvaluationFooter2;
    public boolean dbShowEvaluationText3;
    public String dbEvaluationHeader3;
    public String dbEvaluationFooter3;
	public String dbGraphicsDefaultSettings;
	public String dbGraphicsDefaultSettings2;
    public boolean dbSuspendOfTestAllowed;
    public boolean dbPreliminaryEndOfTestAllowed;
    public boolean dbDirectJumpEnabled;
	public String dbTestInfoFileName;

    @Override
    public void setTestId(long testId) {}

    @Override
	public long getTestId() {
		return dbId;
	}

    public Test() {
        // Both dates start as the string that SQLString.getCurrentDate yields when the test is
        // created.
        this.dbCreationDate = SQLString.getCurrentDate();
        this.dbLastChangeDate = SQLString.getCurrentDate();
    }

	@Override public String toString() {
		// Produces text such as '5 - Depression scale'.
		return dbId + " - " + dbTestName;
	}

	@Override
	public String getPK() {
        return "(TestId = " + dbId + ")";
	}

    public String getEvaluationHeader(int protocolNo) {
        switch (protocolNo) {
            case 1: return dbEvaluationHeader;
            case 2: return dbEvaluationHeader2;
            case 3: return dbEvaluationHeader3;
            default: throw new IllegalArgumentException("Ungültige Protokoll-Nr. für Klartext-Kopf: " + protocolNo);
        }
    }
    public String getEvaluationFooter(int protocolNo) {
        switch (protocolNo) {
            case 1: return dbEvaluationFooter;
            case 2: return dbEvaluationFooter2;
            case 3: return dbEvaluationFooter3;
            default: throw new IllegalArgumentException("Ungültige Protokoll-Nr. für Klartext-Fuß: " + protocolNo);
        }
    }

    /**
     * The header, footer and this show flag use the same protocol numbering 1 to 3 as Item's
     * evaluation accessors.
     */
    public boolean isShowEvaluationText(int protocolNo) {
        switch (protocolNo) {
            case 1: return dbShowEvaluationText;
            case 2: return dbShowEvaluationText2;
            case 3: return dbShowEvaluationText3;
            default: throw new IllegalArgumentException("Ungültige Protokoll-Nr. für isShowEvaluationText: " + protocolNo);
        }
    }

    /** Wie das 'InputMode' für Nutzer/Proband/etc. zu interpretieren ist:  */
    public static final String INPUT_LIST_SELECTION = "Listenauswahl";
    public static final String INPUT_DIRECT_INPUT = "Eintragung";
    public static final String INPUT_DIRECT_INPUT_WITH_COMPARE = "Eingabe & Vergleich";
}
