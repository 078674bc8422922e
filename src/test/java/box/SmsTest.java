/*
 * Sends messages through the SMS form and through SmsSender itself, checking what SmsStub.sent
 * recorded. It covers transliterated sending, refusal of an empty recipient or an unpaid short
 * number, the tell-a-friend text, and transliteration. It also checks that long texts are split
 * into parts that rejoin to the original.
 */
package box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import engine.TextUtil;
import sms.SmsListener;
import sms.SmsSender;
import smsstub.SmsStub;

public class SmsTest {

    /**
     * Moves down to the menu entry with that index, opens it and waits for the form.
     */
    private static Displayable openForm(Phone phone, int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.current().getClass().getName().equals("box.SmsForm"));
        return phone.current();
    }

    /**
     * The fields are filled directly and the send command fired, as a user choosing Send would.
     */
    private static void send(Phone phone, Displayable form, String to, String text) throws Exception {
        ((TextField) Phone.get(form, "toField")).setString(to);
        ((TextField) Phone.get(form, "textField")).setString(text);
        phone.command(form, "sendCommand");
    }

    @Test
    public void writesARussianTextSentInLatinLetters() throws Exception {
        Phone phone = Phone.start();
        Displayable form = openForm(phone, 2);
        ((ChoiceGroup) Phone.get(form, "translitChoice")).setSelectedIndex(0, true);
        int sent = SmsStub.sent.size();
        send(phone, form, "+79161234567", "Привет, мир!");

        phone.waitFor(() -> phone.state() == 8 && phone.current() == phone.app("screen"));
        assertTrue((Boolean) phone.app("smsSent"));
        // The element at the index taken before sending is this test's message.
        assertArrayEquals(new String[] { "+79161234567", "Privet, mir!" }, (String[]) SmsStub.sent.elementAt(sent));

        // A key closes the result, the form comes back with the last recipient
        phone.press(Phone.FIRE);
        assertEquals(1, phone.state());
        form = openForm(phone, 0);
        // Reopening the form shows the last recipient already filled in.
        assertEquals("+79161234567", ((TextField) Phone.get(form, "toField")).getString());
    }

    @Test
    public void refusedOrEmptyRecipientSendsNothing() throws Exception {
        Phone phone = Phone.start();
        Displayable form = openForm(phone, 2);
        int sent = SmsStub.sent.size();
        send(phone, form, "", "Привет");
        // After 300 ms the form is still current, so an empty recipient was not sent.
        Thread.sleep(300);
        assertEquals(form, phone.current());

        // A premium short number: the stand-in answers unpaid
        send(phone, form, "1121", "Привет");
        // The short number reaches the result state, but with smsSent false and no recorded
        // message.
        phone.waitFor(() -> phone.state() == 8);
        assertFalse((Boolean) phone.app("smsSent"));
        assertEquals(sent, SmsStub.sent.size());
    }

    @Test
    public void tellsAFriendWithTheDescriptorText() throws Exception {
        Phone phone = Phone.start();
        Displayable form = openForm(phone, 3);
        // Entry 3 opens the form in mode 2 with its text already set.
        assertEquals(2, ((Number) Phone.get(form, "mode")).intValue());
        assertTrue(((TextField) Phone.get(form, "textField")).getString().startsWith("Привет! Попробуй SmsBox"));
    }

    @Test
    public void transliteratesCyrillicOnly() {
        // Only Cyrillic letters change: Щ becomes Sch and Ё becomes Yo, while digits, punctuation
        // and Latin stay as they are.
        assertEquals("Schuka i Yozh: 2 zverya, ok?", TextUtil.transliterate("Щука и Ёж: 2 зверя, ok?").toString());
    }

    @Test
    public void splitsLongTextsByAlphabet() throws Exception {
        Phone.start();
        StringBuffer russian = new StringBuffer();
        StringBuffer latin = new StringBuffer();
        for (int i = 0; i < 150; i++) {
            russian.append('я');
            latin.append("ab");
        }
        // 150 Cyrillic characters without translit go out in 70-character parts: 70 + 70 + 10,
        // three parts.
        assertEquals(3, parts(russian.toString(), false));
        // 200 Latin characters with translit go out in 160-character parts: 160 + 40, two parts.
        assertEquals(2, parts(latin.substring(0, 200), true));
    }

    /** Sends a text and checks the parts against it, @return how many went out. */
    private static int parts(String text, boolean translit) throws Exception {
        // One-element arrays, so the listener running on the sender thread can update values the
        // test then reads.
        final int[] delivered = new int[1];
        final boolean[] completed = new boolean[1];
        int first = SmsStub.sent.size();
        new SmsSender(new SmsListener() {
            public void onDelivered() {
                delivered[0]++;
            }

            public void onCompleted() {
                completed[0] = true;
            }

            public void onDismissed() {
            }
        }).send("+79161234567", text, translit);
        // Waits at most 100 × 20 ms for onCompleted.
        for (int i = 0; i < 100 && !completed[0]; i++) {
            Thread.sleep(20);
        }

        assertTrue(completed[0]);
        StringBuffer joined = new StringBuffer();
        // Every part since the first index must fit the size limit and, joined, give back the
        // whole text.
        for (int i = first; i < SmsStub.sent.size(); i++) {
            String part = ((String[]) SmsStub.sent.elementAt(i))[1];
            assertTrue(part.length() <= (translit ? 160 : 70));
            joined.append(part);
        }
        assertEquals(text, joined.toString());
        // onDelivered fires once for each part sent.
        assertEquals(SmsStub.sent.size() - first, delivered[0]);
        return delivered[0];
    }
}
