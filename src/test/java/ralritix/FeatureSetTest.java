/*
 * Checks the flag and text values that the predefined FeatureSet constants end up with, one preset
 * group per test, plus the constructor's handling of null.
 */
package ralritix;

import static org.junit.Assert.*;

import org.junit.Test;

/** Was die Voreinstellungen der Programmvarianten am Ende gesetzt haben. */
public class FeatureSetTest {

	@Test
	public void fullTypesKeepDefaultsAndOnlyStandaloneEvaluatesSubtests() {
		assertTrue(FeatureSet.AMBOS_FULL.isMenuExtendedEdition());
		assertTrue(FeatureSet.AMBOS_FULL.isShowTreeJump());
		assertTrue(FeatureSet.AMBOS_FULL.isCfgMenuTestSelection());
		assertFalse(FeatureSet.AMBOS_FULL.isCfgMenuDbConnect());
		// Of the two full presets, only the standalone one evaluates subtests.
		assertFalse(FeatureSet.AMBOS_FULL.isSubtestEvaluation());
		assertTrue(FeatureSet.STANDALONE_FULL.isSubtestEvaluation());
		assertTrue(FeatureSet.STANDALONE_FULL.isPerformerAutoCloseAfterMaxTimeEnabled());
	}

	@Test
	public void shortPresetHidesExtendedParts() {
		FeatureSet fs = FeatureSet.AMBOS_SHORT;
		assertFalse(fs.isMenuExtendedEdition());
		// The short AMBOS preset hides the second clear-text tab and the node path but keeps the
		// first tab and the item numbers.
		assertFalse(fs.isSpssShortNameEnabled());
		assertFalse(fs.isShowItemClearTextTab2());
		assertTrue(fs.isShowItemClearTextTab1());
		assertTrue(fs.isShowClearTextItemNo());
		assertFalse(fs.isShowClearTextNodePath());
		assertFalse(fs.isSubtestEvaluation());
		assertTrue(FeatureSet.STANDALONE_SHORT.isSubtestEvaluation());
		assertTrue(FeatureSet.TESTOS.isSubtestEvaluation());
		assertTrue(fs.isCfgMenuInterviewerList());
	}

	@Test
	public void quamosTurnsAutoCloseOffAndChangesEndTexts() {
		FeatureSet fs = FeatureSet.QUAMOS;
		assertFalse(fs.isPerformerAutoCloseAfterMaxTimeEnabled());
		assertEquals("Ende", fs.getTestFinishedWindowTitle());
		assertEquals("Ende", fs.getTestFinishedWindowButtonOk());
		assertEquals("Korrigieren", fs.getTestFinishedWindowButtonCorrect());
		// String.format fills the window text's placeholder with 7, which must yield the countdown
		// phrase.
		assertTrue(String.format(fs.getTestFinishedWindowText(), 7).contains("in 7 Sekunden"));
		// Contrasts QUAMOS with the title that AMBOS_SHORT keeps.
		assertEquals("Testende", FeatureSet.AMBOS_SHORT.getTestFinishedWindowTitle());
		assertFalse(fs.isMenuExtendedEdition());
	}

	@Test
	public void dipsSwitchesFourMenuEntriesOff() {
		FeatureSet fs = FeatureSet.DIPS;
		assertFalse(fs.isCfgMenuInterviewerList());
		assertFalse(fs.isCfgMenuSessionList());
		assertFalse(fs.isCfgMenuTopicsList());
		assertFalse(fs.isCfgMenuEditRepetitions());
		assertTrue(fs.isCfgMenuProbandsList());
		assertTrue(fs.isSubtestEvaluation());
		assertFalse(fs.isMenuAdvancedFunctions());
	}

	/**
	 * A null type fails with NullPointerException instead of yielding a preset.
	 */
	@Test(expected = NullPointerException.class)
	public void nullTypeThrows() {
		new FeatureSet(null);
	}
}
