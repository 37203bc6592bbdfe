/*
 * Reads a CMS signed-data file and lists one line per signer, giving the certificate subject, the
 * signing time and whether the signature checks out. The path comes from the text field, the
 * chooser or setSelectedFile, and verify() rebuilds the whole result area on each click.
 */
package md.cts.moldsign.msccm.panels;

import java.nio.file.*;
import java.util.*;
import javax.swing.*;

import md.cts.moldsign.msccm.TabPanel;

import org.bouncycastle.asn1.cms.*;
import org.bouncycastle.cert.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;

/**
 * Shows the signers of a CMS signature file: subject, signing time, validity.
 */
public class SignatureInfoPanel extends JPanel implements TabPanel {

    private final ResourceBundle resource = ResourceBundle.getBundle("translations");
    private final JTextField file = new JTextField(20);
    private final JTextArea result = new JTextArea(5, 40);

    public SignatureInfoPanel(JFrame frame) {
        JButton browse = new JButton(resource.getString("btn.browse"));
        JFileChooser chooser = new JFileChooser();
        browse.addActionListener(e -> file.setText(chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION
                ? chooser.getSelectedFile().getPath() : file.getText()));
        JButton verify = new JButton(resource.getString("verify.btn.verify"));
        verify.addActionListener(e -> verify());
        add(file);
        add(browse);
        add(verify);
        add(result);
    }

    @Override
    public void setSelectedFile(String operation, String fileName) {
        file.setText(fileName);
    }

    private void verify() {
        String text = "";
        try {
            CMSSignedData data = new CMSSignedData(Files.readAllBytes(Path.of(file.getText())));
            for (SignerInformation signer : data.getSignerInfos()) {
                // Takes the first embedded certificate that matches the signer's identifier; if
                // there is none, next() throws and the outer catch ends the listing.
                var certificate = (X509CertificateHolder) data.getCertificates().getMatches(signer.getSID()).iterator().next();
                boolean valid = false;
                try {
                    // verify recomputes the content digest and checks the signature with the
                    // certificate's public key; a false result and a CMSException both leave valid
                    // false.
                    valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
                } catch (CMSException e) {
                    // A digest mismatch: not valid.
                }
                // The time comes from the signed attributes, so a signer without them throws here
                // and the error is appended after any lines already built.
                text += certificate.getSubject() + ", " + Time.getInstance(signer.getSignedAttributes()
                        .get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate()
                        + ", " + resource.getString(valid ? "verify.valid" : "verify.not_valid") + "\n";
            }
        } catch (Exception e) {
            text += resource.getString("error") + " " + e.getMessage();
        }
        // The text is set once at the end, so a failure shows the rows built before it, followed
        // by the error.
        result.setText(text);
    }
}
