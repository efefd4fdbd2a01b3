package unnamed;

/**
 * Builds text protocol frames as "cmd:f1,f2,...;" and hands them to the loader. Every sendX puts
 * its command name, taken from config, in field 0.
 */
public final class ProtocolSender {
  public LandlordGame app = null;

  public ProtocolSender(LandlordGame game) {
    this.app = game;
  }

  /**
   * Null fields are written as empty strings, and the caller's array is changed in place. Only
   * backslashes are escaped, so a ',' or ';' inside a field is sent as is. Every exception is
   * swallowed, so a failed send goes unreported.
   */
  public final void sendCommand(String[] fields) {
    try {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(fields[0]);
      buffer.append(":");
      if (fields.length > 1) {
        for(int i = 1; i < fields.length; ++i) {
          if (fields[i] == null) {
            fields[i] = "";
          }

          // getBytes() and new String() both use the platform default encoding.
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

  public final void sendLogin(String value1, String value2) {
    // The screenState values 6, 1 and 3 set by the send methods are read elsewhere.
    app.screenState = 6;
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().loginCommand;
    fields[1] = value1;
    fields[2] = value2;
    this.sendCommand(fields);
  }

  public final void sendChat(String value1, String value2) {
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().chatCommand;
    fields[1] = value1;
    fields[2] = (new StringBuffer()).append(value2).append("").toString();
    // A null first value drops the chat message without sending anything.
    if (value1 != null) {
      this.sendCommand(fields);
    }

  }

  public final void sendRecord(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8) {
    String[] fields;
    (fields = new String[9])[0] = app.getConfigTexts().recordCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    fields[5] = value5;
    fields[6] = value6;
    fields[7] = value7;
    fields[8] = value8;
    app.screenState = 1;
    this.sendCommand(fields);
  }

  public final void sendQuery(String value1, String value2) {
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().queryCommand;
    fields[1] = value1;
    fields[2] = value2;
    this.sendCommand(fields);
  }

  public final void sendNotice(String value1, String value2, String value3, String value4) {
    String[] fields;
    (fields = new String[5])[0] = app.getConfigTexts().noticeCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    this.sendCommand(fields);
  }

  public final void sendRemove(String value1, String value2) {
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().removeCommand;
    fields[1] = value1;
    fields[2] = value2;
    this.sendCommand(fields);
  }

  public final void sendUpdate(String value1, String value2, String value3, String value4) {
    String[] fields;
    (fields = new String[5])[0] = app.getConfigTexts().updateCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    this.sendCommand(fields);
  }

  public final void sendCode(int code) {
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().codeCommand;
    fields[1] = app.getLocalPlayer().id;

    try {
      fields[2] = Integer.toString(code);
    } catch (Exception e) {
    }
    this.sendCommand(fields);
  }

  public final void sendFlag(String value1, String value2, boolean flag) {
    String[] fields;
    (fields = new String[4])[0] = app.getConfigTexts().flagCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = flag ? "true" : "false";
    this.sendCommand(fields);
  }

  public final void sendEncoded(String value, String text) {
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().encodedCommand;
    fields[1] = value;
    // The text is converted by toUnicodeEscapeRaw before framing.
    fields[2] = TextUtils.toUnicodeEscapeRaw(text);
    this.sendCommand(fields);
  }

  public final void sendEnter(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9) {
    // The alert is shown but the command is still sent. sendBatch does the same.
    if ((value2 == null || value2.length() == 0) && (value7 == null || value7.length() == 0)) {
      app.midlet.showMessage(app.getConfigTexts().missingInputText);
    }

    String[] fields;
    (fields = new String[13])[0] = app.getConfigTexts().enterCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    // Fields 4 to 6 are fixed at "1", "0", "0".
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

  public final void sendPair(String value1, String value2, String value3, String value4, String value5, String value6) {
    String[] fields;
    (fields = new String[7])[0] = app.getConfigTexts().pairCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    fields[5] = value5;
    fields[6] = value6;
    this.sendCommand(fields);
  }

  public final void sendBatch(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8) {
    if ((value5 == null || value5.length() == 0) && (value6 == null || value6.length() == 0)) {
      app.midlet.showMessage(app.getConfigTexts().missingInputText);
    }

    String[] fields;
    (fields = new String[9])[0] = app.getConfigTexts().batchCommand;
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

  public final void sendCount(String value, int count) {
    app.screenState = 3;
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().countCommand;
    fields[1] = value;
    fields[2] = Integer.toString(count);
    this.sendCommand(fields);
  }

  public final void sendTriple(String value1, String value2, String value3) {
    String[] fields;
    (fields = new String[4])[0] = app.getConfigTexts().tripleCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    this.sendCommand(fields);
  }

  public final void sendProfile(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11, String value12, String value13, String value14, String value15) {
    String[] fields;
    (fields = new String[16])[0] = app.getConfigTexts().profileCommand;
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
    fields[13] = TextUtils.toUnicodeEscapeRaw(value13);
    fields[14] = value14;
    // The last field is always the app's appId.
    fields[15] = Integer.toString(app.appId);
    this.sendCommand(fields);
  }

  public final void sendPing(String value) {
    String[] fields;
    (fields = new String[2])[0] = app.getConfigTexts().pingCommand;
    fields[1] = value;
    this.sendCommand(fields);
  }

  public final void sendTag(String value1, String value2, String value3) {
    String[] fields;
    (fields = new String[4])[0] = app.getConfigTexts().tagCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    this.sendCommand(fields);
  }

  public final void sendPost(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11) {
    String[] fields;
    (fields = new String[12])[0] = app.getConfigTexts().postCommand;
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

  public final void leaveTable(String value1, String value2, String value3, String value4) {
    String[] fields;
    (fields = new String[5])[0] = app.getConfigTexts().standCommand;
    fields[1] = value1;
    fields[2] = value2;
    fields[3] = value3;
    fields[4] = value4;
    this.sendCommand(fields);
  }

  public final void sendReady(String value1, String value2) {
    String[] fields;
    (fields = new String[3])[0] = app.getConfigTexts().readyCommand;
    fields[1] = value1;
    fields[2] = value2;
    this.sendCommand(fields);
  }

  // Doubles every backslash; returns the input itself when there is none
  public static final byte[] escape(byte[] input) {
    if (input != null && input.length > 0) {
      // Worst case every byte is a backslash, which doubles the length. For example, {'a','\\'}
      // becomes {'a','\\','\\'}.
      byte[] buffer = new byte[input.length * 2];
      int length = 0;
      boolean changed = false;

      byte current;
      for(int i = 0; i < input.length; ++i) {
        if ((current = input[i]) == '\\') {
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
        byte[] result;
        System.arraycopy(buffer, 0, result = new byte[length], 0, result.length);
        return result;
      }
    } else {
      // Null and empty input both give a new zero-length array.
      return new byte[0];
    }
  }
}
