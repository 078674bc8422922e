/*
 * Draws a fixed-size background frame with a vertical list of strings centred over it, and fills
 * the row at selectedIndex with highlightColor. It takes no keys and update never asks for a
 * redraw. selectedIndex therefore changes only when set from outside or, while animating, when
 * each layout call advances it by one.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.Sprite;
import platform.Item2;
import platform.ItemHost;

public final class ListItem extends Item2 {
    
    public Sprite background;
    public Vector items;
    public int selectedIndex;
    public int highlightColor;
    public boolean animating;

    public ListItem(ItemHost host, Sprite background, Vector items) {
        super(host);
        this.background = background;
        this.items = items;
        width = background.frameWidth;
    }

    public final void layout() {
        height = background.frameHeight;
        if (animating)
            ++selectedIndex;
    }

    public final boolean update() {
        return false;
    }

    public final void paint(Graphics g) {
        background.drawFrame(g, 0, 0, x, y);

        int sz = items.size();
        int px = x + 5;
        // Rows overlap by one pixel, so the block's height is sz × font height minus (sz − 1). For
        // example, 3 rows of 13 pixels take 37, centred and then raised one pixel.
        int py = y
                + (height - (sz * font.height - (sz - 1))) / 2 - 1;

        for (int i = 0; i < sz; i++) {
            if (i == selectedIndex) {
                g.setColor(highlightColor);
                // The highlight starts 1 pixel into the row for a 13-pixel font and 2 pixels
                // otherwise, and it shrinks in height by the same amount.
                g.fillRect(x + 2, py + (font.height == 13 ? 1 : 2),
                        width - 5, font.height
                                - (font.height == 13 ? 1 : 2));
            }

            font.drawString(g, px, py, (String) items.elementAt(i));
            
            py += font.height - 1;
        }
    }

    public final boolean handleKey(int actions) {
        return false;
    }
}
