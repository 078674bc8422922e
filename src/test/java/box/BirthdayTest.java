/*
 * Drives the birthday screens by simulated key presses through Phone and reads the app's fields by
 * reflection. One test adds a birthday, sees it marked and reminded after a restart, then deletes
 * it. Another checks the calendar and form keys. The rest call BirthdayStore, BirthdayEntry and
 * CalendarUtil directly to check today filtering, the one-week window and month lengths.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import util.CalendarUtil;

public class BirthdayTest {
    /**
     * Milliseconds in a day: 86,400,000 still fits in an int.
     */
    private static final int DAY = 24 * 60 * 60 * 1000;
    /**
     * STAR and POUND are the MIDP key codes of '*' (42) and '#' (35).
     */
    private static final int CLEAR = -8, STAR = 42, POUND = 35;

    /**
     * MIDP number keys report their character code: key(3) is 51, the code of '3'.
     */
    private static int key(int digit) {
        return 48 + digit;
    }

    /**
     * The first screen item's markedDays array is indexed by day of month, so today's date is used
     * as the index directly.
     */
    private static boolean todayMarked(Phone phone) throws Exception {
        Object calendar = ((Vector) phone.app("items")).elementAt(0);
        return ((boolean[]) Phone.get(calendar, "markedDays"))[Calendar.getInstance().get(Calendar.DATE)];
    }

    @Test
    public void addsABirthdayRemindsOfItAndDeletesIt() throws Exception {
        Phone phone = Phone.start();
        phone.press(Phone.DOWN, Phone.FIRE);
        // Starting from empty record stores, nothing is marked yet.
        assertEquals(4, phone.state());
        assertFalse(todayMarked(phone));

        // Name "Дима" by multi-tap, phone 555, today's date, the second kind
        phone.press(Phone.SOFT_LEFT);
        assertEquals(6, phone.state());
        phone.press(key(3), key(4), key(5), key(2), Phone.DOWN, key(5), key(5), key(5), Phone.DOWN, Phone.DOWN,
                Phone.RIGHT, Phone.SOFT_LEFT);
        assertEquals(4, phone.state());
        // Saving returns to the calendar with today now marked.
        assertTrue(todayMarked(phone));
        assertEquals(4, Phone.get(phone.app("indicator"), "frameRow"));

        // Restart keeps the record stores, so the saved birthday brings up the reminder dialog at
        // start.
        phone = Phone.restart();
        assertTrue((Boolean) phone.app("dialogShown"));
        assertTrue(((String) Phone.get(((Vector) phone.app("items")).elementAt(0), "text")).contains("Дима"));
        phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        // Today is still marked after the restart, so the record was loaded from storage.
        assertTrue(todayMarked(phone));
        phone.press(Phone.FIRE);
        Object list = ((Vector) phone.app("items")).elementAt(0);
        assertEquals("Дима, 0", ((Vector) Phone.get(list, "items")).elementAt(0));
        Vector records = (Vector) phone.field("box.BirthdayStore", "records");
        assertEquals("555", Phone.get(records.elementAt(0), "phone"));
        // The second kind is stored as byte 1, so kinds count from 0.
        assertEquals((byte) 1, Phone.get(records.elementAt(0), "kind"));

        // SOFT_LEFT on the list deletes the entry. The restart that follows shows no dialog and no
        // mark, so the deletion was saved too.
        phone.press(Phone.SOFT_LEFT);
        assertEquals(0, ((Vector) Phone.get(((Vector) phone.app("items")).elementAt(0), "items")).size());
        phone = Phone.restart();
        assertFalse((Boolean) phone.app("dialogShown"));
        phone.press(Phone.DOWN, Phone.FIRE);
        assertFalse(todayMarked(phone));
    }

    @Test
    public void formAndCalendarKeys() throws Exception {
        Phone phone = Phone.start();
        phone.press(Phone.DOWN, Phone.FIRE);
        Object calendarItem = ((Vector) phone.app("items")).elementAt(0);
        Calendar calendar = (Calendar) Phone.get(calendarItem, "calendar");
        // The test changes the item's own Calendar, so the next key acts on this date.
        calendar.set(2026, Calendar.JANUARY, 31);
        // From January 31, 2026, POUND moves to the next month and clamps the day to February's
        // 28.
        phone.press(POUND);
        assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH));
        assertEquals(28, calendar.get(Calendar.DATE));
        calendar.set(2024, Calendar.MARCH, 31);
        // From March 31, 2024, STAR moves back to February and clamps the day to 29, because 2024
        // is a leap year.
        phone.press(STAR);
        assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH));
        assertEquals(29, calendar.get(Calendar.DATE));

        // Multi-tap: the same key cycles its letters, clear deletes
        phone.press(Phone.SOFT_LEFT, key(2), key(2), key(2), key(3));
        Object name = phone.app("nameInput");
        assertEquals("Вд", Phone.get(name, "text"));
        phone.press(CLEAR);
        assertEquals("В", Phone.get(name, "text"));

        // A key held down: its repeats are not typed
        DisplayAccess display = MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess();
        // Only the press types a letter: after CLEAR left "В", the repeat adds nothing and the
        // text becomes "Ви".
        display.keyPressed(key(4));
        Thread.sleep(120);
        display.keyRepeated(key(4));
        Thread.sleep(120);
        display.keyReleased(key(4));
        Thread.sleep(120);
        assertEquals("Ви", Phone.get(name, "text"));
        // A key pressed again with the cursor moved to the start begins a new letter there
        phone.press(Phone.LEFT, Phone.LEFT, key(4));
        assertEquals("ИВи", Phone.get(name, "text"));

        // Date digits: day 31 in February is clamped, month 19 is clamped to 12
        phone.press(Phone.DOWN, Phone.DOWN, key(3), key(1), key(0), key(2));
        Object date = phone.app("dateInput");
        assertEquals(2, Phone.get(date, "month"));
        assertEquals(29, Phone.get(date, "day"));
        // LEFT goes back to the month, where 1 9 would make 19 and is held at 12.
        phone.press(Phone.LEFT, key(1), key(9));
        assertEquals(12, Phone.get(date, "month"));
    }

    /** A birthday on day offset from today, born in the given year, at the time of day the app stores. */
    private static BirthdayEntry birthday(int offset, int year) {
        Calendar calendar = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        // Starting from time 0 and setting only the day, month and year keeps the time-of-day
        // fields of that instant.
        date.setTime(new Date(0L));
        date.set(Calendar.DATE, calendar.get(Calendar.DATE));
        date.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        date.set(Calendar.YEAR, year);
        // The offset is multiplied as a long, so whole days are added or subtracted exactly;
        // offset -1 gives yesterday.
        return new BirthdayEntry(date.getTime().getTime() + (long) offset * DAY, "", "", year, (byte) 0);
    }

    @Test
    public void todayAndWithinAWeek() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        BirthdayEntry born = birthday(0, 1990);
        // Born next year, so not yet born on today's date.
        BirthdayEntry unborn = birthday(0, year + 1);
        BirthdayStore.records = new Vector();
        BirthdayStore.records.addElement(born);
        BirthdayStore.records.addElement(unborn);
        BirthdayStore.records.addElement(birthday(1, 1990));
        // filterToday compares records against today, so today must be set first.
        BirthdayStore.today = System.currentTimeMillis();
        BirthdayStore.filterToday();
        // Of the three records only born matches: unborn fails on its year and the third falls
        // tomorrow.
        assertEquals(1, BirthdayStore.todayBirthdays.size());
        assertEquals(born, BirthdayStore.todayBirthdays.elementAt(0));

        // The window runs from today up to seven days ahead inclusive: offsets 0 and 7 are in, -1
        // and 8 are out.
        assertTrue(birthday(0, year).isWithinWeek());
        assertFalse(birthday(-1, year).isWithinWeek());
        // A week ahead, into January when today is late in December
        assertTrue(birthday(7, year).isWithinWeek());
        assertFalse(birthday(8, year).isWithinWeek());
    }

    @Test
    public void daysInMonth() {
        // Each branch is covered: 2024 divisible by 4, 2000 by 400, 1900 a century not divisible
        // by 400, 2026 an ordinary year, April (3) and December (11).
        assertEquals(29, CalendarUtil.daysInMonth(1, 2024));
        assertEquals(29, CalendarUtil.daysInMonth(1, 2000));
        assertEquals(28, CalendarUtil.daysInMonth(1, 1900));
        assertEquals(28, CalendarUtil.daysInMonth(1, 2026));
        assertEquals(30, CalendarUtil.daysInMonth(3, 2026));
        assertEquals(31, CalendarUtil.daysInMonth(11, 2026));
    }
}
