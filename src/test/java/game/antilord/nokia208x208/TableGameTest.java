/*
 * Plays the table and card game end to end through the harness: moving between and sitting at
 * tables, dealing and bidding, which choices may be played or passed, the countdown, the moves of
 * the two other seats and the score screen. Game state is read from GameScreen's private fields
 * (hand, state, cursor, selected, countdown, rightLabel, multiplier, waiting) through get, while
 * key presses steer the screen. A hand is a string of two-character cards, suit then rank, kept
 * highest rank first; plan picks card indices from it and select raises those cards. The waits
 * here treat state 2 as play and state 3 as the score screen.
 */
package game.antilord.nokia208x208;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.ChatScreen;
import unnamed.GameScreen;
import unnamed.HandComparer;
import unnamed.ItemListScreen;

public class TableGameTest extends GameHarness {
    // Seed 1276 deals the first bid to the seat after the player, so the player bids last and
    // becomes landlord; the player's hand then holds four sixes. Seed 1 lets the player bid first.
    static final long PLAYER_BIDS_LAST = 1276, PLAYER_BIDS_FIRST = 1;

    @Test
    public void tablesMoveSitStartAndLeave() throws Exception {
        ChatScreen tables = toTables();
        // Twelve tables; DOWN, RIGHT, UP, LEFT from table 1 end on table 1 again, and LEFT from
        // table 1 wraps to table 12.
        assertEquals(12, game.tableSeats.length);
        keys(DOWN, RIGHT, UP, LEFT);
        until("back on table 1", 2000, () -> game.getLocalPlayer().tableNo == 1);
        key(LEFT);
        until("wrapped to table 12", 2000, () -> game.getLocalPlayer().tableNo == 12);
        key(SOFT_RIGHT);
        // The right soft key leaves the room for the room list (screenState 5), and the left soft
        // key then enters it again.
        waitFor(ItemListScreen.class, 10000);
        assertEquals(5, game.screenState);
        game.chatCanvas = null;
        key(SOFT_LEFT);
        tables = waitFor(ChatScreen.class, 15000);
        inRoom();
        ChatScreen seated = tables;
        key(SOFT_LEFT);
        until("the wait overlay", 2000, () -> seated.showOverlay);
        // Sitting takes the first free seat: tableSeats[0] reads "100" and the player's seat is 1,
        // counted from one; until the game starts the left key offers start and the right key is
        // gone.
        until("the stand-in seats the player", 20000, () -> "开始".equals(seated.leftSoftKey) && seated.rightSoftKey == null);
        assertEquals("100", game.tableSeats[0]);
        assertEquals(1, game.getLocalPlayer().seat);
        key(SOFT_LEFT);
        // Starting fills the two empty seats, so the table reads "111", and the game screen
        // follows.
        until("the table fills", 20000, () -> "111".equals(game.tableSeats[0]));
        waitFor(GameScreen.class, 30000);
    }

    @Test
    public void aRoomOfOnePageStillDrawsItsSoftKeys() throws Exception {
        toTables();
        game.loader.running = false;
        // Six empty tables make a single page; the soft key labels must still be drawn, the left
        // one offering sit.
        game.loader.handleResponse("tables:x,6,000,000,000,000,000,000;");
        game.loader.handleResponse("inroom:1,1,1001;");
        assertTrue(drawn((ChatScreen) current()).contains("坐下\n"));
    }

    @Test
    public void dealAndBidding() throws Exception {
        GameScreen screen = toGame(PLAYER_BIDS_LAST);
        String hand = (String) get(screen, "hand");
        // 34 characters are 17 cards; the hand arrives already sorted, and the seat on the left
        // also holds 17.
        assertEquals(34, hand.length());
        assertEquals(new HandComparer().sortCards(hand), hand);
        assertEquals(17, game.getLeftPlayer().cardsLeft);
        until("the player's bid", 20000, () -> screen.myTurn);
        // With seed 1276 both other seats bid before the player and both passed, so their bids sum
        // to 0.
        assertTrue(game.getLeftPlayer().hasBid && game.getRightPlayer().hasBid);
        assertEquals(0, game.getLeftPlayer().bid + game.getRightPlayer().bid);
        int countdown = (Integer) get(screen, "countdown");
        // The countdown must drop within 3 seconds of the first reading, so it runs while the
        // player bids.
        until("the countdown runs", 3000, () -> (Integer) get(screen, "countdown") < countdown);
        // KEY_NUM0 is a pass, refused here; KEY_NUM1 then bids 1 and makes the player landlord.
        key(Canvas.KEY_NUM0);
        Thread.sleep(500);
        assertTrue("the last bidder may not pass after two passes", screen.myTurn);
        key(Canvas.KEY_NUM1);
        until("the landlord is named", 15000, () -> (Integer) get(screen, "state") == 2);
        String bottom = (String) get(screen, "bottomCards");
        String twenty = (String) get(screen, "hand");
        // The landlord's hand grows to 20 cards (40 characters) and includes each of the three
        // two-character bottom cards, and it is the player's turn to lead.
        assertEquals(40, twenty.length());
        for (int i = 0; i < 6; i += 2) {
            assertTrue(twenty.contains(bottom.substring(i, i + 2)));
        }
        assertEquals(20, game.getLocalPlayer().cardsLeft);
        assertTrue(screen.myTurn);
    }

    @Test
    public void playFollowsTheRulesAndTheCountdown() throws Exception {
        GameScreen screen = landlord();
        String hand = (String) get(screen, "hand");
        // last is the index of the lowest card, since the hand is sorted highest first; last and
        // last - 3 are two cards of different ranks.
        int last = hand.length() / 2 - 1;
        select(screen, last, last - 3);
        until("a pair of two ranks is not playable", 2000, () -> "不出".equals(get(screen, "rightLabel"))
            && game.getLocalPlayer().lastPlay.length() == 4);
        key(SOFT_RIGHT);
        Thread.sleep(500);
        // The landlord leads, so pass is refused: it stays the player's turn and the hand is
        // unchanged.
        assertTrue("the leader may not pass", screen.myTurn);
        assertEquals(hand, get(screen, "hand"));
        // DOWN takes back the card under the cursor, last - 3, leaving the lowest card raised
        // alone, a single the right key may play.
        key(DOWN);
        until("a single is playable", 2000, () -> "出牌".equals(get(screen, "rightLabel")));
        select(screen, last);
        // DOWN lowers the lowest card again, so only the sixes are raised next.
        key(DOWN);
        List<Integer> sixes = new ArrayList<Integer>();
        for (int i = 0; i < hand.length() / 2; i++) {
            // Seed 1276 deals the player four sixes; their indices form the bomb played next.
            if (hand.charAt(i * 2 + 1) == '6') {
                sixes.add(i);
            }
        }
        select(screen, sixes.get(0), sixes.get(1), sixes.get(2), sixes.get(3));
        until("the bomb is playable", 2000, () -> "出牌".equals(get(screen, "rightLabel")));
        key(SOFT_RIGHT);
        // The bomb takes 4 of the 20 cards, so the hand drops from 40 to 32 characters, and it
        // doubles the multiplier to 2.
        until("the bomb is played", 2000, () -> ((String) get(screen, "hand")).length() == 32);
        assertEquals(2, get(screen, "multiplier"));
        until("both other seats pass", 20000, () -> screen.myTurn);
        // X marks a pass; both other seats pass the bomb, and the right seat keeps its 17 cards.
        assertEquals("X", game.getRightPlayer().lastPlay);
        assertEquals("X", game.getLeftPlayer().lastPlay);
        assertEquals(17, game.getRightPlayer().cardsLeft);
        String left = (String) get(screen, "hand");
        // Left alone, the countdown plays the lowest card: the hand goes from 32 to 30 characters
        // and keeps its first 30 unchanged.
        until("the countdown plays the lowest card", 40000, () -> ((String) get(screen, "hand")).length() == 30);
        assertEquals(left.substring(0, 30), get(screen, "hand"));
    }

    @Test
    public void otherSeatsMovesShowAndTheFollowerMayPass() throws Exception {
        GameScreen screen = toGame(PLAYER_BIDS_FIRST);
        until("the player's bid", 20000, () -> screen.myTurn);
        key(Canvas.KEY_NUM0);
        until("the left seat leads", 30000, () -> (Integer) get(screen, "state") == 2 && screen.myTurn);
        // With seed 1 the player bids first and passes; the left seat leads one card (2
        // characters) and holds 19 of its 20, the right seat keeps 17, and the player, following,
        // may pass.
        assertEquals(2, game.getLeftPlayer().lastPlay.length());
        assertEquals(19, game.getLeftPlayer().cardsLeft);
        assertEquals(17, game.getRightPlayer().cardsLeft);
        assertEquals("不出", get(screen, "rightLabel"));
        key(SOFT_RIGHT);
        until("the pass is taken", 2000, () -> !screen.myTurn && "X".equals(game.getLocalPlayer().lastPlay));
        // After the pass the lead comes back to the left seat, which leads again and holds 18.
        until("the left seat leads again", 30000, () -> screen.myTurn);
        assertEquals(18, game.getLeftPlayer().cardsLeft);
    }

    @Test
    public void theGameEndsOnTheScoreScreenAndQuitShowsTheOutcome() throws Exception {
        GameScreen screen = playToTheEnd();
        // The server's unit is base × bid × multiplier × 10, here 1 × 1 × 2 × 10 = 20 after the
        // bomb doubled the multiplier; the landlord wins twice the unit, 40, and each farmer loses
        // one, -20.
        assertEquals(40, game.getLocalPlayer().roundScore);
        assertEquals(-20, game.getLeftPlayer().roundScore);
        String labels = drawn(screen);
        // The score screen's last two labels are quit and continue, on the left and right soft
        // keys.
        assertTrue(labels.endsWith("退出\n继续\n"));
        key(SOFT_LEFT);
        // After quit every row first reads as a loss; once the outcome arrives the player's row
        // turns to a win while both others stay losses.
        until("every row loses until the result", 2000, () -> drawn(screen).contains("上家\n负\n我\n负\n下家\n负\n"));
        until("the outcome", 15000, () -> drawn(screen).contains("上家\n负\n我\n胜\n下家\n负\n"));
    }

    @Test
    public void returnOnTheScoreScreenLeadsBackToTheTables() throws Exception {
        playToTheEnd();
        key(SOFT_RIGHT);
        ChatScreen tables = waitFor(ChatScreen.class, 5000);
        // Continue on the score screen returns to the table list, where table 1 reads "000" again
        // and the left key offers sit.
        until("the table list again", 15000, () -> "000".equals(game.tableSeats[0]));
        assertEquals("坐下", tables.leftSoftKey);
    }

    private GameScreen landlord() throws Exception {
        // Deals with seed 1276 and bids 1 on the player's turn, which makes the player landlord,
        // then waits for state 2, where the landlord leads.
        GameScreen screen = toGame(PLAYER_BIDS_LAST);
        until("the player's bid", 20000, () -> screen.myTurn);
        key(Canvas.KEY_NUM1);
        until("the landlord leads", 15000, () -> (Integer) get(screen, "state") == 2);
        return screen;
    }

    // Leads a bomb or rocket, else the longest straight, else a triple with a single, else the
    // largest group of one rank, until the hand is empty; the other seats only pass.
    private GameScreen playToTheEnd() throws Exception {
        GameScreen screen = landlord();
        while ((Integer) get(screen, "state") == 2) {
            // The wait ends either on the player's turn with no request outstanding (waiting
            // false) or on the score screen, which ends the loop.
            until("the player's turn", 30000, () -> screen.myTurn && !(Boolean) get(screen, "waiting") || (Integer) get(screen, "state") == 3);
            if ((Integer) get(screen, "state") == 3) {
                break;
            }
            // Each turn the plan is drawn afresh from the current hand, its cards raised, checked
            // playable and sent.
            int[] play = plan((String) get(screen, "hand"));
            select(screen, play);
            until("a playable choice", 2000, () -> "出牌".equals(get(screen, "rightLabel")));
            key(SOFT_RIGHT);
            until("the play is sent", 2000, () -> !screen.myTurn);
        }
        until("the score screen", 20000, () -> (Integer) get(screen, "state") == 3);
        return screen;
    }

    /**
     * Returns hand indices counted in cards, not characters. byRank lists, for each rank of RANKS
     * from 3 up to the jokers b and a at indices 13 and 14, the indices of the held cards of that
     * rank.
     */
    private static int[] plan(String hand) {
        int n = hand.length() / 2;
        List<List<Integer>> byRank = new ArrayList<List<Integer>>();
        String ranks = "34567890jqk12ba";
        for (int r = 0; r < ranks.length(); r++) {
            List<Integer> group = new ArrayList<Integer>();
            for (int i = 0; i < n; i++) {
                if (hand.charAt(i * 2 + 1) == ranks.charAt(r)) {
                    group.add(i);
                }
            }
            byRank.add(group);
        }
        List<Integer> best = new ArrayList<Integer>();
        for (List<Integer> group : byRank) {
            // Of several four-card groups the last, of the highest rank, is kept.
            if (group.size() == 4) {
                best = group;
            }
        }
        if (best.isEmpty() && byRank.get(13).size() == 1 && byRank.get(14).size() == 1) {
            best.add(byRank.get(13).get(0));
            best.add(byRank.get(14).get(0));
        }
        // A run stops at a missing rank or before index 12, the 2, so straights span 3 to the ace
        // and take one card of each rank; the loop ends at the first start with five ranks or
        // more, so holding 3 to 8 gives the six-card run from 3.
        for (int start = 0; best.isEmpty() && start < 12; start++) {
            List<Integer> run = new ArrayList<Integer>();
            for (int r = start; r < 12 && !byRank.get(r).isEmpty(); r++) {
                run.add(byRank.get(r).get(0));
            }
            if (run.size() >= 5) {
                best = run;
            }
        }
        for (List<Integer> triple : byRank) {
            for (List<Integer> single : byRank) {
                // The first triple and single found in rank order are taken, and a joker is never
                // the single.
                if (best.isEmpty() && triple.size() == 3 && single.size() == 1 && byRank.indexOf(single) < 13) {
                    best = new ArrayList<Integer>(triple);
                    best.add(single.get(0));
                }
            }
        }
        for (List<Integer> group : byRank) {
            // Otherwise the first held group is taken and replaced by a larger one only while it
            // holds a single card: a lone 3 followed by a pair of 5s gives the pair.
            if (group.size() > best.size() && best.size() < 2) {
                best = group;
            }
        }
        int[] picks = new int[best.size()];
        for (int i = 0; i < picks.length; i++) {
            picks[i] = best.get(i);
        }
        return picks;
    }

    private void select(GameScreen screen, int... cards) throws Exception {
        // Moves the cursor one key at a time towards each index, waiting for every move to
        // register, then raises the card with UP and waits until selected marks it; a card already
        // raised passes that wait at once.
        for (final int card : cards) {
            while ((Integer) get(screen, "cursor") != card) {
                final int from = (Integer) get(screen, "cursor");
                key(card < from ? LEFT : RIGHT);
                until("the cursor moves", 2000, () -> (Integer) get(screen, "cursor") != from);
            }
            key(UP);
            until("the card is raised", 2000, () -> ((int[]) get(screen, "selected"))[card] == 1);
        }
    }
}
