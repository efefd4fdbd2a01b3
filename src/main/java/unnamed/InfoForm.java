/*
 * Shows the details of one Item as its text, title, type and extra fields, each after a label from
 * the config texts. The constructor fills the form at once, and the close command brings back the
 * InviteScreen it was given.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class InfoForm extends Form implements CommandListener
{
    public Item entry;
    public LandlordGame app;
    private InviteScreen scoreList;
    private Command closeCommand;

    public InfoForm(LandlordGame app, InviteScreen scoreList, Item item)
    {
        super(app.getConfigTexts().detailTitle);
        this.app = app;
        closeCommand = new Command(app.getConfigTexts().backLabel, Command.CANCEL, 1);
        addCommand(closeCommand);
        setCommandListener(this);
        entry = item;
        this.scoreList = scoreList;
        showDetails();
    }

    /**
     * Empties the form first so it can be rebuilt by calling again; deleting index 0 size() times
     * clears it.
     */
    public void showDetails()
    {
        int cnt = size();
        for (int j = 0; j < cnt; j++)
        {
            delete(0);
        }
        // Under NOKIA each line goes in a StringItem with empty text; elsewhere plain strings are
        // appended.
        if (app.platformName.indexOf("NOKIA") >= 0)
        {
            append(new StringItem(app.getConfigTexts().detailTextLabel + entry.text + '\n', ""));
            append(new StringItem(app.getConfigTexts().detailTitleLabel + entry.title + '\n', ""));
            append(new StringItem(app.getConfigTexts().detailTypeLabel + entry.type + '\n', ""));
            append(new StringItem(app.getConfigTexts().detailExtraLabel, ""));
            append(new StringItem(entry.extra, ""));
        }
        else
        {
            append(app.getConfigTexts().detailTextLabel + entry.text + '\n');
            append(app.getConfigTexts().detailTitleLabel + entry.title + '\n');
            append(app.getConfigTexts().detailTypeLabel + entry.type + '\n');
            append(app.getConfigTexts().detailExtraLabel);
            append(entry.extra);
        }
    }

    public void commandAction(Command command, Displayable disp)
    {
        if (command == closeCommand)
        {
            scoreList.owner.display.setCurrent(scoreList);
        }
    }
}
