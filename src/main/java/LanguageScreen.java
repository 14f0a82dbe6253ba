/*
 * Settings page for choosing the app language: a banner, a caption and an option picker listing
 * the localizer's language names, preselected from the saved language id. The picker's cancel
 * event opens PopupDialog as a full-screen list over this page and disables the page's form until
 * the popup closes.
 */
import com.torvibex.GDI.EditField;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.MenuListener;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.OptionPicker;
import com.torvibex.GDI.WidgetHolder;
import com.torvibex.GDI.TextPanel;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class LanguageScreen implements MenuListener {

    private Converter converter;
    protected OptionPicker languageList;
    protected FinishScreen frame;
    protected MenuScreen panel;

    /**
     * Layout sizes in pixels; the left and right margins are the same ones passed to the banner
     * and the popup.
     */
    protected int gap = 9;
    protected int headerHeight = 45;
    protected int rightMargin = 28;
    protected int leftMargin = 17;
    protected int padding = 4;
    protected int selectedIndex = 0;
    protected int languageId = 0;

    BannerPanel banner;

    public LanguageScreen(Converter converter) {
        this.converter = converter;
        frame = new FinishScreen(converter, Converter.canvas);
        languageId = Preferences.getLanguageId();
        panel = new MenuScreen(frame.getForm(), 0, 0, converter.screenWidth, converter.screenHeight - this.frame.getForm().getItemHeight());

        this.panel.setCursorDrawer(converter.background);

        int height = Font.getDefaultFont().getHeight();

        banner = new BannerPanel();
        this.banner.show(this.panel, null, Localizer.getString("SETTINGS"), leftMargin, rightMargin);
        // The caption sits at headerHeight + padding + 2 gaps, which is 45 + 4 + 18 = 67 with
        // these defaults.
        TextPanel languageLabel = new TextPanel(null, this.leftMargin, this.headerHeight + this.padding + 2 * this.gap, converter.screenWidth, FontRegistry.getFont(2).getLineHeight(), Localizer.getString("LANGUAGE"));
        WidgetHolder labelHolder = new WidgetHolder(languageLabel, false);
        this.panel.addItem(labelHolder);

        Vector names = new Vector();

        for (int i = 0; i < Localizer.languageNames.length; ++i) {
            names.addElement(Localizer.languageNames[i]);
        }

        // The picker goes one more gap lower and below the caption text: 45 + 27 + caption height
        // + 4, with its width leaving both margins.
        languageList = new OptionPicker(null, this.leftMargin, this.headerHeight + 3 * this.gap + languageLabel.getTextHeight() + this.padding, converter.screenWidth - this.leftMargin - this.rightMargin, height, names);
        languageList.setListener(this);
        languageList.updateLayout(true);
        languageList.setSelectedIndex(Preferences.getLanguageId());
        Converter.canvas.attachChild(this.panel);
        WidgetHolder listHolder = new WidgetHolder(languageList, true);
        panel.addItem(listHolder);
    }

    public final void onItemSelected(EditField item) {
    }

    public final void onItemCancelled(EditField item) {
        // Only picker events open the popup; the popup highlights the picker's current choice, and
        // its done tab writes the new choice back to the picker.
        if (item instanceof OptionPicker) {
            PopupDialog.showPopup(Converter.canvas, (OptionPicker) item, this.frame.getForm(), Localizer.getString("LANGUAGE"), null, this.rightMargin, this.leftMargin, this.selectedIndex, this.headerHeight);
            this.frame.form.setEnabled(false);
        }
    }

}
