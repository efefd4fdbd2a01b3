/*
 * Builds an implicit list of entries from a flat string array, or a single empty-text row when the
 * count is zero or less. Selecting an entry sends a detail request with that entry's code and
 * shows a wait screen. showDetail wraps the given strings in an Item and shows them in an
 * InfoForm. Back resets the game.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class InviteScreen extends List implements CommandListener {

	// UI controls and session data
	public LandlordGame owner;
	private Command backCommand;
	private Vector items = new Vector();
	private Command selectCommand;
	private Image icon;

	// Empty-state flag
	private static boolean isEmpty = false;

	public InviteScreen(LandlordGame owner, String countText, String[] dataFields) {
		super(owner.getConfigTexts().listTitle, List.IMPLICIT);
		this.owner = owner;
		icon = TextUtils.loadImage("noticeico");
		backCommand = new Command(owner.getConfigTexts().backLabel, Command.HELP, 1);
		selectCommand = new Command(owner.getConfigTexts().selectLabel, Command.ITEM, 2);
		isEmpty = false;

		// countText must parse as an integer, or parseInt throws here.
		if (Integer.parseInt(countText) <= 0) {
			isEmpty = true;
		}
		reload(countText, dataFields);
	}

	public final void reload(String countText, String[] dataFields) {
		if (!InviteScreen.isEmpty) {
			addCommand(backCommand);
			addCommand(selectCommand);
			items.removeAllElements();

			// The size is captured first because each delete(0) shrinks the list.
			int total = size();
			for (int i = 0; i < total; i++) {
				delete(0);
			}
			parseItems(countText, dataFields);
			appendItems();
		} else {
			append(owner.getConfigTexts().emptyText, null);
			addCommand(backCommand);
		}
		setCommandListener(this);
	}

	public final void parseItems(String countText, String[] dataFields) {
		Item current = null;
		int count = Integer.parseInt(countText);

		for (int i = 0; i < count; i++) {
			current = new Item();
			// Index i + i*4 equals 5i: each record takes five fields, and the first four are read.
			// For example, record 2 reads fields 10 to 13, so the array needs at least
			// 5*(count-1)+4 entries.
			current.code = dataFields[i + (i * 4)];
			current.title = dataFields[i + (i * 4) + 1];
			current.type = dataFields[i + (i * 4) + 2];
			current.text = TextUtils.fromUnicodeEscape(dataFields[i + (i * 4) + 3]);
			items.addElement(current);
		}
	}

	public final void appendItems() {
		if (items.size() <= 0) {
			return;
		}
		Item current = null;

		for (int i = 0; i < items.size(); i++) {
			if (!(items.elementAt(i) instanceof Item)) {
				continue;
			}
			current = (Item) items.elementAt(i);
			// List row i matches items element i because only Items are added, so getSelectedIndex
			// maps straight into items; trimming affects the shown text only.
			append(current.text.trim(), icon);
		}
	}

	public final void showDetail(String type, String code, String extra, String title, String text, String detail) {
		Item detailItem = new Item();
		detailItem.title = TextUtils.fromUnicodeEscape(title);
		detailItem.type = extra;
		detailItem.text = TextUtils.fromUnicodeEscape(text);
		detailItem.extra = TextUtils.fromUnicodeEscape(detail);

		// Clears the wait screen before the detail form becomes current.
		owner.clearWaitScreen();
		owner.display.setCurrent(new InfoForm(owner, this, detailItem));
	}

	public final void commandAction(Command cmd, Displayable display) {
		if (cmd == backCommand) {
			owner.resetGame();
			return;
		}
		Item selected;
		int selectedIndex = getSelectedIndex();

		// A negative index means nothing is selected, so no request is sent.
		if (selectedIndex < 0) {
			return;
		}

		if (items.elementAt(selectedIndex) instanceof Item) {
			selected = (Item) items.elementAt(selectedIndex);
			owner.getSender().sendDetail(
				"0",
				selected.code,
				"0",
				"1",
				owner.getLocalPlayer().mobileNumber,
				"null");
			owner.display.setCurrent(owner.getWaitScreen(owner.getConfigTexts().detailWaitText));
		}
	}
}
