/*
 * Turns string fields from its callers into changes on the shared LandlordGame: screenState, the
 * local, left and right players, table seats, notice data, and which screen app.display shows.
 * screenState ties the methods together. refreshScreen and showTables ignore states 0, 1, 3 and 5,
 * showErrorCode picks its dialog by state, and reportResult and updateItem go to the game screen
 * only in state 3. deal moves the state to 3, and processRooms moves it to 5 unless a registration
 * is awaited. Most fields go through Integer.parseInt; some methods swallow the resulting
 * exception, while others, such as showScores and enterRoom, let it reach the caller.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ScreenController
{
    /**
     * The game whose state every method reads and changes; it is set once, in the constructor.
     */
    private LandlordGame app = null;

    public ScreenController(LandlordGame app) { this.app = app; }

    public final void refreshScreen()
    {
        // Only states other than 0, 1, 3 and 5 repaint the table list.
        if (0 == app.screenState || 3 == app.screenState || 1 == app.screenState || 5 == app.screenState)
            return;
        app.getChatScreen().toggleHint();
    }

    /**
     * Chooses the error display by screenState. In every state it handles, code must be numeric,
     * or parseInt throws to the caller. Any state outside 1 to 6, including 0, shows nothing.
     */
    public final void showErrorCode(String code, String extra1, String extra2)
    {
        AlertScreen screen;
        StringList lines;
        switch (app.screenState)
        {
            case 1:
                app.showAlertCode(Integer.parseInt(code));
                return;

            case 2:
                lines = new StringList();
                lines.add(" ");
                lines.add(" ");
                int selected = Integer.parseInt(code);
                // Code 20 gives the maintenance and retry-later lines; any other code, for example
                // 7, gives the seat-taken and other-seat lines, after the two blank lines added
                // above.
                if (20 == selected)
                {
                    lines.add(app.getConfigTexts().maintenanceText);
                    lines.add(app.getConfigTexts().retryLaterText);
                } else {
                    lines.add(app.getConfigTexts().seatTakenText);
                    lines.add(app.getConfigTexts().otherSeatText);
                }

                screen = new AlertScreen(app, app.getConfigTexts().tipTitle,
                                         lines, app.getChatScreen(), 2);
                app.display.setCurrent(screen);
                // refreshCell runs on the chat screen after the dialog has been made current, and
                // the dialog was given that chat screen as the screen to go to next.
                app.getChatScreen().refreshCell();
                return;
            
            case 3:
            case 4:
                // Code 20 gets the same maintenance dialog as in state 2; any other code is shown
                // as alertPrefix followed by the raw code text, so '13' is shown as the prefix
                // plus '13'.
                if (20 == Integer.parseInt(code))
                {
                    lines = new StringList();
                    lines.add(" ");
                    lines.add(" ");
                    lines.add(app.getConfigTexts().maintenanceText);
                    lines.add(app.getConfigTexts().retryLaterText);

                    screen = new AlertScreen(app, app.getConfigTexts().tipTitle,
                                             lines, app.getChatScreen(), 2);
                    app.display.setCurrent(screen);
                } else
                    app.showText(new StringBuffer().append(app.getConfigTexts().alertPrefix)
                                                   .append(code)
                                                   .toString());
                break;

            case 5:
            case 6:
                lines = new StringList();
                lines.add(" ");
                lines.add(" ");
                // Unlike the state-2 case, a code other than 20 adds a single enter-failed line
                // after the two blanks.
                int menuSelected = Integer.parseInt(code);
                if (20 == menuSelected)
                {
                    lines.add(app.getConfigTexts().maintenanceText);
                    lines.add(app.getConfigTexts().retryLaterText);
                } else
                    lines.add(app.getConfigTexts().enterFailedText);

                // The state is set to 5 before the dialog is built, so from here on refreshScreen
                // and showTables ignore calls.
                app.screenState = 5;

                screen = new AlertScreen(app, app.getConfigTexts().roomTitle,
                                         lines, app.createRoomScreen(), 2);
                app.display.setCurrent(screen);
                app.createRoomScreen().unlock();
                break;
        }
    }

    /**
     * In any state other than 0, 1, 3 and 5, copies the first count items into app.tableSeats and
     * then switches to the chat screen. For example, countStr '3' with five items copies items 0
     * to 2. A non-numeric or negative count also lands in the catch, which shows the enter-failed
     * dialog leading to the room screen and unlocks that screen.
     */
    public final void showTables(String title, String countStr, String[] items)
    {
        if (3 == app.screenState || 0 == app.screenState ||
            1 == app.screenState || 5 == app.screenState)
            return;
        
        try
        {
            // A count larger than items.length makes the copy throw, which leads to the fallback
            // dialog instead of the table list.
            int count = Integer.parseInt(countStr);
            // The array is sized by count, not by items.length, so tableSeats holds exactly the
            // number of seats given in countStr.
            app.tableSeats = new String[count];
            for (int i = 0; i < count; i++)
                app.tableSeats[i] = items[i];

            app.display.setCurrent(app.getChatScreen());
            // The state moves to 2 only after the display has switched, and before the other
            // screens are cleared and the table list is loaded.
            app.screenState = 2;
            app.clearRoomScreen();
            app.clearWaitScreen();
            // onRefresh still receives the full items array and the raw count string, not the copy
            // made above.
            app.getChatScreen().onRefresh(title, countStr, items, true);
        } catch (Exception e) {
            app.showWaitDialog(app.getConfigTexts().tipTitle, app.getConfigTexts().enterFailedText,
                               app.createRoomScreen(), 2);
            app.createRoomScreen().unlock();
        }
    }

    public final void showRooms(String count, String[] records)
    {
        processRooms(count, records);
    }

    /**
     * Copies the local player's profile from strings and saves it. Nickname and notice text arrive
     * Unicode-escaped and are decoded, and gender is 1 only for the exact text 'true'. The first
     * field that fails to parse, for example a non-numeric head, stops the rest: fields before it
     * stay set, but saveLocalPlayer and the registration callback are skipped.
     */
    public final void applyPlayer(String id, String nickname, String gender, String slot1, String slot2,
                                  String score, String number1, String group, String extra3, String noticeText,
                                  String extra4, String code, String extra5, String played, String number2,
                                  String wins, String number3, String games, String head)
    {
        try
        {
            // noticeCode and groupName are stored before any parsing, so processRooms can read
            // them later to choose between the notice dialog and the group request.
            app.noticeCode = code;
            app.groupName = group;
            if (noticeText != null)
                app.noticeText = TextUtils.fromUnicodeEscape(noticeText);
            
            app.getLocalPlayer().id = id;
            app.getLocalPlayer().nickname = TextUtils.fromUnicodeEscape(nickname);
            app.getLocalPlayer().gender = gender.equals("true") ? 1 : 0;
            app.getLocalPlayer().head = Integer.parseInt(head);
            app.getLocalPlayer().score = Integer.parseInt(score);
            // number1, number2 and number3 are parsed but not stored; a non-numeric value in any
            // of them aborts the remaining assignments.
            Integer.parseInt(number1);
            app.getLocalPlayer().wins = Integer.parseInt(wins);
            Integer.parseInt(number2);
            Integer.parseInt(number3);
            app.getLocalPlayer().played = Integer.parseInt(played);
            app.getLocalPlayer().games = Integer.parseInt(games);
            // The saved password comes from the midlet, not from any argument.
            app.getLocalPlayer().password = app.midlet.password;
            app.saveLocalPlayer(app.getLocalPlayer());

            if (app.awaitingRegistration)
                app.midlet.showRegisterSuccess(id);
        } catch (Exception e) {}
    }

    public final void showPrompt(String playerName, String roomName, String promptMode, String nickname,
                                 String reserved1, String encodedTitle, String promptTarget, String reserved2,
                                 String tipText, String noteText, String labelText)
    {
        // Does nothing while a registration is awaited, so these fields are set only outside one.
        if (app.awaitingRegistration)
            return;

        // All eight fields are stored before any parsing, so they keep their new values even if
        // promptTarget or promptMode is not numeric.
        app.playerName = playerName;
        app.roomName = roomName;
        app.promptMode = promptMode;
        app.nickname = nickname;
        app.promptTarget = promptTarget;
        app.tipText = tipText;
        app.noteText = noteText;
        app.labelText = labelText;

        try
        {
            String title = TextUtils.fromUnicodeEscape(encodedTitle);
            Displayable target = null;

            // Target 0 returns to the current screen, 4 to the room screen and 5 to the chat
            // screen, while 2, 3, 6 and 7 return to the main menu. Target 1 or any other number
            // leaves target null, and null is what showWrappedMessage then receives.
            switch (Integer.parseInt(promptTarget))
            {
                case 0: target = app.getCurrentScreen(); break;
                case 2: target = app.getMainMenu(); break;
                case 3: target = app.getMainMenu(); break;
                case 4: target = app.createRoomScreen(); break;
                case 5: target = app.getChatScreen(); break;
                case 6: target = app.getMainMenu(); break;
                case 7: target = app.getMainMenu(); break;
            }

            int mode = Integer.parseInt(promptMode);
            app.display.setCurrent(app.showWrappedMessage(mode, title, target));
            // The calling thread sleeps 10 seconds, or 3 seconds when platformName contains the
            // checked string, before returning. An interrupted sleep is swallowed like any other
            // exception here.
            int delay = 10000;
            if (app.platformName.indexOf("SAMSUNG") >= 0)
                delay = 3000;

            Thread.sleep(delay);
        } catch (Exception e) {}
    }

    /**
     * All twelve strings must be numeric; the first one that is not throws before applyResults
     * runs, and the exception reaches the caller.
     */
    public final void showScores(String value1, String value2, String value3, String value4, String value5,
                                 String value6, String value7, String value8, String value9, String value10,
                                 String value11, String value12)
    {
        app.getGameScreen().applyResults(Integer.parseInt(value1), Integer.parseInt(value2),
                                      Integer.parseInt(value3), Integer.parseInt(value4),
                                      Integer.parseInt(value5), Integer.parseInt(value6),
                                      Integer.parseInt(value7), Integer.parseInt(value8),
                                      Integer.parseInt(value9), Integer.parseInt(value10),
                                      Integer.parseInt(value11), Integer.parseInt(value12));
    }

    public final void showChat(String id, String text)
    {
        // Chat text arrives Unicode-escaped and is decoded before the game screen shows it under
        // the sender id.
        String decoded = TextUtils.fromUnicodeEscape(text);
        app.getGameScreen().showChat(id, decoded);
    }

    /**
     * appId set here is what ItemListScreen sends with a logout, and the index set here is what
     * its constructor uses to restore the cursor. Parsing happens in order, so a bad index leaves
     * appId set but index and roomNo unchanged.
     */
    public final void enterRoom(String index, String roomNo, String appId)
    {
        app.appId = Integer.parseInt(appId);
        app.getLocalPlayer().index = Integer.parseInt(index);
        app.getLocalPlayer().roomNo = Integer.parseInt(roomNo);
        app.getChatScreen().initLayout();
        app.getChatCanvas();
    }

    public final void seatPlayers(String first, String firstX, String firstGender,
                                  String firstNumber, String second, String secondX,
                                  String secondGender, String secondNumber, String third,
                                  String thirdX, String thirdGender, String thirdNumber)
    {
        // The local player's seat (1, 2 or 3) follows from which of the three names matches its
        // id; if none match, nothing changes.
        if (first.equals(app.getLocalPlayer().id))
        {
            // Neighbour rotation: from seat 1 the third name is left and the second is right; from
            // seat 2 the first is left and the third is right; from seat 3 the second is left and
            // the first is right. Each gender is 1 only for the text 'true'.
            app.getLocalPlayer().seat = 1;
            app.getLeftPlayer().id = third;
            app.getLeftPlayer().gender = thirdGender.equals("true") ? 1 : 0;
            Integer.parseInt(thirdNumber);
            app.getRightPlayer().id = second;
            app.getRightPlayer().gender = secondGender.equals("true") ? 1 : 0;
            Integer.parseInt(secondNumber);
        } else if (second.equals(app.getLocalPlayer().id)) {
            app.getLocalPlayer().seat = 2;
            app.getLeftPlayer().id = first;
            app.getLeftPlayer().gender = firstGender.equals("true") ? 1 : 0;
            Integer.parseInt(thirdNumber);
            app.getRightPlayer().id = third;
            app.getRightPlayer().gender = thirdGender.equals("true") ? 1 : 0;
            Integer.parseInt(thirdNumber);
        } else if (third.equals(app.getLocalPlayer().id)) {
            app.getLocalPlayer().seat = 3;
            app.getLeftPlayer().id = second;
            app.getLeftPlayer().gender = secondGender.equals("true") ? 1 : 0;
            Integer.parseInt(thirdNumber);
            app.getRightPlayer().id = first;
            app.getRightPlayer().gender = firstGender.equals("true") ? 1 : 0;
            Integer.parseInt(firstNumber);
        }
    }

    public final void deal(String id1, String cards1, String id2, String cards2,
                           String id3, String cards3, String firstBidder)
    {
        // While the table list is busy the whole switch is skipped.
        if (app.getChatScreen().busy)
            return;

        // Every other screen is cleared and System.gc is requested before the round starts, so
        // only the game screen is left in use.
        app.clearWaitScreen();
        app.clearAbout();
        app.clearRules();
        app.clearPlayerPanel();
        app.clearRoomScreen();
        app.clearChatScreen();
        app.clearMainMenu();
        System.gc();

        // The reset comes first so initRound starts from a cleared screen, and it receives the
        // three id/cards pairs and the first bidder unchanged.
        app.getGameScreen().resetGame();
        app.getGameScreen().initRound(id1, cards1, id2, cards2, id3, cards3, firstBidder);
        app.display.setCurrent(app.getGameScreen());
        // State 3 makes refreshScreen and showTables ignore calls, and sends reportResult and
        // updateItem to the game screen.
        app.screenState = 3;
        // serviceRepaints blocks until the pending repaint is drawn, so the dealt hands are on
        // screen before the bid timer can start when myTurn is set.
        app.getGameScreen().repaint();
        app.getGameScreen().serviceRepaints();
        if (app.getGameScreen().myTurn)
            app.getGameScreen().startBidTimer();
    }

    public final void showBid(String id, String bidText, String bottomCards)
    {
        // A missing or non-numeric bid becomes 0 instead of failing: '' gives 0, while '2' gives
        // 2.
        int bid = 0;
        try
        { bid = Integer.parseInt(bidText); } catch (Exception e) {}

        app.getGameScreen().receiveBid(id, bid, bottomCards);
    }

    public final void reportResult(String slot, String value, String result)
    {
        if (value == null || result == null)
            return;

        // An acknowledgement is sent only when result contains no '0' anywhere, so '1' is
        // acknowledged but '10' is not.
        if (result.indexOf("0") < 0)
            app.getSender().sendAck(app.getLocalPlayer().id, slot, value);

        // In state 3, slot and value must be numeric, or the exception reaches the caller. In any
        // other state, value is a 1-based seat, so '2' writes result to tableSeats index 1. A
        // failure there is ignored, and the chat screen still gets the raw strings.
        if (3 == app.screenState)
        {
            app.getGameScreen().setResult(Integer.parseInt(slot), Integer.parseInt(value), result);
        } else {
            try
            { app.setTableSeats(Integer.parseInt(value)-1, result); } catch (Exception e) {}

            app.getChatScreen().applyUpdate(value, result);
        }
    }

    public final void applySeatRecords(String extra1, String extra2, String extra3,
                                       String[] firstRecord, String[] secondRecord, String[] thirdRecord)
    {
        // Each record uses index 1 for the name and indexes 2 to 12, with 11 never read. The local
        // player's own record fills the local fields, and the other two fill the left and
        // right players in the fixed rotation shown in each branch.
        try
        {
            // The local id is checked against index 1 of the first, second and third record in
            // that order, so the first match wins. If none matches, nothing changes, and any parse
            // failure stops the rest without a trace, leaving the fields set before it.
            if (app.getLocalPlayer().id.equals(firstRecord[1]))
            {
                app.getLocalPlayer().nickname = TextUtils.fromUnicodeEscape(firstRecord[2]);
                app.getLocalPlayer().head = Integer.parseInt(firstRecord[3]);
                // Gender is 0 only for the text '0'; any other value gives 1, unlike the 'true'
                // test in seatPlayers and applyPlayer.
                app.getLocalPlayer().gender = firstRecord[4].equals("0") ? 0 : 1;
                app.getLocalPlayer().score = Integer.parseInt(firstRecord[5]);
                Integer.parseInt(firstRecord[6]);
                app.getLocalPlayer().played = Integer.parseInt(firstRecord[7]);
                Integer.parseInt(firstRecord[8]);
                app.getLocalPlayer().wins = Integer.parseInt(firstRecord[9]);
                Integer.parseInt(firstRecord[10]);
                app.getLocalPlayer().games = Integer.parseInt(firstRecord[12]);
                app.getLeftPlayer().id = thirdRecord[1];
                app.getLeftPlayer().nickname = TextUtils.fromUnicodeEscape(thirdRecord[2]);
                app.getLeftPlayer().head = Integer.parseInt(thirdRecord[3]);
                app.getLeftPlayer().gender = thirdRecord[4].equals("0") ? 0 : 1;
                app.getLeftPlayer().score = Integer.parseInt(thirdRecord[5]);
                Integer.parseInt(thirdRecord[6]);
                app.getLeftPlayer().played = Integer.parseInt(thirdRecord[7]);
                Integer.parseInt(thirdRecord[8]);
                app.getLeftPlayer().wins = Integer.parseInt(thirdRecord[9]);
                Integer.parseInt(thirdRecord[10]);
                app.getLeftPlayer().games = Integer.parseInt(thirdRecord[12]);
                app.getRightPlayer().id = secondRecord[1];
                app.getRightPlayer().nickname = TextUtils.fromUnicodeEscape(secondRecord[2]);
                app.getRightPlayer().head = Integer.parseInt(secondRecord[3]);
                app.getRightPlayer().gender = secondRecord[4].equals("0") ? 0 : 1;
                app.getRightPlayer().score = Integer.parseInt(secondRecord[5]);
                Integer.parseInt(secondRecord[6]);
                app.getRightPlayer().played = Integer.parseInt(secondRecord[7]);
                Integer.parseInt(secondRecord[8]);
                app.getRightPlayer().wins = Integer.parseInt(secondRecord[9]);
                Integer.parseInt(secondRecord[10]);
                app.getRightPlayer().games = Integer.parseInt(secondRecord[12]);
            } else if (app.getLocalPlayer().id.equals(secondRecord[1])) {
                app.getLocalPlayer().nickname = TextUtils.fromUnicodeEscape(secondRecord[2]);
                app.getLocalPlayer().head = Integer.parseInt(secondRecord[3]);
                app.getLocalPlayer().gender = secondRecord[4].equals("0") ? 0 : 1;
                app.getLocalPlayer().score = Integer.parseInt(secondRecord[5]);
                Integer.parseInt(secondRecord[6]);
                app.getLocalPlayer().played = Integer.parseInt(secondRecord[7]);
                Integer.parseInt(secondRecord[8]);
                app.getLocalPlayer().wins = Integer.parseInt(secondRecord[9]);
                Integer.parseInt(secondRecord[10]);
                app.getLocalPlayer().games = Integer.parseInt(secondRecord[12]);
                app.getLeftPlayer().id = firstRecord[1];
                app.getLeftPlayer().nickname = TextUtils.fromUnicodeEscape(firstRecord[2]);
                app.getLeftPlayer().head = Integer.parseInt(firstRecord[3]);
                app.getLeftPlayer().gender = firstRecord[4].equals("0") ? 0 : 1;
                app.getLeftPlayer().score = Integer.parseInt(firstRecord[5]);
                Integer.parseInt(firstRecord[6]);
                app.getLeftPlayer().played = Integer.parseInt(firstRecord[7]);
                Integer.parseInt(firstRecord[8]);
                app.getLeftPlayer().wins = Integer.parseInt(firstRecord[9]);
                Integer.parseInt(firstRecord[10]);
                app.getLeftPlayer().games = Integer.parseInt(firstRecord[12]);
                app.getRightPlayer().id = thirdRecord[1];
                app.getRightPlayer().nickname = TextUtils.fromUnicodeEscape(thirdRecord[2]);
                app.getRightPlayer().head = Integer.parseInt(thirdRecord[3]);
                app.getRightPlayer().gender = thirdRecord[4].equals("0") ? 0 : 1;
                app.getRightPlayer().score = Integer.parseInt(thirdRecord[5]);
                Integer.parseInt(thirdRecord[6]);
                app.getRightPlayer().played = Integer.parseInt(thirdRecord[7]);
                Integer.parseInt(thirdRecord[8]);
                app.getRightPlayer().wins = Integer.parseInt(thirdRecord[9]);
                Integer.parseInt(thirdRecord[10]);
                app.getRightPlayer().games = Integer.parseInt(thirdRecord[12]);
            } else if (app.getLocalPlayer().id.equals(thirdRecord[1])) {
                app.getLocalPlayer().nickname = TextUtils.fromUnicodeEscape(thirdRecord[2]);
                app.getLocalPlayer().head = Integer.parseInt(thirdRecord[3]);
                app.getLocalPlayer().gender = thirdRecord[4].equals("0") ? 0 : 1;
                app.getLocalPlayer().score = Integer.parseInt(thirdRecord[5]);
                Integer.parseInt(thirdRecord[6]);
                app.getLocalPlayer().played = Integer.parseInt(thirdRecord[7]);
                Integer.parseInt(thirdRecord[8]);
                app.getLocalPlayer().wins = Integer.parseInt(thirdRecord[9]);
                Integer.parseInt(thirdRecord[10]);
                app.getLocalPlayer().games = Integer.parseInt(thirdRecord[12]);
                app.getLeftPlayer().id = secondRecord[1];
                app.getLeftPlayer().nickname = TextUtils.fromUnicodeEscape(secondRecord[2]);
                app.getLeftPlayer().head = Integer.parseInt(secondRecord[3]);
                app.getLeftPlayer().gender = secondRecord[4].equals("0") ? 0 : 1;
                app.getLeftPlayer().score = Integer.parseInt(secondRecord[5]);
                Integer.parseInt(secondRecord[6]);
                app.getLeftPlayer().played = Integer.parseInt(secondRecord[7]);
                Integer.parseInt(secondRecord[8]);
                app.getLeftPlayer().wins = Integer.parseInt(secondRecord[9]);
                Integer.parseInt(secondRecord[10]);
                app.getLeftPlayer().games = Integer.parseInt(secondRecord[12]);
                app.getRightPlayer().id = firstRecord[1];
                app.getRightPlayer().nickname = TextUtils.fromUnicodeEscape(firstRecord[2]);
                app.getRightPlayer().head = Integer.parseInt(firstRecord[3]);
                app.getRightPlayer().gender = firstRecord[4].equals("0") ? 0 : 1;
                app.getRightPlayer().score = Integer.parseInt(firstRecord[5]);
                Integer.parseInt(firstRecord[6]);
                app.getRightPlayer().played = Integer.parseInt(firstRecord[7]);
                Integer.parseInt(firstRecord[8]);
                app.getRightPlayer().wins = Integer.parseInt(firstRecord[9]);
                Integer.parseInt(firstRecord[10]);
                app.getRightPlayer().games = Integer.parseInt(firstRecord[12]);
            }
        } catch (Exception e) {}
    }

    public final void updateItem(String key, String value)
    {
        // Key/value updates reach the game screen only in state 3 and are dropped in every other
        // state.
        if (app.screenState == 3)
            app.getGameScreen().refresh(key, value);
    }

    public final void showNotice(String extra1, String extra2, String extra3, String extra4,
                                 String extra5, String extra6, String message)
    {
        // Only message is used; the six extra arguments are ignored, and the dialog leads back to
        // the room screen.
        app.showWaitDialog(app.getConfigTexts().noticeTitle, message, app.createRoomScreen(), 6);
    }

    public final void showMove(String key, String id, String cards, boolean handEmpty)
    {
        app.getGameScreen().applyMove(key, id, cards, handEmpty);
    }

    public final void showTextPage(String returnTo, String headline, String body)
    {
        StringList lines = new StringList();
        lines.add("");
        // The headline is decoded and prefixed with the 'FF0000|' marker, with a blank line before
        // and after it, ahead of the body rows.
        lines.add(new StringBuffer().append("FF0000|").append(TextUtils.fromUnicodeEscape(headline)).toString());
        lines.add("");
        String text = TextUtils.fromUnicodeEscape(body);
        // The sample glyph's width, measured with the app font, is taken as the width of every
        // character, so rows are cut by character count rather than by measured width.
        int charWidth = TextUtils.stringWidth("\u642d", app.font);
        // Characters per row are the usable width (screenWidth minus a 4-pixel margin) divided by
        // the width of one wide CJK glyph; with screenWidth 124 and a 12-pixel glyph that gives 10
        // characters per row. A result of zero makes the division by perLine below throw, so a
        // glyph wider than the space left after the margin breaks this page.
        int perLine = (app.screenWidth - 4) / charWidth;
        // Rows are consecutive slices of perLine characters, and the last one may be shorter. With
        // perLine 10, a 23-character body gives the slices 0-10, 10-20 and 20-23, and an empty
        // body gives no rows.
        for (int line = 0; line * perLine < text.length(); line++)
        {
            int end;
            if ((line + 1) * perLine > text.length())
                end = text.length();
            else
                end = (line + 1) * perLine;

            lines.add(text.substring(line * perLine, end));
        }

        AlertScreen screen = new AlertScreen(app, app.getConfigTexts().closeLabel, lines, returnTo);
        app.display.setCurrent(screen);
    }

    public final void showRanking(String title, String subtitle, String[] rows)
    {
        AlertScreen rankingScreen = app.buildRankingScreen(title, subtitle, rows);
        app.display.setCurrent(rankingScreen);
    }

    public final void showScoreList(String title, String[] items)
    {
        InviteScreen scoreList = app.getScoreList(title, items);
        app.display.setCurrent(scoreList);
    }

    public final void showScoreDetail(String seat, String ignored, String name, String score,
                                      String chips, String rank, String status)
    {
        // The second argument is not forwarded; the other five go to showDetail on the list that
        // getScoreList returns for null arguments.
        app.getScoreList(null, null).showDetail(seat, name, score, chips, rank, status);
    }

    /**
     * Each room takes five consecutive record slots: name variants at offsets 0 to 2 and two
     * values at 3 and 4. operatorType 0 uses slot 0 and 1 uses slot 1, both decoded; any other
     * value uses slot 2 as it stands. Row 1 therefore reads records 5 to 9.
     */
    public final void processRooms(String countStr, String[] records)
    {
        app.clearRoomList();

        try
        {
            // countStr is parsed on every pass. A bad count, or too few records, ends the loop
            // through the catch, keeping the rooms already added, and the screen switch below
            // still runs.
            for (int row = 0; row < Integer.parseInt(countStr); row++)
            {
                StringBuffer buffer = new StringBuffer("");
                String name = null;
                if (app.operatorType == 0)
                    name = TextUtils.fromUnicodeEscape(records[0 + row * 5]);
                else if (app.operatorType == 1)
                    name = TextUtils.fromUnicodeEscape(records[1 + row * 5]);
                else
                    name = records[2 + row * 5];

                String part1 = new StringBuffer().append(name).append("|").toString();
                String part2 = new StringBuffer().append(part1).append(records[3 + row * 5]).toString();
                String part3 = new StringBuffer().append(part2).append("|").toString();
                // The entry is name|a|b, for example 'Hall|3|50', the bar form that ItemListScreen
                // rewrites as 'Hall(3/50)'.
                String entry = new StringBuffer().append(part3).append(records[4 + row * 5]).toString();
                buffer.append(TextUtils.fromUnicodeEscape(records[0 + row * 5]));
                buffer.append("(");
                buffer.append(records[3 + row * 5]);
                buffer.append("/");
                buffer.append(records[4 + row * 5]);
                buffer.append(")");
                app.addRoom(entry);
            }
        } catch (Exception e) {}

        app.clearWaitScreen();
        app.clearMainMenu();

        // While a registration is awaited, the display and screenState are left as they are,
        // although the room list has still been rebuilt.
        if (!app.awaitingRegistration)
        {
            app.display.setCurrent(app.createRoomScreen());
            app.createRoomScreen().reset();
            app.screenState = 5;
        }

        // A missing notice code counts as '0', which shows nothing and sends nothing below.
        if (app.noticeCode == null)
            app.noticeCode = "0";

        int parseInt;
        // Codes of 3 and up, other than 9, show noticeText in a dialog leading to the room screen;
        // 9 sends the stored group name instead, and 0 to 2 do nothing. A non-numeric code throws
        // here to the caller, after the screen switch has already happened.
        if ((parseInt = Integer.parseInt(app.noticeCode)) >= 3 && parseInt != 9)
        {
            app.showWaitDialog(app.getConfigTexts().noticeTitle, app.noticeText,
                               app.createRoomScreen(), 6);
            return;
        } else if (parseInt == 9)
            app.getSender().sendGroup(app.groupName);
    }
}
