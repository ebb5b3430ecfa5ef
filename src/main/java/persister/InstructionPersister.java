/*
 * Maps Instruction rows of t_instruction, numbered per test in the instructionno column, and
 * offers the next free instruction number of a test.
 */
package persister;

import entity.Instruction;
import entity.Test;

/**
 * Persister der Instruktionen (Tabelle t_instruction).
 */
public class InstructionPersister extends BasePersister<Instruction> {

	public InstructionPersister(PersisterFactory pf) {
		super(pf, Instruction.class, "t_instruction");
	}

	protected String getNumberColumn() {
		return "instructionno";
	}

	public long getNextAvailableInstructionNo(Test test) {
		return getNextAvailableNo(test);
	}
}
