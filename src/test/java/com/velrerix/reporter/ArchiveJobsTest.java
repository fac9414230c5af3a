/*
 * Runs the program's archive jobs end to end. Each test starts a separate Java process from
 * stubs/DibusDevice.java that serves a generated archive file. The test then points one shared
 * ControllerApp at that process's port and checks records, previews, reads, stops and clears
 * against the generated lines. The program starts once for the class under a temporary user.home,
 * so its settings, logs and archive folders land there. Archive events reach the tests through the
 * listener, which stores them in volatile fields and a concurrent map that tests poll with await.
 */
package com.velrerix.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.types.Const;
import com.velrerix.reporter.controller.ControllerApp;
import com.velrerix.reporter.model.ModelApp;
import com.velrerix.reporter.settings.Settings;
import com.velrerix.reporter.view.Status;
import com.velrerix.reporter.view.builder.ExchangeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import jssc.SerialPortList;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The archive jobs, run by the program's controller against the device stand-in in stubs/.
 */
public class ArchiveJobsTest {

    static ControllerApp controller;
    static File home;
    /**
     * Volatile so that values the listener writes are seen by the test thread polling them.
     */
    static volatile String header;
    static volatile boolean finished;
    /**
     * Previewed record text keyed by position; a concurrent map so the listener and the polling
     * test can touch it together.
     */
    static final Map<Long, String> looked = new ConcurrentHashMap<>();

    /** Does with the archive events what the Read panel does with them. */
    static final IListenerArchive archive = new IListenerArchive() {
        public void header(String value) { header = value; }
        public void row(long progress, String value) { controller.writeFile(value); }
        public void lookRow(long position, String value) { looked.put(position, value); }
        // finished is set only after exitFile, so read waits on it before counting the file's
        // lines.
        public void finish() { controller.exitFile(); finished = true; }
    };

    Process standIn;
    List<String> lines;

    @BeforeClass
    public static void start() throws Exception {
        // The program places settings.json, LOG and Archive under user.home, so a fresh temporary
        // home keeps earlier runs out of the checks.
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        tetra_reporter.main(new String[] {"-debug"});
        controller = new ControllerApp();
        controller.initSwop(archive);
        // the line opens on a thread of its own; a person needs longer than that to reach a panel
        Thread.sleep(1000);
    }

    @After
    public void stopStandIn() throws Exception {
        if (standIn == null) return;
        // Waiting for the exit ensures the process is gone before the next test starts its own.
        standIn.destroy();
        standIn.waitFor();
    }

    /** Starts the stand-in with a header and the given number of records and returns its port. */
    int standIn(int records, String... options) throws Exception {
        lines = new ArrayList<>();
        lines.add("Time\tValue");
        for (int i = 1; i <= records; i++) {
            lines.add("12:" + i + "\t" + i * 1.5);
        }
        File file = File.createTempFile("archive", ".txt", home);
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        // Runs the device class from source with this test's class path, passing 0 and the archive
        // file, then any options.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "stubs/DibusDevice.java", "0", file.getPath()));
        command.addAll(Arrays.asList(options));
        standIn = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The first line the process prints is parsed as its port. Because stderr is merged, an
        // error printed first would make this parse fail.
        return Integer.parseInt(new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine().trim());
    }

    static void connect(int port, boolean express, int records) throws InterruptedException {
        connect(ExchangeData.InterfaceExchange.ETHERNET, "127.0.0.1", port, express, records);
    }

    /** Points the program at the stand-in, as the address and interface panels do. */
    static void connect(ExchangeData.InterfaceExchange type, String arg1, int arg2, boolean express, int records)
            throws InterruptedException {
        // The address mode comes from express. The one-second pause separates this change from the
        // exchange change that follows.
        controller.setAddress(express, true, null);
        Thread.sleep(1000);
        // Only type, arg1 and arg2 of the controller's exchange are changed before it is applied
        // again.
        ExchangeData exchange = controller.getExchange();
        exchange.setType(type);
        exchange.setArg1(arg1);
        exchange.setArg2(arg2);
        controller.setExchange(exchange);
        // Connected means the status is STOP and the device reports the expected record count; a
        // device with no archive is awaited with 0.
        await(() -> controller.getStatus() == Status.StatusKey.STOP && controller.recordCount() == records);
    }

    static void await(BooleanSupplier condition) {
        // Polls every 50 ms and fails the test once 60 seconds pass without the condition holding.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** The lines of the file being read into; none while it is missing or half written. */
    static List<String> csv() {
        try {
            return Files.readAllLines(new File(Settings.getPathReporter()).toPath(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // A missing or unreadable file counts as empty, so callers that poll simply keep
            // waiting.
            return new ArrayList<>();
        }
    }

    /** Starts reading records start..stop as the read button does. */
    static void startRead(long start, long stop) {
        // Cleared first, so the await in read waits for this read's finish and not an earlier one.
        finished = false;
        controller.startRead(new File(home, "Archive").getPath(), start, stop);
        // createFile comes after startRead, so rows can reach writeFile before the header;
        // rowsAnsweredBeforeTheHeaderAreWrittenOnce covers that order.
        controller.createFile(header);
    }

    /** Reads records start..stop and returns the file's lines. */
    List<String> read(long start, long stop) throws Exception {
        startRead(start, stop);
        await(() -> finished);
        // The range is inclusive and one header line is added, so reading 4..33 expects 33 - 4 + 2
        // = 31 lines.
        await(() -> csv().size() == stop - start + 2);
        // The pause lets any duplicated or extra line reach the file before the final comparison.
        Thread.sleep(300);
        return csv();
    }

    List<String> expected(int start, int stop) {
        // Since line i is record i, subList(start, stop + 1) takes records start..stop;
        // expected(4, 33) is the header plus records 4 to 33.
        List<String> result = new ArrayList<>(lines.subList(start, stop + 1));
        result.add(0, lines.get(0));
        return result;
    }

    @Test
    public void ethernetInterfaceConnectsAndShowsBlock() throws Exception {
        int port = standIn(7, "--name", "USR_04", "--block", "4");
        connect(port, false, 7);
        assertEquals("USR_04", controller.getDevice().getParameter(27));
        assertEquals("4", controller.getDevice().getParameter(28));
        String json = new String(Files.readAllBytes(new File(home, "TETRA/TETRA_Reporter/settings.json").toPath()), "UTF-8");
        // The saved settings must hold the port as arg2, directly followed by the ETHERNET
        // connection type in the file's indented layout.
        assertTrue(json.contains("\"arg2\": " + port + ",\n        \"connection_type\": \"ETHERNET\""));
    }

    @Test
    public void reconnectingLeavesNoThreadsBehind() throws Exception {
        int port = standIn(3);
        connect(port, false, 3);
        // Threads from default executor factories are named "pool-…". After two more reconnects,
        // their count must fall back to this level.
        long before = executorThreads();
        connect(port, false, 3);
        connect(port, false, 3);
        await(() -> executorThreads() <= before);
    }

    @Test
    public void applyingAgainDoesNotRestartTheLine() throws Exception {
        int port = standIn(3);
        for (int i = 0; i < 6; i++) {
            connect(port, true, 3);
        }
        // Counted after six applies of the same settings; no new line start may be logged during
        // the next twelve seconds.
        long before = lineStarts();
        Thread.sleep(12000);
        assertEquals(before, lineStarts());
    }

    /** How many times the connections log says a line was started; a reconnect starts it again. */
    static long lineStarts() throws IOException {
        File log = new File(home, "TETRA/TETRA_Reporter/LOG/connections/LOG.txt");
        // ISO-8859-1 maps every byte to a character, so the log reads without decoding errors.
        return Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1).stream().filter(line -> line.contains("] Init ")).count();
    }

    static long executorThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void previewShowsTheRecordsText() throws Exception {
        connect(standIn(9), false, 9);
        // Keys are expected one above the argument: preview(5) yields key 6 with lines.get(6), and
        // preview(0) yields key 1 with lines.get(1).
        controller.preview(5);
        controller.preview(0);
        await(() -> looked.containsKey(1L));
        assertEquals(lines.get(6), looked.get(6L));
        assertEquals(lines.get(1), looked.get(1L));
    }

    @Test
    public void readWritesHeaderOnceAndTheRangeInOrder() throws Exception {
        connect(standIn(40, "--name", "Block:1"), false, 40);
        List<String> csv = read(4, 33);
        assertEquals(expected(4, 33), csv);
        // The file lands under Archive in a folder of 4-2-2 digit groups, named by three two-digit
        // groups and the block name with its colon dropped.
        assertTrue(Settings.getPathReporter().matches(".*/Archive/\\d{4}\\.\\d\\d\\.\\d\\d/\\d\\d_\\d\\d_\\d\\d_Block1\\.csv"));
    }

    @Test
    public void rowsAnsweredBeforeTheHeaderAreWrittenOnce() throws Exception {
        // A separate model with a fixed output path receives a row before its header, the order
        // startRead followed by createFile allows.
        ModelApp model = new ModelApp();
        Settings.setPathReporter(new File(home, "early.csv").getPath());
        model.writeFile("12:1\t1.5");
        model.createFile("Time\tValue");
        model.exitFile();
        await(() -> csv().size() >= 2);
        Thread.sleep(300);
        assertEquals(Arrays.asList("Time\tValue", "12:1\t1.5"), csv());
    }

    @Test
    public void expressReadWritesTheSameRange() throws Exception {
        connect(standIn(41), true, 41);
        assertEquals(expected(4, 33), read(4, 33));
    }

    @Test
    public void stopEndsTheReadAndKeepsWhatWasRead() throws Exception {
        connect(standIn(3000), true, 3000);
        startRead(1, 3000);
        await(() -> csv().size() > 30);
        controller.stopRead();
        controller.exitFile();
        // After the stop, the file is sampled twice a second apart and must not change between
        // samples.
        Thread.sleep(1000);
        List<String> csv = csv();
        Thread.sleep(1000);
        assertEquals(csv, csv());
        assertTrue(csv.size() < 3001);
        // What was written must be the header plus records 1 to size - 1 in order, with nothing
        // skipped or repeated.
        assertEquals(expected(1, csv.size() - 1), csv);
        assertTrue(!finished);
    }

    @Test
    public void clearEmptiesTheArchive() throws Exception {
        connect(standIn(12), false, 12);
        controller.clear();
        await(() -> controller.recordCount() == 0);
    }

    @Test
    public void deviceWithoutArchiveHasNoRecords() throws Exception {
        // Connected with 0 records expected; the device's reply is then shown as the
        // unsupported-command text in parameter 253.
        connect(standIn(5, "--no-archive"), false, 0);
        await(() -> Const.TypeMessageAnswer.UNSUPORTED_COMMAND.toString().equals(controller.getDevice().getParameter(253)));
    }

    @Test
    public void serialPortReadsThroughAPseudoTerminal() throws Exception {
        Assume.assumeTrue(new File("/usr/bin/socat").exists());
        int port = standIn(6);
        String tty = "/dev/ttyS77";
        // socat links a raw pseudo-terminal at the tty path to the device's TCP port, so the
        // serial interface reaches the same process.
        Process socat = new ProcessBuilder("socat", "pty,link=" + tty + ",raw,echo=0", "tcp:127.0.0.1:" + port).start();
        try {
            // The port is used only once jssc lists it.
            await(() -> Arrays.asList(SerialPortList.getPortNames()).contains(tty));
            connect(ExchangeData.InterfaceExchange.SERIAL_PORT, tty, 9600, false, 6);
            assertEquals(expected(2, 5), read(2, 5));
        } finally {
            socat.destroy();
        }
    }
}
