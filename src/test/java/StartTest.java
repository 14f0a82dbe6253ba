/*
 * Covers the first launch, which must create four record stores and a 16-record SettingsStore
 * holding today's day and the version. It then shows the main list under the trial banner, and the
 * test goes on through the purchase prompt, the soft menu and Exit. The other tests stop after a
 * first start, edit a SettingsStore record from outside and start again. They then check either
 * that the edited begin day is read back, or that a changed version makes the app measure the
 * BenchmarkStore flag anew. Each test has its own Emulator, which is stopped after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The first start, the main screen with its banner and menu, Exit, and a second start. */
public class StartTest {

    private final Emulator app = new Emulator();

    @After
    public void end() throws Exception {
        app.stop();
    }

    @Test
    public void firstStartShowsTheListUnderTheTrialBannerAndExitEnds() throws Exception {
        app.start();
        // Record store names come back in no set order, so they are sorted before the comparison.
        assertEquals(Arrays.asList("BenchmarkStore", "CurrencyStore", "SettingsStore", "manualCurrencyStore"),
                sorted(app.stores.listRecordStores()));
        assertEquals(16, app.stores.openRecordStore("SettingsStore", false).getNumRecords());
        // Record 5 holds the begin day as decimal text in days since the epoch, and record 6 holds
        // the version string.
        assertEquals("" + System.currentTimeMillis() / 86400000L, app.record("SettingsStore", 5));
        assertEquals("1.0.0", app.record("SettingsStore", 6));

        Class navigation = app.load("NavigationController");
        Object list = app.get(navigation, "typeList");
        assertEquals(Arrays.asList("Currency", "Size", "Temperature", "Length", "Weight", "Area", "Volume", "Speed", "Power", "Torque"),
                app.get(list, "labels"));
        Object banner = app.get(navigation, "trialBanner");
        assertEquals(app.string("THIS_IS_TRIAL"), app.get(banner, "content.text").toString());
        // At first start the banner's content holds focus and the menu is tiled. FIRE then
        // dismisses the banner and untiles the menu.
        assertSame(app.get(banner, "content"), app.focused());
        assertTrue((Boolean) app.get(navigation, "mainMenu.menu.tiled"));

        app.press(Emulator.FIRE);
        assertFalse((Boolean) app.get(banner, "enabled"));
        assertFalse((Boolean) app.get(navigation, "mainMenu.menu.tiled"));
        app.press(Emulator.SOFT_RIGHT); // No, in the purchase prompt that follows the banner
        assertSame(list, app.focused());
        // Two DOWNs from the first entry select index 2, which shows that the list takes keys once
        // the prompt is gone.
        app.press(Emulator.DOWN, Emulator.DOWN);
        assertEquals(2, app.call(list, "getSelectedIndex"));

        app.press(Emulator.SOFT_RIGHT);
        Object submenu = app.get(navigation, "mainMenu.menu.subMenu");
        Vector labels = new Vector();
        // Labels are trimmed before comparing, so any padding around them does not matter.
        for (Object item : (Vector) app.get(submenu, "items")) labels.add(app.call(item, "getLabel").toString().trim());
        assertEquals(Arrays.asList("Settings", "Controls", "Register", "About", "Exit"), labels);
        assertEquals("Select", app.call(((Vector) app.get(navigation, "mainMenu.menu.tabs")).get(0), "getLabel").toString().trim());
        // From the first item, UP wraps to the last item, Exit, so UP and then FIRE ends the
        // MIDlet.
        app.press(Emulator.UP, Emulator.FIRE);
        assertFalse(app.running());
    }

    @Test
    public void secondStartReadsTheStoredSettings() throws Exception {
        app.start().stop();
        long day = System.currentTimeMillis() / 86400000L - 3;
        // The begin day is moved three days back between runs. The second start must read it
        // rather than write today's day, and it must not add records.
        app.setRecord("SettingsStore", 5, "" + day);
        app.start();
        assertEquals("" + day, app.call(app.load("Preferences"), "getBeginDay"));
        assertEquals(16, app.stores.openRecordStore("SettingsStore", false).getNumRecords());
    }

    @Test
    public void anotherVersionMeasuresTheSlowFlagAgainIntoItsOneRecord() throws Exception {
        app.start().stop();
        // A stored version other than the app's makes the next start measure the device again. The
        // store still holds one record, whose first byte is 1 for a slow device and 0 otherwise.
        app.setRecord("SettingsStore", 6, "0.9");
        app.start();
        javax.microedition.rms.RecordStore flag = app.stores.openRecordStore("BenchmarkStore", false);
        assertEquals(1, flag.getNumRecords());
        assertEquals((Boolean) app.call(app.load("Preferences"), "isSlowDevice") ? 1 : 0, flag.getRecord(1)[0]);
    }

    private static java.util.List sorted(String[] names) {
        // Sorts the array in place and returns a list view of it.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
