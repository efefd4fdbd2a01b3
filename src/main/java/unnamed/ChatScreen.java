/*
 * Shows the game tables as desk images in two columns, one page at a time, and lets the player
 * move a selection, sit at the selected table and then send start. Keys arrive through
 * keyReleased. Soft keys come either as platform commands in commandAction or as drawn labels
 * handled by handleSoftKey, depending on game.paintsSoftKeys(). sit raises busy, locked and
 * showOverlay and sends its request. refreshCell, applyUpdate, onRefresh, toggleHint and
 * markFinished then change those flags and the keys offered. seatCounts caches each table's seated
 * count for drawing.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// 牌桌列表界面
public final class ChatScreen extends FullCanvas implements CommandListener
{
    /**
     * Canvas listing the game tables two per row, tablesPerPage tables per page, with a selected-table
     * marker; selectedTable is the selected table index and tableNo always holds selectedTable + 1.
     */
    private LandlordGame game;
    private int selectedTable = 0;
    /**
     * Set by sit and by the start key while a request is pending; handleSoftKey ignores every key
     * and sit is refused until refreshCell, applyUpdate or onRefresh clears it.
     */
    public boolean busy = false;
    /**
     * Holds the count of non-'0' characters in each tableSeats string, indexed like tableSeats;
     * drawCell draws seat markers from it.
     */
    private int[] seatCounts; // 每张牌桌显示的点数计数
    /**
     * Used only to place the scroll marker in paint.
     */
    private int pages = 0;
    /**
     * Kept equal to selectedTable / tablesPerPage by every navigation key.
     */
    private int pageIndex = 0;
    private int colGap = 0;
    private int rowGap = 0;
    /**
     * Set by sit and cleared by refreshCell, by onRefresh after a check, or by initLayout; while
     * true the arrow keys change nothing.
     */
    public boolean locked = false;
    /**
     * Raised by sit and lowered by the start key or refreshCell; while up, paint shows the wait
     * image and no new sit is sent.
     */
    public boolean showOverlay;
    /**
     * Set by applyUpdate when the selected table counts three seats, or by markFinished before any
     * start; while true the start key does nothing.
     */
    public boolean finished = false;
    /**
     * Labels of the drawn bar; handleSoftKey matches them against leaveLabel, sitLabel and
     * startLabel, and null leaves the button blank and inactive.
     */
    public String leftSoftKey;
    public String rightSoftKey;
    public String leaveLabel = null;
    public String startLabel = null;
    public String sitLabel = null;
    /**
     * Created only when the game does not paint soft keys.
     */
    public Command leaveCommand = null;
    public Command sitCommand = null;
    public Command startCommand = null;
    public boolean didCheck = false; // 是否已执行过检查
    public boolean startSent = false; // 是否已发送开始
    /**
     * Marker image size, used in paint to pin it to the right edge and work out its travel per
     * page.
     */
    public int scrollW = 0;
    public int scrollH = 0;

    public ChatScreen(LandlordGame game)
    {
        super();
        selectedTable = 0;
        busy = false;
        finished = false;
        showOverlay = false;
        locked = false;
        startSent = false;
        didCheck = false;
        leaveLabel = null;
        startLabel = null;
        sitLabel = null;
        this.game = game;
        game.setFullScreen(this);
        // Runs before initLayout, which reads the sizes of game.deskImage and game.scrollImage.
        game.loadDeskImages();
        game.setSmallLayout();
        if (!game.paintsSoftKeys())
        {
            // This branch uses the platform command bar; the other branch draws its own two-button
            // bar in paint from leftSoftKey and rightSoftKey.
            sitCommand = new Command(game.getConfigTexts().sitText, Command.OK, 1);
            startCommand = new Command(game.getConfigTexts().startText, Command.OK, 1);
            leaveCommand = new Command(game.getConfigTexts().leaveText, Command.BACK, 1);
            // startCommand is made but not added here; only toggleHint, while the overlay is up,
            // adds it.
            addCommand(sitCommand);
            addCommand(leaveCommand);
            setCommandListener(this);
        }
        else
        {
            leaveLabel = game.getConfigTexts().leaveText;
            sitLabel = game.getConfigTexts().sitText;
            startLabel = game.getConfigTexts().startText;
        }
        // Runs last because it copies sitLabel and leaveLabel, set just above, into the soft-key
        // labels.
        initLayout();
    }

    /**
     * Every caller follows this with showCommands, so the screen ends up with exactly the set
     * asked for.
     */
    public void hideCommands()
    {
        removeCommand(sitCommand);
        removeCommand(startCommand);
        removeCommand(leaveCommand);
    }

    public void showCommands(boolean sit, boolean start, boolean leave)
    {
        if (sit)
        {
            addCommand(sitCommand);
        }
        if (start)
        {
            addCommand(startCommand);
        }
        if (leave)
        {
            addCommand(leaveCommand);
        }
    }

    /**
     * Resets the selection and all state flags, derives the gaps from screen and desk sizes,
     * refreshes the counts and page count and brings back the sit and leave keys.
     */
    public void initLayout()
    {
        selectedTable = 0;
        pageIndex = 0;
        locked = false;
        busy = false;
        showOverlay = false;
        finished = false;
        startSent = false;
        didCheck = false;
        // Space across left over after two desks and a margin on each side, minus one. For
        // example, width 176, desk 50 and margin 10 give 176 - 100 - 20 - 1 = 55.
        colGap =game.screenWidth - 2 * game.deskImage.getWidth() - 2 * game.tableMargin - 1;
        // tablesPerPage / 2 rows share the height left after the top offset tableTop and the button bar
        // buttonBarHeight. For example, height 208, desk 50, tableTop 20, buttonBarHeight 20 and tablesPerPage 6 give (208 -
        // 150 - 40) / 2 = 9. The divisor is zero when tablesPerPage is 2 or 3.
        rowGap = (game.screenHeight - game.deskImage.getHeight() * (game.tablesPerPage / 2) - game.tableTop - game.buttonBarHeight) / ((game.tablesPerPage / 2) - 1);
        recomputeCounts();
        if (game.paintsSoftKeys())
        {
            leftSoftKey = sitLabel;
            rightSoftKey = leaveLabel;
        }
        else
        {
            hideCommands();
            showCommands(true, false, true);
        }
        scrollW = game.deskImage.getHeight();
        scrollH = game.deskImage.getWidth();
        scrollW = game.scrollImage.getWidth();
        scrollH = game.scrollImage.getHeight();
        // Ceiling division. For example, 13 tables at 6 per page give 2 + 1 = 3 pages, while 12
        // give exactly 2.
        pages = game.tableSeats.length / game.tablesPerPage + (game.tableSeats.length % game.tablesPerPage <= 0 ? 0 : 1);
        repaint();
    }

    /**
     * The action follows the label shown on that side, so changing leftSoftKey or rightSoftKey
     * changes what the key does. busy or a null label makes the key do nothing.
     */
    public void handleSoftKey(String softKey)
    {
        if (busy || softKey == null)
        {
            return;
        }
        // The left label is cleared, leave is sent with player id and room number, and the room
        // screen is reset and shown with screenState 5.
        if (softKey.equals(leaveLabel))
        {
            leftSoftKey = null;
            game.getSender().sendLeave(game.getLocalPlayer().id, Integer.toString(game.getLocalPlayer().roomNo));
            game.createRoomScreen().reset();
            game.display.setCurrent(game.createRoomScreen());
            game.screenState = 5;
            return;
        }
        if (softKey.equals(sitLabel))
        {
            // Sits only if the table's string still has a '0', which countSeated treats as an
            // empty seat, and no request or overlay is active.
            if (!busy && !showOverlay && game.tableSeats[selectedTable].indexOf("0") >= 0)
            {
                sit(selectedTable);
            }
            return;
        }
        if (softKey.equals(startLabel))
        {
            if (finished)
            {
                return;
            }
            // busy is set even without the overlay, so then nothing is sent and soft keys stay
            // blocked until an update clears busy.
            busy = true;
            if (showOverlay)
            {
                // startSent is set before the requests go out, so a later markFinished no longer
                // sets finished for this start.
                showOverlay = false;
                startSent = true;
                leftSoftKey = null;
                repaint();
                game.getSender().sendStart(game.getLocalPlayer().id, Integer.toString(game.getLocalPlayer().roomNo), Integer.toString(game.getLocalPlayer().tableNo), Integer.toString(game.getLocalPlayer().seat));
                game.getSender().sendReady(game.getLocalPlayer().id, Integer.toString(game.getLocalPlayer().roomNo));
            }
        }
    }

    /**
     * Platform-command counterpart of handleSoftKey, swapping the commands shown instead of
     * clearing labels; leaving here does not check busy.
     */
    public void commandAction(Command command, Displayable disp)
    {
        if (command == leaveCommand)
        {
            removeCommand(sitCommand);
            game.getSender().sendLeave(game.getLocalPlayer().id, Integer.toString(game.getLocalPlayer().roomNo));
            game.createRoomScreen().reset();
            game.display.setCurrent(game.createRoomScreen());
            game.screenState = 5;
        }
        if (command == sitCommand)
        {
            if (!busy && !showOverlay && game.tableSeats[selectedTable].indexOf("0") >= 0)
            {
                sit(selectedTable);
            }
        }
        if (command == startCommand && !finished)
        {
            busy = true;
            if (showOverlay)
            {
                showOverlay = false;
                startSent = true;
                hideCommands();
                showCommands(false, false, true);
                repaint();
                game.getSender().sendStart(game.getLocalPlayer().id, Integer.toString(game.getLocalPlayer().roomNo), Integer.toString(game.getLocalPlayer().tableNo), Integer.toString(game.getLocalPlayer().seat));
                game.getSender().sendReady(game.getLocalPlayer().id, Integer.toString(game.getLocalPlayer().roomNo));
            }
        }
    }

    /**
     * Draws background and border, the current page's desks with numbers and seat markers, the
     * selection flag, the wait image, the scroll marker and, when the game paints soft keys, the
     * button bar. An exception ends the frame where it happened.
     */
    public void paint(Graphics g)
    {
        try
        {
            g.setColor(0x1b53c7);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
            g.setColor(0);
            g.drawRect(1, 1, game.screenWidth - 2, game.screenHeight - 2);
            g.setColor(0x00ffffff);
            g.drawRect(2, 2, game.screenWidth - 4, game.screenHeight - 4);
            // The last page may be short. For example, 13 tables at 6 per page put page 2 at ids
            // 12 up to end 13, one desk.
            int end = (pageIndex + 1) * game.tablesPerPage > seatCounts.length ? seatCounts.length : (pageIndex + 1) * game.tablesPerPage;
            for (int id = pageIndex * game.tablesPerPage; id < end; id++)
            {
                // Even ids take the left column at tableMargin; odd ids take the right column, one
                // desk width plus colGap further.
                int x = id % 2 == 0 ? game.tableMargin : game.tableMargin + game.deskImage.getWidth() + colGap;
                // Row within the page. For example, tablesPerPage 6, page 1 and id 9 give offset 3,
                // which is row 1 in the right column.
                int y = game.tableTop + (id - pageIndex * game.tablesPerPage) / 2 * (game.deskImage.getHeight() + rowGap);
                g.drawImage(game.deskImage, x, y, 0);
                drawCell(g, id, x, y);
            }
            // The flag is centred over the selected desk, placed by the same column and row rules
            // as the desks.
            g.drawImage(game.seatFlagImage, (selectedTable % 2 == 0 ? game.tableMargin : game.tableMargin + game.deskImage.getWidth() + colGap) + (game.deskImage.getWidth() - game.seatFlagImage.getWidth()) / 2, game.tableTop + (selectedTable - pageIndex * game.tablesPerPage) / 2 * (game.deskImage.getHeight() + rowGap), 0);
            if (showOverlay)
            {
                g.drawImage(game.waitImage, (game.screenWidth - game.waitImage.getWidth()) / 2, (game.screenHeight - game.waitImage.getHeight()) / 2, 0);
            }
            // The marker steps from tableTop down to the bottom edge, minus the bar and the marker
            // height, in pages - 1 steps. With a single page it stays at tableTop.
            int l = game.tableTop + (pages > 1 ? (game.screenHeight - game.tableTop - (game.paintsSoftKeys() ? game.buttonBarHeight : 0) - scrollH) / (pages - 1) * pageIndex : 0);
            // For example, height 208, tableTop 20, bar 20, marker height 20 and 3 pages give
            // steps of (208 - 60) / 2 = 74, so page 2 draws at 168 and ends at the bar.
            g.drawImage(game.scrollImage, game.screenWidth - scrollW, l, 0);
            if (game.paintsSoftKeys())
            {
                // Each button is half the screen less 8 pixels wide; the left starts at x 5, the
                // right at half width plus 3.
                int width = game.screenWidth / 2 - 8;
                g.setColor(14324002);
                g.drawRect(3, game.screenHeight - game.buttonBarHeight, game.screenWidth - 6, game.buttonBarHeight - 1);
                g.setColor(16308519);
                g.fillRect(4, (game.screenHeight - game.buttonBarHeight) + 1, game.screenWidth - 7, game.buttonBarHeight - 2);
                g.setColor(6626560);
                g.drawRect(5, (game.screenHeight - game.buttonBarHeight) + 2, width, game.buttonBarHeight - 3);
                g.setColor(15694592);
                g.fillRect(7, (game.screenHeight - game.buttonBarHeight) + 4, width - 2, game.buttonBarHeight - 5);
                g.setColor(0);
                g.setFont(game.font);
                if (leftSoftKey != null)
                {
                    // Centred on the quarter-width point and vertically inside the button below
                    // its 4-pixel inset; the right label uses the three-quarter point.
                    g.drawString(leftSoftKey, game.screenWidth / 4 - game.font.stringWidth(leftSoftKey) / 2, (game.screenHeight - game.buttonBarHeight) + 4 + (game.buttonBarHeight - 4 - game.font.getHeight()) / 2, 0);
                }
                g.setColor(6626560);
                g.drawRect(game.screenWidth / 2 + 3, (game.screenHeight - game.buttonBarHeight) + 2, width, game.buttonBarHeight - 3);
                g.setColor(15694592);
                g.fillRect(game.screenWidth / 2 + 5, (game.screenHeight - game.buttonBarHeight) + 4, width - 2, game.buttonBarHeight - 5);
                g.setColor(0);
                if (rightSoftKey != null)
                {
                    g.drawString(rightSoftKey, game.screenWidth * 3 / 4 - game.font.stringWidth(rightSoftKey) / 2, (game.screenHeight - game.buttonBarHeight) + 4 + (game.buttonBarHeight - 4 - game.font.getHeight()) / 2, 0);
                }
            }
        }
        catch (Exception exception)
        {
            return;
        }
    }

    /**
     * table is the 0-based index, and the table number sent is table + 1. locked blocks
     * navigation and the overlay shows the wait image until refreshCell, applyUpdate or onRefresh
     * runs.
     */
    public void sit(int table)
    {
        game.getLocalPlayer().tableNo = table + 1;
        busy = true;
        locked = true;
        showOverlay = true;
        // Cleared so that markFinished can still set finished for this table until a start is
        // sent.
        startSent = false;
        if (game.paintsSoftKeys())
        {
            leftSoftKey = null;
        }
         else
        {
            hideCommands();
            showCommands(false, false, true);
        }
        // Sends player id, room number, the 1-based table number and a fixed "1".
        game.getSender().sendSit(game.getLocalPlayer().id, Integer.toString(game.getLocalPlayer().roomNo), Integer.toString(table + 1), "1");
        repaint();
    }

    /**
     * The array keeps the length it was first given, so tableSeats must never grow past it;
     * navigation bounds use this length.
     */
    public void recomputeCounts()
    {
        if (seatCounts == null)
        {
            seatCounts = new int[game.tableSeats.length];
        }
        for (int i = 0; i < game.tableSeats.length; i++)
        {
            seatCounts[i] = countSeated(game.tableSeats[i]);
        }
    }

    /**
     * One seat per character that is not '0'; for example "102" gives 2 and an empty string gives
     * 0.
     */
    public int countSeated(String data)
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
     * onRefresh restore the sit key.
     */
    public void toggleHint()
    {
        if (showOverlay)
        {
            if (game.paintsSoftKeys())
            {
                leftSoftKey = startLabel;
                rightSoftKey = null;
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
        if (game.paintsSoftKeys())
        {
            // Only leave comes back here; the left key stays empty until onRefresh sees didCheck.
            rightSoftKey = leaveLabel;
        }
         else
        {
            hideCommands();
            showCommands(false, false, true);
        }
        repaint();
    }

    /**
     * Recounts only the selected table, unlocks navigation and clears busy; if the overlay was
     * still up it drops it and offers sit and leave again.
     */
    public void refreshCell()
    {
        seatCounts[selectedTable] = countSeated(game.tableSeats[selectedTable]);
        locked = false;
        busy = false;
        if (showOverlay)
        {
            showOverlay = false;
            if (game.paintsSoftKeys())
            {
                leftSoftKey = sitLabel;
            }
            else
            {
                hideCommands();
                showCommands(true, false, true);
            }
        }
        repaint();
    }

    /**
     * tableId is the 1-based table number. Start becomes the left label, then is withdrawn again
     * if userText holds no '0'. If parsing or the lookup throws, that block is skipped but
     * finished and busy are still updated.
     */
    public void applyUpdate(String tableId, String userText)
    {
        try
        {
            // For example, tableId "4" refreshes seatCounts[3] from tableSeats[3].
            seatCounts[Integer.parseInt(tableId) - 1] = countSeated(game.tableSeats[Integer.parseInt(tableId) - 1]);
            leftSoftKey = startLabel;
            if (userText.indexOf('0') < 0)
            {
                if (game.paintsSoftKeys())
                {
                    leftSoftKey = null;
                }
                 else
                {
                    hideCommands();
                    showCommands(false, false, false);
                }
            }
        }
        catch (Exception exception) { }
        // Tested on the selected table, not on the one just updated.
        if (seatCounts[selectedTable] == 3)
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
        // Has no effect once a start has been sent, because startSent is then true.
        if (!startSent)
        {
            finished = true;
        }
        return;
    }

    /**
     * No parameter is read; counts come from game.tableSeats. The unlock and the return of the sit
     * key happen only once per toggleHint check, since didCheck is cleared here.
     */
    public void onRefresh(String unused1, String data, String users[], boolean unused2)
    {
        recomputeCounts();
        busy = false;
        if (didCheck)
        {
            locked = false;
            busy = false;
            didCheck = false;
            if (game.paintsSoftKeys())
            {
                leftSoftKey = sitLabel;
            }
            else
            {
                hideCommands();
                showCommands(true, false, true);
            }
        }
        repaint();
    }

    /**
     * Soft keys are tested first and win; arrows and fire match either the game's key codes or the
     * Canvas game action of the raw code.
     */
    public void keyReleased(int keyCode)
    {
        int key = keyCode;
        // On platforms whose name contains MOTO negative codes are made positive for comparison;
        // getGameAction still gets the raw code.
        if (game.platformName.indexOf("MOTO") >= 0)
        {
            key = keyCode >= 0 ? keyCode : -keyCode;
        }
        // 999 matches no Canvas game action, so a code getGameAction rejects can only match
        // through the game's key codes.
        int gameAction = 999;
        try
        {
            gameAction = getGameAction(keyCode);
        }
        catch (Exception exception) { }
        if (key == game.getSoftKeyLeft())
        {
            handleSoftKey(leftSoftKey);
            return;
        }
        if (key == game.getSoftKeyRight())
        {
            handleSoftKey(rightSoftKey);
            return;
        }
        // The up key or the UP game action moves one row up (two tables), staying on the same
        // table at the top.
        if (key == game.getKeyUp() || gameAction == Canvas.UP)
        {
            if (!locked)
            {
                if (selectedTable >= 2)
                {
                    selectedTable -= 2;
                    game.getLocalPlayer().tableNo = selectedTable + 1;
                }
                // For example, at 6 per page, table 7 moves up to 5 and the view returns to page
                // 0.
                pageIndex = selectedTable / game.tablesPerPage;
                repaint();
            }
            return;
        }
        if (key == game.getKeyDown() || gameAction == Canvas.DOWN)
        {
            if (!locked)
            {
                // With 13 tables, index 10 moves to 12 but index 11 stays, since 13 is past the
                // end.
                if (selectedTable < seatCounts.length - 2)
                {
                    selectedTable += 2;
                    game.getLocalPlayer().tableNo = selectedTable + 1;
                }
                pageIndex = selectedTable / game.tablesPerPage;
                repaint();
            }
            return;
        }
        // The left key or the LEFT game action steps back one table, wrapping to the last one.
        if (key == game.getKeyLeft() || gameAction == Canvas.LEFT)
        {
            if (!locked)
            {
                if (selectedTable >= 1)
                {
                    selectedTable--;
                }
                else
                {
                    selectedTable = seatCounts.length - 1;
                }
                game.getLocalPlayer().tableNo = selectedTable + 1;
                pageIndex = selectedTable / game.tablesPerPage;
                repaint();
            }
            return;
        }
        // The right key or the RIGHT game action steps forward one table, wrapping to the first
        // one.
        if (key == game.getKeyRight() || gameAction == Canvas.RIGHT)
        {
            if (!locked)
            {
                if (selectedTable < seatCounts.length - 1)
                {
                    selectedTable++;
                }
                else
                {
                    selectedTable = 0;
                }
                game.getLocalPlayer().tableNo = selectedTable + 1;
                pageIndex = selectedTable / game.tablesPerPage;
                repaint();
            }
            return;
        }
        if (key == game.getKeyFire() || gameAction == Canvas.FIRE)
        {
            if (!busy && !showOverlay && game.tableSeats[selectedTable].indexOf("0") >= 0)
            {
                sit(selectedTable);
            }
        }
    }

    /**
     * Draws the 1-based number near the desk's bottom-right corner, then one marker per counted
     * seat at the game's seat offsets; counts above three still draw three.
     */
    private void drawCell(Graphics g, int idx, int x, int y)
    {
        g.setColor(0x00ffffff);
        g.setFont(game.font);
        g.drawString(idx + 1 + "", (x + game.deskImage.getWidth() - 2) - 2 * game.font.charWidth('0'), (y + game.deskImage.getHeight() - 1) - game.font.getHeight(), 0);
        if (seatCounts[idx] == 0)
        {
            return;
        }
        if (seatCounts[idx] > 0)
        {
            g.drawImage(game.roomImage, x + game.seat1X, y + game.seat1Y, 0);
        }
        if (seatCounts[idx] > 1)
        {
            g.drawImage(game.roomImage, x + game.seat2X, y + game.seat2Y, 0);
        }
        if (seatCounts[idx] > 2)
        {
            g.drawImage(game.roomImage, x + game.seat3X, y + game.seat3Y, 0);
        }
    }
}
