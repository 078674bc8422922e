package items;

import javax.microedition.lcdui.Graphics;

import engine.Sprite;
import platform.ItemHost;

/**
 * Label form item, with an icon on the left of the text.
 */
public final class IconLabelItem extends LabelItem {
	/**
	 * @param form parent form to display on
	 * @param label string to display on the screen
	 */
	public IconLabelItem(ItemHost form, String label, Sprite sprite, int row, int col) {
		super(form, label);

		this.sprite = sprite;
		this.row = row;
		this.col = col;

		step = 0;
		tick = 0;
		animating = false;
	}

	/** Icon image to draw on the left of the text. */
	public Sprite sprite;
	public int row, col;

	/**
	 * <code>true</code> when the text is wider than the space beside the icon.
	 * Enables scrolling of the text.
	 */

	private boolean scrolls;

	/**
	 * <code>true</code> to cycle the icon through the frames of its sprite.
	 */
	public boolean animating;

	private int iconY, textY, textX;

	/**
	 * Horizontal shift of the label text, and the width by which the text
	 * overflows the item.
	 */
	private int offset, overflow;
	private byte state;
	private byte step, tick;

	public void layout() {

		height = Math.max(lFont.height, sprite.frameHeight);

		// Pixels by which the text exceeds the space right of the icon and its 4 px gap. Example:
		// text 120, width 100, icon 16 gives 40.
		overflow = lFont.stringWidth(text) - width + sprite.frameWidth + 4;
		scrolls = (overflow > 0);

		iconY = (height - sprite.frameHeight) >> 1;
		textY = (height - lFont.height) >> 1;
		textX = sprite.frameWidth + 4;
	}

	public void paint(Graphics gc) {

		sprite.drawFrame(gc, col, row, x, y + iconY);

		int tx = x + textX;
		int ty = y + textY;

		if (scrolls) {
			int oldx = gc.getClipX();
			int oldy = gc.getClipY();
			int oldw = gc.getClipWidth();
			int oldh = gc.getClipHeight();
			// Limits the shifted text to the area right of the icon. The previous clip is restored
			// afterwards.
			gc.setClip(tx, ty, width - textX, lFont.height);
			lFont.drawString(gc, tx - offset, ty, text);
			gc.setClip(oldx, oldy, oldw, oldh);
		} else {
			lFont.drawString(gc, tx, ty, text);
		}
	}

	/** Animation frame sequencer. */
	private int frameCounter;

	public boolean update() {

		if (animating) {
			// update frame of animation
			frameCounter = (frameCounter + 1) % 10;
			if (frameCounter == 0) {
				col++;
				if (col >= sprite.columnCount) {
					col = 0;
					if (++row >= sprite.rowCount) {
						row = 0;
					}
				}
				// Requests a host repaint as well as returning true.
				host.needsRepaint = true; /* animating */
				return true;
			}
		}

		// update scrolling animation of labels
		if (scrolls) {
			if (isFocused()) {
				// State 0 pauses 16 updates, state 1 shifts 1 px every 2 updates up to overflow +
				// 4, and state 2 pauses 16 updates before jumping back to the start.
				switch (state) {
					case 0:
						step++;
						if (step == 16) {
							state = 1;
						}
						return true;

					case 1:
						tick++;
						if (tick == 2) {
							offset++;
							if (offset >= overflow + 4) {
								offset = overflow + 4;
								state = 2;
							}
							tick = 0;
							return true;
						}
						break;

					case 2:
						step--;
						if (step == 0) {
							state = 0;
							offset = 0;
							return true;
						}
				}
			} else {
				// Losing focus puts the text back at its start position.
				tick = step = 0;
				state = 0;
				offset = 0;
			}
		}

		return false;
	}
}
