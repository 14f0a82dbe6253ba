/*
 * Builds the converter's options menu and reacts to its items. The constructor builds a
 * full-canvas TabMenu whose commands depend on the int type, styles it, places the submenu, and
 * only then registers this object as the selection listener. onSelect compares the chosen item by
 * reference against the stored command fields and acts on the converter's screen and form and on
 * static state in UnitConverter, ConverterScreen and NavigationController. refreshLabels re-reads
 * the localized strings for whichever commands exist.
 */
import com.torvibex.GDI.DisplayCanvas;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.TabMenu;

/**
 * Converter options menu. Type 0 adds Reverse; type 1 adds Update, Restore Default Rate and
 * Reverse; any other type has only Done.
 */
public final class SelectorMenu implements SelectionListener {

    /**
     * The display is the parent of the menu and of the loading dialog. The converter gives access
     * to its screen and form.
     */
    protected DisplayCanvas display;
    protected Converter converter;
    private TabMenu menuScreen;
    protected MenuItem doneCommand;
    protected MenuItem updateCommand;
    protected MenuItem reverseCommand;
    protected MenuItem restoreCommand;
    protected MenuItem menuCommand;

    /**
     * buildMenu must run before setSelectListener, because menuScreen stays null until buildMenu
     * assigns it.
     */
    public SelectorMenu(Converter converter, DisplayCanvas display, int type) {
        this.display = display;
        this.converter = converter;
        this.buildMenu(type);
        this.menuScreen.setSelectListener(this);
    }

    /**
     * Always the TabMenu built in the constructor, because nothing here replaces it.
     */
    public final TabMenu getMenuScreen() {
        return this.menuScreen;
    }

    /**
     * Relabels after a language change. Commands not built for this menu type are null and
     * skipped.
     */
    public final void refreshLabels() {

        if (this.reverseCommand != null) {
            this.reverseCommand.setText(Localizer.getString("REVERSE"));
        }

        if (this.updateCommand != null) {
            this.updateCommand.setText(Localizer.getString("UPDATE"));
        }

        if (this.menuScreen.getSubMenu() != null && this.menuScreen.getLastTab() != null) {
            this.menuScreen.getLastTab().setText(Localizer.getString("MENU"));
        }

        if (this.restoreCommand != null) {
            this.restoreCommand.setText(Localizer.getString("Restore Default Rate"));
        }

        if (this.doneCommand != null) {
            this.doneCommand.setText(Localizer.getString("DONE"));
        }

        // Keeps the submenu's right edge 4 pixels inside the menu, e.g. menu 240 and submenu 100
        // give x = 136.
        if (this.menuScreen.getSubMenu() != null) {
            this.menuScreen.getSubMenu().setX(this.menuScreen.getWidth() - this.menuScreen.getSubMenu().getWidth() - 4);
        }
    }

    /**
     * Done is added for every type, before any other command. The type decides which other
     * commands exist; the rest stay null.
     */
    private void buildMenu(int type) {

        // The parent is the display passed in, but the size comes from the static
        // Converter.canvas.
        this.menuScreen = new TabMenu(this.display, 0, 0, Converter.canvas.getWidth(), Converter.canvas.getHeight());
        this.menuScreen.setTitle(Localizer.getString("MENU"));
        this.doneCommand = new MenuItem(Localizer.getString("DONE"));
        this.menuScreen.addTab(this.doneCommand, 2);

        if (type == 0) {
            this.reverseCommand = new MenuItem(Localizer.getString("REVERSE"));
            this.menuScreen.addTab(this.reverseCommand, 0);
        } else if (type == 1) {
            this.updateCommand = new MenuItem(Localizer.getString("UPDATE"));
            this.menuScreen.addTab(this.updateCommand, 0);
            this.restoreCommand = new MenuItem(Localizer.getString("Restore Default Rate"));
            this.menuScreen.addTab(this.restoreCommand, 0);
            this.reverseCommand = new MenuItem(Localizer.getString("REVERSE"));
            this.menuScreen.addTab(this.reverseCommand, 0);
            // Records the last tab, the Menu header, after the three additions. Selecting it later
            // refreshes whether Restore is enabled.
            this.menuCommand = this.menuScreen.getLastTab();
        }

        // The submenu is placed after styling, using whatever widths are in effect then. The
        // formula is the same as in refreshLabels.
        Converter.styleTabMenu(this.menuScreen);

        if (this.menuScreen.getSubMenu() != null) {
            this.menuScreen.getSubMenu().setX(this.menuScreen.getWidth() - this.menuScreen.getSubMenu().getWidth() - 4);
        }

        // Repaints the whole canvas so the new menu shows.
        Converter.canvas.update();
    }

    /**
     * Items are matched by reference against the fields set in buildMenu. An item that matches
     * none of the branches does nothing.
     */
    public final void onSelect(MenuItem item) {
        String text;
        int selected;
        if (item == this.doneCommand) {
            // Done depends on the rate source. Index 0 saves manual rates (plus currency rates
            // when that setting is on) and the screen, index 1 starts the loading dialog, and
            // anything else only saves the screen. The menu closes in every case.
            if (NavigationController.typeList.getSelectedIndex() == 0) {
                UnitConverter.saveManualRates();
                if (UnitConverter.hasDownloadedRates()) {
                    UnitConverter.saveCurrencyRates();
                }
                this.converter.converterScreen.save();
            } else if (NavigationController.typeList.getSelectedIndex() == 1) {
                this.converter.converterForm.saveState();
            } else {
                this.converter.converterScreen.save();
            }

            // Every Done branch ends here, after its save, so the menu is left only once the state
            // is stored.
            Converter.showList(this.menuScreen);

        } else if (item == this.updateCommand) {
            // The dialog is not stored here. Constructing it with the converter and display, then
            // repainting, is the whole action.
            new LoadingDialog(this.converter, this.display, 0);
            Converter.canvas.update();
        } else if (item == this.reverseCommand) {

            // The result text and the target unit index must be read before the swap overwrites
            // them. The old result then becomes the new amount.
            text = this.converter.converterScreen.resultField.getText();
            // Example: from index 3, to index 7 and result "12.5" become to index 3, from index 7
            // and amount "12.5".
            selected = this.converter.converterScreen.toInput.getSelectedIndex();
            this.converter.converterScreen.toInput.setSelectedIndex(this.converter.converterScreen.fromInput.getSelectedIndex());
            this.converter.converterScreen.fromInput.setSelectedIndex(selected);
            this.converter.converterScreen.amountField.setText(text);
            // Hands the amount field to the screen's listener after the swap, then repaints and
            // saves.
            this.converter.converterScreen.listener.onItemSelected(this.converter.converterScreen.amountField);
            ConverterScreen.rootPanel.update();
            this.converter.converterScreen.save();
        } else if (item == this.restoreCommand) {

            // Drops the cached rate for the current pair (target index first, then source),
            // recalculates, clears rateAlert, then saves and repaints the panel.
            UnitConverter.removeCachedRate(this.converter.converterScreen.toInput.getSelectedIndex(), this.converter.converterScreen.fromInput.getSelectedIndex());
            this.converter.converterScreen.recalculate();
            ConverterScreen.rateAlert = false;
            this.converter.converterScreen.save();
            ConverterScreen.rootPanel.update();
        } else if (item == this.menuCommand && NavigationController.typeList.getSelectedIndex() == 0) {
            // Only with rate source 0: Restore is enabled exactly when rateAlert is set.
            this.menuScreen.getSubMenu().setItemEnabled(this.restoreCommand, ConverterScreen.rateAlert);
        }
    }
}
