/*
 * Exercises the game before any server is involved: the splash, the main menu and its keys, the
 * sound switch, the rules and about pages, the register and login forms, a descriptor lacking one
 * key, and the saved player record. Each test launches the MIDlet itself, the splash test through
 * the headless emulator directly and the rest through the harness's start, then steers it with key
 * presses and form commands and polls current() or a screen's fields for the result. Private
 * fields such as scrollTop are read by reflection.
 */
package game.antilord.nokia208x208;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.AlertScreen;
import unnamed.SelectionScreen;
import unnamed.WaitDialog;

public class OfflineJobsTest extends GameHarness {
    @Override
    boolean startsAtOnce() {
        return false;
    }

    @Test
    public void splashFillsItsBarThenShowsTheEightItemMenu() throws Exception {
        // Boots the headless emulator on the device file with the manifest as its descriptor, then
        // takes the MIDlet it started and that MIDlet's controller, as the other tests get them
        // from start().
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device", "dev/device.xml",
            "--propertiesjad", "src/main/descriptor/MANIFEST.MF", "game.antilord.nokia208x208.Main"});
        main = (Main) MIDletBridge.getCurrentMIDlet();
        game = main.controller;
        Main.SplashCanvas splash = waitFor(Main.SplashCanvas.class, 2000);
        int first = barWidth(splash);
        // The bar is sampled twice 300 ms apart; a wider second sample shows it grows while
        // loading.
        Thread.sleep(300);
        assertTrue(barWidth(splash) > first);
        SelectionScreen menu = waitFor(SelectionScreen.class, 8000);
        // Eight items: index 0 logs in, 1 registers and 7 is about; the other tests reach an item
        // by counting DOWN presses from index 0.
        assertEquals(8, menu.menu.size);
        assertEquals("登录游戏", menu.menu.get(0));
        assertEquals("注册新用户", menu.menu.get(1));
        assertEquals("关于游戏", menu.menu.get(7));
    }

    private int barWidth(Main.SplashCanvas splash) {
        // Paints the splash into an off-screen 208×208 image and counts, along the single pixel
        // row at 104 + font height + 6, the pixels whose RGB is exactly 43520; that count stands
        // for the bar's filled width.
        Image image = Image.createImage(208, 208);
        splash.paint(image.getGraphics());
        int[] row = new int[208];
        image.getRGB(row, 0, 208, 0, 104 + game.font.getHeight() + 6, 208, 1);
        int green = 0;
        for (int pixel : row) {
            green += (pixel & 0xffffff) == 43520 ? 1 : 0;
        }
        return green;
    }

    @Test
    public void navigationKeysMoveTheMenuAndTheRightSoftKeyExits() throws Exception {
        start();
        SelectionScreen menu = (SelectionScreen) current();
        // From index 0, three DOWNs reach 3 and one UP comes back to 2; one more UP then picks
        // item 1, the register form.
        keys(DOWN, DOWN, DOWN, UP);
        until("cursor on item 2", 2000, () -> menu.cursor == 2);
        keys(UP, SOFT_LEFT);
        Form form = waitFor(Form.class, 2000);
        assertTrue(formText(form).contains("系统将为你自动分配一个蛙号"));
        command("返回");
        waitFor(SelectionScreen.class, 2000);
        key(SOFT_RIGHT);
        // The right soft key on the menu ends the MIDlet, seen as the emulator's current MIDlet
        // changing.
        until("the MIDlet ends", 3000, () -> MIDletBridge.getCurrentMIDlet() != main);
    }

    @Test
    public void soundItemFlipsTheSettingAndItsText() throws Exception {
        start();
        SelectionScreen menu = (SelectionScreen) current();
        // Item 3's text names the action, turning sound off while it is on; choosing it builds a
        // new menu whose item 3 turns sound back on, and the local player's soundOn follows each
        // choice.
        assertEquals("关闭声音", menu.menu.get(3));
        keys(DOWN, DOWN, DOWN, SOFT_LEFT);
        until("a new menu", 2000, () -> current() != menu);
        assertEquals("打开声音", ((SelectionScreen) current()).menu.get(3));
        assertTrue(!game.getLocalPlayer().soundOn);
        keys(DOWN, DOWN, DOWN, SOFT_LEFT);
        until("sound on again", 2000, () -> game.getLocalPlayer().soundOn);
    }

    @Test
    public void rulesScrollAndAboutStopsAtItsLastLineThenBothReturn() throws Exception {
        start();
        // scrollTop is private, hence the reflection.
        java.lang.reflect.Field top = AlertScreen.class.getDeclaredField("scrollTop");
        top.setAccessible(true);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        AlertScreen rules = waitFor(AlertScreen.class, 2000);
        rules.paint(Image.createImage(208, 208).getGraphics());
        // Two DOWNs on the rules bring scrollTop to 2 and one UP takes it back to 1, while on the
        // about page a DOWN leaves it at 0.
        keys(DOWN, DOWN);
        until("scrolled", 2000, () -> top.getInt(rules) == 2);
        key(UP);
        until("scrolled back", 2000, () -> top.getInt(rules) == 1);
        key(SOFT_RIGHT);
        waitFor(SelectionScreen.class, 2000);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        AlertScreen about = waitFor(AlertScreen.class, 2000);
        about.paint(Image.createImage(208, 208).getGraphics());
        key(DOWN);
        Thread.sleep(300);
        assertEquals(0, top.getInt(about));
        key(SOFT_RIGHT);
        waitFor(SelectionScreen.class, 2000);
    }

    @Test
    public void registerFormChecksThePassword() throws Exception {
        start();
        keys(DOWN, SOFT_LEFT);
        Form form = waitFor(Form.class, 2000);
        // With both fields empty the register command leaves the same form current.
        command("注册");
        Thread.sleep(300);
        assertSame(form, current());
        // A password with a space and a mark brings up an error form; the password field is
        // emptied behind it, and OK returns to the same form.
        field(form, 1).setString("ab c!");
        command("注册");
        until("the error form", 2000, () -> current() != form);
        assertTrue(formText((Form) current()).contains("请按提示输入密码"));
        assertEquals("", field(form, 1).getString());
        command("确定");
        until("back to the form", 2000, () -> current() == form);
    }

    @Test
    public void loginFormStaysWhileAFieldIsEmpty() throws Exception {
        start();
        key(SOFT_LEFT);
        Form form = waitFor(Form.class, 2000);
        field(form, 0).setString("10001");
        // Neither an empty password nor an empty id moves off the form, and no loader is created.
        command("确定");
        field(form, 0).setString("");
        field(form, 1).setString("abc");
        command("确定");
        Thread.sleep(500);
        assertSame(form, current());
        assertEquals(null, game.loader);
    }

    @Test
    public void aDescriptorWithoutVenderStillStarts() throws Exception {
        java.io.File jad = java.io.File.createTempFile("descriptor", ".jad");
        jad.deleteOnExit();
        // Copies the manifest into a temporary .jad without any line starting with Vender; the
        // test passes if start returns with that descriptor.
        java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/descriptor/MANIFEST.MF"));
        lines.removeIf(line -> line.startsWith("Vender"));
        java.nio.file.Files.write(jad.toPath(), lines);
        start(jad.getPath());
    }

    @Test
    public void thePlayerRecordKeepsEmptyAndWideFieldsAcrossRestarts() throws Exception {
        start();
        unnamed.Widget player = game.getLocalPlayer();
        player.id = "10001";
        player.password = "密码";
        player.mobileNumber = "";
        player.nickname = "小明";
        // Saves the record, restarts, and checks that a wide-character password and nickname and
        // an empty mobile number read back unchanged.
        game.saveLocalPlayer(player);
        start();
        assertEquals("密码", game.getLocalPlayer().password);
        assertEquals("", game.getLocalPlayer().mobileNumber);
        assertEquals("小明", game.getLocalPlayer().nickname);
    }

    @Test
    public void accountItemsAskForARegistrationFirst() throws Exception {
        start();
        // The DOWN count starts from index 0 each round, so returning from the notice must leave
        // the menu at its first item; items 2, 4 and 5 each answer an unregistered player with the
        // same register-first notice.
        for (int item : new int[] {2, 4, 5}) {
            for (int i = 0; i < item; i++) {
                key(DOWN);
            }
            key(SOFT_LEFT);
            WaitDialog notice = waitFor(WaitDialog.class, 2000);
            assertEquals("请先注册用户！", ((StringItem) notice.get(0)).getText());
            command("返回");
            waitFor(SelectionScreen.class, 2000);
        }
    }
}
