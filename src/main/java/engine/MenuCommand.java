package engine;

import javax.microedition.lcdui.Command;

/** A command that carries the id handed to BaseScreen.onCommand. */

public final class MenuCommand extends Command {
    /**
     * Handed to BaseScreen.onCommand when the command is chosen.
     */
    public int id;

    public MenuCommand(String label, int type, int priority, int id) {
        super(label, type, priority);
        this.id = id;
    }
}
