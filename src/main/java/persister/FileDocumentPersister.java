package persister;

import java.util.List;

import entity.FileDocument;
import entity.Test;

/**
 * Persister der Dateidokumente eines Tests (Tabelle t_filedocument, Inhalt als Binärspalte).
 */
public class FileDocumentPersister extends BasePersister<FileDocument> {

	public FileDocumentPersister(PersisterFactory pf) {
		super(pf, FileDocument.class, "t_filedocument");
	}

	public String getDefaultOrderBy() {
		return "filename, Id";
	}

	/**
	 * Dokumente des Tests mit dem Dateinamen; leere Liste, wenn es keine gibt.
	 */
	public List<FileDocument> retrieveByName(Test test, String fileName) {
		return select("testid = ? AND filename = ?", "Id", Long.valueOf(test.dbId), fileName);
	}
}
