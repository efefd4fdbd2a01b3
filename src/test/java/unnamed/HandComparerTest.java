/*
 * Checks HandComparer's play rules: which rank strings form a valid lead, when a hand beats
 * another of the same kind, that bombs and the joker pair beat other kinds, that a free lead takes
 * any valid hand, and how sortCards orders cards. beats works on rank strings alone, while
 * sortCards works on two-character cards, suit then rank.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Hands are the rank characters of the chosen cards, highest first, as GameScreen passes them.
public class HandComparerTest {
    private final HandComparer rules = new HandComparer();

    private boolean leads(String hand) {
        // A lead is tested as beating the empty hand, with the third argument true.
        return rules.beats(hand, "", true, false);
    }

    @Test
    public void everyKindLeadsAndLooseCardsDoNot() {
        // The valid kinds include a triple with a higher single ("k555"), a straight up to the ace
        // ("1kqj0"), four with two singles ("999953"), and consecutive triples with or without two
        // pairs.
        String[] kinds = {"5", "55", "555", "5553", "k555", "55533", "66555", "76543", "1kqj0", "665544",
            "666555", "555543", "999953", "5555", "ab", "999888777", "9998884433"};
        for (String kind : kinds) {
            assertTrue(kind, leads(kind));
        }
        for (String loose : new String[] {"53", "553", "5543", "7654", "21kqj", "b2", "", "999666333", "9997774433",
            "655444"}) {
            assertFalse(loose, leads(loose));
        }
    }

    @Test
    public void sameKindAndLengthBeatsOnlyWithAHigherKeyCard() {
        assertTrue(rules.beats("6", "5", false, false));
        assertFalse(rules.beats("5", "6", false, false));
        assertFalse(rules.beats("5", "5", false, false));
        assertTrue(rules.beats("2", "1", false, false));
        assertTrue(rules.beats("b", "2", false, false));
        assertTrue(rules.beats("a", "b", false, false));
        assertTrue(rules.beats("66", "55", false, false));
        assertTrue(rules.beats("87654", "76543", false, false));
        // A longer straight does not beat a shorter one; the lengths must match.
        assertFalse(rules.beats("876543", "76543", false, false));
        assertTrue(rules.beats("66644", "55533", false, false));
        assertTrue(rules.beats("6664", "5553", false, false));
        assertTrue("the top triple is the key, not a higher single", rules.beats("999888777543", "k86665554443", false, false));
        assertFalse(rules.beats("66", "5", false, false));
        assertFalse(rules.beats("666", "55", false, false));
    }

    @Test
    public void bombsAndTheJokersBeatOtherKinds() {
        assertTrue(rules.beats("3333", "22", false, false));
        assertTrue(rules.beats("3333", "1kqj0", false, false));
        assertTrue(rules.beats("4444", "3333", false, false));
        assertFalse(rules.beats("3333", "4444", false, false));
        assertTrue(rules.beats("ab", "2222", false, false));
        assertFalse(rules.beats("2222", "ab", false, false));
    }

    @Test
    public void aFreeLeadTakesAnyValidHand() {
        // With the last argument true any valid hand wins, even a 3 over a king, while an invalid
        // hand still loses.
        assertTrue(rules.beats("3", "k", false, true));
        assertFalse(rules.beats("53", "k", false, true));
    }

    @Test
    public void sortCardsOrdersByRankHighestFirst() {
        // From the top: joker a, joker b, 2, ace (1), king, ten (0), 3, the order of RANKS read
        // from its end.
        assertEquals("wawbm2b1fkf0h3", rules.sortCards("h3wbf0wab1fkm2"));
    }
}
