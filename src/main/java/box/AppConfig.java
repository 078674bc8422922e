/*
 * Reads the MIDlet's application properties once into static fields that the rest of the program
 * reads directly. readAppProperties must run first, because it fills the release lists that
 * getReleaseName, getReleaseCode and getReleaseCount index, and those lists are null before it.
 * Text-valued properties pass through TextUtil.decode, and any failure there leaves the field null
 * instead of stopping startup.
 */
package box;

import engine.TextUtil;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * /META-INF/MANIFEST.MF related stuff
 */
final class AppConfig {
    public static String shortNumber;
    public static String code;
    public static String paymentText;
    public static String friendSms;
    public static String wapLinkName;
    public static String votk;
    public static String appName;
    public static boolean fullVersion;
    private static Vector releaseNames;
    private static Vector releaseCodes;

    public static final void readAppProperties(MIDlet midlet) {
        midlet.getAppProperty("ProviderID");
        appName = midlet.getAppProperty("MIDlet-Name");

        try {
            friendSms = TextUtil.decode(midlet.getAppProperty("FriendSMS"));
        } catch (Exception ignored) {
            friendSms = null;
        }

        try {
            // This is a two-step lookup: the value of WapLinkName is itself used as the name of
            // the property whose value gets stored.
            wapLinkName = midlet.getAppProperty(midlet.getAppProperty("WapLinkName"));
        } catch (Exception ignored) {
            wapLinkName = null;
        }
        shortNumber = midlet.getAppProperty("Short-Number");

        try {
            paymentText = TextUtil.decode(midlet.getAppProperty("Payment-Text"));
        } catch (Exception ignored) {
            paymentText = null;
        }

        code = midlet.getAppProperty("Code");
        readReleases(midlet);
        // The full version needs a short number, a payment text and at least one release;
        // readReleases runs just above so the count is filled in.
        fullVersion = shortNumber != null && paymentText != null && getReleaseCount() > 0;
        votk = midlet.getAppProperty("Votk");
    }

    private static final void readReleases(MIDlet midlet) {
        releaseNames = new Vector();
        releaseCodes = new Vector();

        // Properties are numbered from 1 but the vectors are zero-based, so Release-Name-1 ends up
        // at index 0 of releaseNames.
        int index = 1;
        try {
            String name;
            String code;
            while (true) {
                name = TextUtil.decode(midlet.getAppProperty("Release-Name-" + index));
                code = TextUtil.decode(midlet.getAppProperty("Release-Code-" + index));

                // The loop stops at the first index missing either a name or a code, and a decode
                // exception also ends it. Example: pairs 1 and 2 complete and only a name at 3
                // gives two releases.
                if (name == null || code == null) {
                    break;
                }

                releaseNames.addElement(name);
                releaseCodes.addElement(code);
                index++;
            }
        } catch (Throwable ignored) {
        }
    }

    public static final String getReleaseName(int releaseIndex) {
        return (String) releaseNames.elementAt(releaseIndex);
    }

    public static final String getReleaseCode(int releaseIndex) {
        return (String) releaseCodes.elementAt(releaseIndex);
    }

    public static final int getReleaseCount() {
        return releaseNames.size();
    }
}
