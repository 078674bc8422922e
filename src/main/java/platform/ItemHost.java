/*
 * Holds Item2 objects in a vertical column inside a view rectangle. Callers clear, add, then call
 * layoutItems, which places the items in content coordinates, focuses the first focusable one,
 * sizes the bar and clamps scrollY. handleKeys lets the focused item take keys first, then moves
 * focus or scrolls. paintItems draws the items that fall in the view, shifted by scrollY, and then
 * the bar. Subclasses must set the view, the fonts, the bar and the canvas before laying out or
 * painting.
 */
package platform;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import engine.Font;

/**
 * Lays out items top to bottom in a view, scrolls the view, keeps the
 * focused item and hands it the keys.
 */

public abstract class ItemHost {
    /** Fill of the focused item. */
    public static final int HIGHLIGHT = 0xFFD890;

    public Vector items = new Vector();
    public Item2 focused;
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Content offset shown at the view's top, held by scrollBy between 0 and contentHeight -
     * viewHeight.
     */
    public int scrollY;
    public int contentHeight;
    public boolean needsRepaint;
    public BarBase bar;
    public Font font;
    public Font lFont;
    public Displayable canvas;

    public final void add(Item2 item) {
        items.addElement(item);
    }

    public final void clearItems() {
        // A new Vector rather than emptying the old one, so a Vector kept elsewhere keeps its
        // items.
        items = new Vector();
        focused = null;
        scrollY = 0;
    }

    /** Places the items one under another and focuses the first focusable one. */
    public final void layoutItems() {
        int y = 0;
        for (int i = 0; i < items.size(); i++) {
            Item2 item = (Item2) items.elementAt(i);
            if (item.width == 0) {
                item.width = viewWidth;
            }
            // Items narrower than the view are centred: width 100 in a 150 view gives x = 25.
            item.x = (viewWidth - item.width) >> 1;
            item.y = y;
            item.layout();
            // 2 pixels between items; the last gap is removed from contentHeight.
            y += item.height + 2;

            if (focused == null && item.focusable) {
                focused = item;
            }
        }
        contentHeight = Math.max(y - 2, 0);

        bar.visible = contentHeight > viewHeight;
        // total is at least 1; the thumb is the view's share of the bar, e.g. bar 100, view 100,
        // content 250 gives 40, never under 4.
        bar.total = Math.max(contentHeight - viewHeight, 1);
        bar.thumbSize = bar.visible ? Math.max(bar.height * viewHeight / contentHeight, 4) : 0;
        // Re-clamps a scroll kept from before, which may now lie past the shorter content.
        scrollBy(0);
        needsRepaint = true;
    }

    /** Hands the keys to the focused item, else moves the focus or scrolls with up and down. */
    public final boolean handleKeys(int keys) {
        // The focused item gets the keys first; only unhandled keys move focus.
        if (focused != null && focused.handleKey(keys)) {
            needsRepaint = true;
            return true;
        }
        if ((keys & 0x10) != 0) {
            return moveFocus(-1);
        }
        if ((keys & 0x20) != 0) {
            return moveFocus(1);
        }
        return false;
    }

    private boolean moveFocus(int direction) {
        // With no focus indexOf gives -1, so down starts at the first item and up stops at once.
        for (int i = items.indexOf(focused) + direction; i >= 0 && i < items.size(); i += direction) {
            Item2 item = (Item2) items.elementAt(i);
            if (item.focusable) {
                focused = item;
                // Scrolls just enough for the new focus to be fully in view.
                if (item.y < scrollY) {
                    scrollY = item.y;
                } else if (item.y + item.height > scrollY + viewHeight) {
                    scrollY = item.y + item.height - viewHeight;
                }
                scrollBy(0);
                return true;
            }
        }
        // With no focusable item that way, the view scrolls one lFont line instead; the result
        // says whether it moved.
        return scrollBy(direction * lFont.height);
    }

    private boolean scrollBy(int dy) {
        int old = scrollY;
        // Content 250 and view 100 allow 0 to 150; content shorter than the view leaves 0.
        scrollY = Math.max(0, Math.min(scrollY + dy, contentHeight - viewHeight));
        needsRepaint = true;
        return scrollY != old;
    }

    /** Lets every item update itself, repaints when one says so. */
    public final void updateItems() {
        for (int i = 0; i < items.size(); i++) {
            if (((Item2) items.elementAt(i)).update()) {
                needsRepaint = true;
            }
        }
    }

    public final void paintItems(Graphics g) {
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.translate(viewX, viewY - scrollY);
        for (int i = 0; i < items.size(); i++) {
            Item2 item = (Item2) items.elementAt(i);
            // Only items overlapping the scrolled view are painted.
            if (item.y + item.height >= scrollY && item.y <= scrollY + viewHeight) {
                if (item == focused && item.textOnly) {
                    // Text items draw no focus of their own
                    g.setColor(HIGHLIGHT);
                    g.fillRect(item.x, item.y, item.width, item.height);
                }
                item.paint(g);
            }
        }
        // Undoes the translation whatever it was, before clipping back to the whole canvas.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

        bar.position = scrollY;
        bar.paintBar(g);
    }

    /** Puts the canvas back on the display. */
    public void show(MIDlet midlet) {
        needsRepaint = true;
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
