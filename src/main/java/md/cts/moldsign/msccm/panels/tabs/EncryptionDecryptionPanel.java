/*
 * Wraps a file in CMS enveloped data encrypted with AES-256-CBC, or unwraps it, using either a
 * password recipient or a certificate recipient. The combo index picks one of four operation
 * strings. run() reads the input, builds or opens the envelope, and writes the result only after
 * every step has succeeded: NAME.p7m on encryption, or the name with that suffix cut off on
 * decryption.
 */
package md.cts.moldsign.msccm.panels.tabs;

import java.io.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;
import javax.swing.*;

import md.cts.moldsign.msccm.TabPanel;

import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Encrypts FILE to FILE.p7m and decrypts NAME.p7m to NAME, by password or by certificate.
 */
public class EncryptionDecryptionPanel extends JPanel implements TabPanel {

    /**
     * Order matters: an index into this list is the combo index, so item i is labelled by key
     * "mode" + MODES[i], and setSelectedFile maps a command-line operation back to that position.
     */
    private static final List<String> MODES = List.of("-encr_pass", "-decr_pass", "-encr_cert", "-decr_cert");

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");
    private final JComboBox<String> mode = new JComboBox<>();
    private final JTextField file = new JTextField(15);
    private final JPasswordField password = new JPasswordField(10);
    private final JTextField keyFile = new JTextField(12);
    private final JLabel status = new JLabel();

    public EncryptionDecryptionPanel() {
        // For the password recipient's key wrap.
        Security.addProvider(new BouncyCastleProvider());
        for (String operation : MODES) {
            mode.addItem(resource.getString("mode" + operation));
        }
        JButton run = new JButton(resource.getString("btn.encrypt_decrypt"));
        run.addActionListener(e -> run());
        add(mode);
        add(file);
        add(password);
        add(keyFile);
        add(run);
        add(status);
    }

    @Override
    public void setSelectedFile(String operation, String fileName) {
        mode.setSelectedIndex(MODES.indexOf(operation));
        file.setText(fileName);
    }

    private void run() {
        String operation = MODES.get(mode.getSelectedIndex());
        // On decryption in certificate mode, this one password opens both the PKCS#12 store and
        // its key.
        char[] secret = password.getPassword();
        String name = file.getText();
        try {
            byte[] data = Files.readAllBytes(Path.of(name));
            if (operation.startsWith("-encr")) {
                CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
                // Password modes derive the key-encryption key from the typed password;
                // certificate modes read an X.509 certificate from the key field and wrap the
                // content key for its public key.
                generator.addRecipientInfoGenerator(operation.endsWith("pass")
                        ? new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES256_CBC, secret)
                        : new JceKeyTransRecipientInfoGenerator((X509Certificate) CertificateFactory.getInstance("X.509")
                                .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Path.of(keyFile.getText()))))));
                data = generator.generate(new CMSProcessableByteArray(data),
                        new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).getEncoded();
                name += ".p7m";
            } else {
                // Starts as the password recipient and is replaced below when the mode ends in
                // cert.
                Recipient recipient = new JcePasswordEnvelopedRecipient(secret);
                if (operation.endsWith("cert")) {
                    KeyStore store = KeyStore.getInstance(new File(keyFile.getText()), secret);
                    recipient = new JceKeyTransEnvelopedRecipient((PrivateKey) store.getKey(store.aliases().nextElement(), secret));
                }
                // Only the first recipient info is tried; a wrong password or key throws here,
                // before anything is written.
                data = new CMSEnvelopedData(data).getRecipientInfos().iterator().next().getContent(recipient);
                // Cuts the last four characters without checking them, so "doc.txt.p7m" becomes
                // "doc.txt".
                name = name.substring(0, name.length() - ".p7m".length());
            }
            Files.write(Path.of(name), data);
            status.setText(resource.getString("status.written") + " " + name);
        } catch (Exception e) {
            status.setText(resource.getString("error") + " " + e.getMessage());
        }
    }
}
