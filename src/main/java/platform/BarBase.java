package platform;

import javax.microedition.lcdui.Graphics;

/**
 * The scroll bar of an ItemHost: position of total, thumbSize of height.
 */

public abstract class BarBase {
    public ItemHost host;
    public boolean visible;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * position runs from 0 to total; ItemHost keeps total at least 1 and thumbSize 0 while the bar
     * is hidden.
     */
    public int position;
    public int total;
    public int thumbSize;

    public BarBase(ItemHost host) {
        this.host = host;
    }

    public abstract void paintBar(Graphics graphics);
}
