/*
 * Hands out one lazily created persister per entity type, each built with this factory, and keeps
 * an optional per-test cache for the lookups a test run repeats. initBuffers loads every item,
 * instruction, answer scale and scale point of one test into maps keyed by their per-test number.
 * The get methods use those maps only when the requested test id matches the buffered one;
 * otherwise they ask the persisters. A write of one of those four entity types reported through
 * entityChanged drops the whole cache, so reads go back to the database until initBuffers runs
 * again.
 */
package persister;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Entity;
import entity.Instruction;
import entity.Item;
import entity.Test;

/**
 * Liefert die Persister einer Datenbankverbindung und puffert während einer
 * Testdurchführung Items, Instruktionen, Antwortskalen und Skalenpunkte eines Tests.
 * Erzeugt wird sie über DBConnection.createPersisterFactory. close() schließt
 * die JDBC-Verbindung nicht; das bleibt Sache dessen, der sie geöffnet hat.
 */
public class PersisterFactory {

	/**
	 * ID des Testdurchführungs-Standortes (aus der Tabelle t_location)
	 */
	public int locationId;

	/**
	 * Supplied by the creator and only handed out; neither close nor clearBuffers touches it.
	 */
	private final Connection connection;
	/**
	 * Only stored and returned here; no other code in this class reads it.
	 */
	private boolean integratedEdition;

	/**
	 * Each persister field stays null until its getter first runs; that one instance is then
	 * reused for the factory's lifetime, including after close.
	 */
	private TestPersister testPersister;
	private TreeNodePersister treeNodePersister;
	private ItemPersister itemPersister;
	private AnswerScalePersister answerScalePersister;
	private AnswerScalePointPersister answerScalePointPersister;
	private InstructionPersister instructionPersister;
	private SubtestPersister subtestPersister;
	private SubtestNormValuePersister subtestNormValuePersister;
	private TestSessionPersister testSessionPersister;
	private PersonPersister personPersister;
	private PersonDefaultDescriptionPersister personDefaultDescriptionPersister;
	private Subtest_StdwertePersister subtest_StdwertePersister;
	private IdiosyncraticTextPersister idiosyncraticPersister;
	private IdiosyncraticTextForIndividualPersister idiosyncraticTextForIndividualPersister;
	private AnswerPersister answerPersister;
	private FileDocumentPersister fileDocumentPersister;

	/** Id des gepufferten Tests, 0 = keine Puffer */
	private long bufferedTestId = 0;
	/**
	 * The four buffers are set and cleared together with bufferedTestId; keys are the per-test
	 * item, instruction and scale numbers, and scale points are grouped by their scale number.
	 */
	private Map<Long, Item> itemBuffer;
	private Map<Long, Instruction> instructionBuffer;
	private Map<Long, AnswerScale> answerScaleBuffer;
	private Map<Long, List<AnswerScalePoint>> answerScalePointBuffer;

	public PersisterFactory(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setIntegratedEdition(boolean integratedEdition) {
		this.integratedEdition = integratedEdition;
	}

	public boolean isIntegratedEdition() {
		return integratedEdition;
	}

	/**
	 * Gibt die Puffer frei. Die Datenbankverbindung bleibt offen.
	 */
	public void close() {
		// Only the buffers go; the cached persisters and the connection stay usable, so the
		// factory can still serve uncached reads afterwards.
		clearBuffers();
	}

	// ------------------------------------------------------------------
	// Persister

	public TestPersister getTestPersister() {
		// The persister receives this factory, which gives it access to the other persisters, as
		// ItemPersister.importItem uses when it copies scales and instructions.
		if (testPersister == null) testPersister = new TestPersister(this);
		return testPersister;
	}
	public TreeNodePersister getTreeNodePersister() {
		if (treeNodePersister == null) treeNodePersister = new TreeNodePersister(this);
		return treeNodePersister;
	}
	public ItemPersister getItemPersister() {
		if (itemPersister == null) itemPersister = new ItemPersister(this);
		return itemPersister;
	}
	public AnswerScalePersister getAnswerScalePersister() {
		if (answerScalePersister == null) answerScalePersister = new AnswerScalePersister(this);
		return answerScalePersister;
	}
	public AnswerScalePointPersister getAnswerScalePointPersister() {
		if (answerScalePointPersister == null) answerScalePointPersister = new AnswerScalePointPersister(this);
		return answerScalePointPersister;
	}
	public InstructionPersister getInstructionPersister() {
		if (instructionPersister == null) instructionPersister = new InstructionPersister(this);
		return instructionPersister;
	}
	public SubtestPersister getSubtestPersister() {
		if (subtestPersister == null) subtestPersister = new SubtestPersister(this);
		return subtestPersister;
	}
	public SubtestNormValuePersister getSubtestNormValuePersister() {
		if (subtestNormValuePersister == null) subtestNormValuePersister = new SubtestNormValuePersister(this);
		return subtestNormValuePersister;
	}
	public TestSessionPersister getTestSessionPersister() {
		if (testSessionPersister == null) testSessionPersister = new TestSessionPersister(this);
		return testSessionPersister;
	}
	public PersonPersister getPersonPersister() {
		if (personPersister == null) personPersister = new PersonPersister(this);
		return personPersister;
	}
	public PersonDefaultDescriptionPersister getPersonDefaultDescriptionPersister() {
		if (personDefaultDescriptionPersister == null) personDefaultDescriptionPersister = new PersonDefaultDescriptionPersister(this);
		return personDefaultDescriptionPersister;
	}
	public Subtest_StdwertePersister getSubtest_StdwertePersister() {
		if (subtest_StdwertePersister == null) subtest_StdwertePersister = new Subtest_StdwertePersister(this);
		return subtest_StdwertePersister;
	}
	public IdiosyncraticTextPersister getIdiosyncraticPersister() {
		if (idiosyncraticPersister == null) idiosyncraticPersister = new IdiosyncraticTextPersister(this);
		return idiosyncraticPersister;
	}
	public IdiosyncraticTextForIndividualPersister getIdiosyncraticTextForIndividualPersister() {
		if (idiosyncraticTextForIndividualPersister == null) idiosyncraticTextForIndividualPersister = new IdiosyncraticTextForIndividualPersister(this);
		return idiosyncraticTextForIndividualPersister;
	}
	public AnswerPersister getAnswerPersister() {
		if (answerPersister == null) answerPersister = new AnswerPersister(this);
		return answerPersister;
	}
	public FileDocumentPersister getFileDocumentPersister() {
		if (fileDocumentPersister == null) fileDocumentPersister = new FileDocumentPersister(this);
		return fileDocumentPersister;
	}

	// ------------------------------------------------------------------
	// Zugriffe (ggf. gepuffert)

	/**
	 * Liest den Test bei jedem Aufruf neu (eigene Instanz).
	 */
	public Test retrieveTest(long testId) {
		// Goes straight to the persister and never to the buffers, so the test itself is not
		// cached even while its items are.
		return getTestPersister().retrieve(testId);
	}

	public Instruction getInstruction(Test test, long instructionNo) {
		return getInstruction(test.dbId, instructionNo);
	}

	/**
	 * Instruktion des Tests, null für die Nummer 0 oder eine unbekannte Nummer.
	 */
	public Instruction getInstruction(long testId, long instructionNo) {
		// Number 0 means no instruction and returns null before any buffer or database access.
		if (instructionNo == 0) {
			return null;
		}
		// While this test is buffered, a number missing from the map yields null without falling
		// back to the database.
		if (isBuffered(testId)) {
			return instructionBuffer.get(Long.valueOf(instructionNo));
		}
		return getInstructionPersister().retrieveByNumber(testId, instructionNo);
	}

	public Item getItem(Test test, long itemNo) {
		return getItem(test.dbId, itemNo);
	}

	/**
	 * Item des Tests, null für die Nummer 0 oder eine unbekannte Nummer.
	 */
	public Item getItem(long testId, long itemNo) {
		if (itemNo == 0) {
			return null;
		}
		// Example: with test 5 buffered, getItem(5, 12) reads itemBuffer, while getItem(7, 12)
		// queries the database.
		if (isBuffered(testId)) {
			return itemBuffer.get(Long.valueOf(itemNo));
		}
		return getItemPersister().retrieveByNumber(testId, itemNo);
	}

	/**
	 * Antwortskala des Items, null wenn das Item keine hat.
	 */
	public AnswerScale getAnswerScale(Item item) {
		// The item's own test id decides whether the buffer applies, so an item of any other test
		// is looked up in the database.
		if (item.dbAnswerScaleNo == 0) {
			return null;
		}
		if (isBuffered(item.dbTestId)) {
			return answerScaleBuffer.get(Long.valueOf(item.dbAnswerScaleNo));
		}
		return getAnswerScalePersister().retrieveByNumber(item.dbTestId, item.dbAnswerScaleNo);
	}

	/**
	 * Skalenpunkte der Antwortskala des Items in Punktreihenfolge; nie null.
	 */
	public List<AnswerScalePoint> getAnswerScalePoints(Item item) {
		return getAnswerScalePoints(item.dbTestId, item.dbAnswerScaleNo);
	}

	public List<AnswerScalePoint> getAnswerScalePoints(AnswerScale scale) {
		return getAnswerScalePoints(scale.dbTestId, scale.dbScaleNo);
	}

	private List<AnswerScalePoint> getAnswerScalePoints(long testId, long scaleNo) {
		// Scale number 0 gives a fresh empty list rather than null.
		if (scaleNo == 0) {
			return new ArrayList<AnswerScalePoint>();
		}
		if (isBuffered(testId)) {
			List<AnswerScalePoint> l = answerScalePointBuffer.get(Long.valueOf(scaleNo));
			// Returns a copy so callers may change the list without altering the buffer; an
			// unknown scale number also gives an empty list.
			return l == null ? new ArrayList<AnswerScalePoint>() : new ArrayList<AnswerScalePoint>(l);
		}
		return getAnswerScalePointPersister().retrieveByScale(testId, scaleNo);
	}

	// ------------------------------------------------------------------
	// Puffer

	/**
	 * Liest Items, Instruktionen, Antwortskalen und Skalenpunkte des Tests (neu) in die Puffer.
	 */
	public void initBuffers(Test test) {
		// Clearing first means a failing read below leaves no buffers and bufferedTestId 0 rather
		// than a mix of two tests.
		clearBuffers();
		// Entities sharing a number overwrite each other in these maps; the last one read wins.
		Map<Long, Item> items = new HashMap<Long, Item>();
		for (Item i : getItemPersister().retrieveAllOfTest(test)) {
			items.put(Long.valueOf(i.dbItemNo), i);
		}
		Map<Long, Instruction> instructions = new HashMap<Long, Instruction>();
		for (Instruction i : getInstructionPersister().retrieveAllOfTest(test)) {
			instructions.put(Long.valueOf(i.dbInstructionNo), i);
		}
		Map<Long, AnswerScale> scales = new HashMap<Long, AnswerScale>();
		for (AnswerScale s : getAnswerScalePersister().retrieveAllOfTest(test)) {
			scales.put(Long.valueOf(s.dbScaleNo), s);
		}
		Map<Long, List<AnswerScalePoint>> points = new HashMap<Long, List<AnswerScalePoint>>();
		// Each scale's list keeps the order in which retrieveAllOfTest returned the points.
		for (AnswerScalePoint p : getAnswerScalePointPersister().retrieveAllOfTest(test)) {
			List<AnswerScalePoint> l = points.get(Long.valueOf(p.dbScaleNo));
			if (l == null) {
				l = new ArrayList<AnswerScalePoint>();
				points.put(Long.valueOf(p.dbScaleNo), l);
			}
			l.add(p);
		}
		// The maps are published only after all four reads succeeded, and bufferedTestId is set
		// last because isBuffered decides everything on it.
		itemBuffer = items;
		instructionBuffer = instructions;
		answerScaleBuffer = scales;
		answerScalePointBuffer = points;
		bufferedTestId = test.dbId;
	}

	/**
	 * Initialisiert die Puffer nur, wenn sie nicht schon für diesen Test gefüllt sind.
	 */
	public void initBuffersIfNescessary(Test test) {
		// Skips the four queries when this test is already cached; a different test replaces the
		// current buffers.
		if (!isBuffered(test.dbId)) {
			initBuffers(test);
		}
	}

	public void clearBuffers() {
		bufferedTestId = 0;
		itemBuffer = null;
		instructionBuffer = null;
		answerScaleBuffer = null;
		answerScalePointBuffer = null;
	}

	private boolean isBuffered(long testId) {
		// The 0 check means a test with dbId 0 never counts as buffered.
		return bufferedTestId != 0 && bufferedTestId == testId;
	}

	/**
	 * Von den Persistern nach jedem Schreiben aufgerufen: gepufferte Daten werden verworfen.
	 */
	void entityChanged(Entity e) {
		// Any change to one of these four types clears the buffers whatever test the entity
		// belongs to; other entity types leave them untouched.
		if (bufferedTestId != 0 && (e instanceof Item || e instanceof Instruction
				|| e instanceof AnswerScale || e instanceof AnswerScalePoint)) {
			clearBuffers();
		}
	}
}
