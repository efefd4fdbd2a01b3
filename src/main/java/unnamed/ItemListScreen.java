package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ItemListScreen extends MenuCanvas
{
    public ItemListScreen(LandlordGame game)
    {
        super(game, true, game.getConfigTexts().okLabel, game.getConfigTexts().closeLabel);
        new StringList();
        StringList players = new StringList();
        // 获取回话内容
        StringList chatlog = game.roomList;
        for (int i = 0; i < chatlog.size; i++)
        {
            String s = (String)chatlog.get(i);
            StringBuffer sb = new StringBuffer(s);
            int n3;
            if((n3 = s.indexOf("|")) > 0)
            {
                sb.setCharAt(n3, '(');
                n3 = s.indexOf("|", n3 + 1);
                // Assumes a second bar exists; an entry with only one bar makes indexOf return -1
                // and setCharAt throw.
                sb.setCharAt(n3, '/');
                sb.append(")");
                players.add(sb.toString());
            }
            else
            {
                players.add(s);
            }
        }
        // The footer is always the last row, and selecting it resets the game instead of choosing
        // a slot.
        players.add(game.getConfigTexts().footer);
        super.setMenu(players);
        // The saved index is 1-based, so the cursor is set to index minus 1; it is left alone only
        // when the index equals the row count.
        if(game.getLocalPlayer().index != players.size)
            super.setCursor(game.getLocalPlayer().index - 1);
    }

    public final void fire()
    {
        if(app.isSupported())
            onLabelSelected(super.leftLabel);
        else
            commandAction(super.leftCommand, this);
    }

    public final void onLabelSelected(String s)
    {
        // Once a choice has locked the screen, later input is ignored.
        if(super.locked)
            return;
        // Stored 1-based, so cursor 0 is saved as 1.
        app.getLocalPlayer().index = super.cursor + 1;
        if(s.equals(super.leftLabel))
        {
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
                    app.display.setCurrent(app.getWaitScreen(app.getConfigTexts().scoreTitle));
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
     * depending on app.isSupported().
     */
    public final void commandAction(Command cmd, Displayable disp)
    {
        if (locked) return;

        app.getLocalPlayer().index = cursor + 1;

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
                    app.display.setCurrent(app.getWaitScreen(app.getConfigTexts().scoreTitle));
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
