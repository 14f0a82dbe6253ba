/*
 * Keeps settings as strings in memory: each setter writes a fixed key into one static Store, and
 * each getter reads it back, turning the slow-device flag and the language id back from text.
 */
import java.util.Vector;

public final class Preferences {

    protected static Store store;

    public static synchronized void setCurrencyCount(String value) {
        store.put("CurrencyCount", value);
    }

    public static synchronized void setVersion(String value) {
        store.put("Version", value);
    }

    public static synchronized void setCurrencyDate(String value) {
        store.put("CurrencyDate", value);
    }

    public static synchronized void setSerialNumber(String value) {
        store.put("SerialNumber", value);
    }

    public static synchronized void setSlowDevice(boolean value) {
        store.put("isSlowly", String.valueOf(value));
    }

    public static synchronized void setBeginDay(String value) {
        store.put("beginDay", value);
    }

    public static synchronized void setLanguageId(int value) {
        store.put("LanguageId", String.valueOf(value));
    }

    static {
        store = new Store();
    }

    /**
     * A map built from two parallel Vectors: a key's index in keys is its value's index in values.
     * The two stay aligned because entries are only appended together or replaced in place, so a
     * duplicate key overwrites the value at its index.
     */
    private static final class Store {

        Vector keys;
        Vector values = new Vector();

        public final void put(String key, String value) {

            if (keys.indexOf(key) == -1) {
                keys.addElement(key);
                values.addElement(value);
            } else {
                values.setElementAt(value, keys.indexOf(key));
            }
        }

        /**
         * A key that was never put gives null.
         */
        public final String get(String key) {
            if (keys.indexOf(key) != -1) {
                return (String) values.elementAt(keys.indexOf(key));
            } else {
                return null;
            }
        }

        Store() {
            keys = new Vector();
        }
    }

    public static String getBeginDay() {
        return store.get("beginDay");
    }

    public static boolean isSlowDevice() {
        // Requires setSlowDevice to have run first; otherwise get returns null and the equals call
        // throws NullPointerException.
        return store.get("isSlowly").equals("true");
    }

    public static int getLanguageId() {
        // Requires setLanguageId to have run first; otherwise parseInt receives null and throws
        // NumberFormatException.
        return Integer.parseInt(store.get("LanguageId"));
    }

    public static String getCurrencyCount() {
        return store.get("CurrencyCount");
    }

    public static String getSerialNumber() {
        return store.get("SerialNumber");
    }

    public static String getCurrencyDate() {
        return store.get("CurrencyDate");
    }

    public static String getVersion() {
        return store.get("Version");
    }
}
