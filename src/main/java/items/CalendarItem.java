/*
 * A month-view date picker. paint draws a header with the month and year, weekday names starting
 * on Monday, and the month's days in a seven-column grid with the selected date marked. Keys move
 * the date by a day, a week or a month. Each move rebuilds markedDays from markedDates when the
 * month may have changed, then sets the host's indicator row by whether the new date is marked.
 * layout must run before paint, because it sets cellWidth and the marker offsets. The casts to
 * AppState require the host to be an AppState.
 */
package items;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import box.AppState;
import engine.Font;
import engine.Sprite;
import platform.Item2;
import platform.ItemHost;
import util.CalendarUtil;

/**
 * An Item subclass providing a simple calendar control.
 * The user can select a date, which is held in calendar.  Whenever the user
 * changes the date, dayChanged is set until update() consumes it.
 */

public final class CalendarItem extends Item2 {
	
	/**
	 * Indexed by Calendar.MONTH, which is 0 for January. Weekday names are in Monday-first order
	 * to match the column shift in paint.
	 */
	public static String[] monthNames = { "Январь", "Февраль", "Март", "Апрель", "Май",
            "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь",
            "Декабрь" };
	public static String[] dayNames = { "Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс" };

	public Calendar calendar;
    public Sprite headerBackground;
    public Sprite separator;
    public Sprite arrows;
    public Sprite todayMarker;
    
    public boolean dayChanged;
    
    /**
     * Offsets of the today marker inside a grid cell, computed in layout.
     */
    private int todayX;
    private int todayY;
    private int cellWidth;
    
    public Font dayFont;
    /**
     * Holds instants as Long millisecond values, which markDays casts. An element of any other
     * type fails that cast.
     */
    public Vector markedDates;
    /**
     * Indexed by day of month from 1 to 31. Size 32 makes index 31 valid, and index 0 is never set
     * true.
     */
    public boolean[] markedDays;

    public CalendarItem(ItemHost host, Sprite headerBackground, Sprite arrows,
            Sprite separator, Sprite todayMarker) {
        super(host);
        this.headerBackground = headerBackground;
        this.arrows = arrows;
        this.separator = separator;
        this.todayMarker = todayMarker;

        calendar = Calendar.getInstance();
        markedDates = new Vector();
        markedDays = new boolean[32];
    }

    public final void layout() {
        markDays();

        // Integer division leaves up to six pixels unused on the right. For example, a width of
        // 170 gives cells of 24 with 2 pixels spare.
        cellWidth = width / 7;
        // The item fills the host's view height, whatever the grid's drawn height is.
        height = host.viewHeight;
        
        // Centres the marker horizontally in a cell and vertically on a text line, one pixel
        // lower. For example, a 24-pixel cell and an 18-pixel marker give todayX 3.
        todayX = (cellWidth - todayMarker.frameWidth) >> 1;
        todayY = ((font.height - todayMarker.frameHeight) >> 1) + 1;

        // The indicator shows frame 4 on a marked day and frame 5 otherwise.
        if (markedDays[calendar.get(Calendar.DATE)])
            ((AppState) host).indicator.frameRow = 4;
        else
            ((AppState) host).indicator.frameRow = 5;
        host.needsRepaint = true;
    }

    public final boolean handleKey(int actions) {
        if (AppState.instance.menuShown || AppState.instance.dialogShown
                || AppState.instance.inputBlocked) {
            // Any move not yet consumed by update is dropped while an overlay or block is active.
            dayChanged = false;
            return false;
        }

        // 0x40/0x4000 and 0x80/0x10000 move by a day,
        // 0x10/0x1000 and 0x20/0x40000 move by a week.
        long offset = 0;
        // The first matching pair wins, so pressing back and forward together moves back a day.
        // The week offset fits in int: 7 × 86,400,000 = 604,800,000.
        if ((actions & (0x40 | 0x4000)) != 0)
            offset = -24 * 60 * 60 * 1000;
        else if ((actions & (0x80 | 0x10000)) != 0)
            offset = 24 * 60 * 60 * 1000;
        else if ((actions & (0x10 | 0x1000)) != 0)
            offset = -7 * 24 * 60 * 60 * 1000;
        else if ((actions & (0x20 | 0x40000)) != 0)
            offset = 7 * 24 * 60 * 60 * 1000;
        if (offset != 0) {
            int oldMonth = calendar.get(Calendar.MONTH);
            // Shifting the instant keeps the time of day and rolls the month and year naturally.
            // For example, 31 January plus a day gives 1 February.
            calendar.setTime(new Date(calendar.getTime().getTime() + offset));
            // markedDays covers a whole month, so it is rebuilt only when the month changes.
            if (oldMonth != calendar.get(Calendar.MONTH))
                markDays();
            
            if (markedDays[calendar.get(Calendar.DATE)])
                ((AppState) host).indicator.frameRow = 4;
            else
                ((AppState) host).indicator.frameRow = 5;
            
            host.needsRepaint = true;
            dayChanged = true;
            return true;
        }
        
        // '*' goes to the previous month.
        if ((actions & 0x100) != 0) {
            // Keeps the day of month but clamps it to the target month's length. For example, 31
            // March becomes the last day of February.
            int date = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) - 1;
            int year = calendar.get(Calendar.YEAR);

            // Calendar.MONTH is 0-based, so stepping back from January wraps to December of the
            // previous year.
            if (month < 0) {
                month = 11;
                --year;
            }

            int dim = CalendarUtil.daysInMonth(month, year);
            if (date > dim)
                date = dim;

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, date);

            markDays();
            
            if (markedDays[calendar.get(Calendar.DATE)])
                ((AppState) host).indicator.frameRow = 4;
            else
                ((AppState) host).indicator.frameRow = 5;
            
            host.needsRepaint = true;
            dayChanged = true;
            return true;
        }
        
        // '#' goes to the next month.
        if ((actions & 0x200) != 0) {
            int date = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);

            // December plus one wraps to January of the next year. The same clamp applies, so 31
            // October gives 30 November.
            if (month > 11) {
                month = 0;
                ++year;
            }

            int dim = CalendarUtil.daysInMonth(month, year);
            if (date > dim)
                date = dim;

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, date);

            markDays();
            
            if (markedDays[calendar.get(Calendar.DATE)])
                ((AppState) host).indicator.frameRow = 4;
            else
                ((AppState) host).indicator.frameRow = 5;
            
            host.needsRepaint = true;
            dayChanged = true;
            return true;
        }

        return false;
    }

    /**
     * Clears all 32 flags, then flags the day of each stored instant whose month equals the shown
     * month and whose year is not after the shown year. The inner loop only accepts days within
     * the month's length.
     */
    private void markDays() {
        int month = calendar.get(Calendar.MONTH);
        int dim = CalendarUtil.daysInMonth(month, calendar.get(Calendar.YEAR));

        // One Calendar and one Date are reused to convert every stored value in the default time
        // zone.
        Calendar marked = Calendar.getInstance();
        Date markedTime = new Date();
        
        for (int i = 0; i < 32; i++)
            markedDays[i] = false;
        
        int sz = markedDates.size();
        for (int i = 0; i < sz; i++) {
            markedTime.setTime(((Long) markedDates.elementAt(i)).longValue());
            marked.setTime(markedTime);
            
            if (calendar.get(Calendar.YEAR) >= marked.get(Calendar.YEAR)
                    && marked.get(Calendar.MONTH) == month) {
                for (int j = 1; j < dim + 1; j++)
                    if (marked.get(Calendar.DATE) == j)
                        markedDays[j] = true;
            }
        }
    }

    public final boolean update() {
        if (dayChanged) {
            dayChanged = false;
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        int y = this.y;
        // Works on a copy, so moving it to day 1 below leaves the selected date intact.
        Calendar shown = Calendar.getInstance();
        shown.setTime(calendar.getTime());
        int date = shown.get(Calendar.DATE);
        int month = shown.get(Calendar.MONTH);
        int year = shown.get(Calendar.YEAR);
        int dim = CalendarUtil.daysInMonth(month, year);

        // The header image is drawn whole and centred. The arrows sit 4 pixels in from each side,
        // and the title is centred vertically inside it.
        g.drawImage(headerBackground.image, x + ((width - headerBackground.frameWidth) >> 1), y,
                0);
        int arrowY = y + ((headerBackground.frameHeight - arrows.frameHeight) >> 1);
        // The arrows.
        arrows.drawFrame(g, 0, 0, x + 4, arrowY);
        arrows.drawFrame(g, 0, 1, x + width - arrows.frameWidth - 4, arrowY);
        int textY = y + ((headerBackground.frameHeight - font.height) >> 1);
        String s = monthNames[month] + " " + String.valueOf(year);
        int sw = font.stringWidth(s);
        font.drawString(g, x + ((width - sw) >> 1), textY, s);

        // The weekday row sits 12 pixels below the title line, since y advances by the font height
        // rather than the header image height.
        int textOffsetY = 12;

        y += font.height + textOffsetY;

        for (int i = 0; i < 7; i++) {
            s = dayNames[i];
            sw = font.stringWidth(s);
            
            font.drawString(g, x + i * cellWidth + ((cellWidth - sw) >> 1), y, s);
        }

        // Adds a separator height plus 2 above the separator line, then another 2 below it before
        // the first week row.
        y += font.height + separator.frameHeight + 2;

        g.drawImage(separator.image, x + ((width - separator.frameWidth) >> 1), y,
                0);
        y += separator.frameHeight + 2;
        shown.set(Calendar.DATE, 1);

        // DAY_OF_WEEK starts on Sunday; shift it so that Monday is column 0.
        int day = shown.get(Calendar.DAY_OF_WEEK);

        // For example, Sunday (1) gives -1 and is moved to column 6, while Monday (2) gives column
        // 0.
        day = (day - 2);
        if (day == -1)
            day = 6;

        for (int i = 1; i < dim + 1; i++) {
            // The marker is drawn before the number so the digits appear on top. With an 18-pixel
            // font it is raised one pixel.
            if (i == date)
                g.drawImage(todayMarker.image, x + day * cellWidth + todayX, y + todayY
                        - (font.height == 18 ? 1 : 0),
                        0);
            
            s = String.valueOf(i);
            // Marked days use dayFont, and the same font both measures and draws the text so the
            // centring matches.
            sw = (markedDays[i] ? dayFont : font).stringWidth(s);
            
            (markedDays[i] ? dayFont : font).drawString(g,
                    x + day * cellWidth + ((cellWidth - sw) >> 1), y, s);
            
            // The row advances after Sunday's column, but not after the last day, so y never moves
            // past the final row.
            day = (day + 1) % 7;
            if (day == 0 && i != dim)
                y += font.height + 2;
        }
    }
}
