package box;

import engine.TextUtil;

import java.io.IOException;
import java.util.Vector;

final class MenuTree {
    public static Vector rootItems;
    public static Vector currentItems;

    private static int[] indexStack = new int[9];// Selected index per level
    private static int depth = 0;

    public static int selected;
    public static boolean keepCache = false;// Cache enabled
    public static boolean skipNext;
    public static boolean loaded;
    public static MenuList mainMenu;

    static {
        indexStack[depth] = noIndex();
    }

    public static void reset() {
        loaded = false;
        skipNext = false;
        indexStack = new int[9];
        depth = 0;
        indexStack[depth] = noIndex();
    }

    public static void loadMainMenu() {
        mainMenu = new MenuList("/data/main.lst");
    }

    /**
     * Check whether menu is currently at root
     * @return true if at root, false otherwise
     */
    public static final boolean isAtRoot() {
        if (depth == 0) {
            return true;
        }

        return false;
    }

    public static int noIndex() {
        return -1;
    }

    public static final int currentIndex() {
        return indexStack[depth];
    }

    public static final void setCurrentIndex(int n) {
        indexStack[depth] = n;
    }

    public static String getTitle() {
        return (String) currentItems.elementAt(0);
    }

    public static String getCurrentText() {
        return (String) currentItems.elementAt(currentIndex() + 2);
    }

    public static int getCount() {
        return currentItems.size() - 2;
    }

    public static void goBack() {
        setCurrentIndex(0);

        if (currentItems.elementAt(2) instanceof String && !skipNext) {
            skipNext = true;
            return;
        }

        --depth;
        if (!isAtRoot()) {
            currentItems = (Vector) currentItems.elementAt(1);
        } else {
            if (!keepCache) {
                rootItems = null;
                currentItems = null;
                System.gc();
            }
        }

        if (skipNext) {
            skipNext = false;
        }
    }

    public static byte enter() {
        if (skipNext) {
            skipNext = false;
            return 1;
        }

        currentItems = isAtRoot() && (!AppConfig.fullVersion || AppConfig.fullVersion && currentItems == null) ?
                rootItems :
                (Vector) currentItems.elementAt(currentIndex() + 2);

        ++depth;
        if (currentItems.elementAt(2) instanceof String)
        {
            skipNext = true;
        }

        return 0;
    }

    /**
     * Builds the menu tree from a resource file.
     */
    public static void parseTree(String resource, String title) {
        String tree = "";
        rootItems = null;
        System.gc();

        rootItems = new Vector();
        rootItems.addElement(title);
        rootItems.addElement(null);

        try {
            tree = TextUtil.readResource(resource).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int startMarker = 0;
        int closeMarker = 0;
        int level = 0;
        boolean toggle = false; // After a leaf the next node carries an explicit level digit

        for (int i = 0, len = tree.length(); i < len;) {
            if (tree.charAt(i) == '\u0001') {
                ++i;

                if (toggle) {
                    closeMarker = i + 1;
                    level = Integer.parseInt(tree.substring(i, closeMarker));
                    toggle = false;
                } else {
                    level++;
                }

                Vector currentItem;
                if (level > 1) {
                    currentItem = (Vector) rootItems.elementAt(rootItems.size() - 1);

                    for (int c = 0; c < level - 2; c++) {
                        currentItem = (Vector) currentItem.elementAt(currentItem.size() - 1);
                    }
                } else {
                    currentItem = rootItems;
                }

                Vector newItem = new Vector();
                newItem.addElement(tree.substring(startMarker, i - 1));// Set title
                newItem.addElement(currentItem);// And previous menu
                currentItem.addElement(newItem);// And add this to the previous menu

                startMarker = ++i;
            } else if (tree.charAt(i) == '\u0002') {
                toggle = true;
                Vector currentItem;

                if (level + 1 > 1) {
                    currentItem = (Vector) rootItems.elementAt(rootItems.size() - 1);

                    for (int c = 0; c < level - 1; c++) {
                        currentItem = (Vector) currentItem.elementAt(currentItem.size() - 1);
                    }
                } else {
                    currentItem = rootItems;
                }

                currentItem.addElement(tree.substring(startMarker, i));

                startMarker = ++i;
            } else {
                ++i;
            }
        }
    }
}
