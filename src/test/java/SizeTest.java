/*
 * Checks the clothing and shoe size form, both through the UI and through
 * SizeConverter.convertSize directly. The UI test picks a type, a source system, a size and a
 * target, then reads the result. It switches to another type and checks that every choice survives
 * a restart. The direct test pins down the mapping with fixed index tuples.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The size conversion form. */
public class SizeTest {

    private final Emulator app = new Emulator();

    @After
    public void end() throws Exception {
        app.stop();
    }

    private String field(String name) throws Exception {
        return app.text("converterForm." + name);
    }

    @Test
    public void theFormConvertsAndKeepsItsChoicesAfterRestart() throws Exception {
        app.start().toList();
        app.open(1);
        assertEquals("Men's clothes", field("typeField"));
        assertEquals("International", field("fromField"));
        app.press(Emulator.FIRE); // the popup list's banner shows the type's icon
        assertNotNull(app.get(app.load("PopupDialog"), "banner.imageView.image"));
        app.press(Emulator.SOFT_RIGHT);
        // Size index 2 is L, and target index 1 is Russia; together they give the result 48, 50.
        app.press(Emulator.DOWN, Emulator.DOWN);
        app.choose(2);
        app.press(Emulator.DOWN);
        app.choose(1);
        assertEquals("L", field("sizeField"));
        assertEquals("Russia", field("toField"));
        assertEquals("48, 50", field("resultField"));

        // Three UPs return to the type field. Type 2 is women's shoes, whose source list starts at
        // Germany while the target keeps Russia.
        app.press(Emulator.UP, Emulator.UP, Emulator.UP);
        app.choose(2);
        assertEquals(Arrays.asList("Germany", "Russia", "France", "Italy", "Great Britain", "USA"), app.get("converterForm.fromField.items"));
        assertEquals("Russia", field("toField"));
        assertEquals("36", field("sizeField"));
        // Size index 3, which is 38 from Germany, converted to USA at index 5 gives 7,5, written
        // with a comma.
        app.press(Emulator.DOWN, Emulator.DOWN);
        app.choose(3);
        app.press(Emulator.DOWN);
        app.choose(5);
        assertEquals("7,5", field("resultField"));
        app.press(Emulator.SOFT_LEFT);

        // The restart shows that all four choices and the result are stored, not just displayed.
        app.stop();
        app.start().toList();
        app.open(1);
        assertEquals("Women's shoes", field("typeField"));
        assertEquals("Germany", field("fromField"));
        assertEquals("38", field("sizeField"));
        assertEquals("USA", field("toField"));
        assertEquals("7,5", field("resultField"));
    }

    @Test
    public void convertSizeGoesThroughInternationalSizesOrByPosition() throws Exception {
        Class sizes = app.start().load("SizeConverter");
        // Arguments are type, from, to and size index, as the UI trace shows: men's clothes from
        // International to Russia at size L gives 48, 50.
        assertEquals("48, 50", app.call(sizes, "convertSize", 0, 0, 1, 2));
        assertEquals("54", app.call(sizes, "convertSize", 0, 0, 1, 4));
        assertEquals("L", app.call(sizes, "convertSize", 0, 1, 0, 3));
        assertEquals("60", app.call(sizes, "convertSize", 6, 6, 0, 2));
        // Russia to Russia at index 4 gives a single size, 52, while International index 4 into
        // Russia gives 54.
        assertEquals("52", app.call(sizes, "convertSize", 0, 1, 1, 4));
        assertEquals("7,5", app.call(sizes, "convertSize", 2, 0, 5, 3));
    }
}
