package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// 牌桌列表界面
public final class ChatScreen extends FullCanvas implements CommandListener
{
    /**
     * Canvas listing the game tables two per row, tablesPerPage tables per page, with a selected-table
     * marker; counter is the selected table index and tableNo always holds counter + 1.
     */
    private LandlordGame midlet;
    private int counter = 0;
    public boolean busy = false;
    private int[] dotCounts; // 每张牌桌显示的点数计数
    private int pages = 0;
    private int pageIndex = 0;
    private int colGap = 0;
    private int rowGap = 0;
    public boolean locked = false;
    public boolean showOverlay;
    public boolean finished = false;
    public String softKey1;
    public String softKey2;
    public String btnSubmit = null;
    public String btnScoreQuery = null;
    public String btnCheck = null;
    public Command cmdMenu = null;
    public Command cmdCheck = null;
    public Command cmdSubmit = null;
    public boolean didCheck = false; // 是否已执行过检查
    public boolean checked = false; // 是否已触发查询
    public int markerW = 0;
    public int markerH = 0;

    public ChatScreen(LandlordGame midlet1)
    {
        super();
        counter = 0;
        busy = false;
        finished = false;
        showOverlay = false;
        locked = false;
        checked = false;
        didCheck = false;
        btnSubmit = null;
        btnScoreQuery = null;
        btnCheck = null;
        midlet = midlet1;
        midlet1.setFullScreen(this);
        midlet1.loadDeskImages();
        midlet1.setSmallLayout();
        if (!midlet1.isSupported())
        {
            // This branch uses the platform command bar; the other branch draws its own two-button
            // bar in paint from softKey1 and softKey2.
            cmdCheck = new Command(midlet1.getConfigTexts().sitText, Command.OK, 1);
            cmdSubmit = new Command(midlet1.getConfigTexts().startText, Command.OK, 1);
            cmdMenu = new Command(midlet1.getConfigTexts().leaveText, Command.BACK, 1);
            addCommand(cmdCheck);
            addCommand(cmdMenu);
            setCommandListener(this);
        }
        else
        {
            btnSubmit = midlet1.getConfigTexts().leaveText;
            btnCheck = midlet1.getConfigTexts().sitText;
            btnScoreQuery = midlet1.getConfigTexts().startText;
        }
        // Runs last because it copies btnCheck and btnSubmit, set just above, into the soft-key
        // labels.
        initLayout();
    }

    public void hideCommands()
    {
        removeCommand(cmdCheck);
        removeCommand(cmdSubmit);
        removeCommand(cmdMenu);
    }

    public void showCommands(boolean flag, boolean flag1, boolean flag2)
    {
        if (flag)
        {
            addCommand(cmdCheck);
        }
        if (flag1)
        {
            addCommand(cmdSubmit);
        }
        if (flag2)
        {
            addCommand(cmdMenu);
        }
    }

    public void initLayout()
    {
        counter = 0;
        pageIndex = 0;
        locked = false;
        busy = false;
        showOverlay = false;
        finished = false;
        checked = false;
        didCheck = false;
        // Horizontal space left between the two columns. For example, width 176, desk 60 and
        // margin 10 give 176 - 120 - 20 - 1 = 35.
        colGap =midlet.screenWidth - 2 * midlet.deskImage.getWidth() - 2 * midlet.tableMargin - 1;
        // tablesPerPage / 2 rows share the height left after the top offset tableTop and the button bar
        // buttonBarHeight. For example, height 208, desk 50, tableTop 20, buttonBarHeight 20 and tablesPerPage 6 give (208 -
        // 150 - 40) / 2 = 9. The divisor is zero when tablesPerPage is 2 or 3.
        rowGap = (midlet.screenHeight - midlet.deskImage.getHeight() * (midlet.tablesPerPage / 2) - midlet.tableTop - midlet.buttonBarHeight) / ((midlet.tablesPerPage / 2) - 1);
        recomputeCounts();
        if (midlet.isSupported())
        {
            softKey1 = btnCheck;
            softKey2 = btnSubmit;
        }
        else
        {
            hideCommands();
            showCommands(true, false, true);
        }
        markerW = midlet.deskImage.getHeight();
        markerH = midlet.deskImage.getWidth();
        // The scroll marker's own size overrides the pair above; paint uses it to pin the marker
        // to the right edge.
        markerW = midlet.scrollImage.getWidth();
        markerH = midlet.scrollImage.getHeight();
        // Page count rounded up. For example, 14 tables at 6 per page give 2 + 1 = 3 pages, and no
        // tables give 0.
        pages = midlet.tableSeats.length / midlet.tablesPerPage + (midlet.tableSeats.length % midlet.tablesPerPage <= 0 ? 0 : 1);
        repaint();
    }

    public void handleSoftKey(String softKey)
    {
        // While busy, every soft key is ignored, including leave.
        if (busy || softKey == null)
        {
            return;
        }
        if (softKey.equals(btnSubmit))
        {
            softKey1 = null;
            midlet.getSender().sendLeave(midlet.getLocalPlayer().id, Integer.toString(midlet.getLocalPlayer().roomNo));
            midlet.createRoomScreen().reset();
            midlet.display.setCurrent(midlet.createRoomScreen());
            midlet.screenState = 5;
            return;
        }
        if (softKey.equals(btnCheck))
        {
            // Only a table whose text still has a '0' character can be joined.
            if (!busy && !showOverlay && midlet.tableSeats[counter].indexOf("0") >= 0)
            {
                tryCheck(counter);
            }
            return;
        }
        if (softKey.equals(btnScoreQuery))
        {
            if (finished)
            {
                return;
            }
            // busy is set before the overlay test, so a press with no overlay still blocks soft
            // keys until an update clears busy.
            busy = true;
            if (showOverlay)
            {
                // checked is set before the requests go out, so a later markFinished no longer
                // sets finished for this start.
                showOverlay = false;
                checked = true;
                softKey1 = null;
                repaint();
                midlet.getSender().sendStart(midlet.getLocalPlayer().id, Integer.toString(midlet.getLocalPlayer().roomNo), Integer.toString(midlet.getLocalPlayer().tableNo), Integer.toString(midlet.getLocalPlayer().seat));
                midlet.getSender().sendReady(midlet.getLocalPlayer().id, Integer.toString(midlet.getLocalPlayer().roomNo));
            }
        }
    }

    public void commandAction(Command command, Displayable disp)
    {
        if (command == cmdMenu)
        {
            removeCommand(cmdCheck);
            midlet.getSender().sendLeave(midlet.getLocalPlayer().id, Integer.toString(midlet.getLocalPlayer().roomNo));
            midlet.createRoomScreen().reset();
            midlet.display.setCurrent(midlet.createRoomScreen());
            midlet.screenState = 5;
        }
        if (command == cmdCheck)
        {
            if (!busy && !showOverlay && midlet.tableSeats[counter].indexOf("0") >= 0)
            {
                tryCheck(counter);
            }
        }
        if (command == cmdSubmit && !finished)
        {
            busy = true;
            if (showOverlay)
            {
                showOverlay = false;
                checked = true;
                hideCommands();
                showCommands(false, false, true);
                repaint();
                midlet.getSender().sendStart(midlet.getLocalPlayer().id, Integer.toString(midlet.getLocalPlayer().roomNo), Integer.toString(midlet.getLocalPlayer().tableNo), Integer.toString(midlet.getLocalPlayer().seat));
                midlet.getSender().sendReady(midlet.getLocalPlayer().id, Integer.toString(midlet.getLocalPlayer().roomNo));
            }
        }
    }

    public void paint(Graphics g)
    {
        // Any exception ends painting silently and keeps whatever was already drawn.
        try
        {
            g.setColor(0x1b53c7);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.setColor(0);
            g.drawRect(1, 1, midlet.screenWidth - 2, midlet.screenHeight - 2);
            g.setColor(0x00ffffff);
            g.drawRect(2, 2, midlet.screenWidth - 4, midlet.screenHeight - 4);
            // The last page may be partial, so the end index is clamped to the table count.
            int end = (pageIndex + 1) * midlet.tablesPerPage > dotCounts.length ? dotCounts.length : (pageIndex + 1) * midlet.tablesPerPage;
            for (int id = pageIndex * midlet.tablesPerPage; id < end; id++)
            {
                // Even indices go in the left column and odd ones in the right column.
                int x = id % 2 == 0 ? midlet.tableMargin : midlet.tableMargin + midlet.deskImage.getWidth() + colGap;
                // Row within the page. For example, tablesPerPage 6, page 1 and id 9 give offset 3,
                // which is row 1 in the right column.
                int y = midlet.tableTop + (id - pageIndex * midlet.tablesPerPage) / 2 * (midlet.deskImage.getHeight() + rowGap);
                g.drawImage(midlet.deskImage, x, y, 0);
                drawCell(g, id, x, y);
            }
            // The seat flag is centred horizontally over the selected table, at the top of its
            // cell.
            g.drawImage(midlet.seatFlagImage, (counter % 2 == 0 ? midlet.tableMargin : midlet.tableMargin + midlet.deskImage.getWidth() + colGap) + (midlet.deskImage.getWidth() - midlet.seatFlagImage.getWidth()) / 2, midlet.tableTop + (counter - pageIndex * midlet.tablesPerPage) / 2 * (midlet.deskImage.getHeight() + rowGap), 0);
            if (showOverlay)
            {
                g.drawImage(midlet.waitImage, (midlet.screenWidth - midlet.waitImage.getWidth()) / 2, (midlet.screenHeight - midlet.waitImage.getHeight()) / 2, 0);
            }
            // The marker steps from tableTop down to the bottom edge, minus the bar and the marker
            // height, in pages - 1 steps. With a single page it stays at tableTop.
            int l = midlet.tableTop + (pages > 1 ? (midlet.screenHeight - midlet.tableTop - (midlet.isSupported() ? midlet.buttonBarHeight : 0) - markerH) / (pages - 1) * pageIndex : 0);
            g.drawImage(midlet.scrollImage, midlet.screenWidth - markerW, l, 0);
            if (midlet.isSupported())
            {
                int width = midlet.screenWidth / 2 - 8;
                g.setColor(14324002);
                g.drawRect(3, midlet.screenHeight - midlet.buttonBarHeight, midlet.screenWidth - 6, midlet.buttonBarHeight - 1);
                g.setColor(16308519);
                g.fillRect(4, (midlet.screenHeight - midlet.buttonBarHeight) + 1, midlet.screenWidth - 7, midlet.buttonBarHeight - 2);
                g.setColor(6626560);
                g.drawRect(5, (midlet.screenHeight - midlet.buttonBarHeight) + 2, width, midlet.buttonBarHeight - 3);
                g.setColor(15694592);
                g.fillRect(7, (midlet.screenHeight - midlet.buttonBarHeight) + 4, width - 2, midlet.buttonBarHeight - 5);
                g.setColor(0);
                g.setFont(midlet.font);
                if (softKey1 != null)
                {
                    // Labels are centred in their half of the bar, at a quarter and at three
                    // quarters of the width.
                    g.drawString(softKey1, midlet.screenWidth / 4 - midlet.font.stringWidth(softKey1) / 2, (midlet.screenHeight - midlet.buttonBarHeight) + 4 + (midlet.buttonBarHeight - 4 - midlet.font.getHeight()) / 2, 0);
                }
                g.setColor(6626560);
                g.drawRect(midlet.screenWidth / 2 + 3, (midlet.screenHeight - midlet.buttonBarHeight) + 2, width, midlet.buttonBarHeight - 3);
                g.setColor(15694592);
                g.fillRect(midlet.screenWidth / 2 + 5, (midlet.screenHeight - midlet.buttonBarHeight) + 4, width - 2, midlet.buttonBarHeight - 5);
                g.setColor(0);
                if (softKey2 != null)
                {
                    g.drawString(softKey2, midlet.screenWidth * 3 / 4 - midlet.font.stringWidth(softKey2) / 2, (midlet.screenHeight - midlet.buttonBarHeight) + 4 + (midlet.buttonBarHeight - 4 - midlet.font.getHeight()) / 2, 0);
                }
            }
        }
        catch (Exception exception)
        {
            return;
        }
    }

    /**
     * server is the 0-based index, and the table number sent is server + 1. locked blocks
     * navigation and the overlay shows the wait image until refreshCell, applyUpdate or onRefresh
     * runs.
     */
    public void tryCheck(int server)
    {
        midlet.getLocalPlayer().tableNo = server + 1;
        busy = true;
        locked = true;
        showOverlay = true;
        checked = false;
        if (midlet.isSupported())
        {
            softKey1 = null;
        }
         else
        {
            hideCommands();
            showCommands(false, false, true);
        }
        midlet.getSender().sendSit(midlet.getLocalPlayer().id, Integer.toString(midlet.getLocalPlayer().roomNo), (new Integer(server + 1)).toString(), "1");
        repaint();
    }

    /**
     * The array keeps the length it was first given, so tableSeats must never grow past it;
     * navigation bounds use this length.
     */
    public void recomputeCounts()
    {
        if (dotCounts == null)
        {
            dotCounts = new int[midlet.tableSeats.length];
        }
        for (int i = 0; i < midlet.tableSeats.length; i++)
        {
            dotCounts[i] = countDots(midlet.tableSeats[i]);
        }
    }

    /**
     * Counts the characters other than '0'; drawCell shows at most three of them. A null argument
     * throws.
     */
    public int countDots(String data)
    {
        int i = 0;
        for (int j = 0; j < data.length(); j++)
        {
            if (!data.substring(j, j + 1).equals("0"))
            {
                i++;
            }
        }
        return i;
    }

    /**
     * While the overlay is up, the only key offered is start. Otherwise didCheck lets the next
     * onRefresh restore the check key.
     */
    public void toggleHint()
    {
        if (showOverlay)
        {
            if (midlet.isSupported())
            {
                softKey1 = btnScoreQuery;
                softKey2 = null;
            }
            else
            {
                hideCommands();
                showCommands(false, true, false);
            }
            repaint();
            return;
        }
        didCheck = true;
        if (midlet.isSupported())
        {
            softKey2 = btnSubmit;
        }
         else
        {
            hideCommands();
            showCommands(false, false, true);
        }
        repaint();
    }

    public void refreshCell()
    {
        // Only the selected table is recounted here.
        dotCounts[counter] = countDots(midlet.tableSeats[counter]);
        locked = false;
        busy = false;
        if (showOverlay)
        {
            showOverlay = false;
            if (midlet.isSupported())
            {
                softKey1 = btnCheck;
            }
            else
            {
                hideCommands();
                showCommands(true, false, true);
            }
        }
        repaint();
    }

    public void applyUpdate(String tableId, String userText)
    {
        try
        {
            // tableId is 1-based. A bad number, an out-of-range id or a null userText skips the
            // soft-key change, but finished and busy below are still updated.
            dotCounts[Integer.parseInt(tableId) - 1] = countDots(midlet.tableSeats[Integer.parseInt(tableId) - 1]);
            softKey1 = btnScoreQuery;
            if (userText.indexOf('0') < 0)
            {
                if (midlet.isSupported())
                {
                    softKey1 = null;
                }
                 else
                {
                    hideCommands();
                    showCommands(false, false, false);
                }
            }
        }
        catch (Exception exception) { }
        // finished follows the selected table, not tableId, and three counted seats mean the table
        // is full.
        if (dotCounts[counter] == 3)
        {
            finished = true;
        }
        else
        {
            finished = false;
        }
        busy = false;
        repaint();
    }

    public void markFinished()
    {
        // Has no effect once a start has been sent, because checked is then true.
        if (!checked)
        {
            finished = true;
        }
        return;
    }

    public void onRefresh(String unused1, String data, String users[], boolean unused2)
    {
        recomputeCounts();
        busy = false;
        if (didCheck)
        {
            locked = false;
            busy = false;
            didCheck = false;
            if (midlet.isSupported())
            {
                softKey1 = btnCheck;
            }
            else
            {
                hideCommands();
                showCommands(true, false, true);
            }
        }
        repaint();
    }

    public void keyReleased(int keyCode)
    {
        int keyCode1 = keyCode;
        // On these handsets a negative key code is negated before it is compared with the soft and
        // direction keys. getGameAction still gets the raw code.
        if (midlet.platformName.indexOf("MOTO") >= 0)
        {
            keyCode1 = keyCode >= 0 ? keyCode : -keyCode;
        }
        // 999 matches no game action if getGameAction throws.
        int onlineKey = 999;
        try
        {
            onlineKey = getGameAction(keyCode);
        }
        catch (Exception exception) { }
        if (keyCode1 == midlet.getSoftKeyLeft())
        {
            handleSoftKey(softKey1);
            return;
        }
        if (keyCode1 == midlet.getSoftKeyRight())
        {
            handleSoftKey(softKey2);
            return;
        }
        // The up key or the UP game action moves one row up (two tables), staying on the same
        // table at the top.
        if (keyCode1 == midlet.getKeyUp() || onlineKey == 1)
        {
            if (!locked)
            {
                if (counter >= 2)
                {
                    counter -= 2;
                    midlet.getLocalPlayer().tableNo = counter + 1;
                }
                pageIndex = counter / midlet.tablesPerPage;
                repaint();
            }
            return;
        }
        if (keyCode1 == midlet.getKeyDown() || onlineKey == 6)
        {
            if (!locked)
            {
                if (counter < dotCounts.length - 2)
                {
                    counter += 2;
                    midlet.getLocalPlayer().tableNo = counter + 1;
                }
                pageIndex = counter / midlet.tablesPerPage;
                repaint();
            }
            return;
        }
        // The left key or the LEFT game action steps back one table, wrapping to the last one.
        if (keyCode1 == midlet.getKeyLeft() || onlineKey == 2)
        {
            if (!locked)
            {
                if (counter >= 1)
                {
                    counter--;
                }
                else
                {
                    counter = dotCounts.length - 1;
                }
                midlet.getLocalPlayer().tableNo = counter + 1;
                pageIndex = counter / midlet.tablesPerPage;
                repaint();
            }
            return;
        }
        // The right key or the RIGHT game action steps forward one table, wrapping to the first
        // one.
        if (keyCode1 == midlet.getKeyRight() || onlineKey == 5)
        {
            if (!locked)
            {
                if (counter < dotCounts.length - 1)
                {
                    counter++;
                }
                else
                {
                    counter = 0;
                }
                midlet.getLocalPlayer().tableNo = counter + 1;
                pageIndex = counter / midlet.tablesPerPage;
                repaint();
            }
            return;
        }
        if (keyCode1 == midlet.getKeyFire() || onlineKey == 8)
        {
            if (!busy && !showOverlay && midlet.tableSeats[counter].indexOf("0") >= 0)
            {
                tryCheck(counter);
            }
        }
    }

    private void drawCell(Graphics g, int idx, int x, int y)
    {
        g.setColor(0x00ffffff);
        g.setFont(midlet.font);
        // The 1-based table number sits at the bottom-right, with room for two digit widths.
        g.drawString(idx + 1 + "", (x + midlet.deskImage.getWidth() - 2) - 2 * midlet.font.charWidth('0'), (y + midlet.deskImage.getHeight() - 1) - midlet.font.getHeight(), 0);
        if (dotCounts[idx] == 0)
        {
            return;
        }
        // Each occupied seat has a fixed image offset, up to three.
        if (dotCounts[idx] > 0)
        {
            g.drawImage(midlet.roomImage, x + midlet.seat1X, y + midlet.seat1Y, 0);
        }
        if (dotCounts[idx] > 1)
        {
            g.drawImage(midlet.roomImage, x + midlet.seat2X, y + midlet.seat2Y, 0);
        }
        if (dotCounts[idx] > 2)
        {
            g.drawImage(midlet.roomImage, x + midlet.seat3X, y + midlet.seat3Y, 0);
        }
    }
}
