/*
 * Overwrites the chosen file in place with random bytes of its own length and then removes it,
 * showing the path or the error in the status label.
 */
package md.cts.moldsign.msccm.panels.tabs;

import java.nio.file.*;
import java.security.*;
import java.util.*;
import javax.swing.*;

import md.cts.moldsign.msccm.TabPanel;

/**
 * Overwrites a file with random bytes, then deletes it.
 */
public class SafeDeletePanel extends JPanel implements TabPanel {

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");
    private final JTextField file = new JTextField(30);
    private final JLabel status = new JLabel();

    public SafeDeletePanel() {
        JButton browse = new JButton(resource.getString("btn.browse"));
        JFileChooser chooser = new JFileChooser();
        browse.addActionListener(e -> file.setText(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION
                ? chooser.getSelectedFile().getPath() : file.getText()));
        JButton delete = new JButton(resource.getString("btn.safe_delete"));
        delete.addActionListener(e -> delete());
        add(file);
        add(browse);
        add(delete);
        add(status);
    }

    @Override
    public void setSelectedFile(String operation, String fileName) {
        file.setText(fileName);
    }

    private void delete() {
        try {
            Path path = Path.of(file.getText());
            // The noise matches the current size, so a 4096-byte file gets 4096 random bytes; a
            // missing file fails here already, so nothing is written and the status shows the
            // error.
            byte[] noise = new byte[(int) Files.size(path)];
            new SecureRandom().nextBytes(noise);
            // DSYNC requires every content update to reach the storage device before the write
            // returns, so the random bytes are stored before the delete.
            Files.write(path, noise, StandardOpenOption.DSYNC);
            Files.delete(path);
            status.setText(resource.getString("status.deleted") + " " + path);
        } catch (Exception e) {
            status.setText(resource.getString("error") + " " + e.getMessage());
        }
    }
}
