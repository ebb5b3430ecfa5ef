package ralritix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Testhilfe: sucht sichtbare Komponenten in allen Fenstern und bedient sie auf dem EDT. */
public class Gui {

	/** Wartet bis zu 20 s auf eine sichtbare Komponente, die die Bedingung erfüllt. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> p) {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				T c = search(w, type, p);
				if (c != null) {
					return c;
				}
			}
			sleep(50);
		}
		throw new AssertionError("nicht gefunden: " + type.getSimpleName());
	}

	private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> p) {
		if (!c.isShowing()) {
			return null;
		}
		if (type.isInstance(c) && p.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T t = search(child, type, p);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static <T extends Component> T named(Class<T> type, String name) {
		return find(type, c -> name.equals(c.getName()));
	}

	/** Klickt den sichtbaren, aktiven Knopf mit diesem Namen oder Text. */
	public static void click(String nameOrText) {
		AbstractButton b = find(AbstractButton.class, c -> c.isEnabled()
				&& (nameOrText.equals(c.getName()) || (c.getText() != null && c.getText().contains(nameOrText))));
		onEdt(b::doClick);
	}

	/** Klickt den Menüeintrag mit diesem Namen (auch wenn das Menü nicht offen ist). */
	public static void menu(javax.swing.JFrame frame, String name) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			javax.swing.JMenu m = frame.getJMenuBar().getMenu(i);
			for (Component c : m.getMenuComponents()) {
				if (c instanceof javax.swing.JMenuItem && name.equals(c.getName())) {
					javax.swing.JMenuItem item = (javax.swing.JMenuItem) c;
					later(() -> onEdt(item::doClick));
					return;
				}
			}
		}
		throw new AssertionError("kein Menüeintrag " + name);
	}

	/** Bestätigt eine Rückfrage (Ja/Yes/OK). */
	public static void confirm() {
		AbstractButton b = find(AbstractButton.class, c -> c.isEnabled() && c.getText() != null
				&& c.getText().matches("Ja|Yes|OK"));
		onEdt(b::doClick);
	}

	public static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Führt die Bedienschritte in einem eigenen Thread aus, während der Test blockiert. */
	public static Thread later(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
