/*
 * Runs the packaged MIDlet in MicroEmulator without a window, then drives and inspects it from
 * tests. start builds a headless EmulatorContext, hands Common the shared record store manager and
 * the JAD, starts the MIDlet and waits. The input helpers send key codes through the MIDlet's
 * DisplayAccess, then settle: they queue a callSerially callback and wait for it, so each call
 * returns after the MIDlet has handled the keys. The reflection helpers load, get and call reach
 * the MIDlet's classes through the MIDlet's own class loader, because each start loads them
 * afresh.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the packaged MIDlet from its JAD in MicroEmulator without a window, as
 * org.microemu.app.Headless does, presses the phone's keys and reads the MIDlet's fields. Every
 * start loads the MIDlet's classes afresh, as a phone does; the record stores stay from one start
 * of an Emulator to the next.
 */
final class Emulator {

    /**
     * Key codes passed to the display: the navigation and soft keys as these negatives, and keypad
     * keys as their character codes, as type sends them.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** The phone's record stores. */
    final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
    /**
     * Replaced by each start.
     */
    private Common common;
    MIDlet midlet;
    /** The last link the MIDlet asked the platform to open. */
    String requestedUrl;

    Emulator start() throws Exception {
        final EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return midlet.getClass().getResourceAsStream(name); }
            // Records the URL and returns false, which in MIDP means the MIDlet need not exit for
            // the request.
            public boolean platformRequest(String url) { requestedUrl = url; return false; }
        };
        common = new Common(context);
        common.setRecordStoreManager(stores);
        // The JAD path is relative to the working directory and is passed as a one-argument
        // command line.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"target/Converter.jad"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        // running compares the bridge's current MIDlet against this reference.
        midlet = MIDletBridge.getCurrentMIDlet();
        // Returns only once the startup events have been handled.
        settle();
        return this;
    }

    /** Ends the MIDlet as the phone does: destroyApp, then the MIDlet is gone. */
    void stop() throws Exception {
        // Does nothing if the MIDlet has already ended, so @After can call it again after a test's
        // own stop.
        if (!running()) return;
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        midlet.notifyDestroyed();
    }

    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    /** Presses and releases each key, waiting until the MIDlet has handled it. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            if (!running()) throw new AssertionError("the MIDlet has ended");
            DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            // Settles once per key, so press(SOFT_RIGHT, FIRE) waits twice.
            settle();
        }
    }

    /** After a start: FIRE dismisses the trial banner, and No the purchase prompt that follows it. */
    Emulator toList() throws Exception {
        press(FIRE, SOFT_RIGHT);
        return this;
    }

    /** Moves to a row of the main list and opens it with Select. */
    void open(int row) throws Exception {
        Object list = get(load("NavigationController"), "typeList");
        // Example: from index 0 to row 3 presses DOWN three times; from index 4 to row 1 presses
        // UP three times.
        for (int at = (Integer) call(list, "getSelectedIndex"); at != row; at += at < row ? 1 : -1)
            press(at < row ? DOWN : UP);
        press(SOFT_LEFT);
    }

    /** Picks an entry of the focused picker in its popup list, with Done. */
    void choose(int index) throws Exception {
        // The index is read before FIRE opens the popup, and the steps count from it.
        int at = (Integer) call(focused(), "getSelectedIndex");
        press(FIRE);
        for (; at != index; at += at < index ? 1 : -1) press(at < index ? DOWN : UP);
        press(SOFT_LEFT);
    }

    Object focused() throws Exception {
        // The focused widget is read from the static Converter.canvas.
        return get(load("Converter"), "canvas.focused");
    }

    /** Holds a key down for a second and a half before releasing it. */
    void hold(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        settle();
        // The key stays down across the sleep, which is the only difference from press.
        Thread.sleep(1500);
        display.keyReleased(key);
        settle();
    }

    /** Types digits, '*' and '#' on the keypad. */
    void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) press(c);
    }

    /** Waits until the events queued so far have been handled, or the MIDlet has ended. */
    void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The callback runs after the events already queued. If the MIDlet is not running, no
        // callback is queued and the loop ends on running().
        if (running()) Display.getDisplay(midlet).callSerially(done::countDown);
        // Polls every 50 ms and fails after 200 polls, about ten seconds.
        for (int i = 0; !done.await(50, TimeUnit.MILLISECONDS) && running(); i++)
            if (i == 200) throw new AssertionError("the MIDlet's event queue is stuck");
    }

    /** Waits for a condition that a MIDlet thread brings about. */
    void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Polls every 50 ms for up to ten seconds, then settles so the events the condition caused
        // are handled too.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        settle();
    }

    /** The interface text for a key, in the MIDlet's current language. */
    String string(String key) throws Exception {
        return (String) call(load("Localizer"), "getString", key);
    }

    /**
     * Waits for the task behind the loading dialog (CurrencyRatesLoader or SmsSender) to end, and
     * returns the outcome the dialog shows.
     */
    String outcome(String task) throws Exception {
        // The dialog is looked up once, then polled until its cancel button reads OK.
        final Object dialog = get(load(task), "instance.statusListener");
        await(() -> {
            try {
                return get(dialog, "cancelButton.text").toString().contains("OK");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return get(dialog, "progressLabel.text").toString();
    }

    /** A class of the running MIDlet, for its static fields. */
    Class load(String name) throws Exception {
        // The test's own copy of a class would not hold the running MIDlet's statics.
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    /** Follows a dotted path of fields from an object, or from a class's statics. */
    Object get(Object from, String path) throws Exception {
        // Example: "converterScreen.resultField" reads converterScreen from the MIDlet, then
        // resultField from that.
        for (String name : path.split("\\.")) {
            Class c = from instanceof Class ? (Class) from : from.getClass();
            Field f = null;
            // Searches superclasses for the name. A name found nowhere ends in a
            // NullPointerException once the walk passes Object.
            for (; f == null; c = c.getSuperclass())
                for (Field each : c.getDeclaredFields()) if (each.getName().equals(name)) f = each;
            f.setAccessible(true);
            // Static fields are read with a null target when the start is a class.
            from = f.get(from instanceof Class ? null : from);
        }
        return from;
    }

    Object get(String path) throws Exception {
        return get(midlet, path);
    }

    /** Calls a method by name and argument count, on an object or a class. */
    Object call(Object on, String name, Object... args) throws Exception {
        // Takes the first method found with that name and argument count, the subclass's first.
        // Between two such methods in one class, the choice follows getDeclaredMethods order,
        // which is unspecified.
        for (Class c = on instanceof Class ? (Class) on : on.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(on instanceof Class ? null : on, args);
                }
        throw new NoSuchMethodException(name);
    }

    /** A record of one of the MIDlet's record stores, as text. */
    String record(String store, int id) throws Exception {
        // false means the store must already exist; it is not created.
        javax.microedition.rms.RecordStore records = stores.openRecordStore(store, false);
        try {
            byte[] data = records.getRecord(id);
            // An empty record comes back as null.
            return data == null ? null : new String(data);
        } finally {
            records.closeRecordStore();
        }
    }

    void setRecord(String store, int id, String text) throws Exception {
        javax.microedition.rms.RecordStore records = stores.openRecordStore(store, false);
        records.setRecord(id, text.getBytes(), 0, text.length());
        records.closeRecordStore();
    }

    /** The text of a widget under the MIDlet. */
    String text(String path) throws Exception {
        // Reads the widget by path, then calls its getText.
        return (String) call(get(path), "getText");
    }
}
