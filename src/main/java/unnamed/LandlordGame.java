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
    public LandlordGame instance;
    public int operatorType;
    public int tableIndex;
    public int gameState;
    public int seatIndex;
    public int turnIndex;
    public int cmdBack;
    public int cmdOk;
    public int cmdPass;
    public int cmdPlay;
    public String serverHost;
    public String serverPort;
    public String platformName;
    public String vendorName;
    public String version;
    public int appId;
    public String pendingMessage;
    public String pendingTitle;
    public String pendingText;
    public boolean connected;
    public StringList menuItems;
    public String[] menuTexts;
    public StringList chatLog;
    public String[] chatArray;
    public StringList recentChats;
    public StringList savedChats;
    public Font font;
    public Widget localPlayer;
    public boolean showingNotice;
    public Main midlet;
    public boolean allowRegister;
    public int cardSize;
    public Image cardImage;
    public Image lordImage;
    public Image playBgImage;
    public Image headImage;
    public Image arrowImage;
    public Image chatFlagImage;
    public Image numberImage;
    public Image boomImage;
    public Image handImage;
    public int deskX;
    public int deskY;
    public int deskW;
    public int deskH;
    public int deskGapX;
    public int deskGapY;
    public int rowCount;
    public int colCount;
    public int scale;
    public int cardW;
    public int numW;
    public int cardH;
    public int headY;
    public int cardColW;
    public int cardRowH;
    public int fontHeight;
    public Image deskImage;
    public Image waitImage;
    public Image scrollImage;
    public Image roomImage;
    public Image seatFlagImage;
    public int marginX;
    public int marginY;
    public int gapX;
    public int lineH;
    public int rowH;
    public int boxW;
    public int boxH;
    public int btnW;
    public int btnH;
    public int btnGap;
    public String playerName;
    public String roomName;
    public String password;
    public String nickname;
    public String msgText;
    public String tipText;
    public String noteText;
    public String labelText;
    public Display display;
    public NetworkLoader loader;
    public ScreenController menuScreen;
    public GameScreen gameScreen;
    public ChatCanvas settingsScreen;
    public AlertScreen alertScreen;
    public ConfigTexts configTexts;
    private Widget selfInfo;
    private Widget otherInfo;
    private ProtocolSender dataStore;
    private Hashtable handlers;
    private StringList tmpList;
    private SelectionScreen tableScreen;
    private SplashCanvas scoreScreen;
    private ItemListScreen rulesScreen;
    private ChatScreen chatScreen;
    private AlertScreen helpAlert;
    private AlertScreen aboutAlert;
    private MenuCanvas2 rankScreen;
    private PlayerPanel playerPanel;
    private InviteScreen inviteScreen;
    public int screenState;
    private StringList rulesText;
    private StringList aboutText;
    static
    {
        Font.getFont(0, 0, 0);
    }
    /**
     * Field defaults are set before init runs, because init reads savedChats and the font and
     * calls rebuildChatArray.
     */
    public LandlordGame (Display disp, Main w)
    {
        instance = null;
        operatorType = 0;
        tableIndex = 0;
        gameState = 0;
        seatIndex = 0;
        turnIndex = 0;
        cmdBack = 100;
        cmdOk = 102;
        cmdPass = 103;
        cmdPlay = 104;
        serverHost = "fl2.game.example";
        serverPort = "5569";
        vendorName = "";
        appId = 1001;
        pendingMessage = null;
        pendingTitle = null;
        pendingText = null;
        connected = false;
        menuTexts = null;
        chatLog = new StringList();
        chatArray = null;
        recentChats = new StringList(5);
        savedChats = new StringList();
        font = Font.getFont(32, 0, 8);
        localPlayer = null;
        showingNotice = false;
        midlet = null;
        allowRegister = true;
        cardSize = 8;
        deskX = 0;
        deskY = 0;
        deskW = 0;
        deskH = 0;
        deskGapX = 0;
        deskGapY = 0;
        rowCount = 5;
        colCount = 3;
        scale = 1;
        cardH = 31;
        fontHeight = 16;
        deskImage = null;
        waitImage = null;
        scrollImage = null;
        roomImage = null;
        seatFlagImage = null;
        marginX = 6;
        marginY = 4;
        gapX = 6;
        lineH = 11;
        rowH = 12;
        boxW = 51;
        boxH = 12;
        btnW = 31;
        btnH = 30;
        btnGap = 16;
        playerName = "";
        roomName = "";
        password = "";
        nickname = "";
        msgText = "";
        tipText = "";
        noteText = "";
        labelText = "";
        display = null;
        loader = null;
        menuScreen = null;
        gameScreen = null;
        settingsScreen = null;
        alertScreen = null;
        selfInfo = null;
        otherInfo = null;
        dataStore = null;
        tmpList = new StringList();
        tableScreen = null;
        scoreScreen = null;
        rulesScreen = null;
        chatScreen = null;
        helpAlert = null;
        aboutAlert = null;
        rankScreen = null;
        playerPanel = null;
        inviteScreen = null;
        screenState = 0;
        instance = this;
        init(disp, w);
        platformName = "NOKIA_S40_208X208";
        initSounds();
    }
    /**
     * Slices the sprite sheets into cells: 13 card columns by 5 rows, and number glyphs one tenth
     * of the strip wide; if an image has not been loaded yet, the exception is swallowed and the
     * sizes keep their earlier values.
     */
    public final void initLayout()
    {
        deskX = 28;
        deskY = 39;
        deskW = 153;
        deskH = 39;
        deskGapX = 94;
        deskGapY = 115;
        rowCount = 5;
        colCount = 5;
        try
        {
            cardColW = cardImage.getWidth() / 13;
            cardRowH = cardImage.getHeight() / 5;
            scale = 12;
            numW = numberImage.getWidth() / 10;
            cardW = numberImage.getHeight();
            // The head row sits 5 pixels below the head image, measured from deskY.
            headY = deskY + headImage.getHeight() + 5;
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }
    public final boolean isSupported()
    {
        return true;
    }
    public final void setSmallLayout()
    {
        marginX = 6;
        marginY = 4;
        gapX = 6;
        lineH = 13;
        rowH = 7;
        boxW = 45;
        boxH = 7;
        btnW = 28;
        btnH = 23;
        btnGap = 20;
    }
    public final void releaseCardScreen()
    {
        if (gameScreen != null)
        {
            gameScreen = null;
        }
        System.gc();
    }
    public final ScreenController getMenuScreen()
    {
        if (menuScreen == null)
        {
            menuScreen = new ScreenController(this);
        }
        return menuScreen;
    }
    /**
     * Returns to a new table screen and drops the settings, chat, rules and game screens; the
     * network loader is closed first.
     */
    public final void resetGame()
    {
        clearSettingsScreen();
        closeLoader();
        clearChatScreen();
        System.gc();
        display.setCurrent(getTableScreen());
        screenState = 0;
        getTableScreen().reset();
        clearRulesScreen();
        releaseCardScreen();
    }
    public final ConfigTexts getConfigTexts()
    {
        if (configTexts == null)
        {
            configTexts = new ConfigTexts();
        }
        return configTexts;
    }
    /**
     * Fixed Nokia soft-key and navigation key codes for this platform build.
     */
    public final int getSoftKeyLeft()
    {
        return -6;
    }
    public final int getSoftKeyRight()
    {
        return -7;
    }
    public final int getKeyUp()
    {
        return -3;
    }
    public final int getKeyDown()
    {
        return -4;
    }
    public final int getKeyLeft()
    {
        return -1;
    }
    public final int getKeyRight()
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
        // The name runs from the second character up to ".mid", so "/win.mid" plays "win"; a name
        // without ".mid" makes indexOf return -1 and substring throws.
        String name = fileName.substring(1, fileName.indexOf(".mid"));
        sound.play(name, 1);
    }
    public final AlertScreen buildScoreScreen(String countText, String modeText, String[] entries)
    {
        StringList list = new StringList();
        list.add(" ");
        list.add("FF0000|" + instance.getConfigTexts().rankColumnTitle + "    " + instance.getConfigTexts().nameColumnTitle + "      " + (instance.getPlayerPanel().cursor == 1 ? instance.getConfigTexts().altScoreColumnTitle : instance.getConfigTexts().scoreColumnTitle));

        // The entries are flat groups of four per row: name, gift, score, level; count and mode
        // are decimal text and throw NumberFormatException otherwise.
        int count = Integer.parseInt(countText);
        int mode = Integer.parseInt(modeText);
        int i;
        if (count > 0)
        {
            // When mode is not 0 the first group is the player's own entry, so the table starts at
            // row 1 and shows row numbers unchanged; with mode 0 it shows row + 1.
            i = mode == 0 ? 0 : 1;
            for (int row = i, end = count; row < end; row++)
            {
                String name = entries[row * 4].trim();
                String gift = entries[row * 4 + 1].trim();
                gift = TextUtils.fromUnicodeEscape(gift);
                String score = entries[row * 4 + 2].trim();
                String level = entries[row * 4 + 3].trim();
                level = instance.getRankName(Integer.parseInt(level));
                String line = "";
                String numText = Integer.toString(mode == 0 ? row + 1 : row).trim();
                line = line + numText;
                // Pads with two spaces per missing character, so the shorter the number and name,
                // the wider the gap; a number and name of 10 characters or more get none.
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
                list.add("FF0000|" + instance.getConfigTexts().myRankTitle);
                name = entries[0].trim();
                String score = entries[2].trim();
                // getRankName maps any unknown number to the first rank name.
                String level = entries[3].trim();
                level = instance.getRankName(Integer.parseInt(level));
                String numText = "";
                numText = numText + Integer.toString(mode);
                // One fewer space once the rank has two digits, so the names line up.
                line = mode >= 10 ? numText + "   " : numText + "    ";
                line = line + name;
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
            list.add("");
            list.add(instance.getConfigTexts().emptyRankText);
        }
        list.add(" ");
        String title;
        switch (instance.getPlayerPanel().cursor)
        {
        case 0:
            title = instance.getConfigTexts().rankTitleType0;
            break;
        case 1:
            title = instance.getConfigTexts().rankTitleType1;
            break;
        case 2:
            title = instance.getConfigTexts().rankTitleType2;
            break;
        case 3:
            title = instance.getConfigTexts().rankTitleType3;
            break;
        default:
            title = instance.getConfigTexts().rankTitleDefault;
            break;
        }
        AlertScreen alert = new AlertScreen(instance, title, list, instance.getPlayerPanel(), 2);
        return alert;
    }
    public final void setFullScreen(Canvas canvas)
    {
        canvas.setFullScreenMode(true);
    }
    public final void addChat(String chat)
    {
        // Keeps at most five recent chats: the oldest, at index 4, is dropped before the new one
        // goes to the front.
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
        saveChats(recentChats);
        rebuildChatArray();
    }
    public final void rebuildChatArray()
    {
        // The recent list is reread from the record store, so the order that saveChats wrote is
        // what callers see.
        recentChats = loadChats();
        int n1 = recentChats.size;
        int n2 = savedChats.size;
        // Recent chats come first, then the preset chats; for 2 recent and 6 presets the array
        // holds 8 entries, with the presets at 2 to 7.
        chatArray = new String[n1 + n2];
        int i = 0;
        for (int pos = i, end = pos + n1; pos < end; pos++)
        {
            int slot = pos;
            chatArray[slot] = (String)recentChats.get(slot - i);
        }
        i += n1;
        for (int pos = i, end = pos + n2; pos < end; pos++)
        {
            int slot = pos;
            chatArray[slot] = (String)savedChats.get(slot - i);
        }
    }
    public final int saveChats(StringList lst)
    {
        int idx = 0;
        byte[] arr = null;
        RecordStore rs = null;
        try
        {
            // The store is deleted and recreated so it always holds one record, id 1, which
            // loadChats reads directly.
            RecordStore.deleteRecordStore("chatrs");
        }
        catch(Exception e) { }
        try
        {
            rs = RecordStore.openRecordStore("chatrs", true);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bo);
            // Format: an int count followed by that many UTF strings; loadChats reads the same
            // layout.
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
            // The store is opened without create, so on first run this throws and an empty list is
            // returned.
            rs = RecordStore.openRecordStore("chatrs", false);
            arr = rs.getRecord(1);
            ByteArrayInputStream bi = new ByteArrayInputStream(arr);
            DataInputStream din = new DataInputStream(bi);
            int count = din.readInt();
            // A truncated record ends the loop in the catch, keeping the strings read so far.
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
    /**
     * Created on first use; if construction or start throws, loader stays null and null is
     * returned, so callers must check.
     */
    public final NetworkLoader getLoader()
    {
        if (loader == null)
        {
            try
            {
                checkConnection();
                loader = new NetworkLoader(serverHost, serverPort, this);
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
            loader.stop();
            loader = null;
            System.gc();
        }
    }
    public final AlertScreen showWrappedMessage(int mode, String content, Displayable backScreen)
    {
        StringList lines = new StringList();
        // Greedy wrap: j grows until the prefix is wider than tableIndex - 10 pixels, then steps
        // back one; the loop relies on at least one character fitting, since otherwise nothing is
        // taken off content.
        while (content.length() > 0)
        {
            int j = 0;
            j++;
            while (content.length() >= j && instance.font.stringWidth(content.substring(0, j)) <= instance.tableIndex - 10)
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
        if (alertScreen != null)
        {
            alertScreen.lines = lines;
            alertScreen.parent = backScreen;
            // When alertScreen is reused, modes other than 1 and 2 keep its old commands; when it
            // is new, they return null.
            switch (mode)
            {
            case 1:
                alertScreen.updateSoftKeys(instance.cmdPlay);
                break;
            case 2:
                // The two command codes are combined with a bitwise OR; 102 | 103 is 103, so the
                // result equals cmdPass.
                alertScreen.updateSoftKeys(instance.cmdOk | instance.cmdPass);
                break;
            }
            alertScreen.resetScroll();
            result = alertScreen;
        }
        else
        {
            switch (mode)
            {
            case 1:
                result = alertScreen = new AlertScreen(instance, instance.getConfigTexts().messageTitle, lines, backScreen, instance.cmdPlay, true);
                break;
            case 2:
                result = alertScreen = new AlertScreen(instance, instance.getConfigTexts().messageTitle, lines, backScreen, instance.cmdOk | instance.cmdPass, true);
                break;
            default:
                result = null;
            }
        }
        return result;
    }
    public final void loadImages()
    {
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
     * Maps screenState to a screen: 0 table, 1 and 6 score screens with different titles, 2 chat,
     * 3 and 4 the game screen, 5 rules; any other value gives null.
     */
    public final Displayable getCurrentScreen()
    {
        Displayable result;
        switch (screenState)
        {
        case 0:
            result = getTableScreen();
            break;
        case 1:
            result = getScoreScreen(instance.getConfigTexts().splashTitleState1);
            break;
        case 2:
            result = getChatScreen();
            break;
        case 3:
        case 4:
            result = getGameScreen();
            break;
        case 5:
            result = createRulesScreen();
            break;
        case 6:
            result = getScoreScreen(instance.getConfigTexts().splashTitleState6);
            break;
        default:
            result = null;
        }
        return result;
    }
    /**
     * Only the table, rules and chat screens change the state; any other screen leaves screenState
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
    /**
     * Always creates a new SplashCanvas, so the title passed in always takes effect.
     */
    public final SplashCanvas getScoreScreen(String title)
    {
        if (scoreScreen != null)
        {
            scoreScreen = null;
        }
        if (scoreScreen == null)
        {
            scoreScreen = new SplashCanvas(this, title);
        }
        return scoreScreen;
    }
    public final void buildRules()
    {
        StringBuffer padding = null;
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
                // tableIndex.
                if (instance.font.stringWidth(lineText) > instance.tableIndex)
                {
                    boolean hasIndent = false;
                    if (lineText.indexOf(":") > 0)
                    {
                        // The padding width is measured once, from the first wide line with a ':'
                        // label, and that same padding is reused for every later line.
                        if (padding == null)
                        {
                            padding = new StringBuffer(" ");
                            while (instance.font.stringWidth(padding.toString()) < instance.font.stringWidth(lineText.substring(0, lineText.indexOf(":") + 1)))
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
                        while (lineText.length() >= cut && instance.font.stringWidth(lineText.substring(0, cut)) <= instance.tableIndex - 8)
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
                                // The continuation text starts with the padding, so later wrapped
                                // pieces line up under the text after the label.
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
                    if (instance.font.stringWidth(line) > instance.tableIndex)
                    {
                        // Wrap to the screen width
                        while (line.length() > 0)
                        {
                            int cut = 0;
                            cut++;
                            while (line.length() >= cut && instance.font.stringWidth(line.substring(0, cut)) <= instance.tableIndex - 8)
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
        helpAlert = new AlertScreen(this, instance.getConfigTexts().rulesTitle, rulesText, instance.getTableScreen(), 2);
        return helpAlert;
    }
    public final void clearRules()
    {
        if (helpAlert != null)
        {
            helpAlert = null;
        }
        if (rulesText != null)
        {
            rulesText.clear();
            rulesText = null;
        }
    }
    public final SelectionScreen getTableScreen()
    {
        // The table screen is always dropped first, so every call builds a new SelectionScreen
        // with a fresh menu.
        clearTableScreen();
        if (tableScreen == null)
        {
            buildRegisterMenu();
            tableScreen = new SelectionScreen(menuItems, this);
            tableScreen.game = midlet;
        }
        tableScreen.reset();
        return tableScreen;
    }
    public final void buildRegisterMenu()
    {
        menuItems = null;
        menuItems = new StringList();
        menuItems.add(instance.getConfigTexts().menuFirst);
        menuItems.add("\u6ce8\u518c\u65b0\u7528\u6237");
        menuItems.add(instance.getConfigTexts().menuThird);
        if (allowRegister)
        {
            // getLocalPlayer may load the player from the record store on first use.
            if (instance.getLocalPlayer().visible)
            {
                menuItems.add(instance.getConfigTexts().menuToggleOn);
            }
            else
            {
                menuItems.add(instance.getConfigTexts().menuToggleOff);
            }
        }
        menuItems.add(instance.getConfigTexts().menuFifth);
        menuItems.add(instance.getConfigTexts().menuSixth);
        menuItems.add(instance.getConfigTexts().menuSeventh);
        menuItems.add(instance.getConfigTexts().menuEighth);
    }
    public final void clearAlert()
    {
        if (aboutAlert != null)
        {
            aboutAlert = null;
        }
    }
    public final AlertScreen showAbout()
    {
        buildAbout();
        aboutAlert = new AlertScreen(this, instance.getConfigTexts().aboutTitle, aboutText, instance.getTableScreen(), 2);
        return aboutAlert;
    }
    public final void showAlertCode(int code)
    {
        String message;
        switch (code)
        {
        case 1:
            message = instance.getConfigTexts().errorCode1Text;
            break;
        case 2:
            message = instance.getConfigTexts().errorCode2Text;
            break;
        case 4:
            message = instance.getConfigTexts().errorCode4Text;
            break;
        case 6:
            message = instance.getConfigTexts().errorCode6Text;
            break;
        case 7:
            message = instance.getConfigTexts().errorCode7Text;
            break;
        case 8:
            message = instance.getConfigTexts().errorCode8Text;
            break;
        case 20:
            message = instance.getConfigTexts().errorCode20First + "," + instance.getConfigTexts().errorCode20Second;
            break;
        default:
            message = instance.getConfigTexts().defaultErrorText;
        }
        showWaitDialog(instance.getConfigTexts().errorTitle, message, getTableScreen(), 2);
        midlet.registering = false;
    }
    public final void showText(String text)
    {
        showWaitDialog(null, text, getTableScreen(), 2);
    }
    /**
     * Accepts 1 to 12; any other value falls back to the first rank name.
     */
    public final String getRankName(int gameType)
    {
        String name = null;

        switch (gameType)
        {
        case 1:
            name = instance.getConfigTexts().rankLevel1Name;
            break;
        case 2:
            name = instance.getConfigTexts().rankLevel2Name;
            break;
        case 3:
            name = instance.getConfigTexts().rankLevel3Name;
            break;
        case 4:
            name = instance.getConfigTexts().rankLevel4Name;
            break;
        case 5:
            name = instance.getConfigTexts().rankLevel5Name;
            break;
        case 6:
            name = instance.getConfigTexts().rankLevel6Name;
            break;
        case 7:
            name = instance.getConfigTexts().rankLevel7Name;
            break;
        case 8:
            name = instance.getConfigTexts().rankLevel8Name;
            break;
        case 9:
            name = instance.getConfigTexts().rankLevel9Name;
            break;
        case 10:
            name = instance.getConfigTexts().rankLevel10Name;
            break;
        case 11:
            name = instance.getConfigTexts().rankLevel11Name;
            break;
        case 12:
            name = instance.getConfigTexts().rankLevel12Name;
            break;
        default:
            name = instance.getConfigTexts().rankLevel1Name;
        }

        return name;
    }
    public final Widget getLocalPlayer()
    {
        if (localPlayer == null)
        {
            String username = midlet.getUid();
            String password = midlet.getPwd();
            // Saved credentials take priority; the MIDlet's user name and password fill in only
            // when no name was stored.
            localPlayer = loadLocalPlayer();
            if (localPlayer.text == null || localPlayer.text.length() == 0)
            {
                localPlayer.text = username;
                localPlayer.hint = password;
            }
        }
        return localPlayer;
    }
    public final Widget getSelfInfo()
    {
        if (selfInfo == null)
        {
            selfInfo = new Widget();
        }
        return selfInfo;
    }
    public final Widget getOtherInfo()
    {
        if (otherInfo == null)
        {
            otherInfo = new Widget();
        }
        return otherInfo;
    }
    public final ChatCanvas getSettingsScreen()
    {
        if (settingsScreen == null)
        {
            settingsScreen = new ChatCanvas(this);
        }
        return settingsScreen;
    }
    public final ItemListScreen createRulesScreen()
    {
        rulesScreen = new ItemListScreen(this);
        return rulesScreen;
    }
    public final MenuCanvas2 createRankScreen()
    {
        if (rankScreen != null)
        {
            rankScreen = null;
        }
        rankScreen = new MenuCanvas2(this);
        return rankScreen;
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
    public final void clearScoreScreen()
    {
        if (scoreScreen != null)
        {
            scoreScreen = null;
        }
    }
    public final InviteScreen getInviteScreen(String from, String[] players)
    {
        if (inviteScreen == null)
        {
            inviteScreen = new InviteScreen(this, from, players);
        }
        return inviteScreen;
    }
    public final void clearSettingsScreen()
    {
        if (settingsScreen != null)
        {
            settingsScreen = null;
        }
    }
    public final void clearRulesScreen()
    {
        if (rulesScreen != null)
        {
            rulesScreen = null;
        }
    }
    public final void clearChatScreen()
    {
        if (chatScreen != null)
        {
            chatScreen = null;
            // Desk images are released together with the chat screen, so loadDeskImages must be
            // called again before they are drawn.
            releaseDeskImages();
        }
    }
    /**
     * Throws if menuTexts has not been assigned or the index is out of range.
     */
    public final void setMenuText(int index, String text)
    {
        menuTexts[index] = text;
    }
    public final void addSavedChat(String chat)
    {
        chatLog.add(chat);
    }
    public final void clearChatLog()
    {
        chatLog.clear();
    }
    public final void clearTableScreen()
    {
        if (tableScreen != null)
        {
            tableScreen = null;
        }
    }
    public final ProtocolSender getDataStore()
    {
        if (dataStore == null)
        {
            dataStore = new ProtocolSender(this);
        }
        return dataStore;
    }
    public final PlayerPanel getPlayerPanel()
    {
        if (playerPanel == null)
        {
            playerPanel = new PlayerPanel(instance);
        }
        return playerPanel;
    }
    public final void clearPlayerPanel()
    {
        playerPanel = null;
    }
    /**
     * Returns the registered handler for a "key:arg,arg" command with its args filled in, or null
     * when the key is unknown or the text cannot be parsed.
     */
    public final CommandDispatcher parseHandler(String rawCommand)
    {
        CommandDispatcher handler = null;
        try
        {
            String cmdKey = parseHandlerKey(rawCommand);
            String[] cmdArgs = parseHandlerArgs(rawCommand);
            // Every call for the same key returns the same shared CommandDispatcher instance, and
            // args and commandName are overwritten on it, so a caller must finish with one command
            // before parsing the next.
            handler = (CommandDispatcher)handlers.get(cmdKey);
            if (handler != null)
            {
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
    /**
     * Writes the local player to the "lordrs" record store; all failures are swallowed and the
     * return value is always 0.
     */
    public final int saveLocalPlayer(Widget w)
    {
        RecordStore rs = null;
        String record = "";
        String avatarUrl = null;
        String numHeight = null;
        String numWidth = null;
        String numVisible = null;
        String agentUrl = null;

        agentUrl = w.iconPath;
        // The url is unicode-escaped and its backslashes escaped again, so it can sit in a
        // "||"-separated record; loadLocalPlayer reverses only the unicode escape.
        avatarUrl = TextUtils.escapeBackslashes(TextUtils.toUnicodeEscape(w.url));
        numHeight = Integer.toString(w.height);
        numWidth = Integer.toString(w.width);
        numVisible = w.visible ? "1" : "0";

        // Record layout, joined by "||": width, height, visible flag (1 or 0), name, password,
        // icon path, escaped url; loadLocalPlayer reads the fields back in this same order.
        record = record + numWidth;
        record = record + "||";
        record = record + numHeight;
        record = record + "||";
        record = record + numVisible;
        record = record + "||";
        record = record + w.text;
        record = record + "||";
        record = record + w.hint;
        record = record + "||";
        record = record + agentUrl;
        record = record + "||";
        record = record + avatarUrl;

        try
        {
            rs = RecordStore.openRecordStore("lordrs", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            int count = rs.getNumRecords();
            int nextId;
            if (count == 0)
            {
                rs.addRecord(record.getBytes(), 0, record.getBytes().length);
            }
            else
            {
                // Reuses the first enumerated record id, so the store keeps a single player record
                // that is overwritten on each save.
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
    /**
     * Reads the first record of "lordrs" into a new Widget; a missing record, too few separators
     * or a bad number leaves the remaining fields at their Widget defaults, and no error escapes.
     */
    public final Widget loadLocalPlayer()
    {
        Widget w = new Widget();
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("lordrs", true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement())
            {
                String record = new String(re.nextRecord());
                // Records of three characters or fewer are ignored, leaving the default Widget.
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
                                            String widthStr = record.substring(0, sep1);
                                            String heightStr = record.substring(sep1 + 2, sep2);
                                            String visibleStr = record.substring(sep2 + 2, sep3);
                                            String nameStr = record.substring(sep3 + 2, sep4);
                                            String passStr = record.substring(sep4 + 2, sep5);
                                            String iconStr = record.substring(sep5 + 2, sep6);
                                            String urlStr = record.substring(sep6 + 2);
                                            w.url = TextUtils.fromUnicodeEscape(urlStr);
                                            w.width = Integer.parseInt(widthStr);
                                            w.visible = Integer.parseInt(visibleStr) == 1;
                                            w.text = nameStr;
                                            w.hint = passStr;
                                            w.height = Integer.parseInt(heightStr);
                                            w.iconPath = iconStr;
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
     * When connected, sends the player's name with the app id through sendChat before closing the
     * connection.
     */
    public final void exitGame()
    {
        if (loader != null)
        {
            ProtocolSender cli = getDataStore();
            Widget sw = getLocalPlayer();
            String msg = sw.text;
            String gid = "" + appId;
            cli.sendChat(msg, gid);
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
        WaitDialog wd = new WaitDialog(this, null, message, null, 4);
        instance.display.setCurrent(wd);
    }
    public final void checkConnection()
    {
        // The reachability probe runs only on platforms whose name contains "MOTO"; elsewhere it
        // returns at once.
        if (platformName.indexOf("MOTO") < 0)
        {
            return;
        }
        String url = "http://hkwap.game.example/gcli/";
        HttpConnection c = null;
        try
        {
            // Mode 1 is Connector.READ; the connection is only opened and then closed in finally.
            c = (HttpConnection)Connector.open(url, 1);
        }
        catch(IOException e)
        {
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
    /**
     * Must run after init has created the handlers table; getLoader calls it before starting the
     * loader so that incoming commands find their handlers.
     */
    public final void registerHandlers()
    {
        // Each key gets its own dispatcher; the keys come from ConfigTexts, so two equal keys
        // would leave only the later entry in the table.
        handlers.put(instance.getConfigTexts().handlerKey1, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey2, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey3, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey4, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey5, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey6, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey7, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey8, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey9, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey10, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey11, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey12, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey13, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey14, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey15, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey16, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey17, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey18, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey19, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey20, new CommandDispatcher(this));
        handlers.put(instance.getConfigTexts().handlerKey21, new CommandDispatcher(this));
    }
    private String parseHandlerKey(String rawCommand)
    {
        // Everything before the first ':' is the handler key; a command without ':' makes indexOf
        // return -1, substring throws, and parseHandler turns that into a null result.
        String result = rawCommand.substring(0, rawCommand.indexOf(':'));
        return result;
    }
    /**
     * Splits the text after the first ':' on commas into a fresh array; tmpList is shared scratch
     * storage, so this method is not reentrant.
     */
    private String[] parseHandlerArgs(String rawCommand)
    {
        String[] result = null;
        int idx = rawCommand.indexOf(':');
        idx++;
        int start = 0;
        int idx2 = idx;
        tmpList.clear();
        while (idx2 < rawCommand.length())
        {
            start = idx2;
            idx2 = rawCommand.indexOf(',', start);
            if (idx2 == -1)
            {
                // Stops when the last comma was the final character, so a trailing comma adds no
                // empty field.
                if (start + 1 > rawCommand.length())
                {
                    break;
                }
                // With no comma left, the last field ends one character before the end of the
                // string, so its final character is dropped; for "k:a,bc" the args are "a" and
                // "b".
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
        this.display = display;
        this.midlet = midlet;
        instance = this;
        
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
            // exitGame here runs while loader is still null, so it sends nothing and only calls
            // notifyDestroyed; init then continues to the vendor check below.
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

        serverPort = "5569";

        if (version == null)
        {
            version = "2.0.5";
        }

        appId = 1001;

        savedChats.add(instance.getConfigTexts().presetChat1);
        savedChats.add(instance.getConfigTexts().presetChat2);
        savedChats.add(instance.getConfigTexts().presetChat3);
        savedChats.add(instance.getConfigTexts().presetChat4);
        savedChats.add(instance.getConfigTexts().presetChat5);
        savedChats.add(instance.getConfigTexts().presetChat6);

        rebuildChatArray();

        handlers = new Hashtable();

        showingNotice = false;

        try
        {
            // Measuring a wide character probably makes the font load its glyphs ahead of time;
            // any failure is ignored.
            instance.font.charWidth('\u4E2D');
        }
        catch(Exception e) { }
    }
}
