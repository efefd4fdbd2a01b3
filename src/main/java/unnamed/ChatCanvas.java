/*
 * Shows the preset chat phrases of app.chatArray as a scrollable, wrapped list, lets the user
 * highlight one phrase and send it, or opens WriteForm for a typed message. Each paint() rewraps
 * every phrase into lines and records, line by line, which phrase each came from. keyReleased()
 * reads those two vectors to move the highlight a whole phrase at a time, so it depends on a paint
 * having run first. Sending calls the sender's sendChat, echoes the text with showChat and makes
 * the game screen current again.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class ChatCanvas extends FullCanvas implements CommandListener {
  private LandlordGame app;
  private int firstLineY = 0;
  private int pageSize = 0;
  private int lineHeight = 0;
  public int firstVisible = 0;
  public int lastVisible = 0;
  /**
   * A line index into lines, not a phrase index; the highlighted phrase is the lineIndexes value
   * at this position.
   */
  private int selectedIndex = 0;
  private Vector lines = new Vector();
  /**
   * Parallel to lines: element i is the chatArray index of the phrase that line i came from, so a
   * run of equal values marks one wrapped phrase.
   */
  private Vector lineIndexes = new Vector();
  private int charsPerChunk = 10;
  public String leftName;
  public String rightName;
  public Command writeCommand;
  public Command backCommand;
  private String leftLabel = null;
  private String rightLabel = null;
  public WriteForm writeForm;
  private int lineCount = 0;

  public ChatCanvas(LandlordGame game) {
    this.app = game;
    this.writeForm = new WriteForm();
    game.updateScreenState(this);
    // When paintsSoftKeys() is true the soft-key labels are painted by paint(); otherwise the system
    // command bar is used.
    if (game.paintsSoftKeys()) {
      this.leftName = game.getConfigTexts().writeLabel;
      this.rightName = game.getConfigTexts().backLabel;
      leftLabel = this.leftName;
      rightLabel = this.rightName;
    } else {
      writeCommand = new Command(game.getConfigTexts().writeLabel, Command.OK, 1);
      backCommand = new Command(game.getConfigTexts().backLabel, Command.BACK, 1);
      if (writeCommand != null) {
        addCommand(writeCommand);
      }
      if (backCommand != null) {
        addCommand(backCommand);
      }
      setCommandListener(this);
    }
  }

  public final void keyReleased(int keyCode) {
    int key = keyCode;

    // 平台兼容性处理：摩托罗拉设备按键码转换
    if (app.platformName.indexOf("MOTO") >= 0) {
      // getGameAction below still receives the raw keyCode; only the direct comparisons with app's
      // key codes use the flipped value.
      key = keyCode >= 0 ? keyCode : -keyCode;
    }

    // Stays 999, which matches no Canvas game action, when getGameAction throws for this key code.
    int gameAction = 999;
    try {
      gameAction = this.getGameAction(keyCode);
    } catch (Exception e) {
    }
    if (key == app.getSoftKeyLeft()) {
      app.display.setCurrent(this.writeForm);
    }

    if (key == app.getSoftKeyRight()) {
      app.display.setCurrent(app.getGameScreen());
      app.getGameScreen().repaint();
      app.getGameScreen().serviceRepaints();
    }

    if (key == app.getKeyFire()) {
      // The phrase sent is the one owning the selected line; an empty phrase sends nothing, yet
      // the screen still returns to the game.
      if (!app.chatArray[((Integer)this.lineIndexes.elementAt(this.selectedIndex)).intValue()].equals("")) {
        app.getSender().sendChat(app.getLocalPlayer().id, app.chatArray[((Integer)this.lineIndexes.elementAt(this.selectedIndex)).intValue()]);
        app.getGameScreen().showChat(app.getLocalPlayer().id, app.chatArray[((Integer)this.lineIndexes.elementAt(this.selectedIndex)).intValue()]);
      }

      app.display.setCurrent(app.getGameScreen());
      app.getGameScreen().repaint();
      app.getGameScreen().serviceRepaints();
    }

    if (key == app.getKeyUp() || gameAction == Canvas.UP) {
      for(; this.selectedIndex > 0 && ((Integer)this.lineIndexes.elementAt(this.selectedIndex)).intValue() == ((Integer)this.lineIndexes.elementAt(this.selectedIndex - 1)).intValue(); --this.selectedIndex) {
      }

      --this.selectedIndex;
      if (this.selectedIndex < 0) {
        this.selectedIndex = this.lineCount - 1;
      }

      this.repaint();
    }

    // Moves past the current phrase and onto the last line of the next phrase. If that runs past
    // the end, it wraps to line 0.
    if (key == app.getKeyDown() || gameAction == Canvas.DOWN) {
      ++this.selectedIndex;
      while (this.selectedIndex < this.lineCount && ((Integer)this.lineIndexes.elementAt(this.selectedIndex - 1)).intValue() == ((Integer)this.lineIndexes.elementAt(this.selectedIndex)).intValue()) {
        ++this.selectedIndex;
      }

      for(; this.selectedIndex < this.lineCount - 1 && ((Integer)this.lineIndexes.elementAt(this.selectedIndex)).intValue() == ((Integer)this.lineIndexes.elementAt(this.selectedIndex + 1)).intValue(); ++this.selectedIndex) {
      }

      if (this.selectedIndex >= this.lineCount) {
        this.selectedIndex = 0;
      }

      this.repaint();
    }

  }

  // Splits every chat phrase into lines that fit the screen width
  public final void wrapText(Graphics graphics) {
    // Leaves three pixels each side, matching the x of 3 that paint draws text at.
    int maxWidth = app.screenWidth - 6;
    this.lines.removeAllElements();
    this.lineIndexes.removeAllElements();

    int phrase;
    for(phrase = 0; phrase < app.chatArray.length; ++phrase) {
      int start = 0;
      // An empty phrase never enters the loop below, so it adds no line.
      int count = app.chatArray[phrase].length() > this.charsPerChunk ? this.charsPerChunk : app.chatArray[phrase].length();

      while(start != app.chatArray[phrase].length()) {
        // When the guess fits, characters are added until the chunk is wider than maxWidth or the
        // phrase runs out, so count ends one too high, hence count - 1. Example: if 14 characters
        // fit and 15 do not, count stops at 15 and a 14-character line is taken.
        if (app.font.stringWidth(app.chatArray[phrase].substring(start, start + count)) < maxWidth) {
          do {
            ++count;
          } while(count <= app.chatArray[phrase].length() - start && app.font.stringWidth(app.chatArray[phrase].substring(start, start + count)) <= maxWidth);

          this.lines.addElement(app.chatArray[phrase].substring(start, start + count - 1));
          this.lineIndexes.addElement(new Integer(phrase));
          start += count - 1;
        } else {
          // Otherwise characters are dropped until the chunk fits, and count is already the right
          // length.
          do {
            --count;
            if (count < 1) {
              break;
            }
          } while(app.font.stringWidth(app.chatArray[phrase].substring(start, start + count)) > maxWidth);

          this.lines.addElement(app.chatArray[phrase].substring(start, start + count));
          this.lineIndexes.addElement(new Integer(phrase));
          start += count;
        }

        count = app.chatArray[phrase].length() - start > this.charsPerChunk ? this.charsPerChunk : app.chatArray[phrase].length() - start;
      }
    }

    this.lineCount = this.lines.size();
  }

  public final void paint(Graphics graphics) {
    graphics.setFont(app.font);
    this.wrapText(graphics);
    this.lineHeight = app.font.getHeight() + 3;
    // Rows that fit between the title bar and the soft-key bar. Example: a 208-pixel screen with a
    // 16-pixel font gives lineHeight 19 and (208 - 16 - 16) / 19 = 9 rows.
    this.pageSize = (app.screenHeight - app.font.getHeight() - 16) / this.lineHeight;
    this.firstLineY = app.font.getHeight() + 3;
    graphics.setColor(12315391);
    graphics.drawRect(0, 0, app.screenWidth, app.screenHeight);
    graphics.setColor(6854141);
    graphics.fillRect(1, 1, app.screenWidth - 1, app.screenHeight - 1);
    // Scrolls only once the selection passes the first page, then keeps the selected line as the
    // bottom row. Example: pageSize 9 and selectedIndex 12 give firstVisible 4 and lastVisible 13,
    // or lineCount if that is smaller.
    this.firstVisible = this.selectedIndex <= this.pageSize - 1 ? 0 : this.selectedIndex - this.pageSize + 1;
    this.lastVisible = this.lineCount > this.firstVisible + this.pageSize ? this.firstVisible + this.pageSize : this.lineCount;

    for(int line = this.firstVisible; line < this.lastVisible; ++line) {
      // Every visible line of the selected phrase gets the black band and white text, not only the
      // selected line.
      if (((Integer)this.lineIndexes.elementAt(line)).intValue() == ((Integer)this.lineIndexes.elementAt(this.selectedIndex)).intValue()) {
        graphics.setColor(0);
        graphics.fillRect(1, (line - this.firstVisible) * this.lineHeight + this.firstLineY - 1, app.screenWidth - 2, this.lineHeight + 3);
        graphics.setColor(16777215);
      } else {
        graphics.setColor(0);
      }

      graphics.drawString((String)this.lines.elementAt(line), 3, (line - this.firstVisible) * this.lineHeight + this.firstLineY + 1, 0);
    }

    graphics.setColor(189, 116, 21);
    graphics.drawRect(0, 0, app.screenWidth - 1, app.font.getHeight() + 1);
    graphics.setColor(252, 207, 50);
    graphics.fillRect(1, 1, app.screenWidth - 2, app.font.getHeight());
    graphics.setColor(0, 0, 0);
    graphics.drawString(app.getConfigTexts().chatTitle, (app.screenWidth - TextUtils.stringWidth(app.getConfigTexts().chatTitle, app.font)) / 2, 1, 0);
    graphics.setColor(189, 116, 21);
    graphics.drawRect(0, app.screenHeight - app.font.getHeight() - 4, app.screenWidth - 1, app.font.getHeight() + 3);
    graphics.setColor(252, 207, 50);
    graphics.fillRect(1, app.screenHeight - app.font.getHeight() - 3, app.screenWidth - 2, app.font.getHeight() + 3);
    graphics.setColor(0);
    // Both labels are non-null only when the constructor chose painted soft keys; with system
    // commands nothing is drawn here.
    if (this.leftLabel != null) {
      graphics.drawString(this.leftLabel, 4, app.screenHeight - app.font.getHeight() - 2, 0);
    }

    if (this.rightLabel != null) {
      // Draws backLabel from the config texts, the same text rightLabel was set from,
      // right-aligned with a 5-pixel margin.
      graphics.drawString(app.getConfigTexts().backLabel, app.screenWidth - app.font.stringWidth(app.getConfigTexts().backLabel) - 5, app.screenHeight - app.font.getHeight() - 2, 0);
    }

  }

  /**
   * Command-bar path: writeCommand and backCommand act as the left and right soft keys do in
   * keyReleased.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == this.writeCommand) {
      app.display.setCurrent(this.writeForm);
    }

    if (command == this.backCommand) {
      app.display.setCurrent(app.getGameScreen());
      app.getGameScreen().repaint();
      app.getGameScreen().serviceRepaints();
    }

  }

  final class WriteForm extends Form implements CommandListener {
    private Command okCommand;
    private Command cancelCommand;
    private TextField messageField;

    public WriteForm() {
      super("自写");
      this.messageField = new TextField("讯息:", "", 15, TextField.ANY);
      this.append(this.messageField);
      this.okCommand = new Command("确定", Command.CANCEL, 1);
      this.cancelCommand = new Command("取消", Command.OK, 1);
      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);
      this.setCommandListener(this);
    }

    /**
     * Commands are told apart by identity, not by type. OK with a non-empty message sends and
     * echoes it, passes it to app.addChat, shows the game screen and clears the field; OK with an
     * empty field leaves the form shown; any other command returns to the chat canvas.
     */
    public final void commandAction(Command command, Displayable displayable) {
      if (command == this.okCommand) {
        String message = this.messageField.getString();
        if (message != null && message.length() > 0) {
          app.getSender().sendChat(app.getLocalPlayer().id, message);
          app.getGameScreen().showChat(app.getLocalPlayer().id, message);
          app.addChat(message);
          app.display.setCurrent(app.getGameScreen());
          app.getGameScreen().repaint();
          app.getGameScreen().serviceRepaints();
          this.messageField.setString("");
        }
      } else {
        app.display.setCurrent(app.getChatCanvas());
        app.getGameScreen().repaint();
        app.getGameScreen().serviceRepaints();
      }

    }
  }
}
