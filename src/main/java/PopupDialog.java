/*
 * Opens a full-screen list over a host so the user can pick one of an OptionPicker's items, then
 * writes the pick back. showPopup builds the tab menu with done and cancel tabs, and the list
 * menu, only when they are null. It then fills the list from the picker and attaches it. Closing
 * by done, cancel or the list's own action disables and removes the dialog, nulls both parts so
 * the next call rebuilds them, re-enables the backdrop and reattaches the picker.
 */
import com.torvibex.GDI.Callback;
import com.torvibex.GDI.Container;
import com.torvibex.GDI.ListMenu;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.OptionPicker;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.TabMenu;
import com.torvibex.GDI.Widget;

/**
 * Full-screen popup list backed only by static fields, so at most one popup is live. Each call
 * replaces the target picker, backdrop, margins, title and image.
 */
public final class PopupDialog implements Callback, SelectionListener {

    static OptionPicker listScreen;
    static ListMenu textArea;
    static Container displayHost;
    static TabMenu dialog;
    static MenuItem doneCommand;
    static MenuItem cancelCommand;
    static Widget backgroundScreen;
    protected static int titleGap = 9;
    protected static int headerHeight = 45;
    private static int leftMargin;
    private static String imagePath;
    private static int rightMargin;
    private static BannerPanel banner = new BannerPanel();

    /**
     * The right margin comes before the left in the parameter list; the list's initial highlight
     * comes from the picker.
     */
    public static void showPopup(Container host, OptionPicker list, Widget backdrop, String title, String iconPath, int rightPad, int leftPad, int selectedIndex, int headerSize) {
        rightMargin = rightPad;
        leftMargin = leftPad;
        headerHeight = headerSize;
        imagePath = iconPath;
        listScreen = list;
        backgroundScreen = backdrop;

        if (dialog == null) {
            // new popup dialog, init commands
            dialog = new TabMenu(host, 0, 0, host.getWidth(), host.getHeight());
            doneCommand = new MenuItem(Localizer.getString("DONE"));
            cancelCommand = new MenuItem(Localizer.getString("CANCEL"));
            PopupDialog listener = new PopupDialog();
            doneCommand.setSelectListener(listener);
            cancelCommand.setSelectListener(listener);
            dialog.addTab(doneCommand, 0);
            dialog.addTab(cancelCommand, 2);
            dialog.setState((byte) -1);
            Converter.styleTabMenu(dialog);
        }

        // With an empty title and no image, no banner is drawn and the header and gap collapse to
        // 0.
        // A popup with a banner puts the gap back.
        if (title.equals("") && imagePath == null) {
            headerHeight = 0;
            titleGap = 0;
        } else {
            titleGap = 9;
            banner.show(dialog, iconPath, title, leftMargin, rightMargin);
        }

        displayHost = host;

        if (textArea == null) {
            // The list sits below the header and gap, which is 45 + 9 = 54 pixels with the
            // defaults, and fills the height left above the tab bar. Header size only takes effect
            // here, which is why each close nulls the list.
            textArea = new ListMenu(dialog, 0, headerHeight + titleGap, host.getWidth(), host.getHeight() - dialog.getItemHeight() - headerHeight - titleGap);
            textArea.setListener(new PopupDialog());
            textArea.setShowPartialRow(true);
            textArea.setSelectedColor(0xffffff);

            // Translucency and the highlight colour are applied only when the device is not
            // flagged slow.
            if (!Preferences.isSlowDevice()) {
                textArea.setTranslucent(true);
                textArea.setHighlightColor(0xcc6dc2fc);
            }
        }

        textArea.addItems(list.getItems());
        textArea.setSelectedIndex(list.getSelectedIndex());
        host.attachChild(textArea);
        Converter.canvas.update();
    }

    /**
     * The list's own action commits its selection to the picker and closes, the same as done.
     */
    public final void onAction() {
        listScreen.setSelectedIndex(textArea.getSelectedIndex());
        dialog.setEnabled(false);
        displayHost.removeChild(dialog);
        dialog = null;
        textArea = null;
        backgroundScreen.setEnabled(true);
        BannerPanel.restoreBackground();
        displayHost.attachChild(listScreen);
        Converter.canvas.update();
    }

    /**
     * Cancel skips the write-back, so the picker keeps its old selection; both tabs then close in
     * the same way.
     */
    public final void onSelect(MenuItem item) {
        if (item == doneCommand) {
            listScreen.setSelectedIndex(textArea.getSelectedIndex());
        }

        dialog.setEnabled(false);
        displayHost.removeChild(dialog);
        dialog = null;
        textArea = null;
        backgroundScreen.setEnabled(true);
        BannerPanel.restoreBackground();
        displayHost.attachChild(listScreen);
        Converter.canvas.update();
    }
}
