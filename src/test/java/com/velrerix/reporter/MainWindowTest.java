/*
 * Drives the main window through Swing events as a user would. Setup starts one device process
 * with 25 records, launches the program under a temporary home, and sets Ethernet to that process
 * through the interface panel. Before each test it waits until the status names the device and the
 * progress bar is enabled. Components are found by type, text or tooltip through find and all, and
 * every Swing read or change runs through onEdt. Presses are queued so that a modal dialog they
 * open does not block the test, and showing dialogs are hidden after each test.
 */
package com.velrerix.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velrerix.reporter.ArchiveJobsTest.await;

import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.settings.Property;
import com.velrerix.reporter.view.AddressPanel;
import com.velrerix.reporter.view.ArchiveProgressLine;
import com.velrerix.reporter.view.AutomaticReadPanel;
import com.velrerix.reporter.view.ButtonPanel;
import com.velrerix.reporter.view.DialogAbout;
import com.velrerix.reporter.view.DialogSettingsExtra;
import com.velrerix.reporter.view.MainFrame;
import com.velrerix.reporter.view.Read;
import com.velrerix.reporter.view.Status;
import com.velrerix.reporter.view.TypeInterfacePanel;
import com.velrerix.reporter.view.chart.ChartsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main window, used as a person would through the panels and dialogs the program
 * builds, against the device stand-in. Needs a display.
 */
public class MainWindowTest {

    static File home;
    static MainFrame frame;
    /** Starts the device stand-in and knows its records, as for the archive tests. */
    static ArchiveJobsTest device = new ArchiveJobsTest();

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        // The process starts first so its port is known; its address, name and block options match
        // the status, address and icon checks.
        int port = device.standIn(25, "--address", "12.34.56", "--name", "UIC_05", "--block", "51");

        tetra_reporter.main(new String[] {"-debug"});
        frame = awaitWindow(MainFrame.class, f -> true);
        // Ethernet to the stand-in, as a person sets it in the interface panel
        TypeInterfacePanel face = find(frame, TypeInterfacePanel.class, p -> true);
        onEdt(() -> {
            // Controls are matched by their localized text, so the test follows whichever language
            // the program loaded.
            find(face, JRadioButton.class, b -> b.getText().equals(getString("settings_ethernet"))).doClick();
            List<JTextField> fields = all(face, JTextField.class);
            // The first two text fields of the interface panel are taken as host and port.
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText("" + port);
            return null;
        });
        press(find(face, JLabel.class, l -> getString("apply").equals(l.getToolTipText())));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The device object's own @After never runs here, so its process is stopped explicitly.
        device.stopStandIn();
    }

    @Before
    public void connected() {
        awaitConnected();
    }

    static void awaitConnected() {
        awaitStatus("UIC_05 (" + getString("records") + " - 25)");
        // An enabled bar is taken to mean the panels accept a new job.
        await(() -> onEdt(() -> bar().isEnabled()));
    }

    @After
    public void closeDialogs() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Dialogs left showing by a failed step are hidden so they cannot block the next
                // test.
                if (window instanceof JDialog && window.isShowing()) window.setVisible(false);
            }
            return null;
        });
    }

    @Test
    public void readButtonWritesUnderTheTypedFolderAndLeavesTheBarAtZero() throws Exception {
        // a second progress line, as for another archive view, leaves this one its own bar
        ArchiveProgressLine line = find(frame, ArchiveProgressLine.class, p -> true);
        onEdt(() -> { new ArchiveProgressLine(); line.setProgressValue(40); return null; });
        // The frame's first bar must show the 40 set on the found line.
        assertEquals(40, (int) onEdt(() -> bar().getValue()));
        File folder = typePath("reports");
        // Confirming the typed folder stores it as PATH in the properties.
        assertEquals(folder.getPath(), Property.loadProperty().get("PATH"));
        setRange(3, 7);
        press(readButton());
        // The completion message joins the two localized parts with the range ends 3 and 7.
        String done = getString("archive_read_1") + " 3 " + getString("archive_read_2") + " 7";
        awaitWindow(JDialog.class, d -> find(d, JOptionPane.class, p -> done.equals(p.getMessage())) != null);
        assertEquals(0, (int) onEdt(() -> bar().getValue()));
        // Exactly one CSV file is expected, holding the header plus records 3 to 7.
        assertEquals(Arrays.asList(device.expected(3, 7)), csv(folder));
    }

    @Test
    public void timedReadingWritesAFilePerIntervalUntilStopped() throws Exception {
        File folder = typePath("timed");
        setRange(2, 5);
        AutomaticReadPanel timed = find(frame, AutomaticReadPanel.class, p -> true);
        onEdt(() -> new AutomaticReadPanel());
        // Component 0 of the timed panel opens the interval dialog, and component 1 starts and
        // stops timing.
        press((JComponent) timed.getComponent(0));
        JDialog dialog = awaitWindow(JDialog.class, d -> d instanceof AutomaticReadPanel.TimeDialog);
        onEdt(() -> {
            // A two-second interval in hh:mm:ss, accepted with the dialog's first button.
            find(dialog, JFormattedTextField.class, f -> true).setText("00:00:02");
            find(dialog, AbstractButton.class, b -> true).doClick();
            return null;
        });
        await(() -> onEdt(() -> "00:00:02".equals(((JLabel) timed.getComponent(0)).getText())));
        press((JComponent) timed.getComponent(1));
        // At least two files with the header plus records 2 to 5 show that the read repeats.
        await(() -> csv(folder).stream().filter(device.expected(2, 5)::equals).count() >= 2);
        press((JComponent) timed.getComponent(1));
        // After timing stops, the file count taken at 500 ms must be unchanged four seconds later,
        // two intervals on.
        Thread.sleep(500);
        int files = csv(folder).size();
        Thread.sleep(4000);
        assertEquals(files, csv(folder).size());
    }

    @Test
    public void givenAddressIsAnsweredOnlyByItsDevice() throws Exception {
        AddressPanel panel = find(frame, AddressPanel.class, p -> true);
        onEdt(() -> {
            // Specified-address mode makes the program address only the typed cells.
            find(panel, JRadioButton.class, b -> b.getText().equals(getString("specified_address"))).doClick();
            return null;
        });
        // A last cell one off from the process's address must bring the no-answer status, and the
        // right cells bring the device back.
        setAddress(panel, "12", "34", "57");
        awaitStatus(getString("show_no_answer"));
        setAddress(panel, "12", "34", "56");
        awaitStatus("UIC_05 (" + getString("records") + " - 25)");
    }

    @Test
    public void statusShowsTheBlocksIconOnEveryPanel() throws Exception {
        JLabel shown = find(find(frame, Status.class, p -> true), JLabel.class, l -> true);
        // The icon's description must end with DKS_ plus the device name plus .png.
        assertTrue(onEdt(() -> ((ImageIcon) shown.getIcon()).getDescription().endsWith("/DKS_UIC_05.png")));
        // A fresh Status given the same state, count, block and name must produce the same label
        // text as the frame's.
        Status second = onEdt(() -> new Status(null));
        onEdt(() -> { second.update(Status.StatusKey.STOP, "25", "51", "UIC_05"); return null; });
        assertEquals(onEdt(shown::getText), onEdt(((JLabel) second.getComponent(0))::getText));
    }

    @Test
    public void updateCheckWithoutTheServerSaysSo() throws Exception {
        press(button(getString("check_update")));
        // The check is expected to fail to connect and show the no-connection message.
        awaitWindow(JDialog.class, d -> find(d, JOptionPane.class, p -> getString("show_no_connection").equals(p.getMessage())) != null);
    }

    @Test
    public void settingsDialogStoresTheFreezeCheckbox() throws Exception {
        File json = new File(home, "TETRA/TETRA_Reporter/settings.json");
        // Both values are saved in turn, so a checkbox that never writes false fails the second
        // round.
        for (boolean freeze : new boolean[] {true, false}) {
            press(button(getString("settings")));
            DialogSettingsExtra dialog = awaitWindow(DialogSettingsExtra.class, d -> true);
            onEdt(() -> {
                find(dialog, JCheckBox.class, c -> true).setSelected(freeze);
                find(dialog, AbstractButton.class, b -> b.getText().equals(getString("dialogs_ok"))).doClick();
                return null;
            });
            // The Ethernet choice made at start must survive each save of the dialog.
            await(() -> read(json).contains("\"freeze_read_parameters\": " + freeze));
            assertTrue(read(json).contains("\"connection_type\": \"ETHERNET\""));
        }
    }

    @Test
    public void chartShowsTheFileOrTheDataError() throws Exception {
        File good = new File(home, "good.csv");
        // A header line of three column numbers, two data rows and a closing text line; three
        // panels are expected, each with all six values in row order.
        Files.write(good.toPath(), Arrays.asList("Канал\t1\t2\t3", "a\t5\t6.5\t7", "b\t8\t9\t10", "Напряжение"));
        openChart(good);
        JFrame chart = awaitWindow(JFrame.class, f -> find(f, ChartsPanel.class, p -> true) != null);
        List<ChartPanel> panels = all(chart, ChartPanel.class);
        assertEquals(3, panels.size());
        for (ChartPanel panel : panels) {
            XYDataset data = panel.getChart().getXYPlot().getDataset();
            List<Double> values = new ArrayList<>();
            for (int i = 0; i < data.getItemCount(0); i++) {
                // x is the item index, so points run 0 to 5.
                assertEquals(i, data.getXValue(0, i), 0);
                values.add(data.getYValue(0, i));
            }
            assertEquals(Arrays.asList(5.0, 6.5, 7.0, 8.0, 9.0, 10.0), values);
        }
        onEdt(() -> { chart.dispose(); return null; });

        File bad = new File(home, "bad.csv");
        // A non-number in the first data row must bring an error label instead of a chart.
        Files.write(bad.toPath(), Arrays.asList("Канал\t1\t2", "a\t5\tx", "b\t8\t9", "Напряжение"));
        openChart(bad);
        awaitWindow(JDialog.class, d -> find(d, JLabel.class, l -> "Ошибка в данных".equals(l.getText())) != null);
        Thread.sleep(500);
        // Half a second later, no showing window may hold a ChartsPanel.
        assertFalse(Stream.of(Window.getWindows()).anyMatch(w -> w.isShowing() && find(w, ChartsPanel.class, p -> true) != null));
    }

    @Test
    public void aboutShowsBothVersions() throws Exception {
        press(button(getString("about")));
        DialogAbout dialog = awaitWindow(DialogAbout.class, d -> true);
        List<String> texts = onEdt(() -> all(dialog, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList()));
        // Both the program's version and the library's must appear, each followed by its date.
        assertTrue(texts.contains(getString("dialog_settings_version_app") + " 1.0.0 (17.12.2026)"));
        assertTrue(texts.contains("Версия библиотеки 1.1.0 (17.12.2026)"));
    }

    static void openChart(File file) throws Exception {
        press(button("График"));
        // Selecting and approving the file in the chooser does what the user's Open click does.
        JDialog dialog = awaitWindow(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null);
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    static void setAddress(AddressPanel panel, String... cells) throws Exception {
        onEdt(() -> {
            List<JTextField> fields = all(panel, JTextField.class);
            // The first three text fields of the address panel are the address cells.
            for (int i = 0; i < 3; i++) {
                fields.get(i).setText(cells[i]);
            }
            return null;
        });
        press(find(panel, JLabel.class, l -> getString("apply").equals(l.getToolTipText())));
    }

    /** Types a folder into the read panel's path field and confirms it with Enter. */
    static File typePath(String name) throws Exception {
        File folder = new File(home, name);
        onEdt(() -> {
            JTextField path = readFields().get(0);
            path.setText(folder.getPath());
            // postActionEvent fires the field's action listeners as Enter would.
            path.postActionEvent();
            return null;
        });
        // confirming saves the settings, and the line opens anew
        Thread.sleep(1500);
        // The saved path reopens the line, so the device must be shown again before the test goes
        // on.
        awaitConnected();
        return folder;
    }

    /** The read panel's path, start and end fields, top down. */
    static List<JTextField> readFields() {
        List<JTextField> fields = all(find(frame, Read.class, p -> true), JTextField.class);
        // Sorted by y, so index 0 is the path field, 1 the start field and 2 the end field,
        // whatever order they were added in.
        fields.sort((a, b) -> a.getY() - b.getY());
        return fields;
    }

    static void setRange(int start, int stop) throws Exception {
        onEdt(() -> {
            List<JTextField> fields = readFields();
            fields.get(1).setText("" + start);
            // Each field is confirmed after typing so the panel takes the value.
            fields.get(1).postActionEvent();
            fields.get(2).setText("" + stop);
            fields.get(2).postActionEvent();
            return null;
        });
    }

    /** The CSV files under a folder, each as its lines. */
    static List<List<String>> csv(File folder) {
        try (Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
            List<List<String>> result = new ArrayList<>();
            // Files are read in sorted path order, so timed files come in name order.
            for (java.nio.file.Path file : files.filter(f -> f.toString().endsWith(".csv")).sorted().collect(Collectors.toList())) {
                result.add(Files.readAllLines(file, StandardCharsets.UTF_8));
            }
            return result;
        } catch (Exception ex) {
            // A missing folder or a file being written gives an empty or short list, and pollers
            // keep waiting.
            return new ArrayList<>();
        }
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }

    static JLabel readButton() {
        // Component 2 of the progress line is taken as the read button.
        return (JLabel) find(frame, ArchiveProgressLine.class, p -> true).getComponent(2);
    }

    static JProgressBar bar() {
        return find(frame, JProgressBar.class, b -> true);
    }

    static JLabel button(String tip) {
        return find(find(frame, ButtonPanel.class, p -> true), JLabel.class, l -> tip.equals(l.getToolTipText()));
    }

    static void awaitStatus(String text) {
        await(() -> onEdt(() -> text.equals(find(find(frame, Status.class, p -> true), JLabel.class, l -> true).getText())));
    }

    /** Presses a label or button with the mouse; a dialog it opens does not hold the test up. */
    static void press(JComponent component) {
        // Queued on the EDT so the test thread stays free while a modal dialog the press opens is
        // showing.
        SwingUtilities.invokeLater(() -> component.dispatchEvent(
                new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    @SuppressWarnings("unchecked")
    static <T extends Window> T awaitWindow(Class<T> type, Predicate<T> test) {
        // A one-element array carries the match out of the EDT lambda.
        Window[] found = new Window[1];
        await(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Each matching showing window overwrites the last, so the last match in
                // getWindows order is returned.
                if (type.isInstance(window) && window.isShowing() && test.test((T) window)) found[0] = window;
            }
            return found[0] != null;
        }));
        return (T) found[0];
    }

    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        // Returns null when nothing matches; callers use that as the not-found test.
        return all(root, type).stream().filter(test).findFirst().orElse(null);
    }

    /** The components of a type under root, depth first in the order they were added. */
    static <T> List<T> all(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) result.add(type.cast(child));
            // A matching container is still searched, so nested matches follow their parent.
            if (child instanceof Container) result.addAll(all((Container) child, type));
        }
        return result;
    }

    static <T> T onEdt(Callable<T> task) {
        Object[] result = new Object[1];
        try {
            // The task runs on the EDT while this thread blocks; a checked exception is wrapped,
            // and any failure, interrupts included, surfaces as AssertionError.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = task.call();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    static String getString(String key) {
        // Keys are looked up in the program's loaded language, so texts match the running
        // interface.
        return Language.getInstance().getMessages().getString(key);
    }
}
