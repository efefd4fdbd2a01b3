package unnamed;

import game.antilord.nokia208x208.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * 选择输入回调
 */
public final class SelectionScreen extends MenuCanvas {
    /**
     *选择输入回调
     */
    public SelectionScreen(StringList items, LandlordGame app) {
        super(app, true, app.getConfigTexts().okLabel, app.getConfigTexts().exitLabel);
        this.midlet = null;

        // Sets the items shown by the menu.
        setMenu(items);
    }

    /**
     *处理选中的标签
     */
    public final void onLabelSelected(String s) {
        if(s.equals(app.getConfigTexts().okLabel))
            fire();
        if(s.equals(app.getConfigTexts().exitLabel))
            app.exitGame();
    }

    /**
     *事件
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command == leftCommand)
            fire();
        if(command == rightCommand)
            app.exitGame();
    }

    /**
     *把当前选中项交给游戏处理
     */
    public final void fire() {
        repaint();
        // midlet is set to null in the constructor, so it must be assigned before fire() is called.
        midlet.handleMenuItem((String)menu.get(cursor));
    }

    public Main midlet;
}
