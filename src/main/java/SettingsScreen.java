/*
 * Builds the registration form and checks the typed code. A FinishScreen supplies the Done and
 * Cancel bar, and a MenuScreen above it holds a banner, a prompt and an edit field. On Done,
 * onSelect joins the key prefix to the typed digits and tests them. It stores the setting when the
 * code is valid, then shows an AlertDialog with this object as its content item over the dimmed
 * screen. When that dialog is dismissed, start removes it, undims the screen, clears the field,
 * reloads the navigation if the setting is now valid, and returns to the list.
 */
import com.torvibex.GDI.AlertDialog;
import com.torvibex.GDI.EditField;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.Startable;
import com.torvibex.GDI.TabMenu;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.WidgetHolder;

/**
 * Registration screen: banner, the ENTER_REG_CODE prompt and a field for the digits of the code,
 * with Done and Cancel in its command bar. The code checked is the key prefix every code starts
 * with, followed by the digits. The answer comes in a banner, and dismissing it returns to the list.
 */
public final class SettingsScreen implements SelectionListener, Startable {

    private Converter converter;
    private FinishScreen commands;
    protected TabMenu commandScreen;
    protected MenuScreen contentPanel;
    protected EditField panel;
    private AlertDialog answer;

    /**
     * Layout sizes in pixels for the spacing, the banner height, the side margins and the answer
     * dialog.
     */
    protected int gap = 9;
    protected int headerHeight = 45;
    protected int rightMargin = 28;
    protected int leftMargin = 17;
    protected int padding = 4;
    protected int margin = 10;
    protected int answerHeight = 150;
    protected int languageId;

    public SettingsScreen(Converter converter) {
        this.converter = converter;
        languageId = Preferences.getLanguageId();
        // The same Done and Cancel bar as the language choice, answering to this screen.
        commands = new FinishScreen(converter, Converter.canvas);
        commandScreen = commands.getForm();
        commandScreen.setSelectListener(this);

        // The content area leaves one command item's height for the bar. For example, a 320 px
        // screen with 40 px items gives 280 px.
        contentPanel = new MenuScreen(commandScreen, 0, 0, converter.screenWidth, converter.screenHeight - commandScreen.getItemHeight());
        contentPanel.setCursorDrawer(converter.background);
        new BannerPanel().show(contentPanel, null, Localizer.getString("REGISTER"), leftMargin, rightMargin);
        // The prompt sits below the banner as LanguageScreen's label does, as tall as its text.
        TextPanel prompt = new TextPanel(null, leftMargin, headerHeight + padding + 2 * gap, converter.screenWidth - leftMargin - rightMargin, FontRegistry.getFont(2).getLineHeight(), Localizer.getString("ENTER_REG_CODE"));
        prompt.setBounds(prompt.getPosX(), prompt.getPosY(), prompt.getWidth(), prompt.getTextHeight());
        contentPanel.addItem(new WidgetHolder(prompt, false));
        // The field starts one gap below the prompt's text. With a 20 px text height that is 67 +
        // 20 + 9 = 96, and it is as wide as the prompt.
        panel = new EditField(null, leftMargin, prompt.getPosY() + prompt.getTextHeight() + gap, prompt.getWidth(), FontRegistry.getFont(2).getLineHeight(), "");
        panel.updateLayout(true);
        contentPanel.addItem(new WidgetHolder(panel, true));
    }

    /**
     * Done checks the code and shows the answer over the dimmed screen; Cancel returns to the list.
     */
    public final void onSelect(MenuItem item) {
        // Any item other than Done, Cancel included, leaves at once without checking the field.
        if (item != commands.doneCommand) {
            Converter.showList(commandScreen);
            return;
        }
        // An empty field checks the prefix alone.
        String code = LicenseChecker.keyString + panel.getText();
        boolean valid;
        try {
            valid = LicenseChecker.isValidKey(code);
        } catch (NumberFormatException e) {
            // '*' puts a point or a minus sign into the field, which no code holds.
            valid = false;
        }
        // Only a valid code is stored; an invalid one changes no setting.
        if (valid) UnitConverter.updateSetting(code);
        // Centers the dialog vertically, 10 px in from each side. On a 240 × 320 canvas it is at
        // (10, 85) and 220 × 150.
        answer = new AlertDialog(Converter.canvas, margin, Converter.canvas.getHeight() / 2 - answerHeight / 2, Converter.canvas.getWidth() - 2 * margin, answerHeight, 0, Localizer.getString(valid ? "REG_SUCCESS" : "CODE_INCORRECT"), Localizer.getString("REGISTER"));
        answer.setState((byte) -2);
        answer.setGradient(0x5AB8FB, 0x4CAEF9, 0x49ADF9);
        answer.setHeaderColor(0xAFAEAE, 0xC3C3C2);
        answer.setContentItem(this);
        // Dims the command screen with translucent black while the answer is up. start clears
        // this.
        commandScreen.setTiled(true, 0x99000000);
        // Keys now go to the dialog, because the canvas routes them to the focused widget.
        Converter.canvas.setFocus(answer);
        Converter.canvas.update();
    }

    /**
     * The answer was dismissed. After a registration the main menu is built again, without Register.
     */
    public final void start() {
        // Removes the dialog before undimming, and clears the field so the next visit starts
        // empty.
        Converter.canvas.removeChild(answer);
        commandScreen.setTiled(false, 0);
        panel.setText("");
        if (UnitConverter.isSettingValid()) converter.navigation.reload();
        Converter.showList(commandScreen);
    }

    public final void stop() {
    }
}
