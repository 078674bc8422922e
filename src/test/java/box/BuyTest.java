/*
 * Checks buying the full version by payment SMS, opening the descriptor's WAP link, and reading
 * releases and the full-version flag from the JAD attributes. It also covers decoding of
 * descriptor values and loading an image recoloured from a palette file. SmsStub.sent records
 * every message that goes out, so each test compares its size before and after.
 */
package box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.jar.Attributes;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;

import engine.TextUtil;
import smsstub.SmsStub;

public class BuyTest {

    private static void buy(Phone phone) throws Exception {
        phone.press(Phone.SOFT_LEFT);
        // Polls up to 200 × 50 ms until the result state shows and input is unblocked, so the send
        // thread has finished before the test asserts.
        phone.waitFor(() -> phone.state() == 8 && !(Boolean) phone.app("inputBlocked"));
    }

    @Test
    public void buysTheFullVersionOnlyWhenThePaymentSmsGoesOut() throws Exception {
        Phone phone = Phone.start();
        // Five DOWNs and FIRE reach the purchase screen: an image first, then the payment text
        // taken from AppConfig.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(7, phone.state());
        Vector items = (Vector) phone.app("items");
        assertEquals("items.ImageItem", items.elementAt(0).getClass().getName());
        assertEquals(phone.field("box.AppConfig", "paymentText"), Phone.get(items.elementAt(1), "text"));

        // Unpaid: not sent, still locked
        int sent = SmsStub.sent.size();
        // By default SmsStub refuses the short number, so nothing is sent and the version stays
        // locked and unregistered.
        buy(phone);
        assertFalse((Boolean) phone.app("smsSent"));
        assertEquals(sent, SmsStub.sent.size());
        assertFalse((Boolean) phone.field("box.SmsBox", "unlocked"));
        assertEquals(false, phone.call("box.SmsBox", "isRegistered"));

        phone.press(Phone.FIRE, Phone.RIGHT);
        // SmsStub's setting is static and shared with later tests, so finally turns it off again
        // even if buy fails.
        SmsStub.allowShortNumbers(true);
        try {
            buy(phone);
        } finally {
            SmsStub.allowShortNumbers(false);
        }
        assertTrue((Boolean) phone.app("smsSent"));
        // Each record is a two-element array of recipient and text.
        assertArrayEquals(new String[] { "1121", "SMSBOX PLUS" }, (String[]) SmsStub.sent.lastElement());
        assertTrue((Boolean) phone.field("box.SmsBox", "unlocked"));

        phone = Phone.restart();
        // The unlock survives a restart on the same record stores, so it is stored there.
        assertTrue((Boolean) phone.field("box.SmsBox", "unlocked"));
    }

    @Test
    public void opensTheWapLinkOfTheDescriptor() throws Exception {
        StringBuffer requests = new StringBuffer();
        // Collects the title and text of every emulator message. The test passes once one of them
        // contains the WAP address, within the 10 seconds waitFor allows.
        Message.addListener((level, title, text, error) -> requests.append(title).append(text));
        Phone phone = Phone.start();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor(() -> requests.indexOf("http://wap.smsbox.example/") != -1);
    }

    @Test
    public void readsReleasesAndTheFullVersionFromTheDescriptor() throws Exception {
        Phone phone = Phone.start();
        Attributes descriptor = Phone.descriptor();
        // The descriptor is shared by the running emulator, so a copy is kept and put back in
        // finally after each removal.
        Attributes original = (Attributes) descriptor.clone();
        try {
            assertEquals(2, phone.call("box.AppConfig", "getReleaseCount"));
            assertEquals("Полная версия", phone.call("box.AppConfig", "getReleaseName", 0));
            assertTrue((Boolean) phone.field("box.AppConfig", "fullVersion"));

            // Releases end at the first index without a name or a code
            descriptor.remove(new Attributes.Name("Release-Code-1"));
            // Descriptor changes take effect only after readAppProperties reads them again.
            phone.call("box.AppConfig", "readAppProperties", phone.midlet);
            // Removing the code of release 1 drops the count from 2 to 0, so nothing after the gap
            // counts and the full version is off.
            assertEquals(0, phone.call("box.AppConfig", "getReleaseCount"));
            assertFalse((Boolean) phone.field("box.AppConfig", "fullVersion"));

            descriptor.putAll(original);
            descriptor.remove(new Attributes.Name("Short-Number"));
            phone.call("box.AppConfig", "readAppProperties", phone.midlet);
            // Without Short-Number both releases remain, yet fullVersion turns off; the same
            // happens without Payment-Text.
            assertEquals(2, phone.call("box.AppConfig", "getReleaseCount"));
            assertFalse((Boolean) phone.field("box.AppConfig", "fullVersion"));

            descriptor.putAll(original);
            descriptor.remove(new Attributes.Name("Payment-Text"));
            phone.call("box.AppConfig", "readAppProperties", phone.midlet);
            assertFalse((Boolean) phone.field("box.AppConfig", "fullVersion"));

            // No WAP link named: the properties are read all the same
            descriptor.putAll(original);
            descriptor.remove(new Attributes.Name("WapLinkName"));
            phone.call("box.AppConfig", "readAppProperties", phone.midlet);
            // With WapLinkName gone, the field is null while the other properties, such as the
            // code, are still read.
            assertNull(phone.field("box.AppConfig", "wapLinkName"));
            assertEquals("SMSBOX", phone.field("box.AppConfig", "code"));
        } finally {
            descriptor.putAll(original);
        }
    }

    @Test
    public void decodesDescriptorValues() {
        // A % followed by four hex digits becomes one character, as %0025 turning into the % of
        // "100%" shows; other characters pass through.
        assertEquals("Привет, SMS 100%!", TextUtil.decode("%041F%0440%0438%0432%0435%0442, SMS 100%0025!"));
        assertNull(TextUtil.decode(null));
    }

    @Test
    public void recoloursTheImageFromItsPalette() throws Exception {
        Phone phone = Phone.start();
        Image image = (Image) phone.call("box.BirthdayStore", "loadImage", "/gfx/buy.png", "/data/art.ini", "art", "buy");
        int[] pixels = new int[2];
        // Reads the top-left and bottom-left pixels after recolouring.
        image.getRGB(pixels, 0, 1, 0, 0, 1, 1);
        image.getRGB(pixels, 1, 1, 0, image.getHeight() - 1, 1, 1);
        assertEquals(0xFFFFAC36, pixels[0]);
        assertEquals(0xFF204080, pixels[1]);
        // A name missing from the palette file gives null instead of an image.
        assertNull(phone.call("box.BirthdayStore", "loadImage", "/gfx/buy.png", "/data/art.ini", "art", "none"));
    }
}
