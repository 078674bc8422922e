/*
 * Shows a date as three boxed fields for day, month and year, with the label drawn after the day
 * and after the month. Number keys type into the focused field, and the left and right keys move
 * between fields. handleKey changes the fields and sets itemEdited, which update turns into one
 * repaint request. paint draws at positions that layout computes, so layout must run before paint.
 */
package items;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

import box.AppState;
import platform.Item2;
import platform.ItemHost;
import util.CalendarUtil;

public final class DateItem extends Item2 {
	public DateItem(ItemHost form, String label) {
		super(form);

		this.label = label;

		// The fields start at today's date; Calendar.MONTH counts from 0, so one is added to keep
		// month in 1..12.
		Calendar calendar = Calendar.getInstance();
		day = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);

		focus = 0;
		highlightColor = borderColor = 0x000000;
	}

	/** Date components */
	public int day, month, year;

	/** Separator text drawn after the day and the month fields. Not focusable. */
	public String label;

	/** Fill color of the focused field and border color of the fields. */
	public int highlightColor, borderColor;

	/** focused field, 0 for day, 1 for month, 2 for year, -1 when not focused. */
	private int focus, digitCount;

	/** <code>true</code> when the item has to be repainted. */
	private boolean itemEdited;

	public void layout() {
		dayWidth = lFont.stringWidth("00") + 6;
		yearWidth = lFont.stringWidth("0000") + 10;
		// The month box starts fieldSpacing past x and the year box twice that, so the year box
		// ends at the right edge; for width 100 and yearWidth 40 the boxes start at x, x+30 and
		// x+60.
		fieldSpacing = (width - yearWidth) >> 1;
		// Centres the label in the gap between the day box's right edge and the month box's left
		// edge; paint shifts it by fieldSpacing for the label after the month.
		textX = x + ((dayWidth + fieldSpacing - lFont.stringWidth(label)) >> 1);
		height = lFont.height + 1;
	}

	public boolean handleKey(int actions) {
		// While a key is held nothing is edited, so a repeating key does not type its digit again.
		if (AppState.instance.keyHeld) {
			return (itemEdited = false);
		}
		int digit = -1;

		// key bits: 0x40 left, 0x80 right, 0x400..0x80000 number keys 0-9
		if ((actions & 0x40) != 0) {
			advanceFocus(-1);
			return (itemEdited = true);
		} else if ((actions & 0x80) != 0) {
			advanceFocus(1);
			return (itemEdited = true);
		} else {
			switch (actions) {
				case 0x400:
					digit = 0;
					break;
				case 0x800:
					digit = 1;
					break;
				case 0x1000:
					digit = 2;
					break;
				case 0x2000:
					digit = 3;
					break;
				case 0x4000:
					digit = 4;
					break;
				case 0x8000:
					digit = 5;
					break;
				case 0x10000:
					digit = 6;
					break;
				case 0x20000:
					digit = 7;
					break;
				case 0x40000:
					digit = 8;
					break;
				case 0x80000:
					digit = 9;
			}
		}
		// digitCount counts the digits typed into the focused field since focus last moved, and
		// the first one replaces the field's value instead of appending.
		if (digit != -1) {
			digitCount++;
			switch (focus) {
				case 0:
					if (digitCount == 1) {
						day = digit;
					} else if (digitCount == 2) {
						digitCount = 0;
						// The second day digit completes the field and moves focus to the month,
						// so 1 then 5 gives 15.
						day = day * 10 + digit;
						advanceFocus(1);
					}
					break;

				case 1:
					if (digitCount == 1) {
						month = digit;
						break;
					} else if (digitCount == 2) {
						digitCount = 0;
						month = month * 10 + digit;
						advanceFocus(1);
					}
					// Reached only on the second digit; 1 then 9 gives 19, which is clamped to 12.
					month = month < 1 ? 1 : (month > 12 ? 12 : month);
					break;

				case 2:
					if (digitCount == 1) {
						year = digit;
					} else if (digitCount > 4) {
						digitCount = 0;
						year = digit;
					} else {
						year = year * 10 + digit;
					}
			}
			// After each digit, the day is capped at the last day CalendarUtil reports for the
			// zero-based month and the year, so editing the month or year can lower it.
			int lastDay = CalendarUtil.daysInMonth(month - 1, year);
			if (day > lastDay) {
				day = lastDay;
			}
			return (itemEdited = true);
		}
		return false;
	}

	public boolean update() {
		if (isFocused()) {
			// Focus arriving from another item starts on the day field.
			if (focus == -1) {
				focus = 0;
			}
			if (itemEdited) {
				itemEdited = false;
				return true;
			}
		} else {
			// With -1 paint highlights no field while the item is unfocused.
			focus = -1;
		}
		return false;
	}

	public void paint(Graphics gc) {

		gc.setColor(borderColor);

		//DAY
		gc.drawRect(x + 1, y, dayWidth - 2, height - 1);
		if (focus == 0) {
			gc.setColor(highlightColor);
			gc.fillRect(x + 2, y + 1, dayWidth - 3, height - 2);
		}

		String s = padTwoDigits(day);
		lFont.drawString(gc, x + ((dayWidth - lFont.stringWidth(s)) >> 1), y, s);
		lFont.drawString(gc, textX, y, label);

		gc.setColor(borderColor);

		//MONTH
		gc.drawRect(x + fieldSpacing + 1, y, dayWidth - 2, height - 1);

		if (focus == 1) {
			gc.setColor(highlightColor);
			gc.fillRect(x + fieldSpacing + 2, y + 1, dayWidth - 3, height - 2);
		}

		s = padTwoDigits(month);
		lFont.drawString(gc, x + fieldSpacing + ((dayWidth - lFont.stringWidth(s)) >> 1), y, s);
		lFont.drawString(gc, textX + fieldSpacing, y, label);

		//YEAR
		gc.setColor(borderColor);
		gc.drawRect(x + (fieldSpacing << 1), y, yearWidth - 1, height - 1);
		if (focus == 2) {
			gc.setColor(highlightColor);
			gc.fillRect(x + (fieldSpacing << 1) + 1, y + 1, yearWidth - 2, height - 2);
		}
		s = Integer.toString(year);
		lFont.drawString(gc, x + (fieldSpacing << 1) + ((yearWidth - lFont.stringWidth(s)) >> 1), y, s);

	}

	private void advanceFocus(int direction) {
		digitCount = 0;
		focus += direction;
		// Wraps around, so left from the day reaches the year and right from the year reaches the
		// day.
		focus = focus < 0 ? 2 : focus % 3;
	}

	private int dayWidth, yearWidth, fieldSpacing, textX;

	private static String padTwoDigits(int n) {
		String s = Integer.toString(n);
		// Pads single digits, so 7 is drawn as "07".
		if (n < 10) {
			s = "0" + s;
		}
		return s;
	}
}
