/*
 * Draws a full-screen, scrollable page of text lines and handles two kinds of prompt. In notice
 * mode, confirm, back/close and detail actions move the display and send an answer through the
 * owner's sender. In input mode, the only actions are returning to the room screen or sending an
 * enter-room request with the held input value. When the owner paints soft keys itself,
 * updateSoftKeys picks labels that paint draws and keyReleased matches; otherwise LCDUI commands
 * reach commandAction. paint also records visibleRows and hasLink, which keyReleased reads
 * afterwards.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertScreen extends FullCanvas implements CommandListener {

	// Parent reference and text content
	// 父对象引用及文本内容
	public Displayable parent;
	/**
	 * Each entry is either plain text or "hex|text", where the part before the bar is a base-16
	 * color for that row.
	 */
	public StringList lines;

	// Layout metrics
	// 布局尺寸参数
	public int textX = 5;
	/**
	 * Only the input-mode constructor creates these, so in notice mode they stay null and
	 * updateSoftKeys adds no commands.
	 */
	public Command firstCommand = null;
	public Command secondCommand = null;
	/**
	 * Each constructor replaces both bar defaults with the font height plus one, e.g. a 13-pixel
	 * font gives 14.
	 */
	public int bottomBarHeight = 18;
	public int topBarHeight = 18;
	/**
	 * Recomputed on every paint and true only while a row equal to the help link text is on
	 * screen; it gates the fire-key action in keyReleased.
	 */
	public boolean hasLink = false;

	// Scroll position and visible range
	// 当前滚动偏移及可见行数
	private int scrollTop = 0;
	/**
	 * Computed in paint, so it is 0 until the first paint has run.
	 */
	private int visibleRows = 0;
	private int lineHeight = 0;

	// Dependencies
	// 依赖与场景控制
	private LandlordGame owner;
	private String title;
	/**
	 * Set only by the constructor that takes an initial input string; it switches command, key and
	 * soft-key drawing behaviour.
	 */
	private boolean inputMode = false;
	private String inputValue = "0";
	private boolean imageMode = false;
	private Image titleImage = null;
	private String leftLabel = null;
	private String rightLabel = null;
	/**
	 * In input mode the first back or next action sets this, so later presses are ignored and the
	 * enter-room request goes out at most once per screen.
	 */
	private boolean actionTaken = false;

	/**
	 * Does not repaint, so the jump to the first line shows on the next paint.
	 */
	public final void resetScroll() {
		scrollTop = 0;
	}

	public AlertScreen(LandlordGame owner, String title, StringList contentLines, Displayable parent, int flags) {
		lines = contentLines;
		this.owner = owner;
		this.parent = parent;
		this.title = title;
		imageMode = false;
		inputMode = false;
		owner.updateScreenState(this);

		if (imageMode) {
			titleImage = TextUtils.loadImage("ctrlp");
			topBarHeight = 5;
			textX = 5;
		}
		// Replaces the top bar height set just above, so both bars end up one font line plus one
		// pixel tall.
		topBarHeight = bottomBarHeight = owner.font.getHeight() + 1;
		updateSoftKeys(flags);
	}

	/**
	 * With useImage set, the image is drawn at the top-left in paint and the header and footer
	 * bars are skipped.
	 */
	public AlertScreen(LandlordGame owner, String title, StringList contentLines, Displayable parent, int flags, boolean useImage) {
		lines = contentLines;
		this.owner = owner;
		this.parent = parent;
		this.title = title;
		imageMode = useImage;
		inputMode = false;
		owner.updateScreenState(this);

		if (imageMode) {
			titleImage = TextUtils.loadImage("ctrlp");
			topBarHeight = 5;
			textX = 5;
		}
		topBarHeight = bottomBarHeight = owner.font.getHeight() + 1;
		updateSoftKeys(flags);
	}

	/**
	 * parent is left unset here: back in input mode goes to the room screen instead, and with no
	 * flags paint draws fixed next and back labels.
	 */
	public AlertScreen(LandlordGame owner, String title, StringList contentLines, String initialInput) {
		lines = contentLines;
		this.owner = owner;
		this.title = title;
		inputMode = true;
		inputValue = initialInput;
		owner.updateScreenState(this);

		if (!owner.paintsSoftKeys()) {
			firstCommand = new Command(owner.getConfigTexts().nextLabel, Command.OK, 1);
			secondCommand = new Command(owner.getConfigTexts().backLabel, Command.BACK, 1);
			addCommand(firstCommand);
			addCommand(secondCommand);
			setCommandListener(this);
		}
		topBarHeight = bottomBarHeight = owner.font.getHeight() + 1;
	}

	/*
	 * ======================================================================
	 * 若支持隐藏指令，则显示左右指令Label
	 * ======================================================================
	 */
	public final void updateSoftKeys(int flags) {
		// Flags are tested in order and later matches overwrite earlier ones, so the left label
		// prefers ok over next over exit (bit 4) and the right label prefers detail over close
		// over back (bit 2); e.g. flags 2 combined with owner.detailKey yield the detail label on
		// the right.
		if (owner.paintsSoftKeys()) {
			leftLabel = null;
			rightLabel = null;

			if ((flags & 4) == 4) {
				leftLabel = owner.getConfigTexts().exitLabel;
			}
			if ((flags & owner.nextKey) == owner.nextKey) {
				leftLabel = owner.getConfigTexts().nextLabel;
			}
			if ((flags & owner.okKey) == owner.okKey) {
				leftLabel = owner.getConfigTexts().okLabel;
			}
			if ((flags & 2) == 2) {
				rightLabel = owner.getConfigTexts().backLabel;
			}
			if ((flags & owner.closeKey) == owner.closeKey) {
				rightLabel = owner.getConfigTexts().closeLabel;
			}
			if ((flags & owner.detailKey) == owner.detailKey) {
				rightLabel = owner.getConfigTexts().detailLabel;
			}
		} else {
			// Removes and re-adds both commands so the shown set matches the current fields;
			// exceptions from removal are ignored.
			try {
				if (firstCommand != null) {
					removeCommand(firstCommand);
				}
				if (secondCommand != null) {
					removeCommand(secondCommand);
				}
			} catch (Exception e) {
			}

			if (firstCommand != null) {
				addCommand(firstCommand);
			}
			if (secondCommand != null) {
				addCommand(secondCommand);
			}
			setCommandListener(this);
		}
	}

	/*
	 * ======================================================================
	 * 命令响应
	 * ======================================================================
	 */
	public final void commandAction(Command selectedCommand, Displayable d) {
		// Commands are told apart by label text, not identity, so each branch reacts to any
		// command whose label equals the configured string.
		if (!inputMode) {
			if (selectedCommand.getLabel().equals(owner.getConfigTexts().okLabel)) {
				owner.display.setCurrent(owner.getCurrentScreen());
				owner.getSender().sendAnswer(owner.playerName, owner.roomName, owner.promptMode, owner.nickname, "", "", owner.promptTarget, "1", owner.tipText, owner.noteText, owner.labelText);
				// The answer "1" is sent before exitGame, so it still goes out when the prompt
				// target is "1".
				if (owner.promptTarget.equals("1")) {
					owner.exitGame();
				}
			}

			if (selectedCommand.getLabel().equals(owner.getConfigTexts().backLabel) || selectedCommand.getLabel().equals(owner.getConfigTexts().closeLabel)) {
				// A target of "1" ends the game instead of returning to the parent screen.
				if (owner.promptTarget.equals("1")) {
					owner.exitGame();
					return;
				}

				owner.display.setCurrent(parent);

				// On that one platform name the owner's font is swapped before updateScreenState
				// runs for the parent.
				if (owner.platformName.equals("PSVS7")) {
					owner.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				}
				owner.updateScreenState(parent);
				owner.getMainMenu().reset();
				owner.createRoomScreen().reset();
			}

			if (selectedCommand.getLabel().equals(owner.getConfigTexts().detailLabel)) {
				owner.getMainMenu().reset();
				owner.createRoomScreen().reset();

				if (owner.promptTarget.equals("0")) {
					owner.display.setCurrent(owner.getCurrentScreen());
				} else if (owner.promptTarget.equals("1")) {
					owner.exitGame();
				} else {
					owner.display.setCurrent(parent);
					owner.updateScreenState(parent);
				}
				// Answer "2" is sent after navigation in every branch, including after exitGame.
				owner.getSender().sendAnswer(owner.playerName, owner.roomName, owner.promptMode, owner.nickname, "", "", owner.promptTarget, "2", owner.tipText, owner.noteText, owner.labelText);
			}
		} else {
			if (actionTaken) {
				return;
			}

			if (selectedCommand.getLabel().equals(owner.getConfigTexts().backLabel)) {
				actionTaken = true;
				owner.createRoomScreen().reset();
				owner.display.setCurrent(owner.createRoomScreen());
			}

			if (selectedCommand.getLabel().equals(owner.getConfigTexts().nextLabel)) {
				actionTaken = true;
				// The wait screen becomes current before the request is sent.
				owner.display.setCurrent(owner.getWaitScreen(owner.getConfigTexts().roomWaitText));
				owner.getSender().sendEnterRoom(owner.getLocalPlayer().id, inputValue);
			}
		}
	}

	/*
	 * ======================================================================
	 * 绘制界面
	 * ======================================================================
	 */
	public final void paint(Graphics g) {
		// Recomputed on each paint from the owner's current font.
		lineHeight = owner.font.getHeight() + 1;
		g.setFont(owner.font);
		// For example, a height of 208 with 14-pixel bars gives (208-14-14)/14 = 12 rows.
		visibleRows = (owner.screenHeight - topBarHeight - bottomBarHeight) / lineHeight;

		// Frame
		g.setColor(12315391);
		g.drawRect(0, 0, owner.screenWidth, owner.screenHeight);
		g.setColor(6854141);
		g.fillRect(1, 1, owner.screenWidth - 1, owner.screenHeight - 1);

		if (imageMode) {
			g.drawImage(titleImage, 0, 0, 0);
		}

		g.setColor(0);
		hasLink = false;

		// Draw visible rows
		for (int row = scrollTop; row < (lines.size < scrollTop + visibleRows ? lines.size : scrollTop + visibleRows); row++) {
			String lineText = (String) lines.get(row);
			String[] parts = TextUtils.split(lineText, "|");
			int rowColor = 0;

			// Only parts[0] and parts[1] are used; a prefix that is not hexadecimal makes parseInt
			// throw NumberFormatException out of paint.
			if (parts.length > 1) {
				rowColor = Integer.parseInt(parts[0], 16);
				lineText = parts[1];
			}
			g.setColor(rowColor);

			// The comparison uses the text after the color prefix is removed; a match gets a
			// filled box behind it and its own text color.
			if (lineText.equals(owner.getConfigTexts().helpLinkText)) {
				hasLink = true;
				g.setColor(0);
				g.fillRect(2, lineHeight * (row - scrollTop) + topBarHeight - 1, owner.screenWidth - 4, lineHeight + 2);
				g.setColor(255);
			}
			g.drawString(lineText, textX, lineHeight * (row - scrollTop) + topBarHeight, 0);
			// Resets the color so the next row starts from 0 when it has no prefix.
			g.setColor(0);
		}

		// Scroll bar
		g.setColor(10066329);
		g.fillRect(owner.screenWidth - 4, topBarHeight, 4, owner.screenHeight - topBarHeight - bottomBarHeight);
		g.setColor(6710886);
		g.drawRect(owner.screenWidth - 4, topBarHeight, owner.screenWidth, owner.screenHeight - bottomBarHeight);
		// The thumb offset is scrollTop * track / lines.size and its length is visibleRows * track
		// / lines.size + 3; e.g. a 180-pixel track, 30 lines, scrollTop 6 and 12 rows give offset
		// 36 and length 75.
		g.fillRect(
			owner.screenWidth - 4,
			topBarHeight + scrollTop * (owner.screenHeight - topBarHeight - bottomBarHeight) / lines.size,
			4,
			visibleRows * (owner.screenHeight - topBarHeight - bottomBarHeight) / lines.size + 3);

		// Header and footer
		if (!imageMode) {
			// Painted after the text and scroll bar, so these bars sit on top of anything drawn
			// into their areas.
			g.setColor(252, 207, 50);
			g.fillRect(0, 0, owner.screenWidth, topBarHeight);
			g.setColor(189, 116, 21);
			g.drawRect(0, 0, owner.screenWidth - 1, topBarHeight);
			g.setColor(0, 0, 0);
			// Centres the title, e.g. on a 176-pixel-wide screen a 60-pixel title starts at x =
			// 58.
			g.drawString(title, (owner.screenWidth - TextUtils.stringWidth(title, owner.font)) / 2, 1, 0);
			g.setColor(252, 207, 50);
			g.fillRect(1, owner.screenHeight - bottomBarHeight, owner.screenWidth, bottomBarHeight);
			g.setColor(189, 116, 21);
			g.drawRect(0, owner.screenHeight - bottomBarHeight, owner.screenWidth - 1, bottomBarHeight);
		}

		// Soft keys
		if (owner.paintsSoftKeys()) {
			// In input mode the stored labels are ignored and the next and back labels are always
			// drawn.
			if (!inputMode) {
				if (leftLabel != null) {
					g.setColor(0, 0, 0);
					g.drawString(leftLabel, 15, owner.screenHeight - bottomBarHeight, 0);
				}
				if (rightLabel != null) {
					g.setColor(0, 0, 0);
					// Right-aligns the label 5 pixels from the screen edge.
					g.drawString(rightLabel, owner.screenWidth - owner.font.stringWidth(rightLabel) - 5, owner.screenHeight - bottomBarHeight, 0);
				}
			} else {
				g.setColor(0, 0, 0);
				g.drawString(owner.getConfigTexts().nextLabel, 15, owner.screenHeight - bottomBarHeight, 0);
				g.drawString(owner.getConfigTexts().backLabel, owner.screenWidth - owner.font.stringWidth(owner.getConfigTexts().backLabel) - 5, owner.screenHeight - bottomBarHeight, 0);
			}
		}
	}

	/*
	 * ======================================================================
	 * 处理输入
	 * ======================================================================
	 */
	public final void keyReleased(int keyCode) {
		// On platforms whose name contains "MOTO", negative key codes are made positive before
		// they are compared with the owner's key codes; getGameAction still receives the raw code.
		int processedKey = keyCode;

		if (owner.platformName.indexOf("MOTO") >= 0) {
			processedKey = keyCode >= 0 ? keyCode : -keyCode;
		}

		// If getGameAction throws, this stays 999, which matches none of the Canvas actions tested
		// below.
		int gameAction = 999;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception e) {
		}

		if (!inputMode) {
			if (processedKey == owner.getSoftKeyLeft()) {
				// With no label the soft key does nothing, and the return also skips the scroll
				// checks below.
				if (leftLabel == null) {
					return;
				}
				if (leftLabel.equals(owner.getConfigTexts().okLabel)) {
					owner.display.setCurrent(owner.getCurrentScreen());
					owner.getSender().sendAnswer(owner.playerName, owner.roomName, owner.promptMode, owner.nickname, "", "", owner.promptTarget, "1", owner.tipText, owner.noteText, owner.labelText);
					if (owner.promptTarget.equals("1")) {
						owner.exitGame();
					}
				}
			}

			// Mirrors the back/close and detail branches of commandAction, using the label chosen
			// by updateSoftKeys.
			if (processedKey == owner.getSoftKeyRight()) {
				if (rightLabel == null) {
					return;
				}
				if (rightLabel.equals(owner.getConfigTexts().backLabel) || rightLabel.equals(owner.getConfigTexts().closeLabel)) {
					if (owner.promptTarget.equals("1")) {
						owner.exitGame();
						return;
					}

					owner.display.setCurrent(parent);
					owner.updateScreenState(parent);
					owner.getMainMenu().reset();
					owner.createRoomScreen().reset();
				}

				if (rightLabel.equals(owner.getConfigTexts().detailLabel)) {
					owner.getMainMenu().reset();
					owner.createRoomScreen().reset();

					if (owner.promptTarget.equals("0")) {
						owner.display.setCurrent(owner.getCurrentScreen());
					} else if (owner.promptTarget.equals("1")) {
						owner.exitGame();
					} else {
						owner.display.setCurrent(parent);
						owner.updateScreenState(parent);
					}
					owner.getSender().sendAnswer(owner.playerName, owner.roomName, owner.promptMode, owner.nickname, "", "", owner.promptTarget, "2", owner.tipText, owner.noteText, owner.labelText);
				}
			}

			// Fire only acts while hasLink was set by the last paint; exceptions from
			// platformRequest are ignored.
			if ((processedKey == owner.getKeyFire() || gameAction == Canvas.FIRE) && hasLink) {
				try {
					owner.midlet.platformRequest("http://wap.example/3g/help43/ddz.jsp");
				} catch (Exception e) {
				}
			}
		} else {
			if (actionTaken) {
				return;
			}

			// In input mode the right soft key goes back to the reset room screen and the left one
			// sends the enter-room request; scroll handling below still runs afterwards.
			if (processedKey == owner.getSoftKeyRight()) {
				actionTaken = true;
				owner.createRoomScreen().reset();
				owner.display.setCurrent(owner.createRoomScreen());
			} else if (processedKey == owner.getSoftKeyLeft()) {
				actionTaken = true;
				owner.display.setCurrent(owner.getWaitScreen(owner.getConfigTexts().roomWaitText));
				owner.getSender().sendEnterRoom(owner.getLocalPlayer().id, inputValue);
			}
		}

		// Scroll handling
		if (processedKey == owner.getKeyUp() || gameAction == Canvas.UP) {
			// Scrolling up stops at the first line, but the screen repaints either way.
			if (scrollTop > 0) {
				scrollTop -= 1;
			}
			repaint();
		}

		// Stops once the last line is visible. visibleRows comes from the last paint and is 0
		// before the first one.
		if (processedKey == owner.getKeyDown() || gameAction == Canvas.DOWN) {
			if (scrollTop + visibleRows < lines.size) {
				scrollTop += 1;
			}
			repaint();
		}
	}
}
