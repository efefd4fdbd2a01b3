package game.antilord.nokia208x208;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gameserver.StandInServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.ChatScreen;
import unnamed.GameScreen;
import unnamed.ItemListScreen;
import unnamed.LandlordGame;
import unnamed.SelectionScreen;

/**
 * Starts the real Main in headless MicroEmulator, as the README's start command does, beside the
 * stand-in server, and presses its keys and commands.
 */
public abstract class GameHarness {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * It is static so the static stopServer and loggedIn can reach it, and tests replace it
     * freely.
     */
    static StandInServer server;
    Main main;
    LandlordGame game;

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    // Each test starts with a new stand-in server and no record stores.
    @Before
    public void startGame() throws Exception {
        // A test may leave a server running, and the new one takes the same port.
        if (server != null) {
            server.stop();
        }
        server = new StandInServer(5569, 7, Integer.MAX_VALUE);
        // This clears the stores of the earlier test, so no account or chat text it saved is
        // found.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        // An override that returns false leaves the launch to the test itself.
        if (startsAtOnce()) {
            start();
        }
    }

    boolean startsAtOnce() {
        return true;
    }

    @After
    public void stopGame() {
        // game stays null if start never ran or failed before the controller was read.
        if (game != null) {
            game.closeLoader();
        }
    }

    void start() throws Exception {
        start("src/main/descriptor/MANIFEST.MF");
    }

    void start(String descriptor) throws Exception {
        // With "--rms file", the record stores are kept as files under the directory that
        // startGame deletes.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--device", "dev/device.xml", "--propertiesjad",
            descriptor, "game.antilord.nokia208x208.Main"});
        // The current MIDlet is cast to Main, and its controller is the game object the helpers
        // inspect.
        main = (Main) MIDletBridge.getCurrentMIDlet();
        game = main.controller;
        waitFor(SelectionScreen.class, 10000);
    }

    static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    Displayable current() {
        return Display.getDisplay(main).getCurrent();
    }

    <T> T waitFor(Class<T> type, long millis) throws InterruptedException {
        // The display is polled every 50 ms, and on timeout fail throws, so the return null after
        // it is never reached.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(50);
        }
        fail("expected " + type.getSimpleName() + " on screen, found " + current());
        return null;
    }

    void key(int code) {
        // Press and release are both sent, so handlers on either event run.
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().keyReleased(code);
    }

    void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    void command(String label) throws Exception {
        Displayable d = current();
        // MIDP offers no way to list a screen's commands, so the emulator's getCommands is called
        // by reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector<?> commands = (Vector<?>) getCommands.invoke(d);
        for (Object c : commands) {
            // The first command whose label matches is fired as if the user chose it.
            if (((Command) c).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess(main).getDisplayAccess().commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    TextField field(Form form, int index) {
        return (TextField) form.get(index);
    }

    String formText(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            javax.microedition.lcdui.Item item = form.get(i);
            // Label and text are joined with no separator, so callers match substrings such as
            // "内容:注册赠送".
            text.append(item.getLabel() == null ? "" : item.getLabel());
            text.append(item instanceof javax.microedition.lcdui.StringItem ? ((javax.microedition.lcdui.StringItem) item).getText() : "");
        }
        return text.toString();
    }

    // The texts a screen draws, one a line.
    static String drawn(javax.microedition.lcdui.Canvas canvas) throws Exception {
        // Only drawString records anything and every other drawing call does nothing, so the
        // result is the strings in paint order, one per line.
        TextGraphics g = new TextGraphics();
        // Reflection is used because Canvas.paint is protected.
        canvas.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(canvas, g);
        return g.text.toString();
    }

    static final class TextGraphics extends javax.microedition.lcdui.Graphics {
        final StringBuilder text = new StringBuilder();
        /**
         * getFont returns a real font in case paint code measures text with it.
         */
        javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
        }

        public void setFont(javax.microedition.lcdui.Font f) {
            font = f;
        }

        public javax.microedition.lcdui.Font getFont() {
            return font;
        }

        public void setColor(int rgb) {
        }

        public void setColor(int r, int g, int b) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawImage(javax.microedition.lcdui.Image image, int x, int y, int anchor) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void translate(int x, int y) {
        }
    }

    String register(String password) throws Exception {
        // From the main menu, the second row opens the registration form.
        keys(DOWN, SOFT_LEFT);
        Form form = waitFor(Form.class, 2000);
        // Only the password is filled in, and the new id is read afterwards from the local player.
        field(form, 1).setString(password);
        command("注册");
        // This waits up to 20 s for the success form, whose text starts with "注册成功".
        until("the success page", 20000, () -> current() instanceof Form && formText((Form) current()).startsWith("注册成功"));
        return game.getLocalPlayer().id;
    }

    void login(String id, String password) throws Exception {
        key(SOFT_LEFT);
        Form form = waitFor(Form.class, 2000);
        field(form, 0).setString(id);
        field(form, 1).setString(password);
        command("确定");
        // The wait ends on any screen other than the wait splash or the login form, whether the
        // room list or an error dialog.
        until("the login answer", 20000, () -> !(current() instanceof unnamed.SplashCanvas) && current() != form);
    }

    // Whether the stand-in holds a session logged in to the account.
    static boolean loggedIn(String id) throws Exception {
        java.lang.reflect.Field sessions = StandInServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        synchronized (server) {
            // Sessions without an account are skipped; only a session whose account id equals id
            // counts.
            for (Object session : ((java.util.Map<?, ?>) sessions.get(server)).values()) {
                java.lang.reflect.Field account = session.getClass().getDeclaredField("account");
                account.setAccessible(true);
                Object a = account.get(session);
                if (a != null) {
                    java.lang.reflect.Field aid = a.getClass().getDeclaredField("id");
                    aid.setAccessible(true);
                    if (id.equals(aid.get(a))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    void until(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            // The check runs before the deadline test, so a condition that already holds passes
            // even with zero millis.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    String toRooms(String password) throws Exception {
        String id = register(password);
        // OK on the registration success page goes on to the room list.
        command("确定");
        waitFor(ItemListScreen.class, 15000);
        return id;
    }

    // Registers, then logs out through the room list's last row, back to the main menu.
    String toMenu(String password) throws Exception {
        String id = toRooms(password);
        // Row 4, the last of the five, is the logout row.
        keys(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        waitFor(unnamed.SelectionScreen.class, 10000);
        return id;
    }

    ChatScreen toTables() throws Exception {
        toRooms("pw");
        // The left soft key on the first room enters it and shows the table list.
        key(SOFT_LEFT);
        ChatScreen tables = waitFor(ChatScreen.class, 15000);
        inRoom();
        return tables;
    }

    // enterRoom names the room, resets the table list and makes the chat canvas last.
    void inRoom() throws Exception {
        // The table screen can appear before these are set, so both are polled.
        until("the room's number", 10000, () -> game.getLocalPlayer().roomNo == 1 && game.chatCanvas != null);
    }

    GameScreen toGame(long seed) throws Exception {
        server.stop();
        server = new StandInServer(5569, seed, Integer.MAX_VALUE);
        ChatScreen tables = toTables();
        key(SOFT_LEFT);
        // Sitting is done once the left soft key reads "开始" and the right one is cleared; the game
        // screen that follows may take up to 40 s.
        until("start offered", 20000, () -> "开始".equals(tables.leftSoftKey) && tables.rightSoftKey == null);
        key(SOFT_LEFT);
        return waitFor(GameScreen.class, 40000);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        java.lang.reflect.Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    interface Check {
        boolean ok() throws Exception;
    }
}
