/*
 * Lets the user type a recipient number and send an SMS through SmsSender, then reports the
 * outcome to AppState. The constructor builds the fields by mode, and show restores the last
 * recipient from the SmsBoxRMS store and displays the form. The Send button, the Send command and
 * Back all end in onCommand. send saves the recipient and hands the message to SmsSender, whose
 * callbacks set AppState's state and result and switch the display back. The sending flag blocks
 * commands from the start of a send until onDismissed or onCompleted.
 */
package box;

import engine.MenuCommand;
import engine.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import sms.SmsSender;

final class SmsForm extends engine.BaseScreen implements sms.SmsListener, ItemCommandListener {
    private SmsSender smsSender;
    private TextField toField;
    private TextField textField;
    private ChoiceGroup translitChoice;
    private StringItem sendItem;
    private byte mode;
    private MenuCommand backCommand;
    private MenuCommand sendCommand;
    private boolean sending;

    public SmsForm(String title, byte type) {
        super(title);
        mode = type;

        smsSender = new SmsSender(this);
        toField = new TextField(TextUtil.getText("To:"), null, 15, TextField.PHONENUMBER);
        append(toField);

        translitChoice = new ChoiceGroup(null, Choice.MULTIPLE);
        translitChoice.append(TextUtil.getText("Translit:"), null);

        // Mode 0 shows an editable text and the translit option. Modes 1 and 2 keep the text field
        // off the form, so its content comes only from setText, and the option stays unselected.
        switch (type) {
            case 0: {
                textField = new TextField(TextUtil.getText("Text:"), null, 1000, TextField.ANY);
                append(textField);
                append(translitChoice);
                break;
            }
            case 1:
            case 2: {
                textField = new TextField("Hidden", null, 1000, TextField.ANY);
                break;
            }
        }

        // The last arguments, 0 and 1, match the cases for send and back in onCommand.
        sendCommand = new MenuCommand(TextUtil.getText("Send"), Command.ITEM, 0, 0);
        backCommand = new MenuCommand(TextUtil.getText("Back"), Command.BACK, 0, 1);

        sendItem = new StringItem(null, TextUtil.getText("Send"), Item.BUTTON);
        sendItem.setLayout(Item.LAYOUT_CENTER);
        append(sendItem);
        sendItem.setDefaultCommand(sendCommand);
        sendItem.setItemCommandListener(this);

        addCommand(backCommand);
        addCommand(sendCommand);
        setCommandListener(this);
    }

    public final void show(MIDlet instance) {
        loadDraft();
        Display.getDisplay(instance).setCurrent(this);

        // Blocks the calling thread until the display actually shows the form, before its items
        // are touched.
        while (!this.isShown()) {
            Thread.yield();
        }

        // Append and remove a dummy item
        this.append("Shit");
        // Appending an item and deleting it at once leaves the form's items as they were.
        this.delete(this.size() - 1);
    }

    public final void setText(String text) {
        textField.setString(text);
    }

    private void loadDraft() {
        try {
            RecordStore rs = RecordStore.openRecordStore("SmsBoxRMS", true);
            // Reads only the first record's recipient; an empty store leaves the field as it is.
            if (rs.getNumRecords() > 0) {
                RecordEnumeration re = rs.enumerateRecords(null, null, true);

                ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
                DataInputStream dis = new DataInputStream(bais);
                toField.setString(dis.readUTF());
            }
            rs.closeRecordStore();
        } catch (Throwable t) {
        }
    }

    private void saveDraft() {
        try {
            // Deleting first keeps the store at a single record, the last recipient used.
            RecordStore.deleteRecordStore("SmsBoxRMS");
            RecordStore rs = RecordStore.openRecordStore("SmsBoxRMS", true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeUTF(toField.getString());

            byte data[] = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Throwable t) {
        }
    }

    private void send() {
        if (sending) {
            return; // No double send
        }
        // An empty recipient ignores the request without setting sending.
        if (toField.getString().equals("")) {
            return;
        }

        sending = true;
        saveDraft();

        String text = textField.getString();
        // With translit checked, the text is transliterated first and the flag is also passed to
        // the sender.
        if (translitChoice.isSelected(0)) {
            text = TextUtil.transliterate(text).toString();
        }

        smsSender.send(toField.getString(), text, translitChoice.isSelected(0));
    }

    public final void onCommand(int commandId) {
        if (sending) {
            return;
        }

        switch (commandId) {
            case 0: {
                send();
                break;
            }
            case 1: {
                AppState instance = AppState.instance;

                // While locked, Back from any of the three modes opens the buy screen before
                // AppState is shown again.
                if (!SmsBox.unlocked) {
                    switch (mode) {
                        case 0:
                        case 1:
                        case 2: {
                            instance.openScreen("buy");
                        }
                    }
                }

                instance.show(SmsBox.instance);
                break;
            }
        }
    }

    public final void commandAction(Command cmd, Item item) {
        // Commands from the Send button are passed on as commands of this form, so the button goes
        // through the base class's form command handling.
        super.commandAction(cmd, this);
    }

    public final void onDelivered() {
        AppState instance = AppState.instance;
        // Delivery only moves AppState to SENDING. sending stays true, so commands remain blocked
        // until a later dismissed or completed callback.
        instance.setState(AppState.SENDING);
        instance.show(SmsBox.instance);
    }

    public final void onDismissed() {
        sending = false;
        AppState instance = AppState.instance;
        // Dismissal and completion differ only in the smsSent value AppState gets before showing
        // RESULT.
        instance.smsSent = false;
        instance.setState(AppState.RESULT);
        instance.show(SmsBox.instance);
    }

    public final void onCompleted() {
        sending = false;
        AppState instance = AppState.instance;
        instance.smsSent = true;
        instance.setState(AppState.RESULT);
        instance.show(SmsBox.instance);
    }
}
