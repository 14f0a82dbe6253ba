/*
 * Builds a scrollable about page from centered text panels stacked top to bottom inside a
 * MenuScreen, which a ScrollBar scrolls above a two-tab command bar. The constructor tracks each
 * panel's y with a running cursor. It then sets the MenuScreen height to the final cursor, so
 * scrolling ends after the last panel. Only the download link holder can take focus, and handle,
 * registered as the panel's scroll listener, enables the show-more tab only while that holder is
 * reported. Choosing show-more saves settings, asks the platform to open the link and ends the
 * app, while done goes back through Converter.showList.
 */
import com.torvibex.GDI.BitmapFont;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.Handler;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.ScrollBar;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.Startable;
import com.torvibex.GDI.TabMenu;
import com.torvibex.GDI.WidgetHolder;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.HighlightedTextPanel;

import javax.microedition.io.ConnectionNotFoundException;

public final class AboutScreen implements SelectionListener, Startable, Handler {

    private Converter converter;
    private MenuItem doneCommand;
    private MenuItem showMoreCommand;
    private WidgetHolder urlItem;
    private TextPanel titleLabel;
    private TextPanel copyrightLabel;
    private TextPanel supportLabel;
    protected MenuScreen panel;
    protected ScrollBar scrollView;
    protected TabMenu commandScreen;

    /**
     * Layout cursor holding the y of the next panel. It starts at 1, grows by each panel's text
     * height plus spacing, and its final value becomes the panel height.
     */
    protected int currentY = 1;
    protected int spacing;
    protected int margin = 2;
    private static final BitmapFont font = FontRegistry.getFirstFont();
    protected int languageId;
    private HighlightedTextPanel downloadLink;

    public AboutScreen(Converter converter) {
        this.converter = converter;
        this.languageId = Preferences.getLanguageId();

        // Must run first, because the scroll bar built below is hosted by commandScreen and sized
        // from its tab height.
        this.initCommands();

        this.panel = new MenuScreen(null, 0, 0, this.converter.screenWidth, this.currentY);
        this.panel.setCursorDrawer(converter.background);
        // The scroll area is the screen height less the tab bar height and one more pixel, so
        // content never sits under the tabs.
        this.scrollView = new ScrollBar(this.commandScreen, 0, 0, converter.screenWidth, converter.screenHeight - this.commandScreen.getItemHeight() - 1);

        String copyright = Localizer.getString("COPYRIGHT");
        String interested = Localizer.getString("INTERESTED");
        String support = Localizer.getString("SUPPORT");

        // Vertical gap between labels is a thirtieth of the screen height; a 320-pixel screen
        // gives 10, and integer division drops any remainder.
        this.spacing = converter.screenHeight / 30;
        StringBuffer buffer = new StringBuffer("Handy Converter");
        buffer.append(" ");
        buffer.append(Preferences.getVersion());
        this.titleLabel = new TextPanel(null, 0, this.currentY, Converter.canvas.getWidth() - this.margin, FontRegistry.getDefaultFont().getLineHeight() * 2, buffer.toString());
        this.titleLabel.setFont(FontRegistry.getDefaultFont());
        this.titleLabel.setHorizontalCenter(true);
        this.titleLabel.setTextColor(0x63B3F3);
        this.currentY += this.titleLabel.getTextHeight() + this.spacing;
        this.copyrightLabel = new TextPanel(null, 0, this.currentY, this.panel.getWidth() - this.margin, font.getLineHeight(), copyright);
        this.copyrightLabel.setHorizontalCenter(true);
        this.copyrightLabel.setFont(font);
        this.copyrightLabel.setHorizontalCenter(true);
        this.copyrightLabel.setTextColor(0x000000);
        // Replaces the one-line height with the measured text height, so wrapped localized text
        // keeps its full height in the stack.
        this.copyrightLabel.setBounds(this.copyrightLabel.getPosX(), this.copyrightLabel.getPosY(), this.copyrightLabel.getWidth(), this.copyrightLabel.getTextHeight());
        this.currentY += this.copyrightLabel.getTextHeight() + this.spacing;
        TextPanel urlLabel = new TextPanel(null, 1, this.currentY, this.panel.getWidth() - this.margin, font.getLineHeight(), "www.vendor.example");
        urlLabel.setBounds(urlLabel.getPosX(), urlLabel.getPosY(), urlLabel.getWidth(), urlLabel.getTextHeight());
        urlLabel.setHorizontalCenter(true);
        urlLabel.setFont(font);
        urlLabel.setTextColor(0x000000);
        this.currentY += urlLabel.getTextHeight() + this.spacing;
        // Box width is exactly the string width, and x centres it: half the screen minus half the
        // text minus the margin, so 240 and 80 give 120 - 40 - 2 = 78.
        this.supportLabel = new TextPanel(null, converter.screenWidth / 2 - font.stringWidth(support) / 2 - this.margin, this.currentY, font.stringWidth(support), font.getLineHeight(), support);
        this.supportLabel.setFont(font);
        this.supportLabel.setTextColor(0x000000);
        this.currentY += this.supportLabel.getHeight() + this.spacing;
        TextPanel supportUrl = new TextPanel(null, 0, this.currentY, this.panel.getWidth() - this.margin, font.getLineHeight(), "www.vendor.example/support");
        supportUrl.setHorizontalCenter(true);
        // The text is set again after the separator changes, and the height is then taken from the
        // text, so the URL can break at its slashes.
        supportUrl.setWordSeparator('/');
        supportUrl.setText("www.vendor.example/support");
        supportUrl.setBounds(supportUrl.getPosX(), supportUrl.getPosY(), supportUrl.getWidth(), supportUrl.getTextHeight());
        supportUrl.setFont(font);
        supportUrl.setTextColor(0x000000);

        this.currentY += supportUrl.getTextHeight() + this.spacing;
        TextPanel interestedLabel = new TextPanel(null, 0, this.currentY, converter.screenWidth - this.margin, font.getLineHeight(), interested);
        interestedLabel.setBounds(interestedLabel.getPosX(), interestedLabel.getPosY(), interestedLabel.getWidth(), interestedLabel.getTextHeight());
        interestedLabel.setFont(font);
        interestedLabel.setTextColor(0x000000);
        interestedLabel.setHorizontalCenter(true);
        this.currentY += interestedLabel.getTextHeight() + font.getLineHeight();
        // Boxed to its string width and centred with half the margin; a 240-pixel screen and a
        // 100-pixel string give 120 - 50 - 1 = 69.
        this.downloadLink = new HighlightedTextPanel(null, converter.screenWidth / 2 - font.stringWidth("http://vendor.example/java") / 2 - this.margin / 2, this.currentY, font.stringWidth("http://vendor.example/java"), font.getLineHeight(), "http://vendor.example/java");
        this.downloadLink.setFont(font);
        this.downloadLink.setHorizontalCenter(true);
        this.downloadLink.setTextColor(0x192DDE);
        // If the link does not fit within the screen less the margin, it moves to x 2 and narrows
        // by 4 more pixels, may break at slashes and gets its text reapplied. The second setBounds
        // then takes the height measured at the narrower width.
        if (this.downloadLink.getWidth() >= converter.screenWidth - this.margin) {
            this.downloadLink.setBounds(2, this.downloadLink.getPosY(), converter.screenWidth - this.margin - 4, this.downloadLink.getTextHeight());
            this.downloadLink.setWordSeparator('/');
            this.downloadLink.setText("http://vendor.example/java");
            this.downloadLink.setBounds(2, this.downloadLink.getPosY(), converter.screenWidth - this.margin - 4, this.downloadLink.getTextHeight());
        }

        this.downloadLink.setListener(this);
        this.currentY += this.downloadLink.getTextHeight() + 2;
        // The height can only be set now that every position is known; the scroll bar uses it as
        // the content height once the panel is attached.
        this.panel.setBounds(this.panel.getPosX(), this.panel.getPosY(), this.panel.getWidth(), this.currentY);

        // Holders go in top-to-bottom order; false keeps the plain labels out of focus, and only
        // the link holder below passes true.
        WidgetHolder titleHolder = new WidgetHolder(this.titleLabel, false);
        this.panel.addItem(titleHolder);
        WidgetHolder copyrightHolder = new WidgetHolder(this.copyrightLabel, false);
        this.panel.addItem(copyrightHolder);
        WidgetHolder urlHolder = new WidgetHolder(urlLabel, false);
        this.panel.addItem(urlHolder);
        WidgetHolder supportHolder = new WidgetHolder(this.supportLabel, false);
        this.panel.addItem(supportHolder);
        WidgetHolder supportUrlHolder = new WidgetHolder(supportUrl, false);
        this.panel.addItem(supportUrlHolder);
        WidgetHolder interestedHolder = new WidgetHolder(interestedLabel, false);
        this.panel.addItem(interestedHolder);
        this.urlItem = new WidgetHolder(this.downloadLink, true);
        this.panel.addItem(this.urlItem);

        this.panel.setScrollListener(this);
        this.scrollView.attach(this.panel);
    }

    private void initCommands() {
        this.commandScreen = new TabMenu(Converter.canvas, 0, 0, this.converter.screenWidth, this.converter.screenHeight);
        this.doneCommand = new MenuItem(Localizer.getString("DONE"));
        this.showMoreCommand = new MenuItem(Localizer.getString("SHOW_MORE"));
        this.commandScreen.addTab(this.doneCommand, 2);
        this.commandScreen.addTab(this.showMoreCommand, 0);
        this.commandScreen.setSelectListener(this);
        Converter.styleTabMenu(this.commandScreen);
    }

    public final void stop() {
    }

    /**
     * Settings are saved first because notifyDestroyed follows the platform request at once. If
     * the platform rejects the link, the trace is printed, the app keeps running and the settings
     * stay saved.
     */
    public final void start() {
        try {
            UnitConverter.saveSettingsRecords();
            this.converter.platformRequest("http://vendor.example/java");
            this.converter.notifyDestroyed();
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }

    }

    public final void onSelect(MenuItem item) {
        if (item == this.doneCommand) {
            Converter.showList(this.commandScreen);
        }

        if (item == this.showMoreCommand) {
            this.start();
        }

    }

    /**
     * Any holder other than the link holder disables show-more; update redraws the tab either way.
     */
    public final void handle(WidgetHolder item) {
        if (item == this.urlItem) {
            this.showMoreCommand.setEnabled(true);
        } else {
            this.showMoreCommand.setEnabled(false);
        }

        this.showMoreCommand.update();
    }

}
