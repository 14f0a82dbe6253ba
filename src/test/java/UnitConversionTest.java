/*
 * Exercises the converter screen for the non-currency types and calls UnitConverter's helpers
 * directly. convertMiles() drives the Length screen from Miles to Kilometres with a typed amount.
 * The UI tests read the fields back, reverse the units, restart, or push a temperature below
 * absolute zero. The direct tests call convert, cacheRateFromString and toPlainString to pin down
 * the arithmetic: temperature offsets, cutting results to five decimals, a manual rate tied to its
 * currency pair, and plain decimal output with a size limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

/** Converting units 2-9 on the converter screen, and Reverse. */
public class UnitConversionTest {

    private final Emulator app = new Emulator();

    @After
    public void end() throws Exception {
        app.stop();
    }

    /** Length: from Miles, the amount typed, to Kilometres. */
    private void convertMiles(String amount) throws Exception {
        app.open(3);
        // Unit 7 in the from list is Miles. DOWN reaches the amount, a second DOWN reaches the
        // target, and unit 3 there is Kilometres.
        app.choose(7);
        app.press(Emulator.DOWN);
        app.type(amount);
        app.press(Emulator.DOWN);
        app.choose(3);
    }

    @Test
    public void lengthConvertsAndComesBackAfterRestart() throws Exception {
        app.start().toList();
        convertMiles("1*5"); // '*' pressed briefly is the decimal point
        // 1.5 miles gives 2.41401 km.
        assertEquals("2.41401", app.text("converterScreen.resultField"));
        app.press(Emulator.SOFT_LEFT);
        assertSame(app.get(app.load("NavigationController"), "typeList"), app.focused());

        // After the restart the screen restores both unit names, the amount and the result, so all
        // four are persisted.
        app.stop();
        app.start().toList();
        app.open(3);
        assertEquals("Miles", app.text("converterScreen.fromInput"));
        assertEquals("1.5", app.text("converterScreen.amountField"));
        assertEquals("Kilometres", app.text("converterScreen.toInput"));
        assertEquals("2.41401", app.text("converterScreen.resultField"));
    }

    @Test
    public void reverseSwapsTheUnitsMovesTheResultAndSaves() throws Exception {
        app.start().toList();
        convertMiles("1");
        assertEquals("1.60934", app.text("converterScreen.resultField"));
        app.press(Emulator.SOFT_RIGHT);
        assertEquals("Kilometres", app.text("converterScreen.fromInput"));
        assertEquals("Miles", app.text("converterScreen.toInput"));
        assertEquals("1.60934", app.text("converterScreen.amountField"));
        // The amount 1.60934 converted back gives 0.99999, not 1, because results are cut after
        // five decimals, as 2/3 giving 0.66666 shows below.
        assertEquals("0.99999", app.text("converterScreen.resultField"));
        // Length is type 3, so its settings live in record 7 + 3. Byte 0 is the from unit
        // (Kilometres, 3), byte 1 is the to unit (Miles, 7), and the amount follows as text from
        // byte 2.
        byte[] record = app.stores.openRecordStore("SettingsStore", false).getRecord(7 + 3);
        assertEquals(3, record[0]);
        assertEquals(7, record[1]);
        assertEquals("1.60934", new String(record, 2, 7));
        assertEquals(-128, record[11]);
        assertEquals(-128, record[29]);

        // Another type rebuilds the units and the banner for it.
        app.press(Emulator.SOFT_LEFT);
        // Opening Weight, index 4, after Length rebuilds the screen: the banner names the new
        // type, and the from unit resets to Grams.
        app.open(4);
        assertEquals("Weight", app.get("converterScreen.banner.valueField.text").toString());
        assertEquals("Grams", app.text("converterScreen.fromInput"));
    }

    @Test
    public void temperatureBelowAbsoluteZeroTurnsTheAmountRed() throws Exception {
        app.start().toList();
        app.open(2);
        app.choose(1); // From Fahrenheit turns To into Celsius, the other of the two units
        app.press(Emulator.DOWN);
        app.type("212");
        assertEquals("\u00b0C", app.text("converterScreen.toInput"));
        // 212 °F is 100 °C.
        assertEquals("100.0", app.text("converterScreen.resultField"));

        app.press(Emulator.UP);
        // With Celsius as the source again, -500 °C lies below absolute zero. The amount turns
        // red, 0xFF0000, and the result stays empty.
        app.choose(0);
        app.press(Emulator.DOWN);
        app.type("500");
        app.hold('*');
        assertEquals("-500", app.text("converterScreen.amountField"));
        assertEquals(0xFF0000, app.get("converterScreen.amountField.textColor"));
        assertEquals("", app.text("converterScreen.resultField"));
    }

    @Test
    public void convertShiftsTemperaturesByTheirBiasAndTruncates() throws Exception {
        Class units = app.start().load("UnitConverter");
        // Type 2 is temperature, with 0 for Celsius and 1 for Fahrenheit: 212 F gives 100 C, -40
        // is where both scales agree, and 0 C gives 32 F.
        assertEquals(100.0, convert(units, 2, 1, 0, 212), 0);
        assertEquals(-40.0, convert(units, 2, 1, 0, -40), 0);
        assertEquals(32.0, convert(units, 2, 0, 1, 0), 0);
        // For type 3, units 5 to 6, 2 gives 0.66666 and -2 gives -0.66666, so the cut is toward
        // zero for both signs.
        assertEquals(0.66666, convert(units, 3, 5, 6, 2), 0);
        assertEquals(-0.66666, convert(units, 3, 5, 6, -2), 0);
    }

    @Test
    public void aManualRateServesOnlyItsCurrencyPair() throws Exception {
        Class units = app.start().load("UnitConverter");
        // A manual rate of 2 is cached with the arguments 1, 0. It doubles 100 only for currency 0
        // to 1 and sets cached[0] to 1. The reverse direction does not use it and leaves the flag
        // at 0.
        app.call(units, "cacheRateFromString", 1, 0, "2");
        byte[] cached = new byte[1];
        assertEquals(200.0, app.call(units, "convert", 0, 0, 1, 100.0, cached));
        assertEquals(1, cached[0]);
        cached[0] = 0;
        assertEquals(31.38395, app.call(units, "convert", 0, 1, 0, 100.0, cached));
        assertEquals(0, cached[0]);
        // Length is untouched by the cached rate: units 0 to 1 turn 100 into 10.
        assertEquals(10.0, convert(units, 3, 0, 1, 100), 0);
    }

    @Test
    public void toPlainStringWritesExponentsOutAndRefusesPastTheLimit() throws Exception {
        Class units = app.start().load("UnitConverter");
        // Small and large exponents are written out in full, for example 2.5E-4 as 0.00025 and
        // 1.5E7 as 15000000.0, while 12.5 passes through unchanged.
        assertEquals("0.00025", app.call(units, "toPlainString", 2.5E-4));
        assertEquals("-0.0000125", app.call(units, "toPlainString", -1.25E-5));
        assertEquals("15000000.0", app.call(units, "toPlainString", 1.5E7));
        assertEquals("12.5", app.call(units, "toPlainString", 12.5));
        // A magnitude of 9.223372036854777E13, with either sign, gives null instead of a string.
        assertNull(app.call(units, "toPlainString", 9.223372036854777E13));
        assertNull(app.call(units, "toPlainString", -9.223372036854777E13));
    }

    private double convert(Class units, int type, int from, int to, double value) throws Exception {
        // A null cache array is passed, so these checks never look at the cached flag.
        return (Double) app.call(units, "convert", type, from, to, value, null);
    }
}
