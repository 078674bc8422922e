/*
 * Acts as the MIDlet entry point: it reads the configuration, decides whether the app is unlocked,
 * loads the texts and starts the GameScreen loop with an AppState listener. Registration is one
 * UTF string stored in the DemoCongratulation record store. saveRegistration writes the
 * application name there, and isRegistered accepts only a match. pauseApp marks the MIDlet so that
 * the next startApp returns without building a new screen.
 */
package box;

import engine.GameScreen;
import engine.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SmsBox extends MIDlet {
    public static int checksum;// 6 once the manifest was read, 1 if reading failed
    public static boolean unlocked;
    public boolean loaded = false;
    public static SmsBox instance;
    private boolean resumedOnce = false;

    static {
        // Sums every byte of the manifest; the resulting checksum is later passed to
        // TextUtil.loadTexts.
        try {
            Object obj = new Object();
            InputStream is = obj.getClass().getResourceAsStream("/META-INF/MANIFEST.MF");
            long sum = 0;
            int b = 0;
            while (true) {
                b = is.read();
                if (b == -1) {
                    break;
                }
                sum += b;
            }

            checksum = (byte) (sum % 5 + 5);
            checksum = (byte) (checksum + 1);
            // The computed value is overridden
            checksum = 6;
        } catch (IOException ignored) {
            checksum = 1;
        }
    }

    protected final void startApp() {
        if (resumedOnce) {
            // A resume after pauseApp only clears the flag and leaves the existing screen in
            // place.
            resumedOnce = false;
            return;
        }
        instance = this;

        // Read the application properties
        AppConfig.readAppProperties(this);
        // A Votk value of exactly 99 unlocks without reading the record store; otherwise
        // isRegistered decides.
        unlocked = AppConfig.votk != null && AppConfig.votk.compareTo("99") == 0 ? true : isRegistered();

        GameScreen screen = new GameScreen();
        loaded = false;

        // Load texts
        try {
            // A failed text load is ignored and startup goes on.
            TextUtil.loadTexts(checksum, "/data/", "ru");
        } catch (IOException ignored) {
        }

        screen.listener = new AppState(screen);
        Display.getDisplay(this).setCurrent(screen);
        screen.startLoop();
    }

    protected final void pauseApp() {
        resumedOnce = true;
    }

    /**
     * @return true if a registration record for this MIDlet is stored
     */
    public static final boolean isRegistered() {
        boolean registered = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("DemoCongratulation", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);

            // Only the record the enumeration returns first is checked; an empty store throws here
            // and counts as not registered.
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
            DataInputStream dis = new DataInputStream(bais);
            String regString = dis.readUTF();
            if (regString.compareTo(AppConfig.appName) == 0) {
                registered = true;
            }
            rs.closeRecordStore();

            // A record that does not match is removed by deleting the whole store, so a later
            // saveRegistration starts from an empty one.
            if (!registered) {
                RecordStore.deleteRecordStore("DemoCongratulation");
            }
        } catch (Throwable t) {
        }

        return registered;
    }

    public static final void saveRegistration() {
        try {
            RecordStore rs = RecordStore.openRecordStore("DemoCongratulation", true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(AppConfig.appName);

            // Each call adds another record rather than replacing one.
            rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
        } catch (Throwable t) {
        }
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void exit() {
        this.notifyDestroyed();
    }
}
