/*
 * Drives the application through MainScreen's command-line constructor and checks each tab by
 * reading back its components. open() builds a screen and takes out the tabbed pane. run() fills
 * the selected tab's text fields in order, clicks its action button and returns every label and
 * text shown. file() writes sample inputs under target.
 */
package md.cts.moldsign.msccm;

import static org.junit.Assert.*;

import java.awt.*;
import java.nio.file.*;
import javax.swing.*;
import javax.swing.text.*;

import org.junit.Test;

/**
 * Runs each job as the command line opens it.
 */
public class MainScreenTest {

    private static final String KEY = "src/test/resources/test.p12";

    private static JTabbedPane open(String operation, Object file) {
        MainScreen screen = new MainScreen(new String[] {operation, file.toString()});
        // Takes the tabbed pane as the second child of the first component in the content pane.
        return (JTabbedPane) ((Container) screen.getContentPane().getComponent(0)).getComponent(1);
    }

    private static String run(JTabbedPane tabs, Object... fields) {
        String shown = "";
        int field = 0;
        for (Component component : ((Container) tabs.getSelectedComponent()).getComponents()) {
            // JPasswordField extends JTextField, so passwords count as fields too; values go to
            // the fields in layout order, for example key file then password on the sign tab.
            if (component instanceof JTextField text && field < fields.length) {
                text.setText(fields[field++].toString());
            } else if (component instanceof JButton b && b.getText().equals(tabs.getTitleAt(tabs.getSelectedIndex()))) {
                b.doClick();
            }
            // Each component adds one line, read after any click, so a status label reports the
            // outcome.
            shown += "\n" + (component instanceof JLabel label ? label.getText()
                    : component instanceof JTextComponent text ? text.getText() : "");
        }
        return shown;
    }

    private static Path file(String name) throws Exception {
        return Files.writeString(Path.of("target", name), "content " + name);
    }

    @Test
    public void commandLineOpensTabWithFile() {
        String[] operations = "-sign -verify -encr_pass -decr_pass -encr_cert -decr_cert -DELETE".split(" ");
        for (int i = 0; i < operations.length; i++) {
            JTabbedPane tabs = open(operations[i], i);
            // The digits give the expected tab for each operation: sign 0, verify 1, the four
            // crypto modes 2, and -DELETE 3.
            assertEquals("0122223".charAt(i) - '0', tabs.getSelectedIndex());
            // The file name i must appear on a line of its own, such as "\n0\n" from the sign
            // tab's list.
            assertTrue(run(tabs).contains("\n" + i + "\n"));
        }
        assertTrue(run(open("-sign", "moldsign://a/")).contains("\na\n"));
        assertEquals(0, open("-unknown", "b").getSelectedIndex());
        // With no file argument, building the screen must not throw.
        new MainScreen(new String[] {"-delete"});
    }

    @Test
    public void signsAndVerifies() throws Exception {
        JTabbedPane tabs = open("-sign", file("a"));
        ((TabPanel) tabs.getSelectedComponent()).setSelectedFile("-sign", file("b").toString());
        run(tabs, KEY, "secret");
        assertTrue(run(open("-verify", "target/a.p7s")).matches("(?s).*\nCN=Signer Test, .*, valid\n"));
        byte[] bytes = Files.readAllBytes(Path.of("target/b.p7s"));
        // ISO-8859-1 maps each byte to one char, so the index is the byte offset of the embedded
        // content; bumping that byte breaks the digest.
        bytes[new String(bytes, "ISO-8859-1").indexOf("content")]++;
        assertTrue(run(open("-verify", Files.write(Path.of("target/b.p7s"), bytes))).endsWith(", not valid\n"));
        // A wrong password fails while the store is loading, before any file is written.
        assertTrue(run(open("-sign", file("c")), KEY, "wrong").contains("Error"));
        assertFalse(Files.exists(Path.of("target/c.p7s")));
    }

    @Test
    public void encryptsAndDecrypts() throws Exception {
        for (String way : "pass cert".split(" ")) {
            Path plain = file(way);
            // Fields are the file, the password and the key file; pass mode ignores the
            // certificate.
            run(open("-encr_" + way, plain), plain, "secret", "src/test/resources/test.cer");
            // Deleting the plain file means the later check proves that decryption recreated it.
            Files.delete(plain);
            JTabbedPane tabs = open("-decr_" + way, plain + ".p7m");
            assertTrue(run(tabs, plain + ".p7m", "wrong", KEY).contains("Error"));
            assertFalse(Files.exists(plain));
            // Only two fields are given, so the key field keeps KEY from the previous run.
            run(tabs, plain + ".p7m", "secret");
            assertEquals("content " + way, Files.readString(plain));
        }
    }

    @Test
    public void safeDeletes() throws Exception {
        JTabbedPane tabs = open("-delete", file("d"));
        assertFalse(run(tabs).contains("Error") || Files.exists(Path.of("target/d")));
        // The file is already gone, so a second run fails at its size lookup.
        assertTrue(run(tabs).contains("Error"));
    }
}
