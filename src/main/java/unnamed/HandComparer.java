/*
 * Decides whether one hand may be played over another. Each hand is a string with one character
 * per card rank. beats sends hands of five or more cards to classifyHand and shorter ones to
 * classifySmallHand, then compares the kinds those methods return. It also compares the key cards
 * they leave in firstKeyCard (hand classified with first=true) and secondKeyCard (first=false).
 * nextCard defines the rank order, and chainReaches walks that order to compare keys. The key
 * fields are shared mutable state: a classification that finds no key leaves the previous value in
 * place.
 */
package unnamed;

// 出牌规则处理：决定当前玩家能否接上对家的手牌。
public final class HandComparer {
    /**
     * Set from `me` when beats runs. It is left unchanged when no kind matches, and for lengths
     * 13, 17 and 19.
     */
    public String firstKeyCard;
    /**
     * Counterpart of firstKeyCard for hands classified with first set to false; beats fills it
     * from `other`.
     */
    public String secondKeyCard;

    public HandComparer() {
        firstKeyCard = "";
        secondKeyCard = "";
    }

    // Can `me` be played over `other`? With `newRound` or `bothPassed` set,
    // any valid hand is accepted.
    public final boolean beats(String me, String other, boolean newRound,
                               boolean bothPassed) {
        // An empty `other` reaches classifySmallHand and is classified as "A".
        int otherLen = other.length();
        if (me.length() == 0) return false;

        // `me` is classified before `other`, so both key fields are set by the time chainReaches
        // reads them; `other` is classified even when newRound makes its kind irrelevant.
        String myKind = me.length() >= 5 ? classifyHand(me, true)
                                      : classifySmallHand(me, true);
        String otherKind = other.length() >= 5
                ? classifyHand(other, false)
                : classifySmallHand(other, false);

        if (newRound) {
            return !myKind.equals("A");
        }

        if (bothPassed && !myKind.equals("A")) return true;
        if (myKind.equals("A")) return false;

        // Same kind and length with a strictly higher key wins. For example, "99944" (key "9")
        // beats "88833" (key "8"), but equal keys fail.
        if (myKind.equals(otherKind) && chainReaches(firstKeyCard, secondKeyCard)
                && me.length() == otherLen) {
            return true;
        }
        // Once here, a joker pair wins whatever `other` is.
        if (myKind.equals("SHUANGWANG")) return true;
        // A bomb beats every kind except a bomb or joker pair; a higher bomb over a lower one was
        // already accepted by the same-kind rule above.
        return myKind.equals("ZHADAN")
                && !otherKind.equals("ZHADAN")
                && !otherKind.equals("SHUANGWANG");
    }


    // Classifies a hand of five or more cards and records its key card.
    public final String classifyHand(String hand, boolean first) {
        // "A" marks a hand that matches no kind; branches below replace it only on a match.
        String kind = "A";
        int runSteps = 0;
        int compCount[] = new int[2];   // [0]=dup, [1]=other
        String[] reversed = new String[20];
        int j, n = 0;

        // reversed[0] is the last character of the hand and reversed[j], after the decrement below, is
        // the first. The array holds 20 entries, so longer hands overflow it.
        for (j = 0; j < hand.length(); j++) {
            reversed[j] = hand.substring(hand.length() - j - 1, hand.length() - j);
        }
        // j is now hand.length() - 1, so reversed[j] is the hand's first card, used below as the
        // default key.
        j--;

        // "0" = next rank up, "1" = same rank, "X" = anything else
        String pat = "";
        // Adjacent cards are compared walking from the hand's end toward its start, so pat has
        // length-1 symbols and runs must be written highest first. For example, "76543" gives
        // "0000" with runSteps 4, and "99944" gives "1X11" with compCount {3, 1}.
        for (int t = 0; t < hand.length() - 1; t++) {
            if (reversed[t + 1].equals(nextCard(reversed[t]))) {
                runSteps++;
                compCount[1]++;
                pat += "0";
            } else if (reversed[t + 1].equals(reversed[t])) {
                compCount[0]++;
                pat += "1";
            } else {
                compCount[1]++;
                pat += "X";
            }
        }

        if (hand.length() == 20) {
            if (pat.equals("1010101010101010101")) {
                kind = "SHUANGSHUN";
                if (first) firstKeyCard = reversed[j];
                else secondKeyCard = reversed[j];
            } else if (pat.indexOf("11011011011011") >= 0) {
                kind = "SANDAIYI";
                // Offsets from the start of the matched pattern reach the rank recorded as the key
                // inside the triple run; a pattern index p maps to the pair reversed[p], reversed[p+1].
                if (first) firstKeyCard = reversed[pat.indexOf("11011011011011") + 1 + 13];
                else secondKeyCard = reversed[pat.indexOf("11011011011011") + 1 + 13];
            } else if (pat.indexOf("11011011011") >= 0 && compCount[1] == 7) {
                // Counts non-overlapping "11" runs: each triple adds one and a lone pair adds
                // none. Four triples plus four pairs leave 12 "1"s and 7 other symbols among the
                // 19, which matches the compCount[1] == 7 test.
                String rest = pat;
                n = 0;
                while (rest.length() > 0 && rest.indexOf("11") >= 0) {
                    n++;
                    rest = rest.substring(rest.indexOf("11") + 2);
                }
                if (n == 4) {
                    kind = "SANDAIER";
                    if (first) firstKeyCard = reversed[pat.indexOf("11011011011") + 1 + 10];
                    else secondKeyCard = reversed[pat.indexOf("11011011011") + 1 + 10];
                }
            }
        } else if (hand.length() == 18) {
            if (pat.equals("10101010101010101")) {
                kind = "SHUANGSHUN";
            } else if (pat.equals("11011011011011011")) {
                kind = "SANSHUN";
            }
            // Records reversed[j] even when neither pattern matched and the kind stays "A".
            if (first) firstKeyCard = reversed[j];
            else secondKeyCard = reversed[j];
        } else if (hand.length() == 16) {
            if (pat.equals("101010101010101")) {
                kind = "SHUANGSHUN";
                if (first) firstKeyCard = reversed[j];
                else secondKeyCard = reversed[j];
            } else if (pat.indexOf("11011011011") >= 0) {
                kind = "SANDAIYI";
                // An 11-symbol run starting at pattern index p spans reversed[p] to
                // reversed[p+11]; that last card is the highest triple.
                if (first) firstKeyCard = reversed[pat.indexOf("11011011011") + 1 + 10];
                else secondKeyCard = reversed[pat.indexOf("11011011011") + 1 + 10];
            }
        } else if (hand.length() == 15) {
            if (pat.equals("11011011011011")) {
                kind = "SANSHUN";
                if (first) firstKeyCard = reversed[j];
                else secondKeyCard = reversed[j];
            } else if (pat.indexOf("11011011") >= 0 && compCount[1] == 5) {
                String rest = pat;
                n = 0;
                while (rest.length() > 0 && rest.indexOf("11") >= 0) {
                    n++;
                    rest = rest.substring(rest.indexOf("11") + 2);
                }
                if (n == 3) {
                    kind = "SANDAIER";
                    if (first) firstKeyCard = reversed[pat.indexOf("11011011") + 1 + 7];
                    else secondKeyCard = reversed[pat.indexOf("11011011") + 1 + 7];
                }
            }
        } else if (hand.length() == 14) {
            if (pat.equals("1010101010101")) {
                kind = "SHUANGSHUN";
                if (first) firstKeyCard = reversed[j];
                else secondKeyCard = reversed[j];
            }
        } else if (hand.length() == 12) {
            // Tests run in order and the first match wins, so a straight is checked before pairs,
            // triples and triple-with-single.
            if (runSteps >= 11) kind = "DANSHUN";
            else if (compCount[0] == 6 && compCount[1] >= 5
                    && pat.indexOf("10101010101") >= 0) {
                kind = "SHUANGSHUN";
            } else if (compCount[0] == 8 && compCount[1] == 3
                    && pat.indexOf("110110110") >= 0) {
                kind = "SANSHUN";
            } else if (compCount[0] >= 6 && compCount[1] >= 3
                    && pat.indexOf("11011011") >= 0) {
                kind = "SANDAIYI";
            }
            // The first card is the default key; SANDAIYI overrides it just below.
            if (first) firstKeyCard = reversed[j];
            else secondKeyCard = reversed[j];
            if (kind.equals("SANDAIYI")) {
                // The key is the top triple, whatever ranks the single cards have.
                if (first) firstKeyCard = reversed[pat.indexOf("11011011") + 1 + 7];
                else secondKeyCard = reversed[pat.indexOf("11011011") + 1 + 7];
            }
        }

        // Lengths 11 down to 5 are tested here; the lengths are disjoint, so at most one branch in
        // the method applies.
        if (hand.length() == 11) {
            if (runSteps >= 10) kind = "DANSHUN";
            if (first) firstKeyCard = reversed[j];
            else secondKeyCard = reversed[j];
        } else if (hand.length() == 10) {
            if (runSteps >= 9) kind = "DANSHUN";
            else if (compCount[0] == 6 && compCount[1] >= 1) {
                String rest = pat;
                n = 0;
                while (rest.length() > 0 && rest.indexOf("11") >= 0) {
                    n++;
                    rest = rest.substring(rest.indexOf("11") + 2);
                }
                if (n == 2 && pat.indexOf("11011") >= 0) kind = "SANDAIER";
            } else if (pat.equals("101010101")) {
                kind = "SHUANGSHUN";
            }
            if (first) {
                // p + 5 is the higher triple in the matched "11011"; other kinds keep the first
                // card as key.
                if (kind.equals("SANDAIER")) firstKeyCard = reversed[pat.indexOf("11011") + 1 + 4];
                else firstKeyCard = reversed[j];
            } else {
                if (kind.equals("SANDAIER")) secondKeyCard = reversed[pat.indexOf("11011") + 1 + 4];
                else secondKeyCard = reversed[j];
            }
        } else if (hand.length() == 9) {
            if (runSteps >= 8) kind = "DANSHUN";
            else if (pat.equals("11011011")) kind = "SANSHUN";
            if (first) firstKeyCard = reversed[j];
            else secondKeyCard = reversed[j];
        } else if (hand.length() == 8) {
            if (runSteps >= 7) kind = "DANSHUN";
            else if (compCount[0] == 5 && pat.indexOf("111") >= 0) kind = "SIDAISI";
            else if (compCount[0] >= 4 && compCount[1] == 3) {
                if (pat.equals("1010101")) kind = "SHUANGSHUN";
                else if (pat.indexOf("11011") >= 0) kind = "SANDAIYI";
            } else if (compCount[0] == 5 && compCount[1] == 2 && pat.indexOf("11011") >= 0) {
                kind = "SANDAIYI";
            }
            if (first) firstKeyCard = reversed[j];
            else secondKeyCard = reversed[j];
            if (kind.equals("SIDAISI")) {
                // The key is reversed[p] for the first "111" found from the low end, i.e. the
                // lowest four-of-a-kind.
                if (first) firstKeyCard = reversed[pat.indexOf("111")];
                else secondKeyCard = reversed[pat.indexOf("111")];
            }
            if (kind.equals("SANDAIYI")) {
                // reversed[j - 2] is the hand's third card, e.g. index 5 of an eight-card hand.
                if (first) firstKeyCard = reversed[j - 2];
                else secondKeyCard = reversed[j - 2];
            }
        } else if (hand.length() == 7) {
            if (runSteps >= 6) kind = "DANSHUN";
            if (first) firstKeyCard = reversed[j];
            else secondKeyCard = reversed[j];
        } else if (hand.length() == 6) {
            if (runSteps >= 5) kind = "DANSHUN";
            else if (pat.equals("10101")) {
                kind = "SHUANGSHUN";
            } else if (compCount[0] >= 3 && compCount[1] >= 1 && pat.indexOf("111") >= 0) {
                kind = "SIDAIER";
            } else if (compCount[0] == 4 && compCount[1] == 1 && runSteps == 1
                    && pat.indexOf("11011") >= 0) {
                kind = "SANSHUN";
            }
            if (first) firstKeyCard = reversed[j];
            else secondKeyCard = reversed[j];
            if (kind.equals("SIDAIER")) {
                // In six cards, a four-of-a-kind occupies reversed 0-3, 1-4 or 2-5. reversed[2]
                // lies in all three, so it names the quad whatever the attachments.
                if (first) firstKeyCard = reversed[2];
                else secondKeyCard = reversed[2];
            }
        } else if (hand.length() == 5) {
            if (runSteps >= 4) {
                kind = "DANSHUN";
                if (first) firstKeyCard = reversed[j];
                else secondKeyCard = reversed[j];
            } else if (compCount[0] == 3 && compCount[1] == 1 && pat.indexOf("111") < 0) {
                kind = "SANDAIER";
                // With three "1"s, one other symbol and no "111", pat is "11X1" or "1X11" (or with
                // "0"), putting the triple at reversed 0-2 or 2-4. reversed[2] lies in both, so it
                // names the triple.
                if (first) firstKeyCard = reversed[2];
                else secondKeyCard = reversed[2];
            }
        }

        // Any straight kind whose first card is "2" or either joker is rejected.
        if (kind.indexOf("SHUN") >= 0
                && (reversed[j].equals("2") || reversed[j].equals("b") || reversed[j].equals("a"))) {
            kind = "A";
        }
        return kind;
    }


    /**
     * Classifies hands of one to four characters and sets the key card as classifyHand does. Any
     * other length, including zero, returns "A" and sets no key.
     */
    public final String classifySmallHand(String hand, boolean first) {
        String kind = "A";
        if (hand.length() == 4) {
            String a = hand.substring(0, 1);
            String b = hand.substring(1, 2);
            String c = hand.substring(2, 3);
            String d = hand.substring(3);
            // Both bomb and triple-with-one need the middle two cards equal, so b always belongs
            // to the triple: "3334" and "4333" both give key "3".
            if (b.equals(c)) {
                if (a.equals(d) && a.equals(b) && d.equals(c)) {
                    kind = "ZHADAN";
                    if (first) firstKeyCard = a;
                    else secondKeyCard = a;
                } else if (a.equals(b) || d.equals(c)) {
                    kind = "SANDAIYI";
                    if (first) firstKeyCard = b;
                    else secondKeyCard = b;
                }
            }
        }
        if (hand.length() == 3) {
            String a = hand.substring(0, 1);
            String b = hand.substring(1, 2);
            String c = hand.substring(2);
            // The first card becomes the key even when the three differ and the kind stays "A".
            if (first) firstKeyCard = a;
            else secondKeyCard = a;
            if (a.equals(b) && a.equals(c)) kind = "SANZHANG";
        } else if (hand.length() == 2) {
            String a = hand.substring(0, 1);
            String b = hand.substring(1);
            if (a.equals(b)) {
                kind = "DUIPAI";
                if (first) firstKeyCard = a;
                else secondKeyCard = a;
            } else if ((a.equals("a") && b.equals("b")) || (a.equals("b") && b.equals("a"))) {
                kind = "SHUANGWANG";
            }
        } else if (hand.length() == 1) {
            if (first) firstKeyCard = hand;
            else secondKeyCard = hand;
            kind = "DANPAI";
        }
        return kind;
    }


    /**
     * Reorders two-character cards from highest to lowest by their second character; the first
     * character is kept but never compared. It holds at most 20 cards and ignores a trailing odd
     * character. For example, "x3x2xk" becomes "x2xkx3" (values 3, 15, 13 sorted to 15, 13, 3).
     */
    public final String sortCards(String cards) {
        String tmp = null;
        int i, j;
        int v1, v2;
        String[] sorted = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        int n = cards.length() / 2;
        for (i = 0; i < n; i++) {
            sorted[i] = cards.substring(i * 2, i * 2 + 2);
        }
        for (i = 0; i < n - 1; i++) {
            for (j = i + 1; j < n; j++) {
                String rVal = sorted[i].substring(1, 2);
                // Rank values: digits by their value, "0" as 10, j 11, q 12, k 13, "1" 14, "2" 15,
                // b 16, a 17, with letters in either case. Any other character makes
                // Integer.parseInt throw NumberFormatException.
                if (rVal.equals("j") || rVal.equals("J")) v1 = 11;
                else if (rVal.equals("0")) v1 = 10;
                else if (rVal.equals("q") || rVal.equals("Q")) v1 = 12;
                else if (rVal.equals("k") || rVal.equals("K")) v1 = 13;
                else if (rVal.equals("1")) v1 = 14;
                else if (rVal.equals("2")) v1 = 15;
                else if (rVal.equals("b") || rVal.equals("B")) v1 = 16;
                else if (rVal.equals("a") || rVal.equals("A")) v1 = 17;
                else v1 = Integer.parseInt(rVal);

                rVal = sorted[j].substring(1, 2);
                if (rVal.equals("j") || rVal.equals("J")) v2 = 11;
                else if (rVal.equals("0")) v2 = 10;
                else if (rVal.equals("q") || rVal.equals("Q")) v2 = 12;
                else if (rVal.equals("k") || rVal.equals("K")) v2 = 13;
                else if (rVal.equals("1")) v2 = 14;
                else if (rVal.equals("2")) v2 = 15;
                else if (rVal.equals("b") || rVal.equals("B")) v2 = 16;
                else if (rVal.equals("a") || rVal.equals("A")) v2 = 17;
                else v2 = Integer.parseInt(rVal);

                // Swapping whenever a later card is higher leaves the highest remaining card at
                // position i after each outer pass.
                if (v1 < v2) {
                    tmp = sorted[i];
                    sorted[i] = sorted[j];
                    sorted[j] = tmp;
                }
            }
        }
        String out = "";
        for (i = 0; i < n; i++) out = out + sorted[i];
        return out;
    }

    // True when `first` lies above `second` in the rank order.
    private boolean chainReaches(String first, String second) {
        // Walks up from `second` one rank at a time until it meets `first`, failing on reaching
        // "a", the top rank. Equal ranks therefore fail. Example: second "0", first "k" steps
        // through j, q, k and returns true; second "k", first "0" climbs to "a" and returns false.
        if (first == null || second == null) return false;
        String cur = second;
        if (second.equals("a")) return false;
        do {
            if (cur.equals("a")) return false;
            cur = nextCard(cur);
        } while (!first.equals(cur));
        return true;
    }

    /**
     * Returns the rank above c in the order 3-9, 0, j, q, k, 1, 2, b, a, or "X" for "a" or a
     * character outside the order. "X" matches no card, so classifyHand never counts a run step
     * past the top rank.
     */
    private String nextCard(String c) {
        String order = "34567890jqk12ba";
        if (c.equals("a")) return "X";
        try {
            int idx = order.indexOf(c);
            if (idx < 0) return "X";
            return "" + order.charAt(idx + 1);
        } catch (Exception e) {
            return "X";
        }
    }
}
