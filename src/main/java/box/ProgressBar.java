/*
 * Draws a centered progress bar that advances on a timer while acting as the screen's listener.
 * start installs it, zeroes progress and schedules the first tick. Each runStep then blocks until
 * the timer sets tick, grows the bar by one step and schedules the next tick. render repaints only
 * when dirty is set. The Timer thread and the caller share tick, so runStep must follow start.
 */
package box;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar implements engine.GameListener {
    public int borderWidth;// Extra margin around the background fill
    public int innerWidth;
    public int progressWidth;
    public int step;
    public int delayMs;
    public int stepsDone;
    public int totalSteps;
    public int width;
    public int height;
    public int padding;// Distance from the frame to the bar
    public int barColor;
    public int backColor;
    public int borderColor;
    public boolean dirty;
    public boolean tick;
    private int originX;
    private int originY;
    private Timer timer = new Timer();

    public ProgressBar(int width, int height, int padding, int barColor, int backColor, int borderColor) {
        this.barColor = barColor;
        this.borderColor = borderColor;
        this.backColor = backColor;
        this.width = width;
        this.height = height;
        this.padding = padding;
        // The inner fill width leaves the padding on each side plus one pixel per border line:
        // width 100 with padding 4 gives 90.
        innerWidth = this.width - this.padding * 2 - 2;
        progressWidth = 0;
        borderWidth = 0;

        // Center the bar in the frame area
        originX = AppState.instance.offsetX + ((AppState.instance.frame.getWidth() - this.width) / 2);
        originY = AppState.instance.offsetY + ((AppState.instance.frame.getHeight() - this.height) / 2);
    }

    public final void setSpeed(int totalSteps, int delayMs) {
        this.delayMs = delayMs;
        this.totalSteps = totalSteps;
        // This is integer division: 90 pixels over 7 steps gives 12 per step and reaches 84, and
        // runStep snaps to the full width on the last step. totalSteps of zero throws.
        step = innerWidth / totalSteps;
    }

    public final void runStep() {
        while (!tick) {
            Thread.yield();
        }

        progressWidth += step;
        stepsDone++;
        tick = false;
        dirty = true;

        timer.schedule(new TimerTask() {
            public final void run() {
                tick = true;
            }
        }, delayMs);

        // On the last step the bar is forced full, and the method waits out one more delay before
        // returning.
        if (stepsDone == totalSteps) {
            progressWidth = innerWidth;

            while (!tick) {
                Thread.yield();
            }
        }
    }

    public final void start() {
        AppState.instance.screen.listener = this;
        progressWidth = 0;
        stepsDone = 0;
        tick = false;
        dirty = true;

        timer.schedule(new TimerTask() {
            public final void run() {
                tick = true;
            }
        }, delayMs);
    }

    public final void onHide() {
    }

    public final void onShow() {
        dirty = true;
    }

    public final void render(Graphics graphics) {
        if (!dirty) {
            return;
        }

        graphics.setColor(backColor);
        graphics.fillRect(originX - borderWidth, originY - borderWidth, width + borderWidth * 2, height + borderWidth * 2);

        graphics.setColor(borderColor);
        graphics.drawRect(originX, originY, width - 1, height - 1);
        // The clip limits the full-width fill below to progressWidth pixels; afterwards the clip
        // is reset to the whole screen.
        graphics.setClip(originX + padding + 1, originY + padding + 1, progressWidth, height - padding * 2 - 2);

        graphics.setColor(barColor);
        graphics.fillRect(originX + padding + 1, originY + padding + 1, width - padding * 2 - 2, height - padding * 2 - 2);

        graphics.setClip(0, 0, AppState.instance.screen.getWidth(), AppState.instance.screen.getHeight());
        dirty = false;
    }

    public final void update() {
        AppState.instance.screen.getKeyStates();
    }
}
