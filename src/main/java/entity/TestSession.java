/*
 * Records one run of a test: who took part, the dates, the repetition and whether the run
 * finished. The TestProperties constructor fills it from the current selections.
 */
package entity;

import ralritix.TestProperties;

/**
 * A tuple of a table 'Testsessions'.
 *
 */
public class TestSession extends Entity {
	public long dbTestId;
	public long dbInterviewerId;
	public long dbProbandId;
	public long dbTopicId;
    public long dbTestRepetitionId;
    public String dbTestDate;
	public String dbSessionDate;
    public String dbTestRepetitionDescription;
	public boolean dbTestCompleted;

    public TestSession() {}

    public TestSession(TestProperties tp) {
        // A missing topic, interviewer, proband or repetition maps to id 0, and a missing
        // repetition also gives an empty description; tp.test must be set.
        dbTopicId = tp.topic == null ? 0 : tp.topic.dbId;
        dbInterviewerId = tp.interviewer == null ? 0 : tp.interviewer.dbId;
        dbProbandId = tp.proband == null ? 0 : tp.proband.dbId;
        dbTestCompleted = false;
        dbTestDate = tp.date;
        dbSessionDate = tp.sessionDate;
        dbTestId = tp.test.dbId;
        dbTestRepetitionId = tp.repetition == null ? 0 : tp.repetition.dbId;
        dbTestRepetitionDescription = tp.repetition == null ? "" : tp.repetition.dbName;

    }

    @Override
    public String getPK() {
        return "(TestsessionId = " + dbId + ")";
    }
}
