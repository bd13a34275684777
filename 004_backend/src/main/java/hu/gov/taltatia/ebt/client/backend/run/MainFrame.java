/*
 * Swing test window for the client backend in which each button starts a background SwingWorker.
 * The worker disables the panel, shows a wait cursor, runs one ClientExample job and reports the
 * outcome in a dialog. The ClientExample bean comes from a Spring context and the base upload
 * prepare folder from config.properties, both loaded in the constructor. Before loading test data,
 * the user picks a content.xml with the file chooser. The load job then copies that file and the
 * header properties beside it into as many new UUID-named folders as the spinner gives. A status
 * other than NO_ERROR, or any exception, ends in an error dialog holding the full stack trace.
 */
package hu.gov.taltatia.ebt.client.backend.run;

import hu.gov.taltatia.ebt.client.backend.BackendConstants.StatusCode;
import hu.gov.taltatia.ebt.client.backend.logic.ClientExample;
import hu.gov.taltatia.ebt.client.sdk.utils.WSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 
 * Client GUI (Main Frame)
 *
 */
public class MainFrame extends JFrame implements ActionListener, PropertyChangeListener {

    /**
     * Key in config.properties whose value is the base directory under which the load job creates
     * one folder per test message.
     */
    private static final String UPLOAD_PREPARE_FOLDER = "client-upload-uploadPrepareFolder";
    /**
     * Exact file name, not an extension, that the chooser filter and the load job accept; both
     * compare it ignoring case.
     */
    public static final String CONTENT_FILE_NAME = "content.xml";
    /**
     * Header file that must sit in the same directory as the chosen content file; it is copied
     * into each prepared folder.
     */
    public static final String VPENVELOPEHEADER_FILE_NAME = "VPEnvelopeHeader.properties";
    public static final String MESSAGETYPE_VPCOMMUNICATIONTEST = "http://schemas.vam.gov.hu/VPCommunicationTest/1.0#Test";
    /**
     * Property key in the copied header that is overwritten with the new folder's UUID, so the
     * folder name and message id match.
     */
    private static final String MESSAGEID = "messageID";

    /**
     * Upper bound of the spinner, so the load job creates at most 50 folders per click.
     */
    private static final int MAX_MSG_CNT = 50;
    
    /**
     * Loaded from the Spring context in the constructor; it stays null if loading fails, and every
     * job except the load job calls it.
     */
    private ClientExample clientExample;
    /**
     * Holds the contents of config.properties; only the load job reads it, for the base folder
     * path.
     */
    private Properties clientConfig;

    /**
     * Each of these fields holds the worker started by the latest click of its button; a new click
     * replaces it with a fresh instance.
     */
    private LoadTestFileOperation loadTestFileOperation;
    private ConnectionTestOperation connectionTestOperation;
    private PrepareOperation prepareOperation;
    private UploadOperation uploadOperation;
    private DownloadOperation downloadOperation;
    private ProcessDownloadedOperation processDownloadedOperation;
    private SignTestOperation signTestOperation;
    private EncryptTestOperation encryptTestOperation;    
    private DownloadCertsOperation downloadCertsOperation;

    /**
     * The panel uses a null layout, so every component below is placed by the absolute bounds set
     * in jbInit.
     */
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel pMain = new JPanel();
    private JButton btnConnTest = new JButton();
    private JButton btnSelectFileForUpload = new JButton();
    private JButton btnLoadTestFile = new JButton();
    private JButton btnPrepare = new JButton();
    private JButton btnUpload = new JButton();
    private JButton btnProcessDownloaded = new JButton();
    private JTextField edSelectedFile = new JTextField();
    private JButton btnDownload = new JButton();
    private JButton btnEncryptTest = new JButton();
    private JButton btnSignTest = new JButton();    
    private JButton btnDownloadCerts = new JButton();
    /**
     * Number of test messages to prepare; jbInit gives it a 1 to MAX_MSG_CNT integer model.
     */
    private JSpinner spinCnt = new JSpinner();

    /** Starts the window: made on the event thread, closing it ends the program. */
    public static void main(String[] args) {
        // The frame is built and shown on the event dispatch thread, as Swing requires for
        // creating components.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainFrame frame = new MainFrame();
                frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Builds the window, then loads the Spring context and the configuration; any failure is only
     * printed, and the window is still returned.
     */
    public MainFrame() {
        try {
            // The components are laid out before the Spring context loads, so the window can be
            // shown even if the context or config fails to load afterwards.
            jbInit();
            // spring context betöltése
            ApplicationContext ctx = new ClassPathXmlApplicationContext("/applicationContext.xml");
            // The bean named clientExample must be a ClientExample; otherwise the cast throws and
            // the catch below leaves clientExample null.
            clientExample = (ClientExample) ctx.getBean("clientExample");
            // Read from the classpath; a missing file also lands in the catch, leaving
            // clientConfig null.
            clientConfig = PropertiesLoaderUtils.loadProperties(new ClassPathResource("config.properties"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the window size and title, then places each button with a fixed rectangle and wires it
     * to its handler through an anonymous listener.
     */
    private void jbInit() throws Exception {
        this.getContentPane().setLayout(borderLayout1);
        this.setSize(new Dimension(708, 368));
        this.setTitle("EBT Kliens teszt");
        // With no layout manager, each component's setBounds alone decides its position and size.
        pMain.setLayout(null);
        btnConnTest.setText("Kapcsolati teszt");
        btnConnTest.setBounds(new Rectangle(30, 20, 180, 20));
        btnConnTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnConnTest_actionPerformed(e);
            }
        });
        btnSelectFileForUpload.setText("...");
        btnSelectFileForUpload.setBounds(new Rectangle(290, 75, 40, 20));
        btnSelectFileForUpload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSelectFileForUpload_actionPerformed(e);
            }
        });
        btnLoadTestFile.setText("Teszt file betöltése");
        btnLoadTestFile.setBounds(new Rectangle(30, 55, 180, 20));
        btnLoadTestFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnLoadTestFile_actionPerformed(e);
            }
        });
        btnPrepare.setText("Előkészítés feltöltésre");
        btnPrepare.setBounds(new Rectangle(30, 90, 180, 20));
        btnPrepare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnPrepare_actionPerformed(e);
            }
        });
        btnUpload.setText("Feltöltés");
        btnUpload.setBounds(new Rectangle(30, 125, 180, 20));
        btnUpload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnUpload_actionPerformed(e);
            }
        });
        btnProcessDownloaded.setText("Letöltöttek feldolgozása");
        btnProcessDownloaded.setBounds(new Rectangle(30, 195, 180, 20));
        btnProcessDownloaded.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnProcessDownloaded_actionPerformed(e);
            }
        });
        // Read-only, so the path can only come from the file chooser; the load job reads its text
        // as the source path.
        edSelectedFile.setEditable(false);
        edSelectedFile.setBounds(new Rectangle(290, 55, 380, 20));
        btnDownload.setText("Letöltés");
        btnDownload.setBounds(new Rectangle(30, 160, 180, 20));
        btnDownload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDownload_actionPerformed(e);
            }
        });
        btnSignTest.setText("Aláírás/ellenőrzés teszt");
        btnSignTest.setBounds(new Rectangle(30, 230, 175, 20));
        btnSignTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSignTest_actionPerformed(e);
            }
        });
        btnEncryptTest.setText("Titkosítás/kibontás teszt");
        btnEncryptTest.setBounds(new Rectangle(30, 265, 175, 20));
        btnEncryptTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnEncryptTest_actionPerformed(e);
            }
        });
        btnDownloadCerts.setText("Tanúsítványok letöltése teszt");
        btnDownloadCerts.setBounds(new Rectangle(30, 300, 175, 20));
        btnDownloadCerts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDownloadCerts_actionPerformed(e);
            }
        });
        // Placed between the load button and the path field, since the count belongs to the load
        // job.
        spinCnt.setBounds(new Rectangle(230, 55, 45, 20));
        // Every component is added to pMain, so setPanelEnabled disables the spinner and the path
        // field along with the buttons.
        pMain.add(spinCnt, null);
        pMain.add(btnDownloadCerts, null);
        pMain.add(btnEncryptTest, null);
        pMain.add(btnSignTest, null);
        pMain.add(btnDownload, null);
        pMain.add(edSelectedFile);
        pMain.add(btnProcessDownloaded);
        pMain.add(btnUpload);
        pMain.add(btnPrepare);
        pMain.add(btnLoadTestFile);
        pMain.add(btnSelectFileForUpload);
        pMain.add(btnConnTest);
        this.getContentPane().add(pMain, BorderLayout.CENTER);
        // Initial value 1, minimum 1, maximum MAX_MSG_CNT, step 1; because all values are ints,
        // getValue returns an Integer, which the load job casts.
        SpinnerModel model = new SpinnerNumberModel(1, 1, MAX_MSG_CNT, 1);
        spinCnt.setModel(model);
    }

    /**
     * The frame is passed as the property change listener of every worker; these two interface
     * methods have empty bodies.
     */
    public void actionPerformed(ActionEvent event) {
    }

    public void propertyChange(PropertyChangeEvent event) {
    }

    /** Kivalasztja a file-t ami tartalmazza a felteoldando uzenet tartalmat */
    private void btnSelectFileForUpload_actionPerformed(ActionEvent e) {
        // The chooser opens in the process's working directory.
        JFileChooser fc = new JFileChooser(".");
        // The filter shows directories and files named content.xml, in any case, so the user can
        // navigate down to the file.
        FileFilter filter = new CustomFileFilter(CONTENT_FILE_NAME,
                new String[] { CONTENT_FILE_NAME });
        fc.setFileFilter(filter);
        // The dialog opens only when the event came from the browse button itself.
        if (e.getSource() == btnSelectFileForUpload) {
            int returnVal = fc.showOpenDialog(MainFrame.this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // The absolute path is stored so the load job can find the sibling header file in
                // the same directory.
                edSelectedFile.setText(file.getAbsolutePath());
            }
        }
    }

    private void btnLoadTestFile_actionPerformed(ActionEvent e) {
        // A new worker is made on each click because a SwingWorker runs only once. The buttons stay
        // disabled while it runs.
        loadTestFileOperation = new LoadTestFileOperation();
        loadTestFileOperation.addPropertyChangeListener(this);
        loadTestFileOperation.execute();
    }

    /**
     * Same pattern as the load button: a fresh worker per click, with the frame as listener, runs
     * the connection test off the event thread.
     */
    private void btnConnTest_actionPerformed(ActionEvent e){
        connectionTestOperation = new ConnectionTestOperation();
        connectionTestOperation.addPropertyChangeListener(this);
        connectionTestOperation.execute();
    }

    /**
     * Starts a worker that runs the client's upload preparation job.
     */
    private void btnPrepare_actionPerformed(ActionEvent e) {
        prepareOperation = new PrepareOperation();
        prepareOperation.addPropertyChangeListener(this);
        prepareOperation.execute();
    }

    /**
     * Starts a worker that runs the client's upload job.
     */
    private void btnUpload_actionPerformed(ActionEvent e) {
        uploadOperation = new UploadOperation();
        uploadOperation.addPropertyChangeListener(this);
        uploadOperation.execute();
    }

    /**
     * Starts a worker that runs the client's processing of downloaded messages.
     */
    private void btnProcessDownloaded_actionPerformed(ActionEvent e) {
        processDownloadedOperation = new ProcessDownloadedOperation();
        processDownloadedOperation.addPropertyChangeListener(this);
        processDownloadedOperation.execute();
    }

    /**
     * Starts a worker that runs the client's download job.
     */
    private void btnDownload_actionPerformed(ActionEvent e) {
        downloadOperation = new DownloadOperation();
        downloadOperation.addPropertyChangeListener(this);
        downloadOperation.execute();
    }

    /**
     * Starts a worker that runs the client's signing test.
     */
    private void btnSignTest_actionPerformed(ActionEvent e) {
    	signTestOperation = new SignTestOperation();
    	signTestOperation.addPropertyChangeListener(this);
    	signTestOperation.execute();
    }
    
    /**
     * Starts a worker that runs the client's encryption test.
     */
    private void btnEncryptTest_actionPerformed(ActionEvent e) {
    	encryptTestOperation = new EncryptTestOperation();
    	encryptTestOperation.addPropertyChangeListener(this);
    	encryptTestOperation.execute();
    }

    /**
     * Starts a worker that runs the client's certificate download test.
     */
    private void btnDownloadCerts_actionPerformed(ActionEvent e) {
    	downloadCertsOperation = new DownloadCertsOperation();
    	downloadCertsOperation.addPropertyChangeListener(this);
    	downloadCertsOperation.execute();
    }
    
    /**
     * Copies the selected content file and its envelope header into as many
     * new upload prepare folders as set in the spinner, each with a new message id.
     */
    @SuppressWarnings("rawtypes")
    class LoadTestFileOperation extends SwingWorker {

        /**
         * Runs on the worker thread; each validation failure returns early, and the finally block
         * still re-enables the panel and restores the cursor.
         */
        public Void doInBackground() {
            try {
                setPanelEnabled(false);
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                repaint();
                //visszajelzes hibarol, ha nem lett file valasztva
                if (StringUtils.isEmpty(edSelectedFile.getText())){
                    showMessage("Válasszon file-t!", "Error", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                String sourcePath = edSelectedFile.getText();
                //ellenorzes, hogy forrasfile megfelelo-e
                String fileName = new File(sourcePath).getName();
                // The comparison ignores case, so Content.XML passes, but content.xml.bak fails.
                if (!CONTENT_FILE_NAME.equalsIgnoreCase(fileName)) {
                    showMessage("Nem megfelelő file!", "Error", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                //ellenorzes, hogy property megfelelo-e
                String propertyFilePath = new File(sourcePath).getParent() + File.separator + VPENVELOPEHEADER_FILE_NAME;
                File propertyFile = new File(propertyFilePath);
                if (!propertyFile.exists()){
                    showMessage("Nem található VPEnvelopeHeader.properties file!", "Error", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                //betolti tartalmat osszes feltoltes-elokeszitesi mappara
                String baseDirPath = clientConfig.getProperty(UPLOAD_PREPARE_FOLDER, "");
                // The spinner value is read on every pass; with the value 3, the loop creates
                // three folders, each with its own UUID.
                for (int i = 1; i <= (Integer) spinCnt.getValue(); i++ ) {
                    // The uppercased UUID serves both as the folder name and as the messageID
                    // written into the header copy.
                    String uuid = UUID.randomUUID().toString().toUpperCase();
                    String dirPath = baseDirPath + File.separator + uuid;
                    //elokeszites mappa nevenek eloallitasa
                    //mappa  elokeszitese (ures)
                    File directory = new File(dirPath);
                    // Creates the folder together with any missing parent directories, and throws
                    // if it cannot; folders made in earlier passes stay if a later pass fails.
                    FileUtils.forceMkdir(directory);
                    //parameter file bemasolasa     
                    Properties props = WSUtils.loadProperties(propertyFile);
                    props.setProperty(MESSAGEID,uuid);
                    String envelopePath = dirPath + File.separator + VPENVELOPEHEADER_FILE_NAME;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(envelopePath);
                        // The stored comment records the source content path, and the stream is
                        // closed in the finally block even if store throws.
                        props.store(fos, "File: " + sourcePath);
                    } finally {
                        IOUtils.closeQuietly(fos); 
                    }
                    //megfelelo file bemasolasa
                    String contentPath = dirPath + File.separator + CONTENT_FILE_NAME;
                    // The content file is copied under its fixed name next to the header copy.
                    FileUtils.copyFile(new File(sourcePath), new File(contentPath));
                }
                // Because showMessage waits for the dialog, the panel stays disabled until the
                // user closes this message.
                showMessage("A file-ok előkészítése megtörtént!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                // Any exception, including one thrown partway through the loop, ends the job with
                // its full stack trace in the dialog.
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
                setPanelEnabled(true);
                MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }

    /** Enables or disables the panel with its buttons, on the event thread. */
    private void setPanelEnabled(final boolean enabled) {
        // Queued on the event dispatch thread, so the change takes effect after the events already
        // waiting there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pMain.setEnabled(enabled);
                // Disabling pMain alone would not disable its children, so each component is set
                // one by one.
                for (Component component : pMain.getComponents()) {
                    component.setEnabled(enabled);
                }
            }
        });
    }

    /** Shows the dialog on the event thread and waits until it is closed. */
    private void showMessage(final String message, final String title, final int messageType) {
        try {
            // invokeAndWait blocks the calling worker thread until the dialog closes, so the
            // worker's finally block runs only after the user dismisses it.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(MainFrame.this, message, title, messageType);
                }
            });
        } catch (Exception e) {
            // If waiting is interrupted or the dialog code throws, the exception is only printed
            // and the caller goes on.
            e.printStackTrace();
        }
    }

    /** A job that did not end with NO_ERROR fails into the error dialog, with the status it returned. */
    private static void checkStatus(StatusCode statusCode) throws Exception {
        // The thrown message holds the enum constant and its getValue() result, and the worker's
        // catch block shows it in the error dialog.
        if (statusCode != StatusCode.NO_ERROR) {
            throw new Exception("StatusCode: " + statusCode + " (" + statusCode.getValue() + ")");
        }
    }

    /**
     * Disables the panel, runs the connection test, and shows success only when checkStatus
     * passes; any other outcome goes to the error dialog.
     */
    class ConnectionTestOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.connectionTest());
                showMessage("Kapcsolati teszt megtörtént!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
                MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }
    
    /**
     * Same worker pattern for the upload preparation job; its success message appears only after a
     * NO_ERROR status.
     */
    class PrepareOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.prepareForUpload());
                showMessage("Előkészítés megtörtént!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
                MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }

    /**
     * Same worker pattern for the upload job.
     */
    class UploadOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.upload());
                showMessage("Feltöltés megtörtént!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
                MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }

    /**
     * Same worker pattern for the download job.
     */
    class DownloadOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.download());
                showMessage("Letöltés megtörtént!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
                MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }

    /**
     * Same worker pattern for processing the downloaded messages.
     */
    class ProcessDownloadedOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.processDownloaded());
                showMessage("Feldolgozás kész!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
                MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }
     
    /**
     * Same worker pattern for the encryption test; its success text is the generic "processing
     * done" message.
     */
    class EncryptTestOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.encryptTest());
                showMessage("Feldolgozás kész!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
            	MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }

    /**
     * Same worker pattern for the signing test, with the same generic success message.
     */
    class SignTestOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.signTest());
                showMessage("Feldolgozás kész!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
            	MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
    }        

    /**
     * Same worker pattern for the certificate download test, with the same generic success
     * message.
     */
    class DownloadCertsOperation extends SwingWorker {
        public Void doInBackground() {
            try {
                setPanelEnabled(false);                
                MainFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                checkStatus(clientExample.downloadCertificates());
                showMessage("Feldolgozás kész!", "Info", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                showMessage("Hiba történt!\n" + ExceptionUtils.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            finally {
            	setPanelEnabled(true);
            	MainFrame.this.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }
	}

    // sima file filter
    class CustomFileFilter extends javax.swing.filechooser.FileFilter {

        /**
         * Shown by the chooser as the filter's name.
         */
        private String description;
        /**
         * Holds whole file names in lower case, matched against the complete name of each file.
         */
        private String extensions[];

        public CustomFileFilter(String description, String extension) {
            this(description, new String[]{extension});
        }

        /**
         * A null description falls back to the first entry, so the array must then have at least
         * one element.
         */
        public CustomFileFilter(String description, String extensions[]) {
            if (description == null) {
                this.description = extensions[0];
            }
            else {
                this.description = description;
            }
            // The array is cloned before it is lowercased in place, so the caller's array is left
            // unchanged.
            this.extensions = extensions.clone();
            toLower(this.extensions);
        }

        private void toLower(String array[]) {
            int i = 0;
            for (int n = array.length; i < n; i++) {
                array[i] = array[i].toLowerCase();
            }

        }

        public String getDescription() {
            return description;
        }

        /**
         * Directories are always accepted so the user can browse into them; a file passes only
         * when its full name equals an entry, ignoring case.
         */
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            String fileName = file.getName();
            int i = 0;
            for (int n = extensions.length; i < n; i++) {
                String extension = extensions[i];
                if (extension.equalsIgnoreCase(fileName)) {
                    return true;
                }
            }

            return false;
        }

    }

}
