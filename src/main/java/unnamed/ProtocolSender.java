/*
 * Turns each outgoing game action into one text command and queues it with
 * app.getLoader().enqueue(). Every send method fills a fixed-length array whose slot 0 is a
 * command name from the config texts and whose other slots are positional fields, then calls
 * sendCommand. sendCommand joins them as the name, a colon, comma-separated fields and a closing
 * semicolon. sendEnterRoom, sendLogin and sendResult also set app.screenState before sending, and
 * sendChat and sendProfile pass free text through TextUtils.toUnicodeEscapeRaw first.
 */
package unnamed;

public final class ProtocolSender {
  public LandlordGame app = null;

  public ProtocolSender(LandlordGame game) {
    this.app = game;
  }

  /**
   * Example: {"X", "a\b", null} becomes X:a\\b,; with the backslash doubled and the null turned
   * into an empty field; a one-element array gives X:;. Any exception drops the command silently,
   * so nothing is queued.
   */
  public final void sendCommand(String[] fields) {
    try {
      StringBuffer buffer = new StringBuffer();
      // The command name is appended as is; only the fields after it go through escape().
      buffer.append(fields[0]);
      buffer.append(":");
      if (fields.length > 1) {
        for(int i = 1; i < fields.length; ++i) {
          if (fields[i] == null) {
            // Writes back into the caller's array, so that slot is an empty string afterwards.
            fields[i] = "";
          }

          // Both getBytes() and new String() use the platform default encoding.
          byte[] escaped = escape(fields[i].getBytes());
          buffer.append(new String(escaped));
          if (i != fields.length - 1) {
            buffer.append(",");
          }
        }
      }

      buffer.append(";");
      app.getLoader().enqueue(buffer.toString());
    } catch (Exception e) {
    }
  }

  public final void sendEnterRoom(String id, String roomNo) {
    // screenState 6 is set before the command is even queued.
    app.screenState = 6;
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().roomCommand;
    fields[1] = id;
    fields[2] = roomNo;
    this.sendCommand(fields);
  }

  public final void sendLogout(String id, String appId) {
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().logoutCommand;
    fields[1] = id;
    // Appending to an empty StringBuffer gives appId's text; a null appId would give the text
    // null.
    fields[2] = (new StringBuffer()).append(appId).append("").toString();
    // A null id drops the logout without sending anything.
    if (id != null) {
      this.sendCommand(fields);
    }

  }

  public final void sendLogin(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8) {
    String[] fields = new String[9];
    fields[0] = app.getConfigTexts().loginCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    fields[5] = value5;
    fields[6] = value6;
    fields[7] = value7;
    fields[8] = value8;
    // screenState 1 is set just before queueing, as in sendEnterRoom.
    app.screenState = 1;
    this.sendCommand(fields);
  }

  public final void sendHall(String id, String tableNo) {
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().hallCommand;
    fields[1] = id;
    fields[2] = tableNo;
    this.sendCommand(fields);
  }

  public final void sendSit(String id, String roomNo, String tableNo, String value4) {
    String[] fields = new String[5];
    fields[0] = app.getConfigTexts().sitCommand;
    fields[1] = id;
    fields[2] = roomNo;
    fields[3] = tableNo;
    fields[4] = value4;
    this.sendCommand(fields);
  }

  public final void sendLeave(String id, String roomNo) {
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().leaveCommand;
    fields[1] = id;
    fields[2] = roomNo;
    this.sendCommand(fields);
  }

  public final void sendStart(String id, String roomNo, String tableNo, String seat) {
    String[] fields = new String[5];
    fields[0] = app.getConfigTexts().startCommand;
    fields[1] = id;
    fields[2] = roomNo;
    fields[3] = tableNo;
    fields[4] = seat;
    this.sendCommand(fields);
  }

  public final void sendBid(int bid) {
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().bidCommand;
    // The bidder is always the local player rather than a passed-in id.
    fields[1] = app.getLocalPlayer().id;

    try {
      // The bid travels as decimal text, so 3 becomes "3".
      fields[2] = Integer.toString(bid);
    } catch (Exception e) {
    }
    this.sendCommand(fields);
  }

  public final void sendPlay(String id, String cards, boolean handEmpty) {
    String[] fields = new String[4];
    fields[0] = app.getConfigTexts().playCommand;
    fields[1] = id;
    fields[2] = cards;
    // handEmpty travels as the literal text true or false.
    fields[3] = handEmpty ? "true" : "false";
    this.sendCommand(fields);
  }

  public final void sendChat(String id, String text) {
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().chatCommand;
    fields[1] = id;
    // The text is converted by TextUtils.toUnicodeEscapeRaw before sendCommand escapes
    // backslashes; the id is sent as given.
    fields[2] = TextUtils.toUnicodeEscapeRaw(text);
    this.sendCommand(fields);
  }

  public final void sendQuery(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9) {
    // The alert is shown but the command is still sent. sendRank does the same.
    if ((value2 == null || value2.length() == 0) && (value7 == null || value7.length() == 0)) {
      app.midlet.showMessage(app.getConfigTexts().missingInputText);
    }

    // Nine arguments become thirteen fields: fixed values 1, 0 and 0 fill slots 4 to 6, between
    // value3 and value4.
    String[] fields = new String[13];
    fields[0] = app.getConfigTexts().queryCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = "1";
    fields[5] = "0";
    fields[6] = "0";
    fields[7] = value4;
    fields[8] = value5;
    fields[9] = value6;
    fields[10] = value7;
    fields[11] = value8;
    fields[12] = value9;
    this.sendCommand(fields);
  }

  public final void sendDetail(String value1, String value2, String value3, String value4, String value5, String value6) {
    String[] fields = new String[7];
    fields[0] = app.getConfigTexts().detailCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    fields[5] = value5;
    fields[6] = value6;
    this.sendCommand(fields);
  }

  public final void sendRank(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8) {
    if ((value5 == null || value5.length() == 0) && (value6 == null || value6.length() == 0)) {
      app.midlet.showMessage(app.getConfigTexts().missingInputText);
    }

    String[] fields = new String[9];
    fields[0] = app.getConfigTexts().rankCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    fields[5] = value5;
    fields[6] = value6;
    fields[7] = value7;
    fields[8] = value8;
    this.sendCommand(fields);
  }

  public final void sendResult(String id, int appId) {
    // screenState 3 is set before queueing; appId travels as decimal text.
    app.screenState = 3;
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().resultCommand;
    fields[1] = id;
    fields[2] = Integer.toString(appId);
    this.sendCommand(fields);
  }

  public final void sendIntro(String roomNo, String value2, String value3) {
    String[] fields = new String[4];
    fields[0] = app.getConfigTexts().introCommand;
    fields[1] = roomNo;
    fields[2] = value2;
    fields[3] = value3;
    this.sendCommand(fields);
  }

  public final void sendProfile(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11, String value12, String value13, String value14, String value15) {
    String[] fields = new String[16];
    fields[0] = app.getConfigTexts().profileCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    fields[5] = value5;
    fields[6] = value6;
    fields[7] = value7;
    fields[8] = value8;
    fields[9] = value9;
    fields[10] = value10;
    fields[11] = value11;
    fields[12] = value12;
    // Only value13 gets the Unicode escaping that chat text gets.
    fields[13] = TextUtils.toUnicodeEscapeRaw(value13);
    fields[14] = value14;
    // The last field is always app.appId.
    fields[15] = Integer.toString(app.appId);
    this.sendCommand(fields);
  }

  public final void sendGroup(String group) {
    String[] fields = new String[2];
    fields[0] = app.getConfigTexts().groupCommand;
    fields[1] = group;
    this.sendCommand(fields);
  }

  public final void sendAck(String id, String seat, String value3) {
    String[] fields = new String[4];
    fields[0] = app.getConfigTexts().ackCommand;
    fields[1] = id;
    fields[2] = seat;
    fields[3] = value3;
    this.sendCommand(fields);
  }

  public final void sendAnswer(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11) {
    String[] fields = new String[12];
    fields[0] = app.getConfigTexts().answerCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    fields[5] = value5;
    fields[6] = value6;
    fields[7] = value7;
    fields[8] = value8;
    fields[9] = value9;
    fields[10] = value10;
    fields[11] = value11;
    this.sendCommand(fields);
  }

  public final void sendStand(String id, String tableNo, String roomNo, String seat) {
    String[] fields = new String[5];
    fields[0] = app.getConfigTexts().standCommand;
    fields[1] = id;
    // tableNo comes before roomNo here, the reverse of sendSit's order.
    fields[2] = tableNo;
    fields[3] = roomNo;
    fields[4] = seat;
    this.sendCommand(fields);
  }

  public final void sendReady(String id, String roomNo) {
    String[] fields = new String[3];
    fields[0] = app.getConfigTexts().readyCommand;
    fields[1] = id;
    fields[2] = roomNo;
    this.sendCommand(fields);
  }

  // Doubles every backslash; returns the input itself when there is none
  public static final byte[] escape(byte[] input) {
    if (input != null && input.length > 0) {
      // Twice the input length covers the case where every byte is a backslash. Example: the three
      // bytes a, backslash, b fill four bytes (a, two backslashes, b), and result keeps exactly
      // those four.
      byte[] buffer = new byte[input.length * 2];
      int length = 0;
      boolean changed = false;

      for(int i = 0; i < input.length; ++i) {
        byte current = input[i];
        if (current == '\\') {
          buffer[length] = '\\';
          ++length;
          buffer[length] = current;
          ++length;
          changed = true;
        } else {
          buffer[length] = current;
          ++length;
        }
      }

      if (!changed) {
        return input;
      } else {
        byte[] result = new byte[length];
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
      }
    } else {
      // Null and empty input both yield a new empty array.
      return new byte[0];
    }
  }
}
