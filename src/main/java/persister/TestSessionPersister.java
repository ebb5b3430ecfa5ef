package persister;

import java.sql.SQLException;

import ralritix.TestProperties;

import entity.TestSession;

/**
 * Persister der Testsitzungen (Tabelle t_testsession).
 */
public class TestSessionPersister extends BasePersister<TestSession> {

	public TestSessionPersister(PersisterFactory pf) {
		super(pf, TestSession.class, "t_testsession");
	}

	/**
	 * Die jüngste nicht abgeschlossene Sitzung desselben Tests mit denselben Personen
	 * (Interviewer, Proband, Gegenstand, Wiederholung), sonst null.
	 */
	public TestSession retrieveByTestProperties(TestProperties tp) throws SQLException {
		TestSession ts = new TestSession(tp);
		return selectFirst("testid = ? AND testcompleted = 'N' AND interviewerid = ? AND probandid = ?"
				+ " AND topicid = ? AND testrepetitionid = ?", "Id DESC",
				Long.valueOf(ts.dbTestId), Long.valueOf(ts.dbInterviewerId), Long.valueOf(ts.dbProbandId),
				Long.valueOf(ts.dbTopicId), Long.valueOf(ts.dbTestRepetitionId));
	}
}
