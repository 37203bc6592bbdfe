/*
 * Builds the application's main window: a banner image above a tabbed pane holding four panels for
 * signing, verification, encryption/decryption and safe deletion. The no-argument constructor runs
 * setUI, initComponents and initTabs in that order, because the look-and-feel defaults must exist
 * before the tabbed pane is built and initTabs needs the tabMenu created by initComponents. The
 * argument constructor then maps a command-line operation to one of those panels, passes it the
 * operation and file name, and brings its tab to the front. main builds and shows the window on
 * the Swing event thread.
 */
package md.cts.moldsign.msccm;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import md.cts.moldsign.msccm.panels.SignMultipleFilesPanel;
import md.cts.moldsign.msccm.panels.SignatureInfoPanel;
import md.cts.moldsign.msccm.panels.tabs.EncryptionDecryptionPanel;
import md.cts.moldsign.msccm.panels.tabs.SafeDeletePanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main screen (Signer).
 */
public final class MainScreen extends javax.swing.JFrame {

    private static final Logger logger = LoggerFactory.getLogger(MainScreen.class);

    // tabs
    private static final Integer SIGN_TAB = 0;
    /**
     * Together with SIGN_TAB, these are the keys of the panels map; initTabs adds the tabs in the
     * same order, so each key also equals that tab's index in tabMenu.
     */
    private static final Integer VERIFY_TAB = 1;
    private static final Integer ENCRYPT_DECRYPT_TAB = 2;
    private static final Integer SAFE_DELETE_TAB = 3;

    /**
     * Supplies the window title and tab labels; getString throws MissingResourceException if a key
     * is absent.
     */
    private final ResourceBundle resource = ResourceBundle.getBundle("translations");
    /**
     * Filled only by initTabs; each value is cast to Component when added or selected, so every
     * TabPanel stored here must also be a Swing component.
     */
    private final Map<Integer, TabPanel> panels = new HashMap<>(4);
    private JTabbedPane tabMenu;

    /**
     * Creates new form MainScreen.
     */
    public MainScreen() {
        setUI();
        initComponents();
        initTabs();
    }

    public MainScreen(String[] args) {
        this();

        // parse arguments
        if (args.length > 1) {

            // Reached only with at least two arguments: the first is the operation and the second
            // the file name, and any further arguments are ignored. With fewer, the window opens
            // on the first tab.
            String operation = args[0];
            String fileName = args[1];

            // Trimming and lowercasing let "-SIGN " match "-sign".
            operation = operation.trim().toLowerCase();

            TabPanel selectedPanel = null;

            if ("-sign".equals(operation)) {
                selectedPanel = panels.get(SIGN_TAB);
                if (fileName.toLowerCase().contains("moldsign://")) {
                    fileName = fileName.replaceAll("(?i)moldsign://", "");
                    fileName = fileName.substring(0, fileName.length() - 1);
                }
            }

            if ("-verify".equals(operation)) {
                selectedPanel = panels.get(VERIFY_TAB);
            }

            // All four encryption operations open the same panel; the operation string passed to
            // setSelectedFile is what lets the panel tell them apart.
            if ("-encr_pass".equals(operation)) {
                selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
            }

            if ("-decr_pass".equals(operation)) {
                selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
            }

            if ("-encr_cert".equals(operation)) {
                selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
            }

            if ("-decr_cert".equals(operation)) {
                selectedPanel = panels.get(ENCRYPT_DECRYPT_TAB);
            }

            if ("-delete".equals(operation)) {
                selectedPanel = panels.get(SAFE_DELETE_TAB);
            }

            // An unknown operation leaves selectedPanel null, so no file is set and the first tab
            // stays selected.
            if (selectedPanel != null) {
                selectedPanel.setSelectedFile(operation, fileName);
                tabMenu.setSelectedComponent((Component) selectedPanel);
            }
        }
    }

    /**
     * Starts the program.
     */
    public static void main(String[] args) {
        // invokeLater makes sure that building the frame and all its panels happens on the event
        // dispatch thread.
        java.awt.EventQueue.invokeLater(() -> new MainScreen(args).setVisible(true));
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    private static ImageIcon createImageIcon(String path) {
        // The path is resolved from the classpath root. A null result is passed straight to
        // addTab, which then shows the tab without an icon.
        URL imgURL = MainScreen.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            logger.warn("Couldn't find file: {}", path);
            return null;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        jLabel1.setOpaque(true);
        jLabel1.setBackground(new java.awt.Color(15,24,56));
        // If the banner resource is missing, the label stays empty but keeps its dark background
        // and its place in the layout.
        URL url = MainScreen.class.getResource("/MoldSign 2.jpg");
        if (url != null) {
            jLabel1.setIcon(new ImageIcon(url));
        }
        JPanel jPanel1 = new JPanel();
        tabMenu = new JTabbedPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // The title is the translated application name followed by a fixed version suffix.
        setTitle(resource.getString("application.name") + " 2.2.4");
        url = MainScreen.class.getResource("/applogo.png");
        if (url != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }

        tabMenu.setDoubleBuffered(true);
        tabMenu.setOpaque(true);
        tabMenu.addChangeListener(this::tabMenuStateChanged);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Both the banner and the tabs stretch to the full width. Vertically, the banner keeps its
        // natural height and the tabs take the rest of the space after a small gap.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tabMenu, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)

        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createSequentialGroup()
            .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabMenu, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The outer panel prefers 1000 by 550 pixels, can shrink to 0 and can grow without limit,
        // so pack sizes the frame from these preferred values.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addComponent(jPanel1, 0, 1000, Short.MAX_VALUE));
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jPanel1, 0, 550, Short.MAX_VALUE));

        pack();
    }

    private void tabMenuStateChanged(javax.swing.event.ChangeEvent evt) {
        tabMenu.getSelectedIndex();
    }

    /**
     * Initializes tabs.
     */
    private void initTabs() {
        // create tab panels
        panels.put(SIGN_TAB, new SignMultipleFilesPanel());
        // The verification panel receives this frame as a constructor argument.
        panels.put(VERIFY_TAB, new SignatureInfoPanel(this));
        panels.put(ENCRYPT_DECRYPT_TAB, new EncryptionDecryptionPanel());
        panels.put(SAFE_DELETE_TAB, new SafeDeletePanel());

        // create tab icons
        ImageIcon sign = createImageIcon("/icon_sign.png");
        ImageIcon verify = createImageIcon("/icon_verify.png");
        ImageIcon encrypt = createImageIcon("/icon_encrypt.png");
        ImageIcon delete = createImageIcon("/icon_trash.png");

        // add tab panels
        tabMenu.addTab(resource.getString("sign.btn.sign"), sign, (Component) panels.get(SIGN_TAB));
        // Tab titles come from the bundle, and the order of these addTab calls fixes tab indexes 0
        // to 3.
        tabMenu.addTab(resource.getString("verify.btn.verify"), verify, (Component) panels.get(VERIFY_TAB));
        tabMenu.addTab(resource.getString("btn.encrypt_decrypt"), encrypt, (Component) panels.get(ENCRYPT_DECRYPT_TAB));
        tabMenu.addTab(resource.getString("btn.safe_delete"), delete, (Component) panels.get(SAFE_DELETE_TAB));

        // disable tab border
        tabMenu.setBorder(null);
        // Sets the icon gap on this pane directly, in addition to the global default set in setUI.
        tabMenu.putClientProperty("TabbedPane.textIconGap", 10);
    }

    private void setUI() {
        // These UIManager defaults are global, so they apply to every tabbed pane created
        // afterwards, including any inside the tab panels.
        UIManager.put("TabbedPane.tabInsets", new Insets(5, 5, 5, 5));
        UIManager.put("TabbedPane.textIconGap", 10);
    }
}
