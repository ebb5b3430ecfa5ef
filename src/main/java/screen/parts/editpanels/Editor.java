package screen.parts.editpanels;

import entity.Entity;
import entity.Item;
import entity.Subtest;
import entity.Test;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import persister.BasePersister;
import persister.PersisterFactory;

import screen.dialogs.SelectionDialog;
import screen.frames.RootFrame;
import screen.parts.browser.Browser;
import screen.parts.browser.ItemBrowser;
import screen.parts.browser.SubtestBrowsePanel;

import testtree.BaseNode;

import util.SwingUtil;

/**
 * Basisklasse aller Edit-Panels. Hält Root-Frame, PersisterFactory, die bearbeitete Entity und
 * ggf. den aktuellen Testbaum-Knoten. Der Host (EditorDialog oder DesignFrame) ruft
 * isInputValid/save/cancel und bei jeder Aktivierung initOnShow auf.
 */
public abstract class Editor extends JPanel {

	private RootFrame rootFrame;
	private PersisterFactory persisterFactory;
	private Entity entity;
	private BaseNode currentTreeNode;
	private boolean initComplete = false;

	public Editor() {
	}

	/**
	 * Der Root-Frame darf null sein. setRootFrame läuft hier, bevor die Felder der Unterklasse
	 * existieren.
	 */
	public Editor(RootFrame rootFrame) {
		setRootFrame(rootFrame);
	}

	public RootFrame getRootFrame() {
		return rootFrame;
	}

	public void setRootFrame(RootFrame rootFrame) {
		this.rootFrame = rootFrame;
	}

	/**
	 * Eine explizit gesetzte Factory hat Vorrang, sonst die des Root-Frames.
	 */
	public PersisterFactory getPersisterFactory() {
		if (persisterFactory != null) {
			return persisterFactory;
		}
		return rootFrame != null ? rootFrame.getPersisterFactory() : null;
	}

	public void setPersisterFactory(PersisterFactory persisterFactory) {
		this.persisterFactory = persisterFactory;
	}

	public Entity getEntity() {
		return entity;
	}

	/**
	 * Speichert die Entity; die Anzeige wird erst nach Abschluss der Initialisierung aktualisiert.
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
		if (initComplete) {
			updateView();
		}
	}

	public BaseNode getCurrentTreeNode() {
		return currentTreeNode;
	}

	/**
	 * Setzt den Testbaum-Knoten, zu dem dieses Panel gehört (z.B. ItemEditor als Panel eines
	 * Frageknotens).
	 */
	public void setCurrentTreeNode(BaseNode currentTreeNode) {
		this.currentTreeNode = currentTreeNode;
	}

	/** Felder aus der Entity füllen. */
	protected void updateView() {
	}

	/** Feldinhalte in die Entity übernehmen. */
	protected void updateEntity() {
	}

	/**
	 * Übernimmt die Eingaben in die Entity und speichert sie in der Datenbank.
	 */
	public void save() {
		updateEntity();
		storeEntity();
	}

	/**
	 * Speichert die aktuelle Entity über den passenden Persister. Ein Test wird nur von seinem
	 * Knoten-Panel gespeichert; andere Editoren (z.B. die Normwerte) halten ihn nur als Bezug.
	 */
	protected void storeEntity() {
		Entity e = getEntity();
		if (e == null || getPersisterFactory() == null) {
			return;
		}
		if (e instanceof Test && !(this instanceof NodeEditPanel)) {
			return;
		}
		BasePersister p = Browser.getPersister(getPersisterFactory(), e.getClass().getSimpleName());
		if (p != null) {
			p.update(e);
		}
	}

	/** Ungespeicherte Eingaben verwerfen. */
	public void cancel() {
	}

	/** Prüft die Eingaben und meldet das erste Problem selbst. */
	public boolean isInputValid() {
		return true;
	}

	/**
	 * Läuft bei jeder Aktivierung des Fensters; darf die Anzeige nicht neu laden.
	 */
	public void initOnShow() {
	}

	/** Blendet Funktionen je nach Edition/Modus ein oder aus. */
	protected void refreshAdvancedFunctions() {
	}

	public boolean isInitComplete() {
		return initComplete;
	}

	/**
	 * Markiert den Aufbau als abgeschlossen; eine schon gesetzte Entity wird dann angezeigt.
	 */
	public void setInitComplete(boolean initComplete) {
		this.initComplete = initComplete;
		if (initComplete && entity != null) {
			updateView();
		}
	}

	/**
	 * Fügt eine feste Referenz auf die Antwort eines gewählten Items an der Cursorposition ein,
	 * z.B. "{Antwort(12)}" für Item-Nr. 12.
	 */
	public void insertGlobalAnswerRefIntoTextComponent(JTextComponent textComponent) {
		Item item = selectAnItemDialog(null);
		if (item != null) {
			String s = "{Antwort(" + item.dbItemNo + ")}";
			if (textComponent instanceof javax.swing.JTextPane) {
				SwingUtil.insertTextAtCaretPosition((javax.swing.JTextPane) textComponent, s);
			} else {
				textComponent.replaceSelection(s);
			}
		}
	}

	/**
	 * Lässt ein Item des Tests wählen. Null, wenn abgebrochen oder nichts gewählt wurde.
	 */
	protected Item selectAnItemDialog(Item currentItem) {
		ItemBrowser browser = new ItemBrowser(getRootFrame(), currentItem != null ? currentItem.dbItemNo : 0);
		SelectionDialog dlg = new SelectionDialog(getRootFrame(), browser, "Item w\u00e4hlen");
		if (dlg.isCanceled()) {
			return null;
		}
		return (Item) dlg.getSelectedEntity();
	}

	/**
	 * Lässt mehrere Items des Tests wählen (optional nur aus itemSubset). Null, wenn abgebrochen
	 * oder nichts gewählt wurde.
	 */
	public static Item[] selectItemsDialog(Item preSelectedItem, List<Long> itemSubset, RootFrame rootFrame) {
		ItemBrowser browser = new ItemBrowser(rootFrame, preSelectedItem != null ? preSelectedItem.dbItemNo : 0, itemSubset);
		SelectionDialog dlg = new SelectionDialog(rootFrame, browser, "Items w\u00e4hlen");
		if (dlg.isCanceled()) {
			return null;
		}
		Entity[] sel = dlg.getSelectedEntities();
		if (sel == null || sel.length == 0) {
			return null;
		}
		Item[] items = new Item[sel.length];
		for (int i = 0; i < sel.length; i++) {
			items[i] = (Item) sel[i];
		}
		return items;
	}

	/**
	 * Lässt einen oder mehrere Subtests wählen. Null, wenn abgebrochen oder nichts gewählt wurde.
	 */
	public Subtest[] selectSubtestsDialog(Subtest preSelectedSubtest, RootFrame rootFrame) {
		SubtestBrowsePanel browser = preSelectedSubtest != null
				? new SubtestBrowsePanel(rootFrame, preSelectedSubtest.dbSubtestNo, true)
				: new SubtestBrowsePanel(rootFrame, true);
		SelectionDialog dlg = new SelectionDialog(rootFrame, browser, "Subtests w\u00e4hlen");
		if (dlg.isCanceled()) {
			return null;
		}
		Entity[] sel = dlg.getSelectedEntities();
		if (sel == null || sel.length == 0) {
			return null;
		}
		Subtest[] subtests = new Subtest[sel.length];
		for (int i = 0; i < sel.length; i++) {
			subtests[i] = (Subtest) sel[i];
		}
		return subtests;
	}
}
