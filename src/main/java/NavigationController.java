/*
 * Owns the main screen: the tab menu, the form under it, the category list and the trial banner,
 * all in static fields that the other screens read. The constructor builds the menu, then the list
 * callback, then the list, and shows the trial banner while the settings are not valid. Selecting
 * a list row opens the size form or the converter screen, or the expired banner. The class serves
 * as the form's cursor drawer with empty drawing, and as the banner's content item, whose start()
 * closes the banner and opens the license screen. reload rebuilds the menu, form and list for a
 * new language.
 */
import com.torvibex.GDI.AlertDialog;
import com.torvibex.GDI.Callback;
import com.torvibex.GDI.FrameDrawer;
import com.torvibex.GDI.ListMenu;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.Painter;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.Startable;
import com.torvibex.GDI.WidgetHolder;

import java.util.Vector;

public final class NavigationController  implements FrameDrawer, SelectionListener, Startable {

    /**
     * Its selected index picks the category for every converter screen and for the stored form
     * records.
     */
    protected static ListMenu typeList;
    protected static Callback mainCallback;
    protected static MainMenu mainMenu;
    protected static MenuScreen menuForm;
    private static AlertDialog trialBanner;
    private static int bannerHeight = 150;
    protected int margin = 10;
    protected static Converter owner;
    protected static WidgetHolder listForm;
        
    public NavigationController(Converter parent) {
        owner = parent;
        mainMenu = new MainMenu(parent);
        // The form height leaves out the command row plus one pixel, so the list does not overlap
        // the menu bar.
        menuForm = new MenuScreen(mainMenu.menu, 0, 0, parent.screenWidth, parent.screenHeight - mainMenu.menu.getItemHeight() - 1);
        //register callback
        menuForm.setCursorDrawer(this);
        
        //register callbacks
        mainCallback = new Callback() {
        // Called when a list row is chosen: row 1 opens the size form, any other row opens the
        // converter screen, and an expired registration shows the expired banner with the menu
        // dimmed.
        public void onAction() {
            // check for trial expiration
            if(! UnitConverter.isRateExpired()) {
                if(typeList.getSelectedIndex() == 1) owner.showConverterForm(mainMenu.menu);
                else owner.showConverterScreen(mainMenu.menu);
            } else {
                showBanner(2);
                mainMenu.menu.setTiled(true, 0x99000000);
                trialBanner.setEnabled(true);
                Converter.canvas.setFocus(trialBanner);
                mainMenu.menu.update();
            }
        }
        };
        // Runs after mainCallback is assigned, because the list registers it as its listener.
        buildRateList();
        mainMenu.menu.relayoutItems();
        typeList.update();
        if(! UnitConverter.isSettingValid()) {
            // show trial mode banner
            showBanner(1);
            mainMenu.menu.setTiled(true, 0x99000000);
            trialBanner.setEnabled(true);
            Converter.canvas.setFocus(trialBanner);
            Converter.canvas.update();
        }
    }
    
    // mode 1: trial banner
    // mode 2: expired banner
    private void showBanner(int mode) {
        // remove the previous banner if it exists
        if(trialBanner != null) Converter.canvas.removeChild(trialBanner);
        // The banner is centred, so a height of 320 gives 160 -
        // 75 = 85.
        int dialogY = Converter.canvas.getHeight() / 2 - bannerHeight / 2;
        // Built with an empty title and message; the mode branch below fills them in.
        trialBanner = new AlertDialog(Converter.canvas, margin, dialogY, Converter.canvas.getWidth() - 2 * margin, bannerHeight, 0, "", "");
        trialBanner.setEnabled(false);
        trialBanner.setState((byte) -2);
        trialBanner.setGradient(0x5AB8FB, 0x4CAEF9, 0x49ADF9);
        trialBanner.setHeaderColor(0xAFAEAE, 0xC3C3C2);
        if(mode == 1) {
            trialBanner.setMessage(Localizer.getString("THIS_IS_TRIAL"));
            trialBanner.setTitle(Localizer.getString("INFO"));
        } else if(mode == 2) {
            trialBanner.setMessage(Localizer.getString("VERSION_EXPIRED"));
            trialBanner.setTitle(Localizer.getString("REGISTER"));
        }
        trialBanner.rebuild();
        trialBanner.setContentItem(this);
    }
    
    private static void buildRateList() {
    	// The list fills the menu area above the command row, with one row per icon path, named by
    	// the same index.
    	typeList = new ListMenu(null, 0,
                             0, mainMenu.menu.getWidth(),
    			     mainMenu.menu.getHeight() - mainMenu.menu.getItemHeight() - 1);  
        Vector paths = UnitConverter.getIconPaths();
    	for(int i=0; i < paths.size(); i++) {
            typeList.addItem(UnitConverter.getUnitTypeName(i), (String)paths.elementAt(i));
        }
        typeList.setSelectedColor(0xFFFFFF);
    	typeList.setShowPartialRow(true);
        if(! Preferences.isSlowDevice()) {
            typeList.setTranslucent(true);
            // 0xCC in the top byte gives a highlight at 204 of 255 opacity, used only on fast
            // devices.
            typeList.setHighlightColor(0xCC6DC2FC);
        }
    	typeList.setListener(mainCallback);
    	listForm = new WidgetHolder(typeList, true);
    	menuForm.addItem(listForm);
        listForm.getWidget().update();
    }
    
    /**
     * Rebuilds the menu, form and list after a language change. The new form leaves room for the
     * command row, as the first one does.
     */
    public final void reload() {
        mainMenu.build();
        // The list holder is taken off the old form before the form and the list are replaced.
        menuForm.removeItem(listForm);
        menuForm = new MenuScreen(mainMenu.menu, 0, 0, owner.screenWidth, owner.screenHeight - mainMenu.menu.getItemHeight() - 1);
        //register callback
        menuForm.setCursorDrawer(this);
        buildRateList();
    }

    /**
     * Empty on purpose, so no cursor frame is painted on the form.
     */
    public final void drawFrame(Painter g, int x, int y, int w, int h) {
    }
    
    public final void fillFrame(Painter g, int x, int y, int w, int h) {
    }

    public final void onSelect(MenuItem item) {
    }

    /**
     * Hides the banner, returns focus to the list and removes the dim overlay, then offers the
     * purchase by SMS in the prompt that answers the banner.
     */
    public final void start() {
        trialBanner.setEnabled(false);
        Converter.canvas.setFocus(typeList);
        menuForm.refresh();
        mainMenu.menu.setTiled(false, 0);
        mainMenu.menu.update();   
        LicenseScreen.showLicense(Converter.canvas, mainMenu.menu, owner);
        mainMenu.menu.setEnabled(false);
    }

    /**
     * Nothing to stop; the banner only needs start().
     */
    public final void stop() {}
}
