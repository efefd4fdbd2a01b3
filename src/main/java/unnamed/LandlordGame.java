/*
 * Holds the shared state and acts as the factory for a networked card game for three seats on a
 * MIDP device. It keeps layout numbers, key codes, images, player records and the current screen
 * state, and it creates, caches or rebuilds each screen on demand, passing itself to each one. The
 * constructor sets the field defaults and then runs init, which reads the descriptor properties,
 * loads the preset and saved chats and creates the command table; sounds load after that. Server
 * lines come in through getLoader, which registers one CommandDispatcher per command key before it
 * starts the loader. parseHandler splits each line at ':' and ',' and gives the arguments to the
 * matching dispatcher. Recent chats and the local profile are kept in two record stores, each with
 * a paired save and load method, and the rules, about, ranking and message texts are wrapped to
 * the screen width with the shared font before an AlertScreen shows them.
 */
package unnamed;

import game.antilord.nokia208x208.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class LandlordGame
{
    public SoundPlayer sound;
    public int operatorType;
    public int screenWidth;
    public int screenHeight;
    public int boardWidth;
    public int boardHeight;
    /**
     * These are command codes given to AlertScreen soft keys. okKey and detailKey are combined
     * with a bitwise OR in showWrappedMessage, so changing either value changes the combined code
     * as well.
     */
    public int nextKey;
    public int okKey;
    public int detailKey;
    public int closeKey;
    public String serverHost;
    public String serverPort;
    public String platformName;
    public String vendorName;
    public String version;
    public int appId;
    public String noticeCode;
    public String groupName;
    public String noticeText;
    public boolean awaitingRegistration;
    public StringList menuItems;
    public String[] tableSeats;
    public StringList roomList;
    /**
     * rebuildChatArray rebuilds this array with the saved recent chats first and the preset chats
     * after them. For example, 3 recent and 6 preset chats give 9 entries, with the presets at
     * indices 3 to 8.
     */
    public String[] chatArray;
    /**
     * addChat keeps this list newest first and at no more than five entries. rebuildChatArray
     * replaces it with the list it reads back from the chat record store.
     */
    public StringList recentChats;
    public StringList presetChats;
    public Font font;
    /**
     * getLocalPlayer creates this lazily from the profile record store; it stays null until the
     * first call.
     */
    public Widget localPlayer;
    public boolean showingNotice;
    public Main midlet;
    public boolean soundSwitch;
    public int menuRows;
    public Image cardImage;
    public Image lordImage;
    public Image playBgImage;
    public Image headImage;
    public Image arrowImage;
    public Image chatFlagImage;
    public Image numberImage;
    public Image boomImage;
    public Image handImage;
    public int leftSeatX;
    public int leftSeatY;
    public int rightSeatX;
    public int rightSeatY;
    public int mySeatX;
    public int mySeatY;
    public int bubbleChars;
    public int raiseHeight;
    public int cardOverlap;
    /**
     * These are the size of one digit cell in the number image, which initLayout treats as a strip
     * of ten equal glyphs.
     */
    public int numH;
    public int numW;
    public int scoreBarX;
    public int playedCardsY;
    /**
     * initLayout sets this card cell size by cutting the card sheet into a grid of 13 columns and
     * 5 rows.
     */
    public int cardColW;
    public int cardRowH;
    public int softBarHeight;
    public Image deskImage;
    public Image waitImage;
    public Image scrollImage;
    public Image roomImage;
    public Image seatFlagImage;
    /**
     * These fields lay out the table list. setSmallLayout overwrites the seat offsets and the bar
     * height with smaller values.
     */
    public int tablesPerPage;
    public int tableMargin;
    public int tableTop;
    public int seat1X;
    public int seat1Y;
    public int seat2X;
    public int seat2Y;
    public int seat3X;
    public int seat3Y;
    public int buttonBarHeight;
    public String playerName;
    public String roomName;
    public String promptMode;
    public String nickname;
    public String promptTarget;
    public String tipText;
    public String noteText;
    public String labelText;
    public Display display;
    public NetworkLoader loader;
    public ScreenController screenController;
    public GameScreen gameScreen;
    public ChatCanvas chatCanvas;
    public AlertScreen alertScreen;
    public ConfigTexts configTexts;
    private Widget leftPlayer;
    private Widget rightPlayer;
    private ProtocolSender sender;
    /**
     * Maps a command key (the text before ':' in a server line) to the CommandDispatcher that
     * handles it. init creates the table and registerHandlers fills it.
     */
    private Hashtable handlers;
    /**
     * Scratch list that every call to parseHandlerArgs reuses.
     */
    private StringList tmpList;
    private SelectionScreen mainMenu;
    private SplashCanvas waitScreen;
    private ItemListScreen roomScreen;
    private ChatScreen chatScreen;
    private AlertScreen rulesAlert;
    private AlertScreen aboutAlert;
    private MenuCanvas2 profileScreen;
    private PlayerPanel playerPanel;
    private InviteScreen scoreList;
    /**
     * The values follow the mapping in getCurrentScreen. resetGame and updateScreenState set it.
     */
    public int screenState;
    /**
     * Cached wrapped lines. buildRules builds them once and clearRules releases them; aboutText is
     * cached the same way, but nothing in this class empties it.
     */
    private StringList rulesText;
    private StringList aboutText;
    static
    {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }
    /**
     * Field defaults are set before init runs, because init reads presetChats and the font and
     * calls rebuildChatArray.
     */
    public LandlordGame (Display disp, Main w)
    {
        operatorType = 0;
        screenWidth = 0;
        screenHeight = 0;
        boardWidth = 0;
        boardHeight = 0;
        nextKey = 100;
        okKey = 102;
        detailKey = 103;
        closeKey = 104;
        serverHost = "fl2.game.example";
        serverPort = "5569";
        vendorName = "";
        appId = 1001;
        noticeCode = null;
        groupName = null;
        noticeText = null;
        awaitingRegistration = false;
        tableSeats = null;
        roomList = new StringList();
        chatArray = null;
        recentChats = new StringList(5);
        presetChats = new StringList();
        // Every wrap loop measures text with this font, so changing the face or size changes where
        // all wrapped lines break.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        localPlayer = null;
        showingNotice = false;
        midlet = null;
        soundSwitch = true;
        menuRows = 8;
        leftSeatX = 0;
        leftSeatY = 0;
        rightSeatX = 0;
        rightSeatY = 0;
        mySeatX = 0;
        mySeatY = 0;
        bubbleChars = 5;
        raiseHeight = 3;
        cardOverlap = 1;
        scoreBarX = 31;
        softBarHeight = 16;
        deskImage = null;
        waitImage = null;
        scrollImage = null;
        roomImage = null;
        seatFlagImage = null;
        tablesPerPage = 6;
        tableMargin = 4;
        tableTop = 6;
        seat1X = 11;
        seat1Y = 12;
        seat2X = 51;
        seat2Y = 12;
        seat3X = 31;
        seat3Y = 30;
        buttonBarHeight = 16;
        playerName = "";
        roomName = "";
        promptMode = "";
        nickname = "";
        promptTarget = "";
        tipText = "";
        noteText = "";
        labelText = "";
        display = null;
        loader = null;
        screenController = null;
        gameScreen = null;
        chatCanvas = null;
        alertScreen = null;
        leftPlayer = null;
        rightPlayer = null;
        sender = null;
        tmpList = new StringList();
        mainMenu = null;
        waitScreen = null;
        roomScreen = null;
        chatScreen = null;
        rulesAlert = null;
        aboutAlert = null;
        profileScreen = null;
        playerPanel = null;
        scoreList = null;
        screenState = 0;
        // platformName is assigned only after init returns, so init and everything it calls must
        // not depend on it.
        init(disp, w);
        platformName = "NOKIA_S40_208X208";
        initSounds();
    }
    public final void initLayout()
    {
        // These are fixed pixel positions for this screen size, and they replace the zeros the
        // constructor sets.
        leftSeatX = 28;
        leftSeatY = 39;
        rightSeatX = 153;
        rightSeatY = 39;
        mySeatX = 94;
        mySeatY = 115;
        bubbleChars = 5;
        raiseHeight = 5;
        try
        {
            // Everything in this block reads loaded images, so loadImages must run first. If
            // cardImage is still null, the first division throws and the catch returns with none
            // of the card or number sizes set. Example: a card sheet of 260 by 100 pixels gives
            // cells of 20 by 20.
            cardColW = cardImage.getWidth() / 13;
            cardRowH = cardImage.getHeight() / 5;
            cardOverlap = 12;
            // The digit strip is cut into ten equal cells, so a strip 70 pixels wide gives a numW
            // of 7.
            numW = numberImage.getWidth() / 10;
            numH = numberImage.getHeight();
            // The head row sits 5 pixels below the head image, measured from leftSeatY.
            playedCardsY = leftSeatY + headImage.getHeight() + 5;
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }
    public final boolean paintsSoftKeys()
    {
        return true;
    }
    public final void setSmallLayout()
    {
        // Only the seat offsets and the button bar height differ from the constructor values;
        // tablesPerPage, tableMargin and tableTop are set to the same numbers they already hold.
        tablesPerPage = 6;
        tableMargin = 4;
        tableTop = 6;
        seat1X = 13;
        seat1Y = 7;
        seat2X = 45;
        seat2Y = 7;
        seat3X = 28;
        seat3Y = 23;
        buttonBarHeight = 20;
    }
    public final void releaseGameScreen()
    {
        // Dropping the reference held here lets the System.gc call below reclaim the screen if
        // nothing else holds it; getGameScreen builds a new one on the next request.
        if (gameScreen != null)
        {
            gameScreen = null;
        }
        System.gc();
    }
    public final ScreenController getScreenController()
    {
        if (screenController == null)
        {
            screenController = new ScreenController(this);
        }
        return screenController;
    }
    /**
     * Returns to a new main menu and drops the chat canvas, table list, room list and game screen; the
     * network loader is closed first.
     */
    public final void resetGame()
    {
        // The loader is stopped and released before the menu is shown, so a later getLoader opens
        // a new connection and registers its handlers again.
        clearChatCanvas();
        closeLoader();
        clearChatScreen();
        // Freed screens are collected before the new main menu is built.
        System.gc();
        display.setCurrent(getMainMenu());
        screenState = 0;
        getMainMenu().reset();
        clearRoomScreen();
        releaseGameScreen();
    }
    public final ConfigTexts getConfigTexts()
    {
        if (configTexts == null)
        {
            configTexts = new ConfigTexts();
        }
        return configTexts;
    }
    public final int getSoftKeyLeft()
    {
        return -6;
    }
    public final int getSoftKeyRight()
    {
        return -7;
    }
    public final int getKeyLeft()
    {
        return -3;
    }
    public final int getKeyRight()
    {
        return -4;
    }
    public final int getKeyUp()
    {
        return -1;
    }
    public final int getKeyDown()
    {
        return -2;
    }
    public final int getKeyFire()
    {
        return -5;
    }
    public final void initSounds()
    {
        sound = new SoundPlayer();
        sound.load("start");
        sound.load("play");
        sound.load("boom");
        sound.load("fail");
        sound.load("win");
    }
    public final void playSound(String fileName)
    {
        // Keeps the text from the second character up to ".mid", so "/win.mid" gives "win", one of
        // the names initSounds loads. A name without ".mid" makes indexOf return -1, and substring
        // then throws.
        String name = fileName.substring(1, fileName.indexOf(".mid"));
        sound.play(name, 1);
    }
    public final AlertScreen buildRankingScreen(String countText, String modeText, String[] entries)
    {
        // A line that starts with a hex value before '|' carries a color, as the lines in
        // showWrappedMessage do; ranking rows have no prefix.
        StringList list = new StringList();
        list.add(" ");
        // The score column header switches to the alternate title when the player panel cursor is
        // 1, the same cursor that picks the screen title below.
        list.add("FF0000|" + getConfigTexts().rankColumnTitle + "    " + getConfigTexts().nameColumnTitle + "      " + (getPlayerPanel().cursor == 1 ? getConfigTexts().altScoreColumnTitle : getConfigTexts().scoreColumnTitle));

        // entries holds four strings per row: name, gift text, score and level number. If either
        // count text fails to parse, a NumberFormatException leaves this method.
        int count = Integer.parseInt(countText);
        int mode = Integer.parseInt(modeText);
        int i;
        if (count > 0)
        {
            // With mode 0, rows start at entries[0] and are numbered from 1. Any other mode means
            // entries[0..3] is the player's own row, so the listing starts at row 1 and each row
            // shows its index as its number. Example: count 4 and mode 7 list rows 1 to 3 numbered
            // 1 to 3, followed by the player's own row ranked 7.
            i = mode == 0 ? 0 : 1;
            for (int row = i, end = count; row < end; row++)
            {
                String name = entries[row * 4].trim();
                String gift = entries[row * 4 + 1].trim();
                gift = TextUtils.fromUnicodeEscape(gift);
                String score = entries[row * 4 + 2].trim();
                String level = entries[row * 4 + 3].trim();
                level = getRankName(Integer.parseInt(level));
                String line = "";
                String numText = Integer.toString(mode == 0 ? row + 1 : row).trim();
                line = line + numText;
                // Adds two spaces for each character that number and name together fall short of
                // ten. For example, numText "3" and name "abcd" add five pairs, which is ten
                // spaces; when the two already reach ten characters, no padding is added.
                for (int k = 0; k < 10 - numText.length() - name.length(); k++)
                {
                    line = line + "  ";
                }
                line = line + name;
                line = line + "  ";
                line = line + score;
                list.add(line);
            }
            list.add("");
            String line, name;
            if (mode != 0)
            {
                // The player's own entry, ranked at position "mode"
                list.add("FF0000|" + getConfigTexts().myRankTitle);
                name = entries[0].trim();
                String score = entries[2].trim();
                // getRankName maps any unknown number to the first rank name.
                String level = entries[3].trim();
                level = getRankName(Integer.parseInt(level));
                String numText = "";
                numText = numText + Integer.toString(mode);
                // Ranks with two or more digits get one space fewer so that the name starts in the
                // same column: 7 gives "7    " and 12 gives "12   ".
                line = mode >= 10 ? numText + "   " : numText + "    ";
                line = line + name;
                // Pads the name with single spaces to ten characters before the score; a name of
                // ten or more characters gets no padding.
                int g = name.length();
                while (g < 10)
                {
                    line = line + " ";
                    g++;
                }
                line = line + score;
                list.add(line);
            }
        }
        else
        {
            // A count of zero or less shows only the empty-ranking text.
            list.add("");
            list.add(getConfigTexts().emptyRankText);
        }
        list.add(" ");
        String title;
        // Cursor values 0 to 3 pick the wealth, win, today and week titles; any other value uses
        // the default title.
        switch (getPlayerPanel().cursor)
        {
        case 0:
            title = getConfigTexts().wealthRankText;
            break;
        case 1:
            title = getConfigTexts().winRankText;
            break;
        case 2:
            title = getConfigTexts().todayRankText;
            break;
        case 3:
            title = getConfigTexts().weekRankText;
            break;
        default:
            title = getConfigTexts().rankTitleDefault;
            break;
        }
        // The player panel is passed as the screen to go back to.
        AlertScreen alert = new AlertScreen(this, title, list, getPlayerPanel(), 2);
        return alert;
    }
    public final void setFullScreen(Canvas canvas)
    {
        canvas.setFullScreenMode(true);
    }
    public final void addChat(String chat)
    {
        // Keeps at most five chats: when five are stored, the oldest one at index 4 is removed
        // before the new chat goes to the front. Example: [e,d,c,b,a] plus f gives [f,e,d,c,b].
        if (recentChats.size > 4)
        {
            recentChats.removeAt(4);
        }
        if (recentChats.size == 0)
        {
            recentChats.add(chat);
        } else
        {
            recentChats.insert(0, chat);
        }
        // The list is written to the record store and then read back by rebuildChatArray, so
        // chatArray matches what the store holds.
        saveChats(recentChats);
        rebuildChatArray();
    }
    public final void rebuildChatArray()
    {
        // Reloads the recent chats from the store and replaces the in-memory list. A missing or
        // unreadable store gives an empty list, and chatArray then holds only the presets.
        recentChats = loadChats();
        int n1 = recentChats.size;
        int n2 = presetChats.size;
        chatArray = new String[n1 + n2];
        int i = 0;
        // pos - i maps each array slot back to its source index: the first loop fills slots 0 to
        // n1-1 with recent chats, and the second fills n1 to n1+n2-1 with presets.
        for (int pos = i, end = pos + n1; pos < end; pos++)
        {
            chatArray[pos] = (String)recentChats.get(pos - i);
        }
        i += n1;
        for (int pos = i, end = pos + n2; pos < end; pos++)
        {
            chatArray[pos] = (String)presetChats.get(pos - i);
        }
    }
    public final int saveChats(StringList lst)
    {
        int idx = 0;
        byte[] arr = null;
        RecordStore rs = null;
        try
        {
            // Deleting the whole store first means the new store holds exactly one record, which
            // loadChats reads as record 1. The exception thrown when no store exists yet is
            // ignored.
            RecordStore.deleteRecordStore("chatrs");
        }
        catch(Exception e) { }
        try
        {
            rs = RecordStore.openRecordStore("chatrs", true);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bo);
            // The record is an int count followed by that many UTF strings, and loadChats reads
            // them back in the same order.
            dout.writeInt(lst.size);
            int total = lst.size;
            while (idx < total)
            {
                int i = idx++;
                String s = (String)lst.get(i);
                dout.writeUTF(s);
            }
            dout.flush();
            arr = bo.toByteArray();
            rs.addRecord(arr, 0, arr.length);
            dout.close();
            bo.close();
        }
        catch(Exception e) { }
        // Errors while writing are swallowed. The store is still closed if it was opened, and the
        // method returns 0 in every case.
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception e) { }
        }
        return 0;
    }
    public final StringList loadChats()
    {
        int st = 0;
        StringList sl = new StringList();
        RecordStore rs = null;
        byte[] arr = null;
        try
        {
            // The store is opened without being created, so if no chats were ever saved this
            // throws and the empty list is returned.
            rs = RecordStore.openRecordStore("chatrs", false);
            arr = rs.getRecord(1);
            ByteArrayInputStream bi = new ByteArrayInputStream(arr);
            DataInputStream din = new DataInputStream(bi);
            // If the record is truncated, readUTF throws, and the strings read before that point
            // are kept.
            int count = din.readInt();
            while (st < count)
            {
                st++;
                String s = din.readUTF();
                sl.add(s);
            }
        }
        catch(Exception e) { }
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception e) { }
        }
        return sl;
    }
    public final NetworkLoader getLoader()
    {
        if (loader == null)
        {
            try
            {
                // This runs before the loader is built; with the platformName set in the
                // constructor, it returns at once.
                checkConnection();
                loader = new NetworkLoader(serverHost, serverPort, this);
                // The parser link and the handler table are set up before start is called, so the
                // handlers exist from the moment the loader runs.
                loader.parser = this;
                registerHandlers();
                loader.start();
            }
            catch(Exception e) { }
        }
        return loader;
    }
    public final void closeLoader()
    {
        if (loader != null)
        {
            // Stops the loader and then drops the reference, so getLoader builds a new one.
            loader.stop();
            loader = null;
            System.gc();
        }
    }
    public final AlertScreen showWrappedMessage(int mode, String content, Displayable backScreen)
    {
        // Each wrapped line gets the prefix "ffffff|". Example: if 40 characters fit within the
        // width limit and the content has 100, the lines take 40, 40 and 20 characters.
        StringList lines = new StringList();
        // Greedy wrap: j grows until the prefix is wider than screenWidth - 10 pixels, then steps
        // back one; the loop relies on at least one character fitting, since otherwise nothing is
        // taken off content.
        while (content.length() > 0)
        {
            int j = 0;
            j++;
            while (content.length() >= j && font.stringWidth(content.substring(0, j)) <= screenWidth - 10)
            {
                j++;
            }
            if (content.length() < j)
            {
                lines.add("ffffff|" + content);
                content = "";
            } else
            {
                j--;
                lines.add("ffffff|" + content.substring(0, j));
                content = content.substring(j);
            }
        }
        AlertScreen result;
        // An existing alertScreen is reused: its lines and back screen are replaced and its scroll
        // is reset. A mode other than 1 or 2 leaves its soft keys as they were.
        if (alertScreen != null)
        {
            alertScreen.lines = lines;
            alertScreen.parent = backScreen;
            switch (mode)
            {
            case 1:
                alertScreen.updateSoftKeys(closeKey);
                break;
            case 2:
                // The two command codes are combined with a bitwise OR; 102 | 103 is 103, so the
                // result equals detailKey.
                alertScreen.updateSoftKeys(okKey | detailKey);
                break;
            }
            alertScreen.resetScroll();
            result = alertScreen;
        }
        else
        {
            // When no screen exists yet, only modes 1 and 2 build one; any other mode returns null
            // and alertScreen stays null.
            switch (mode)
            {
            case 1:
                result = alertScreen = new AlertScreen(this, getConfigTexts().messageTitle, lines, backScreen, closeKey, true);
                break;
            case 2:
                result = alertScreen = new AlertScreen(this, getConfigTexts().messageTitle, lines, backScreen, okKey | detailKey, true);
                break;
            default:
                result = null;
            }
        }
        return result;
    }
    public final void loadImages()
    {
        // Each image loads only while its field is null, so repeated calls keep the images already
        // held. initLayout needs the card, number and head images to be present.
        if (lordImage == null)
        {
            lordImage = TextUtils.loadImage("lord");
        }
        if (playBgImage == null)
        {
            playBgImage = TextUtils.loadImage("playbg");
        }
        if (headImage == null)
        {
            headImage = TextUtils.loadImage("head");
        }
        if (cardImage == null)
        {
            cardImage = TextUtils.loadImage("card");
        }
        if (arrowImage == null)
        {
            arrowImage = TextUtils.loadImage("arrow");
        }
        if (chatFlagImage == null)
        {
            chatFlagImage = TextUtils.loadImage("chatflag");
        }
        if (numberImage == null)
        {
            numberImage = TextUtils.loadImage("number");
        }
        if (boomImage == null)
        {
            boomImage = TextUtils.loadImage("boom");
        }
        if (handImage == null)
        {
            handImage = TextUtils.loadImage("hand");
        }
    }
    public final void loadDeskImages()
    {
        // Unlike loadImages, every call reloads all five desk images. releaseDeskImages, which
        // runs when the table list is cleared, drops them again.
        deskImage = TextUtils.loadImage("desk");
        waitImage = TextUtils.loadImage("wait");
        scrollImage = TextUtils.loadImage("scrollbar");
        roomImage = TextUtils.loadImage("roomwa");
        seatFlagImage = TextUtils.loadImage("seldeskflag");
    }
    public final void releaseDeskImages()
    {
        deskImage = null;
        waitImage = null;
        scrollImage = null;
        roomImage = null;
        seatFlagImage = null;
    }
    /**
     * Maps screenState to a screen: 0 main menu, 1 and 6 wait screens with different titles, 2 tables,
     * 3 and 4 the game screen, 5 rooms; any other value gives null.
     */
    public final Displayable getCurrentScreen()
    {
        Displayable result;
        switch (screenState)
        {
        case 0:
            result = getMainMenu();
            break;
        case 1:
            // Each wait-screen case returns a new SplashCanvas, because getWaitScreen always
            // replaces the previous one.
            result = getWaitScreen(getConfigTexts().loginWaitText);
            break;
        case 2:
            result = getChatScreen();
            break;
        case 3:
        case 4:
            result = getGameScreen();
            break;
        case 5:
            // Case 5 always builds a new room list through createRoomScreen instead of using a
            // cached one.
            result = createRoomScreen();
            break;
        case 6:
            result = getWaitScreen(getConfigTexts().roomWaitText);
            break;
        default:
            result = null;
        }
        return result;
    }
    /**
     * Only the main menu, room list and table list change the state; any other screen leaves screenState
     * as it was.
     */
    public final void updateScreenState(Displayable screen)
    {
        if (screen != null)
        {
            if (screen instanceof SelectionScreen)
            {
                screenState = 0;
            }
            if (screen instanceof ItemListScreen)
            {
                screenState = 5;
            }
            if (screen instanceof ChatScreen)
            {
                screenState = 2;
            }
        }
    }
    public final SplashCanvas getWaitScreen(String title)
    {
        // The previous wait screen is dropped first, so every call returns a new SplashCanvas that
        // shows the given title.
        if (waitScreen != null)
        {
            waitScreen = null;
        }
        if (waitScreen == null)
        {
            waitScreen = new SplashCanvas(this, title);
        }
        return waitScreen;
    }
    public final void buildRules()
    {
        StringBuffer padding = null;
        // The list is built only when no cached one exists, so clearRules must run before a
        // rebuild can pick up a changed screen width or font.
        if (rulesText == null)
        {
            StringList src = new StringList();
            src.add("ff0000|\u6e38\u620f\u73a9\u6cd5");
            src.add("1.\u53eb\u5206:\u6309\u6570\u4f4d\u952e0123\u8fdb\u884c\u53eb\u5206");
            src.add("2.\u9009\u724c:\u79fb\u52a8\u5de6\u53f3\u952e\u9009\u62e9");
            src.add("3.\u9009\u51fa:\u6309\u4e0a\u952e,\u9009\u51fa\u8981\u51fa\u7684\u724c");
            src.add("4.\u9000\u56de:\u9009\u51fa\u724c\u540e,\u6309\u4e0b\u952e\u9000\u56de");
            src.add("5.\u51fa\u724c:\u9009\u51fa\u7b26\u5408\u89c4\u5219\u7684\u724c\u578b\u540e,\u6309\u51fa\u724c\u952e");
            src.add("6.\u4e0d\u51fa:\u6309\u4e0d\u51fa\u952e");
            src.add("7.\u804a\u5929:\u6309\'\u9009\u9879\'\u83dc\u5355,\u9009\u62e9\'\u804a\u5929\'");
            src.add("8.\u73a9\u5bb6\u4fe1\u606f:\u6309\'\u9009\u9879\',\u9009\u62e9\'\u73a9\u5bb6\u4fe1\u606f\'");
            src.add("9.\u5e95\u724c:\u6309\'\u9009\u9879\',\u9009\'\u5e95\u724c\'\u67e5\u770b");
            src.add("10.\u7ee7\u7eed:\u6bcf\u5c40\u6e38\u620f\u7ed3\u675f\u540e,\u6309\'\u7ee7\u7eed\'");
            src.add(" ");
            src.add("ff0000|\u5206\u6570\u7ea7\u522b\u5bf9\u7167\u8868");
            src.add("\u4e5e \u4e10--< 50");
            src.add("\u4f43 \u519c--50~199");
            src.add("\u8d2b \u519c--200~499");
            src.add("\u4e2d \u519c--500~999");
            src.add("\u5bcc \u519c--1000~1499");
            src.add("\u638c \u67dc--1500~1999");
            src.add("\u5546 \u4eba--2000~2999");
            src.add("\u5c0f\u8d22\u4e3b--3000~3999");
            src.add("\u5927\u8d22\u4e3b--4000~5999");
            src.add("\u7ec5 \u58eb--6000~7999");
            src.add("\u5c0f\u5730\u4e3b--8000~9999");
            src.add("\u5730\u4e3b\u738b-->=10000");
            src.add(" ");
            src.add("ff0000|\u8d22\u5bcc\u4ecb\u7ecd");
            src.add("\u8d22\u5bcc\u623f\u95f4\u91c7\u7528Wa\u5e01,\u6bcf\u5c40\u80dc\u8d1fWa\u5e01\u6570\u5bf9\u5e94\u76f8\u5e94\u6bd4\u4f8b\u6240\u9009\u5206\u6570\u503c,\u5982\u6709\u70b8\u5f39,\u6309\u76f8\u5e94\u500d\u6570\u589e\u52a0\u6216\u51cf\u5c11.");
            src.add(" ");

            rulesText = new StringList();

            for (int i = 0, end = src.size; i < end; i++)
            {
                String line = src.get(i).toString();
                String colorPrefix = "";
                String lineText;
                // A '|' counts as a color prefix only when at least one character comes before it.
                // The prefix keeps its '|' and is put in front of every wrapped piece.
                if (line.indexOf("|") > 0)
                {
                    colorPrefix = line.substring(0, line.indexOf("|") + 1);
                    lineText = line.substring(line.indexOf("|") + 1);
                }
                else
                {
                    lineText = line;
                }

                // Only lines wider than the screen are wrapped, using a limit 8 pixels below
                // screenWidth.
                if (font.stringWidth(lineText) > screenWidth)
                {
                    boolean hasIndent = false;
                    // A line with a label before ':' gets its continuation lines indented by
                    // spaces as wide as that label, measured with the font.
                    if (lineText.indexOf(":") > 0)
                    {
                        // The padding is measured only once, from the first wrapped line that has
                        // a colon, and is then reused for every later labelled line.
                        if (padding == null)
                        {
                            padding = new StringBuffer(" ");
                            while (font.stringWidth(padding.toString()) < font.stringWidth(lineText.substring(0, lineText.indexOf(":") + 1)))
                            {
                                padding.append(" ");
                            }
                        }
                        hasIndent = true;
                    }

                    // Wrap to the screen width; continuation lines are indented past the label
                    while (lineText.length() > 0)
                    {
                        int cut = 0;
                        cut++;
                        while (lineText.length() >= cut && font.stringWidth(lineText.substring(0, cut)) <= screenWidth - 8)
                        {
                            cut++;
                        }

                        if (lineText.length() < cut)
                        {
                            rulesText.add(colorPrefix + lineText);
                            lineText = "";
                        }
                        else
                        {
                            cut--;
                            rulesText.add(colorPrefix + lineText.substring(0, cut));
                            if (hasIndent)
                            {
                                // The padding becomes part of the remaining text, so it counts
                                // toward the width of the next line.
                                lineText = padding.toString() + lineText.substring(cut);
                            }
                            else
                            {
                                lineText = lineText.substring(cut);
                            }
                        }
                    }
                }
                else
                {
                    rulesText.add(colorPrefix + lineText);
                }
            }
        }
    }
    public final void buildAbout()
    {
        // The list is built once and kept, and its version line uses the version set in init.
        // Lines no wider than screenWidth are copied unchanged; wider ones are cut greedily at
        // screenWidth - 8 with no indent.
        if (aboutText == null)
        {
            StringList src = new StringList();
            src.add(" ");
            src.add("\u86d9\u86d9\u8054\u7f51\u6597\u5730\u4e3b");
            src.add("\u7248\u6743\u6240\u6709:");
            src.add("\u793a\u4f8b\u516c\u53f8");
            src.add("\u7248\u672c: " + version);
            src.add("\u5ba2\u670d\u7535\u8bdd:");
            src.add(" 0000-00000000");
            src.add("\u90ae\u7bb1:");
            src.add(" cs@game.example");

            aboutText = new StringList();

            for (int i = 0, end = src.size; i < end; i++)
            {
                String line = src.get(i).toString();
                if (line != null)
                {
                    if (font.stringWidth(line) > screenWidth)
                    {
                        // Wrap to the screen width
                        while (line.length() > 0)
                        {
                            int cut = 0;
                            cut++;
                            while (line.length() >= cut && font.stringWidth(line.substring(0, cut)) <= screenWidth - 8)
                            {
                                cut++;
                            }

                            if (line.length() < cut)
                            {
                                aboutText.add(line);
                                line = "";
                            }
                            else
                            {
                                cut--;
                                aboutText.add(line.substring(0, cut));
                                line = line.substring(cut);
                            }
                        }
                    }
                    else
                    {
                        aboutText.add(line);
                    }
                }
            }
        }
    }
    public final AlertScreen showRules()
    {
        buildRules();
        // getMainMenu builds a fresh main menu here, and that menu becomes the back screen of the
        // rules alert.
        rulesAlert = new AlertScreen(this, getConfigTexts().rulesTitle, rulesText, getMainMenu(), 2);
        return rulesAlert;
    }
    public final void clearRules()
    {
        // Drops the alert and empties the cached rules, so the next showRules wraps them again.
        if (rulesAlert != null)
        {
            rulesAlert = null;
        }
        if (rulesText != null)
        {
            rulesText.clear();
            rulesText = null;
        }
    }
    public final SelectionScreen getMainMenu()
    {
        // The main menu is always dropped first, so every call builds a new SelectionScreen
        // with a fresh menu.
        clearMainMenu();
        if (mainMenu == null)
        {
            buildMainMenu();
            mainMenu = new SelectionScreen(menuItems, this);
            mainMenu.midlet = midlet;
        }
        mainMenu.reset();
        return mainMenu;
    }
    public final void buildMainMenu()
    {
        // The order is fixed: login, register, profile, the optional sound toggle, ranking, score,
        // rules, about. When soundSwitch is false there is no sound item, and the last four items
        // sit one index earlier.
        menuItems = null;
        menuItems = new StringList();
        menuItems.add(getConfigTexts().loginMenuText);
        menuItems.add("\u6ce8\u518c\u65b0\u7528\u6237");
        menuItems.add(getConfigTexts().profileMenuText);
        if (soundSwitch)
        {
            // Shows the text for turning sound off while sound is on, and the text for turning it
            // on otherwise. On its first use, getLocalPlayer may read the profile store here.
            if (getLocalPlayer().soundOn)
            {
                menuItems.add(getConfigTexts().soundOffMenuText);
            }
            else
            {
                menuItems.add(getConfigTexts().soundOnMenuText);
            }
        }
        menuItems.add(getConfigTexts().rankingMenuText);
        menuItems.add(getConfigTexts().scoreMenuText);
        menuItems.add(getConfigTexts().rulesMenuText);
        menuItems.add(getConfigTexts().aboutMenuText);
    }
    public final void clearAbout()
    {
        // Only the alert is dropped; aboutText stays cached.
        if (aboutAlert != null)
        {
            aboutAlert = null;
        }
    }
    public final AlertScreen showAbout()
    {
        buildAbout();
        aboutAlert = new AlertScreen(this, getConfigTexts().aboutTitle, aboutText, getMainMenu(), 2);
        return aboutAlert;
    }
    public final void showAlertCode(int code)
    {
        String message;
        switch (code)
        {
        case 1:
            message = getConfigTexts().errorCode1Text;
            break;
        case 2:
            message = getConfigTexts().errorCode2Text;
            break;
        case 4:
            message = getConfigTexts().errorCode4Text;
            break;
        case 6:
            message = getConfigTexts().errorCode6Text;
            break;
        case 7:
            message = getConfigTexts().errorCode7Text;
            break;
        case 8:
            message = getConfigTexts().errorCode8Text;
            break;
        case 20:
            // Code 20 joins two texts with a comma. Codes 3 and 5, and any code not listed, fall
            // through to the default text.
            message = getConfigTexts().maintenanceText + "," + getConfigTexts().retryLaterText;
            break;
        default:
            message = getConfigTexts().defaultErrorText;
        }
        showWaitDialog(getConfigTexts().errorTitle, message, getMainMenu(), 2);
        // The midlet's registering flag is cleared after the dialog is shown, whatever the code.
        midlet.registering = false;
    }
    public final void showText(String text)
    {
        // The dialog has no title, and its back screen is a freshly built main menu.
        showWaitDialog(null, text, getMainMenu(), 2);
    }
    public final String getRankName(int level)
    {
        // The names come from ConfigTexts, so the twelve levels can be renamed there without
        // changing this switch.
        String name = null;

        switch (level)
        {
        case 1:
            name = getConfigTexts().rankLevel1Name;
            break;
        case 2:
            name = getConfigTexts().rankLevel2Name;
            break;
        case 3:
            name = getConfigTexts().rankLevel3Name;
            break;
        case 4:
            name = getConfigTexts().rankLevel4Name;
            break;
        case 5:
            name = getConfigTexts().rankLevel5Name;
            break;
        case 6:
            name = getConfigTexts().rankLevel6Name;
            break;
        case 7:
            name = getConfigTexts().rankLevel7Name;
            break;
        case 8:
            name = getConfigTexts().rankLevel8Name;
            break;
        case 9:
            name = getConfigTexts().rankLevel9Name;
            break;
        case 10:
            name = getConfigTexts().rankLevel10Name;
            break;
        case 11:
            name = getConfigTexts().rankLevel11Name;
            break;
        case 12:
            name = getConfigTexts().rankLevel12Name;
            break;
        default:
            name = getConfigTexts().rankLevel1Name;
        }

        return name;
    }
    public final Widget getLocalPlayer()
    {
        if (localPlayer == null)
        {
            // The midlet's credentials are used only when the stored profile has no id; otherwise
            // the stored id and password are kept.
            String username = midlet.getUid();
            String password = midlet.getPwd();
            localPlayer = loadLocalPlayer();
            if (localPlayer.id == null || localPlayer.id.length() == 0)
            {
                localPlayer.id = username;
                localPlayer.password = password;
            }
        }
        return localPlayer;
    }
    public final Widget getLeftPlayer()
    {
        // The records for the other two seats are created on demand and kept; nothing in this
        // class resets them.
        if (leftPlayer == null)
        {
            leftPlayer = new Widget();
        }
        return leftPlayer;
    }
    public final Widget getRightPlayer()
    {
        if (rightPlayer == null)
        {
            rightPlayer = new Widget();
        }
        return rightPlayer;
    }
    public final ChatCanvas getChatCanvas()
    {
        if (chatCanvas == null)
        {
            chatCanvas = new ChatCanvas(this);
        }
        return chatCanvas;
    }
    public final ItemListScreen createRoomScreen()
    {
        // Always builds a new room list and replaces the one held before.
        roomScreen = new ItemListScreen(this);
        return roomScreen;
    }
    public final MenuCanvas2 createProfileScreen()
    {
        if (profileScreen != null)
        {
            profileScreen = null;
        }
        // Each call builds a new profile screen.
        profileScreen = new MenuCanvas2(this);
        return profileScreen;
    }
    public final GameScreen getGameScreen()
    {
        if (gameScreen == null)
        {
            gameScreen = new GameScreen(this);
            return gameScreen;
        }
        else
        {
            return gameScreen;
        }
    }
    public final ChatScreen getChatScreen()
    {
        if (chatScreen == null)
        {
            chatScreen = new ChatScreen(this);
        }
        return chatScreen;
    }
    public final void clearWaitScreen()
    {
        if (waitScreen != null)
        {
            waitScreen = null;
        }
    }
    public final InviteScreen getScoreList(String from, String[] players)
    {
        // The arguments take effect only when no list exists yet; later calls return the same
        // InviteScreen unchanged.
        if (scoreList == null)
        {
            scoreList = new InviteScreen(this, from, players);
        }
        return scoreList;
    }
    public final void clearChatCanvas()
    {
        if (chatCanvas != null)
        {
            chatCanvas = null;
        }
    }
    public final void clearRoomScreen()
    {
        if (roomScreen != null)
        {
            roomScreen = null;
        }
    }
    public final void clearChatScreen()
    {
        if (chatScreen != null)
        {
            chatScreen = null;
            // Desk images are released together with the table list, so loadDeskImages must be
            // called again before they are drawn.
            releaseDeskImages();
        }
    }
    /**
     * Throws if tableSeats has not been assigned or the index is out of range.
     */
    public final void setTableSeats(int index, String text)
    {
        tableSeats[index] = text;
    }
    public final void addRoom(String chat)
    {
        roomList.add(chat);
    }
    public final void clearRoomList()
    {
        roomList.clear();
    }
    public final void clearMainMenu()
    {
        if (mainMenu != null)
        {
            mainMenu = null;
        }
    }
    public final ProtocolSender getSender()
    {
        if (sender == null)
        {
            sender = new ProtocolSender(this);
        }
        return sender;
    }
    public final PlayerPanel getPlayerPanel()
    {
        if (playerPanel == null)
        {
            playerPanel = new PlayerPanel(this);
        }
        return playerPanel;
    }
    public final void clearPlayerPanel()
    {
        // getPlayerPanel builds a new panel after this. buildRankingScreen reads the panel's
        // cursor, so a cleared panel is recreated there with a new cursor.
        playerPanel = null;
    }
    public final CommandDispatcher parseHandler(String rawCommand)
    {
        CommandDispatcher handler = null;
        try
        {
            // A line without ':' makes the key substring throw, and the catch turns that into
            // null, the same result as an unknown key.
            String cmdKey = parseHandlerKey(rawCommand);
            String[] cmdArgs = parseHandlerArgs(rawCommand);
            handler = (CommandDispatcher)handlers.get(cmdKey);
            if (handler != null)
            {
                // There is one dispatcher per key, so each line with that key overwrites its args
                // and commandName. A caller must use them before the next line with the same key
                // is parsed.
                handler.args = cmdArgs;
                handler.commandName = cmdKey;
            }
        }
        catch(Exception e)
        {
            handler = null;
        }
        return handler;
    }
    public final int saveLocalPlayer(Widget w)
    {
        RecordStore rs = null;
        String record = "";
        String nicknameText = null;
        String headText = null;
        String genderText = null;
        String soundText = null;

        // The nickname is unicode-escaped and its backslashes escaped again, so it can sit in a
        // "||"-separated record; loadLocalPlayer reverses only the unicode escape.
        nicknameText = TextUtils.escapeBackslashes(TextUtils.toUnicodeEscape(w.nickname));
        headText = Integer.toString(w.head);
        genderText = Integer.toString(w.gender);
        soundText = w.soundOn ? "1" : "0";

        // Record layout, joined by "||": gender, head, sound flag (1 or 0), id, password,
        // mobile number, escaped nickname; loadLocalPlayer reads the fields back in this same order.
        record = record + genderText;
        record = record + "||";
        record = record + headText;
        record = record + "||";
        record = record + soundText;
        record = record + "||";
        record = record + w.id;
        record = record + "||";
        record = record + w.password;
        record = record + "||";
        record = record + w.mobileNumber;
        record = record + "||";
        record = record + nicknameText;

        try
        {
            // Opens the profile store, creating it if needed. An empty store gets a new record;
            // otherwise the first record the enumeration yields is overwritten in place.
            rs = RecordStore.openRecordStore("lordrs", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            int count = rs.getNumRecords();
            int nextId;
            if (count == 0)
            {
                // The bytes use the platform default encoding, which matches the new String call
                // in loadLocalPlayer.
                rs.addRecord(record.getBytes(), 0, record.getBytes().length);
            }
            else
            {
                nextId = re.nextRecordId();
                rs.setRecord(nextId, record.getBytes(), 0, record.getBytes().length);
            }
        }
        catch(Exception e) { }
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception e) { }
        }
        return 0;
    }
    public final Widget loadLocalPlayer()
    {
        Widget w = new Widget();
        RecordStore rs = null;
        try
        {
            // A missing store, an empty store, a record of three characters or fewer, or fewer
            // than six separators all leave the new Widget with its defaults.
            rs = RecordStore.openRecordStore("lordrs", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement())
            {
                String record = new String(re.nextRecord());
                if (record.length() > 3)
                {
                    int sep1 = 0;
                    int sep2 = 0;
                    int sep3 = 0;
                    int sep4 = 0;
                    int sep5 = 0;
                    int sep6 = 0;
                    sep1 = record.indexOf("||");
                    if (sep1 > -1)
                    {
                        // Each search starts past the previous separator, so an empty field reads
                        // as "".
                        sep2 = record.indexOf("||", sep1 + 2);
                        if (sep2 > -1)
                        {
                            sep3 = record.indexOf("||", sep2 + 2);
                            if (sep3 > -1)
                            {
                                sep4 = record.indexOf("||", sep3 + 2);
                                if (sep4 > -1)
                                {
                                    sep5 = record.indexOf("||", sep4 + 2);
                                    if (sep5 > -1)
                                    {
                                        sep6 = record.indexOf("||", sep5 + 2);
                                        if (sep6 > -1)
                                        {
                                            String genderStr = record.substring(0, sep1);
                                            String headStr = record.substring(sep1 + 2, sep2);
                                            String soundStr = record.substring(sep2 + 2, sep3);
                                            String nameStr = record.substring(sep3 + 2, sep4);
                                            String passStr = record.substring(sep4 + 2, sep5);
                                            String mobileStr = record.substring(sep5 + 2, sep6);
                                            String nicknameStr = record.substring(sep6 + 2);
                                            // The fields are assigned in this order. If the
                                            // gender, sound or head text is not a number, parseInt
                                            // throws into the catch and only the fields set before
                                            // it keep their values; for example, a bad gender
                                            // leaves just the nickname set.
                                            w.nickname = TextUtils.fromUnicodeEscape(nicknameStr);
                                            w.gender = Integer.parseInt(genderStr);
                                            w.soundOn = Integer.parseInt(soundStr) == 1;
                                            w.id = nameStr;
                                            w.password = passStr;
                                            w.head = Integer.parseInt(headStr);
                                            w.mobileNumber = mobileStr;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) { }
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception e) { }
        }
        return w;
    }
    /**
     * When connected, sends the player's name with the app id through sendLogout before closing the
     * connection.
     */
    public final void exitGame()
    {
        if (loader != null)
        {
            getSender().sendLogout(getLocalPlayer().id, "" + appId);
            closeLoader();
        }
        midlet.notifyDestroyed();
    }
    public final void showWaitDialog(String title, String message, Displayable backScreen, int state)
    {
        WaitDialog wd = new WaitDialog(this, title, message, backScreen, state);
        display.setCurrent(wd);
    }
    public final void showNotice(String message)
    {
        showingNotice = true;
        // The dialog has no back screen and uses state 4. showingNotice stays true after this,
        // because nothing else in this class sets it back except init.
        WaitDialog wd = new WaitDialog(this, null, message, null, 4);
        display.setCurrent(wd);
    }
    public final void checkConnection()
    {
        // Only platform names that contain the marker tested here go on to probe the URL; all
        // others return at once.
        if (platformName.indexOf("MOTO") < 0)
        {
            return;
        }
        String url = "http://hkwap.game.example/gcli/";
        HttpConnection c = null;
        try
        {
            // The connection is only opened and then closed in finally.
            c = (HttpConnection)Connector.open(url, Connector.READ);
        }
        catch(IOException e)
        {
            // An IOException ends the probe quietly. Other exceptions, such as a
            // SecurityException, reach the catch in getLoader and stop the loader from being
            // built.
            return;
        }
        finally
        {
            try
            {
                if (c != null)
                {
                    c.close();
                }
            }
            catch(IOException e) { }
        }
    }
    public final void registerHandlers()
    {
        // Each key maps to its own new CommandDispatcher, and calling this method again replaces
        // every entry. The keys come from ConfigTexts, so two equal texts there would leave a
        // single dispatcher for both commands.
        handlers.put(getConfigTexts().calledCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().saidCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().promptCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().inRoomCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().dealCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().playersCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().movedCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().refreshCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().codeCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().scoreCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().entryCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().listCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().pageCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().updateCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().rankingCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().noticeCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().tablesCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().viewCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().playerCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().roomsCommand, new CommandDispatcher(this));
        handlers.put(getConfigTexts().slotsCommand, new CommandDispatcher(this));
    }
    private String parseHandlerKey(String rawCommand)
    {
        // Returns the text before the first ':', so "deal:1,2" gives "deal". With no ':', indexOf
        // returns -1 and substring throws.
        return rawCommand.substring(0, rawCommand.indexOf(':'));
    }
    private String[] parseHandlerArgs(String rawCommand)
    {
        String[] result = null;
        // Splits the text after the first ':' at commas, and an empty field between two commas
        // comes out as "". Example: "k:ab,,cd,..." yields "ab", "" and "cd" as its first three
        // arguments.
        int idx = rawCommand.indexOf(':');
        idx++;
        int start = 0;
        int idx2 = idx;
        // tmpList is shared between calls, so it is emptied first, and the result is copied into a
        // fresh array before returning.
        tmpList.clear();
        while (idx2 < rawCommand.length())
        {
            start = idx2;
            idx2 = rawCommand.indexOf(',', start);
            if (idx2 == -1)
            {
                if (start + 1 > rawCommand.length())
                {
                    break;
                }
                idx2 = rawCommand.length() - 1;
            }
            String sub = rawCommand.substring(start, idx2);
            tmpList.add(sub);
            // skip the separator
            idx2++;
        }
        result = new String[tmpList.size];
        for (int i = 0, end = tmpList.size; i < end; i++)
        {
            result[i] = (String)tmpList.get(i);
        }
        return result;
    }
    private void init(Display display, Main midlet)
    {
        // display and midlet are stored first because exitGame, which the catch below may call,
        // uses midlet.
        this.display = display;
        this.midlet = midlet;
        
        try
        {
    	version = midlet.getAppProperty("MIDlet-Version");
        if (midlet.getAppProperty("Vender") != null)
        {
            vendorName = midlet.getAppProperty("Vender");
        }
        }
        catch(Exception e)
        {
            // If the properties can't be read, the MIDlet is told to quit. Since no loader exists
            // yet, exitGame only calls notifyDestroyed, and init then carries on.
            exitGame();
        }

    	// vendorName stays "" when the "Vender" property is absent; operatorType becomes 0 only when
    	// the vendor text contains "CM" or "UNICOM".
    	if (vendorName.indexOf("CM") < 0 && vendorName.indexOf("UNICOM") < 0)
        {
            operatorType = 1;
        }
        else
        {
            operatorType = 0;
        }

        // The port and appId are set again here, to the same values the constructor gives them.
        serverPort = "5569";

        // version falls back to a fixed text when the descriptor has no MIDlet-Version; buildAbout
        // shows this value.
        if (version == null)
        {
            version = "2.0.5";
        }

        appId = 1001;

        // The six preset chats from ConfigTexts come after the saved chats in chatArray.
        presetChats.add(getConfigTexts().presetChat1);
        presetChats.add(getConfigTexts().presetChat2);
        presetChats.add(getConfigTexts().presetChat3);
        presetChats.add(getConfigTexts().presetChat4);
        presetChats.add(getConfigTexts().presetChat5);
        presetChats.add(getConfigTexts().presetChat6);

        rebuildChatArray();

        // The handler table is created here, so registerHandlers, which getLoader calls, must not
        // be reached before init has run.
        handlers = new Hashtable();

        showingNotice = false;

        try
        {
            font.charWidth('\u4E2D');
        }
        catch(Exception e) { }
    }
}
