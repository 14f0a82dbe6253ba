/*
 * Walks the menu screens with simulated keys. Settings switches the interface language, Controls
 * shows the help texts, and About shows the version and a link; Localizer's mapping between locale
 * codes and language ids is also checked directly. menu() opens the soft menu and selects an item
 * by its position, so every call depends on the order Settings, Controls, Register, About, Exit.
 * labels(), helpTexts() and strings() each turn screen contents or expected localized strings into
 * one comparable string. Each test has its own Emulator, which is stopped after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;

/** Settings (the interface language), Controls and About, from the menu. */
public class ScreensTest {

    private final Emulator app = new Emulator();

    @After
    public void end() throws Exception {
        app.stop();
    }

    /** Menu, then the item at that place in it: Settings, Controls, Register, About, Exit. */
    private void menu(int item) throws Exception {
        app.press(Emulator.SOFT_RIGHT);
        // item counts DOWN presses from the first entry, so menu(3) lands on About; inserting a
        // menu item would shift every call.
        for (int i = 0; i < item; i++) app.press(Emulator.DOWN);
        app.press(Emulator.FIRE);
    }

    private Object labels() throws Exception {
        // toString of the labels gives the bracketed, comma-separated form that the assertions
        // compare with.
        return app.get(app.load("NavigationController"), "typeList.labels").toString();
    }

    private String helpTexts() throws Exception {
        Class help = app.load("HelpScreen");
        // Joins the three help labels with '|', in the same form strings() builds from the
        // enter_dec, negative_enter and delete keys.
        return app.call(app.get(help, "enterLabel"), "getText") + "|" + app.call(app.get(help, "negativeEnterLabel"), "getText")
                + "|" + app.call(app.get(help, "deleteLabel"), "getText");
    }

    private String strings(String... keys) throws Exception {
        StringBuilder all = new StringBuilder();
        // A '|' goes before every text except the first; for example, keys a and b give "A|B",
        // where A and B are their looked-up texts.
        for (String key : keys) all.append(all.length() > 0 ? "|" : "").append(app.string(key));
        return all.toString();
    }

    @Test
    public void settingsSwitchesTheLanguageEverywhereAndKeepsItAfterRestart() throws Exception {
        app.start().toList();
        // Opening and leaving Controls first builds the help screen in English. Because that
        // screen is reused, the German check on its texts later shows that the switch reaches a
        // screen already built.
        menu(1);
        app.press(Emulator.SOFT_LEFT);

        menu(0);
        // Language index 2 is German, the same id that Localizer gives for de in the last test.
        app.choose(2);
        assertEquals("Deutsch", app.text("languageScreen.languageList"));
        app.press(Emulator.SOFT_LEFT);
        // All ten type labels change at once, and focus returns to the main list.
        assertEquals("[W\u00e4hrung, Gr\u00f6\u00dfen, Temperatur, L\u00e4nge, Gewicht, Fl\u00e4che, Volumen, Geschwindigkeit, Leistung, Drehmoment]", labels());
        assertSame(app.get(app.load("NavigationController"), "typeList"), app.focused());
        menu(1);
        assertEquals(strings("enter_dec", "negative_enter", "delete"), helpTexts());
        assertTrue(helpTexts().startsWith("Um den dezimalen Punkt"));
        app.press(Emulator.DOWN); // the German texts are longer than the pane
        // The offset only grows past 0 if the content is taller than the pane.
        assertTrue((Integer) app.get(app.load("HelpScreen"), "scrollPane.offset") > 0);
        app.press(Emulator.SOFT_LEFT);

        app.stop();
        // The language id is persisted as the first byte of record 3 of SettingsStore, read here
        // directly while the app is stopped.
        assertEquals(2, app.stores.openRecordStore("SettingsStore", false).getRecord(3)[0]);
        // A restart comes up in German from that record alone.
        app.start().toList();
        assertEquals("[W\u00e4hrung, Gr\u00f6\u00dfen, Temperatur, L\u00e4nge, Gewicht, Fl\u00e4che, Volumen, Geschwindigkeit, Leistung, Drehmoment]", labels());
    }

    @Test
    public void cancelInSettingsKeepsTheLanguage() throws Exception {
        app.start().toList();
        menu(0);
        app.choose(2);
        // SOFT_RIGHT leaves without applying the choice: the id stays 0 and the English labels
        // remain, even though German was highlighted.
        app.press(Emulator.SOFT_RIGHT);
        assertEquals(0, app.call(app.load("Preferences"), "getLanguageId"));
        assertEquals("[Currency, Size, Temperature, Length, Weight, Area, Volume, Speed, Power, Torque]", labels());
        assertSame(app.get(app.load("NavigationController"), "typeList"), app.focused());
    }

    @Test
    public void controlsShowsTheHelpAndReturns() throws Exception {
        app.start().toList();
        menu(1);
        assertEquals(strings("enter_dec", "negative_enter", "delete"), helpTexts());
        // The screen object is kept so that the second visit can be shown to reuse it; leaving
        // disables it and re-enables the main menu.
        Object screen = app.get(app.load("HelpScreen"), "helpScreen");
        app.press(Emulator.SOFT_LEFT);
        assertFalse((Boolean) app.get(screen, "enabled"));
        assertTrue((Boolean) app.get(app.load("NavigationController"), "mainMenu.menu.enabled"));
        assertSame(app.get(app.load("NavigationController"), "typeList"), app.focused());
        menu(1);
        assertSame(screen, app.get(app.load("HelpScreen"), "helpScreen"));
        assertTrue((Boolean) app.get(screen, "enabled"));
    }

    @Test
    public void aboutShowsTheVersionAndShowMoreOpensTheLinkAndEnds() throws Exception {
        app.start().toList();
        menu(3);
        // The title ends in the version, the same 1.0.0 that StartTest finds stored in record 6.
        assertTrue(app.text("aboutScreen.titleLabel").endsWith(" 1.0.0"));
        app.press(Emulator.SOFT_LEFT);
        assertSame(app.get(app.load("NavigationController"), "typeList"), app.focused());

        menu(3);
        // On the second visit the download link has focus and Show more is enabled. SOFT_RIGHT
        // then requests the link's URL and the MIDlet ends.
        assertSame(app.get("aboutScreen.downloadLink"), app.focused());
        assertTrue((Boolean) app.get("aboutScreen.showMoreCommand.enabled"));
        app.press(Emulator.SOFT_RIGHT);
        assertEquals("http://vendor.example/java", app.requestedUrl);
        assertFalse(app.running());
    }

    @Test
    public void localesMapToLanguagesAndMissingKeysComeBackAsTheyAre() throws Exception {
        Class localizer = app.start().load("Localizer");
        Class preferences = app.load("Preferences");
        // Pairs of locale code and expected id: it gives 3, ru 1 and de 2, while an unknown code
        // gives 0, the same id as EN.
        String[] codes = {"it", "ru", "de", "xx", "EN"};
        int[] ids = {3, 1, 2, 0, 0};
        for (int i = 0; i < codes.length; i++) {
            app.call(localizer, "setLocale", codes[i]);
            assertEquals(codes[i], ids[i], app.call(preferences, "getLanguageId"));
        }
        // The mapping also runs back from id 1 to ru, and a missing key comes back unchanged as
        // its own text.
        app.call(preferences, "setLanguageId", 1);
        assertEquals("ru", app.call(localizer, "getLanguageCode"));
        assertEquals("NO_SUCH_KEY", app.call(localizer, "getString", "NO_SUCH_KEY"));
    }
}
