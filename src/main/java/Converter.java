/*
 * Entry point of a MIDP unit converter that builds the shared display canvas, loads or first-time
 * seeds the stored settings, styles the widget toolkit and hands control to NavigationController.
 * Each show method follows the same order: disable and repaint the widget being left, reuse the
 * target screen or build it again when the language id differs from the one it was built with,
 * then move focus and repaint. The static canvas, font, colours and styleTabMenu are read by the
 * other screens. pauseApp and destroyApp both write the settings records.
 */
import com.torvibex.GDI.BitmapFont;
import com.torvibex.GDI.DeviceCheck;
import com.torvibex.GDI.DisplayCanvas;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.FrameDrawer;
import com.torvibex.GDI.ImageBox;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.RoundRectStyle;
import com.torvibex.GDI.ScrollIndicator;
import com.torvibex.GDI.TabMenu;
import com.torvibex.GDI.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Converter extends MIDlet {

/**
 * Static so other classes can reach it as Converter.canvas; it is set only in the constructor, so
 * every static helper that touches it needs the MIDlet to exist first.
 */
protected static DisplayCanvas canvas;
protected int screenWidth;
protected int screenHeight;
protected static int accentColor = 0x63B8FF;
protected static int whiteColor = 0xFFFFFF;
protected static int textColor = 0x444444;
/**
 * Resolved when the class loads, before the constructor runs, so it does not depend on anything
 * the constructor sets up.
 */
protected static BitmapFont font = FontRegistry.getFirstFont();
protected FrameDrawer background;
/**
 * One shared renderer instance that styleTabMenu gives to every tab menu.
 */
protected static FrameDrawer roundFrame = new RoundRectStyle(10, 10);
protected int borderWidth = 2;
static Converter instance;

NavigationController navigation;
ConverterScreen converterScreen;
AboutScreen aboutScreen;
SettingsScreen settingsScreen;
LanguageScreen languageScreen;
ConverterForm converterForm;

public Converter() {
    instance = this;
    UnitConverter.getIconPaths();
    //set background
    background = new BorderPainter(0x1E8CEE);
    //initialize screen buffer
    Display display = Display.getDisplay(this);
    canvas = new DisplayCanvas(display, true, true);
    
    //load settings and save defaults if failed
    String ver = getAppProperty("MIDlet-Version");
    // When loading fails, the defaults are saved under this version and the device speed is
    // measured once; later starts only read back the stored flag.
    if(! UnitConverter.loadSettings(ver)) {
        UnitConverter.saveSettings(ver);
        //devices with few alpha levels count as slow
        if(display.numAlphaLevels() <= 2) UnitConverter.writeBenchmarkFlag(true);
        else UnitConverter.writeBenchmarkFlag(DeviceCheck.isSlowFill(canvas.getWidth(), canvas.getHeight()));
    } else {
        UnitConverter.readBenchmarkFlag();
    }
     
    // Copied once after the canvas exists; ConverterForm and NavigationController size their
    // panels from these fields.
    screenWidth = canvas.getWidth();
    screenHeight = canvas.getHeight();
    //set widget styles
    MenuScreen.setBorderWidth(borderWidth);
    ScrollIndicator.setTrackColor(0xCFCFD0);
    ScrollIndicator.setColors(0x9E9E9E, 0xAEAFAE);
    ScrollIndicator.setTranslucent(true);
    ScrollIndicator.setTrackEffect(new RoundRectStyle(4, 4));
    
    //create main menu
    drawBackground("/graphics/background.png", canvas);
    // Must come after the size fields and widget styles are set, because the controller sizes and
    // styles its menus from them.
    navigation = new NavigationController(this);
    NavigationController.mainMenu.menu.update();
}

/**
 * Covers the whole screen with an image box; if the image fails to load, the error is only printed
 * and the box is still given state 1.
 */
public static void drawBackground(String filename, DisplayCanvas screen) {
    ImageBox box = new ImageBox(screen, 0, 0, screen.getWidth(), screen.getHeight());
    try {
        box.loadImage(filename);
    } catch (IOException ex) {
        ex.printStackTrace();
    }
    box.setState((byte) 1);
}

public final void showAbout(Widget previous) {
    previous.setEnabled(false);
    previous.update();
    // A screen built under another language still holds the old strings, so it is replaced rather
    // than reused.
    if(aboutScreen == null || aboutScreen.languageId != Preferences.getLanguageId()) aboutScreen = new AboutScreen(this);
    aboutScreen.commandScreen.setEnabled(true);
    canvas.setFocus(aboutScreen.panel);
    aboutScreen.commandScreen.update();
}

public final void showConverterForm(Widget previous) {
    previous.setEnabled(false);
    previous.update();
    // languageId holds the language id from when the form was built. A different current id forces
    // a new form.
    if(converterForm == null || ConverterForm.languageId != Preferences.getLanguageId()) converterForm = new ConverterForm(this, canvas);
    canvas.setFocus(converterForm.fromField);
    converterForm.commandMenu.getMenuScreen().setEnabled(true);
    converterForm.formContainer.refresh();
    BannerPanel.drawBackground(converterForm.formContainer);
    canvas.update();
}

public final void showConverterScreen(Widget previous) {
    previous.setEnabled(false);
    previous.update();
    // Manual rates are reread on every visit, but downloaded rates are loaded only when the screen
    // is first built.
    UnitConverter.loadManualRates();
    if(converterScreen == null) {
        if(UnitConverter.hasDownloadedRates()) UnitConverter.loadCurrencyRates();
        converterScreen = new ConverterScreen(this, canvas);
    } else {
        //language has been switched
        if(converterScreen.languageId != Preferences.getLanguageId()) {
            // On a language switch only the selector labels are refreshed, and the existing screen
            // is kept.
            ConverterScreen.secondarySelector.refreshLabels();
            ConverterScreen.primarySelector.refreshLabels();
        }
        converterScreen.update();
    }
    BannerPanel.drawBackground(ConverterScreen.rootPanel);
}

public final void showLanguage(Widget previous) {
    previous.setEnabled(false);
    previous.update();
    if(languageScreen == null || languageScreen.languageId != Preferences.getLanguageId()) languageScreen = new LanguageScreen(this);
    languageScreen.frame.form.setEnabled(true);
    BannerPanel.drawBackground(languageScreen.panel);
    canvas.setFocus(languageScreen.languageList);
    canvas.update();
}

public final void showSettings(Widget previous) {
    previous.setEnabled(false);
    previous.update();
    if(settingsScreen == null || settingsScreen.languageId != Preferences.getLanguageId()) settingsScreen = new SettingsScreen(this);
    settingsScreen.commandScreen.setEnabled(true);
    BannerPanel.drawBackground(settingsScreen.contentPanel);
    canvas.setFocus(settingsScreen.panel);
    canvas.update();
}

/**
 * Static so dialogs and sub-screens can return to the type list without holding the MIDlet.
 */
public static void showList(Widget previous) {
    previous.setEnabled(false);
    previous.update();
    NavigationController.mainMenu.menu.setEnabled(true);
    canvas.setFocus(NavigationController.typeList);
    NavigationController.mainMenu.menu.update();
}

public void startApp() {
    canvas.show();
}

public void pauseApp() {
    //save full settings
    Preferences.setLanguageId(Preferences.getLanguageId());
    // Settings are saved on pause as well as on exit, so a paused application that is never
    // resumed keeps its choices.
    UnitConverter.saveSettingsRecords();
}

public void destroyApp(boolean unconditional) {
    //save full settings upon exit
    Preferences.setLanguageId(Preferences.getLanguageId());
    UnitConverter.saveSettingsRecords();
}

/**
 * Told by SmsSender once a sending attempt is over; the dialog shows the outcome, and the settings
 * the sender may have changed are stored.
 */
public final void smsSendingFinished() {
    UnitConverter.saveSettingsRecords();
}

public final void showHelp(TabMenu previous) {
    previous.setEnabled(false);
    previous.update();
    // The main menu is disabled too, and HelpScreen receives it so it can restore it when help
    // closes.
    NavigationController.mainMenu.menu.setEnabled(false);
    HelpScreen.showHelp(this, NavigationController.mainMenu.menu);
    canvas.setFocus(HelpScreen.scrollPane);
    canvas.update();
}

/**
 * Applies the shared font, white text and accent colour to a tab menu, then lays it out again
 * because the new font changes item sizes.
 */
public static void styleTabMenu(TabMenu menu) {
    menu.setSubMenuFont(font);
    menu.setSubMenuTextColor(whiteColor);
    menu.setFontAll(font);
    menu.setTabTextColor(whiteColor);
    menu.setSubMenuColor(accentColor, false);
    menu.setRenderer(roundFrame);
    if(! Preferences.isSlowDevice()){
        // OR-ing in 0xCC000000 sets the alpha byte, so 0x63B8FF becomes 0xCC63B8FF, opaque at 204
        // of 255; slow devices instead get the plain colour and no highlight.
        menu.setSubMenuColor(accentColor | 0xCC000000, true);
        menu.setHighlighted(true);
        menu.setBarColor(accentColor | 0xCC000000);
    } else {
        menu.setBarColor(accentColor);
    }
    menu.setTabFocusedStyle(0xD0EBFD, 0xE6F3FD);
    // The sub-menu is laid out before the tab bar because it may not exist for every menu.
    if(menu.getSubMenu() != null) menu.getSubMenu().layoutItems();
    menu.relayoutItems();
}

}
