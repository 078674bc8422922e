/*
 * Runs the whole application on a frame image centred on the screen. The first update() starts a
 * thread that loads the art, the menus and the birthdays while stepping a progress bar, then shows
 * the main menu and the reminder. Later update() calls read the keys and pass them to a dialog or
 * to onKeys, which dispatches on state. Each screen is built through setScreen, which records
 * state and screenState, followed by clearItems, add and layoutItems. showDialog saves the current
 * items and closeDialog restores them. The SmsSender callbacks reach setState, and render repaints
 * only when needsRepaint is set.
 */
package box;

import engine.Font;
import engine.GameListener;
import engine.GameScreen;
import engine.Sprite;
import engine.TextUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import items.AnimatedItem;
import items.CalendarItem;
import items.ChoiceItem;
import items.DateItem;
import items.ImageItem;
import items.LabelItem;
import items.ListItem;
import items.TextInputItem;
import items.TextItem;
import platform.Item2;
import platform.ItemHost;
import sms.SmsListener;
import sms.SmsSender;

/**
 * Drives every screen of the application inside the frame: loading, the main
 * menu, the congratulations, the calendar and the purchase, and the dialogs
 * over them.
 */
public final class AppState extends ItemHost implements GameListener, SmsListener, Runnable {
    /**
     * Set by the constructor, so it holds the most recently built AppState.
     */
    public static AppState instance;

    /**
     * Values of state; setScreen puts only LOADING to BUY into screenState, while RESULT and
     * SENDING reach state only through setState.
     */
    private static final byte LOADING = 0;
    private static final byte MENU = 1;
    private static final byte TREE = 2;
    private static final byte TEXT = 3;
    private static final byte CALENDAR = 4;
    private static final byte DAY = 5;
    private static final byte ADD = 6;
    private static final byte BUY = 7;
    static final byte RESULT = 8;// Dialog: the SMS was sent or not
    static final byte SENDING = 11;// Dialog: the SMS is being sent

    public GameScreen screen;
    public Image frame;
    public int offsetX;
    public int offsetY;
    public AnimatedItem indicator;
    /**
     * Set by setScreen, true only on MENU and TREE.
     */
    public boolean menuShown;
    /**
     * While true, any key goes to closing the dialog and never to onKeys.
     */
    public boolean dialogShown;
    /**
     * True from construction until loading ends, and while the SENDING dialog is up; a blocked
     * dialog ignores keys and shows no OK label.
     */
    public boolean inputBlocked;
    public boolean selectorShown;
    /**
     * True only when a key was down at this update and at the one before.
     */
    public boolean keyHeld;
    /**
     * Read by setState to choose between "Sent" and "Not sent", so callbacks set it before calling
     * setState.
     */
    public boolean smsSent;

    private byte state;
    private byte screenState;// The screen under a dialog
    private String title = "";
    private String leftLabel = "";
    private String rightLabel = "";
    private Thread loader;
    private ProgressBar progress;
    /**
     * keyDown as it was at the previous update, used to derive keyHeld.
     */
    private boolean keyWasDown;

    /**
     * Items, focus and scroll of the screen under a dialog, captured by the first showDialog and
     * put back by closeDialog.
     */
    private Vector savedItems;
    private Item2 savedFocus;
    private int savedScroll;

    private Sprite icons;
    private Sprite arrows;
    private Sprite header;
    private Sprite separator;
    private Sprite todayMarker;
    private Sprite listBackground;

    private CalendarItem calendar;
    private ListItem dayList;
    /**
     * The entries behind dayList's lines, in the same order, so dayList.selectedIndex indexes
     * both.
     */
    private Vector dayEntries;
    private TextInputItem nameInput;
    private TextInputItem phoneInput;
    private DateItem dateInput;
    private ChoiceItem kindChoice;
    private ChoiceItem releaseChoice;
    /**
     * Reports back through onDelivered, onCompleted and onDismissed.
     */
    private SmsSender sender = new SmsSender(this);

    public AppState(GameScreen screen) {
        instance = this;
        this.screen = screen;
        // ItemHost uses canvas for the full clip after painting and as the Displayable put back by
        // show.
        canvas = screen;
        try {
            frame = Image.createImage("/gfx/frame.png");
        } catch (IOException ignored) {
        }
        // Centred across and at the top, so that a display shorter than the screen shows it whole
        offsetX = (screen.getWidth() - frame.getWidth()) >> 1;
        // With a 176-pixel screen and a 160-pixel frame, offsetX is (176 - 160) >> 1 = 8.
        offsetY = 0;

        font = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL, 0x000000);
        lFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0x000000);

        // The view lies between the title and the soft key labels
        viewX = offsetX + 4;
        // The title is drawn at offsetY + 2 in lFont, so the view starts just below it.
        viewY = offsetY + lFont.height + 4;
        viewWidth = frame.getWidth() - 12;
        // A frame 200 high with lFont 16 and font 12 gives 200 - 16 - 12 - 10 = 162 pixels of
        // view.
        viewHeight = frame.getHeight() - lFont.height - font.height - 10;

        // The scroll bar sits 2 pixels right of the view and spans its height.
        bar = new BarView(this);
        bar.x = viewX + viewWidth + 2;
        bar.y = viewY;
        bar.width = 3;
        bar.height = viewHeight;
        inputBlocked = true;

        // Made ahead of the loading, so that its timer waits for the first step
        progress = new ProgressBar(120, 12, 2, 0xFFAC36, 0xFFFFFF, 0x000000);
        progress.setSpeed(3, 50);
    }

    /** Loads the art, the main menu and the birthdays while the progress bar steps. */
    public final void run() {
        // Runs on the loader thread, so the calls below can block without stopping update().
        progress.start();

        try {
            icons = new Sprite(Image.createImage("/gfx/icons.png"), 12, 12);
            arrows = new Sprite(Image.createImage("/gfx/arrows.png"), 6, 10);
            header = new Sprite(Image.createImage("/gfx/header.png"), 160, 16);
            separator = new Sprite(Image.createImage("/gfx/separator.png"), 160, 2);
            todayMarker = new Sprite(Image.createImage("/gfx/today.png"), 20, 14);
            listBackground = new Sprite(Image.createImage("/gfx/list.png"), 160, 120);
            indicator = new AnimatedItem(this, new Sprite(Image.createImage("/gfx/marks.png"), 12, 12), 0, 5);
        } catch (IOException ignored) {
        }
        indicator.x = offsetX + frame.getWidth() - indicator.width - 4;
        indicator.y = offsetY + 2;
        // One step after each of the three loading stages.
        step();

        MenuTree.loadMainMenu();
        step();

        BirthdayStore.load();
        BirthdayStore.today = System.currentTimeMillis();
        BirthdayStore.filterToday();
        step();

        // Same lock as openScreen and setState, so the first screen is built without those running
        // in between.
        synchronized (this) {
            inputBlocked = false;
            showMainMenu();
            remind();
            // The listener is set only once the main menu and any reminder are in place.
            screen.listener = this;
        }
    }

    /**
     * Steps the progress bar once its timer task has run: the phone's timer
     * (MicroEmulator's) misses a task scheduled while it goes back to wait.
     */
    private void step() {
        try {
            Thread.sleep(progress.delayMs * 2);
        } catch (InterruptedException ignored) {
        }
        progress.runStep();
    }

    /** Lists today's birthdays and those within a week, once a run. */
    private void remind() {
        // The flag is set only when there was a name to list.
        if (BirthdayStore.reminderShown) {
            return;
        }

        StringBuffer today = new StringBuffer();
        StringBuffer soon = new StringBuffer();
        for (int i = 0; i < BirthdayStore.records.size(); i++) {
            BirthdayEntry entry = (BirthdayEntry) BirthdayStore.records.elementAt(i);
            // A birthday today goes only in the first list, even when isWithinWeek also holds.
            if (BirthdayStore.todayBirthdays.contains(entry)) {
                today.append('\n').append(entry.name);
            } else if (entry.isWithinWeek()) {
                soon.append('\n').append(entry.name);
            }
        }

        if (today.length() > 0 || soon.length() > 0) {
            BirthdayStore.reminderShown = true;
            // With one name today, "Ann", and none within a week, the text is "Birthdays
            // today:\nAnn\n".
            showDialog((today.length() > 0 ? TextUtil.getText("Birthdays today:") + today + "\n" : "")
                    + (soon.length() > 0 ? TextUtil.getText("Birthdays within a week:") + soon : ""));
        }
    }

    public final void update() {
        // The first call only starts the loader and reads no keys.
        if (loader == null) {
            loader = new Thread(this);
            loader.start();
            return;
        }

        int keys = screen.getKeyStates();
        keyHeld = screen.keyDown && keyWasDown;
        keyWasDown = screen.keyDown;

        // A zero mask means no key, so screens and dialogs are left alone.
        if (keys != 0) {
            if (dialogShown) {
                // While blocked, keys are dropped and the dialog stays open.
                if (!inputBlocked) {
                    closeDialog();
                }
            } else {
                onKeys(keys);
            }
        }

        updateItems();
        // The indicator animates only on the calendar; a true update forces a repaint.
        if (state == CALENDAR && indicator.update()) {
            needsRepaint = true;
        }
    }

    /** Keys of the screens: fire and the left soft key act, the right soft key goes back. */
    private void onKeys(int keys) {
        // Bit flags of the key states: fire, the left soft key and the right soft key, with 0x10
        // and 0x20 read as up and down further on.
        boolean fire = (keys & 0x1) != 0;
        boolean action = (keys & 0x2) != 0;
        boolean back = (keys & 0x4) != 0;

        switch (state) {
            case MENU:
            case TREE:
                if (fire || action) {
                    // On these screens items hold only the entries, in order, so the focused
                    // item's index is the entry's index.
                    openEntry(items.indexOf(focused));
                } else if (back && state == TREE) {
                    MenuTree.goBack();
                    showTree();
                } else {
                    // After focus moves, its index is stored back so the level or main menu
                    // reopens on the same entry.
                    handleKeys(keys);
                    if (state == TREE) {
                        MenuTree.setCurrentIndex(items.indexOf(focused));
                    } else {
                        MenuTree.selected = items.indexOf(focused);
                    }
                }
                break;

            case TEXT:
                if (action) {
                    // The left soft key sends the shown text through an SmsForm in mode 1.
                    openForm(MenuTree.getTitle(), (byte) 1, MenuTree.getCurrentText());
                } else if (back) {
                    MenuTree.goBack();
                    showTree();
                } else {
                    handleKeys(keys);
                }
                break;

            case CALENDAR:
                if (fire) {
                    // Fire lists the birthdays of the day selected on the calendar.
                    showDay();
                } else if (action) {
                    showAddForm();
                } else if (back) {
                    showMainMenu();
                } else {
                    handleKeys(keys);
                }
                break;

            case DAY:
                // dayEntries and dayList come from the same loop in showDay, so selectedIndex
                // picks the shown entry; the size check keeps an empty day from indexing; showDay
                // then rebuilds the list.
                if (action && dayEntries.size() > 0) {
                    BirthdayStore.current = (BirthdayEntry) dayEntries.elementAt(dayList.selectedIndex);
                    BirthdayStore.removeCurrent();
                    BirthdayStore.save();
                    showDay();
                } else if (back) {
                    showCalendar();
                } else if ((keys & 0x10) != 0 && dayList.selectedIndex > 0) {
                    dayList.selectedIndex--;
                    needsRepaint = true;
                } else if ((keys & 0x20) != 0 && dayList.selectedIndex < dayEntries.size() - 1) {
                    dayList.selectedIndex++;
                    needsRepaint = true;
                }
                break;

            case ADD:
                if (action) {
                    saveEntry();
                } else if (back) {
                    showCalendar();
                } else {
                    handleKeys(keys);
                }
                break;

            case BUY:
                if (action) {
                    // The SENDING dialog goes up, blocking input, before send starts; the message
                    // is the code, a space and the code of the chosen release.
                    setState(SENDING);
                    sender.send(AppConfig.shortNumber,
                            AppConfig.code + " " + AppConfig.getReleaseCode(releaseChoice.selectedIndex), false);
                } else if (back) {
                    showMainMenu();
                } else {
                    handleKeys(keys);
                }
                break;
        }
    }

    /** Opens the entry of a main menu or a catalogue level. */
    private void openEntry(int index) {
        // In a catalogue, enter returning 1 means the entry is a text, so it is shown whole;
        // otherwise the new level is listed.
        if (state == TREE) {
            MenuTree.setCurrentIndex(index);
            if (MenuTree.enter() == 1) {
                showText(MenuTree.getCurrentText());
            } else {
                showTree();
            }
            return;
        }

        // A main menu action starting with "/" is a catalogue resource parsed with the entry's
        // label as its title; any other action is a screen name.
        String action = (String) MenuTree.mainMenu.actions.elementAt(index);
        if (action.startsWith("/")) {
            // A catalogue of texts, from its root
            MenuTree.reset();
            MenuTree.parseTree(action, (String) MenuTree.mainMenu.labels.elementAt(index));
            MenuTree.enter();
            showTree();
        } else {
            openScreen(action);
        }
    }

    /**
     * Opens a screen of the main menu: "calendar", "write", "friend", "buy",
     * "wap" or "exit".
     */
    public final synchronized void openScreen(String name) {
        if (name.equals("calendar")) {
            showCalendar();
        } else if (name.equals("write")) {
            openForm(TextUtil.getText("Write an SMS"), (byte) 0, null);
        } else if (name.equals("friend")) {
            openForm(TextUtil.getText("Tell a friend"), (byte) 2, AppConfig.friendSms);
        } else if (name.equals("buy")) {
            showBuy();
        } else if (name.equals("wap")) {
            try {
                // A failed platform request is dropped and the current screen stays.
                SmsBox.instance.platformRequest(AppConfig.wapLinkName);
            } catch (Exception ignored) {
            }
        } else if (name.equals("exit")) {
            // Only flags the request; onHide runs once the main loop ends.
            screen.exitRequested = true;
        }
    }

    /**
     * Builds an SmsForm in the given mode, fills it when text is not null, and makes it the
     * current display of the MIDlet.
     */
    private void openForm(String formTitle, byte mode, String text) {
        SmsForm form = new SmsForm(formTitle, mode);
        if (text != null) {
            form.setText(text);
        }
        form.show(SmsBox.instance);
    }

    private void setScreen(byte newState, String newTitle, String left, String right) {
        // screenState is the state closeDialog returns to.
        state = screenState = newState;
        menuShown = newState == MENU || newState == TREE;
        title = newTitle;
        leftLabel = TextUtil.getText(left);
        rightLabel = TextUtil.getText(right);
    }

    private void showMainMenu() {
        setScreen(MENU, MenuTree.mainMenu.title, "Select", "");
        // The main menu reopens with the entry at MenuTree.selected focused.
        MenuTree.mainMenu.show(this, icons, MenuTree.selected);
    }

    /** Shows MenuTree's current level, or the main menu once MenuTree is back at its root. */
    private void showTree() {
        if (MenuTree.isAtRoot()) {
            showMainMenu();
            return;
        }

        // The no-argument MenuList lists MenuTree's current level.
        MenuList list = new MenuList();
        setScreen(TREE, list.title, "Select", "Back");
        list.show(this, icons, MenuTree.currentIndex());
    }

    private void showText(String text) {
        setScreen(TEXT, MenuTree.getTitle(), "Send", "Back");
        clearItems();
        add(new TextItem(this, text));
        layoutItems();
    }

    private void showCalendar() {
        setScreen(CALENDAR, TextUtil.getText("Calendar"), "Add", "Back");
        // The calendar is built once and kept, so its selected day survives leaving and coming
        // back.
        if (calendar == null) {
            calendar = new CalendarItem(this, header, arrows, separator, todayMarker);
            calendar.dayFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD,
                    javax.microedition.lcdui.Font.SIZE_SMALL, 0xD00000);
            calendar.focusable = true;
        }

        // The marks are rebuilt from all records on each visit, so additions and deletions show.
        calendar.markedDates = new Vector();
        for (int i = 0; i < BirthdayStore.records.size(); i++) {
            calendar.markedDates.addElement(new Long(((BirthdayEntry) BirthdayStore.records.elementAt(i)).timestamp));
        }
        clearItems();
        add(calendar);
        layoutItems();
    }

    /** The birthdays on the calendar's day: name and age. */
    private void showDay() {
        Calendar day = calendar.calendar;
        Calendar birth = Calendar.getInstance();
        Vector lines = new Vector();
        dayEntries = new Vector();
        for (int i = 0; i < BirthdayStore.records.size(); i++) {
            BirthdayEntry entry = (BirthdayEntry) BirthdayStore.records.elementAt(i);
            birth.setTime(new Date(entry.timestamp));
            // Day and month must match and the birth year must not be after the shown year; the
            // age is the shown year minus entry.year, so an entry 30 years before the shown year
            // reads "name, 30".
            if (birth.get(Calendar.DATE) == day.get(Calendar.DATE) && birth.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                    && birth.get(Calendar.YEAR) <= day.get(Calendar.YEAR)) {
                dayEntries.addElement(entry);
                lines.addElement(entry.name + ", " + (day.get(Calendar.YEAR) - entry.year));
            }
        }

        // Titled by the day number and month name; Calendar.MONTH counts from 0, so it indexes
        // monthNames directly.
        setScreen(DAY, day.get(Calendar.DATE) + " " + CalendarItem.monthNames[day.get(Calendar.MONTH)], "Delete", "Back");
        clearItems();
        dayList = new ListItem(this, listBackground, lines);
        dayList.highlightColor = HIGHLIGHT;
        add(dayList);
        layoutItems();
    }

    private void showAddForm() {
        setScreen(ADD, TextUtil.getText("New birthday"), "Save", "Back");
        clearItems();

        add(new LabelItem(this, TextUtil.getText("Name:")));
        nameInput = new TextInputItem(this);
        nameInput.autoCapitalize = true;
        nameInput.fillColor = HIGHLIGHT;
        add(nameInput);

        add(new LabelItem(this, TextUtil.getText("Phone:")));
        phoneInput = new TextInputItem(this);
        phoneInput.mode = 1;
        phoneInput.fillColor = HIGHLIGHT;
        add(phoneInput);

        add(new LabelItem(this, TextUtil.getText("Date:")));
        dateInput = new DateItem(this, ".");
        // The date starts at the calendar's selected day; DateItem holds a 1-based month, hence
        // the + 1 here and the - 1 in saveEntry.
        dateInput.day = calendar.calendar.get(Calendar.DATE);
        dateInput.month = calendar.calendar.get(Calendar.MONTH) + 1;
        dateInput.year = calendar.calendar.get(Calendar.YEAR);
        dateInput.highlightColor = HIGHLIGHT;
        dateInput.focusable = true;
        add(dateInput);

        add(new LabelItem(this, TextUtil.getText("Kind:")));
        Vector kinds = new Vector();
        kinds.addElement(TextUtil.getText("Birthday"));
        kinds.addElement(TextUtil.getText("Name day"));
        kinds.addElement(TextUtil.getText("Anniversary"));
        // The order of these labels is the kind stored from selectedIndex.
        kindChoice = new ChoiceItem(this, kinds, arrows);
        kindChoice.highlightColor = HIGHLIGHT;
        kindChoice.focusable = true;
        add(kindChoice);
        layoutItems();
    }

    private void saveEntry() {
        // The time of day of the epoch, as BirthdayEntry.isWithinWeek counts days
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(0L));
        // Day, month and year replace those of the epoch date while its time of day is kept.
        date.set(Calendar.DATE, dateInput.day);
        date.set(Calendar.MONTH, dateInput.month - 1);
        date.set(Calendar.YEAR, dateInput.year);

        // The year is stored apart from the timestamp; showDay subtracts it to get the age.
        BirthdayStore.current = new BirthdayEntry(date.getTime().getTime(), nameInput.text, phoneInput.text,
                dateInput.year, (byte) kindChoice.selectedIndex);
        BirthdayStore.addCurrent();
        BirthdayStore.save();
        // Back on the calendar, the marks include the new entry.
        showCalendar();
    }

    private void showBuy() {
        setScreen(BUY, TextUtil.getText("Buy"), "Buy", "Back");
        clearItems();

        // The picture is optional; without it the screen starts with the payment text.
        Image image = BirthdayStore.loadImage("/gfx/buy.png", "/data/art.ini", "art", "buy");
        if (image != null) {
            add(new ImageItem(this, image));
        }
        add(new TextItem(this, AppConfig.paymentText));

        Vector releases = new Vector();
        // Names are listed in release order, so selectedIndex is the index passed to
        // getReleaseCode.
        for (int i = 0; i < AppConfig.getReleaseCount(); i++) {
            releases.addElement(AppConfig.getReleaseName(i));
        }
        releaseChoice = new ChoiceItem(this, releases, arrows);
        releaseChoice.highlightColor = HIGHLIGHT;
        releaseChoice.focusable = true;
        add(releaseChoice);
        layoutItems();
    }

    private void showDialog(String text) {
        // Only the first dialog saves, so "Sent" replacing "Sending..." still closes back to the
        // screen underneath.
        if (!dialogShown) {
            savedItems = items;
            savedFocus = focused;
            savedScroll = scrollY;
        }
        dialogShown = true;
        clearItems();
        add(new TextItem(this, text));
        layoutItems();
    }

    private void closeDialog() {
        dialogShown = false;
        // Leaves SENDING or RESULT for the screen under the dialog.
        state = screenState;
        // The saved Vector is the one clearItems replaced, so the screen's items come back as they
        // were.
        items = savedItems;
        focused = savedFocus;
        scrollY = savedScroll;
        layoutItems();
    }

    /**
     * @param newState SENDING while an SMS is being sent, RESULT when it was
     *            sent (smsSent) or not
     */
    public final synchronized void setState(byte newState) {
        state = newState;
        // The RESULT dialog closes on any key; SENDING cannot be closed.
        inputBlocked = newState == SENDING;
        showDialog(TextUtil.getText(newState == SENDING ? "Sending..." : smsSent ? "Sent" : "Not sent"));
    }

    public final void onDelivered() {
        // A delivery report shows the blocking "Sending..." dialog again.
        setState(SENDING);
    }

    /** The payment SMS was sent: the full version is registered. */
    public final void onCompleted() {
        // The registration is saved before the unlock flag is set.
        SmsBox.saveRegistration();
        SmsBox.unlocked = true;
        smsSent = true;
        setState(RESULT);
    }

    public final void onDismissed() {
        smsSent = false;
        setState(RESULT);
    }

    public final void render(Graphics g) {
        // The flag is cleared before drawing, so a change made while drawing asks for another
        // frame.
        if (!needsRepaint) {
            return;
        }
        needsRepaint = false;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        g.drawImage(frame, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        lFont.drawString(g, viewX, offsetY + 2, title);
        paintItems(g);
        if (state == CALENDAR) {
            indicator.paint(g);
        }

        // Soft key labels sit 2 pixels above the bottom of the frame.
        int y = offsetY + frame.getHeight() - font.height - 2;
        String right = rightLabel;
        if (dialogShown) {
            // A dialog hides the left label and shows OK on the right only when it can be closed.
            right = inputBlocked ? "" : TextUtil.getText("OK");
        } else {
            font.drawString(g, offsetX + 4, y, leftLabel);
        }
        // Right-aligned: x is the frame's right edge less 4 and the label's width.
        font.drawString(g, offsetX + frame.getWidth() - 4 - font.stringWidth(right), y, right);
    }

    public final void onShow() {
        // Any return to the screen draws the next frame.
        needsRepaint = true;
    }

    /** The main loop ended on exitRequested. */
    public final void onHide() {
        SmsBox.instance.exit();
    }
}
