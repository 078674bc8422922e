package engine;

import javax.microedition.lcdui.Graphics;

/** Receives the main loop's callbacks from GameScreen. */

public interface GameListener {

    /**
     * Called once per frame, even while paused; render runs only when the screen is not paused.
     */
    void update();
    void render(Graphics g);
    void onShow();
    void onHide();
}
