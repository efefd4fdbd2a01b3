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
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.LandlordGame;
import unnamed.SelectionScreen;

/**
 * Starts the real Main in headless MicroEmulator, as the README's start command does, beside the
 * stand-in server, and presses its keys and commands.
 */
public abstract class GameHarness {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static StandInServer server;
    Main main;
    LandlordGame game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(5569, 7, Integer.MAX_VALUE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() throws Exception {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        if (startsAtOnce()) {
            start();
        }
    }

    boolean startsAtOnce() {
        return true;
    }

    @After
    public void stopGame() {
        if (game != null) {
            game.closeLoader();
        }
    }

    void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "dev/device.xml", "--propertiesjad",
            "src/main/descriptor/MANIFEST.MF", "game.antilord.nokia208x208.Main"});
        main = (Main) MIDletBridge.getCurrentMIDlet();
        game = main.controller;
        waitFor(SelectionScreen.class, 10000);
    }

    static void delete(File file) {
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
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector<?> commands = (Vector<?>) getCommands.invoke(d);
        for (Object c : commands) {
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
            text.append(item instanceof javax.microedition.lcdui.StringItem ? ((javax.microedition.lcdui.StringItem) item).getText() : "");
        }
        return text.toString();
    }

    void until(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }
}
