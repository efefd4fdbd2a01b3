/*
 * Form showing a status title, an optional message, and back and/or exit commands chosen by flag
 * bits 2 and 4. Back returns to the stored screen and re-registers it with the owner. Exit ends
 * the game, closing the loader first while a notice is showing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class WaitDialog extends Form implements CommandListener {

	// State and commands
	public LandlordGame owner;
	private Displayable previous;
	private Command backCommand;
	private Command exitCommand;

	public WaitDialog(LandlordGame owner, String statusText, String messageText, Displayable backScreen, int flags) {
		super(statusText);
		this.owner = owner;
		previous = backScreen;

		if (messageText != null) {
			append(new StringItem(null, messageText));
		}
		backCommand = new Command(owner.getConfigTexts().backLabel, Command.HELP, 1);
		exitCommand = new Command(owner.getConfigTexts().exitLabel, Command.OK, 1);

		// For example, flags 6 adds both commands, while 0 adds none and leaves the form without a
		// command.
		if ((flags & 2) == 2) {
			addCommand(backCommand);
		}
		if ((flags & 4) == 4) {
			addCommand(exitCommand);
		}
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable display) {
		if (cmd == backCommand) {
			// With no previous screen, back does nothing.
			if (previous != null) {
				owner.display.setCurrent(previous);
				owner.updateScreenState(previous);
			}
		} else if (cmd == exitCommand) {
			if (owner.showingNotice) {
				owner.closeLoader();
				owner.exitGame();
			} else {
				owner.exitGame();
			}
		}
	}
}
