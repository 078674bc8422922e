package platform;

import javax.microedition.lcdui.Graphics;

import engine.Font;

/**
 * An item of an ItemHost, laid out by the host at x, y in the host's content.
 */

public abstract class Item2 {
    public ItemHost host;
    public int x;
    /**
     * x and y are in content coordinates; paintItems translates them by viewX and viewY minus
     * scrollY.
     */
    public int y;
    public int width;
    public int height;
    public Font font;
    public Font lFont;
    /**
     * A focused textOnly item gets the host's highlight filled under it.
     */
    public boolean textOnly;
    public boolean focusable;

    public Item2(ItemHost host) {
        this.host = host;
        // Fonts are taken from the host when the item is made, so the host's fonts must be set
        // before any item is created.
        font = host.font;
        lFont = host.lFont;
    }

    public final boolean isFocused() {
        return host.focused == this;
    }

    /** Sets height (and whatever depends on x, y and width). */
    public abstract void layout();

    public abstract void paint(Graphics g);

    /** @return true when the item has to be repainted */
    public abstract boolean update();

    /** @return true when the key flags were handled */
    public abstract boolean handleKey(int actions);
}
