/*
 * Draws text in a system-face font of one style, size and colour; drawString sets the font and
 * colour on the Graphics each time and anchors at the top-left.
 */
package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A system font drawn in one colour.
 */

public final class Font {
    public int height;
    private javax.microedition.lcdui.Font font;
    private int color;

    public Font(int style, int size, int color) {
        font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size);
        this.color = color;
        // The height is taken once, for layout by callers.
        height = font.getHeight();
    }

    public final int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public final void drawString(Graphics g, int x, int y, String s) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
