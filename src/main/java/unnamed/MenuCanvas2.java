/*
 * Shows a full-screen profile editor for the local player. A four-item menu leads to a nickname
 * form, an eight-frame head picker, a two-option gender picker and an account page. The static
 * state field picks the screen (1 menu, 3 head, 4 gender, 5 account), keyReleased and
 * commandAction both change it, and paint draws whatever it holds. The screens share
 * selectedIndex, which is reset or preloaded on each move. Leaving the menu sends the profile
 * through the owner's sender and shows the main menu. Native commands are swapped only when the
 * owner does not paint soft keys itself.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class MenuCanvas2 extends FullCanvas implements CommandListener {
    /**
     * Loads images and works out the layout before the owner is stored. The menu items are added
     * last, in the order that handleMenuSelect's indices 0-3 expect.
     */
    public MenuCanvas2(LandlordGame owner) {
        this.selectedIndex = 0;
        state = 1;
        this.flagImage = TextUtils.loadImage("flag");
        // Text starts two sample-glyph widths left of centre, so the menu labels sit roughly
        // centred.
        this.textX = owner.screenWidth / 2 - TextUtils.stringWidth("菜", owner.font) * 2;
        // Splits the screen into itemCount + 1 rows, matching bandHeight in paint. For example, a
        // height of 208 with itemCount 5 gives 34.
        this.rowHeight = owner.screenHeight / (this.itemCount + 1);
        this.barHeight = owner.font.getHeight() + 2;

        try {
            Image headImage = TextUtils.loadImage("head");

            int frame;
            // Cuts the head strip into eight equal frames. Each frame is a mutable image one
            // eighth as wide, and the strip is drawn into it shifted left by frame * width, so
            // only that slice lands inside. For example, a 256-wide strip gives 32-wide frames,
            // and frame 3 is drawn at x = -96.
            for(frame = 0; frame < 8; ++frame) {
                this.headFrames[frame] = Image.createImage(headImage.getWidth() / 8, headImage.getHeight());
                this.headFrames[frame].getGraphics().drawImage(headImage, -frame * (headImage.getWidth() / 8), 0, 0);
            }

            // The loop variable is reused here to hold one frame's width.
            frame = headImage.getWidth() / 8;
            // Leaves five equal gaps around four frames per row. For example, (208 - 4 * 32) / 5 =
            // 16.
            this.frameGap = (owner.screenWidth - frame * 4) / 5;
            // Centres the two frame rows, with a 10-pixel gap between them, below a title line of
            // font height, also reserving 16 pixels. For example, font 16, screen 208 and head 40
            // give 16 + (208 - 16 - 16 - 80 - 10) / 2 = 59, so the bottom row starts at 59 + 40 +
            // 10 = 109.
            this.frameTopY = owner.font.getHeight() + (owner.screenHeight - owner.font.getHeight() - 16 - 2 * headImage.getHeight() - 10) / 2;
            this.frameBottomY = this.frameTopY + headImage.getHeight() + 10;
        } catch (Exception e) {
        }

        this.owner = owner;
        // Any exception above is swallowed, which leaves frameGap, frameTopY and frameBottomY at
        // 0.
        owner.updateScreenState(this);
        // Native commands are only added when paintsSoftKeys() is false. Otherwise the soft-key
        // labels are painted in paint().
        if (!owner.paintsSoftKeys()) {
            this.setCommands(true, false, true);
            this.setCommandListener(this);
        }

        this.items = new StringList();
        this.items.add(owner.getConfigTexts().nameItem);
        this.items.add(owner.getConfigTexts().headItem);
        this.items.add(owner.getConfigTexts().genderItem);
        this.items.add(owner.getConfigTexts().accountItem);
    }

    /**
     * Takes off all three native commands so that setCommands can then install exactly the set the
     * new state needs.
     */
    public final void clearCommands() {
        this.removeCommand(this.leftCommand);
        this.removeCommand(this.middleCommand);
        this.removeCommand(this.rightCommand);
    }

    public final void setCommands(boolean left, boolean middle, boolean right) {
        if (left) {
            this.addCommand(this.leftCommand);
        }

        if (middle) {
            this.addCommand(this.middleCommand);
        }

        if (right) {
            this.addCommand(this.rightCommand);
        }

    }

    /**
     * Key handling depends on state. The head picker (3) works as a 2x4 grid. The other screens
     * are vertical lists whose last index is set by lastIndex. Each branch repaints after it
     * changes the selection or state.
     */
    public final void keyReleased(int keyCode) {
        int key = keyCode;
        // On platforms whose name contains MOTO, key codes are made positive before they are
        // compared with the owner's key codes.
        if (this.owner.platformName.indexOf("MOTO") >= 0) {
            key = keyCode >= 0 ? keyCode : -keyCode;
        }

        // 999 matches no Canvas game action, so if getGameAction throws, only the raw key
        // comparisons can match. Note that getGameAction is given the original keyCode, not the
        // normalised one.
        int gameAction = 999;

        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
        }

        int typeCode;
        // Head grid: four frames per row, with index 0-3 on the top row and 4-7 on the bottom row.
        // Up and down switch rows, and left and right step through 0-7, wrapping at both ends.
        if (state == 3) {
            // The left soft key and fire both confirm the highlighted head into the local player.
            // The right soft key returns to the menu without saving.
            if (key == this.owner.getSoftKeyLeft()) {
                this.owner.getLocalPlayer().head = this.selectedIndex;
                this.selectedIndex = 0;
                state = 1;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(true, false, true);
                }

                this.repaint();
            } else if (key == this.owner.getSoftKeyRight()) {
                this.selectedIndex = 0;
                state = 1;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(true, false, true);
                }

                this.repaint();
            } else if (key == this.owner.getKeyUp() || gameAction == Canvas.UP) {
                // Up moves from the bottom row to the same column on the top row, for example 6 to
                // 2. On the top row it does nothing. Down mirrors this.
                if (this.selectedIndex > 3) {
                    this.selectedIndex -= 4;
                }

                this.repaint();
            } else if (key == this.owner.getKeyDown() || gameAction == Canvas.DOWN) {
                if (this.selectedIndex < 4) {
                    this.selectedIndex += 4;
                }

                this.repaint();
            } else if (key == this.owner.getKeyLeft() || gameAction == Canvas.LEFT) {
                // Left and right step along 0-7 as one sequence, so 0 goes left to 7 and 7 goes
                // right to 0.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else {
                    this.selectedIndex = 7;
                }

                this.repaint();
            } else if (key == this.owner.getKeyRight() || gameAction == Canvas.RIGHT) {
                if (this.selectedIndex < 7) {
                    ++this.selectedIndex;
                } else {
                    this.selectedIndex = 0;
                }

                this.repaint();
            } else if (key == this.owner.getKeyFire()) {
                this.owner.getLocalPlayer().head = this.selectedIndex;
                this.selectedIndex = 0;
                state = 1;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(true, false, true);
                }

                this.repaint();
            }
        } else {
            // lastIndex is the highest index that can be selected: 3 on the menu and 1 on the
            // gender screen. Any other state leaves it at 0, so up and down stay on index 0.
            byte lastIndex = 0;
            switch(state) {
            case 1:
                lastIndex = 3;
                break;
            case 4:
                lastIndex = 1;
            }

            if (key == this.owner.getSoftKeyLeft()) {
                // Acts on the current screen through handleMenuSelect. On the account screen (5)
                // this has no effect, because handleMenuSelect only handles states 1 and 4.
                this.handleMenuSelect(this.selectedIndex);
            } else if (key == this.owner.getSoftKeyRight()) {
                // Leaving the main menu sends the profile and switches to the main menu. From
                // any other sub-screen it returns to the menu.
                if (state == 1) {
                    this.selectedIndex = 0;

                    try {
                        // The nickname is sent escaped unless it already starts with the escape
                        // prefix. A null nickname becomes an empty string through toUnicodeEscape.
                        String escapedName = this.owner.getLocalPlayer().nickname;
                        if (this.owner.getLocalPlayer().nickname == null || !this.owner.getLocalPlayer().nickname.startsWith("\\u")) {
                            escapedName = TextUtils.toUnicodeEscape(this.owner.getLocalPlayer().nickname);
                        }

                        typeCode = 8;
                        // The arguments sent are: id, type code "8", the mobile number twice, the
                        // escaped name, an empty field, the password twice, gender and head as
                        // decimal text, then five empty fields. Any exception is swallowed, so the
                        // main menu is still shown.
                        this.owner.getSender().sendProfile(this.owner.getLocalPlayer().id, Integer.toString(typeCode), this.owner.getLocalPlayer().mobileNumber, this.owner.getLocalPlayer().mobileNumber, escapedName, "", this.owner.getLocalPlayer().password, this.owner.getLocalPlayer().password, this.owner.getLocalPlayer().gender + "", this.owner.getLocalPlayer().head + "", "", "", "", "", "");
                    } catch (Exception e) {
                    }

                    this.owner.display.setCurrent(this.owner.getMainMenu());
                } else {
                    this.selectedIndex = 0;
                    state = 1;
                    if (!this.owner.paintsSoftKeys()) {
                        this.clearCommands();
                        this.setCommands(true, false, true);
                    }
                }

                this.repaint();
            } else if (key == this.owner.getKeyUp() || gameAction == Canvas.UP) {
                if (this.selectedIndex == 0) {
                    // Up wraps from 0 to lastIndex: on the menu 0 goes to 3, and on the gender
                    // screen 0 goes to 1. Down wraps lastIndex back to 0.
                    this.selectedIndex = lastIndex;
                } else {
                    --this.selectedIndex;
                }

                this.repaint();
            } else if (key == this.owner.getKeyDown() || gameAction == Canvas.DOWN) {
                if (this.selectedIndex == lastIndex) {
                    this.selectedIndex = 0;
                } else {
                    ++this.selectedIndex;
                }

                this.repaint();
            } else if (key == this.owner.getKeyFire()) {
                // On platforms whose name contains NOKIA, fire returns here without selecting
                // anything.
                if (this.owner.platformName.indexOf("NOKIA") >= 0) {
                    return;
                }

                this.handleMenuSelect(this.selectedIndex);
            }
        }

    }

    /**
     * In state 1 the index opens a sub-screen. In state 4 it is stored as the gender. Every other
     * state ignores the call.
     */
    public final void handleMenuSelect(int index) {
        if (state == 1) {
            switch(index) {
            case 0:
                // Only command identity is checked in commandAction, so the Command types here
                // affect only how the device places the commands.
                this.formBackCommand = new Command(this.owner.getConfigTexts().backLabel, Command.OK, 1);
                this.formOkCommand = new Command(this.owner.getConfigTexts().okLabel, Command.CANCEL, 1);
                this.nameForm = new Form(this.owner.getConfigTexts().nameItem);
                // The field holds at most 10 characters, which is why every preset value below is
                // cut to 10 first. In MIDP, setString would throw if the text were longer.
                this.nameField = new TextField(this.owner.getConfigTexts().nameFieldLabel, "", 10, TextField.ANY);
                this.nameForm.append(this.nameField);
                this.nameForm.addCommand(this.formBackCommand);
                this.nameForm.addCommand(this.formOkCommand);
                if (this.owner.getLocalPlayer().nickname != null) {
                    String name;
                    // An escaped nickname is passed through fromUnicodeEscape before it is cut.
                    if (this.owner.getLocalPlayer().nickname.startsWith("\\u")) {
                        name = TextUtils.fromUnicodeEscape(this.owner.getLocalPlayer().nickname);
                        if (name.length() > 10) {
                            name = name.substring(0, 10);
                        }

                        this.nameField.setString(name);
                    } else if (this.owner.getLocalPlayer().nickname.length() > 10) {
                        name = this.owner.getLocalPlayer().nickname.substring(0, 10);
                        this.nameField.setString(name);
                    } else {
                        this.nameField.setString(this.owner.getLocalPlayer().nickname);
                    }
                } else {
                    // With no nickname, the player's id becomes the nickname and is shown in the
                    // field.
                    this.owner.getLocalPlayer().nickname = this.owner.getLocalPlayer().id;
                    this.nameField.setString(this.owner.getLocalPlayer().id);
                }

                this.owner.display.setCurrent(this.nameForm);
                // With the form as its listener, the form's OK and back commands reach
                // commandAction below.
                this.nameForm.setCommandListener(this);
                break;
            case 1:
                // The pickers open on the player's current head or gender, so the highlight starts
                // on the saved choice.
                this.selectedIndex = this.owner.getLocalPlayer().head;
                state = 3;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(true, true, false);
                }

                this.repaint();
                break;
            case 2:
                this.selectedIndex = this.owner.getLocalPlayer().gender;
                state = 4;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(true, true, false);
                }

                this.repaint();
                break;
            case 3:
                // The account page only shows information, so it gets just the right command to go
                // back.
                state = 5;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(false, false, true);
                }

                this.repaint();
            }
        } else if (state == 4) {
            // 0 is the upper box, which paint labels with sexMaleLabel. 1 is the lower box,
            // labelled with sexFemaleLabel.
            this.owner.getLocalPlayer().gender = index;
            state = 1;
            if (!this.owner.paintsSoftKeys()) {
                this.clearCommands();
                this.setCommands(true, false, true);
            }

            this.repaint();
        }

    }

    // Two-tone separator line: black with a white line below it
    public final void drawSeparator(Graphics g, int y) {
        g.setColor(0);
        g.drawLine(0, y, this.owner.screenWidth, y);
        g.setColor(16777215);
        g.drawLine(0, y + 1, this.owner.screenWidth, y + 1);
    }

    public final void paint(Graphics g) {
        g.setFont(this.owner.font);
        // Undoes any translation left on the Graphics, so all coordinates below are absolute
        // screen positions.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.owner.screenWidth, this.owner.screenHeight);
        g.setColor(13, 92, 160);
        g.fillRect(0, 0, this.owner.screenWidth, this.owner.screenHeight);
        if (state == 1) {
            g.setFont(this.owner.font);
            g.setColor(0);
            g.drawRect(1, 1, this.owner.screenWidth - 1, this.owner.screenHeight);
            // Stacks colour bands each bandHeight tall, starting at y = 0. Every band after the
            // first gets a separator along its top edge.
            int bandHeight = this.owner.screenHeight / (this.itemCount + 1);
            g.setColor(16107316);
            g.fillRect(0, 0, this.owner.screenWidth, bandHeight);
            g.setColor(16290914);
            g.fillRect(0, bandHeight, this.owner.screenWidth, bandHeight);
            this.drawSeparator(g, bandHeight);
            g.setColor(2794232);
            g.fillRect(0, bandHeight * 2, this.owner.screenWidth, bandHeight);
            this.drawSeparator(g, bandHeight * 2);
            g.setColor(10282581);
            g.fillRect(0, bandHeight * 3, this.owner.screenWidth, bandHeight);
            this.drawSeparator(g, bandHeight * 3);
            g.setColor(13598714);
            g.fillRect(0, bandHeight * 4, this.owner.screenWidth, bandHeight);
            this.drawSeparator(g, bandHeight * 4);
            g.setColor(16026459);
            g.fillRect(0, bandHeight * 5, this.owner.screenWidth, bandHeight);
            this.drawSeparator(g, bandHeight * 5);
            g.setColor(14203458);
            g.fillRect(0, bandHeight * 6, this.owner.screenWidth, bandHeight + 2);
            this.drawSeparator(g, bandHeight * 6);
            g.setColor(16290914);
            g.fillRect(0, bandHeight * 7, this.owner.screenWidth, bandHeight);
            this.drawSeparator(g, bandHeight * 7);
            g.setColor(2794232);
            g.fillRect(0, bandHeight * 8, this.owner.screenWidth, bandHeight);
            this.drawSeparator(g, bandHeight * 8);
            g.setColor(0, 0, 0);
            // The flag sits at the right edge, one pixel above the selected row's text. For
            // example, index 2 with rowHeight 34 gives y = 4 + 68 - 1 = 71.
            g.drawImage(this.flagImage, this.owner.screenWidth - this.flagImage.getWidth() - 1, 4 + this.selectedIndex * this.rowHeight - 1, 0);

            for(int row = 0; row < this.items.size; ++row) {
                g.drawString((String)this.items.get(row), this.textX, 4 + row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            }

            if (this.owner.paintsSoftKeys()) {
                // Only the bottom bar is drawn, with the cancel label on the right and the OK
                // label on the left.
                this.drawBars(g, false, true);
                this.drawSoftKeyLabel(2, g);
                this.drawSoftKeyLabel(0, g);
            }
        } else if (state == 3) {
            g.setColor(104, 149, 253);
            g.fillRect(0, this.owner.font.getHeight() + 2, this.owner.screenWidth, this.owner.screenHeight);

            for(int frame = 0; frame < 8; ++frame) {
                if (frame < 4) {
                    // A frame's x is (column + 1) * gap + column * width. Column 2 with gap 16 and
                    // width 32 gives 48 + 64 = 112. Frames 4-7 reuse columns 0-3 on the lower row.
                    g.drawImage(this.headFrames[frame], (frame + 1) * this.frameGap + this.headFrames[frame].getWidth() * frame, this.frameTopY, 0);
                } else {
                    g.drawImage(this.headFrames[frame], (frame + 1 - 4) * this.frameGap + this.headFrames[frame].getWidth() * (frame - 4), this.frameBottomY, 0);
                }
            }

            // The highlight is drawn after the frames, so it sits on top of them.
            this.drawHeadSelection(g);
            if (this.owner.paintsSoftKeys()) {
                this.drawBars(g, true, true);
                this.drawTitle(g, this.owner.getConfigTexts().headItem);
                this.drawSoftKeyLabel(0, g);
                this.drawSoftKeyLabel(1, g);
            } else {
                this.drawBars(g, true, false);
            }
        } else if (state == 4) {
            // Draws two boxes, each font height + 4 tall. The first is 10 pixels below the top bar
            // and the second 10 pixels below the first. Labels start 5 pixels left of centre.
            int top = this.owner.font.getHeight() + 2;
            g.setColor(104, 149, 253);
            g.fillRect(0, top, this.owner.screenWidth, this.owner.screenHeight);
            g.setColor(178, 32, 25);
            g.drawRect(15, top + 10, this.owner.screenWidth - 30, this.owner.font.getHeight() + 4);
            g.setColor(251, 145, 93);
            g.fillRect(16, top + 10 + 1, this.owner.screenWidth - 30 - 1, this.owner.font.getHeight() + 4 - 1);
            g.setColor(0, 0, 0);
            g.drawString(this.owner.getConfigTexts().sexMaleLabel, this.owner.screenWidth / 2 - 5, top + 10 + 2, 0);
            g.setColor(178, 32, 25);
            g.drawRect(15, top + 10 + this.owner.font.getHeight() + 4 + 10, this.owner.screenWidth - 30, this.owner.font.getHeight() + 4);
            g.setColor(251, 145, 93);
            g.fillRect(16, top + 10 + this.owner.font.getHeight() + 4 + 11, this.owner.screenWidth - 30 - 1, this.owner.font.getHeight() + 4 - 1);
            g.setColor(0, 0, 0);
            g.drawString(this.owner.getConfigTexts().sexFemaleLabel, this.owner.screenWidth / 2 - 5, top + 10 + this.owner.font.getHeight() + 4 + 12, 0);
            this.drawSelectionFrame(g);
            if (this.owner.paintsSoftKeys()) {
                this.drawBars(g, true, true);
                this.drawTitle(g, this.owner.getConfigTexts().genderItem);
                this.drawSoftKeyLabel(0, g);
                this.drawSoftKeyLabel(1, g);
            } else {
                this.drawBars(g, true, false);
            }
        } else if (state == 5) {
            g.setColor(104, 149, 253);
            g.fillRect(0, this.owner.font.getHeight() + 2, this.owner.screenWidth, this.owner.screenHeight);
            g.setColor(0, 0, 0);
            this.owner.getConfigTexts();
            String accountLabel = "你的蛙号：";
            int lineHeight = g.getFont().getHeight() + 2;
            // A null id or password is shown as a single space, so the label still draws.
            g.drawString(accountLabel + (this.owner.getLocalPlayer().id == null ? " " : this.owner.getLocalPlayer().id), 3, lineHeight, 0);
            g.drawString(this.owner.getConfigTexts().passwordLabel + (this.owner.getLocalPlayer().password == null ? " " : this.owner.getLocalPlayer().password), 3, lineHeight * 2, 0);
            g.drawString(this.owner.getConfigTexts().changePasswordHint, 3, lineHeight * 3, 0);
            g.drawString("修改密码请登陆：", 3, lineHeight * 4, 0);
            g.drawString("wap.portal.example", 3, lineHeight * 5, 0);
            if (this.owner.paintsSoftKeys()) {
                this.drawBars(g, true, true);
                this.drawTitle(g, this.owner.getConfigTexts().accountItem);
                this.drawSoftKeyLabel(2, g);
            } else {
                this.drawBars(g, true, false);
            }
        }

    }

    /**
     * Mirrors keyReleased for native commands. In the head picker, left confirms and middle
     * cancels. Elsewhere, left selects, and middle or right leaves the menu or returns to it. Form
     * commands are checked afterwards, separately.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (state == 3) {
            if (command == this.leftCommand) {
                this.owner.getLocalPlayer().head = this.selectedIndex;
                this.selectedIndex = 0;
                state = 1;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(true, false, true);
                }

                this.repaint();
            } else if (command == this.middleCommand) {
                this.selectedIndex = 0;
                state = 1;
                if (!this.owner.paintsSoftKeys()) {
                    this.clearCommands();
                    this.setCommands(true, false, true);
                }

                this.repaint();
            }
        } else {
            if (command == this.leftCommand) {
                this.handleMenuSelect(this.selectedIndex);
            } else if (command == this.middleCommand || command == this.rightCommand) {
                if (state == 1) {
                    this.selectedIndex = 0;

                    try {
                        String escapedName = this.owner.getLocalPlayer().nickname;
                        if (this.owner.getLocalPlayer().nickname == null || !this.owner.getLocalPlayer().nickname.startsWith("\\u")) {
                            escapedName = TextUtils.toUnicodeEscape(this.owner.getLocalPlayer().nickname);
                        }

                        int typeCode = 8;
                        this.owner.getSender().sendProfile(this.owner.getLocalPlayer().id, Integer.toString(typeCode), this.owner.getLocalPlayer().mobileNumber, this.owner.getLocalPlayer().mobileNumber, escapedName, "", this.owner.getLocalPlayer().password, this.owner.getLocalPlayer().password, this.owner.getLocalPlayer().gender + "", this.owner.getLocalPlayer().head + "", "", "", "", "", "");
                    } catch (Exception e) {
                    }

                    this.owner.display.setCurrent(this.owner.getMainMenu());
                } else {
                    this.selectedIndex = 0;
                    state = 1;
                    if (!this.owner.paintsSoftKeys()) {
                        this.clearCommands();
                        this.setCommands(true, false, true);
                    }
                }

                this.repaint();
            }
        }

        String name;
        if (command == this.formOkCommand) {
            // A trimmed name is checked. An empty name fails, and so does one that is too long:
            // all-ASCII names within 10 UTF-8 bytes may have 10 characters, anything else only 5.
            // For example, "Player1" passes, three CJK characters pass, and six fail.
            name = this.nameField.getString().trim();
            if (name == null) {
                // Any rejection shows the owner's error dialog and returns, so the nickname is
                // left unchanged.
                this.owner.showWaitDialog(this.owner.getConfigTexts().errorTitle, this.owner.getConfigTexts().invalidMessage, this, 2);
                return;
            }

            if (name.length() == 0) {
                this.owner.showWaitDialog(this.owner.getConfigTexts().errorTitle, this.owner.getConfigTexts().invalidMessage, this, 2);
                return;
            }

            if (TextUtils.isShortAscii(name)) {
                if (name.length() > 10) {
                    this.owner.showWaitDialog(this.owner.getConfigTexts().errorTitle, this.owner.getConfigTexts().invalidMessage, this, 2);
                    return;
                }
            } else if (name.length() > 5) {
                this.owner.showWaitDialog(this.owner.getConfigTexts().errorTitle, this.owner.getConfigTexts().invalidMessage, this, 2);
                return;
            }

            // The field's text is stored as typed, not the trimmed copy checked above.
            this.owner.getLocalPlayer().nickname = this.nameField.getString();
            this.owner.showWaitDialog(this.owner.getConfigTexts().savedTitle, this.owner.getConfigTexts().savedMessage, this, 2);
        } else if (command == this.formBackCommand) {
            // Back discards the form and shows this canvas again.
            this.owner.display.setCurrent(this);
        }

    }

    private void drawTitle(Graphics g, String title) {
        g.setColor(0, 0, 0);
        g.setFont(this.owner.font);
        // Centred horizontally on the text's measured width, 1 pixel from the top, inside the top
        // bar.
        g.drawString(title, this.owner.screenWidth / 2 - TextUtils.stringWidth(title, this.owner.font) / 2, 1, 0);
    }

    /**
     * Each bar is barHeight tall (font height + 2). The yellow fill is drawn first and the darker
     * outline over it.
     */
    private void drawBars(Graphics g, boolean top, boolean bottom) {
        g.setColor(252, 207, 50);
        if (top) {
            g.fillRect(0, 0, this.owner.screenWidth, this.barHeight);
        }

        if (bottom) {
            g.fillRect(0, this.owner.screenHeight - this.barHeight, this.owner.screenWidth, this.barHeight);
        }

        g.setColor(189, 116, 21);
        if (top) {
            g.drawRect(0, 0, this.owner.screenWidth, this.barHeight);
        }

        if (bottom) {
            g.drawRect(0, this.owner.screenHeight - this.barHeight, this.owner.screenWidth, this.barHeight);
        }

    }

    private void drawSelectionFrame(Graphics g) {
        g.setColor(255, 255, 255);
        int top = this.owner.font.getHeight() + 2;
        // The outline sits one pixel outside the chosen box: the box is at x 15, y top + 10, so
        // the frame is at 14, top + 9 and 2 pixels larger. Any index other than 0 marks the second
        // box.
        if (this.selectedIndex == 0) {
            g.drawRect(14, top + 9, this.owner.screenWidth - 30 + 2, this.owner.font.getHeight() + 4 + 2);
        } else {
            g.drawRect(14, top + 10 + this.owner.font.getHeight() + 4 + 9, this.owner.screenWidth - 30 + 2, this.owner.font.getHeight() + 4 + 2);
        }

    }

    private void drawHeadSelection(Graphics g) {
        g.setColor(255, 0, 0);
        if (this.selectedIndex < 4) {
            // Uses the same column formula as paint, less 1 pixel, with frame 0's size. All eight
            // frames share one size because they were cut equally.
            g.drawRect((this.selectedIndex + 1) * this.frameGap + this.headFrames[0].getWidth() * this.selectedIndex - 1, this.frameTopY - 1, this.headFrames[0].getWidth() + 2, this.headFrames[0].getHeight() + 2);
        } else {
            g.drawRect((this.selectedIndex + 1 - 4) * this.frameGap + this.headFrames[0].getWidth() * (this.selectedIndex - 4) - 1, this.frameBottomY - 1, this.headFrames[0].getWidth() + 2, this.headFrames[0].getHeight() + 2);
        }

    }

    private void drawSoftKeyLabel(int which, Graphics g) {
        g.setFont(this.owner.font);
        g.setColor(0, 0, 0);
        // Label 0 is left-aligned 5 pixels in. Labels 1 and 2 are right-aligned 5 pixels from the
        // edge. All three sit 1 pixel below the top of the bottom bar.
        switch(which) {
        case 0:
            g.drawString(this.owner.getConfigTexts().okLabel, 5, this.owner.screenHeight - this.barHeight + 1, 0);
            break;
        case 1:
            g.drawString(this.owner.getConfigTexts().backLabel, this.owner.screenWidth - this.owner.font.stringWidth(this.owner.getConfigTexts().backLabel) - 5, this.owner.screenHeight - this.barHeight + 1, 0);
            break;
        case 2:
            g.drawString(this.owner.getConfigTexts().cancelLabel, this.owner.screenWidth - this.owner.font.stringWidth(this.owner.getConfigTexts().cancelLabel) - 5, this.owner.screenHeight - this.barHeight + 1, 0);
        }

    }

    /**
     * Static, so every instance shares it. The constructor resets it to 1.
     */
    public static int state = -1;
    public Command leftCommand = null;
    public Command middleCommand = null;
    public Command rightCommand = null;
    public int itemCount = 5;
    public int barHeight = 0;
    public StringList items;
    /**
     * Row index on the menu (0-3), head index on the picker (0-7), or gender on its screen (0-1).
     */
    private int selectedIndex;
    /**
     * These defaults are replaced by values worked out in the constructor.
     */
    private int textX = 37;
    private int rowHeight = 18;
    private Image[] headFrames = new Image[8];
    private LandlordGame owner;
    private Command formBackCommand;
    private Command formOkCommand;
    private TextField nameField;
    private Form nameForm;
    private Image flagImage = null;
    /**
     * Layout from the constructor. All three stay 0 if loading the head strip fails.
     */
    private int frameGap;
    private int frameTopY;
    private int frameBottomY;
}
