/*
 * Turns Form command events into calls of the abstract onCommand with the command's id; only
 * MenuCommand instances get through, other commands are ignored.
 */
package engine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A form whose MenuCommands are handed to onCommand by their id.
 */

public abstract class BaseScreen extends Form implements CommandListener {

    public BaseScreen(String title) {
        super(title);
    }

    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd instanceof MenuCommand) {
            onCommand(((MenuCommand) cmd).id);
        }
    }

    public abstract void onCommand(int commandId);
}
