package sms;

/** Told by SmsSender how a send goes. */

public interface SmsListener {

    /** One part of the text was sent. */
    void onDelivered();

    /** The last part was sent. */
    void onCompleted();

    /** The phone refused the message or sending failed. */
    void onDismissed();
}
