/*
 * Lazily builds and shows a static help screen: a tab menu with a banner, a done tab and a
 * scrolling panel of three localized help labels. Later calls reuse the cached screen. It is
 * discarded and rebuilt when the saved language id differs from the one it was built with. Done
 * hides the screen, re-enables the main menu and puts the type list back.
 */
import com.torvibex.GDI.Container;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.ScrollBar;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.TabMenu;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.WidgetHolder;

public final class HelpScreen {

    protected static TabMenu helpScreen;
    static MenuItem doneCommand;
    static MenuScreen helpPanel;
    static TextPanel enterLabel;
    static TextPanel negativeEnterLabel;
    static TextPanel deleteLabel;
    protected static BannerPanel helpTitle;
    /**
     * Language the cached screen was built for, read once when the class loads.
     */
    protected static int cachedLanguageId = Preferences.getLanguageId();
    protected static ScrollBar scrollPane;
    /**
     * Shared with the banner so the scroll area starts below the banner row plus its inset above
     * and below.
     */
    protected static int inset = BannerPanel.margin;

    public static void showHelp(Converter converter, Container host) {
        // A language change detaches the cached screen from its container and nulls it, so the
        // next block rebuilds it with the new strings.
        if (cachedLanguageId != Preferences.getLanguageId()) {
            helpScreen.getContainer().removeChild(helpScreen);
            helpScreen = null;
            cachedLanguageId = Preferences.getLanguageId();
        }

        if (helpScreen == null) {
            helpScreen = new TabMenu(Converter.canvas, 0, 0, Converter.canvas.getWidth(), Converter.canvas.getHeight());
            // The scroll area runs from below the banner block to above the tab bar: screen height
            // less the tab height and the banner row plus two insets.
            scrollPane = new ScrollBar(helpScreen, 0,  BannerPanel.rowHeight + 2 * inset, helpScreen.getWidth(), helpScreen.getHeight() - helpScreen.getItemHeight() - (BannerPanel.rowHeight + 2 * inset));

            doneCommand = new MenuItem(Localizer.getString("DONE"));
            helpScreen.addTab(doneCommand, 2);
            helpTitle = new BannerPanel();
            helpTitle.show(helpScreen, null, Localizer.getString("ControlsHelpMenuItem"), 17, 14);
            helpPanel = new MenuScreen(null, 0, 0, helpScreen.getWidth(), helpScreen.getHeight() - helpScreen.getItemHeight());
            scrollPane.attach(helpPanel);
            // Labels use the same 17 left and 14 right margins as the banner; the first sits at y
            // 0 and each later one starts where the previous text ends.
            enterLabel = new TextPanel(helpScreen, 17, 0, Converter.canvas.getWidth() - 17 - 14, Converter.canvas.getHeight() - helpScreen.getItemHeight() - (BannerPanel.rowHeight + 2 * inset), Localizer.getString("enter_dec"));
            helpPanel.addItem(new WidgetHolder(enterLabel, false));
            negativeEnterLabel = new TextPanel(helpScreen, 17, enterLabel.getTextHeight(), Converter.canvas.getWidth() - 17 - 14, Converter.canvas.getHeight() - helpScreen.getItemHeight() - (BannerPanel.rowHeight + 2 * inset), Localizer.getString("negative_enter"));
            helpPanel.addItem(new WidgetHolder(negativeEnterLabel, false));
            deleteLabel = new TextPanel(helpScreen, 17, negativeEnterLabel.getPosY() + negativeEnterLabel.getTextHeight(), Converter.canvas.getWidth() - 17 - 14, Converter.canvas.getHeight() - helpScreen.getItemHeight() - (BannerPanel.rowHeight + 2 * inset), Localizer.getString("delete"));
            helpPanel.addItem(new WidgetHolder(deleteLabel, false));

            // The panel height ends at the last label's text, so scrolling stops there;
            // updateContentSize then refreshes the scroll bar.
            helpPanel.setBounds(helpPanel.getPosX(), helpPanel.getPosY(), helpPanel.getWidth(), deleteLabel.getPosY() + deleteLabel.getTextHeight());
            scrollPane.updateContentSize();

            // Done is the only tab, so any selection closes the help screen.
            helpScreen.setSelectListener(new SelectionListener() {
                public final void onSelect(MenuItem item) {
                    Container container = HelpScreen.helpScreen.getContainer();
                    HelpScreen.helpScreen.setEnabled(false);
                    NavigationController.mainMenu.menu.setEnabled(true);
                    container.attachChild(NavigationController.typeList);
                    Converter.canvas.update();
                }
            });
            Converter.styleTabMenu(helpScreen);
        } else {
            // On the reuse path only the background is redrawn and the existing screen enabled
            // again.
            BannerPanel.drawBackground(helpScreen);
            helpScreen.setEnabled(true);
        }
    }
}
