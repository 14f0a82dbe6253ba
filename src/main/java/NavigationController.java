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

/**
 * Builds the main menu and the list of converter types. It is also the banner's content item, and
 * start() dismisses the banner.
 */
public final class NavigationController  implements FrameDrawer, SelectionListener, Startable {

    protected static ListMenu rateList;
    protected static Callback mainCallback;
    protected static MainMenu menuScreen;
    protected static MenuScreen menuForm;
    private static AlertDialog trialBanner;
    private static int bannerWidth = 150;
    protected int margin = 10;
    protected static Converter owner;
    protected static WidgetHolder listForm;
        
    public NavigationController(Converter parent) {
        owner = parent;
        menuScreen = new MainMenu(parent);
        // The form leaves room for the menu's command row plus one pixel at the bottom.
        menuForm = new MenuScreen(menuScreen.menu, 0, 0, parent.screenWidth, parent.screenHeight - menuScreen.menu.getItemHeight() - 1);
        //register callback
        menuForm.setListener(this);
        
        //register callbacks
        mainCallback = new Callback() {
        // Row index 1 opens the size form and every other row opens the converter screen. Once
        // expired, the expired banner is shown instead.
        public void onAction() {
            // check for trial expiration
            if(! UnitConverter.isRateExpired()) {
                if(rateList.getSelectedIndex() == 1) owner.showConverterForm(menuScreen.menu);
                else owner.showConverterScreen(menuScreen.menu);
            } else {
                showBanner(2);
                menuScreen.menu.setTiled(true, 0x99000000);
                trialBanner.setEnabled(true);
                Converter.canvas.setFocus(trialBanner);
                menuScreen.menu.update();
            }
        }
        };
        // mainCallback must exist before this call, because the list is given it as its callback.
        buildRateList();
        menuScreen.menu.relayoutItems();
        rateList.update();
        // While settings are not valid, the trial banner appears at startup over a dimmed menu and
        // takes focus.
        if(! UnitConverter.isSettingValid()) {
            // show trial mode banner
            showBanner(1);
            menuScreen.menu.setTiled(true, 0x99000000);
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
        // bannerWidth is used as the banner height. It is centred, so a height of 320 gives 160 -
        // 75 = 85.
        int dialogY = Converter.canvas.getHeight() / 2 - bannerWidth / 2;
        trialBanner = new AlertDialog(Converter.canvas, margin, dialogY, Converter.canvas.getWidth() - 2 * margin, bannerWidth, 0, "", "");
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
        trialBanner.updateFocus();
        trialBanner.setContentItem(this);
    }
    
    private static void buildRateList() {
    	rateList = new ListMenu(null, 0,
                             0, menuScreen.menu.getWidth(),
    			     menuScreen.menu.getHeight() - menuScreen.menu.getItemHeight() - 1);  
        Vector paths = UnitConverter.getIconPaths();
    	for(int i=0; i < paths.size(); i++) {
            Preferences.getLanguageId();
            rateList.addItem(UnitConverter.getUnitTypeName(i), (String)paths.elementAt(i));
        }
        rateList.setSelectedColor(0xFFFFFF);
    	rateList.setShowPartialRow(true);
        if(! Preferences.isSlowly()) {
            rateList.setTranslucent(true);
            rateList.setHighlightColor(0xCC6DC2FC);
        }
    	rateList.setListener(mainCallback);
    	listForm = new WidgetHolder(rateList, true);
    	menuForm.addItem(listForm);
        listForm.getWidget().update();
    }
    
    /**
     * Rebuilds the menu, form and list after a language change. The new form leaves room for the
     * command row, as the first one does.
     */
    public final void reload() {
        menuScreen.build();
        menuForm.removeItem(listForm);
        menuForm = new MenuScreen(menuScreen.menu, 0, 0, owner.screenWidth, owner.screenHeight - menuScreen.menu.getItemHeight() - 1);
        //register callback
        menuForm.setListener(this);
        buildRateList();
    }

    /**
     * Both frame callbacks are empty, so the form draws no frame or fill of its own.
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
        Converter.canvas.setFocus(rateList);
        menuForm.refresh();
        menuScreen.menu.setTiled(false, 0);
        menuScreen.menu.update();   
        LicenseScreen.showLicense(Converter.canvas, menuScreen.menu, owner);
        menuScreen.menu.setEnabled(false);
    }

    public final void stop() {}
}
