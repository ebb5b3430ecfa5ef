package persister;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Entity;
import entity.FileDocument;
import entity.IdiosyncraticText;
import entity.Instruction;
import entity.Item;
import entity.Subtest;
import entity.SubtestNormValue;
import entity.Test;
import entity.TreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.swing.ProgressMonitor;

/**
 * Export eines Tests in eine Datei und Import einer solchen Datei als neuer Test.<br />
 * Dateiformat: {@link java.util.Properties} (Schlüssel = Entity-Klasse, laufende Nr. und
 * Feldname, z.B. {@code Item.3.dbItemQuestion}; der Test selbst unter {@code Test.<Feld>},
 * die Anzahl je Klasse unter {@code <Klasse>.count}). Exportiert werden der Test, seine
 * Baumknoten, Items, Antwortskalen und Skalenpunkte, Instruktionen, Subtests mit Normwerten,
 * idiosynkratischen Textbausteine und Dateidokumente (Dateiinhalt Base64-kodiert); keine
 * Testsitzungen, Antworten und Personen. Feldwerte null werden weggelassen.<br />
 * Beim Import erhalten alle Zeilen neue Ids; die Verweise untereinander laufen über die
 * Nummern innerhalb des Tests (Item-, Skalen-, Knoten-, Instruktions-, Subtest-Nr.), so dass
 * nur die Test-Id umgesetzt werden muss.
 */
public class ExAndImport {

	private static final String FORMAT_KEY = "format";
	private static final String FORMAT = "Testexport 1";
	private static final String TEST_PREFIX = "Test.";
	private static final String FILE_FIELD = "dbFileData";

	/**
	 * Die exportierten Tabellen (in Import-Reihenfolge).
	 */
	private static final Class[] ENTITY_CLASSES = {
		Instruction.class, AnswerScale.class, AnswerScalePoint.class, Item.class, Subtest.class,
		SubtestNormValue.class, IdiosyncraticText.class, FileDocument.class, TreeNode.class
	};

	private static BasePersister getPersister(PersisterFactory pf, Class c) {
		if (c == Instruction.class) return pf.getInstructionPersister();
		if (c == AnswerScale.class) return pf.getAnswerScalePersister();
		if (c == AnswerScalePoint.class) return pf.getAnswerScalePointPersister();
		if (c == Item.class) return pf.getItemPersister();
		if (c == Subtest.class) return pf.getSubtestPersister();
		if (c == SubtestNormValue.class) return pf.getSubtestNormValuePersister();
		if (c == IdiosyncraticText.class) return pf.getIdiosyncraticPersister();
		if (c == FileDocument.class) return pf.getFileDocumentPersister();
		if (c == TreeNode.class) return pf.getTreeNodePersister();
		throw new IllegalArgumentException("Kein Persister für " + c.getName());
	}

	/**
	 * Exportiert den Test mit allen zugehörigen Zeilen in die Datei.
	 *
	 * @param testNameSuffix wird an den Testnamen angehängt (null = nichts).
	 */
	public static void exportTest(PersisterFactory pf, Test test, String fileName, String testNameSuffix) throws SQLException {
		Properties p = new Properties();
		p.setProperty(FORMAT_KEY, FORMAT);
		try {
			putEntity(p, TEST_PREFIX, test);
			String name = (test.dbTestName == null ? "" : test.dbTestName) + (testNameSuffix == null ? "" : testNameSuffix);
			p.setProperty(TEST_PREFIX + "dbTestName", name);

			for (Class c : ENTITY_CLASSES) {
				List rows = getPersister(pf, c).retrieveAllOfTest(test);
				String cn = c.getSimpleName();
				p.setProperty(cn + ".count", String.valueOf(rows.size()));
				for (int i = 0; i < rows.size(); i++) {
					putEntity(p, cn + "." + i + ".", (Entity) rows.get(i));
				}
			}

			OutputStream out = new FileOutputStream(fileName);
			try {
				p.store(out, "Test " + test.dbId + ": " + test.dbTestName);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			throw new IllegalArgumentException("Die Datei " + fileName + " kann nicht geschrieben werden: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Importiert den Test aus der Datei als neuen Test.
	 *
	 * @param testId gewünschte Id des neuen Tests; 0 oder eine bereits vergebene Id: neue Id.
	 * @param progressMonitor zeigt den Fortschritt (darf null sein).
	 * @param testShortLabel Test-Abkürzung des neuen Tests (null: die aus der Datei).
	 * @param testSPSSLabel SPSS-Kürzel des neuen Tests (null: das aus der Datei).
	 * @return die Id des importierten Tests
	 */
	public static long importTest(PersisterFactory pf, long testId, String fileName, ProgressMonitor progressMonitor,
			String testShortLabel, String testSPSSLabel) throws SQLException {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(fileName);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			throw new IllegalArgumentException("Die Datei " + fileName + " kann nicht gelesen werden: " + ex.getMessage(), ex);
		}
		if (!FORMAT.equals(p.getProperty(FORMAT_KEY))) {
			throw new IllegalArgumentException("Die Datei " + fileName + " enthält keinen exportierten Test.");
		}

		int total = 1;
		for (Class c : ENTITY_CLASSES) {
			total += getCount(p, c);
		}
		if (progressMonitor != null) {
			progressMonitor.setMinimum(0);
			progressMonitor.setMaximum(total);
		}
		int done = 0;

		TestPersister tp = pf.getTestPersister();
		Test test = new Test();
		setEntity(p, TEST_PREFIX, test);
		test.dbTestName = tp.generateUniqueNewTestName(test.dbTestName);
		if (testShortLabel != null) {
			test.dbTestShortLabel = testShortLabel;
		}
		if (testSPSSLabel != null) {
			test.dbTestSPSSLabel = testSPSSLabel;
		}
		test.setDbId(((testId > 0) && (tp.retrieve(testId) == null)) ? testId : 0);
		tp.update(test);
		Long newTestId = Long.valueOf(test.dbId);
		progress(progressMonitor, ++done);

		for (Class c : ENTITY_CLASSES) {
			BasePersister persister = getPersister(pf, c);
			String cn = c.getSimpleName();
			int count = getCount(p, c);
			for (int i = 0; i < count; i++) {
				Entity e = persister.createNewEntity();
				setEntity(p, cn + "." + i + ".", e);
				e.set("dbTestId", newTestId);
				persister.update(e);
				progress(progressMonitor, ++done);
			}
		}
		if (progressMonitor != null) {
			progressMonitor.close();
		}
		return test.dbId;
	}

	private static int getCount(Properties p, Class c) {
		String s = p.getProperty(c.getSimpleName() + ".count");
		return (s == null) ? 0 : Integer.parseInt(s.trim());
	}

	private static void progress(ProgressMonitor pm, int done) {
		if (pm != null) {
			pm.setProgress(done);
		}
	}

	/**
	 * Schreibt alle Datenfelder (ohne Id) der Entity unter dem Präfix.
	 */
	private static void putEntity(Properties p, String prefix, Entity e) throws IOException {
		for (String field : e.getAttributeNameList()) {
			Object value = e.get(field);
			if (value == null) {
				continue;
			}
			if (value instanceof File) {
				byte[] data = Files.readAllBytes(((File) value).toPath());
				p.setProperty(prefix + field, Base64.getEncoder().encodeToString(data));
			} else {
				p.setProperty(prefix + field, String.valueOf(value));
			}
		}
	}

	/**
	 * Setzt alle Datenfelder der Entity aus den Einträgen unter dem Präfix; die Id wird 0.
	 */
	private static void setEntity(Properties p, String prefix, Entity e) {
		e.setDbId(0);
		for (String field : e.getAttributeNameList()) {
			if ((e instanceof FileDocument) && FILE_FIELD.equals(field)) {
				continue;
			}
			e.set(field, p.getProperty(prefix + field));
		}
		// Dateiinhalt erst nach dem Dateinamen setzen (daraus wird die temporäre Datei benannt)
		if (e instanceof FileDocument) {
			String value = p.getProperty(prefix + FILE_FIELD);
			if (value != null) {
				String name = ((FileDocument) e).dbFileName;
				e.set(FILE_FIELD, Base64.getDecoder().decode(value), (name == null || name.length() == 0) ? "datei" : name);
			}
		}
	}
}
