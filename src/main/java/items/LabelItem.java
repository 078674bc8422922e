/*
 * A single-line text item one font line tall. It draws text at its origin with no wrapping, never
 * reports a change from update, and ignores keys.
 */
package items;

import javax.microedition.lcdui.Graphics;

import platform.Item2;
import platform.ItemHost;

/**
 * An Item subclass which draws a simple text string.
 */
public class LabelItem extends Item2 {

  public String text;

  public LabelItem(ItemHost host, String val) {
    super(host);
    textOnly = true;
    text = val;
  }

  public void layout() {
    height = font.height;
  }

  public void paint(Graphics g) {
    font.drawString(g, x, y, text);
  }

  public boolean update() {
    return false;
  }

  public final boolean handleKey(int actions) {
    return false;
  }
}
