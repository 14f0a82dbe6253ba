/*
 * Drives the MIDlet through key presses and reflective reads to check registration, the seven-day
 * trial and the SMS purchase path. JUnit builds a new instance, and so a new Emulator, for every
 * test, and end() stops it afterwards. register() opens the registration panel, submits the digits
 * and returns the answer shown. list() fetches the main list so that focus can be compared with
 * it. Begin days are counted in whole days since the epoch, the same unit that today uses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Register, the trial's expiry and buying by SMS. No key is ever made. */
public class LicenseTest {

    private final Emulator app = new Emulator();
    /**
     * Whole days since the epoch in UTC; for example, 172800000 ms gives day 2.
     */
    private final long today = System.currentTimeMillis() / 86400000L;

    @After
    public void end() throws Exception {
        app.stop();
    }

    private Object list() throws Exception {
        return app.get(app.load("NavigationController"), "typeList");
    }

    /** Register from the menu, the code typed, Done; returns the answer, which FIRE dismisses. */
    private String register(String digits) throws Exception {
        // Opens the third item of the soft menu, which is Register.
        app.press(Emulator.SOFT_RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertSame(app.get("settingsScreen.panel"), app.focused());
        app.type(digits);
        // SOFT_LEFT submits the code. The answer then holds focus, so its text is read before it
        // is dismissed.
        app.press(Emulator.SOFT_LEFT);
        String answer = app.call(app.focused(), "getText").toString();
        app.press(Emulator.FIRE);
        // Focus must be back on the main list, so that the next call starts from the same screen.
        assertSame(list(), app.focused());
        return answer;
    }

    @Test
    public void registerRefusesWrongCodesAndStoresNone() throws Exception {
        app.start().toList();
        // Eight digits that are not a valid key, an empty code and digits with a '*' all get the
        // same refusal.
        assertEquals(app.string("CODE_INCORRECT"), register("12345678"));
        assertEquals(app.string("CODE_INCORRECT"), register(""));
        assertEquals(app.string("CODE_INCORRECT"), register("1234*5678"));
        app.press(Emulator.SOFT_RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        app.type("12");
        app.hold('*'); // the minus sign, in a field with no length limit
        app.type("3");
        // The minus goes to the front, not to where it was pressed: 12, minus, 3 reads -123.
        assertEquals("-123", app.text("settingsScreen.panel"));
        // Leaves with SOFT_RIGHT instead of submitting with SOFT_LEFT.
        app.press(Emulator.SOFT_RIGHT);
        // The serial stays the bare prefix both in Preferences and in record 4 of SettingsStore,
        // and the menu still offers Register.
        assertEquals("XXXX-", app.call(app.load("Preferences"), "getSerialNumber"));
        assertEquals("XXXX-", app.record("SettingsStore", 4));
        Vector items = (Vector) app.get(app.load("NavigationController"), "mainMenu.menu.subMenu.items");
        assertEquals(app.string("REGISTER"), app.call(items.get(2), "getLabel").toString().trim());
    }

    @Test
    public void isValidKeyRefusesAShortKeyAnotherPrefixAndABadChecksum() throws Exception {
        // Refused in turn: the prefix alone, seven digits, another prefix, and the right shape
        // whose check fails.
        Class checker = app.start().load("LicenseChecker");
        assertFalse((Boolean) app.call(checker, "isValidKey", "XXXX-"));
        assertFalse((Boolean) app.call(checker, "isValidKey", "XXXX-1234567"));
        assertFalse((Boolean) app.call(checker, "isValidKey", "YYYY-12345678"));
        assertFalse((Boolean) app.call(checker, "isValidKey", "XXXX-12345678"));
    }

    @Test
    public void afterSevenDaysSelectShowsTheExpiredBannerAndItsPromptOffersExit() throws Exception {
        app.start().toList();
        Class preferences = app.load("Preferences");
        Class units = app.load("UnitConverter");
        // The trial boundary: a begin day seven days back is still valid, and eight days back has
        // expired.
        app.call(preferences, "setBeginDay", "" + (today - 7));
        assertFalse((Boolean) app.call(units, "isRateExpired"));
        app.call(preferences, "setBeginDay", "" + (today - 8));
        assertTrue((Boolean) app.call(units, "isRateExpired"));

        // Index 3 is Length. On an expired trial, opening it shows the expired banner, and the
        // converter screen is never built.
        app.open(3);
        assertNull(app.get("converterScreen"));
        assertEquals(app.string("VERSION_EXPIRED"), app.call(app.focused(), "getText").toString());
        app.press(Emulator.FIRE);
        // The prompt after the banner has an exit command with this fixed label. SOFT_RIGHT runs
        // it, and the MIDlet stops.
        assertEquals("\u0412\u044b\u0445\u043e\u0434", app.get(app.load("LicenseScreen"), "exitCommand.text").toString());
        app.press(Emulator.SOFT_RIGHT);
        assertFalse(app.running());
    }

    @Test
    public void buyingBySmsEndsNotSentAndChangesNothing() throws Exception {
        // FIRE dismisses the first-start banner and brings up the purchase prompt, which SOFT_LEFT
        // accepts below.
        app.start().press(Emulator.FIRE);
        app.call(app.load("Preferences"), "setBeginDay", "" + (today - 3)); // stored once the MIDlet hears the attempt is over
        app.press(Emulator.SOFT_LEFT);
        // The send ends in this fixed not-sent message.
        assertEquals("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043d\u0435 \u0431\u044b\u043b\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e.",
                app.outcome("SmsSender"));
        app.press(Emulator.FIRE);
        assertSame(list(), app.focused());
        // The failed purchase changes nothing. The menu stays untiled, the begin day keeps the
        // value set above, the serial stays bare and the setting is not valid.
        assertFalse((Boolean) app.get(app.load("NavigationController"), "mainMenu.menu.tiled"));
        assertEquals("" + (today - 3), app.record("SettingsStore", 5));
        assertEquals("XXXX-", app.record("SettingsStore", 4));
        assertFalse((Boolean) app.call(app.load("UnitConverter"), "isSettingValid"));
    }
}
