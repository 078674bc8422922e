/*
 * A one-line selector: a bordered box between left and right arrow frames, showing the option at
 * selectedIndex centred. Left and right keys step through the options with wrap-around, and update
 * then reports the change once. options must be non-empty and hold Strings, because paint indexes
 * and casts it directly.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import box.AppState;
import engine.Sprite;
import platform.Item2;
import platform.ItemHost;

/**
 * An Item subclass that steps through a list of options. The chosen option
 * is options.elementAt(selectedIndex). Whenever the user changes the
 * selection, changed is set until update() consumes it.
 */

public final class ChoiceItem extends Item2 {
    /**
     * The space kept for an arrow on each side, equal to the arrow width plus 2 pixels. The box
     * and the highlight span the width between the two.
     */
    private int inset;
    public Vector options;
    public int selectedIndex;
    public int highlightColor;
    public int borderColor;

    Sprite arrowImages;
    
    private boolean changed;

    public ChoiceItem(ItemHost host, Vector options, Sprite arrowImages) {
        super(host);
        this.options = options;
        this.borderColor = 0x000000;
        this.highlightColor = 0x000000;
        this.arrowImages = arrowImages;
        inset = arrowImages.frameWidth + 2;
    }

    public final void layout() {
        // Two pixels taller than the font, so the border fits around one line of text.
        height = font.height + 2;
    }

    public final void paint(Graphics g) {
        if (isFocused()) {
            g.setColor(highlightColor);
            // The highlight and the border share one rectangle. The fill is drawn first so the
            // border stays visible.
            g.fillRect(x + inset, y, width - 2 * inset - 1, height
                    - 1);
        }

        arrowImages.drawFrame(g, 0, 0, x, y + (height - arrowImages.frameHeight) / 2);
        arrowImages.drawFrame(g, 0, 1, x + width - arrowImages.frameWidth,
                y + (height - arrowImages.frameHeight) / 2);
        g.setColor(borderColor);
        g.drawRect(x + inset, y, width - 2 * inset - 1, height - 1);

        String opt = (String) options.elementAt(selectedIndex);
        int sw = font.stringWidth(opt);
        this.font.drawString(g, x + ((width - sw) >> 1), y, opt);
    }

    public final boolean handleKey(int actions) {
        // While a selector is shown, keys are ignored and any unconsumed change is dropped.
        if (AppState.instance.selectorShown) {
            changed = false;
            return false;
        }

        // Left takes priority over right. With three options, left from index 0 gives 2, and right
        // from 2 gives 0.
        if ((actions & 0x40) != 0) {
            --selectedIndex;
            if (selectedIndex < 0)
                selectedIndex = options.size() - 1;
            changed = true;
            return true;
        } else if ((actions & 0x80) != 0) {
            ++selectedIndex;
            if (selectedIndex > options.size() - 1)
                selectedIndex = 0;
            changed = true;
            return true;
        }

        return false;
    }

    public final boolean update() {
        if (changed) {
            changed = false;
            return true;
        }

        return false;
    }
}
