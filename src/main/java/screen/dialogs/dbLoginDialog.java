package screen.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import persister.PersisterFactory;

import util.DBConnection;
import util.SwingUtil;

/**
 * Datenbank-Logindialog: fragt JDBC-URL, Benutzer und Passwort ab und stellt die Verbindung her.
 * Modal; der Konstruktor kehrt erst nach erfolgreicher Anmeldung oder Abbruch zurück.
 * Alternativ liest establishConnectionFromIniFile die Verbindungsdaten aus der Datei
 * Testbaum.ini im Arbeitsverzeichnis (Properties-Format, Schlüssel url, user, password und
 * optional driver).
 */
public class dbLoginDialog extends JDialog {

	/** Name der Konfigurationsdatei im Arbeitsverzeichnis */
	public static final String INI_FILE_NAME = "Testbaum.ini";

	/** Vorgabe-URL: eingebettete Derby-Datenbank im Arbeitsverzeichnis */
	private static final String DEFAULT_URL = "jdbc:derby:Testbaum.db;create=true";

	private PersisterFactory persisterFactory;

	JTextField urlField = new JTextField(35);
	JTextField userField = new JTextField(35);
	JPasswordField passwordField = new JPasswordField(35);
	JLabel messageLabel = new JLabel(" ");
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();

	/**
	 * Zeigt den Dialog an und wartet, bis eine Verbindung besteht oder abgebrochen wurde.
	 */
	public dbLoginDialog() {
		super((java.awt.Window) null, "Datenbank-Anmeldung", Dialog.ModalityType.APPLICATION_MODAL);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Werte aus einer (fehlerhaften) Ini-Datei vorbelegen
		Properties p = readIniFile();
		urlField.setText(p != null && p.getProperty("url") != null ? p.getProperty("url").trim() : DEFAULT_URL);
		if (p != null) {
			userField.setText(p.getProperty("user", "").trim());
			passwordField.setText(p.getProperty("password", ""));
		}
		pack();
		SwingUtil.centerWindow(this);
		setVisible(true);
	}

	private void jbInit() throws Exception {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		urlField.setName("urlField");
		userField.setName("userField");
		passwordField.setName("passwordField");
		messageLabel.setName("messageLabel");
		okButton.setName("okButton");
		cancelButton.setName("cancelButton");

		JPanel fieldPanel = new JPanel(new GridBagLayout());
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		addRow(fieldPanel, 0, "JDBC-URL:", urlField);
		addRow(fieldPanel, 1, "Benutzer:", userField);
		addRow(fieldPanel, 2, "Passwort:", passwordField);
		messageLabel.setForeground(java.awt.Color.red);
		fieldPanel.add(messageLabel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 3, 5), 0, 0));

		okButton.setText("Ok");
		okButton.setMnemonic('O');
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed();
			}
		});
		cancelButton.setText("Abbrechen");
		cancelButton.setMnemonic('A');
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				persisterFactory = null;
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
	}

	private static void addRow(JPanel panel, int row, String label, JTextField field) {
		JLabel l = new JLabel(label);
		l.setFont(new Font("Tahoma", Font.PLAIN, 11));
		l.setLabelFor(field);
		panel.add(l, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
		panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
	}

	/**
	 * Verbindet mit den eingegebenen Daten; bei Fehlern bleibt der Dialog mit einer Meldung offen.
	 */
	void okButton_actionPerformed() {
		String url = urlField.getText().trim();
		if (url.length() == 0) {
			messageLabel.setText("Bitte eine JDBC-URL angeben.");
			return;
		}
		try {
			persisterFactory = connect(null, url, userField.getText().trim(),
				new String(passwordField.getPassword()));
			dispose();
		}
		catch (Exception e) {
			persisterFactory = null;
			System.err.println("Verbindung fehlgeschlagen: " + e);
			messageLabel.setText("<html>Verbindung fehlgeschlagen: " + e.getMessage() + "</html>");
			pack();
		}
	}

	/**
	 * @return die hergestellte Verbindung, null bei Abbruch
	 */
	public PersisterFactory getPersisterFactory() {
		return persisterFactory;
	}

	/**
	 * Stellt die Verbindung mit den Daten aus Testbaum.ini im Arbeitsverzeichnis her.
	 * @return PersisterFactory, oder null, wenn es die Datei nicht gibt oder die Verbindung scheitert
	 */
	public static PersisterFactory establishConnectionFromIniFile() {
		Properties p = readIniFile();
		if (p == null)
			return null;
		String url = p.getProperty("url");
		if (url == null || url.trim().length() == 0) {
			System.err.println(INI_FILE_NAME + ": kein Eintrag url");
			return null;
		}
		try {
			return connect(p.getProperty("driver"), url.trim(), p.getProperty("user", "").trim(),
				p.getProperty("password", ""));
		}
		catch (Exception e) {
			System.err.println("Verbindung aus " + INI_FILE_NAME + " fehlgeschlagen: " + e);
			return null;
		}
	}

	/**
	 * @return Inhalt von Testbaum.ini im Arbeitsverzeichnis, oder null, wenn sie fehlt oder
	 *         nicht lesbar ist
	 */
	private static Properties readIniFile() {
		File f = new File(System.getProperty("user.dir"), INI_FILE_NAME);
		if (!f.isFile())
			return null;
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
			return p;
		}
		catch (Exception e) {
			System.err.println(INI_FILE_NAME + " nicht lesbar: " + e);
			return null;
		}
	}

	/**
	 * Öffnet die Verbindung und erzeugt den PersisterFactory (legt in einer leeren Datenbank die
	 * Tabellen an). Leerer Benutzer bzw. leeres Passwort werden nicht übergeben.
	 */
	private static PersisterFactory connect(String driver, String url, String user, String password)
			throws Exception {
		if (driver != null && driver.trim().length() > 0)
			Class.forName(driver.trim());
		Properties info = new Properties();
		if (user != null && user.length() > 0)
			info.setProperty("user", user);
		if (password != null && password.length() > 0)
			info.setProperty("password", password);
		Connection conn = DriverManager.getConnection(url, info);
		try {
			PersisterFactory pf = DBConnection.createPersisterFactory(conn);
			if (pf == null)
				throw new IllegalStateException("keine Datenbankanbindung erzeugt");
			return pf;
		}
		catch (Exception e) {
			try {
				conn.close();
			}
			catch (Exception ignore) {
			}
			throw e;
		}
	}
}
