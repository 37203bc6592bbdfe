/*
 * Signs every file listed in the text area, one path a line, into an attached CMS signature
 * written beside it as NAME.p7s. Paths come from the chooser, from setSelectedFile or from typing.
 * sign() then loads the PKCS#12 store named in the key field with the typed password and shows
 * either the file count or the error in the status label.
 */
package md.cts.moldsign.msccm.panels;

import java.io.File;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;
import javax.swing.*;

import md.cts.moldsign.msccm.TabPanel;

import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;

/**
 * Signs files, one a line, to FILE.p7s with a key from a PKCS#12 file.
 */
public class SignMultipleFilesPanel extends JPanel implements TabPanel {

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");
    /**
     * Holds one path a line; every append ends with a newline, and sign() splits on that newline
     * to get the paths back.
     */
    private final JTextArea files = new JTextArea(5, 25);
    private final JTextField keyFile = new JTextField(15);
    private final JPasswordField password = new JPasswordField(10);
    private final JLabel status = new JLabel();

    public SignMultipleFilesPanel() {
        JButton addFiles = new JButton(resource.getString("btn.add"));
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        addFiles.addActionListener(e -> {
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                Arrays.stream(chooser.getSelectedFiles()).forEach(file -> files.append(file + "\n"));
            }
        });
        JButton sign = new JButton(resource.getString("sign.btn.sign"));
        sign.addActionListener(e -> sign());
        add(files);
        add(addFiles);
        add(keyFile);
        add(password);
        add(sign);
        add(status);
    }

    @Override
    public void setSelectedFile(String operation, String fileName) {
        files.append(fileName + "\n");
    }

    private void sign() {
        try {
            KeyStore store = KeyStore.getInstance(new File(keyFile.getText()), password.getPassword());
            // Only the first alias is used, for both the certificate and the private key, and that
            // key has to be RSA to suit SHA256withRSA.
            String alias = store.aliases().nextElement();
            X509Certificate certificate = (X509Certificate) store.getCertificate(alias);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                    (PrivateKey) store.getKey(alias, password.getPassword()), certificate));
            // Embeds the signer's certificate so that a verifier can find it by the signer's
            // identifier, as SignatureInfoPanel does.
            generator.addCertificate(new JcaX509CertificateHolder(certificate));
            // split drops trailing empty strings, so "a\nb\n" gives two names and the status then
            // reports 2.
            String[] names = files.getText().split("\n");
            // The store and key are read before this loop, so a wrong password writes no .p7s at
            // all, while a failure on a later file leaves the earlier outputs in place.
            for (String name : names) {
                CMSTypedData content = new CMSProcessableByteArray(Files.readAllBytes(Path.of(name)));
                // Passing true encapsulates the file's bytes inside the signature, so each .p7s
                // stands alone.
                Files.write(Path.of(name + ".p7s"), generator.generate(content, true).getEncoded());
            }
            status.setText(resource.getString("status.signed") + " " + names.length);
        } catch (Exception e) {
            status.setText(resource.getString("error") + " " + e.getMessage());
        }
    }
}
