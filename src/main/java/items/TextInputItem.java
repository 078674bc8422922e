package items;

import javax.microedition.lcdui.Graphics;

import box.AppState;
import platform.Item2;
import platform.ItemHost;

/**
 * Form item for editing a text string with multi-tap text entry.
 */
public final class TextInputItem extends Item2 {
	/** @param form parent form to display on */
	public TextInputItem(ItemHost form) {
		super(form);

		highlightColor = fillColor = borderColor = 0x000000; /* black */
		maxLength = 300;
		text = "";
		focusable = true;
	}

	/**
	 * Current position of the cursor in the string, between
	 * <code>0</code> and <code>text.length()</code>.
	 */
	private int cursorPos;

	/** Cursor X coordinate in reference to the form it is on. */
	private int cursorX;

	/**
	 * Text entered by the user.
	 * <code>
	 * // Setting initial text.
	 * nameField.text = "Untitled";
	 *
	 * // Copying entered text.
	 * title = textInput.text;
	 * </code>
	 */
	public String text;

	/**
	 * Horizontal position at which the text is drawn (may lie left of the
	 * field when the text is scrolled), in reference to the form it is on.
	 */
	private int scrollX;

	/** <code>true</code> while the cursor bar is shown. */
	public boolean cursorVisible;

	/** Color of the field border. */
	public int borderColor;

	/** Color of the text cursor. */
	public int highlightColor;

	/** Background color of the field while it is focused. */
	public int fillColor;

	/**
	 * <code>1</code> for digit mode (1 key: 1 digit), any other value for
	 * multi-tap mode (1 key: multiple letters).
	 */
	public byte mode;

	/**
	 * <code>true</code> to capitalize the first letter of the text
	 * automatically (and the first letter after a space when
	 * <code>wordBreaks</code> is set).
	 */
	public boolean autoCapitalize;

	/** <code>true</code> to type upper-case letters. */
	public boolean capsLock;

	/**
	 * <code>true</code> to also capitalize the letter typed after a space,
	 * when <code>autoCapitalize</code> is set.
	 */
	public boolean wordBreaks;

	/** <code>true</code> when the next letter starts a word and is capitalized. */
	public boolean wordStart;

	/** <code>true</code> when the item has to be repainted. */
	public boolean itemEdited;

	/** Maximum text length. */
	public int maxLength;

	public void layout() {
		height = lFont.height + 2;
		cursorX = scrollX = x + 2;
	}

	/** Returns <code>true</code> when the key was handled. */
	public boolean handleKey(int actions) {
		if (AppState.instance.keyHeld) {
			// A held key is ignored and also cancels any pending host repaint.
			host.needsRepaint = false;
			return (itemEdited = false);
		}
		int digit = -1;

		// key bits: 0x40 left, 0x80 right, 0x400..0x80000 number keys 0-9,
		// 0x8 and 0x100 delete
		if ((actions & 0x40) != 0) {
			moveCursor(-1);
			return (itemEdited = true);
		} else if ((actions & 0x80) != 0) {
			moveCursor(1);
			return (itemEdited = true);
		} else if ((actions & 0x400) != 0) {
			digit = 0;
		} else if ((actions & 0x800) != 0) {
			digit = 1;
		} else if ((actions & 0x1000) != 0) {
			digit = 2;
		} else if ((actions & 0x2000) != 0) {
			digit = 3;
		} else if ((actions & 0x4000) != 0) {
			digit = 4;
		} else if ((actions & 0x8000) != 0) {
			digit = 5;
		} else if ((actions & 0x10000) != 0) {
			digit = 6;
		} else if ((actions & 0x20000) != 0) {
			digit = 7;
		} else if ((actions & 0x40000) != 0) {
			digit = 8;
		} else if ((actions & 0x80000) != 0) {
			digit = 9;
		} else if (((actions & 0x8) != 0) || ((actions & 0x100) != 0)) {
			if (text.length() == 0) {
				return false;
			}
			cycleIndex = 0;
			if (cursorPos > 0) {
				text = text.substring(0, cursorPos - 1) + text.substring(cursorPos);
				moveCursor(-1);
			}
			return (itemEdited = true);
		} else if ((actions & 0x200) != 0) {
			return (itemEdited = true);
		}
		if (digit >= 0) {
			// add char to the buffer.
			if (mode == 1) {
				cycleIndex = 1;
				if (text.length() < maxLength) {
					text = text.substring(0, cursorPos) + charFor(digit) + text.substring(cursorPos);
				}
				// Cursor position is clamped, so at maxLength the cursor stays put.
				moveCursor(1);
				return (itemEdited = true);
			}
			// multi-tap mode
			// cycle
			cycleIndex = cycleIndex == 5 ? 1 : cycleIndex + 1;
			if (text.length() < maxLength) {
				// repeat character
				long ms = System.currentTimeMillis();
				// The same key again within 1000 ms, away from the start, replaces the character
				// before the cursor with the next one in the cycle. Otherwise a new character is
				// inserted with the cycle restarted at 1.
				if (!((ms - lastKeyTime > 1000) || (cursorPos == 0) || (digit != lastKey))) {
					text = text.substring(0, cursorPos - 1) + charFor(digit) + text.substring(cursorPos);
				} else {
					// start new character
					if (autoCapitalize) {
						// A word starts at the text start, or after a space when wordBreaks is
						// set. With autoCapitalize off, wordStart keeps its value.
						wordStart = (cursorPos == 0) || (wordBreaks &&
								(text.substring(cursorPos - 1, cursorPos).compareTo(" ") == 0));
					}
					cycleIndex = 1;
					text = text.substring(0, cursorPos) + charFor(digit) + text.substring(cursorPos);
					moveCursor(1);
				}
				lastKeyTime = ms;
				lastKey = digit;
			}
			// Recomputes cursor position and scrolling, since a replaced character can change
			// width.
			moveCursor(0);

			return (itemEdited = true);
		}
		return false;
	}

	public boolean update() {
		if (isFocused()) {
			// The cursor toggles every 10 updates. Blinking stays paused for 1000 ms after a
			// cursor move and while a key is held.
			blinkCounter = (blinkCounter + 1) % 10;
			if (blinkCounter == 0) {
				long ms = System.currentTimeMillis();
				if (ms - lastMoveTime > 1000) {
					blinkPaused = false;
				}

				if (AppState.instance.keyHeld) {
					blinkPaused = true;
				}
				if (!blinkPaused) {
					cursorVisible = !cursorVisible;
					itemEdited = true;
				}
			}
			if (itemEdited) {
				itemEdited = false;
				return true;
			}
		} else {
			// Losing focus hides the cursor and resets both the cursor and the scroll to the
			// start.
			cursorVisible = false;
			cursorX = scrollX = x + 2;
			cursorPos = 0;
		}
		return false;
	}

	public void paint(Graphics gc) {
		int oldx = gc.getClipX();
		int oldy = gc.getClipY();
		int oldw = gc.getClipWidth();
		int oldh = gc.getClipHeight();
		if (isFocused()) {
			gc.setColor(fillColor);
			gc.fillRect(x, y, width - 1, height - 1);
		}

		gc.setColor(borderColor);
		gc.drawRect(x, y, width - 1, height - 1);

		// Text and cursor are clipped to 2 px inside the border.
		gc.setClip(x + 2, y, width - 4, lFont.height);
		lFont.drawString(gc, scrollX, y, text);
		if (cursorVisible) {
			gc.setColor(highlightColor);
			gc.fillRect(cursorX, y + 2, 2, height - 3);
		}
		gc.setClip(oldx, oldy, oldw, oldh);
	}

	/** Last timestamp when a key press was processed. */
	private long lastKeyTime;

	/** Digit of the last number key which was pressed. */
	private int lastKey;

	/** Current key position "in the cycle", being pressed repeatedly. */
	private int cycleIndex;

	private String charFor(int digit) {

		// handle lock
		int lock = (capsLock || wordStart) ? 0 : 0x20;
		char ch = ' ';
		if (mode == 1) {
			ch = (char) (0x30 + digit);
		} else {
			switch (digit) {
				case 0:
					switch (cycleIndex) {
						case 2:
						case 4:
							ch = '0';
							break;
						default:
							ch = ' ';
					}
					break;

				case 1:
					switch (cycleIndex) {
						case 1:
							ch = '.';
							break;
						case 2:
							ch = ',';
							break;
						case 3:
							ch = '?';
							break;
						case 4:
							ch = '!';
							break;
						case 5:
							ch = '1';
							break;
						default:
							return String.valueOf(ch);
					}
					break;

				default:
					// Each key spans four consecutive codes (digit << 2), and cycleIndex 1..4
					// picks one. Cycle 5 gives the key's digit.
					ch = (cycleIndex == 5) ? (char) (0x30 + digit) : (char) ((0x407 + cycleIndex) + ((digit << 2) + lock));
			}
		}
		return String.valueOf(ch);
	}

	/** Last timestamp when the cursor was moved. */
	private long lastMoveTime;

	/** <code>true</code> to keep the cursor shown without blinking. */
	public boolean blinkPaused;

	/** Counts updates, the cursor blinks once every 10 of them. */
	private int blinkCounter;

	/** Modifies current position of the cursor. */
	private void moveCursor(int delta) {
		cursorVisible = true;
		blinkPaused = true;
		lastMoveTime = System.currentTimeMillis();

		cursorPos += delta;
		if (cursorPos < 0) {
			cursorPos = 0;
		} else if (cursorPos > text.length()) {
			cursorPos = text.length();
		}
		// Cursor X is the text start plus the width of the text before the cursor.
		cursorX = scrollX + lFont.stringWidth(text.substring(0, cursorPos));

		int shift = 0;
		if (delta < 0) {
			if (cursorX < x + 2) {
				// Scrolls right so the cursor sits at the left edge, plus 15 px more if the text
				// start stays at or left of the edge. Example: edge 10, scrollX -50, cursorX 5
				// gives shift -20, so scrollX becomes -30.
				shift = cursorX - (x + 2);
				if (scrollX - shift + 15 <= (x + 2)) {
					shift -= 15;
				}

				scrollX -= shift;
			}
		} else {
			if (cursorX > x + width - 2 - 2) {
				// Scrolls left just enough to keep the cursor 4 px inside the right border.
				shift = cursorX - x - width + 2 + 2;
				scrollX -= shift;
			}
		}
		// The cursor follows the same shift as the text.
		cursorX -= shift;
	}
}
