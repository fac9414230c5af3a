/*
 * Checks two jobs of the button row. The first is the language button, whose presses rotate the
 * stored LANGUAGE property read at the next start without touching other properties. The second is
 * the update check, which must return version fields only when the server's version is newer. The
 * program starts once under a temporary home, so the properties it writes stay there.
 */
package com.velrerix.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.velrerix.reporter.app.ver;
import com.velrerix.reporter.controller.ControllerApp;
import com.velrerix.reporter.settings.Property;
import com.velrerix.reporter.settings.Settings;
import com.velrerix.reporter.view.ButtonPanel;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The language and update buttons of the button row.
 */
public class ButtonPanelTest {

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        tetra_reporter.main(new String[] {"-debug"});
    }

    @Test
    public void languageButtonCyclesTheLanguagesForTheNextStart() {
        // Component 0 of a new panel is taken as the language button.
        Component language = new ButtonPanel(new ControllerApp()).getComponent(0);
        ResourceBundle base = ResourceBundle.getBundle("com.velrerix.reporter.res.lang.language", Locale.ROOT);
        // a reports folder whose name holds another key stays as it is
        Property.writeProperty("PATH", "/srv/LANGUAGE/reports", "");
        // Each press must move the stored code to the next one in this order.
        for (String code : new String[] {"en", "ua", "ru"}) {
            try {
                // The property is expected to be written before the restart notice, so the checks
                // still hold when the notice throws without a screen.
                language.dispatchEvent(new MouseEvent(language, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            } catch (HeadlessException ex) {
                // the notice about the restart needs a screen
            }
            assertEquals(code, Property.loadProperty().get("LANGUAGE"));
            assertEquals("/srv/LANGUAGE/reports", Property.loadProperty().get("PATH"));
            // Settings are read again so getLocale reflects the stored code, as at a new start.
            Settings.getInstance().readProperty();
            Locale next = Settings.getInstance().getLocale();
            ResourceBundle bundle = ResourceBundle.getBundle("com.velrerix.reporter.res.lang.language", next);
            assertEquals(code, bundle.getLocale().getLanguage());
            // Every translation must carry exactly the root bundle's keys, so no message is
            // missing in any language.
            assertEquals(base.keySet(), bundle.keySet());
        }
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        // Bound to loopback with port 0, so the system picks a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] versions = {"1.0.1", "1.0.0", "0.9.9"};
        for (String version : versions) {
            // Each version is split into the three XML fields; for example, 1.0.1 gives main 1,
            // sub 0 and build 1.
            String[] part = version.split("\\.");
            byte[] xml = ("<info><mainversion>" + part[0] + "</mainversion><subversion>" + part[1]
                    + "</subversion><build>" + part[2] + "</build><date>01.01.2027</date></info>").getBytes(StandardCharsets.UTF_8);
            server.createContext("/" + version, exchange -> {
                exchange.sendResponseHeaders(200, xml.length);
                exchange.getResponseBody().write(xml);
                exchange.close();
            });
        }
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Only the newer version returns its fields; the equal version, as the about test
            // expects it, and the older one return null.
            assertEquals("1", ver.getVersionOutDate(url + "1.0.1").get("build"));
            assertNull(ver.getVersionOutDate(url + "1.0.0"));
            assertNull(ver.getVersionOutDate(url + "0.9.9"));
        } finally {
            server.stop(0);
        }
    }
}
