/*
 * layout splits text into lines that fit width, stores each line's start offset in lineStarts with
 * the text length as the final entry, and sets height to the line count times the font height. A
 * line breaks after the last space or newline seen before the width is exceeded, or mid-word when
 * it has no space. paint draws only the lines inside the host's scrolled view, drops their
 * trailing line breaks, and centres them when alignment is 1. layout must run before paint.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import platform.Item2;
import platform.ItemHost;

/**
 * An Item subclass which wraps a String in a statically laid out word wrapped
 * form.
 */
public final class TextItem extends Item2 {

  public String text;

  public byte alignment = 0;

  private Vector lineStarts;

  public TextItem(ItemHost host, String val) {
    super(host);
    textOnly = true;
    text = val;
  }

  public final void layout() {
    int max = width;
    int start = 0, last = 0;
    int textLength = text.length();

    lineStarts = new Vector();
    lineStarts.addElement(new Integer(0));

    while (start < textLength) {
      int length = 0, i = 0;
      char ch;
      boolean foundSpace = false;

      // The character whose width crosses max is still counted before the loop ends.
      while (length < max) {
        if (start + i >= textLength) {
          lineStarts.addElement(new Integer(text.length()));
          height = (lineStarts.size() - 1) * font.height;
          return;
        }

        ch = text.charAt(start + i);

        // A newline ends the line at once, and a carriage return right after it is skipped too.
        if (ch == '\n') {
          foundSpace = true;
          last = start + i + 1;

          if (last < textLength)
            ch = text.charAt(last);

          if (ch == '\r')
            ++last;

          break;
        }

        if (ch == ' ') {
          foundSpace = true;
          last = start + i + 1;
        }

        length += font.charWidth(ch);
        ++i;
      }

      // With no space, the line is cut i−2 characters in, but at least one, so start always
      // advances. For example, 10 scanned characters give an 8-character piece.
      if (!foundSpace)
        last = start + Math.max(i - 2, 1);

      lineStarts.addElement(new Integer(last));
      start = last;
    }

    height = (lineStarts.size() - 1) * font.height;
  }

  public final void paint(Graphics g) {
    int py = y;
    int startY = host.scrollY;
    int endY = host.scrollY
        + host.viewHeight;
    int sz = lineStarts.size();

    for (int i = 1; i < sz; ++i) {
      py += font.height;

      // py is the line's bottom edge. Lines ending above the view are skipped, and drawing stops
      // at the first line ending below it.
      if (py < startY)
        continue;

      if (py > endY)
        return;

      int start = ((Integer) lineStarts.elementAt(i - 1)).intValue();
      int end = ((Integer) lineStarts.elementAt(i)).intValue();
      String line = text.substring(start, end);

      // Walks back over trailing newline and carriage-return characters, leaving end at the index
      // of the last character kept.
      for (end -= start + 1; end > 0; --end) {
        if (line.charAt(end) != '\n' && line.charAt(end) != '\r')
          break;
      }

      line = line.substring(0, end + 1);
      int px = x;

      switch (alignment) {
      case 1:
        // Trimming first keeps the trailing break space from shifting the centred position.
        line = line.trim();
        px += (width - font.stringWidth(line)) >> 1;
        break;
      }

      font.drawString(g, px, py - font.height, line);
    }
  }

  public final boolean update() {
    return false;
  }

  public final boolean handleKey(int actions) {
    return false;
  }
}
