/*
 * Drives the packaged MIDlet through an Emulator to check the currency converter. The tests cover
 * a typed rate and Restore Default Rate, and Update Rates against a local HTTP server that the
 * MIDlet reaches through the JVM's proxy properties. They also cover an unreachable server, a
 * cut-off download and a malformed file, and the rate table the parser builds. Stopping and
 * starting the same Emulator keeps its record stores, which is how persistence across a restart is
 * checked. @After stops the MIDlet and any server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Currency with manual rates, and Update Rates against the rates server stand-in. */
public class CurrencyTest {

    /**
     * JUnit makes a new test object per test, so each test gets fresh record stores.
     */
    private final Emulator app = new Emulator();
    private HttpServer server;

    @After
    public void end() throws Exception {
        app.stop();
        // Null for tests that serve nothing.
        if (server != null) server.stop(0);
    }

    /** Runs the stand-in with the given rates file and points the emulator's HTTP at it. */
    private void serve(String rates) throws Exception {
        Path file = Files.createTempFile("rates", ".txt");
        Files.write(file, rates.getBytes("UTF-8"));
        // The port actually used is read back from the server's address.
        server = RatesServer.start(0, file);
        proxy(server.getAddress().getPort());
    }

    private static void proxy(int port) {
        // Java's default HTTP proxy selection reads these properties, so the MIDlet's requests
        // reach this port whatever host they name. They stay set for later tests in the same JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Currency: amount 100 from U.S. Dollar to European Euro. */
    private void dollarsToEuros() throws Exception {
        app.open(0);
        app.press(Emulator.DOWN);
        app.type("100");
        app.press(Emulator.DOWN);
        app.choose(13);
    }

    /** Update Rates from the menu; returns the dialog's answer once the loader has finished. */
    private String updateRates() throws Exception {
        // SOFT_RIGHT opens the menu and FIRE picks the entry it opens on.
        app.press(Emulator.SOFT_RIGHT, Emulator.FIRE);
        return app.outcome("CurrencyRatesLoader");
    }

    @Test
    public void aTypedRateServesUntilRestoredAndIsKeptAfterRestart() throws Exception {
        app.start().toList();
        dollarsToEuros();
        // The built-in table's rate gives this result for 100.
        assertEquals("65.84677", app.text("converterScreen.resultField"));
        Object subMenu = app.get("converterScreen.secondarySelector.menuScreen.subMenu");
        // The live vector, so the later assertions see each change in the flags.
        Vector enabled = (Vector) app.get(subMenu, "enabledFlags");
        app.press(Emulator.SOFT_RIGHT, '2'); // the number of Restore Default Rate, disabled, leaves the menu open
        assertEquals(Boolean.FALSE, enabled.get(1));
        // The menu is still open after the disabled entry's key.
        assertEquals(Boolean.TRUE, app.get(subMenu, "enabled"));
        app.press(Emulator.SOFT_RIGHT);

        // DOWN moves to the rate field, and '#' turns it into a typed rate of 0.0, drawn in red.
        app.press(Emulator.DOWN, '#');
        assertEquals("0.0", app.text("converterScreen.rateField"));
        assertEquals("0.0", app.text("converterScreen.resultField"));
        assertEquals(0xFF0000, app.get("converterScreen.rateField.textColor"));

        app.press(Emulator.SOFT_RIGHT);
        // With a typed rate, opening the menu enables Restore Default Rate; DOWN and FIRE then
        // select it.
        assertEquals(Boolean.TRUE, enabled.get(1));
        app.press(Emulator.DOWN, Emulator.FIRE);
        assertSame(app.get("converterScreen.rateField"), app.focused()); // not the hidden menu's
        assertEquals("65.84677", app.text("converterScreen.resultField"));
        assertEquals("0.65846", app.text("converterScreen.rateField"));
        // After Restore, the rate text is back to the converter's usual color.
        assertEquals(app.get(app.load("Converter"), "textColor"), app.get("converterScreen.rateField.textColor"));
        app.press(Emulator.SOFT_RIGHT);
        assertEquals(Boolean.FALSE, enabled.get(1));
        app.press(Emulator.SOFT_RIGHT);

        // Typing 2 gives a rate of 2, so 100 converts to 200.0.
        app.type("2");
        assertEquals("200.0", app.text("converterScreen.resultField"));
        app.press(Emulator.SOFT_LEFT);
        app.stop();
        // The restart reuses the record stores, so the typed rate and its red color come back.
        app.start().toList();
        app.open(0);
        assertEquals("2.0", app.text("converterScreen.rateField"));
        assertEquals(0xFF0000, app.get("converterScreen.rateField.textColor"));
        assertEquals("200.0", app.text("converterScreen.resultField"));
    }

    @Test
    public void updateRatesLoadsTheServedTableAndKeepsItAfterRestart() throws Exception {
        // The rates file is read from a path relative to the working directory.
        serve(new String(Files.readAllBytes(new java.io.File("stubs/rates/Currencies_Data.txt").toPath()), "UTF-8"));
        app.start().toList();
        dollarsToEuros();
        assertEquals(app.string("CURR_UPD_SUCC"), updateRates());
        String size = app.get(app.load("CurrencyRatesLoader"), "instance.statusListener.statusText.text").toString();
        // The status text shows the download size, such as "3.2 Kb".
        assertTrue(size, size.matches("\\d+\\.\\d Kb"));
        // FIRE dismisses the finished dialog.
        app.press(Emulator.FIRE);
        assertEquals("85.62306", app.text("converterScreen.resultField"));
        app.press(Emulator.SOFT_LEFT);

        app.stop();
        app.start().toList();
        // After the restart, the saved currency date is read back through Preferences.
        assertEquals("2026-12-14", app.call(app.load("Preferences"), "getCurrencyDate"));
        app.open(0);
        assertEquals("85.62306", app.text("converterScreen.resultField"));
    }

    @Test
    public void updateRatesWithTheServerDownSaysSoAndKeepsTheTable() throws Exception {
        // The socket is closed when the try block ends, so nothing listens on that port and the
        // connection fails.
        try (ServerSocket free = new ServerSocket(0)) {
            proxy(free.getLocalPort());
        }
        app.start().toList();
        dollarsToEuros();
        assertEquals(app.string("INET_UNAVAILABLE"), updateRates());
        app.press(Emulator.FIRE);
        assertEquals("65.84677", app.text("converterScreen.resultField"));
    }

    @Test
    public void theParserTakesTheLastRateThatIsNotNAAndInsertsCanadianDollar() throws Exception {
        // Alpha keeps 1.5 because Tuesday is NA, Copper takes its last value 3, Plain Pound has no
        // bracketed code, and Zed Mark skips both NA values to 4.25.
        serve("Rates\r\nDate,Monday,2026-01-02\r\nCurrency,Monday,Tuesday\r\n"
                + "Alpha Dollar (AAA),1.5,NA\r\nCopper Crown (CCC),2,3\r\nPlain Pound,5,NA\r\nZed Mark (ZZZ),4.25,NA,NA\r\n");
        app.start().toList();
        dollarsToEuros();
        assertEquals(app.string("CURR_UPD_SUCC"), updateRates());
        Object[][] table = (Object[][]) ((Object[]) app.get(app.load("UnitConverter"), "unitTables"))[0];
        // Four served rows plus Canadian Dollar at rate 1. Names keep the space that stood before
        // the bracketed code.
        assertEquals(5, table.length);
        String[] names = {"Alpha Dollar ", "Canadian Dollar", "Copper Crown ", "Plain Pound", "Zed Mark "};
        double[] rates = {1.5, 1, 3, 5, 4.25};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], table[i][0]);
            assertEquals(rates[i], (Double) table[i][1], 0);
        }
        // The date is the third field of the Date line.
        assertEquals("2026-01-02", app.call(app.load("Preferences"), "getCurrencyDate"));

        // Another type has no rate row, so the five-currency table plays no part in it.
        app.press(Emulator.FIRE, Emulator.SOFT_LEFT);
        app.open(3);
        app.choose(7);
        app.press(Emulator.DOWN);
        app.type("1");
        app.press(Emulator.DOWN);
        app.choose(3);
        assertEquals("1.60934", app.text("converterScreen.resultField"));
    }

    @Test
    public void aDownloadCutOffMidwayIsRefusedLikeAnUnreachableServer() throws Exception {
        // A backlog of 1 on loopback is enough for the single connection.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        proxy(socket.getLocalPort());
        new Thread(() -> {
            // Closing the client after one write drops the connection before the terminating
            // zero-length chunk.
            try (ServerSocket server = socket; Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                while (!request.readLine().isEmpty()) ;
                String rates = "Rates\r\nDate,Monday,2026-01-02\r\nCurrency,Monday\r\nAlpha Dollar (AAA),1.5\r\nCopper Crown (CCC),2\r\n";
                // One chunk, and the connection drops before the rest.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                        + Integer.toHexString(rates.length()) + "\r\n" + rates + "\r\n").getBytes("UTF-8"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        app.start().toList();
        dollarsToEuros();
        assertEquals(app.string("INET_UNAVAILABLE"), updateRates());
        // The date stays "0", as it is before any update.
        assertEquals("0", app.call(app.load("Preferences"), "getCurrencyDate"));
    }

    @Test
    public void aMalformedRatesFileIsRefusedLikeAnUnreachableServer() throws Exception {
        // A body that has none of the lines a rates table has.
        serve("no rates here\r\n");
        app.start().toList();
        dollarsToEuros();
        assertEquals(app.string("INET_UNAVAILABLE"), updateRates());
        assertEquals("0", app.call(app.load("Preferences"), "getCurrencyDate"));
        app.press(Emulator.FIRE);
        assertEquals("65.84677", app.text("converterScreen.resultField"));
    }
}
