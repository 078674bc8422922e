package box;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs SmsBox in MicroEmulator from its JAD, as a phone would, with the SMS
 * stand-in and the record stores in memory (kept from one start to the next).
 * The MIDlet's classes are MicroEmulator's copies: the tests reach them by name.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * One emulator per JVM: started once, then reused with initMIDlet.
     */
    private static Common emulator;
    private static Phone last;

    final MIDlet midlet;
    final Object app;

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        // Read through the MIDlet's class loader, whose AppState and statics are not the test's
        // own box.AppState.
        app = get(type("box.AppState"), "instance");
    }

    /** Starts SmsBox on empty record stores and waits until it has loaded. */
    static Phone start() throws Exception {
        // Only a running emulator has stores to clear; the first start already has empty ones.
        if (emulator != null) {
            ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).init();
        }
        return restart();
    }

    /** Starts SmsBox anew on the record stores of the last run, as after switching the phone off and on. */
    static Phone restart() throws Exception {
        // The previous MIDlet must end first, or its main loop keeps running beside the new one.
        if (last != null && !last.ended()) {
            last.exit();
        }
        if (emulator == null) {
            // The JAD must already be built, and the path is relative to the working directory.
            Headless.main(new String[] { "--quiet", "--impl", "smsstub.SmsStub", new File("target/SmsBox.jad").getAbsolutePath() });
            emulator = (Common) MIDletBridge.getMicroEmulator();
        } else {
            emulator.initMIDlet(true);
        }
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (!midlet.getClass().getName().equals("box.SmsBox")) {
            throw new AssertionError("SmsBox did not start: " + midlet);
        }
        final Phone phone = new Phone(midlet);
        // Loaded once the progress bar hands the screen back to AppState
        phone.waitFor(() -> phone.state() != 0 && get(phone.app("screen"), "listener") == phone.app);
        last = phone;
        return phone;
    }

    /** The attributes of the JAD the phone loaded, as getAppProperty reads them. */
    static Attributes descriptor() throws Exception {
        // The live attributes: changes affect later reads until they are put back.
        return ((Manifest) get(emulator, "jad")).getMainAttributes();
    }

    /** Ends the MIDlet as its Exit entry does, so that its main loop stops. */
    private void exit() throws Exception {
        Object screen = app("screen");
        screen.getClass().getField("exitRequested").setBoolean(screen, true);
        Display.getDisplay(midlet).setCurrent((Displayable) screen);
        waitFor(this::ended);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitFor(Condition condition) throws Exception {
        // 200 tries of 50 ms is about 10 s; an exception from the condition ends the wait at once.
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    Class type(String name) throws ClassNotFoundException {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    static Object get(Object target, String name) throws Exception {
        // A Class target reads a static field. Superclasses are walked because getDeclaredField
        // sees only the class's own fields.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** Calls a method of the MIDlet's own copy of a class, on target or, for a class name, statically. */
    Object call(Object target, String name, Object... args) throws Exception {
        // A String target names a class for a static call. The first method with the right name
        // and argument count wins; argument types are not compared.
        Class type = target instanceof String ? type((String) target) : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A field of the MIDlet's own copy of a class. */
    Object field(String className, String name) throws Exception {
        return get(type(className), name);
    }

    Object app(String name) throws Exception {
        return get(app, name);
    }

    int state() throws Exception {
        return ((Number) app("state")).intValue();
    }

    /** Presses and releases keys as the device sends them, one after another. */
    void press(int... codes) throws Exception {
        for (int code : codes) {
            DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            display.keyPressed(code);
            display.keyReleased(code);
            // Gives the MIDlet time to handle each key before the next.
            Thread.sleep(120);
        }
    }

    Displayable current() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
    }

    void command(Displayable screen, String commandField) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) get(screen, commandField), screen);
    }

    boolean ended() {
        // Ended once the emulator's current MIDlet is no longer this one.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }
}
