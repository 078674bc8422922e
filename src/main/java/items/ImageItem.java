/*
 * Draws a fixed image at the item's top-left corner; the item takes its size from the image,
 * ignores keys, needs no layout and never asks update for a repaint.
 */
package items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import platform.Item2;
import platform.ItemHost;

public final class ImageItem extends Item2 {
	public ImageItem(ItemHost form, Image img) {
		super(form);

		image = img;
		width = img.getWidth();
		height = img.getHeight();
	}

	/** Image to draw on the form. */
	public Image image;

	public void layout() {}

	public boolean handleKey(int actions) {
		return false;
	}

	public boolean update() {
		return false;
	}

	public void paint(Graphics gc) {
		gc.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
