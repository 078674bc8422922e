/*
 * Cuts equally sized frames out of one image by column and row; drawFrame copies one frame
 * untransformed to x, y with its top-left corner there.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equally sized frames, in columns and rows.
 */

public final class Sprite {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int columnCount;
    public int rowCount;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // The counts truncate: a 100-pixel-wide image of 12-pixel frames gives 8 columns and
        // leaves 4 pixels unused.
        columnCount = image.getWidth() / frameWidth;
        rowCount = image.getHeight() / frameHeight;
    }

    public final void drawFrame(Graphics g, int column, int row, int x, int y) {
        g.drawRegion(image, column * frameWidth, row * frameHeight, frameWidth, frameHeight, 0, x, y,
                Graphics.LEFT | Graphics.TOP);
    }
}
