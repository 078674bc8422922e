/*
 * Paints a filled thumb at y plus position times (height minus thumbSize) divided by total, only
 * while visible.
 */
package box;

import javax.microedition.lcdui.Graphics;

import platform.ItemHost;

final class BarView extends platform.BarBase {
    public BarView(ItemHost host) {
        super(host);
    }

    public final void paintBar(Graphics graphics) {
        if (visible) {
            graphics.setColor(0xFFAC36);
            graphics.fillRect(x, y + position * (height - thumbSize) / total, width, thumbSize);
        }
    }
}
