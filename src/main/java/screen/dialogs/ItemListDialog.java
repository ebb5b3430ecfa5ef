package screen.dialogs;

import java.awt.Frame;

/**
 * Diese Klasse ist dem ShowTextDialog nachgeordnet und ist eigentlich eine Nachfolgerin bzw. Spezialisierung desselben.
 * Sie zeigt ausschließlich Item-Listen im ShowTextDialog an.
 */
public class ItemListDialog extends ShowTextDialog {

    public ItemListDialog() {
        // The owner is null and the item list is empty.
        this(null, "");
    }
    public ItemListDialog(Frame owner, String itemListText) {
        // The title and headline are fixed. The text is shown styled and, like every setText call,
        // copied to the clipboard.
        super(owner, "Item-Liste", "Liste der Items des Test:", itemListText);
    }

}
