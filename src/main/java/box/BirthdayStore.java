/*
 * Keeps the birthday list in static fields and persists it in the record store named birthday.
 * load fills records with every readable entry from the store, and save deletes the store and
 * writes each entry back as a new record. The other methods edit or filter that list, so load must
 * run before them, and filterToday needs the today field set first. loadImage builds an Image by
 * patching palette bytes from an index resource into a PNG resource.
 */
package box;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class BirthdayStore {
    public static Vector records;
    public static Vector todayBirthdays;
    public static BirthdayEntry current;
    public static boolean notifyEnabled;
    public static boolean sortedByDate;
    public static boolean reminderShown;
    public static boolean soundOn;
    public static boolean fullVersion;
    public static int selectedIndex;
    public static int pageIndex;
    public static int[] dayColors = new int[4];
    public static Vector[] dayLists = new Vector[4];
    public static long today;

    /**
     * A read failure stops loading silently and keeps the entries read so far; records is never
     * left null.
     */
    public static void load() {
        records = new Vector();

        RecordStore recordStore;
        RecordEnumeration recordEnumeration;
        try {
            recordStore = RecordStore.openRecordStore("birthday", true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                records.addElement(BirthdayEntry.read(new DataInputStream(new ByteArrayInputStream(
                        recordStore.getRecord(recordEnumeration.nextRecordId())))));
            }
            closeStore(recordStore);
        } catch (Exception ignored) {
        }
        records.trimToSize();
    }

    /**
     * Matching is by identity, not equality, so only the exact object in current is removed, and
     * only its first occurrence. If it is absent, nothing changes.
     */
    public static void removeCurrent() {
        int size = records.size();

        for (int i = 0; i < size; i++) {
            if (records.elementAt(i) == current) {
                records.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * There is no duplicate check, so adding the same current twice stores it twice.
     */
    public static void addCurrent() {
        records.addElement(current);
        records.trimToSize();
    }

    /**
     * Collects entries whose month and day equal those of the today field and whose year is not
     * after today's year. Example: today 5 March 2010 keeps an entry of 5 March 1990 but not one
     * of 5 March 2011.
     */
    public static void filterToday() {
        todayBirthdays = new Vector();

        int month;
        int day;
        int year;

        Calendar calendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date(today));

        month = todayCalendar.get(Calendar.MONTH);
        day = todayCalendar.get(Calendar.DAY_OF_MONTH);
        year = todayCalendar.get(Calendar.YEAR);

        int size = records.size();
        for (int index = 0; index < size; index++) {
            calendar.setTime(new Date((((BirthdayEntry) records.elementAt(index)).timestamp)));
            if (month == calendar.get(Calendar.MONTH) && day == calendar.get(Calendar.DAY_OF_MONTH) && year >= calendar.get(Calendar.YEAR)) {
                todayBirthdays.addElement(records.elementAt(index));
            }
        }
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ignored) {
        }
    }

    private static RecordStore openStore(String name) {
        try {
            return RecordStore.openRecordStore(name, true);
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void closeStore(RecordStore recordStore) {
        try {
            recordStore.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /**
     * The store is rebuilt from scratch so removed entries vanish; a failure part way leaves only
     * the records added before it.
     */
    public static void save() {
        try {
            deleteStore("birthday");
            RecordStore recordStore = openStore("birthday");
            int size = records.size();
            for (int i = 0; i < size; i++) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                ((BirthdayEntry) records.elementAt(i)).write(dataStream);
                recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
            }
            closeStore(recordStore);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null whenever the index, the section, the image name or the PNG cannot be found or
     * read, since every exception is caught.
     */
    public static Image loadImage(String pngPath, String iniPath, String sectionName, String imageName) {
        Image result = null;

        try {
            InputStream inputStream = new Object().getClass().getResourceAsStream(iniPath);
            {
                // The index resource is a run of sections, each a one-byte name length, the name
                // bytes, and a short giving the body length to skip.
                DataInputStream dataInput = new DataInputStream(inputStream);
                while (true) {
                    // Read section name
                    int nameSize = dataInput.readByte();
                    // readByte is signed, so a length above 127 comes out negative; the array
                    // allocation then fails and the method returns null.
                    byte nameChars[] = new byte[nameSize];
                    for (int i = 0; i < nameSize; i++) {
                        nameChars[i] = dataInput.readByte();
                    }

                    String name = new String(nameChars);
                    // Names compare as whole strings and the first match wins. Reaching the end of
                    // the stream without a match ends in null.
                    if (name.compareTo(sectionName) == 0) {
                        break;
                    }
                    // Not this section, skip
                    dataInput.skip(dataInput.readShort());
                }

                // It's our section
                dataInput.readShort();
                // Inside the section the leading short is read and not used; entries then follow
                // in the same layout of name length, name and body length.
                while (true) {
                    // Read icon name
                    int nameSize = dataInput.readByte();
                    byte nameChars[] = new byte[nameSize];
                    for (int i = 0; i < nameSize; i++) {
                        nameChars[i] = dataInput.readByte();
                    }

                    String name = new String(nameChars);
                    if (name.compareTo(imageName) == 0) {
                        break;
                    }

                    // Not that icon, skip
                    dataInput.skip(dataInput.readShort());
                }

                // Setup palette bytes
                int size = dataInput.readShort();
                // The palette bytes are copied over the PNG as they stand, so their count must fit
                // the PLTE chunk of the target file.
                byte palette[] = new byte[size];
                for (int i = 0; i < palette.length; i++) {
                    palette[i] = dataInput.readByte();
                }

                // Read PNG into byte[]
                inputStream = new Object().getClass().getResourceAsStream(pngPath);

                byte pngChars[] = new byte[inputStream.available()];
                inputStream.read(pngChars);

                // Find the PLTE chunk and write the palette into it
                int i = 36;
                while (true) {
                    if ((char) pngChars[i] == 'P' && (char) pngChars[i + 1] == 'L' && (char) pngChars[i + 2] == 'T' && (char) pngChars[i + 3] == 'E') {
                        break;
                    }
                    i++;
                }
                // Skips the four tag letters so the palette overwrites the chunk data right after
                // them.
                i += 4;

                for (int j = 0; j < palette.length; j++) {
                    pngChars[i] = palette[j];
                    i++;
                }

                // Create image
                result = Image.createImage(pngChars, 0, pngChars.length);
            }
        } catch (Exception ignored) {
        }

        return result;
    }
}
