package game.antilord.nokia208x208;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gameserver.StandInServer;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.AlertScreen;
import unnamed.InfoForm;
import unnamed.InviteScreen;
import unnamed.ItemListScreen;
import unnamed.MenuCanvas2;
import unnamed.PlayerPanel;
import unnamed.SelectionScreen;
import unnamed.WaitDialog;

public class AccountJobsTest extends GameHarness {
    @Test
    public void registrationShowsTheNewIdAndPasswordThenTheRooms() throws Exception {
        String id = register("abc123");
        assertTrue(formText((Form) current()).contains("你的蛙号是" + id + ",密码是abc123"));
        command("确定");
        // The splash canvas must show between OK and the room list, and the short timeout catches
        // it before the rooms replace it.
        until("a wait screen until the rooms arrive", 2000, () -> current() instanceof unnamed.SplashCanvas);
        ItemListScreen rooms = waitFor(ItemListScreen.class, 15000);
        // Four rooms plus the logout row make five entries.
        assertEquals(5, rooms.menu.size);
        assertTrue(((String) rooms.menu.get(0)).startsWith("新手房("));
        assertTrue(loggedIn(id));
        // Four downs reach the last row, which logs out back to the main menu.
        keys(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        waitFor(SelectionScreen.class, 10000);
        // This count is taken before the login form opens, so it can be compared after Back is
        // pressed there.
        int sessions = ((java.util.Map<?, ?>) get(server, "sessions")).size();
        key(SOFT_LEFT);
        waitFor(Form.class, 2000);
        command("返回");
        assertEquals("Back on the login form sends no cancel", sessions, ((java.util.Map<?, ?>) get(server, "sessions")).size());
    }

    @Test
    public void backOnTheSuccessPageCancelsTheRegistration() throws Exception {
        String id = register("abc123");
        command("返回");
        waitFor(SelectionScreen.class, 10000);
        // The cancel must end the account's session, so the test polls until no session holds the
        // id.
        until("the stand-in hears the cancel", 5000, () -> !loggedIn(id));
    }

    @Test
    public void loginRefusesAWrongPasswordAndTheNextStartOffersTheStoredAccount() throws Exception {
        String id = toRooms("pw1");
        // closeLoader and start relaunch the MIDlet but keep the record stores, so the login form
        // comes up filled in.
        game.closeLoader();
        start();
        key(SOFT_LEFT);
        Form form = waitFor(Form.class, 2000);
        assertEquals(id, field(form, 0).getString());
        // The stored three-character password shows as five stars, so the field does not reveal
        // its length.
        assertEquals("*****", field(form, 1).getString());
        field(form, 1).setString("pw2");
        command("确定");
        WaitDialog error = waitFor(WaitDialog.class, 20000);
        assertEquals("错误", error.getTitle());
        assertEquals("密码错误", ((StringItem) error.get(0)).getText());
        command("返回");
        waitFor(SelectionScreen.class, 2000);
        login(id, "*****");
        assertTrue(current() instanceof ItemListScreen);
        assertTrue(loggedIn(id));
    }

    @Test
    public void theRoomListsLastRowLogsOut() throws Exception {
        String id = toMenu("abc123");
        // The logout row at the end of toMenu must leave no session on the account.
        assertFalse(loggedIn(id));
    }

    @Test
    public void profileEditsReachTheStandIn() throws Exception {
        String id = toMenu("pw9");
        // Two downs from the main menu reach the profile row.
        keys(DOWN, DOWN, SOFT_LEFT);
        MenuCanvas2 profile = waitFor(MenuCanvas2.class, 2000);
        // An empty name and a six-character name are both refused with the error title; only "小明"
        // is saved.
        for (String name : new String[] {"", "六个汉字名字", "小明"}) {
            key(SOFT_LEFT);
            Form form = waitFor(Form.class, 2000);
            field(form, 0).setString(name);
            command("确定");
            WaitDialog answer = waitFor(WaitDialog.class, 2000);
            assertEquals(name.equals("小明") ? "成功" : "错误", answer.getTitle());
            command("返回");
            waitFor(MenuCanvas2.class, 2000);
        }
        // The second profile row opens the head chooser, and two rights move it to head 2 before
        // confirming.
        keys(DOWN, SOFT_LEFT, RIGHT, RIGHT, SOFT_LEFT);
        until("head 2 chosen", 2000, () -> game.getLocalPlayer().head == 2 && MenuCanvas2.state == 1);
        keys(DOWN, DOWN, SOFT_LEFT, DOWN, SOFT_LEFT);
        until("gender 1 chosen", 2000, () -> game.getLocalPlayer().gender == 1 && MenuCanvas2.state == 1);
        keys(DOWN, DOWN, SOFT_LEFT);
        until("the account page", 2000, () -> MenuCanvas2.state == 5);
        String page = drawn(profile);
        assertTrue(page.contains("你的蛙号：" + id));
        assertTrue(page.contains("你的密码：pw9"));
        keys(SOFT_RIGHT, SOFT_RIGHT);
        waitFor(SelectionScreen.class, 2000);
        game.closeLoader();
        delete(new java.io.File(System.getProperty("user.home"), ".microemulator"));
        start();
        login(id, "pw9");
        assertTrue(current() instanceof ItemListScreen);
        assertEquals("小明", game.getLocalPlayer().nickname);
        assertEquals(2, game.getLocalPlayer().head);
        assertEquals(1, game.getLocalPlayer().gender);
    }

    @Test
    public void theFourRankingsComeWithTheOwnRowWhereTheAccountIsRanked() throws Exception {
        toMenu("abc123");
        keys(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        PlayerPanel panel = waitFor(PlayerPanel.class, 2000);
        String[] titles = {"财富排行", "胜局排行", "今日排行", "本周排行"};
        for (int item = 0; item < 4; item++) {
            key(SOFT_LEFT);
            AlertScreen ranking = waitFor(AlertScreen.class, 15000);
            // Each title is drawn on a line of its own.
            assertTrue(drawn(ranking).contains("\n" + titles[item] + "\n"));
            boolean ownRow = false;
            for (int i = 0; i < ranking.lines.size; i++) {
                ownRow |= ranking.lines.get(i).equals("FF0000|我的排名");
            }
            // A new account is listed only in the wealth ranking, the first, so only that one
            // carries the own-rank row.
            assertEquals(item == 0, ownRow);
            key(SOFT_RIGHT);
            until("back to the panel", 2000, () -> current() == panel);
            key(DOWN);
        }
        // handleResponse parses the frame as if the server had sent it, and this opens a ranking
        // screen.
        game.loader.handleResponse("ranking:2,3,小明,a,500,4,小红,b,900,5;");
        assertTrue(drawn(waitFor(AlertScreen.class, 2000)).contains("\n3    小明"));
    }

    @Test
    public void scoreRecordsListOpensAnEntrysDetail() throws Exception {
        toMenu("abc123");
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        InviteScreen list = waitFor(InviteScreen.class, 15000);
        // A new account holds one score record, the registration gift.
        assertEquals(1, list.size());
        assertEquals("注册赠送", list.getString(0));
        command("查看");
        InfoForm detail = waitFor(InfoForm.class, 15000);
        assertTrue(formText(detail).contains("内容:注册赠送"));
        assertTrue(formText(detail).contains("类型:+1000"));
        command("返回");
        until("back to the list", 2000, () -> current() == list);
    }

    @Test
    public void endingTheMidletAfterLoginLogsOutFirst() throws Exception {
        String id = toRooms("abc123");
        // The assertion follows at once with no wait, so destroyApp must have logged out before it
        // returns.
        MIDletBridge.getMIDletAccess(main).destroyApp(true);
        assertFalse(loggedIn(id));
        assertTrue(MIDletBridge.getCurrentMIDlet() != main);
    }

    @Test
    public void refusedSessionsAndALostServerShowTheirNotices() throws Exception {
        server.stop();
        server = new StandInServer(5569, 7, 0);
        login("10001", "abc");
        WaitDialog refused = waitFor(WaitDialog.class, 15000);
        assertEquals("无法连接服务器,请稍后再试!", ((StringItem) refused.get(0)).getText());
        game.closeLoader();
        server.stop();
        server = new StandInServer(5569, 7, Integer.MAX_VALUE);
        start();
        toRooms("abc123");
        // Stopping the server after reaching the rooms means the room request made next cannot be
        // sent.
        server.stop();
        key(SOFT_LEFT);
        try {
            WaitDialog lost = waitFor(WaitDialog.class, 30000);
            assertEquals("网络连接中断,请检查网络设置!", ((StringItem) lost.get(0)).getText());
            assertTrue("the unsent frame stays queued", ((String) ((unnamed.StringList) get(game.loader, "queue")).get(0)).startsWith("room:"));
        } finally {
            server = new StandInServer(5569, 7, Integer.MAX_VALUE);
        }
    }
}
