/*
 * Builds the main command menu and sends each choice to the matching Converter screen. build can
 * run again after a language change, and it removes the old menu from the canvas first. Settings
 * appears only when more than one language exists, and Register appears only while the settings
 * are not valid.
 */
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.TabMenu;

/** Class for main menu */

public final class MainMenu implements SelectionListener {

private Converter owner;
private MenuItem exitItem;
private MenuItem aboutItem;
private MenuItem registerItem;
private MenuItem helpItem;
private MenuItem settingsItem;
protected MenuItem selectCommand;
protected TabMenu menu;
private int menuMargin = 19;

public MainMenu(Converter midlet) {
    owner = midlet;
    build();
}

public final void build() {
    // Prevents a second menu from staying on the canvas when the menu is rebuilt.
    if(menu != null) Converter.canvas.removeChild(menu);
    menu = new TabMenu(Converter.canvas, 0, 0, Converter.canvas.getWidth(), Converter.canvas.getHeight()); 
    exitItem = new MenuItem(Localizer.getString("EXIT"));
    aboutItem = new MenuItem(Localizer.getString("ABOUT"));
    selectCommand = new MenuItem(Localizer.getString("SELECT"));
    settingsItem = new MenuItem(Localizer.getString("SETTINGS"));
    helpItem = new MenuItem(Localizer.getString("ControlsHelpMenuItem"));
    //create menu buttons 
    menu.setTitle(Localizer.getString("MENU"));
    menu.addTab(selectCommand, 0); 
    // A language switch is pointless with a single language, so the item is left out.
    if(Localizer.languageNames.length > 1) menu.addTab(settingsItem, 0);
    menu.addTab(helpItem, 0);
    if(! UnitConverter.isSettingValid()) {
        registerItem = new MenuItem(Localizer.getString("REGISTER"));
        menu.addTab(registerItem, 0);
    }
    menu.addTab(aboutItem, 0);
    menu.addTab(exitItem, 0);
    //style menu
    Converter.styleTabMenu(menu);
    // Right-aligns the sub-menu with a 19-pixel gap from the screen edge.
    menu.getSubMenu().setX(Converter.canvas.getWidth() - (menu.getSubMenu().getWidth() + menuMargin));
    menu.setSelectListener(this);
    menu.update();
}

/**
 * registerItem stays null when registration is valid, so that branch cannot match then.
 */
public final void onSelect(MenuItem item) {
    if(item == exitItem) {
        // Settings are saved through destroyApp before the MIDlet tells the platform it is
        // finished.
        owner.destroyApp(true);
        owner.notifyDestroyed();
    } else if(item == aboutItem) {
        owner.showAbout(menu);
    } else if(item == settingsItem) {
        owner.showLanguage(menu);
    } else if(item == selectCommand) {
        NavigationController.mainCallback.onAction();
    } else if(item == registerItem) {
        owner.showSettings(menu);
    } else if(item == helpItem) {
        owner.showHelp(menu);
    }
}

}
