/*
 * Sends a text to one recipient on a background thread. It cuts the text into consecutive parts,
 * sends them one by one over a single SMS connection, reports each part to the listener, and then
 * reports success or failure. send stores the recipient, text and mode in fields that run reads.
 */
package sms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text as one or more text messages from its own thread: parts of
 * 160 characters for Latin text, 70 otherwise.
 */

public final class SmsSender implements Runnable {
    private SmsListener listener;
    private String to;
    private String text;
    private boolean translit;

    public SmsSender(SmsListener listener) {
        this.listener = listener;
    }

    public final void send(String to, String text, boolean translit) {
        this.to = to;
        this.text = text;
        this.translit = translit;
        new Thread(this).start();
    }

    public final void run() {
        // The translit flag alone picks the part size. With it off, a 150-character text goes out
        // as 70 + 70 + 10, three parts.
        int partLength = translit ? 160 : 70;
        boolean sent = false;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + to);
            int start = 0;
            // A do-while loop, so an empty text still goes out as one empty part.
            do {
                int end = Math.min(start + partLength, text.length());
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(text.substring(start, end));
                connection.send(message);
                listener.onDelivered();
                start = end;
            } while (start < text.length());
            sent = true;
        } catch (Throwable ignored) {
        }

        // The connection is closed whether or not sending succeeded; an error on close is dropped.
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable ignored) {
            }
        }

        // An exception at any point, even after some parts were delivered, leaves sent false and
        // ends in onDismissed.
        if (sent) {
            listener.onCompleted();
        } else {
            listener.onDismissed();
        }
    }
}
