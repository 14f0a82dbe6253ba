/*
 * Shows a static license prompt: a tab menu over the host with a scrollable message and commands
 * that depend on whether the trial has expired. Before expiry the prompt has accept and decline
 * tabs; after expiry it has accept and exit. An anonymous listener reads the commands and screens
 * back through the static getters, so each call's values replace the previous ones. Accept and
 * decline both remove the prompt, re-enable the parent and restore the type list; accept also
 * opens a LoadingDialog, and exit ends the MIDlet.
 */
import com.torvibex.GDI.Container;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.TabMenu;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;

import javax.microedition.midlet.MIDlet;

public final class LicenseScreen {

    private static TextPanel messageLabel;
    private static Widget parentScreen;
    private static TabMenu licenseScreen;
    private static MenuItem acceptCommand;
    private static MenuItem declineCommand;
    private static MenuItem exitCommand;
    private static Converter converter;

    public static void showLicense(Container host, Widget parent, Converter converter) {
        // Compares the selected item against the static commands, so it relies on this method
        // having assigned them before any tab is chosen.
        SelectionListener listener = new SelectionListener() {
            public final void onSelect(MenuItem item) {
                Container container;
                if (item == LicenseScreen.getAcceptCommand()) {
                    container = LicenseScreen.getLicenseScreen().getContainer();
                    container.removeChild(LicenseScreen.getLicenseScreen());
                    LicenseScreen.getParentScreen().setEnabled(true);
                    container.attachChild(NavigationController.typeList);
                    container.update();
                    // Only accept opens a LoadingDialog, on the same container with argument 1,
                    // after the type list is back.
                    new LoadingDialog(LicenseScreen.getConverter(), container, 1);
                    Converter.canvas.update();
                } else if (item == LicenseScreen.getDeclineCommand()) {
                    container = LicenseScreen.getLicenseScreen().getContainer();
                    container.removeChild(LicenseScreen.getLicenseScreen());
                    LicenseScreen.getParentScreen().setEnabled(true);
                    container.attachChild(NavigationController.typeList);
                    container.update();
                } else if (item == LicenseScreen.getExitCommand()) {
                    ((MIDlet) LicenseScreen.getConverter()).notifyDestroyed();
                }

            }
        };
        parentScreen = parent;
        LicenseScreen.converter = converter;
        // Covers the whole host; the accept tab is added in every case, and the second tab depends
        // on the trial state.
        licenseScreen = new TabMenu(host, 0, 0, host.getWidth(), host.getHeight());
        acceptCommand = new MenuItem("Да");
        licenseScreen.addTab(acceptCommand, 0);
        if (!UnitConverter.isRateExpired()) {
            // Message height leaves room for the tab row at the bottom.
            messageLabel = new TextPanel(licenseScreen, 0, 0, licenseScreen.getWidth(), licenseScreen.getHeight() - licenseScreen.getItemHeight(), "Вы используете незарегистрированную версию Handy Converter. Продолжительность демонстрационного периода 7 дней, в это время вы можете пользоваться всеми функциями программы без ограничений. Чтобы купить программу Вам надо согласиться на отправку SMS. Стоимость отправки SMS – 150 рублей с НДС. Отправить сейчас? ");
            declineCommand = new MenuItem("Нет");
            licenseScreen.addTab(declineCommand, 0);
        } else {
            messageLabel = new TextPanel(licenseScreen, 0, 0, licenseScreen.getWidth(), licenseScreen.getHeight() - licenseScreen.getItemHeight(), "Демонстрационный период истек. Чтобы купить программу Вам надо согласиться на отправку SMS. Стоимость отправки SMS – 150 рублей с НДС. Отправить сейчас? ");
            exitCommand = new MenuItem("Выход");
            licenseScreen.addTab(exitCommand, 0);
        }

        // The long message wraps, is centred and scrolls, and it is also attached to the host
        // directly.
        messageLabel.setScrollable(true);
        messageLabel.setWrapping(true);
        messageLabel.setHorizontalCenter(true);
        Converter.styleTabMenu(licenseScreen);
        licenseScreen.setSelectListener(listener);
        host.attachChild(messageLabel);
    }

    /**
     * The anonymous listener uses these getters to read the current static fields.
     */
    static MenuItem getAcceptCommand() {
        return acceptCommand;
    }

    static TabMenu getLicenseScreen() {
        return licenseScreen;
    }

    static Widget getParentScreen() {
        return parentScreen;
    }

    static Converter getConverter() {
        return converter;
    }

    static MenuItem getDeclineCommand() {
        return declineCommand;
    }

    static MenuItem getExitCommand() {
        return exitCommand;
    }
}
