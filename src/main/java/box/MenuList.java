package box;

import engine.Sprite;
import engine.TextUtil;

import java.io.IOException;
import java.util.Vector;

import items.IconLabelItem;
import platform.ItemHost;

/**
 * A list screen: the entries of a list file, or MenuTree's current level.
 */
final class MenuList {
    /**
     * labels and actions are in the same order; actions stays empty for a catalogue level.
     */
    public String title;
    public Vector labels = new Vector();
    public Vector actions = new Vector();
    private boolean treeLevel;

    /**
     * Reads a list file: a line an entry, its action, a space and its label.
     */
    public MenuList(String resource) {
        // Lists read from a file carry the application's name as title.
        title = AppConfig.appName;
        try {
            // A missing or unreadable file leaves the list empty.
            String data = TextUtil.readResource(resource).toString();
            int start = 0;
            while (start < data.length()) {
                int end = data.indexOf('\n', start);
                if (end == -1) {
                    end = data.length();
                }

                String line = data.substring(start, end).trim();
                int separator = line.indexOf(' ');
                // Lines with no space, blank lines among them, are skipped.
                if (separator > 0) {
                    actions.addElement(line.substring(0, separator));
                    labels.addElement(line.substring(separator + 1));
                }
                // Skips the '\n'; a '\r' before it was removed by trim.
                start = end + 1;
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Lists MenuTree's current level: the titles of its nodes, the beginnings of its texts.
     */
    public MenuList() {
        treeLevel = true;
        title = MenuTree.getTitle();
        for (int i = 0; i < MenuTree.getCount(); i++) {
            // The level's entries start at index 2 of currentItems. A Vector is a subnode whose
            // first element is its title, a String is a text.
            Object item = MenuTree.currentItems.elementAt(i + 2);
            if (item instanceof Vector) {
                labels.addElement(((Vector) item).elementAt(0));
            } else {
                String text = ((String) item).trim();
                // Texts over 24 characters are cut to 24 and get "..." added.
                labels.addElement(text.length() > 24 ? text.substring(0, 24) + "..." : text);
            }
        }
    }

    /**
     * Puts the entries on the host, the one at selected focused.
     */
    public final void show(ItemHost host, Sprite icons, int selected) {
        host.clearItems();
        int count = labels.size();
        for (int i = 0; i < count; i++) {
            // Rows of the icons: one per main menu entry, then 7 for a category and 8 for a text
            int row = i;
            if (treeLevel) {
                row = MenuTree.currentItems.elementAt(i + 2) instanceof Vector ? 7 : 8;
            }
            IconLabelItem item = new IconLabelItem(host, (String) labels.elementAt(i), icons, row, 0);
            item.focusable = true;
            host.add(item);
            // With selected outside the list, layoutItems focuses the first focusable item.
            if (i == selected) {
                host.focused = item;
            }
        }
        host.layoutItems();
    }
}
