package screen.dialogs;

import java.awt.Frame;

/**
 * Diese Klasse ist dem ShowTextDialog nachgeordnet (wie ItemListDialog).
 * Sie zeigt den Auswertungstext (Protokoll, HTML) einer Testdurchführung an.
 */
public class EvaluationTextDialog extends ShowTextDialog {

    public EvaluationTextDialog(Frame owner, String evalText) {
        // The text is shown styled and, like every setText call, copied to the clipboard.
        super(owner, "Auswertung", "Auswertungstext der Testdurchführung:", evalText);
        setName("evaluationTextDialog");
        setEditable(false);
        setCopy2ClipboardEnabled(false);
    }

}
