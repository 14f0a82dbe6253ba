/*
 * Centred modal dialog for two background jobs: mode 0 downloads currency rates and shows a
 * spinner and a size counter, while any other mode sends an SMS. The constructor builds the frame,
 * dims the screen behind it and starts the job, registering the dialog as the job's status
 * listener. start() tears the dialog down, stops the job, updates the screen underneath and clears
 * panel. stop() turns Cancel into OK and halts the spinner. setStatus and setText carry the job's
 * progress into the labels.
 */
import com.torvibex.GDI.AnimatedImage;
import com.torvibex.GDI.Container;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.GradientPanel;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.RoundRectStyle;
import com.torvibex.GDI.Startable;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.WidgetHolder;

import java.util.Vector;

/** This class displays loading dialog with progress status and cancel button */
public final class LoadingDialog implements Startable {
private Converter owner;
private TextPanel progressLabel;
protected TextPanel statusText;
Container parentCanvas;
WidgetHolder cancelCommand;
private int buttonHeight = 25;
MenuScreen panel;
MenuItem cancelButton;
GradientPanel background;
AnimatedImage spinner;
int mode;
private int bottomMargin = 10;
private int dialogHeight = 150;
protected int margin = 10;
private int inset = 4;
private MenuScreen dialogFrame;
    
//modes:
//0: loading currency rates
//otherwise: sending SMS

public LoadingDialog(Converter parentOwner, Container canvas, int mode) {
    owner = parentOwner; 
    parentCanvas = canvas;
    this.mode = mode;
        
    // Centres the dialog vertically: a 240-pixel screen gives 120 - 75 = 45.
    int dialogYPos = Converter.canvas.getHeight() / 2 - dialogHeight / 2;
    dialogFrame = new MenuScreen(canvas, margin, dialogYPos, canvas.getWidth() - 2 * margin, dialogHeight);
    dialogFrame.setState((byte) -2);

    //create panel
    panel = new MenuScreen(dialogFrame, inset, inset, dialogFrame.getWidth() - 2 * inset, dialogFrame.getHeight() - 2 * inset);
    RoundRectStyle cornerEffect = new RoundRectStyle(20, 20);
    RoundRectStyle buttonEffect = new RoundRectStyle(6, 6);

    //style dialog
    panel.setCursorDrawer(cornerEffect);
    background = new GradientPanel(panel, 0, 0, panel.getWidth(), panel.getHeight(), cornerEffect, panel.getWidth(), panel.getHeight());
    background.refresh(0);
    background.setStyle(true, panel.getHeight() / 2, 1, 0x5AB8FB, 0x4CAEF9, 0x49ADF9, 0x000000);
    background.setState((byte) 1);
    background.setMarkerColor(0xFFFFFF);

    cancelButton = new MenuItem("  " + Localizer.getString("CANCEL") + "  ");
    cancelButton.setHorizontalCenter(true);
    cancelButton.setSingleLine();
    cancelButton.setScrollable(true);
    cancelButton.setState((byte) -2);
    cancelButton.setBackgroundEffect(buttonEffect);
    cancelButton.setUnfocusedStyle(0xDBEDFE, 0xFFFFFF);
    cancelCommand = new WidgetHolder(cancelButton, false);
    panel.addItem(cancelCommand);
    // Centred horizontally, with its bottom edge bottomMargin above the panel's bottom and a fixed
    // height of 25.
    cancelButton.setBounds(panel.getWidth() / 2 - cancelButton.getWidth() / 2, panel.getHeight() - cancelButton.getHeight() - bottomMargin, cancelButton.getWidth(), buttonHeight);

    //create status text
    if(mode == 0) {
        // Sits one inset above the button and starts at "0Kb"; it exists only in mode 0, so
        // setText is meant for that mode only.
        statusText = new TextPanel(null, 0, cancelButton.getPosY() - inset - FontRegistry.getCachedFirstFont().getLineHeight(), panel.getWidth(), FontRegistry.getCachedFirstFont().getLineHeight(), "0Kb");
        statusText.setHorizontalCenter(true);
        statusText.setTextColor(0xFFFFFF);
        WidgetHolder sizeWrapper = new WidgetHolder(statusText, false);
        panel.addItem(sizeWrapper);
    }

    panel.setCursorEnabled(false);
    dialogFrame.setCursorEnabled(false);
    //progress label
    if(mode == 0) progressLabel = new TextPanel(panel, 1, inset + 1, panel.getWidth() - 2, statusText.getPosY() - inset, Localizer.getString("LOAD_CURR_RATE") + "...");
    else progressLabel = new TextPanel(panel, 1, inset + 1, panel.getWidth() - 2, cancelButton.getPosY() - inset, "Идет отправка SMS...");

    progressLabel.setTextColor(0xFFFFFF);
    progressLabel.setWrapping(true);
    progressLabel.setScrollable(true);
    progressLabel.setHorizontalCenter(true);

    if(mode == 0) {
        //progress spinner
        spinner = new AnimatedImage(dialogFrame, 0, 0, 2, 2, loadAnimationFrames());
        // Pinned to the top-right corner of the panel.
        spinner.setBounds(panel.getWidth() - spinner.getFrameWidth() + inset + 3, inset - 2, spinner.getFrameWidth(), spinner.getFrameHeight());
        spinner.setState((byte) -1);
        spinner.start();
    }
    dialogFrame.attachChild(progressLabel);
    //dim the background
    if(mode == 0) ConverterScreen.secondarySelector.getMenuScreen().setTiled(true, 0x99000000);
    else NavigationController.mainMenu.menu.setTiled(true, 0x99000000);
    // Called last, after every widget exists, because the job may report status straight away.
    startLoading();
}

private static Vector loadAnimationFrames() {
    Vector frames = new Vector();
    // Frame paths 1.png to 8.png, in playback order.
    for(int i=1; i < 9; i++) frames.addElement("/graphics/animation/" + i + ".png");
    return frames;
}
    
public final void setStatus(String status) {
    // After start() sets panel to null, late status reports are dropped instead of reaching the
    // removed dialog.
    if(panel == null) return;
    if(status == null) return;
    // The argument is a localizer key, not display text.
    progressLabel.setText(Localizer.getString(status));
}
    
public final void setText(String text) {
    statusText.setText(text);
    statusText.update();
}
 
private void startLoading() {
    progressLabel.setListener(this);
    try {
        if(mode == 0) {
            CurrencyRatesLoader.getInstance().setStatusListener(this);
            CurrencyRatesLoader.getInstance().start();
        } else {
            SmsSender.getInstance().setStatusListener(this);
            SmsSender.getInstance().start();
        }
            
    } catch(OutOfMemoryError ex) {
        ex.printStackTrace();
        // The OutOfMemory key is shown in the label.
        setStatus("OutOfMemory");
    }
}

public final void start() {
    //remove the dialog
    parentCanvas.removeChild(dialogFrame);
    //stop the running task
    if(mode == 0) CurrencyRatesLoader.getInstance().stop();
    else SmsSender.getInstance().stop();
    //recalculate values
    if(mode == 0) {
        spinner.stop();
        // The cache is cleared before recalculating, so the new rates are used instead of stale
        // values.
        UnitConverter.clearRateCache();
        owner.converterScreen.recalculate();
        ConverterScreen.rootPanel.refresh();
        ConverterScreen.secondarySelector.getMenuScreen().setTiled(false, 0);
    } else {
        NavigationController.menuForm.refresh();
        NavigationController.mainMenu.menu.setTiled(false, 0);
        // After an SMS attempt, a registration that is still expired brings the license screen
        // back and disables the menu behind it.
        if(UnitConverter.isRateExpired()) {
            LicenseScreen.showLicense(Converter.canvas, NavigationController.mainMenu.menu, owner);
            NavigationController.mainMenu.menu.setEnabled(false);
        }
    }
    Converter.canvas.update();
    panel = null;
}

public final void stop() {
    // Relabels the button so the finished dialog is dismissed with OK.
    cancelButton.setLabel("  " + Localizer.getString("OK") + "  ");
    if(spinner != null) {
	spinner.setEnabled(false);
	spinner.stop();
	spinner.update();
    }
}
	
}
