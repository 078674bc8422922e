/*
 * Runs a full-screen canvas whose own thread repeatedly asks a GameListener to update and then
 * draw into the off-screen Graphics, flushing it about every 20 ms. Key events arrive on the
 * platform thread and are ORed into a bitmask that getKeyStates returns and clears. The listener
 * must be assigned before the canvas is shown or the loop is started, because showNotify and run
 * use it directly. Setting exitRequested ends the loop after the current frame and calls onHide.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas that runs the main loop. Updating and drawing are
 * delegated to a GameListener.
 */

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Fixed logical size returned by getWidth and getHeight, whatever the device screen is.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;

    /**
     * Off-screen buffer fetched once in the constructor and reused every frame.
     */
    private Graphics g;
    /**
     * Bits set by key events since the last getKeyStates call.
     */
    private int keyStates;
    /**
     * When set, the loop still calls update but skips drawing and flushing.
     */
    public boolean paused;
    public boolean exitRequested;
    /**
     * When set, the loop idles without calling the listener.
     */
    public boolean stopped;
    public boolean keyDown;// A key is down, from its press to its release

    public GameListener listener;

    public final int getWidth() {
        return SCREEN_WIDTH;
    }

    public final int getHeight() {
        return SCREEN_HEIGHT;
    }

    public GameScreen() {
        // Passing false keeps keyPressed and the other key callbacks delivered for game keys.
        super(false);
        setFullScreenMode(true);
        g = getGraphics();
    }

    // Starts the main app loop in a different thread.
    public final void startLoop() {
        new Thread(this).start();
    }
    
    public final void run() {
        while (true) {
            // While hidden or stopped, the loop spins with yield instead of sleeping, and
            // exitRequested is not checked on this path.
            if (!isShown() || stopped) {
                Thread.yield();
                continue;
            }

            // Update and render run under the listener's monitor, so code that also synchronizes
            // on the listener cannot interleave with a frame.
            synchronized (listener) {
                listener.update();
                if (!paused) {
                    listener.render(g);
                    flushGraphics();
                }
            }

            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }

            // Checked after the sleep, so the current frame completes before onHide.
            if (exitRequested) {
                listener.onHide();
                return;
            }
        }
    }

    protected final void showNotify() {
        listener.onShow();
    }

    protected final void hideNotify() {
    }

    // Maps a raw key code to the bit reported by getKeyStates; unknown keys give 0.
    private static int keyCodeToFlag(int keyCode) {
        switch (keyCode) {
            default: return 0;
            case -7:
            case -1000: return 0x4;
            case -6: return 0x2;
            case -5: return 0x1;
            case -4: return 0x80;
            case -1: return 0x10;
            case -2: return 0x20;
            case -3: return 0x40;
            case -8: return 0x8;
            // The standard MIDP codes for digit keys 1 to 9 get consecutive bits from 0x800 to
            // 0x80000. Key 0 gets 0x400, '*' gets 0x100 and '#' gets 0x200.
            case 49: return 0x800;
            case 50: return 0x1000;
            case 51: return 0x2000;
            case 52: return 0x4000;
            case 53: return 0x8000;
            case 54: return 0x10000;
            case 55: return 0x20000;
            case 56: return 0x40000;
            case 57: return 0x80000;
            case 48: return 0x400;
            case 42: return 0x100;
            case 35: return 0x200;
        }
    }

    public final int getKeyStates() {
        // Read-and-clear: a second call with no new key events returns 0.
        int ret = keyStates;
        keyStates = 0;
        
        return ret;
    }

    private void addKeyFlag(int flag) {
        keyStates |= flag;
    }

    protected final void keyPressed(int keyCode) {
        addKeyFlag(keyCodeToFlag(keyCode));
        keyDown = true;
    }

    protected final void keyRepeated(int keyCode) {
        // Repeats count as fresh presses, so a held key sets its bit again on each repeat.
        keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // Only keyDown is cleared here, and the key's bit stays until getKeyStates reads it. With
        // several keys held, releasing one clears keyDown for all of them.
        keyDown = false;
    }
}
