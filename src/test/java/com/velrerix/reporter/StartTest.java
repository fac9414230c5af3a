/*
 * Starts the application through its main entry point in a throwaway home folder and checks its
 * command-line handling. The first test runs main twice in order. Without arguments it must stop
 * with a HeadlessException before writing anything. With -debug it must return and leave a default
 * settings.json and app.properties under that home. The second test feeds option pairs to
 * ArgumentProcessor and records what its listener receives.
 */
package com.velrerix.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;

import com.velrerix.reporter.cmd.ArgumentListener;
import com.velrerix.reporter.cmd.ArgumentProcessor;

import org.junit.Test;

/**
 * Starts the program as a user would, headless, with a home folder of its own.
 */
public class StartTest {

    @Test
    public void startsOnlyWithDebugAndWritesDefaultSettings() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The property is global to the JVM and is never restored, so later tests in the same run
        // see this home too.
        System.setProperty("user.home", home.getPath());
        File settings = new File(home, "TETRA/TETRA_Reporter/settings.json");

        // without md5.m the checksum dialog comes up before any settings are read
        try {
            tetra_reporter.main(new String[0]);
            fail("the checksum check let the program start");
        } catch (HeadlessException ex) {
            assertFalse(settings.exists());
        }

        tetra_reporter.main(new String[] {"-debug"});
        String json = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
        assertTrue(json.contains("\"name\": \"Connection\""));
        assertTrue(json.contains("\"connection_type\": \"SERIAL_PORT\""));
        String props = new String(Files.readAllBytes(new File(home, "TETRA/TETRA_Reporter/app.properties").toPath()), "UTF-8");
        assertTrue(props.contains("PATH="));
        assertEquals("Версия библиотеки 1.1.0 (17.12.2026)", new com.velrerix.reporter.model.ModelApp().getVersion());
    }

    @Test
    public void logOptionsChooseLevelAndOutput() {
        // Slot 0 holds the last level and slot 1 the last output; an array lets the anonymous
        // listener write through a final local.
        final Object[] chosen = new Object[2];
        ArgumentListener listener = new ArgumentListener() {
            public void debugMode() {}
            public void logLevel(ArgumentProcessor.LogLevel level) { chosen[0] = level; }
            public void distLogOut(ArgumentProcessor.DistLogOut type) { chosen[1] = type; }
        };
        new ArgumentProcessor(listener, new String[] {"-f", "-file"});
        assertEquals(ArgumentProcessor.LogLevel.FATAL, chosen[0]);
        assertEquals(ArgumentProcessor.DistLogOut.FILE, chosen[1]);
        // The same listener is reused, so these calls overwrite both slots.
        new ArgumentProcessor(listener, new String[] {"-d", "-c"});
        assertEquals(ArgumentProcessor.LogLevel.DEBUG, chosen[0]);
        assertEquals(ArgumentProcessor.DistLogOut.CONSOLE, chosen[1]);
    }
}
