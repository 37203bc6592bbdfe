package md.cts.moldsign.msccm;

/**
 * A tab of the main screen.
 */
public interface TabPanel {

    /**
     * Shows the command line's file.
     */
    void setSelectedFile(String operation, String fileName);
}
