/*
 * Offers four ranking queries as a menu. Choosing one, through the OK label or the left command,
 * shows a blank form, then a wait screen, and sends the matching rank request from a one-shot
 * timer thread. Before that the local player's mobile number is fetched from the midlet if it is
 * missing or shorter than six characters. The back choice resets the game through app.resetGame.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// 玩家信息菜单 — 选择一项后在后台发送对应的查询请求
public final class PlayerPanel
       extends MenuCanvas
{

    public PlayerPanel(LandlordGame app)
    {
        super(app, true, app.getConfigTexts().okLabel, app.getConfigTexts().backLabel);
        StringList items = new StringList();
        items.add(app.getConfigTexts().wealthRankText);
        items.add(app.getConfigTexts().winRankText);
        items.add(app.getConfigTexts().todayRankText);
        items.add(app.getConfigTexts().weekRankText);
        // The order here must match the cases in fire, which read cursor 0 to 3 in this order.
        super.setMenu(items);
    }

    public void fire()
    {
        Form blankForm = new Form(null);
        app.display.setCurrent(blankForm);
        if (app.getLocalPlayer().mobileNumber == null)
        {
            app.getLocalPlayer().mobileNumber = app.midlet.getMobileNumber();
        }
        else
        if (app.getLocalPlayer().mobileNumber.length() < 6)  // 长度不足时重新生成
        {
            app.getLocalPlayer().mobileNumber = app.midlet.getMobileNumber();
        }
        SplashCanvas spinnerScreen = app.getWaitScreen("\n" + app.getConfigTexts().rankWaitText);
        app.display.setCurrent(spinnerScreen);
        // The request runs on a new timer thread with zero delay, keeping network work off the UI
        // event thread; the timer ends once the request is handed on.
        final Timer timer = new Timer();
    
        // Cases differ only in sendRank's first argument, "1", "2", "6" or "5"; the rest are the
        // same constants, app id, player id and mobile number. Another cursor value sends nothing
        // and leaves the wait screen up.
        switch (cursor)
        {
        case 0:
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    app.getSender().sendRank("1", "0", "11", Integer.toString(app.appId), app.getLocalPlayer().id, app.getLocalPlayer().mobileNumber, "1", "1");
                    timer.cancel();
                }
            }
            , 0L);
            return;

        case 1:
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    app.getSender().sendRank("2", "0", "11", Integer.toString(app.appId), app.getLocalPlayer().id, app.getLocalPlayer().mobileNumber, "1", "1");
                    timer.cancel();
                }
            }
            , 0L);
            return;

        case 2:
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    app.getSender().sendRank("6", "0", "11", Integer.toString(app.appId), app.getLocalPlayer().id, app.getLocalPlayer().mobileNumber, "1", "1");
                    timer.cancel();
                }
            }
            , 0L);
            return;

        case 3:
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    app.getSender().sendRank("5", "0", "11", Integer.toString(app.appId), app.getLocalPlayer().id, app.getLocalPlayer().mobileNumber, "1", "1");
                    timer.cancel();
                }
            }
            , 0L);
            return;

        default:
            return;
        }
    }

    /**
     * Any label other than okLabel, the back label included, resets the game.
     */
    public void onLabelSelected(String s)
    {
        if (s.equals(app.getConfigTexts().okLabel))
        {
            fire();
            return;
        }
        else
        {
            app.resetGame();
            return;
        }
    }

    /**
     * Same two actions as onLabelSelected, reached through the left and right commands from
     * MenuCanvas.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == leftCommand)
        {
            fire();
        }
        if (command == rightCommand)
        {
            app.resetGame();
        }
    }
}
