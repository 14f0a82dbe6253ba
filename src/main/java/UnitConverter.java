/*
 * Converts values between units of ten measurement categories using static factor tables. It also
 * keeps settings, downloaded currency rates, manual currency overrides and a benchmark flag in
 * MIDP record stores. Each table row holds a Localizer key and a factor against its category's
 * base unit, and temperature rows add an offset. convert reads the tables through unitTables,
 * except that currency pairs present in rateCache take their factor from the cache. saveSettings
 * creates the settings, currency and manual stores and then calls loadSettings to copy the
 * settings back into Preferences, while the other load and save methods move currencyRates,
 * unitTables[0] and rateCache to and from those stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds only static members; the category numbers listed below index the rows of unitIcons,
 * shadowIcons and unitTables alike.
 */
public final class UnitConverter {
    // 0: currency
    // 1: size --> no table
    // 2: temperature
    // 3: length
    // 4: weight
    // 5: area
    // 6: volume
    // 7: speed
    // 8: power
    // 9: torque

    public static double LIMIT =  9.223372036854777E13;

    /**
     * Column 0 is the Localizer key for the category name and column 1 an image name that
     * getIconPaths prefixes with /graphics/. Its ten rows also set unitTypeCount, the default
     * currency count written by saveSettings, and the number of empty per-category records added
     * after the six fixed settings records.
     */
    protected static final String [][] unitIcons ={
        {"CURRENCY","currency.png"},
        {"SIZE","size.png"},
        {"TEMPERATURE","termo.png"},
        {"LENGTH","length.png"},
        {"WEIGHT","weight.png"},
        {"AREA","area.png"},
        {"VOLUME","volume.png"},
        {"SPEED","speed.png"},
        {"POWER","power.png"},
        {"TORQUE","rotation.png"}
    };

    /**
     * Same category order as unitIcons, giving the shadow image path for each category.
     */
    protected static final String [][] shadowIcons ={
        {"CURRENCY","shadow_icons/currency_shadow.png"},
        {"SIZE","shadow_icons/size_shadow.png"},
        {"TEMPERATURE","shadow_icons/termo_shadow.png"},
        {"LENGTH","shadow_icons/length_shadow.png"},
        {"WEIGHT","shadow_icons/weight_shadow.png"},
        {"AREA","shadow_icons/area_shadow.png"},
        {"VOLUME","shadow_icons/volume_shadow.png"},
        {"SPEED","shadow_icons/speed_shadow.png"},
        {"POWER","shadow_icons/power_shadow.png"},
        {"TORQUE","shadow_icons/rotation_shadow.png"}
    };

    /**
     * Default currency table until loadCurrencyRates replaces it. Factors are relative to the row
     * with factor 1.0, so convert(0, from, to, v) yields v * from / to; for example 1 U.K. Pound
     * Sterling to Canadian Dollar gives 1.9461 / 1.0 = 1.9461.
     */
    private static Object[][] currencyRates = {
        {"U.S. Dollar", new Double(0.9798)},                // USD USA
        {"Argentina Peso", new Double(0.3075)},             // ARS Argentina
        {"Australian Dollar", new Double(0.9180)},          // AUD Australia
        {"Bahamian Dollar", new Double(0.9798)},            // BSD Bahamas
        {"Brazilian Real", new Double(0.5815)},             // BRL Brazil
        {"Canadian Dollar", new Double(1.0000)},            // CAD Canada
        {"Chilean Peso", new Double(0.002154)},             // CLP Chile
        {"Chinese Renminbi", new Double(0.137800)},         // CNY China
        {"Colombian Peso", new Double(0.000533)},           // COP Colombia
        {"Croatian Kuna", new Double(0.204600)},            // HRK Croatia
        {"Czech Republic Koruna", new Double(0.059300)},   // CZK Czech Republic
        {"Danish Krone", new Double(0.199700)},             // DKK Denmark
        {"East Caribbean Dollar", new Double(0.369700)},    // XCD Antigua
        {"European Euro", new Double(1.488000)},            // EUR European Monetary Union
        {"Fiji Dollar", new Double(0.661900)},              // FJD Fiji
        {"CFA Franc", new Double(0.002268)},                // XOF Guinea-Bissau
        {"CFP Franc", new Double(0.012470)},                // XPF French Polynesia
        {"Ghanaian Cedi", new Double(1.011400)},            // GHS Ghana
        {"Guatemalan Quetzal", new Double(0.127100)},      // GTQ Guatemala
        {"Honduran Lempira", new Double(0.051850)},         // HNL Honduras
        {"Hong Kong Dollar", new Double(0.125922)},         // HKD Hong Kong
        {"Hungarian Forint", new Double(0.005646)},         // HUF Hungary
        {"Icelandic Krona", new Double(0.014830)},       // ISK Iceland
        {"Indian Rupee", new Double(0.024500)},             // INR India
        {"Indonesian Rupiah", new Double(0.000108)},       // IDR Indonesia
        {"Israeli New Shekel", new Double(0.267800)},       // ILS Israel
        {"Jamaican Dollar", new Double(0.013740)},          // JMD Jamaica
        {"Japanese Yen", new Double(0.009404)},             // JPY Japan
        {"Malaysian Ringgit", new Double(0.306700)},        // MYR Malaysia
        {"Mexican Peso", new Double(0.091340)},             // MXN Mexico
        {"Moroccan dirham", new Double(0.130200)},          // MAD Morocco
        {"Myanmar (Burma) Kyat", new Double(0.185500)},     // MMK Myanmar (Burma)
        {"Neth. Antilles Guilder", new Double(0.550400)},  // ANG Netherlands Antilles
        {"New Zealand Dollar", new Double(0.786200)},       // NZD New Zealand
        {"Norwegian Krone", new Double(0.188100)},          // NOK Norway
        {"Pakistan rupee", new Double(0.015630)},          // PKR Pakistan
        {"Panamanian Balboa", new Double(0.979800)},        // PAB Panama
        {"Peruvian New Sol", new Double(0.339400)},         // PEN Peru
        {"Philippine Peso", new Double(0.024250)},         // PHP Philippines
        {"Polish Zloty", new Double(0.423600)},             // PLN Poland
        {"Romanian New Leu", new Double(0.396600)},         // RON Romania
        {"Russian Rouble", new Double(0.040810)},           // RUB Russia
        {"Serbian Dinar", new Double(0.017790)},           // RSD Serbia
        {"Singapore Dollar", new Double(0.703100)},         // SGD Singapore
        {"Slovak Koruna", new Double(0.045790)},           // SKK Slovakia
        {"South African Rand", new Double(0.126500)},       // ZAR South Africa
        {"South Korean Won", new Double(0.001043)},        // KRW South Korea
        {"Sri Lanka Rupee", new Double(0.009085)},          // LKR Sri Lanka
        {"Swedish Krona", new Double(0.158600)},            // SEK Sweden
        {"Swiss Franc", new Double(0.938900)},              // CHF Switzerland
        {"Taiwanese New Dollar", new Double(0.031690)},     // TWD Taiwan
        {"Thai Baht", new Double(0.031680)},                // THB Thailand
        {"Trinidad & Tobago Dollar", new Double(0.156300)},// TTD Trinidad and Tobago
        {"Tunisian Dinar", new Double(0.822400)},           // TND Tunisia
        {"New Turkish Lira", new Double(0.812100)},         // TRY Turkey
        {"UAE Dirham", new Double(0.266800)},               // AED United Arab Emirates
        {"U.K. Pound Sterling", new Double(1.946100)},      // GBP United Kingdom
        {"Venezuelan Bolivar Fuerte", new Double(0.456300)},// VEF Venezuela
        {"Vietnamese Dong", new Double(0.000062)}          // VND Viet Nam
    };

    /**
     * Ten, the number of unitIcons rows; getIconPaths iterates up to it.
     */
    public static final int unitTypeCount = unitIcons.length;

    /**
     * Only this table has a third column, an offset that convert adds to the input before scaling
     * and subtracts from the result. Trace 212 Fahrenheit to Celsius: (5/9) / 1 * (212 - 32) - 0 =
     * 100. Trace 100 Celsius to Fahrenheit: 1 / (5/9) * (100 + 0) - (-32) = 212.
     */
    private static final Object[][] temperatureUnits = {
        {"CELSIUS", new Double(1.0), new Double(0)},
        {"FAHRENHEIT", new Double(5.0/9.0), new Double(-32)}
    };

    /**
     * Maps a RateKey to a Double currency factor that convert uses instead of the currency table
     * for that pair. It is filled by cacheRate, cacheRateFromString and loadManualRates, written
     * to manualCurrencyStore by saveManualRates, and emptied by clearRateCache.
     */
    private static Hashtable rateCache = new Hashtable();

    /**
     * <p>
     * Values are in millimeters
     * <p>
     */
    private static final Object[][] lengthUnits = {
        {"MM", new Double(1.0d)},            // millimiter
        {"CM", new Double(10.0d)},           // centimeter
        {"METER", new Double( 1000.0d)},       // meter
        {"KM", new Double(1000000.0d)},      // kilometer
        {"INCH", new Double(25.4d)},         // inch
        {"FEET", new Double(12.0d*25.4d)},     // foot
        {"YARD", new Double(3*12.0d*25.4d)},   // yard
        {"MILE", new Double(1760*3*12.0d*25.4d)}, // mile
        {"NMILE", new Double(1852000.0d)} // nautical mile
    };

    /**
     * <p>
     * <code>weight</code> of <code>pound</code> element is <code>gram</code> value
     * <p>
     */
    private static final Object[][] massUnits = {
        {"GRAM", new Double(1.0d)},
        {"KG", new Double(1000.0d)},
        {"TONNE", new Double(1000000.0d)},
        {"MILLIGRAMS", new Double(0.001d)},
        {"OUNCE", new Double(28.35029d)},
        {"POUND", new Double(453.559d)},
        {"GRAIN", new Double(0.06479891d)},
    };

    /**
     * <p>
     * Values are in square meters
     * <p>
     */
    private static final Object[][] areaUnits = {
        {"SQMETER", new Double(1.0d)},
        {"SQCM", new Double(0.0001d)},
        {"SQINCH", new Double(0.000645d)},
        {"SQFOOT", new Double((929.03e-4d)*(1.0d))},
        {"SQYARD", new Double(0.836127d)},
        {"ACRE", new Double(4046.8564d)},
        {"HECTARE", new Double(10000.0d)},
        {"ARE", new Double(100.0d)},
        {"CENTIARE", new Double(1.0d)},
    };

    /**
     * <p>
     * <code>volume</code> of <code>cubic_inch</code> element is <code>litre</code> value
     * <p>
     */
    private static final Object[][] volumeUnits = {
        {"LITRE", new Double(1.0d)},
        {"GALLON_UK", new Double(4.54609d)},
        {"GALLON_US", new Double(3.785411784d)},
        {"PINT_UK", new Double((4.54609d)/8.0d)},
        {"PINT_US", new Double(0.473176473d)},
        {"FLOUNCE_UK", new Double(0.0284130625d)},
        {"FLOUNCE_US", new Double(0.0295735295625d)},
        {"CUBICCM", new Double(1.0e-3d)},
        {"CUBICMETRE", new Double(1000.0d)},
        {"CUBICINCH", new Double(16.387064e-3d)},
        {"CUBICFOOT", new Double(28.316846592d)},
        {"CUBICYARD", new Double(764.554858d)}
    };

    /**
     * <p>
     * Base SI unit is meters/seconds
     * <p>
     */
    private static final Object[][] speedUnits = {
        {"METERPERSECOND", new Double(1)},
        {"METERPERMINUTE", new Double(1/60.0)},
        {"KMPH", new Double(0.27777778d)},
        {"MPH", new Double(0.44704000357632d)},
        {"MILESPERSECOND", new Double(1609.344d)},
        {"KNOT", new Double(0.5144444485599999d)}
    };

    /**
     * Factors are kilowatts per unit, so 10 HORSEPOWER to KILOWATT is 0.73549875 / 1 * 10 =
     * 7.3549875, which convert truncates to 7.35498.
     */
    private static final Object[][] powerUnits = {
        {"KILOWATT", new Double(1)},
        {"HORSEPOWER", new Double(0.73549875d)},
        {"BTUPERHOUR", new Double(0.00029299999999999997d)}
    };

    /**
     * Factors are newton-metres per unit, so one FOOTPOUND converts to 1.3558179 NEWTONMETER
     * before truncation.
     */
    private static final Object[][] torqueUnits = {
        {"NEWTONMETER", new Double(1.0d)},
        {"FOOTPOUND", new Double(1.355817900d)},
        {"KGMETER", new Double(9.80665d)},
        {"INCHOUNCE", new Double(0.0070615518d)}
    };

    /**
     * Indexed by category number. Slot 1 is null, so convert, getUnitName and getUnitCount must
     * not be called with unitType 1. Slot 0 starts as the default currency array and is reassigned
     * by loadCurrencyRates.
     */
    protected static final Object[][][] unitTables = {
        currencyRates,
        null,
        temperatureUnits,
        lengthUnits,
        massUnits,
        areaUnits,
        volumeUnits,
        speedUnits,
        powerUnits,
        torqueUnits
    };

    /**
     * Reads record 1 of BenchmarkStore without creating the store. A first byte of 1 marks the
     * device as slow, and any other value clears the mark. If the store or record is missing, the
     * exception is printed and the preference is left as it was.
     */
    public static void readBenchmarkFlag() {
         RecordStore rs = null;
         try {
             rs = RecordStore.openRecordStore("BenchmarkStore", false);
             byte[] data = rs.getRecord(1);
             if (data[0] == 1) {
                Preferences.setSlowDevice(true);
            }
            else Preferences.setSlowDevice(false);
         } catch (RecordStoreException ex) {
             ex.printStackTrace();
         } finally {
           if (rs != null) try { rs.closeRecordStore(); } catch (RecordStoreException ex) {}
       }
    }

    /**
     * Writes mode as a single byte, 1 or 0, and updates the slow-device preference afterward even
     * if the write failed.
     */
    public static void writeBenchmarkFlag(boolean mode) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("BenchmarkStore", true);
            byte[] data = new byte[1];
            if (mode) {
                data[0] = 1;
            }
            else data[0] = 0;
            // An existing record 1 is overwritten; otherwise the first record added to a new store
            // gets ID 1, the one readBenchmarkFlag reads.
            if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);
        } catch (RecordStoreException re) {
            re.printStackTrace();
        } finally {
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (RecordStoreException re2) {}
            }
        }
        Preferences.setSlowDevice(mode);
    }

    /**
     * Resets Preferences to first-run values and builds the settings store. In a new store the add
     * order fixes the record IDs: 1 currency count, 2 currency date, 3 language id, 4 serial
     * number, 5 begin day and 6 version. One empty record per category follows from 7 on, for
     * readRecord and writeRecord. The method also creates CurrencyStore with one empty record and
     * an empty manualCurrencyStore, then reloads through loadSettings.
     */
    protected static void saveSettings(String version) {
        RecordStore rs = null, crs = null, crs2 = null;
        //Set currency date
        Preferences.setCurrencyDate("0");//default date
        //save currency count
        Preferences.setCurrencyCount(Integer.toString(unitIcons.length));//default currency count
        //Save locale
        Localizer.loadSystemLocale();
        //Save current day for the trial
        int currentDay = (int)(System.currentTimeMillis()/(1000*60*60*24));
        // The day number above is whole days since the epoch (milliseconds divided by 86,400,000),
        // stored as text for isRateExpired.
        Preferences.setBeginDay(Integer.toString(currentDay));
        // Storing LicenseChecker.keyString as the serial is what isSettingValid treats as not yet
        // registered.
        Preferences.setSerialNumber(LicenseChecker.keyString);
        Preferences.setVersion(version);
        try {
            rs = RecordStore.openRecordStore(getSettingsStoreName(), true);
            byte[] buffer = new byte[1];
            // Stored as one byte and read back signed by loadSettings, so only counts up to 127
            // survive; the default here is 10.
            buffer[0] = (byte) Integer.parseInt(Preferences.getCurrencyCount());
            rs.addRecord(buffer, 0, buffer.length);
            
            // The date "0" is what hasDownloadedRates reads as no download.
            buffer = Preferences.getCurrencyDate().getBytes();
            rs.addRecord(buffer, 0, buffer.length);
            
            buffer = new byte[1];//byte for localeId
            buffer[0] = (byte) Preferences.getLanguageId();
            rs.addRecord(buffer, 0, buffer.length);
            
            buffer = LicenseChecker.keyString.getBytes();//Serial Number
            rs.addRecord(buffer, 0, buffer.length);
            
            buffer = Integer.toString(Integer.parseInt(Preferences.getBeginDay())).getBytes();//Current Day
            rs.addRecord(buffer, 0, buffer.length);
            
            buffer = version.getBytes();
            rs.addRecord(buffer, 0, buffer.length);

            //adding empty records for unused
            for (int i = 0; i < unitIcons.length; i++)
                rs.addRecord(null, 0, 0);

            //create CurrencyStore
            crs = RecordStore.openRecordStore("CurrencyStore", true);
            //adding empty records for unused
            // CurrencyStore 
            crs.addRecord(null, 0, 0);

            //create manualCurrencyStore
            crs2 = RecordStore.openRecordStore("manualCurrencyStore", true);

        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (RecordStoreException ex) {}
                // crs and crs2 can only have been opened after rs, so closing them inside this
                // check covers every case.
                try { if (crs != null) crs.closeRecordStore(); } catch (RecordStoreException ex) {}
                try { if (crs2 != null) crs2.closeRecordStore(); } catch (RecordStoreException ex) {}
                // The reload runs only when the settings store was opened.
                loadSettings(version);
            }
        }
    }

    /**
     * Expires only while no valid serial is stored and more than seven days have passed since the
     * saved begin day. With begin day 100, today 108 gives 8 > 7 and returns true, while today 107
     * returns false.
     */
    public static boolean isRateExpired() {
        if (!isSettingValid()) {//if not validated
            //check the day trial
            long current = (System.currentTimeMillis()/(1000*60*60*24));
            long beginDay = Integer.parseInt(Preferences.getBeginDay());
            if (current - beginDay > 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads record pairs in the layout saveManualRates writes: an odd record holds the two unit
     * bytes of a RateKey and the next one the factor as decimal text. With 4 records the loop
     * reads (1, 2) and (3, 4) and stops at i = 5. Record IDs are contiguous from 1 because
     * saveManualRates recreates the store.
     */
    public static void loadManualRates() {
        RecordStore crs = null;
        try {
            crs = RecordStore.openRecordStore("manualCurrencyStore", false);
            for (int i = 1; i < crs.getNumRecords(); i += 2) {
                byte[] buffer = crs.getRecord(i);
                byte[] buffer2 = crs.getRecord(i + 1);
                // The bytes widen to int with sign, so only unit indices 0 to 127 come back
                // unchanged.
                rateCache.put(new RateKey(buffer[0], buffer[1]),
                        Double.valueOf(new String(buffer2)));
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (crs != null) {
            try {crs.closeRecordStore();
            } catch (RecordStoreException ex) {} }
        }
    }

    /**
     * Deletes and recreates the store so record IDs restart at 1, then adds each cache entry as a
     * key record followed by a value record. If the store does not exist, deleteRecordStore throws
     * and nothing is written; saveSettings creates the store on first run.
     */
    public static void saveManualRates() {
        RecordStore crs = null;
        try {
            RecordStore.deleteRecordStore("manualCurrencyStore");
            crs = RecordStore.openRecordStore("manualCurrencyStore", true);
            Enumeration enu = rateCache.keys();
            while (enu.hasMoreElements()) {
                RateKey key = (RateKey)enu.nextElement();
                byte[] buffer = key.toBytes();
                Double val = (Double)rateCache.get(key);
                crs.addRecord(buffer, 0, buffer.length);
                // Double.toString text, which loadManualRates parses back with Double.valueOf.
                String value = val.toString();
                byte[] buffer2 = value.getBytes();
                crs.addRecord(buffer2, 0, buffer2.length);
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (crs != null) {
                try {crs.closeRecordStore();
                } catch (RecordStoreException ex) {
                ex.printStackTrace();}
            }
        }
    }

    
    /**
     * Replaces only this field. convert reads currency factors through unitTables[0], which only
     * loadCurrencyRates reassigns, while saveCurrencyRates writes whatever this field holds.
     */
    public static void setCurrencyRates(Object[][] rates) {
        currencyRates = rates;
    }
    
    public static String getSettingsStoreName() {
        return "SettingsStore";
    }
    
    /**
     * Clears the in-memory overrides only; manualCurrencyStore keeps its records until
     * saveManualRates rewrites it.
     */
    public static void clearRateCache(){
        rateCache.clear();
    }
    
    /**
     * saveSettings stores the date "0", so any other stored date counts as downloaded rates.
     */
    protected static boolean hasDownloadedRates() {
        if (Preferences.getCurrencyDate().equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * True only when the stored serial differs from the built-in LicenseChecker.keyString, which
     * saveSettings stores on first run, and LicenseChecker.isValidKey accepts it.
     */
    protected static boolean isSettingValid(){
        if (!Preferences.getSerialNumber().equals(LicenseChecker.keyString)) {
            if (LicenseChecker.isValidKey(Preferences.getSerialNumber())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Rewrites all six fixed settings records from Preferences, not just the serial.
     */
    protected static void updateSetting(String serialNumber) {
        Preferences.setSerialNumber(serialNumber);
        saveSettingsRecords();
    }
    
    /**
     * Slot number maps to record number + 7, so slot 0 is the first empty record saveSettings adds
     * after the six fixed ones. A slot never written returns null, as getRecord does for a record
     * without data. If the store was missing it is created empty, getRecord throws, and null is
     * returned as well.
     */
    protected static byte[] readRecord(int number) {
        RecordStore rs = null;
        byte[] buffer = null;
        try {
            rs = RecordStore.openRecordStore(getSettingsStoreName(), true);
            buffer = rs.getRecord(number+7);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {}
            }
        }
        return buffer;
    }
    
    /**
     * Same number + 7 mapping as readRecord. setRecord only replaces existing records, so the slot
     * must already have been created by saveSettings, and buffer must not be null.
     */
    protected static void writeRecord(int number, byte[] buffer) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(getSettingsStoreName(), true);
            rs.setRecord(number+7, buffer, 0, buffer.length);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {}
            }
        }
    }
    
    /**
     * Overwrites records 1 to 6 in the layout saveSettings created; if they do not exist,
     * setRecord throws and the exception is printed. Currency count and language id keep their
     * one-byte form.
     */
    protected static void saveSettingsRecords() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(getSettingsStoreName(), true);
            byte[] buffer = new byte[1];
            buffer[0] = (byte) Integer.parseInt(Preferences.getCurrencyCount());
            rs.setRecord(1, buffer, 0, buffer.length);
            
            buffer = Preferences.getCurrencyDate().getBytes();
            rs.setRecord(2, buffer, 0, buffer.length);
            
            buffer = new byte[1];
            buffer[0] = (byte) Preferences.getLanguageId();
            rs.setRecord(3, buffer, 0, buffer.length);
            
            buffer = Preferences.getSerialNumber().getBytes();
            rs.setRecord(4, buffer, 0, buffer.length);
            
            buffer = Preferences.getBeginDay().getBytes();
            rs.setRecord(5, buffer, 0, buffer.length);

            buffer = Preferences.getVersion().getBytes();
            rs.setRecord(6, buffer, 0, buffer.length);

        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {}
            }
        }
    }
    
    /**
     * Returns false and deletes the settings store when record 6 does not hold the given version,
     * so the caller can rebuild it with saveSettings. Otherwise it copies records 1 to 5 into
     * Preferences and returns true. Any record store error, including a missing store, also
     * returns false.
     */
    protected static boolean loadSettings(String version) {
        RecordStore rs = null;
        byte[] buffer;
        try {
            rs = RecordStore.openRecordStore(getSettingsStoreName(), false);
            buffer = rs.getRecord(6);
            Preferences.setVersion(new String(buffer));
            if (!Preferences.getVersion().equals(version)) {
                // Closed first because deleteRecordStore fails on a store that is still open; the
                // second close in finally then throws and is ignored.
                rs.closeRecordStore();
                RecordStore.deleteRecordStore(getSettingsStoreName());
                return false;
            }

            buffer = rs.getRecord(1);
            Preferences.setCurrencyCount(Integer.toString(buffer[0]));
            buffer = rs.getRecord(2);
            Preferences.setCurrencyDate(new String(buffer)); // Set Currency update data
            buffer = rs.getRecord(3);
            Preferences.setLanguageId(buffer[0]);
            buffer = rs.getRecord(4);
            Preferences.setSerialNumber(new String(buffer));
            buffer = rs.getRecord(5);
            Preferences.setBeginDay(new String(buffer));
                    
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {}
            }
        }
        return true;
    }
    //number 0 for CurrencyStore
    protected static void loadCurrencyRates() {
        // Rebuilds currencyRates from record 1 of CurrencyStore, reading as many UTF name and
        // double factor pairs as the stored currency count, the format saveCurrencyRates writes.
        // unitTables[0] is switched to the new array only after all entries are read. If reading
        // stops early, currencyRates keeps the partly filled array while convert keeps using the
        // previous table.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("CurrencyStore", false);
            // This count must match the number of entries saveCurrencyRates wrote, which it stores
            // in Preferences after writing.
            Integer count = new Integer(Integer.parseInt(Preferences.getCurrencyCount()));
            currencyRates = new Object[count.intValue()][2];
            byte[] buffer = rs.getRecord(1);
            DataInputStream temp = new DataInputStream(new ByteArrayInputStream(buffer));
            for (int i = 0; i < count.intValue(); i++) {
                currencyRates[i][0] = temp.readUTF();
                currencyRates[i][1] = new Double(temp.readDouble());
            }
           
            unitTables[0] = currencyRates;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Serialises every currencyRates row into one buffer and overwrites record 1, which
     * saveSettings created empty. The row count goes into Preferences only after setRecord
     * succeeds, and it reaches the settings store only when saveSettingsRecords runs.
     */
    protected static void saveCurrencyRates() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("CurrencyStore", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dosTemp = new DataOutputStream(baos);
            int i;
            for (i = 0; i < currencyRates.length; i++){
                dosTemp.writeUTF((String)currencyRates[i][0]);
                dosTemp.writeDouble(((Double)currencyRates[i][1]).doubleValue());
            }
            byte[] buffer = baos.toByteArray();
            rs.setRecord(1, buffer, 0, buffer.length);
            Preferences.setCurrencyCount(Integer.toString(i));
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any earlier factor for the same ordered pair, since RateKey equality compares both
     * indices.
     */
    private static void cacheRate(int from,int to, double rate) {
        rateCache.put(new RateKey(from, to), new Double(rate));
    }

    /**
     * Returns value expressed in unit to. A currency pair found in rateCache uses the cached
     * factor, truncated at six decimals, and sets cached[0] to 1 when an array is passed; the
     * method never sets it back to 0. Otherwise the result is (from factor / to factor) * (value +
     * fromBias) - toBias, truncated at five decimals. Example: 1 MILE to KM is 1609344 / 1000000 *
     * 1 = 1.609344, and 160934.4 cast to long gives 1.60934.
     */
    public static double convert (int unitType,int from,int to,double value, byte[] cached) {
        if ((unitType == 0) && rateCache.containsKey(new RateKey(from, to))) {
            if (cached != null) cached[0] = 1;
            // The long cast truncates toward zero and saturates at Long.MAX_VALUE, so results
            // beyond about 9.22e12 are capped.
            return ((long)(1E6*((Double)rateCache.get(new RateKey(from, to))).doubleValue()*value))/1E6;
        }
        double fromBias=0,toBias=0;
        double fromMultiply=((Double)(unitTables[unitType][from][1])).doubleValue();
        double toMultiply=((Double)(unitTables[unitType][to][1])).doubleValue();
        // Biases stay 0 for every category but temperature, the only table with a third column.
        if (unitType==2) {
            fromBias=((Double)(unitTables[unitType][from][2])).doubleValue();
            toBias=((Double)(unitTables[unitType][to][2])).doubleValue();
        }
        // Same truncation with 1E5, which caps results near 9.22e13.
        return ((long)(1E5*(((fromMultiply / toMultiply)*(value + fromBias))-toBias)))/1E5;
    }
    
    /**
     * Column 0 of the row is a Localizer key, not display text.
     */
    public static String getUnitName(int unitType,int number) {
         return Localizer.getString((String)unitTables[unitType][number][0]);
    }
    
    public static String getUnitTypeName(int unitType) {
                return Localizer.getString(unitIcons[unitType][0]);
    }
    
    /**
     * One path per category, in category order.
     */
    public static Vector getIconPaths() {
        Vector temp = new Vector();
        for (int i=0; i<unitTypeCount; i++) {
            temp.addElement("/graphics/"+unitIcons[i][1]);
        }
        return temp;
    }

    /**
     * Removes the key with the arguments swapped, the same key cacheRateFromString builds for the
     * same (fromUnit, toUnit) call.
     */
    public static void removeCachedRate(int fromUnit, int toUnit){
        rateCache.remove(new RateKey(toUnit, fromUnit));
    }

    /**
     * Stores the rate under RateKey(toUnit, fromUnit), so it applies when convert goes from toUnit
     * to fromUnit. A malformed value throws NumberFormatException before anything is cached.
     */
    public static void cacheRateFromString(int fromUnit, int toUnit, String value){
        cacheRate(toUnit, fromUnit, Double.parseDouble(value));
    }
    
    /**
     * For currency this is the row count of whatever table unitTables[0] currently holds.
     */
    public static int getUnitCount(int unitType){
        return unitTables[unitType].length;
    }

    /**
     * Rewrites Double.toString output that uses E notation as plain decimal digits; other values
     * come back as Double.toString gives them. The first check compares int casts, which saturate,
     * so any dV of at least 2147483647 or at most -2147483648 returns null.
     */
    public static String toPlainString(double dV) {
        String value = "";
        StringBuffer szStringBufT = new StringBuffer();
        StringBuffer szStringBufF = new StringBuffer();
        int iExp = -1;
        if ((int)LIMIT == (int)dV || (int)dV == (int)-LIMIT) {
            value = null;
        }
        else {
            value = Double.toString(dV);
            iExp = value.indexOf('E');
            // Double.toString uses E notation for magnitudes below 1e-3 or at least 1e7.
            if (iExp != -1) {
                boolean minus = false;
                if (dV < 0) {
                    dV *= -1;
                    minus = true;
                    // The string for the negated value lacks the minus sign, so the E index moves
                    // one place left.
                    iExp--;
                }
                int iPowerF;    // value of power
                String strExp = Double.toString(dV);
                // Digits after E, e.g. -4 from "9.765625E-4".
                strExp = strExp.substring(iExp + 1);
                iPowerF = Integer.parseInt(strExp);
                szStringBufT.append(dV);
                // Negative exponent: multiply by 10 until toString drops the exponent, adding a
                // '0' after "0." each time. For 9.765625E-4, one step gives "0.009765625".
                // Removing its "0." leaves "009765625", so the result is "0.0" + that =
                // "0.0009765625".
                if (iPowerF < 0) {
                    szStringBufF.append("0.");
                    do {
                        dV *= 10;
                        szStringBufT.setLength(0);
                        szStringBufT.append(dV);
                        szStringBufF.append('0');
                    } while (szStringBufT.toString().indexOf("E") != -1);
                    szStringBufT.delete(0, 2);
                    szStringBufF.append(szStringBufT);
                    if (minus) szStringBufF.insert(0, '-');

                    value = szStringBufF.toString();
                }
                else {
                    // Positive exponent: divide by 10 until the exponent disappears, adding one
                    // '0' per step. For 1.25E7, one step gives "1250000.0", so the buffer becomes
                    // "1250000.00". The point is then removed to give "125000000", and a new point
                    // is inserted after iPowerF + 1 = 8 digits, giving "12500000.0".
                    do {
                        dV /= 10;
                        szStringBufT.setLength(0);
                        szStringBufT.append(dV);
                        szStringBufF.append('0');
                    } while (szStringBufT.toString().indexOf("E") != -1);
                    szStringBufF.insert(0, szStringBufT);
                    // T sits at the front of F, so the point's index in T is its index in F.
                    szStringBufF.deleteCharAt(szStringBufT.toString().indexOf('.'));
                    szStringBufF.insert(iPowerF + 1, '.');
                    // Trailing zeros are dropped, e.g. "12500000.0" becomes "12500000.".
                    while (szStringBufF.charAt(szStringBufF.length() - 1) == '0') {
                        szStringBufF.deleteCharAt(szStringBufF.length() - 1);
                    }
                    // A bare trailing point gets one zero back, giving "12500000.0".
                    if (szStringBufF.charAt(szStringBufF.length() - 1) == '.') {
                        szStringBufF.append('0');
                    }
                    if (minus) szStringBufF.insert(0, '-');
                    value = szStringBufF.toString();
                }
            }
        }
        return value;
    }
}
