/*
 * Reads and writes answer scale points in table t_answerscalepoint through the inherited generic
 * select, update and delete; the points of one scale share testid and scaleno.
 */
package persister;

import java.util.List;

import entity.AnswerScalePoint;

/**
 * Persister der Skalenpunkte (Tabelle t_answerscalepoint).
 */
public class AnswerScalePointPersister extends BasePersister<AnswerScalePoint> {

	public AnswerScalePointPersister(PersisterFactory pf) {
		super(pf, AnswerScalePoint.class, "t_answerscalepoint");
	}

	/**
	 * Sorts by scale first and then by point number, so retrieveAll and retrieveAllOfTest list
	 * each scale's points together and in order.
	 */
	public String getDefaultOrderBy() {
		return "scaleno, answerno";
	}

	/**
	 * Skalenpunkte einer Skala in Punktreihenfolge (answerno).
	 */
	public List<AnswerScalePoint> retrieveByScale(long testId, long scaleNo) {
		// The answerno order matters because AnswerScalePersister.findMatch compares two point
		// lists index by index.
		return select("testid = ? AND scaleno = ?", "answerno", Long.valueOf(testId), Long.valueOf(scaleNo));
	}
}
