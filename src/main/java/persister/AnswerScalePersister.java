package persister;

import java.util.List;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Test;

/**
 * Persister der Antwortskalen (Tabelle t_answerscale). Die Skalenpunkte liegen
 * in t_answerscalepoint und gehören über (testid, scaleno) zur Skala.
 */
public class AnswerScalePersister extends BasePersister<AnswerScale> {

	public AnswerScalePersister(PersisterFactory pf) {
		super(pf, AnswerScale.class, "t_answerscale");
	}

	protected String getNumberColumn() {
		return "scaleno";
	}

	public long getNextAvailableAnswerScaleNo(Test test) {
		return getNextAvailableNo(test);
	}

	/**
	 * Kopiert die Skala mit ihren Skalenpunkten unter der nächsten freien Nummer in den Zieltest.
	 * Ohne gewählte Skala (Auswahl ohne Eintrag bestätigt) wird nichts kopiert.
	 * @return die Kopie oder null
	 */
	public AnswerScale importAnswerScale(AnswerScale source, Test targetTest) {
		if (source == null) {
			return null;
		}
		AnswerScalePointPersister aspp = persisterFactory.getAnswerScalePointPersister();
		List<AnswerScalePoint> points = aspp.retrieveByScale(source.dbTestId, source.dbScaleNo);
		AnswerScale copy = new AnswerScale();
		copy.dbScaleName = source.dbScaleName;
		copy.dbTestId = targetTest.dbId;
		copy.dbScaleNo = getNextAvailableAnswerScaleNo(targetTest);
		update(copy);
		for (AnswerScalePoint p : points) {
			AnswerScalePoint pCopy = new AnswerScalePoint();
			pCopy.setPropertyMap(p.getPropertyMap());
			pCopy.dbTestId = targetTest.dbId;
			pCopy.dbScaleNo = copy.dbScaleNo;
			aspp.update(pCopy);
		}
		return copy;
	}

	/**
	 * Eine Skala des Zieltests mit gleichem Namen und gleichen Skalenpunkten, sonst null.
	 */
	AnswerScale findMatch(AnswerScale source, Test targetTest) {
		AnswerScalePointPersister aspp = persisterFactory.getAnswerScalePointPersister();
		List<AnswerScalePoint> sourcePoints = aspp.retrieveByScale(source.dbTestId, source.dbScaleNo);
		for (AnswerScale candidate : retrieveAllOfTest(targetTest)) {
			if (!ItemPersister.equalText(candidate.dbScaleName, source.dbScaleName)) {
				continue;
			}
			List<AnswerScalePoint> points = aspp.retrieveByScale(candidate.dbTestId, candidate.dbScaleNo);
			if (points.size() != sourcePoints.size()) {
				continue;
			}
			boolean equal = true;
			for (int i = 0; i < points.size() && equal; i++) {
				AnswerScalePoint a = points.get(i);
				AnswerScalePoint b = sourcePoints.get(i);
				equal = a.dbAnswerNo == b.dbAnswerNo && a.dbScaleValue == b.dbScaleValue
						&& ItemPersister.equalText(a.dbAnswerText, b.dbAnswerText)
						&& ItemPersister.equalText(a.dbPointName, b.dbPointName)
						&& ItemPersister.equalText(a.dbFolder, b.dbFolder);
			}
			if (equal) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Löscht die Skala mitsamt ihren Skalenpunkten.
	 */
	public void delete(AnswerScale scale) {
		execute("DELETE FROM t_answerscalepoint WHERE testid = ? AND scaleno = ?",
				Long.valueOf(scale.dbTestId), Long.valueOf(scale.dbScaleNo));
		super.delete(scale);
	}
}
