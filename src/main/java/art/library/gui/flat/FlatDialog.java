package art.library.gui.flat;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FlatDialog {

    /**
     * The message in a scrollable text; type is JOptionPane's message type (0 = error). Without a
     * display, the text goes to the standard error.
     */
    public static void showDialog(Component parent, String title, String message, boolean modal, byte type) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + "\n" + message);
            return;
        }
        // 20 rows by 80 columns. It is read-only, so the text can be selected but not changed.
        JTextArea text = new JTextArea(message, 20, 80);
        text.setEditable(false);
        JDialog dialog = new JOptionPane(new JScrollPane(text), type).createDialog(parent, title);
        dialog.setModal(modal);
        // When modal, this blocks until the dialog closes, and dispose then frees it.
        dialog.setVisible(true);
        dialog.dispose();
    }

}
