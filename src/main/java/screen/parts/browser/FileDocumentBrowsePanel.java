/*
 * Lets the user attach files from disk to the current test and edit their descriptions, which are
 * listed in a two-column table. newItem picks a file with a file chooser and looks for a stored
 * entry of the same name. After confirmation it reuses that entry, otherwise it builds a new one
 * bound to the root test. It then asks for a description, hands the entry to the entity persister,
 * refreshes the table and selects the entry. openEditWindow changes only the description, while
 * confirmDelete and getElementTableModel supply the delete prompt and the table columns to the
 * Browser base class.
 */
package screen.parts.browser;

import entity.EntityTableModel;
import entity.FileDocument;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import screen.frames.RootFrame;

/**
 * Browser für die Dateidokumente des Tests (z.B. Zusatzinfo- oder Testinfo-Dateien):
 * Neu fügt eine Datei von der Platte hinzu, Bearbeiten ändert die Beschreibung.
 */
public class FileDocumentBrowsePanel extends Browser<FileDocument> {

	public FileDocumentBrowsePanel(RootFrame rootFrame) {
		super(rootFrame);
		setNumberLabel("");
		// File documents are identified by their name, so the number label is blank and the number
		// field is hidden.
		elementNumberField.setVisible(false);
		setNameLabel("Dateiname:");
		setListLabel("Vorhandene/gefundene Dateien:");
		setTableName("FileDocument");
	}

	/**
	 * Wählt eine Datei von der Platte und speichert sie (mit Beschreibung) im Test. Eine Datei
	 * gleichen Namens wird nach Rückfrage ersetzt.
	 */
	@Override
	public void newItem() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Datei hinzuf\u00fcgen");
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// A cancelled chooser, a directory or a path that is not an existing file returns without
		// any change.
		if (file == null || !file.isFile()) {
			return;
		}
		FileDocument doc;
		List<FileDocument> existing = getPersisterFactory().getFileDocumentPersister().retrieveByName(getRootTest(), file.getName());
		if (!existing.isEmpty()) {
			int answer = JOptionPane.showConfirmDialog(this, "Die Datei " + file.getName() + " ist bereits vorhanden.\nSoll sie ersetzt werden?",
					"Datei ersetzen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Answering no or closing the dialog aborts, so the stored entry keeps its old data.
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
			doc = existing.get(0);
		} else {
			doc = new FileDocument();
			doc.dbTestId = getRootTest().dbId;
			doc.dbFileName = file.getName();
		}
		// Cancelling this dialog returns null, which keeps the previous description, but the file
		// is still stored.
		String description = JOptionPane.showInputDialog(this, "Beschreibung der Datei:", doc.dbFileDescription);
		if (description != null) {
			doc.dbFileDescription = description;
		}
		// The chosen file is set on new and reused entries alike, so replacing swaps the data and
		// keeps the entry with its description.
		doc.dbFileData = file;
		getEntityPersister().update(doc);
		updateBrowserTable();
		setSelectedItem(doc);
	}

	/**
	 * Ändert die Beschreibung der Datei.
	 */
	@Override
	public void openEditWindow(FileDocument doc) {
		// Cancelling returns null, and then nothing is written or refreshed.
		String description = JOptionPane.showInputDialog(this, "Beschreibung der Datei " + doc.dbFileName + ":", doc.dbFileDescription);
		if (description != null) {
			doc.dbFileDescription = description;
			getEntityPersister().update(doc);
			updateBrowserTable();
		}
	}

	@Override
	protected int confirmDelete(FileDocument doc) {
		return JOptionPane.showConfirmDialog(this, "Soll die Datei " + doc.dbFileName + " wirklich gel\u00f6scht werden",
				"L\u00f6schen best\u00e4tigen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	@Override
	protected EntityTableModel getElementTableModel(String additionalWhereClause) {
		String[] columnDisplayNames = {"Dateiname", "Beschreibung"};
		String[] fieldNames = {"dbFileName", "dbFileDescription"};
		int[] colWidths = {200, 300};
		// Unlike the other browsers, no fixed-width flags are passed (null).
		return new EntityTableModel<FileDocument>(getEntityPersister(), getRootFrame().getTest(),
				additionalWhereClause, fieldNames, columnDisplayNames, colWidths, null);
	}
}
