package persister;

import java.util.List;
import java.util.Map;

import entity.AnswerScale;
import entity.Instruction;
import entity.Item;
import entity.Test;

/**
 * Persister der Items (Tabelle t_item).
 */
public class ItemPersister extends BasePersister<Item> {

	public ItemPersister(PersisterFactory pf) {
		super(pf, Item.class, "t_item");
	}

	protected String getNumberColumn() {
		return "itemno";
	}

	public long getNextAvailableItemNo(Test test) {
		return getNextAvailableNo(test);
	}

	/**
	 * Kopiert ein Item aus einem anderen Test in den Zieltest, mitsamt seiner
	 * Antwortskala und seinen Instruktionen.
	 *
	 * @param keepItemNo true: die Itemnummer wird beibehalten, sonst erhält die Kopie die nächste freie Nummer
	 * @param scaleImpType wie die Antwortskala übernommen wird
	 * @param instructionImpType wie die Instruktionen übernommen werden
	 * @param scaleNoMap bereits übernommene Skalen (Nummer im Quelltest → Nummer im Zieltest), wird ergänzt; darf null sein
	 * @param markAnswerSustainFromTest Antwortübernahme aus dem Quelltest markieren
	 * @param markSuppressDisplayOfCopiedAnswers Anzeige übernommener Antworten unterdrücken
	 * @param clearEvaluationTexts Klartexte nicht übernehmen
	 * @return die Kopie
	 */
	public Item importItem(Item item, Test sourceTest, Test targetTest, boolean keepItemNo,
			ImpType scaleImpType, ImpType instructionImpType, Map<Long, Long> scaleNoMap,
			boolean markAnswerSustainFromTest, boolean markSuppressDisplayOfCopiedAnswers, boolean clearEvaluationTexts) {
		Item copy = new Item();
		copy.setPropertyMap(item.getPropertyMap());
		copy.dbTestId = targetTest.dbId;
		if (!keepItemNo || retrieveByNumber(targetTest, item.dbItemNo) != null) {
			copy.dbItemNo = getNextAvailableItemNo(targetTest);
		}
		// Antwortskala
		if (item.dbAnswerScaleNo != 0) {
			Long mapped = scaleNoMap == null ? null : scaleNoMap.get(Long.valueOf(item.dbAnswerScaleNo));
			if (mapped != null) {
				copy.dbAnswerScaleNo = mapped.longValue();
			}
			else {
				AnswerScalePersister asp = persisterFactory.getAnswerScalePersister();
				AnswerScale scale = asp.retrieveByNumber(sourceTest, item.dbAnswerScaleNo);
				if (scale != null) {
					AnswerScale target = null;
					if (scaleImpType == ImpType.USE_EXISTING_MATCH) {
						target = asp.findMatch(scale, targetTest);
					}
					if (target == null) {
						target = asp.importAnswerScale(scale, targetTest);
					}
					copy.dbAnswerScaleNo = target.dbScaleNo;
					if (scaleNoMap != null) {
						scaleNoMap.put(Long.valueOf(item.dbAnswerScaleNo), Long.valueOf(target.dbScaleNo));
					}
				}
				else {
					copy.dbAnswerScaleNo = 0;
				}
			}
		}
		// Instruktionen
		copy.dbItemInstructionNo = importInstruction(sourceTest, targetTest, item.dbItemInstructionNo, instructionImpType);
		copy.dbIntermediateInstructionNo = importInstruction(sourceTest, targetTest, item.dbIntermediateInstructionNo, instructionImpType);

		if (markAnswerSustainFromTest) {
			copy.dbAnswerSustainFromTest = sourceTest.dbTestName;
		}
		if (markSuppressDisplayOfCopiedAnswers) {
			copy.dbSuppressDisplayOfCopiedAnswer = true;
		}
		if (clearEvaluationTexts) {
			copy.dbEvaluationText = "";
			copy.dbEvaluationText2 = "";
			copy.dbEvaluationText3 = "";
		}
		update(copy);
		return copy;
	}

	private long importInstruction(Test sourceTest, Test targetTest, long instructionNo, ImpType impType) {
		if (instructionNo == 0) {
			return 0;
		}
		InstructionPersister ip = persisterFactory.getInstructionPersister();
		Instruction source = ip.retrieveByNumber(sourceTest, instructionNo);
		if (source == null) {
			return 0;
		}
		if (impType == ImpType.USE_EXISTING_MATCH) {
			List<Instruction> candidates = ip.retrieveAllOfTest(targetTest);
			for (Instruction i : candidates) {
				if (equalText(i.dbInstructionName, source.dbInstructionName)
						&& equalText(i.dbInstructionText, source.dbInstructionText)
						&& equalText(i.dbInstructionType, source.dbInstructionType)) {
					return i.dbInstructionNo;
				}
			}
		}
		Instruction copy = new Instruction();
		copy.setPropertyMap(source.getPropertyMap());
		copy.dbTestId = targetTest.dbId;
		copy.dbInstructionNo = ip.getNextAvailableInstructionNo(targetTest);
		ip.update(copy);
		return copy.dbInstructionNo;
	}

	static boolean equalText(String a, String b) {
		return a == null || a.length() == 0 ? b == null || b.length() == 0 : a.equals(b);
	}
}
