/*
 * STAND-IN for the phone's SMS service (Wireless Messaging API, JSR 120).
 * MicroEmulator's own sms: connection sends nothing, and this machine has no
 * SMS centre. This MicroEmulator extension (--impl smsstub.SmsStub) registers
 * the "sms" scheme: each text message sent is recorded in SmsStub.sent
 * (address, text) and printed on the console. An address of 5 digits or fewer
 * is a premium short number, i.e. billing: it is answered unpaid (send throws
 * an IOException) unless a test calls allowShortNumbers(true).
 */
package smsstub;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsStub extends ConnectorAdapter implements ImplementationInitialization {
    /** The messages sent, each a String[] { address, text }. */
    public static final Vector sent = new Vector();

    private static boolean shortNumbersPaid;

    /** Only a test's own call lets a premium short number through. */
    public static void allowShortNumbers(boolean allowed) {
        shortNumbersPaid = allowed;
    }

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name.substring("sms://".length()));
    }

    private static final class SmsConnection implements MessageConnection {
        private final String address;

        SmsConnection(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        public Message newMessage(String type, String to) {
            // Only text messages are made here; JSR 120 also supports binary ones.
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException(type);
            }
            return new SmsText(to);
        }

        public void send(Message message) throws IOException {
            String to = message.getAddress();
            String digits = to.startsWith("+") ? to.substring(1) : to;
            for (int i = 0; i < digits.length(); i++) {
                if (!Character.isDigit(digits.charAt(i))) {
                    throw new IllegalArgumentException("Not a phone number: " + to);
                }
            }
            if (digits.length() <= 5 && !shortNumbersPaid) {
                throw new IOException("Premium number " + to + " not paid");
            }

            String text = ((TextMessage) message).getPayloadText();
            sent.addElement(new String[] { to, text });
            System.out.println("SMS to " + to + ": " + text);
        }

        /**
         * This stub always gives 1, whatever the text's length; a real MessageConnection counts
         * the segments needed.
         */
        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("Receiving is not supported");
        }

        /**
         * The listener is ignored here, so it is never notified.
         */
        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }
    }

    private static final class SmsText implements TextMessage {
        private String address;
        private String text;

        SmsText(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
