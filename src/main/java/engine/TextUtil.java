package engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Texts of the interface, resources and the descriptor's encoding.
 */

public final class TextUtil {
    private static Hashtable texts;

    /** Latin letters of Cyrillic 'а'..'я'. */
    private static final String[] LATIN = { "a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m",
            "n", "o", "p", "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sch", "'", "y", "'", "e", "yu", "ya" };

    /**
     * Loads the table of translated texts, path + language + ".txt": a line
     * a text, the English key, '=' and the translation.
     *
     * @param checksum the manifest marker, 6 once the manifest was read
     */
    public static void loadTexts(int checksum, String path, String language) throws IOException {
        // Any other value leaves texts as it was, so getText keeps returning keys or the earlier
        // table.
        if (checksum != 6) {
            return;
        }

        Hashtable table = new Hashtable();
        String data = readResource(path + language + ".txt").toString();
        int start = 0;
        while (start < data.length()) {
            int end = data.indexOf('\n', start);
            if (end == -1) {
                end = data.length();
            }

            String line = data.substring(start, end);
            int separator = line.indexOf('=');
            // Lines without '=', or starting with it, are skipped. The key is not trimmed; the
            // value is, which drops a '\r' at the line's end.
            if (separator > 0) {
                table.put(line.substring(0, separator), line.substring(separator + 1).trim());
            }
            start = end + 1;
        }
        // Replaced only after the whole file was read, so a failed read keeps the old table.
        texts = table;
    }

    /**
     * @return the translation of key, or key itself when there is none
     */
    public static String getText(String key) {
        String text = texts == null ? null : (String) texts.get(key);
        return text == null ? key : text;
    }

    /**
     * Decodes a descriptor value: "%" and four hex digits stand for one
     * character, everything else is itself.
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Needs four characters after '%'; a '%' with fewer left is kept as it is. Example:
            // "%0041" becomes 'A'. Non-hex digits throw NumberFormatException.
            if (ch == '%' && i + 4 < value.length()) {
                ch = (char) Integer.parseInt(value.substring(i + 1, i + 5), 16);
                i += 4;
            }
            result.append(ch);
        }
        return result.toString();
    }

    /**
     * Reads a UTF-8 resource.
     */
    public static StringBuffer readResource(String path) throws IOException {
        // Loaded through Object's class, so paths are taken from the root of the jar and start
        // with "/".
        InputStream is = new Object().getClass().getResourceAsStream(path);
        if (is == null) {
            throw new IOException(path);
        }

        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        StringBuffer result = new StringBuffer();
        int ch;
        while ((ch = reader.read()) != -1) {
            // Each read gives one UTF-16 unit, appended as it comes.
            result.append((char) ch);
        }
        reader.close();
        return result;
    }

    /**
     * Writes Cyrillic letters in Latin ones, keeps every other character.
     */
    public static StringBuffer transliterate(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Lower case is looked up by its offset from 'а'; upper case uses the same entry with
            // its first letter upper-cased, so 'Ж' gives "Zh".
            if (ch >= '\u0430' && ch <= '\u044F') {
                result.append(LATIN[ch - '\u0430']);
            } else if (ch >= '\u0410' && ch <= '\u042F') {
                String latin = LATIN[ch - '\u0410'];
                result.append(Character.toUpperCase(latin.charAt(0))).append(latin.substring(1));
            } else if (ch == '\u0451') {
                result.append("yo");
            } else if (ch == '\u0401') {
                result.append("Yo");
            } else {
                result.append(ch);
            }
        }
        return result;
    }
}
