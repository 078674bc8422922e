/*
 * A form item that shows one cell of a Sprite sheet and is sized to a single frame. Each step
 * moves down the rows of the current column, then on to the next column, and after the last cell
 * it wraps back to the first. update returns true only on ticks where the cell changed.
 */
package items;

import javax.microedition.lcdui.Graphics;

import engine.Sprite;
import platform.Item2;
import platform.ItemHost;

/**
 * An Item subclass which draws one frame of a sprite sheet. While animating
 * is set, every tenth update steps to the next frame.
 */

public final class AnimatedItem extends Item2 {
    public Sprite spriteSheet;
    public int frameColumn;
    public int frameRow;
    
    public boolean animating;
    private int frameTick;

    public AnimatedItem(ItemHost host, Sprite spriteSheet, int frameColumn,
            int frameRow) {
        super(host);
        this.spriteSheet = spriteSheet;
        this.frameColumn = frameColumn;
        this.frameRow = frameRow;
        // The size is fixed from the sheet's frame, so layout has nothing to compute.
        width = spriteSheet.frameWidth;
        height = spriteSheet.frameHeight;
    }

    public final void layout() {
    }

    public final void paint(Graphics g) {
        spriteSheet.drawFrame(g, frameColumn, frameRow, x, y);
    }

    public final boolean update() {
        if (animating) {
            // frameTick cycles 1 to 9 and then 0. On a fresh item, the tenth animating update
            // yields 0 and steps the frame.
            frameTick = (frameTick + 1) % 10;
            
            if (frameTick == 0) {
                ++frameRow;
                if (frameRow >= spriteSheet.rowCount) {
                    frameRow = 0;
                    ++frameColumn;
                    if (frameColumn >= spriteSheet.columnCount)
                        frameColumn = 0;
                }
                
                return true;
            }
        }
        
        return false;
    }

    public final boolean handleKey(int actions) {
        return false;
    }
}
