/*
 * Walks the menu of congratulation texts by keys: opening a long text that wraps and scrolls,
 * going back out level by level, and sending a text through the SMS form. It also parses a test
 * catalogue into MenuTree and moves through it by direct calls. MenuTree nodes are Vectors holding
 * a title at index 0 and the parent node at index 1, followed by their entries.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

public class CongratulationsTest {

    @Test
    public void browsesToALongTextSendsItAndGoesBack() throws Exception {
        Phone phone = Phone.start();
        phone.press(Phone.FIRE);
        assertEquals("Поздравления", phone.app("title"));
        phone.press(Phone.FIRE);
        assertEquals("Праздники", phone.app("title"));
        phone.press(Phone.FIRE);
        assertEquals("Новый год", phone.app("title"));
        // DOWN picks the second text of the list.
        phone.press(Phone.DOWN, Phone.FIRE);

        Vector items = (Vector) phone.app("items");
        assertEquals(1, items.size());
        String text = (String) Phone.get(items.elementAt(0), "text");
        assertTrue(text.startsWith("Дорогой друг!"));
        // lineStarts holds one start per line plus a final end, hence minus one.
        int lines = ((Vector) Phone.get(items.elementAt(0), "lineStarts")).size() - 1;
        // Integer division gives whole lines on screen. The text must need more, so the scroll bar
        // shows and DOWN moves scrollY.
        int screenLines = (Integer) phone.app("viewHeight") / (Integer) Phone.get(phone.app("font"), "height");
        assertTrue(lines + " lines", lines > screenLines);
        assertTrue((Boolean) Phone.get(phone.app("bar"), "visible"));
        phone.press(Phone.DOWN);
        assertTrue((Integer) phone.app("scrollY") > 0);

        // Narrower than a character: a character a line
        Object narrow = phone.type("items.TextItem").getConstructor(phone.type("platform.ItemHost"), String.class)
                .newInstance(phone.app, "abc");
        narrow.getClass().getField("width").setInt(narrow, 1);
        // layout has to run again after the width changes. With width 1, "abc" gives three starts
        // plus the end: 4.
        phone.call(narrow, "layout");
        assertEquals(4, ((Vector) Phone.get(narrow, "lineStarts")).size());

        phone.press(Phone.SOFT_RIGHT);
        assertEquals("Новый год", phone.app("title"));
        phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals("Поздравления", phone.app("title"));
        phone.press(Phone.SOFT_RIGHT);
        // SOFT_RIGHT at the top leaves the menu, and rootItems is null once it is left.
        assertEquals(1, phone.state());
        assertNull(phone.field("box.MenuTree", "rootItems"));

        // Again, to the first text, and send it
        phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        text = (String) Phone.get(((Vector) phone.app("items")).elementAt(0), "text");
        assertTrue(text.startsWith("С Новым годом!"));
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor(() -> phone.current().getClass().getName().equals("box.SmsForm"));
        // The form opens in mode 1 with the chosen text already in its field.
        assertEquals(1, ((Number) Phone.get(phone.current(), "mode")).intValue());
        assertEquals(text, ((TextField) Phone.get(phone.current(), "textField")).getString());

        // Back from the form leads to the purchase while the version is locked
        phone.command(phone.current(), "backCommand");
        // backCommand is fired directly, the same as choosing it.
        phone.waitFor(() -> phone.current() == phone.app("screen"));
        assertEquals(7, phone.state());
    }

    /** The test's catalogue: A holds A1 (no level digit) and A2 (digit 2 after a text); B (digit 1) holds t4. */
    @Test
    public void parsesLevelsAndWalksInAndOutOfATextList() throws Exception {
        Phone phone = Phone.start();
        // The catalogue is a resource of the tests: let the MIDlet's class loader find it
        ((MIDletClassLoader) phone.midlet.getClass().getClassLoader()).addURL(new File("target/test-classes").toURI().toURL());
        // Parses the resource with "T" as the root title.
        phone.call("box.MenuTree", "parseTree", "/catalogue.txt", "T");

        Vector root = (Vector) phone.field("box.MenuTree", "rootItems");
        // Root holds title, parent slot, A and B, so its own entries start at index 2.
        assertEquals(4, root.size());
        Vector a = (Vector) root.elementAt(2);
        Vector b = (Vector) root.elementAt(3);
        assertEquals("A", a.elementAt(0));
        assertEquals("A1", ((Vector) a.elementAt(2)).elementAt(0));
        assertEquals("t2", ((Vector) a.elementAt(2)).elementAt(3));
        assertEquals("A2", ((Vector) a.elementAt(3)).elementAt(0));
        assertEquals("t3", ((Vector) a.elementAt(3)).elementAt(2));
        assertEquals("B", b.elementAt(0));
        // B's parent slot refers to the root itself.
        assertEquals(root, b.elementAt(1));
        assertEquals("t4", b.elementAt(2));

        // The first enter opens the root list, and child index 1 there is B.
        phone.call("box.MenuTree", "enter");
        phone.call("box.MenuTree", "setCurrentIndex", 1);
        // enter returns 0 when it opens a submenu and 1 when it selects a text.
        assertEquals((byte) 0, phone.call("box.MenuTree", "enter"));
        assertEquals("B", phone.call("box.MenuTree", "getTitle"));
        phone.call("box.MenuTree", "setCurrentIndex", 0);
        assertEquals((byte) 1, phone.call("box.MenuTree", "enter"));
        assertEquals("t4", phone.call("box.MenuTree", "getCurrentText"));

        // Each goBack climbs one step: from the text to B, from B to the root, then out of the
        // tree, leaving currentItems null.
        phone.call("box.MenuTree", "goBack");
        assertEquals("B", phone.call("box.MenuTree", "getTitle"));
        phone.call("box.MenuTree", "goBack");
        assertEquals("T", phone.call("box.MenuTree", "getTitle"));
        phone.call("box.MenuTree", "goBack");
        assertEquals(true, phone.call("box.MenuTree", "isAtRoot"));
        assertNull(phone.field("box.MenuTree", "currentItems"));
    }
}
