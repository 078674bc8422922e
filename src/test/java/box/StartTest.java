/*
 * Starts the application through the Phone harness, checks that it reaches state 1 with the seven
 * menu entries in order, then selects the last entry and waits for the application to end.
 */
package box;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadsIntoTheMainMenuAndExits() throws Exception {
        Phone phone = Phone.start();
        assertEquals(1, phone.state());

        Vector items = (Vector) phone.app("items");
        String[] entries = { "Поздравления", "Календарь", "Написать SMS", "Сказать другу", "Купить", "WAP-сайт", "Выход" };
        assertEquals(entries.length, items.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], Phone.get(items.elementAt(i), "text"));
        }

        // Six DOWN presses move the cursor from index 0 to index 6, the seventh and last entry,
        // and FIRE selects it.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor(phone::ended);
    }
}
