/*
 * Drives the game from the room list through server notices, prompts and error codes, checking
 * which screen each one opens and which screen its keys lead back to. Each test reaches the rooms
 * or a game through the harness, then either presses keys or hands a server line straight to the
 * loader's handleResponse, and waits for the resulting screen type. The prompt test clears the
 * loader's running flag and afterwards reads what the client sent from the loader's private queue
 * by reflection.
 */
package game.antilord.nokia208x208;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.AlertScreen;
import unnamed.ChatScreen;
import unnamed.GameScreen;
import unnamed.ItemListScreen;
import unnamed.StringList;
import unnamed.WaitDialog;

// Where the stand-in has no reason of its own to send a notice, the test hands the server's text
// to NetworkLoader.handleResponse, the client's entry for it.
public class NoticeJobsTest extends GameHarness {
    @Test
    public void roomPageOffersNextIntoTheRoomAndBack() throws Exception {
        toRooms("pw");
        key(SOFT_RIGHT);
        // The right soft key on the room list opens the selected room's page: the second entry of
        // lines holds the room name after a colour prefix and a bar, and the fourth begins with
        // the room's base score.
        AlertScreen page = waitFor(AlertScreen.class, 15000);
        assertEquals("FF0000|新手房", page.lines.get(1));
        assertTrue(((String) page.lines.get(3)).startsWith("本房间底分1"));
        // A second right soft key closes the page back to the list; opening it again and pressing
        // the left soft key enters the room, shown as a ChatScreen.
        key(SOFT_RIGHT);
        waitFor(ItemListScreen.class, 2000);
        key(SOFT_RIGHT);
        waitFor(AlertScreen.class, 15000);
        key(SOFT_LEFT);
        waitFor(ChatScreen.class, 15000);
    }

    @Test
    public void promptsSendTheAnswerOfOkAndOfDetail() throws Exception {
        toRooms("pw");
        game.loader.running = false;
        for (int key : new int[] {SOFT_LEFT, SOFT_RIGHT}) {
            // The prompt carries its text in the sixth field, in the wire form
            // GameMenuChatTest.wire gives, and leaves the eighth field empty.
            feedLater("prompt:p,r,2,n,," + GameMenuChatTest.wire("明天维护") + ",4,,t,o,l;");
            AlertScreen prompt = waitFor(AlertScreen.class, 2000);
            assertEquals("ffffff|明天维护", prompt.lines.get(0));
            // The last two drawn labels are the prompt's two choices, OK then detail, which the
            // left and right soft keys answer in that order.
            assertTrue(drawn(prompt).endsWith("确定\n详情\n"));
            key(key);
            waitFor(ItemListScreen.class, 2000);
        }
        StringList queue = (StringList) get(game.loader, "queue");
        // Each answer repeats the prompt's fields with the text emptied and the eighth field set
        // to the choice, 1 for the left key and 2 for the right: "p,r,2,n,,<text>,4,,t,o,l" comes
        // back as "p,r,2,n,,,4,1,t,o,l" and then with 2.
        assertEquals("answer:p,r,2,n,,,4,1,t,o,l;", queue.get(0));
        assertEquals("answer:p,r,2,n,,,4,2,t,o,l;", queue.get(1));
    }

    @Test
    public void noticesAndThePendingNoticeReturnToTheRooms() throws Exception {
        String id = toRooms("pw");
        // A notice line opens a dialog under the notice heading whose first item is the notice
        // text; its back command returns to the room list.
        game.loader.handleResponse("notice:0,0,0,0,0,0,今晚八点比赛;");
        WaitDialog notice = waitFor(WaitDialog.class, 2000);
        assertEquals("公告", notice.getTitle());
        assertEquals("今晚八点比赛", ((StringItem) notice.get(0)).getText());
        command("返回");
        waitFor(ItemListScreen.class, 2000);
        // The player line carries a pending notice in its tenth field; the test expects it in the
        // same kind of dialog once the following rooms line arrives.
        game.loader.handleResponse("player:" + id + ",,false,0,0,1000,0,,0," + GameMenuChatTest.wire("请先完善资料")
            + ",0,3,0,0,0,0,0,0,0,0;");
        game.loader.handleResponse("rooms:1,a,a,a,0,36;");
        WaitDialog pending = waitFor(WaitDialog.class, 2000);
        assertEquals("请先完善资料", ((StringItem) pending.get(0)).getText());
        command("返回");
        waitFor(ItemListScreen.class, 2000);
    }

    @Test
    public void errorCodesInTheRoomAndTableStatesReturnToTheirLists() throws Exception {
        toRooms("pw");
        // On the room list, error code 21 reads as a failed entry in the third entry of an alert's
        // lines, and the right soft key goes back to the list with screenState 5.
        game.loader.handleResponse("code:21,0,0;");
        AlertScreen room = waitFor(AlertScreen.class, 2000);
        assertEquals("进入失败,请重新选择", room.lines.get(2));
        key(SOFT_RIGHT);
        waitFor(ItemListScreen.class, 2000);
        assertEquals(5, game.screenState);
        key(SOFT_LEFT);
        ChatScreen tables = waitFor(ChatScreen.class, 15000);
        inRoom();
        // With the loader stopped, the reply to the sit is the code 21 the test injects; at a
        // table the same code reads as a taken seat, drops the wait overlay, and the right soft
        // key returns to the table list with sit on the left key.
        game.loader.running = false;
        key(SOFT_LEFT);
        until("the wait overlay", 2000, () -> tables.showOverlay);
        game.loader.handleResponse("code:21,0,0;");
        AlertScreen table = waitFor(AlertScreen.class, 2000);
        assertEquals("座位已被占用", table.lines.get(2));
        assertFalse(tables.showOverlay);
        key(SOFT_RIGHT);
        waitFor(ChatScreen.class, 2000);
        assertEquals("坐下", tables.leftSoftKey);
    }

    @Test
    public void errorCodesInTheGameShowTheirTextOrTheMaintenanceNotice() throws Exception {
        toGame(1276);
        // In a game, code 7 shows a dialog with a generic error text and the number, while 20
        // opens the maintenance alert whose right soft key returns to the table list (screenState
        // 2) with gameScreen still holding a GameScreen.
        game.loader.handleResponse("code:7,0,0;");
        WaitDialog text = waitFor(WaitDialog.class, 2000);
        assertEquals("错误代码:7", ((StringItem) text.get(0)).getText());
        game.loader.handleResponse("code:20,0,0;");
        AlertScreen maintenance = waitFor(AlertScreen.class, 2000);
        assertEquals("系统维护中", maintenance.lines.get(2));
        key(SOFT_RIGHT);
        waitFor(ChatScreen.class, 2000);
        assertEquals(2, game.screenState);
        assertTrue(get(game, "gameScreen") instanceof GameScreen);
    }

    // showPrompt holds its caller for ten seconds after it shows the prompt.
    private void feedLater(final String message) {
        // Runs handleResponse on its own thread, so the test thread is not held by the prompt and
        // can wait for it and press its keys.
        new Thread() {
            public void run() {
                game.loader.handleResponse(message);
            }
        }.start();
    }
}
