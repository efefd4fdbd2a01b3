/*
 * Shows the game's room list as a menu with a logout row at the end, and turns the chosen row into
 * a request. Room strings of the form name|a|b are shown as name(a/b). The cursor starts on the
 * row stored in the local player's 1-based index. The soft-key path (onLabelSelected) and the
 * command path (commandAction) apply the same rules, and once a request has gone out the inherited
 * locked flag makes later presses return at once.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ItemListScreen extends MenuCanvas
{
    public ItemListScreen(LandlordGame game)
    {
        super(game, true, game.getConfigTexts().okLabel, game.getConfigTexts().closeLabel);
        StringList rows = new StringList();
        // 房间列表
        StringList rooms = game.roomList;
        for (int i = 0; i < rooms.size; i++)
        {
            String s = (String)rooms.get(i);
            StringBuffer sb = new StringBuffer(s);
            // For 'Hall|3|50' the first bar becomes '(' and the second '/', then ')' is appended,
            // giving 'Hall(3/50)'; a string with no bar, or one that starts with a bar, is added
            // unchanged.
            int bar = s.indexOf("|");
            if(bar > 0)
            {
                sb.setCharAt(bar, '(');
                bar = s.indexOf("|", bar + 1);
                sb.setCharAt(bar, '/');
                sb.append(")");
                rows.add(sb.toString());
            }
            else
            {
                rows.add(s);
            }
        }
        // The logout row is always last, so both handlers recognise it by the cursor being
        // menu.size - 1.
        rows.add(game.getConfigTexts().logoutText);
        super.setMenu(rows);
        // The stored index is cursor + 1. With four rooms plus logout, a stored 3 puts the cursor
        // on the third row, while a stored 5 (the logout row) leaves the cursor where the base
        // class put it.
        if(game.getLocalPlayer().index != rows.size)
            super.setCursor(game.getLocalPlayer().index - 1);
    }

    public final void fire()
    {
        if(app.paintsSoftKeys())
            onLabelSelected(super.leftLabel);
        else
            commandAction(super.leftCommand, this);
    }

    public final void onLabelSelected(String s)
    {
        if(super.locked)
            return;
        // This is stored even for the other action, so the next menu built by the constructor
        // reopens on this row.
        app.getLocalPlayer().index = super.cursor + 1;
        if(s.equals(super.leftLabel))
        {
            // The screen locks before anything is sent, so a second press during logout or entry
            // returns at the top.
            super.locked = true;
            if(super.cursor == super.menu.size - 1)
            {
                app.getSender().sendLogout(app.getLocalPlayer().id, Integer.toString(app.appId));
                app.resetGame();
            } else
            {
                app.clearChatScreen();
                try
                {
                    app.display.setCurrent(app.getWaitScreen(app.getConfigTexts().roomWaitText));
                    // The room number sent is cursor + 1, so the first row asks for room 1.
                    app.getSender().sendEnterRoom(app.getLocalPlayer().id, Integer.toString(super.cursor + 1));
                    app.screenState = 6;
                } catch(Exception exception) { }
            }
        } else
        {
            app.clearChatScreen();
            // Cancel on the footer row clears the table list but does not lock the screen.
            if(super.cursor != super.menu.size - 1)
            {
                super.locked = true;
                try
                {
                    app.getSender().sendIntro(Integer.toString(super.cursor + 1), "", "");
                } catch(Exception exception1) { }
            }
        }
    }

    /**
     * Same behaviour as onLabelSelected, but driven by commands; fire picks between the two
     * depending on app.paintsSoftKeys().
     */
    public final void commandAction(Command cmd, Displayable disp)
    {
        if (locked) return;

        app.getLocalPlayer().index = cursor + 1;

        // Only leftCommand takes the logout-or-enter branch; any other command falls through to
        // the intro branch.
        if (cmd == leftCommand)
        {
            locked = true;
            if (cursor == menu.size - 1)
            {
                app.getSender().sendLogout(app.getLocalPlayer().id,
                                               Integer.toString(app.appId));
                app.resetGame();
            } else {
                app.clearChatScreen();
                try {
                    app.display.setCurrent(app.getWaitScreen(app.getConfigTexts().roomWaitText));
                    app.getSender().sendEnterRoom(app.getLocalPlayer().id,
                                                 Integer.toString(cursor + 1));
                    app.screenState = 6;
                } catch (Exception ex) {}
            }
        } else {
            app.clearChatScreen();
            if (cursor != menu.size - 1)
            {
                locked = true;
                try {
                    app.getSender().sendIntro(Integer.toString(cursor + 1), "", "");
                } catch (Exception ex) {}
            }
        }
    }
}
