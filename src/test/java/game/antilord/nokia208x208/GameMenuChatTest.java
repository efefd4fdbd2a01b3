package game.antilord.nokia208x208;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gameserver.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.AlertScreen;
import unnamed.ChatCanvas;
import unnamed.ChatScreen;
import unnamed.GameScreen;
import unnamed.SelectionScreen;

public class GameMenuChatTest extends GameHarness {
    @Test
    public void inGameMenuOffersChatStatsBottomCardsSoundAndExit() throws Exception {
        GameScreen screen = toGame(1276);
        // Before the bidding ends, the bottom-cards row must not open the info panel.
        menuItem(2);
        Thread.sleep(300);
        assertFalse("no bottom cards before the bidding ends", (Boolean) get(screen, "infoOpen"));
        until("the player's bid", 20000, () -> screen.myTurn);
        // KEY_NUM1 bids 1, which the bottom-cards panel later shows as "叫分:1".
        key(Canvas.KEY_NUM1);
        until("the landlord is named", 15000, () -> (Integer) get(screen, "state") == 2);
        menuItem(2);
        until("the bottom cards", 2000, () -> drawn(screen).contains("底牌\n叫分:1\n地主:我\n"));
        key(SOFT_LEFT);
        menuItem(1);
        AlertScreen stats = waitFor(AlertScreen.class, 2000);
        String lines = "";
        for (int i = 0; i < stats.lines.size; i++) {
            lines += stats.lines.get(i) + "\n";
        }
        for (String id : new String[] {game.getLocalPlayer().id, game.getLeftPlayer().id, game.getRightPlayer().id}) {
            assertTrue(lines.contains("ID: " + id + "\n"));
        }
        key(SOFT_RIGHT);
        waitFor(GameScreen.class, 2000);
        menuItem(3);
        // Turning sound off must also change the menu row to offer "打开声音".
        until("sound off", 2000, () -> !(Boolean) get(screen, "soundOn"));
        key(SOFT_LEFT);
        until("the menu offers sound on", 2000, () -> drawn(screen).contains("打开声音"));
        key(SOFT_RIGHT);
        menuItem(0);
        waitFor(ChatCanvas.class, 2000);
        // The right soft key leaves the chat canvas without sending.
        key(SOFT_RIGHT);
        waitFor(GameScreen.class, 2000);
        String id = game.getLocalPlayer().id;
        // The exit row leaves the game and logs out, back to the main menu.
        menuItem(4);
        waitFor(SelectionScreen.class, 10000);
        assertFalse(loggedIn(id));
    }

    @Test
    public void chatSendsPresetAndFreeTextAndKeepsTheFreeText() throws Exception {
        RawPlayer other = twoPlayerGame();
        GameScreen screen = (GameScreen) current();
        String me = game.getLocalPlayer().id;
        menuItem(0);
        drawn(waitFor(ChatCanvas.class, 2000));
        // SELECT is pressed with nothing moved, so the first chat entry is the one sent.
        String preset = game.chatArray[0];
        key(SELECT);
        until("the player's bubble", 2000, () -> preset.equals(get(screen, "chatText")));
        // The other player receives the chat as a said frame carrying the sender's id and the
        // escaped text.
        assertEquals("said:" + me + "," + wire(preset) + ";", other.next("said:", 15000));
        menuItem(0);
        waitFor(ChatCanvas.class, 2000);
        key(SOFT_LEFT);
        Form write = waitFor(Form.class, 2000);
        // Confirming the empty write form changes nothing, and the form stays on screen.
        command("确定");
        Thread.sleep(300);
        assertSame(write, current());
        field(write, 0).setString("加油");
        command("确定");
        until("the free text's bubble", 2000, () -> "加油".equals(get(screen, "chatText")));
        assertEquals("said:" + me + "," + wire("加油") + ";", other.next("said:", 15000));
        game.closeLoader();
        start();
        // After the relaunch the written text is first among seven entries, so it was stored.
        assertEquals("加油", game.chatArray[0]);
        assertEquals(7, game.chatArray.length);
    }

    @Test
    public void aChatFromAnotherSeatShowsInThatSeatsBubble() throws Exception {
        RawPlayer other = twoPlayerGame();
        GameScreen screen = (GameScreen) current();
        // The MIDlet must show this chat in the bubble of the seat holding the sender's id, here
        // the left player.
        other.send("chat:" + other.id + "," + wire("你好") + ";");
        until("the other seat's bubble", 15000, () -> "你好".equals(get(screen, "chatText")));
        assertEquals(other.id, get(screen, "chatId"));
        assertEquals(other.id, game.getLeftPlayer().id);
    }

    // Opens the in-game menu and chooses the item, counted from the top; the menu counts its
    // rows from the bottom.
    private void menuItem(int item) throws Exception {
        final GameScreen screen = (GameScreen) current();
        key(SOFT_LEFT);
        until("the menu", 2000, () -> (Boolean) get(screen, "menuOpen"));
        // Item n sits at menu index 4 - n, so item 0 is index 4 and item 4 is index 0; DOWN is
        // pressed while the index is above the target.
        while (screen.menuIndex != 4 - item) {
            final int from = screen.menuIndex;
            key(from > 4 - item ? DOWN : UP);
            // Each step is waited for before the next key is chosen.
            until("the menu moves", 2000, () -> screen.menuIndex != from);
        }
        key(SOFT_LEFT);
        // An item may replace the screen instead of closing the menu, so either ends the wait.
        until("the menu closes", 5000, () -> !(Boolean) get(screen, "menuOpen") || current() != screen);
    }

    // A second player, played by the test over the stand-in's HTTP, sits at table 1 first; the
    // MIDlet takes the next seat and the stand-in's own player the last.
    private RawPlayer twoPlayerGame() throws Exception {
        server.stop();
        server = new StandInServer(5569, 3, Integer.MAX_VALUE);
        RawPlayer other = new RawPlayer();
        // Registers over HTTP; the reply's player frame carries the new id.
        other.send("login:8,register,pw,,,,,,;");
        // Splitting "player:<id>,..." on colon or comma puts the id at index 1.
        other.id = other.next("player:", 5000).split("[:,]")[1];
        other.send("room:" + other.id + ",1;");
        other.send("sit:" + other.id + ",1,1,1;");
        ChatScreen tables = toTables();
        key(SOFT_LEFT);
        until("start offered", 20000, () -> "开始".equals(tables.leftSoftKey) && tables.rightSoftKey == null);
        key(SOFT_LEFT);
        until("the stand-in's player takes the last seat", 20000, () -> "111".equals(game.tableSeats[0]));
        // The other player starts and readies only after the MIDlet has sat down, so the game
        // begins with all three seated.
        other.send("start:" + other.id + ",1,1,1;");
        other.send("ready:" + other.id + ",1;");
        waitFor(GameScreen.class, 40000);
        return other;
    }

    static String wire(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String hex = Integer.toHexString(c);
            // Each char becomes two backslashes, u and its hex code; a two-digit code such as 'A',
            // 41, gets two zeros to make 0041, while CJK chars already have four digits.
            out.append("\\\\u").append(hex.length() <= 2 ? "00" + hex : hex);
        }
        return out.toString();
    }

    static final class RawPlayer {
        final String session;
        String id;

        RawPlayer() throws Exception {
            // The session id is fetched once and prefixes every put and get.
            session = http("/message/action_sessionid", null);
        }

        void send(String frame) throws Exception {
            http("/message/action_put", session + "|" + frame);
        }

        String next(String key, long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                String message = http("/message/action_get", session);
                // Messages that do not start with key are skipped and the next is fetched at once;
                // the loop sleeps 100 ms only on NODATA.
                if (message.startsWith(key)) {
                    return message;
                }
                if (message.equals("NODATA")) {
                    Thread.sleep(100);
                }
            }
            throw new AssertionError("no " + key + " message");
        }

        static String http(String path, String body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5569" + path).openConnection();
            if (body != null) {
                // With a body the request is a POST carrying UTF-8 bytes; without one it is a GET.
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                data.write(b);
            }
            return data.toString("UTF-8");
        }
    }
}
