/*
 * Starts an Xvfb display, then a second JVM that runs Driver with DISPLAY pointing at it and a
 * temporary folder as its working folder. Driver starts EbtStandIns and MainFrame there, presses
 * each button in turn, and writes one "button | title | message" line per answering dialog to
 * dialogs.txt. The test compares those lines with the expected sequence, checks exit code 0, and
 * checks the two upload folders prepared from the sample. The two JVMs share only files in that
 * folder: dialogs.txt, sample/ and target/ebt/.
 */
package hu.gov.taltatia.ebt.client.backend.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.gov.taltatia.ebt.client.sdk.utils.WSUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.ClassPathResource;

import testsupport.EbtStandIns;

/**
 * The window as its launcher starts it, under Xvfb, in a JVM of its own (working folder: a temp folder) whose buttons
 * {@link Driver} presses one after the other, writing down each dialog that answers.
 */
public class MainFrameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachButtonRunsItsJobAndAFailedJobIsReportedAsAnError() throws Exception {
        File work = folder.getRoot();
        // With -displayfd 1, Xvfb picks a free display number and prints it on standard output,
        // where the next line reads it. -nolisten tcp keeps it to local connections, and its error
        // output is discarded.
        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp")
                .redirectError(Redirect.DISCARD).start();
        try {
            // readLine blocks until Xvfb prints the number, so the window JVM starts only once the
            // display exists.
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
            ProcessBuilder window = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), Driver.class.getName()).directory(work)
                    .redirectErrorStream(true).redirectOutput(new File(work, "output.txt"));
            window.environment().put("DISPLAY", ":" + display);
            Process process = window.start();
            // Five minutes for the whole button sequence. A window JVM still running after that is
            // killed, so the finally block still stops Xvfb.
            if (!process.waitFor(5, TimeUnit.MINUTES)) {
                process.destroyForcibly();
            }
            List<String> dialogs = FileUtils.readLines(new File(work, "dialogs.txt"), StandardCharsets.UTF_8);
            // The last line comes from pressing Kapcsolati teszt after Driver stopped the server.
            // A dialog opened off the event thread would add a " | opened on …" suffix and fail
            // the match.
            assertEquals(Arrays.asList(
                    "Kapcsolati teszt | Info | Kapcsolati teszt megtörtént!",
                    "Teszt file betöltése | Info | A file-ok előkészítése megtörtént!",
                    "Előkészítés feltöltésre | Info | Előkészítés megtörtént!",
                    "Feltöltés | Info | Feltöltés megtörtént!",
                    "Letöltés | Info | Letöltés megtörtént!",
                    "Letöltöttek feldolgozása | Info | Feldolgozás kész!",
                    "Aláírás/ellenőrzés teszt | Info | Feldolgozás kész!",
                    "Titkosítás/kibontás teszt | Info | Feldolgozás kész!",
                    "Tanúsítványok letöltése teszt | Info | Feldolgozás kész!",
                    "Kapcsolati teszt | Error | Hiba történt! java.lang.Exception: StatusCode: ENVIRONMENT_ERROR (2)"),
                    dialogs);
            // Driver ends by sending WINDOW_CLOSING, so exit code 0 shows that closing the window
            // ends the program.
            assertEquals("closing the window ends the program", 0, process.exitValue());

            // two upload folders from the sample, each named by its own messageID, both uploaded
            File[] prepared = new File(work, "target/ebt/uploadPrepare").listFiles();
            // Driver set the spinner to 2 before Teszt file betöltése, and two folders are
            // expected. Each must be named by its own messageID, hold a copy of the sample
            // content, and have its envelope in uploadFinished.
            assertEquals(2, prepared.length);
            for (File upload : prepared) {
                Properties header = WSUtils.loadProperties(new File(upload, "VPEnvelopeHeader.properties"));
                assertEquals(upload.getName(), header.getProperty("messageID"));
                assertTrue(FileUtils.contentEquals(new File(work, "sample/content.xml"), new File(upload, "content.xml")));
                assertTrue(new File(work, "target/ebt/uploadFinished/" + upload.getName() + "/Enveloped.xml").exists());
            }
        } finally {
            // Xvfb is stopped even when an assertion fails.
            xvfb.destroy();
        }
    }

    /** Starts the stand-ins and the window in the working folder and presses its buttons. */
    public static class Driver {

        /**
         * Static because main and the helpers share them: dialogs is the open dialogs.txt, and
         * frame is the showing MainFrame found after startup.
         */
        private static PrintWriter dialogs;
        private static MainFrame frame;

        public static void main(String[] args) throws Exception {
            // The working folder is the one the parent test chose, so EbtStandIns, the sample and
            // target/ebt all land inside the temporary folder.
            File work = new File(".").getAbsoluteFile();
            EbtStandIns standIns = new EbtStandIns("EBT-TEST");
            standIns.start(work);
            for (String name : Arrays.asList("content.xml", "VPEnvelopeHeader.properties")) {
                FileUtils.copyInputStreamToFile(new ClassPathResource("sample/" + name).getInputStream(),
                        new File(work, "sample/" + name));
            }
            dialogs = new PrintWriter(new File(work, "dialogs.txt"), "UTF-8");

            // MainFrame.main may return before the window shows, so the loop looks for a showing
            // MainFrame every 100 ms on the event thread.
            MainFrame.main(args);
            while ((frame = onEventThread(new Callable<MainFrame>() {
                public MainFrame call() {
                    for (Frame frame : Frame.getFrames()) {
                        if (frame instanceof MainFrame && frame.isShowing()) {
                            return (MainFrame) frame;
                        }
                    }
                    return null;
                }
            })) == null) {
                Thread.sleep(100);
            }
            press("Kapcsolati teszt");
            // The "..." button is expected to open a file chooser. The sample content is chosen in
            // it and the spinner set to 2 in one event-thread task, before the next button is
            // pressed.
            click("...");
            final JFileChooser chooser = waitFor(JFileChooser.class);
            onEventThread(new Callable<Void>() {
                public Void call() {
                    chooser.setSelectedFile(new File("sample/content.xml").getAbsoluteFile());
                    chooser.approveSelection();
                    find(frame, JSpinner.class).setValue(2);
                    return null;
                }
            });
            for (String button : Arrays.asList("Teszt file betöltése", "Előkészítés feltöltésre", "Feltöltés",
                    "Letöltés", "Letöltöttek feldolgozása", "Aláírás/ellenőrzés teszt", "Titkosítás/kibontás teszt",
                    "Tanúsítványok letöltése teszt")) {
                press(button);
            }
            // Stopping the server makes the final Kapcsolati teszt fail with ENVIRONMENT_ERROR,
            // giving the Error line the test expects.
            standIns.stopServer();
            press("Kapcsolati teszt");
            // Closing flushes every line to dialogs.txt. It is done before WINDOW_CLOSING, after
            // which the program may end the JVM.
            dialogs.close();
            onEventThread(new Callable<Void>() {
                public Void call() {
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                    return null;
                }
            });
        }

        /** Presses the button, writes down the dialog that answers and closes it. */
        private static void press(String label) throws Exception {
            // click only queues the press on the event thread, so the answering dialog is waited
            // for separately.
            click(label);
            final JOptionPane pane = waitFor(JOptionPane.class);
            // a dialog that a worker thread opened itself, off the event thread
            String opener = "";
            // Any thread whose stack contains JOptionPane.showMessageDialog and whose name does
            // not start with AWT-EventQueue marks the line. The expected lines carry no such mark,
            // so every dialog must come from the event thread.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(thread.getValue()).contains("JOptionPane.showMessageDialog")
                        && !thread.getKey().getName().startsWith("AWT-EventQueue")) {
                    opener = " | opened on " + thread.getKey().getName();
                }
            }
            String[] message = onEventThread(new Callable<String[]>() {
                public String[] call() {
                    // Only the first two message lines are kept, joined by a space: "Hiba
                    // történt!" followed by the exception line becomes one Error entry. Setting
                    // the value to OK_OPTION closes the dialog as pressing OK would.
                    String[] message = String.valueOf(pane.getMessage()).split("\n");
                    String title = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle();
                    pane.setValue(JOptionPane.OK_OPTION);
                    return new String[] { title, message[0] + (message.length > 1 ? " " + message[1] : "") };
                }
            });
            dialogs.println(label + " | " + message[0] + " | " + message[1] + opener);
        }

        private static void click(final String label) throws Exception {
            final AbstractButton button = onEventThread(new Callable<AbstractButton>() {
                public AbstractButton call() {
                    // Searches the whole frame tree for a button with exactly this text. An
                    // unknown label throws inside the task, and task.get rethrows it wrapped in an
                    // ExecutionException.
                    for (AbstractButton button : findAll(frame, AbstractButton.class)) {
                        if (label.equals(button.getText())) {
                            return button;
                        }
                    }
                    throw new IllegalArgumentException("no button " + label);
                }
            });
            // the buttons are disabled while the previous job ends
            while (!onEventThread(new Callable<Boolean>() {
                public Boolean call() {
                    return button.isEnabled();
                }
            })) {
                Thread.sleep(100);
            }
            // Queued with invokeLater rather than run with invokeAndWait: a job that opens a modal
            // dialog on the event thread would block doClick until the dialog closes, and press
            // could then never answer it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    button.doClick();
                }
            });
        }

        /** The component of that type in the dialog that shows up next, waiting up to three minutes. */
        private static <T extends Component> T waitFor(final Class<T> type) throws Exception {
            // 1800 tries of 100 ms make the three minutes. Only showing JDialogs are searched, and
            // the first one holding a component of the type wins.
            for (int i = 0; i < 1800; i++) {
                T found = onEventThread(new Callable<T>() {
                    public T call() {
                        for (Window window : Window.getWindows()) {
                            if (window instanceof JDialog && window.isShowing() && find(window, type) != null) {
                                return find(window, type);
                            }
                        }
                        return null;
                    }
                });
                if (found != null) {
                    return found;
                }
                Thread.sleep(100);
            }
            throw new IllegalStateException("no dialog with a " + type.getSimpleName());
        }

        private static <T> T find(Container container, Class<T> type) {
            List<T> found = findAll(container, type);
            return found.isEmpty() ? null : found.get(0);
        }

        /**
         * Depth first, each parent before its children, so find returns the first match in that
         * order. Swing components are Containers, so the search reaches into every one of them.
         */
        private static <T> List<T> findAll(Container container, Class<T> type) {
            List<T> found = new ArrayList<T>();
            for (Component component : container.getComponents()) {
                if (type.isInstance(component)) {
                    found.add(type.cast(component));
                }
                if (component instanceof Container) {
                    found.addAll(findAll((Container) component, type));
                }
            }
            return found;
        }

        /**
         * Runs the call on the event thread and waits for it. invokeAndWait throws an Error when
         * called from the event thread itself, so only Driver's main thread may use this helper.
         */
        private static <T> T onEventThread(Callable<T> call) throws Exception {
            FutureTask<T> task = new FutureTask<T>(call);
            SwingUtilities.invokeAndWait(task);
            return task.get();
        }
    }
}
