/*
 * Runs the table screen of a three-seat card game through four states: bidding for landlord (1),
 * trick play (2), a score table (3) and a win/lose table (4), with paint choosing what to draw
 * from state. Local input arrives through keyReleased, with commandAction mapping commands onto
 * the same soft-key codes, and leads to placeBid, selectCard, play, pass or the menu handlers.
 * Events from the other seats arrive through initRound, receiveBid, applyMove, applyResults,
 * setResult and showChat. Hands and plays are strings of two-character cards. One-second Timer
 * threads count down each turn and move automatically at zero, and play, pass, placeBid and
 * receiveBid synchronize on the screen.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * FullCanvas gives the whole display to paint, so drawTopBar paints the soft-key bar itself; the
 * Command objects come into use only where game.paintsSoftKeys() is false.
 */
public final class GameScreen extends FullCanvas implements CommandListener {

	/**
	 * Public and null here. removeAllCommands and updateCommands add and remove them, and
	 * commandAction tells them apart by reference, so each must be a distinct object.
	 */
	public Command selectCommand = null;
	public Command backCommand = null;
	public Command menuCommand = null;
	public Command playCommand = null;
	public Command undoCommand = null;
	private LandlordGame game = null;
	/**
	 * Sorts card strings with sortCards and decides with beats whether a selection may be played
	 * over the standing play.
	 */
	private HandComparer scorer = null;
	/**
	 * The local player's cards as one string, two characters per card: a suit character, then a
	 * rank character, as drawCardString reads them. Card i is substring(2i, 2i+2), so
	 * hand.length()/2 is the card count and the range of indexes into selected.
	 */
	private String hand;
	/**
	 * Menu items in insertion order. menuIndex counts rows from the bottom: handleMenuSelect reads
	 * item size-1-menuIndex, and drawTopBar highlights the row menuIndex+1 rows above the bar.
	 */
	private StringList menu = null;
	public int menuIndex = 0;
	private String playLabel = null;
	private String passLabel = null;
	private String menuLabel = null;
	private String menuOkLabel = null;
	private String closeMenuLabel = null;
	/**
	 * Set once a move has been sent (sendMove) and in the score screen. While it is set, play,
	 * pass and card raising and lowering are ignored; applyMove clears it when the left seat
	 * moves.
	 */
	private boolean waiting=false;
	
	/**
	 * Soft-key captions drawn by drawTopBar and handed to onMenuAction when the matching key is
	 * released; null draws nothing and makes onMenuAction return at once.
	 */
	private String leftLabel;
	private String rightLabel;
	private String quitLabel = null;
	private String returnLabel = null;
	/**
	 * 1 bidding, 2 trick play, 3 score table, 4 outcome table. keyReleased opens and works the
	 * menu through the soft keys and fire only while state is below 3.
	 */
	private int state;
	/**
	 * Highest bid seen this round, 0 to 3, raised by both placeBid and receiveBid; it decides
	 * which bid keys are accepted and which bid buttons are drawn.
	 */
	private int highestBid;
	/**
	 * Number of bids made so far this round, local and remote together; bidCount 2 with highestBid
	 * 0 means the third bidder may not pass.
	 */
	private int bidCount;
	/**
	 * The winning bid, set when receiveBid names the landlord, and shown in the score bar and the
	 * bottom-cards box.
	 */
	private int landlordBid;
	/**
	 * Round multiplier, starting at 1 and doubled by every four-of-a-kind or wa/wb pair, whether
	 * played locally or remotely; drawScoreBar shows it in a single digit cell.
	 */
	private int multiplier;
	/**
	 * True while the local seat must bid or play. The timers, placeBid, play and pass act only
	 * when it is set, and each path clears it once a move is made.
	 */
	public boolean myTurn;
	/**
	 * Seat that the turn hint marks while lastMoverId is null: first the first bidder, later the
	 * landlord.
	 */
	private String turnId;
	/**
	 * Id of the seat whose card play, not a pass, stands last. When it is the local id the local
	 * player must lead, so pass is refused and the play timer plays a card instead of passing.
	 */
	private String lastPlayerId;
	/**
	 * True once the local seat has bid this round; it blocks further number-key bids until
	 * resetGame clears it.
	 */
	private boolean hasBid;
	private int offsetX=0,offsetY=0;
	/**
	 * Becomes true at the first play of the round. Until then state 2 shows the bottom cards in
	 * the middle of the board; afterwards receiveBid pauses a second before returning.
	 */
	private boolean playStarted;
	/**
	 * True while the next local play may be any valid combination with nothing to beat. resetGame
	 * sets it and so does a local landlord win; the first sent move or any remote bid clears it.
	 */
	private boolean freeLead;
	/**
	 * Card index under the arrow, 0 to hand.length()/2-1, wrapping with left and right; indexes of
	 * 17 and up point into drawHand's upper row.
	 */
	private int cursor;
	/**
	 * One flag per card position, 1 when the card is raised. Twenty slots cover the largest hand,
	 * 17 dealt plus 3 bottom cards. Position i matches card i of hand, so the flags are cleared
	 * whenever hand is rebuilt.
	 */
	private int[] selected;
	/**
	 * Result of the last isValidPlay; it picks the play or pass caption whenever the menu closes.
	 */
	private boolean playable;
	/**
	 * Menu popup shown; while set, up and down move menuIndex, and left soft or fire picks the
	 * highlighted item.
	 */
	private boolean menuOpen;
	/**
	 * Bottom-cards box shown; the next left soft key or fire closes it.
	 */
	private boolean infoOpen;
	private boolean helpOpen;
	private int[] bidOptions;
	private boolean soundOn =true;
	/**
	 * The three extra cards revealed with the landlord, six characters; null until then, which
	 * keeps the bottom-cards box from opening.
	 */
	private String bottomCards;
	/**
	 * landlordId is set by receiveBid. myLastPlay keeps the local seat's last sent move so
	 * drawLastPlays can still show it after sendMove has removed those cards from hand.
	 */
	private String landlordId, myLastPlay;
	/**
	 * Countdown box in board coordinates. Timer repaints add offsetX and offsetY because repaint
	 * takes canvas coordinates.
	 */
	public int popupX, popupY, popupWidth, popupHeight;
	public boolean showPopup=false;
	/**
	 * Seconds left in the current turn, drawn by drawCountdown; each timer start resets it to 30.
	 */
	private int countdown=0;
	/**
	 * Each TimerTask runs on its own thread, and starting a new timer does not stop an old one.
	 * startBidTimer cancels its old timer itself; startPlayTimer relies on its callers to do so.
	 */
	private Timer playTimer,bidTimer;
    /**
     * The chat bubble being shown, set by showChat and cleared by messageTimer after three
     * seconds.
     */
    private String chatId,chatText;
    private Timer messageTimer;
    /**
     * One result character per seat, from setResult, read by drawOutcomeScreen; null is read as
     * "000".
     */
    private String resultCode;
    /**
     * Seat that made the latest bid or move. drawTurnHint marks the seat after it and
     * drawLastPlays shows its move; null makes the hint follow turnId instead.
     */
    private String lastMoverId;

	/**
	 * The offsets read screen and board sizes after loadImages and initLayout have run, and
	 * resetGame then reads headImage and numberImage to place the countdown box, so this order
	 * must hold.
	 */
	public GameScreen(LandlordGame game) {
		this.game = game;
		game.setFullScreen(this);
		// The sound setting is copied from the local player; toggling it in the menu later changes
		// only this screen's copy.
		soundOn = game.getLocalPlayer().soundOn;
		scorer = new HandComparer();
		game.loadImages();
		game.initLayout();
		// Centres the board (boardWidth x boardHeight) on the canvas (screenWidth x screenHeight). For
		// example, a 240x320 canvas with a 176x208 board gives offsets 32 and 56.
		offsetX=(game.screenWidth-game.boardWidth)/2;
		offsetY=(game.screenHeight-game.boardHeight)/2;
		// Captions are kept in fields because onMenuAction identifies each action by comparing the
		// caption text.
		playLabel = game.getConfigTexts().playText;
		passLabel = game.getConfigTexts().passText;
		menuLabel = game.getConfigTexts().menuText;
		menuOkLabel = game.getConfigTexts().okLabel;
		closeMenuLabel = game.getConfigTexts().closeText;
		quitLabel = game.getConfigTexts().quitText;
		returnLabel = game.getConfigTexts().returnText;

		leftLabel = menuLabel;
		rightLabel = null;
		// Without painted soft keys the select and undo commands stand in for them, and
		// commandAction feeds them back into keyReleased.
		if (!game.paintsSoftKeys())
		{
			updateCommands(false);
	        this.setCommandListener(this);
		}
		resetGame();
	}

	/**
	 * Puts the screen back to the start of a bidding round: it rebuilds the menu, clears the
	 * selection, flags and counters, moves the countdown box beside the local seat, resets each
	 * seat's counters and repaints at once. The menu order is chat, stats, bottom cards, an
	 * optional sound toggle, then exit.
	 */
	public final void resetGame() {
		menu = new StringList();
		menu.add(game.getConfigTexts().chatText);
		menu.add(game.getConfigTexts().statsText);
		menu.add(game.getConfigTexts().bottomCardsText);
		if (game.soundSwitch) {
			// The sound item names the action it will take: the off text while sound is on.
			if (soundOn)
				menu.add(game.getConfigTexts().soundOffText);
			else
				menu.add(game.getConfigTexts().soundOnText);
		}
		menu.add(game.getConfigTexts().exitText);
		// size-1 highlights the top row, which holds the first item added.
		menuIndex = menu.size - 1;

		selected = new int[20];
		for (int i = 0; i < 20; i++) {
			selected[i] = 0;
		}
		hasBid = false;
		playStarted = false;
		freeLead=true;
		playable = false;
		myTurn = false;
		menuOpen = false;
		infoOpen = false;
		waiting=false;
		helpOpen = false;
		hand = "";
		state = 1;
		highestBid = 0;
		bidCount = 0;
		landlordBid = 0;
		multiplier = 1;
		cursor = 0;
		countdown = 30;
		// The box sits to the right of the local avatar frame, level with the top of the local
		// seat.
		popupX = (game.mySeatX + (game.headImage.getWidth() / 8) + (game.numberImage.getWidth() / 5) + 30);
		popupY = game.mySeatY;
		// Width fits two digit cells as drawCountdown places them, 4 px in, 1 px apart, with a 4
		// px margin: with numW 10 that is 29 px. The height leaves 4 px above and below the digit.
		popupWidth = (game.numW * 2) + 9;
		popupHeight = game.numH + 8;
		leftLabel = menuLabel;
		rightLabel = null;
		// Removing first leaves exactly select plus undo attached after a reset.
		removeAllCommands();
		updateCommands(false);
		resetPlayers();
		repaint();
		// serviceRepaints makes the cleared board paint before this call returns.
		serviceRepaints();
	}

	/**
	 * Detaches all five commands; in MIDP, removing a command that is not attached has no effect.
	 */
	public final void removeAllCommands() {
		if (game.paintsSoftKeys())
			return;
		this.removeCommand(this.selectCommand);
		this.removeCommand(this.playCommand);
		this.removeCommand(this.undoCommand);
		this.removeCommand(this.backCommand); 
		this.removeCommand(this.menuCommand);
	}

	/**
	 * Adds select plus play when canPlay is true, else select plus undo. Callers remove the old
	 * set first so the pair is swapped rather than piled up.
	 */
	public final void updateCommands(boolean canPlay) {
		if (game.paintsSoftKeys())
			return;
		this.addCommand(this.selectCommand);
		this.addCommand(canPlay ? this.playCommand : this.undoCommand);
	}

	public final void resetPlayers() {
		// Each seat starts with 17 cards. hasBid clears the shown bid, and index -1 means no pass
		// phrase chosen.
		game.getLocalPlayer().cardsLeft = 17;
		game.getLocalPlayer().hasBid=false;
		game.getLocalPlayer().index=-1;
		game.getLeftPlayer().cardsLeft = 17;
		game.getLeftPlayer().hasBid=false;
		game.getLeftPlayer().index=-1;
		game.getRightPlayer().cardsLeft = 17;
		game.getRightPlayer().hasBid=false;
		game.getRightPlayer().index=-1;
	}

	/**
	 * Acts on key release. Bid digits are checked first by raw key code. Then exactly one action
	 * runs for the soft keys, fire and the four directions, matched both against game's key codes
	 * and against the Canvas game action, and a repaint always follows.
	 */
	public final void keyReleased(int keyCode) {
		int key = keyCode;
		// 999 matches no game action, so if getGameAction throws for a code it cannot map, only
		// the direct key-code checks apply.
		int gameAction =999;
		try {
			gameAction=getGameAction(keyCode);
		} catch (Exception e) {}
		// number keys place a bid
		if (keyCode == Canvas.KEY_NUM0) {
			// Bid 0 (pass) is refused only when the two earlier bidders both passed (bidCount 2,
			// highestBid 0). The last bidder must then bid, the same rule the bid timer and
			// drawBidButtons follow.
			if (state == 1 && !hasBid && (bidCount!=2 || highestBid!=0)) { 
				placeBid(0);
			}
		} else if (keyCode == Canvas.KEY_NUM1) {
			// A bid is accepted only if it beats the best bid so far; 3 is always allowed.
			// placeBid itself ignores the key unless it is this player's turn.
			if (state == 1 && !hasBid && highestBid < 1) {
				placeBid(1);
			}
		} else if (keyCode == Canvas.KEY_NUM2) {
			if (state == 1 && !hasBid && highestBid < 2) { 
				placeBid(2);
			}
		} else if (keyCode == Canvas.KEY_NUM3) {
			if (state == 1 && !hasBid) {
				placeBid(3);
			}
		}
		// On platforms whose name contains MOTO, negative key codes are negated before the soft
		// and direction checks; the digits were already matched above on the raw code.
		if (game.platformName.indexOf("MOTO") >= 0) {
			if (keyCode >= 0)
				key = keyCode;
			else
				key = -keyCode;
		}
		// Left soft key. In the score screen it runs leftLabel (quitLabel after applyResults) and
		// then blocks moves. During bidding and play it picks the menu item, closes the
		// bottom-cards box or opens the menu, in that order of precedence.
		if (key==game.getSoftKeyLeft()) { // left soft key
			if (state==3){
				this.onMenuAction(leftLabel);
				waiting=true;
			}else
		     if (state<3){
			    if (menuOpen)
				   this.handleMenuSelect();
			    else
			     if (infoOpen){
				    infoOpen = false;
					leftLabel=menuLabel;
				    this.repaint();
			     }else{
				   this.onMenuAction(menuLabel);
			    }
		    } 
		} else if (key==game.getSoftKeyRight()) { // right soft key
			// Right soft key always runs rightLabel: play, pass, close menu, or return in the
			// score screen. In state 3, waiting is set before the action runs.
			if (state==3){
				waiting=true;
				this.onMenuAction(rightLabel);
			}else{
				this.onMenuAction(rightLabel);
			}
		} else if (key == game.getKeyFire()||gameAction==Canvas.FIRE) { //fire
			if (state==3){
				waiting=true;
				this.onMenuAction(leftLabel);
			}else
		     if (state<3){
		       if (menuOpen)
			     this.handleMenuSelect();
			   else
			   if (infoOpen){
		         infoOpen = false;
		         leftLabel=menuLabel;
			     this.repaint();
			   }else{
				 this.onMenuAction(rightLabel);
			   }
		    } 
		} else if (key == game.getKeyUp()||gameAction==Canvas.UP) { //up
			// Up moves the menu highlight up, which is +1 because menuIndex counts from the
			// bottom; during play it raises the card under the cursor.
			if (menuOpen){
				this.moveMenu(1);
			} else if (state == 2) { 
				// waiting is set by sendMove after a play is sent and cleared by applyMove when the
				// previous seat plays. Selection changes are blocked meanwhile.
				if (waiting) return;
				this.selectCard();
			}
		} else if (key == game.getKeyDown()||gameAction==Canvas.DOWN) { //down
			// Down moves the highlight down, or lowers the card under the cursor during play.
			if (menuOpen) {
				this.moveMenu(-1);
			} else if (state == 2) { 
				if (waiting) return;
				this.deselectCard();
			}
		} else if (key == game.getKeyLeft()||gameAction==Canvas.LEFT) { //left
			// The cursor moves in any state. With 17 cards, left from 0 wraps to 16 and right from
			// 16 wraps to 0.
			this.cursor--;
			// The cursor wraps over the cards in hand.
			if (this.cursor < 0)
				this.cursor = (hand.length() / 2 - 1);
			this.repaint();
		} else if (key == game.getKeyRight()||gameAction==Canvas.RIGHT) { //right
			this.cursor++;
			if (this.cursor > (hand.length() / 2 - 1))
				this.cursor = 0;
			this.repaint();
		}
		this.repaint();
	}

	/**
	 * Adds step to menuIndex and wraps both ways: with five items, 4 + 1 gives 0 and 0 - 1 gives
	 * 4.
	 */
	public final void moveMenu(int step) {
		this.menuIndex += step;
		if (this.menuIndex > menu.size - 1)
			this.menuIndex = 0;
		if (this.menuIndex < 0)
			this.menuIndex = menu.size - 1;
		this.repaint();
	}

	/**
	 * Raises the card under the cursor, re-checks the whole selection with isValidPlay, and swaps
	 * the right caption and the commands to play or pass to match. Raising a card that is already
	 * raised changes nothing and skips the check.
	 */
	public final void selectCard() {
		if (this.selected[this.cursor] == 0)
			this.selected[this.cursor] = 1;
		else
			return;
		playable = isValidPlay();
		if (playable)
			this.rightLabel=playLabel;
		else
			this.rightLabel=passLabel;
		removeAllCommands();
		updateCommands(playable);
		this.repaint();
	}

	/**
	 * Mirror of selectCard: lowers the card under the cursor and re-checks the selection the same
	 * way; a card that is not raised is left alone.
	 */
	public final void deselectCard() {
		if (selected[cursor] == 1) {
			selected[cursor] = 0;
		} else {
			return;
		}
		playable = isValidPlay();
		if (playable)
			this.rightLabel=playLabel;
		else
			this.rightLabel=passLabel;
		removeAllCommands();
		updateCommands(playable);
		this.repaint();
	}

	/**
	 * Deal for a new round. It takes the cards listed under the local id from the three id/card
	 * pairs, sorts them, puts the cursor on the last card, and gives the turn when the local seat
	 * bids first. If no id matches, hand keeps its current value.
	 */
	public final void initRound(String id1, String cards1,
			String id2, String cards2, String id3,
			String cards3, String firstBidder) {
		if (soundOn)
			game.playSound("/start.mid");
		if (game.getLocalPlayer().id.equals(id1))
			hand = cards1;
		else if (game.getLocalPlayer().id.equals(id2))
			hand = cards2;
		else if (game.getLocalPlayer().id.equals(id3))
			hand = cards3;
		hand = scorer.sortCards(hand);
		cursor = (hand.length() / 2 - 1);
		this.turnId = firstBidder;
		if (this.turnId.equals(game.getLocalPlayer().id))
			this.myTurn = true;
	}

	/**
	 * Builds the local player's lastPlay from the selected cards (two characters each) and
	 * myRanks from just their rank characters. It then compares them with the play to beat.
	 */
	public final boolean isValidPlay() {
		int k;
		// lastPlay is rebuilt on every check, so it always mirrors the current selection and
		// play() can send it as is. Example: hand "b3h3m5" with flags 1,1,0 gives lastPlay "b3h3"
		// and myRanks "33".
		game.getLocalPlayer().lastPlay = "";
		String myRanks="";
		String ranksToBeat="";
		boolean bothPassed = false;
		k = this.hand.length() / 2;
		for (int i = 0; i < k; i++) {
			if (this.selected[i] == 1) {
				game.getLocalPlayer().lastPlay += this.hand.substring(i * 2, i * 2 + 2);
				myRanks = new StringBuffer()
						.append(myRanks)
						.append(this.hand.substring(i * 2 + 1, i * 2 + 2))
						.toString();
			}
		}
		// The play to beat is leftPlayer's last play, or rightPlayer's if leftPlayer passed ("X"). If
		// both passed, bothPassed lets any valid combination lead.
		if (game.getLeftPlayer().lastPlay.equals("X")) {
			if (game.getRightPlayer().lastPlay.equals("X")) {
				bothPassed = true;
			} else {
				k = game.getRightPlayer().lastPlay.length() / 2;
				for (int i = 0; i < k; i++) {
					ranksToBeat = new StringBuffer()
							.append(ranksToBeat)
							.append(game.getRightPlayer().lastPlay.substring(
									i * 2 + 1, i * 2 + 2)).toString();
				}
			}
		} else {
			k = game.getLeftPlayer().lastPlay.length() / 2;
			for (int i = 0; i < k; i++) {
				ranksToBeat = new StringBuffer()
						.append(ranksToBeat)
						.append(game.getLeftPlayer().lastPlay.substring(i * 2 + 1,
								i * 2 + 2)).toString();
			}
		}
		// beats receives only rank characters, so suits never affect validity; the result is also
		// kept in playable for the captions.
		playable = this.scorer.beats(myRanks, ranksToBeat, freeLead,bothPassed);
		return playable;
	}


	/**
	 * Only acts during play (state 2), on this player's turn, with a selection that beats the last
	 * play. The play is sent through sendMove first. myLastPlay keeps it for drawLastPlays.
	 */
	public final synchronized void play() {
		// isValidPlay here also rebuilds lastPlay from the current selection just before it is
		// sent.
		if (state != 2 || !myTurn||!isValidPlay())
			return;
		playStarted=true;
		game.getLocalPlayer().index=-1;
		// sendMove removes the raised cards from hand and clears selected, so the bomb checks
		// below read myLastPlay, which keeps the sent string.
		sendMove(game.getLocalPlayer().lastPlay);
		playable = false;
		myLastPlay = game.getLocalPlayer().lastPlay;
		boolean bomb=false;
		// Four cards whose rank characters at positions 1, 3, 5 and 7 all match double the
		// multiplier; "b5h5m5f5" is such a play.
		if (myLastPlay.length() == 8) {
			String rank1 = myLastPlay.substring(1, 2);
			String rank2 = myLastPlay.substring(3, 4);
			String rank3 = myLastPlay.substring(5, 6);
			String rank4 = myLastPlay.substring(7, 8);
			if (rank1.equals(rank2) && rank2.equals(rank3) && rank3.equals(rank4)) {
				this.multiplier = (2 * this.multiplier);
				if (soundOn)
					game.playSound("/boom.mid");
				bomb=true;
			}
		}
		// The wa and wb cards played together, in either order, also double it.
		if (myLastPlay.length() == 4) {
			String card1 = myLastPlay.substring(0, 2);
			String card2 = myLastPlay.substring(2, 4);
			if (((card1.equals("wa")) && (card2.equals("wb")))
					|| ((card1.equals("wb")) && (card2.equals("wa")))) {
				this.multiplier = (2 * this.multiplier);
				if (soundOn)
					game.playSound("/boom.mid");
				bomb=true;
			}
		}
		if (!bomb) 
		 if (soundOn)
			game.playSound("/play.mid");
		// After sending, the captions and commands go back to pass and select plus undo until a
		// new selection is checked.
		rightLabel = passLabel;
		playable = false;
		removeAllCommands();
		updateCommands(false);
		this.repaint();
	}

	/**
	 * Sends a pass for the local seat and ends its turn; the hand itself stays as it was.
	 */
	public final synchronized void pass() {
		// Passing is refused while freeLead is set, or when this player made the last play that
		// stands. In those cases the player is leading and must put down cards.
		if (state != 2 || !myTurn||freeLead||lastPlayerId.equals(game.getLocalPlayer().id))
			return;
		if (soundOn)
			game.playSound("/play.mid");
		// "X" is the pass marker that every seat's lastPlay uses, and that isValidPlay and
		// drawLastPlays test for.
		game.getLocalPlayer().lastPlay = "X";
		for (int i=0;i<20;i++)
			selected[i]=0;
		// With every flag cleared, sendMove keeps the whole hand, and because lastPlay is "X" it
		// leaves cardsLeft and lastPlayerId unchanged.
		sendMove(game.getLocalPlayer().lastPlay);
		game.getLocalPlayer().index=-1;
		this.repaint();
		this.myTurn = false;
	}

	/**
	 * Runs the action named by a caption, matching the text against the caption fields in order;
	 * null does nothing. Play and pass are skipped while waiting is set.
	 */
	public final void onMenuAction(String label) {
		if (label==null) return;
		if (label.equals(playLabel)) {
			if (!waiting)
			 play();
		} else if (label.equals(passLabel)) {
			if (!waiting)
			 pass();
		} else if (label.equals(menuLabel)) {
			// menu
			this.menuOpen = true;
			leftLabel = menuOkLabel;
			rightLabel = closeMenuLabel;
			this.repaint();
		} else if (label.equals(closeMenuLabel)) {
			// Closing the menu restores the play or pass caption from the last validity check.
			this.rightLabel = this.playable ? playLabel:passLabel;
			leftLabel = menuLabel;
			this.menuOpen = false;
			this.repaint();
		} else if (label.equals(returnLabel)) {
			// exit game
			leftLabel = null;
			rightLabel = null;
			helpOpen = true;
			this.repaint();
			// Leaves the table and returns to the table list.
			this.leaveTable();
		} else if (label.equals(quitLabel)) {
			// Cleared so the outcome screen reads "000" until setResult supplies the seat results.
			resultCode = null;
			game.getSender().sendResult(game.getLocalPlayer().id,
					game.appId);
    		state = 4;
			leftLabel = null;
			rightLabel = null;
			
			this.repaint();
		}
	}

	/**
	 * Tells the game this seat stands up, sending table, room and seat as strings. It then
	 * switches the display to the chat screen with screenState 2, and only after that asks for the
	 * hall listing of the table.
	 */
	public final void leaveTable() {
		game.getSender().sendStand(game.getLocalPlayer().id,
				Integer.toString(game.getLocalPlayer().tableNo),
				Integer.toString(game.getLocalPlayer().roomNo),
				Integer.toString(game.getLocalPlayer().seat));
		game.screenState=2;
		game.display.setCurrent(game.getChatScreen());
		game.getSender().sendHall(game.getLocalPlayer().id,
				Integer.toString(game.getLocalPlayer().tableNo)); 
	}

	/**
	 * Turns commands into soft-key releases so both input paths share keyReleased. Play and undo
	 * both act as the right soft key, so the result depends on rightLabel, not on which of the two
	 * commands was chosen.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command==selectCommand){
			keyReleased(game.getSoftKeyLeft());
		}
		if (command==playCommand||(command==undoCommand))
			keyReleased(game.getSoftKeyRight());
		// In this class menuCommand and backCommand are attached by applyResults for the score
		// screen. The first leaves the table; the second takes the same steps as the quit caption
		// and also detaches the commands.
		if (command==menuCommand){
				removeAllCommands();
			    leaveTable();
		}
		   
		if (command==backCommand){
				resultCode = null;
				game.getSender().sendResult(game.getLocalPlayer().id,
						game.appId);
	    		state = 4;
				removeAllCommands();
				this.repaint();
		}
	}

	/**
	 * Builds a text page with name, id, score, games and win rate for each seat and shows it on an
	 * AlertScreen built with this screen. Win rate is the integer percent wins*100/played, or 0
	 * when played is 0: 7 wins out of 20 gives 35 %.
	 */
	public final void showStats() {
		String nameText = game.getConfigTexts().nameText;
		String scoreText = game.getConfigTexts().scoreText;
		String gamesText = game.getConfigTexts().gamesText;
		String winRateText = game.getConfigTexts().winRateText;
		StringList lines = new StringList();
		lines.add(" ");
		lines.add(game.getConfigTexts().myStatsTitle);
		lines
				.add(nameText + ":" + game.getLocalPlayer().nickname);
		lines.add(new StringBuffer().append("ID: ")
				.append(game.getLocalPlayer().id).toString());
		lines
				.add(scoreText + ":" + game.getLocalPlayer().score);
		lines
				.add(gamesText
						+ ":"
						+ game.getLocalPlayer().games);
		lines
				.add(
						winRateText
								+ ":"
								+ (game.getLocalPlayer().played == 0 ? 0
										: game.getLocalPlayer().wins
												* 100
												/ game.getLocalPlayer().played)
								+ " %");
		lines.add(" ");
		lines.add(game.getConfigTexts().leftStatsTitle);
		lines
				.add(nameText + ":" + game.getLeftPlayer().nickname);
		lines.add(new StringBuffer().append("ID: ")
				.append(game.getLeftPlayer().id).toString());
		lines
				.add(scoreText + ":" + game.getLeftPlayer().score);
		lines.add(gamesText + ":"
				+ game.getLeftPlayer().games);
		lines
				.add(winRateText
						+ ":"
						+ (game.getLeftPlayer().played == 0 ? 0
								: game.getLeftPlayer().wins * 100
										/ game.getLeftPlayer().played)
						+ " %");
		lines.add(" ");
		lines.add(game.getConfigTexts().rightStatsTitle);
		lines
				.add(nameText + ":" + game.getRightPlayer().nickname);
		lines.add(new StringBuffer().append("ID: ")
				.append(game.getRightPlayer().id).toString());
		lines.add(scoreText + ":"
				+ game.getRightPlayer().score);
		lines.add(gamesText + ":"
				+ game.getRightPlayer().games);
		lines
				.add(winRateText
						+ ":"
						+ (game.getRightPlayer().played == 0 ? 0
								: game.getRightPlayer().wins * 100
										/ game.getRightPlayer().played)
						+ " %");
		lines.add(" ");
		AlertScreen screen = new AlertScreen(game, game.getConfigTexts().statsText,
				lines, this, 2);
		game.display.setCurrent(screen);
	}

	/**
	 * Acts on the highlighted item, found by counting menuIndex from the bottom, and closes the
	 * menu. The chat, stats and sound branches restore the menu caption on the left and the play
	 * or pass caption on the right.
	 */
	private final void handleMenuSelect() {
		String item = (String) menu.get(menu.size - 1 - this.menuIndex);
		if (item.equals( game.getConfigTexts().chatText)) {
			game.display.setCurrent(game.getChatCanvas());
			menuOpen = false;
			leftLabel = menuLabel;
			rightLabel = this.playable ? playLabel:passLabel;
		} else if (item.equals(game.getConfigTexts().statsText)) {
			showStats();
			menuOpen = false;
			leftLabel = menuLabel;
			rightLabel = this.playable ? playLabel:passLabel;
		} else if (item.equals(game.getConfigTexts().bottomCardsText)) {
			// The box opens only once bottomCards is known. While it is open, the left caption
			// stays as the menu OK text until keyReleased closes the box.
			if (bottomCards != null)
				infoOpen = true;
			else
				leftLabel = menuLabel;
			menuOpen = false;
			rightLabel = this.playable ? playLabel:passLabel;
			this.repaint();
		} else if (item.equals(game.getConfigTexts().soundOnText)
				|| (item.equals(game.getConfigTexts().soundOffText))) {
			// Only this screen's flag flips; drawTopBar rewrites the sound item's caption the next
			// time the menu is drawn.
			soundOn = !soundOn;
			menuOpen = false;
			leftLabel = menuLabel;
			rightLabel = this.playable ? playLabel:passLabel;
			this.repaint();
		} else if (item.equals(game.getConfigTexts().exitText)) {
			// Exit logs out with appId as a string and then calls the game's own resetGame, not
			// this screen's.
			game.getSender().sendLogout(game.getLocalPlayer().id,
					new StringBuffer().append(game.appId).append("").toString());
			game.resetGame();
		}
	}

	/**
	 * End of round. It stops the play countdown and plays the win sound when the first listed id
	 * is the local player's, the fail sound otherwise. It then stores each seat's round and total
	 * score and switches to the score table with quit and return captions. The fourth value for
	 * each seat is not read.
	 */
	public final void applyResults(int id1, int round1, int total1, int unused1, int id2, int round2, int total2, int unused2, int id3, int round3, int total3, int unused3)
    {
        if (playTimer != null)
        {
            playTimer.cancel();
            playTimer = null;
        }
        // Player ids are parsed as integers, so every seat's id must be numeric or this throws.
        // Each seat comes as its id, round score and total score, shown by drawScoreScreen.
        if(id1 == Integer.parseInt(game.getLocalPlayer().id))
        {
            if(soundOn)
                game.playSound("/win.mid");
        } else
        if(soundOn)
            game.playSound("/fail.mid");
        state = 3;
        if(id1 == Integer.parseInt(game.getLocalPlayer().id))
        {
            game.getLocalPlayer().roundScore = round1;
            game.getLocalPlayer().score = total1;
        } else
        if(id1 == Integer.parseInt(game.getLeftPlayer().id))
        {
            game.getLeftPlayer().roundScore = round1;
            game.getLeftPlayer().score = total1;
        } else
        {
            game.getRightPlayer().roundScore = round1;
            game.getRightPlayer().score = total1;
        }
        if(id2 == Integer.parseInt(game.getLocalPlayer().id))
        {
            game.getLocalPlayer().roundScore = round2;
            game.getLocalPlayer().score = total2;
        } else
        if(id2 == Integer.parseInt(game.getLeftPlayer().id))
        {
            game.getLeftPlayer().roundScore = round2;
            game.getLeftPlayer().score = total2;
        } else
        {
            game.getRightPlayer().roundScore = round2;
            game.getRightPlayer().score = total2;
        }
        if(id3 == Integer.parseInt(game.getLocalPlayer().id))
        {
            game.getLocalPlayer().roundScore = round3;
            game.getLocalPlayer().score = total3;
        } else
        if(id3 == Integer.parseInt(game.getLeftPlayer().id))
        {
            game.getLeftPlayer().roundScore = round3;
            game.getLeftPlayer().score = total3;
        } else
        {
            game.getRightPlayer().roundScore = round3;
            game.getRightPlayer().score = total3;
        }
        leftLabel = quitLabel;
        rightLabel = returnLabel;
        // Commands are only used where paintsSoftKeys() is false; elsewhere the soft keys are read
        // directly in keyReleased.
        if(!game.paintsSoftKeys())
        {
            // The back and menu commands replace select and play or undo for the score screen.
            removeAllCommands();
            addCommand(backCommand);
            addCommand(menuCommand);
        }
        menuOpen = false;
        repaint();
    }

	/**
	 * Shows the message beside the sender's seat for three seconds. A new message cancels the
	 * previous timer and gets its own full three seconds: with two messages one second apart, the
	 * second stays until four seconds after the first.
	 */
	public final void showChat(final String userId,final String message) {
		chatId=userId;
		chatText=message;
		this.repaint();
		if (messageTimer!=null) { 
			  messageTimer.cancel(); 
			  messageTimer=null;
		  } 
		messageTimer=new Timer(); 
		messageTimer.schedule(new TimerTask() { 
			  public final void run() { 
			    chatId=null;
			    chatText=null;
			    repaint();
			  } 
			}, 3000L); 
	}
	
	/**
	 * States 3 and 4 draw full-screen tables. Otherwise the canvas is filled black and framed, and
	 * the board, seats, hand and phase-specific items are drawn on top.
	 */
	public final void paint(Graphics g) {
		if (state == 3) {
			drawScoreScreen(g);
		} else if (state == 4) {
			drawOutcomeScreen(g);
		} else {	
			g.setColor(0);
	        g.fillRect(0, 0, game.screenWidth, game.screenHeight); 
			g.setColor(0xffffff);
			g.drawRect(1,1,game.screenWidth-2,game.screenHeight-2);
	        // Two white lines join the corners of the screen frame to the board's top-right and
	        // bottom-left corners.
	        g.drawLine(game.screenWidth-2,1,offsetX+game.boardWidth,offsetY);
	        g.drawLine(1,game.screenHeight-2,offsetX,offsetY+game.boardHeight);
	        // From here the origin is the board's corner, so the rest of this branch, and
	        // drawTopBar and drawCountdown after it, use board coordinates; states 3 and 4 never
	        // translate and draw in canvas coordinates.
	        g.translate(offsetX, offsetY);
			g.setColor(0x1343c3);                     //board color
			g.fillRect(0, 0, game.boardWidth, game.boardHeight); 
	        g.drawImage(game.playBgImage,0,0,Graphics.TOP|Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawRect(0,0,game.boardWidth,game.boardHeight);
			drawHeads(g);   // draw player avatars
			drawTurnHint(g);// draw turn hint icon
			drawHand(g, hand); //draw player cards
			if (state == 1) {
				g.setClip(0, 0, game.boardWidth, game.boardHeight);
				drawBids(g);
			}
			if (state == 2) {
				if (!playStarted) {
					// Until the first play, the three bottom cards lie face up in the middle,
					// above the local seat; x centres three overlapping cards, which take
					// 2*(cardColW-cardOverlap)+cardColW pixels.
					drawCardString(g, bottomCards, (game.boardWidth - ((game.cardColW - game.cardOverlap) * 2)
							- game.cardColW) / 2, game.mySeatY - game.cardRowH - 10, false, false);
				}
				drawLandlordMarker(g); // draw landlord marker
				drawScoreBar(g);
				drawCounters(g);
				drawLastPlays(g);
			}
			// The chat bubble and then the bottom-cards box are drawn last so they cover the
			// cards.
			drawSpeechBubble(g,chatText,chatId);
			if (infoOpen) 
				this.drawBottomCardsBox(g);
		}
		drawTopBar(g);
		if (showPopup)
			this.drawCountdown(g);
	}

	/**
	 * Draws the soft-key bar at the bottom of the board, or of the whole screen in states 3 and 4.
	 * It then draws the menu popup when it is open, and the two captions centred on the left and
	 * right halves.
	 */
	public final void drawTopBar(Graphics g) {
		int barHeight,barWidth;
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setFont(game.font);
		// In states 1 and 2 the bar spans the board, because paint has already translated to the
		// board's corner.
		barHeight=game.boardHeight - game.softBarHeight;
		barWidth=game.boardWidth;
		if (state>=3) {
			barHeight=game.screenHeight - game.softBarHeight;
			barWidth=game.screenWidth;
		}
		g.setColor(0x7379e7); 
		//draw soft key bar
		g.fillRect(0, barHeight, barWidth, game.softBarHeight);
		g.setColor(0xffffff);
		g.drawLine(1, barHeight, 1, barHeight + game.softBarHeight);
		g.drawLine(0, barHeight, barWidth, barHeight);
		g.drawLine(barWidth/2,barHeight,barWidth/2,barHeight+game.softBarHeight);
		g.setColor(0x1343c3);
		g.drawLine(barWidth/2-1,barHeight,barWidth/2-1,barHeight+game.softBarHeight);
		g.drawLine(0, barHeight+game.softBarHeight-1, barWidth, barHeight+game.softBarHeight-1);
		g.drawLine(barWidth-1,barHeight,barWidth-1,barHeight+game.softBarHeight);
		g.setColor(0x000000);
		int k1,i3;
		// The popup grows upward from the bar in the left half of the board, one row of k1 pixels
		// per item, with the first item at the top.
		if (menuOpen) {
            if (game.soundSwitch) {
            	// Index 3 is the sound entry only because resetGame adds exactly three items
            	// before it when soundSwitch is set. Reordering the menu there must change this
            	// index too.
            	if (soundOn)
            		menu.set(3, game.getConfigTexts().soundOffText);
            	else
            		menu.set(3, game.getConfigTexts().soundOnText);
            }
            // Rows are font height plus 2 unless the menu would then be taller than the board;
            // with a 14 px font and five items they are 16 px, 80 px in all.
            k1 = game.font.getHeight() + 2;	
            if (k1*menu.size+game.softBarHeight>game.boardHeight)
            	k1 = game.font.getHeight();
            g.setColor(0x7379e7); 
            g.fillRect(0,game.boardHeight - game.softBarHeight - 1 - k1 * menu.size+1,(game.boardWidth/2),k1*menu.size);
            g.setColor(0x000000);
            g.drawRect(0,game.boardHeight - game.softBarHeight - 1 - k1 * menu.size,(game.boardWidth/2),k1*menu.size);
            for (i3 = 1; i3 < menu.size; i3++)
            	g.drawLine(0,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3),(game.boardWidth/2)-1,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3));
            g.setColor(0xffffff); 
            for (i3 = 0; i3 < menu.size; i3++)
            	g.drawLine(0,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3)+1,(game.boardWidth/2)-1,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3)+1);
            g.setColor(0xffff00); 
            // The highlight sits menuIndex+1 rows above the bar, so menuIndex 0 is the bottom
            // item.
            g.fillRect(0, game.boardHeight - game.softBarHeight - 1 - k1 * (menuIndex+1) + 1, (game.boardWidth/2), k1- 1);
            g.setColor(0x000000);
            g.setFont(game.font);
            // Every item starts at the x that would centre the stats caption, which gives the
            // whole list one left edge.
            int sx = ((game.boardWidth/2) - game.font.stringWidth(game.getConfigTexts().statsText)) / 2;
            for (i3 = 0; i3 < menu.size; i3++)
            	g.drawString((String) menu.get(i3), sx,
 					game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3) + 2, Graphics.TOP | Graphics.LEFT);
        }
		// Captions are centred vertically in the bar, with an offset of 0 when the font is taller
		// than the bar, and horizontally on the quarter and three-quarter points.
		k1=(game.softBarHeight-game.font.getHeight())/2;
		if (k1<0) k1=0;
		if (state==3) {
			if (leftLabel != null)
				g.drawString(leftLabel, game.screenWidth/4 - game.font.stringWidth(leftLabel)/2,
						game.screenHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
			if (rightLabel != null) 
				g.drawString(rightLabel, (game.screenWidth*3)/4 - game.font.stringWidth(rightLabel)/2,
						game.screenHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
		} else {
			if (leftLabel != null)
				g.drawString(leftLabel, game.boardWidth/4 - game.font.stringWidth(leftLabel)/2, 
						game.boardHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
			if (rightLabel != null)
				g.drawString(rightLabel, (game.boardWidth*3)/4 - game.font.stringWidth(rightLabel)/2, 
						game.boardHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawHeads(Graphics g) {
		int frameW,frameH;
		frameW=game.headImage.getWidth() / 8;
		frameH=game.headImage.getHeight();
		g.setClip(game.leftSeatX, game.leftSeatY, frameW,frameH);
		// headImage holds 8 avatar frames side by side. The seat's head selects the frame,
		// and the clip shows only that frame.
		g.drawImage(game.headImage, game.leftSeatX - frameW * game.getLeftPlayer().head,game.leftSeatY, Graphics.TOP | Graphics.LEFT);
		g.setClip(game.rightSeatX, game.rightSeatY, frameW,frameH);
		g.drawImage(game.headImage, game.rightSeatX - frameW * game.getRightPlayer().head,game.rightSeatY, Graphics.TOP | Graphics.LEFT);
		g.setClip(game.mySeatX, game.mySeatY, frameW,frameH);
		g.drawImage(game.headImage, game.mySeatX - frameW * game.getLocalPlayer().head,game.mySeatY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the local hand centred just above the soft bar, splits a hand of more than 17 cards
	 * into two rows, then draws the cursor arrow.
	 */
	public final void drawHand(Graphics g, String cards) {
		String upperCards=null;
		// A row of n overlapping cards is (cardColW-cardOverlap)*n + cardOverlap wide. With
		// cardColW 14, cardOverlap 6, 17 cards and a 176 px board, that is 142 px and x = 17.
		int  x = (game.boardWidth - (game.cardColW - game.cardOverlap) * cards.length()/2 - game.cardOverlap) / 2;
		int  y = game.boardHeight - game.softBarHeight - game.cardRowH-2;
		// Cards after the 17th go to an upper row starting at x 5, drawn with upperRow so their
		// flags are read at i+17. The lower row's x is then recomputed from its 17 cards.
		if (cards.length()/2>17) {
			upperCards=cards.substring(34);
			cards=cards.substring(0,34);
			drawCardString(g, upperCards,5,y-game.cardRowH-3, true, true);
			x=(game.boardWidth - (game.cardColW - game.cardOverlap) * (cards.length()/2-1) - game.cardColW) / 2;
		}
		drawCardString(g, cards,x,y, true, false);
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		// The cursor arrow is shown only while this player still holds cards (cardsLeft is the
		// remaining count). Cursor 17+ points into the upper row, and the arrow is lifted 3 px
		// over a raised card.
		if (game.getLocalPlayer().cardsLeft!=0)
			if (cursor < 17)
			 g.drawImage(game.arrowImage,x + (cursor * (game.cardColW-game.cardOverlap))
					+ (game.cardColW-game.cardOverlap-game.arrowImage.getWidth()) / 2, y - game.arrowImage.getHeight() - ((selected[cursor]==1)?3:0), Graphics.TOP | Graphics.LEFT);
			else
			 g.drawImage(game.arrowImage,5 + ((cursor-17) * (game.cardColW-game.cardOverlap)),y - game.cardRowH - 3 - game.arrowImage.getHeight() - ((selected[cursor]==1)?3:0), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Before any bid or move, and again once receiveBid names the landlord, lastMoverId is null
	 * and the hint follows turnId.
	 */
	public final void drawTurnHint(Graphics g) {
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		if (this.lastMoverId==null) {
			if (this.turnId != null) {
				if (this.turnId.equals(game.getLeftPlayer().id))
					drawHintIcon(game.leftSeatX,game.leftSeatY, g);
				else if (this.turnId.equals(game.getLocalPlayer().id))
					drawHintIcon(game.mySeatX,game.mySeatY, g);
				else if (this.turnId.equals(game.getRightPlayer().id))
					drawHintIcon(game.rightSeatX,game.rightSeatY, g);
			}
		} else {
			// Turn hint. Before the landlord is known it marks turnId. During play it marks the
			// seat after the one that just moved (leftPlayer → local → rightPlayer → leftPlayer), and it
			// is hidden once any hand is empty.
			if (game.getLeftPlayer().cardsLeft==0||
					game.getRightPlayer().cardsLeft==0||
					game.getLocalPlayer().cardsLeft==0) return;
			if (this.lastMoverId.equals(game.getLeftPlayer().id))
				drawHintIcon(game.mySeatX,game.mySeatY, g);
			if (this.lastMoverId.equals(game.getLocalPlayer().id))
				drawHintIcon(game.rightSeatX,game.rightSeatY, g);
			if (this.lastMoverId.equals(game.getRightPlayer().id))
				drawHintIcon(game.leftSeatX,game.leftSeatY, g);
		}
	}

	/**
	 * Shows pass phrase 0 to 6 as the seat's speech bubble; any other number leaves the text null,
	 * so drawSpeechBubble draws nothing.
	 */
	public final void drawPassPhrase(Graphics g, int phrase,
			String id) {
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		String text = null;
		switch (phrase) {
		case 0:
			text = game.getConfigTexts().passPhrase0;
			break;
		case 1:
			text = game.getConfigTexts().passPhrase1;
			break;
		case 2:
			text = game.getConfigTexts().passPhrase2;
			break;
		case 3:
			text = game.getConfigTexts().passPhrase3;
			break;
		case 4:
			text = game.getConfigTexts().passPhrase4;
			break;
		case 5:
			text = game.getConfigTexts().passPhrase5;
			break;
		case 6:
			text = game.getConfigTexts().passPhrase6;
			break;
		}
		this.drawSpeechBubble(g, text, id);
	}

	
	/**
	 * key and value are not used; any call just schedules a repaint.
	 */
	public final void refresh(String key, String value) {
		repaint();
	}

	/**
	 * Sends the local move and updates local state to match. It reads lastPlay for the card count,
	 * so callers set lastPlay and selected before calling; a pass ("X") leaves cardsLeft and
	 * lastPlayerId alone. The flag sent is true when this move empties the hand.
	 */
	public final void sendMove(String cards) {
		if (!game.getLocalPlayer().lastPlay.equals("X")){	
			game.getLocalPlayer().cardsLeft-=game.getLocalPlayer().lastPlay.length()/2;
			lastPlayerId=game.getLocalPlayer().id;
		}
		game.getSender().sendPlay(game.getLocalPlayer().id, cards,game.getLocalPlayer().cardsLeft==0);
		this.lastMoverId=game.getLocalPlayer().id;
		showPopup=false;
		this.repaint();
		// freeLead only covers the first play after a player becomes landlord.
		if (freeLead)
			freeLead=false;
		String rest="";	
		// hand is rebuilt from the cards that are not raised: "b3h3m5" with flags 1,1,0 leaves
		// "m5". The flags are then cleared because the indexes now refer to the shorter hand.
		for (int k = 0; k < hand.length()/2; k++) {
			if (selected[k] == 0)
				rest+=(hand.substring(k * 2, k * 2 + 2));
		}
		hand=rest;
		for (int i = 0; i < 20; i++) {
			selected[i] = 0;
		}
		// The cursor moves to the last remaining card, or to -1 when the hand is empty.
		cursor = (hand.length() / 2 - 1);
		// waiting holds local input until applyMove reports the left seat's move.
		waiting=true;
		this.myTurn=false;
	}

	/**
	 * Shows the countdown and starts a one-second ticker for the local bid. The first tick runs at
	 * once with countdown 30, so the automatic bid comes on the 31st tick, about 30 s later. A
	 * tick does nothing unless the popup is shown, bidding is on and it is the local turn.
	 */
	public final void startBidTimer() {
		if (bidTimer != null) {
			bidTimer.cancel();
			bidTimer = null;
		}
		showPopup = true;
		countdown = 30;
		bidTimer = new Timer();
		bidTimer.schedule(new TimerTask() {
			public final void run() {
				if (showPopup && state==1 && myTurn) {
					if (countdown > 0) {
						// Only the countdown box is repainted, in canvas coordinates.
						repaint(offsetX+popupX, offsetY+popupY, popupWidth, popupHeight);
						countdown--;
						return;
					}
					// time is up: bid automatically
					if (bidCount == 2 && highestBid == 0) {
						placeBid(1);
					} else {
						placeBid(0);
					}
					myTurn=false;
					bidTimer.cancel();
					bidTimer = null;
					showPopup=false;
				}
			}
		}, 0L, 1000L);
	}

	/**
	 * Records a local bid in the same counters receiveBid updates for remote bids, then sends it.
	 * Callers are the number keys and the bid timer, both of which filter the value first; without
	 * myTurn the call does nothing.
	 */
	public final synchronized void placeBid(int bid) {
		if (myTurn) {
			myTurn = false;
			hasBid = true;
			if (soundOn) {
				game.playSound("/play.mid");
			}
			game.getLocalPlayer().bid = bid;
			game.getLocalPlayer().hasBid=true;
			this.lastMoverId=game.getLocalPlayer().id;
			bidCount++;
			highestBid = (bid > highestBid) ? bid : highestBid;
			if (bidCount == 3 || highestBid == 3) {
				lastMoverId=null;
				turnId=game.getLocalPlayer().id;
			}
			game.getSender().sendBid(bid);
			this.lastMoverId=game.getLocalPlayer().id;
			showPopup=false;
			this.repaint();
		}
	}

	/**
	 * slot and value are not used; result becomes the per-seat code that drawOutcomeScreen reads.
	 */
	public final void setResult(int slot, int value, String result) {
		resultCode = result;
		repaint();
	}
	
	/**
	 * Bidding update from the server: the player id made the given bid. Cards of "X" mean
	 * bidding goes on; anything else names the landlord (id) and carries the bottom cards.
	 */
	public final synchronized void receiveBid(String id, int bid,
			String cards) {
		if (soundOn) {
			game.playSound("/play.mid");
		}
		// Remote bids count toward the same bidCount and highestBid as local ones, so the
		// forced-bid rule takes all three seats into account.
		bidCount++;
		// Cleared for every remote bid and set again below only when the local seat becomes
		// landlord.
		freeLead = false;
		lastMoverId = id;
		highestBid = (highestBid > bid) ? highestBid : bid;
		// Any id other than the left seat's is taken to be the right seat's.
		if (game.getLeftPlayer().id.equals(id)) {
			game.getLeftPlayer().hasBid=true;
			game.getLeftPlayer().bid=bid;
		} else {
			game.getRightPlayer().hasBid=true;
			game.getRightPlayer().bid=bid;
		}
		// leftPlayer's bid passes the turn to this player, so the bid timer starts.
		if (cards.equals("X")) {
			if (id.equals(game.getLeftPlayer().id)) {
				myTurn = true;
				startBidTimer();
			}
		} else {
			rightLabel=passLabel;
			landlordId = id;
			lastMoverId = null;
			turnId = landlordId;
			landlordBid = bid;
			bottomCards = cards;
			// The landlord takes the bottom cards, holds 20, and leads with a free play (freeLead).
			// Both timers are cancelled before the play countdown restarts, so two tickers never
			// run at once.
			if (landlordId.equals(game.getLocalPlayer().id)) {
				hand = new StringBuffer().append(hand)
						.append(cards).toString();
				game.getLocalPlayer().cardsLeft = 20;
                freeLead=true;
				myTurn = true;
				if (bidTimer != null) {
					bidTimer.cancel();
					bidTimer = null;
				}
				if (playTimer != null) {
					playTimer.cancel();
					playTimer = null;
				}
				startPlayTimer();
			}
			// The hand is sorted again for every landlord; only a local landlord's hand has gained
			// cards. The cursor returns to the last card and state 2 starts play.
			hand = scorer.sortCards(hand);
			cursor = (hand.length() / 2 - 1);
			state = 2;
			repaint();
			// A remote landlord's counter is set to 20 so drawCounters includes the bottom cards
			// it took.
			if (landlordId.equals(game.getLeftPlayer().id))
			 game.getLeftPlayer().cardsLeft=20;
			if (landlordId.equals(game.getRightPlayer().id))
			 game.getRightPlayer().cardsLeft=20;
			}
			this.repaint();
			// Once play has started, the calling thread pauses a second before returning.
			if (this.playStarted)  
				 try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
	}

	/**
	 * Puts lordImage beside the landlord's avatar: right of the frame for the left and local
	 * seats, left of the avatar for the right seat. Before a landlord is known, no id matches and
	 * nothing is drawn.
	 */
	private final void drawLandlordMarker(Graphics g) {
		if (game.getLeftPlayer().id.equals(landlordId)) {
			g
					.drawImage(game.lordImage,
							game.leftSeatX + (game.headImage.getWidth() / 8) + 20,
							game.leftSeatY+game.headImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getLocalPlayer().id.equals(landlordId)) {
			g
					.drawImage(game.lordImage,
							game.mySeatX +(game.headImage.getWidth() / 8) + 20,
							game.mySeatY, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getRightPlayer().id.equals(landlordId)) {
			g
					.drawImage(game.lordImage,
							game.rightSeatX - game.lordImage.getHeight() - 10,
							game.leftSeatY+game.headImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	
	/**
	 * Another player's play or pass. A move from leftPlayer makes it this player's turn: waiting is
	 * cleared and the countdown restarts, unless leftPlayer has emptied its hand.
	 */
	public final void applyMove(String key, String id, String cards, boolean handEmpty) {
			// Any remote move counts as the start of play, which hides the bottom cards.
			playStarted=true;
			this.lastMoverId=id;
			// A pass is neither sorted nor recorded in lastPlayerId, so the last real play keeps
			// deciding whether the local seat must lead.
			if (!cards.equals("X")) {
				cards = scorer.sortCards(cards);
				lastPlayerId=lastMoverId;
			}
			boolean bomb=false;
			// The same bomb tests as in play, applied to the sorted string.
			if (cards.length() == 8) {
				String rank1 = cards.substring(1, 2);
				String rank2 = cards.substring(3, 4);
				String rank3 = cards.substring(5, 6);
				String rank4 = cards.substring(7, 8);
				if (rank1.equals(rank2) && rank2.equals(rank3) && rank3.equals(rank4)) {
					multiplier = (2 * multiplier);
					if (soundOn)
						game.playSound("/boom.mid");
					bomb=true;
				}
			}
			if (cards.length() == 4) {
				String card1 = cards.substring(0, 2);
				String card2 = cards.substring(2, 4);
				if (((card1.equals("wa")) && (card2.equals("wb")))
						|| ((card1.equals("wb")) && (card2.equals("wa")))) {
					multiplier = (2 * multiplier);
					if (soundOn)
						game.playSound("/boom.mid");
					bomb=true;
				}
			}
			if (!bomb) 
			 if (soundOn)
				game.playSound("/play.mid");
			if (id.equals(game.getLeftPlayer().id)) {
				game.getLeftPlayer().index=-1;
				waiting=false;
				game.getLeftPlayer().lastPlay = cards;
				// cards.length()/2 is the card count; "X" has length 1, so a pass subtracts 0.
				game.getLeftPlayer().cardsLeft-=cards.length()/2;
				myTurn = true;
				// The old countdown is cancelled before a new one starts, because startPlayTimer
				// does not cancel it.
				if (playTimer!=null) { 
				  playTimer.cancel(); 
				} 
				playTimer=null;
				if (game.getLeftPlayer().cardsLeft!=0)
				 startPlayTimer();
				System.gc();
			} else if (id.equals(game.getRightPlayer().id)) {
				// A right-seat move only updates that seat's record; the left seat moves next, as
				// the turn hint shows.
				game.getRightPlayer().index=-1;
				game.getRightPlayer().lastPlay = cards;
				game.getRightPlayer().cardsLeft-=cards.length()/2;
			}
			this.repaint();
	}
	
	/**
	 * Starts a one-second countdown for the local play, timed like startBidTimer. At zero it plays
	 * the last card in hand when the local seat must lead (freeLead, or its own play stands), and
	 * passes otherwise. It does not cancel a running playTimer.
	 */
	public final void startPlayTimer() {
		showPopup = true;
		countdown = 30;
		playTimer= new Timer();
		playTimer.schedule(new TimerTask() { 
				  public final void run() { 
				   if (showPopup && myTurn) {
					if (countdown > 0) { 
						repaint(offsetX+popupX, offsetY+popupY, popupWidth, popupHeight);
						countdown--;
						return;
					}
					// time is up: play the last card or pass, unless a key press has just done so
					synchronized (GameScreen.this) {
					// The check and the move run under the screen's lock, which play and pass also
					// hold, so a key press and the timer cannot both move on the same turn.
					if (!myTurn)
						return;
					if (freeLead||lastPlayerId.equals(game.getLocalPlayer().id)) {
						// Example: a hand of five cards is 10 characters, so lastPlay is
						// substring(8, 10) and selected[4] is set; sendMove then removes that
						// card.
						game.getLocalPlayer().lastPlay = hand.substring(hand.length() - 2, hand.length());
						for (int i=0;i<20;i++)
							selected[i]=0;
						selected[hand.length() / 2 - 1] = 1;
					} else {
						game.getLocalPlayer().lastPlay = "X";
						for (int i=0;i<20;i++)
							selected[i]=0;
					}
					myLastPlay=game.getLocalPlayer().lastPlay;
					sendMove(game.getLocalPlayer().lastPlay); 
					for (int i=0;i<20;i++)
						selected[i]=0;
					repaint();
					myTurn = false;
					showPopup=false;
					}
				   }
				  } 
				}, 0L, 1000L);
	}
	
	/**
	 * numberImage is a strip of digit cells numW wide; a clip one cell wide, with the strip
	 * shifted left by digit*numW, shows one digit. Below 10 a single digit is centred; otherwise
	 * the tens sit 4 px in and the ones 1 px after, so 23 draws 2 then 3.
	 */
	public final void drawCountdown(Graphics g) {
		g.setClip(0,0,game.boardWidth,game.boardHeight);
		g.setColor(0x66ff33);
		g.fillRect(popupX, popupY, popupWidth, popupHeight);
		g.setColor(0x000000);
		g.drawRect(popupX, popupY, popupWidth, popupHeight);
		if (countdown < 10) {
			g.setClip(popupX + (popupWidth - game.numW) / 2, popupY + 4, game.numW,game.numH);
			g.drawImage(game.numberImage, popupX + (popupWidth - game.numW) / 2 - game.numW* countdown, popupY + 4, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(popupX + 4, popupY + 4, game.numW,game.numH);
			g.drawImage(game.numberImage, popupX + 4 - game.numW* (countdown / 10), popupY + 4, Graphics.TOP | Graphics.LEFT);
			g.setClip(popupX + 5 + game.numW, popupY + 4, game.numW,game.numH);
			g.drawImage(game.numberImage, popupX + 5 + game.numW	- game.numW * (countdown % 10), popupY + 4,Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * A black line with a white line under it, across the whole screen, between two colour bands.
	 */
	private final void drawSeparator(Graphics g, int y) {
		g.setColor(0);
		g.drawLine(0, y, game.screenWidth, y);
		g.setColor(0xffffff);
		g.drawLine(0, y + 1, game.screenWidth, y + 1);
	}
	
	/**
	 * Full-screen table in bands of (screenHeight - softBarHeight)/5: title, column headers, then
	 * the local, left and right seats, each row split in thirds for name, round score and total.
	 * Bands 5 and 6 fill the rest of the canvas.
	 */
	private final void drawScoreScreen(Graphics g) {
		g.setFont(game.font);
		g.setColor(0x000000);
		g.drawRect(1,1,game.screenWidth-1,game.screenHeight);
		int rowH=(game.screenHeight - game.softBarHeight)/5;
		g.setColor(0xf5c734);
		g.fillRect(0, 0, game.screenWidth, rowH);
		g.setColor(0xf89462);
		g.fillRect(0, rowH, game.screenWidth, rowH);
		drawSeparator(g, rowH);
		g.setColor(0x2aa2f8);
		g.fillRect(0, rowH * 2, game.screenWidth, rowH);
		drawSeparator(g, rowH * 2);
		g.setColor(0x9ce655);
		g.fillRect(0, rowH * 3, game.screenWidth, rowH);
		drawSeparator(g, rowH * 3);
		g.setColor(0xcf7ffa);
		g.fillRect(0, rowH * 4, game.screenWidth, rowH);
		drawSeparator(g, rowH * 4);
		g.setColor(0xf48b5b);
		g.fillRect(0, rowH * 5, game.screenWidth, rowH);
		drawSeparator(g, rowH * 5);
		g.setColor(0xd8ba42);
		g.fillRect(0, rowH * 6, game.screenWidth, rowH+2);
		drawSeparator(g, rowH * 6);
		g.setColor(0,0,0);
		int titleX = (game.screenWidth - game.font.stringWidth(game.getConfigTexts().resultTitle)) / 2;
		int top = 4;
		g.drawString(game.getConfigTexts().resultTitle, titleX, top, Graphics.TOP | Graphics.LEFT);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().playerHeader, 2,top + 1 * rowH, Graphics.TOP | Graphics.LEFT);
		g.drawString(game.getConfigTexts().roundScoreHeader, game.screenWidth / 3 + (game.screenWidth / 3 - game.font.stringWidth(game.getConfigTexts().roundScoreHeader)) / 2,top + 1 * rowH, Graphics.TOP |Graphics.LEFT);
		g.drawString(game.getConfigTexts().totalScoreHeader, game.screenWidth * 2 / 3 + (game.screenWidth / 3 - game.font.stringWidth(game.getConfigTexts().totalScoreHeader)) / 2,top + 1 * rowH, Graphics.TOP |Graphics.LEFT);
		g.setColor(0);
		// The header row gets black-and-white dividers at one and two thirds of the width.
		g.drawLine(game.screenWidth / 3,rowH, game.screenWidth / 3,2*rowH);
		g.drawLine(game.screenWidth * 2 / 3,rowH,game.screenWidth * 2 / 3,2*rowH);
		g.setColor(0xffffff);		
		g.drawLine(game.screenWidth / 3-1,rowH, game.screenWidth / 3-1,2*rowH);
		g.drawLine(game.screenWidth * 2 / 3-1,rowH,game.screenWidth * 2 / 3-1,2*rowH);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().meText, 2,top + 2 * rowH, Graphics.TOP | Graphics.LEFT);
		// The local round score is centred by its own width, the left and right ones by the width
		// of "00". Totals are right-aligned 5 px from the edge.
		g.drawString(Integer.toString(game.getLocalPlayer().roundScore), game.screenWidth / 3 + (game.screenWidth / 3 - TextUtils.stringWidth(Integer.toString(game.getLocalPlayer().roundScore),game.font)) / 2,top + 2 * rowH,Graphics.TOP | Graphics.LEFT);
		g.drawString(Integer.toString(game.getLocalPlayer().score), game.screenWidth - 5 - TextUtils.stringWidth(Integer.toString(game.getLocalPlayer().score),game.font),top + 2 * rowH,Graphics.TOP | Graphics.LEFT);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().leftPlayerText, 2,top + 3 * rowH, Graphics.TOP | Graphics.LEFT);
		g.drawString(Integer.toString(game.getLeftPlayer().roundScore),game.screenWidth / 3 + (game.screenWidth / 3 - TextUtils.stringWidth("00",game.font)) / 2,top + 3 * rowH,Graphics.TOP | Graphics.LEFT);
		g.drawString(Integer.toString(game.getLeftPlayer().score), game.screenWidth - 5 - TextUtils.stringWidth(Integer.toString(game.getLeftPlayer().score),game.font),top + 3 * rowH,Graphics.TOP | Graphics.LEFT);
		g.drawString(game.getConfigTexts().rightPlayerText, 2,top + 4 * rowH, Graphics.TOP | Graphics.LEFT);
		g.drawString(Integer.toString(game.getRightPlayer().roundScore),game.screenWidth / 3 + (game.screenWidth / 3 - TextUtils.stringWidth("00",game.font)) / 2,top + 4 * rowH,Graphics.TOP | Graphics.LEFT);
		g.drawString(Integer.toString(game.getRightPlayer().score),game.screenWidth - 5 - TextUtils.stringWidth(Integer.toString(game.getRightPlayer().score),game.font),top + 4 * rowH,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Uses the same banding as the score table, with a win or lose text for each seat taken from
	 * resultCode, then draws the soft bar.
	 */
	private final void drawOutcomeScreen(Graphics g) {
		 g.setFont(game.font); 
		 g.setColor(0x000000); 
		 g.drawRect(1, 1, game.screenWidth-1, game.screenHeight);
		 int rowH = (game.screenHeight - game.softBarHeight) / 5;
		 g.setColor(0xf5c734); 
		 g.fillRect(0, 0, game.screenWidth, rowH);
		 g.setColor(0xf89462); 
		 g.fillRect(0, rowH, game.screenWidth, rowH);
		 drawSeparator(g, rowH);
		 g.setColor(0x2aa2f8); 
		 g.fillRect(0, rowH * 2, game.screenWidth, rowH);
		 drawSeparator(g, rowH * 2);
		 g.setColor(0x9ce655); 
		 g.fillRect(0,rowH * 3, game.screenWidth, rowH);
		 drawSeparator(g,rowH * 3);
		 g.setColor(0xcf7ffa); 
		 g.fillRect(0,  rowH * 4, game.screenWidth, rowH);
		 drawSeparator(g,  rowH * 4);
		 g.setColor(0xf48b5b); 
		 g.fillRect(0,  rowH * 5, game.screenWidth, rowH);
		 drawSeparator(g, rowH * 5);
		 g.setColor(0xd8ba42);
		 g.fillRect(0,  rowH * 6, game.screenWidth, rowH+2);
		 drawSeparator(g,  rowH * 6);
		 g.setColor(0,0,0);
		 int titleX = (game.screenWidth - game.font.stringWidth(game.getConfigTexts().outcomeTitle)) / 2;
		 int top = 4;
		 g.drawString(game.getConfigTexts().outcomeTitle, titleX, top, Graphics.TOP | Graphics.LEFT);
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().playerHeader,2, top+ 1 * rowH, Graphics.TOP | Graphics.LEFT);
		 g.drawString(game.getConfigTexts().outcomeHeader,game.screenWidth/2, top+ 1 * rowH, Graphics.TOP | Graphics.LEFT);
		 // Every row defaults to "0", shown as lose, when the local seat number is outside 1 to 3.
		 String rankings[] = {
			"0","0","0"
		 };
		 if (resultCode==null)
			 resultCode="000";
		 // One character per seat, in seat order. Each row takes its seat's character by the local
		 // seat (1-3), and "2" shows the win text.
		 String seat1 = resultCode.substring(0, 1);
	        String seat2 = resultCode.substring(1, 2);
	        String seat3 = resultCode.substring(2, 3);
			// Example with local seat 1 and code "201": the left row gets seat 3's "1", the local
			// row gets "2" and shows the win text, and the right row gets seat 2's "0".
			if (game.getLocalPlayer().seat == 1) {
				rankings[0] = seat3;
				rankings[1] = seat1;
				rankings[2] = seat2;
			} else if (game.getLocalPlayer().seat == 2) {
				rankings[0] = seat1;
				rankings[1] = seat2;
				rankings[2] = seat3;
			} else if (game.getLocalPlayer().seat == 3) {
				rankings[0] = seat2;
				rankings[1] = seat3;
				rankings[2] = seat1;
			}
		 String leftText;
		 if (rankings[0].equals("2"))
			 leftText = game.getConfigTexts().winText;
		 else
			 leftText = game.getConfigTexts().loseText;
		 String myText;
		 if (rankings[1].equals("2"))
			 myText = game.getConfigTexts().winText;
		 else
			 myText = game.getConfigTexts().loseText;
		 String rightText;
		 if (rankings[2].equals("2"))
			 rightText = game.getConfigTexts().winText;
		 else
			 rightText = game.getConfigTexts().loseText;
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().leftPlayerText,2, top + 2 * rowH, Graphics.TOP | Graphics.LEFT);
		 g.drawString(leftText,game.screenWidth/2, top + 2 * rowH, Graphics.TOP | Graphics.LEFT);
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().meText,2, top+ 3 * rowH, Graphics.TOP | Graphics.LEFT);
		 g.drawString(myText,game.screenWidth/2, top + 3 * rowH, Graphics.TOP | Graphics.LEFT);
		 g.drawString(game.getConfigTexts().rightPlayerText,2, top + 4 * rowH, Graphics.TOP | Graphics.LEFT);
		 g.drawString(rightText,game.screenWidth/2, top + 4 * rowH, Graphics.TOP | Graphics.LEFT);
		 drawTopBar(g);
	}

	/**
	 * A half-board box centred on the board that shows the bottom cards, the winning bid and the
	 * landlord; the local seat is named when neither other seat's id matches landlordId.
	 */
	private final void drawBottomCardsBox(Graphics g) {
		int sy=game.font.getHeight();
        g.setFont(game.font);
        g.setColor(0x7379e7); 
        g.fillRect(game.boardWidth/4, game.boardHeight/4, game.boardWidth/2, game.boardHeight/2 + 3);
		g.setColor(0xffffff);
		g.drawLine(game.boardWidth/4,game.boardHeight/4,game.boardWidth/4, game.boardHeight*3/4 + 3);
		g.drawLine(game.boardWidth/4,game.boardHeight/4,game.boardWidth*3/4, game.boardHeight/4);
		g.setColor(0x000000);
		g.drawLine(game.boardWidth*3/4, game.boardHeight/4,game.boardWidth*3/4, game.boardHeight*3/4 + 3);
		g.drawLine(game.boardWidth/4, game.boardHeight*3/4 + 3,game.boardWidth*3/4, game.boardHeight*3/4 + 3);
		g.setColor(0x000000);
        // bottomCards must hold at least three cards (6 characters); handleMenuSelect opens this box
        // only when bottomCards is set.
        g.drawString(game.getConfigTexts().bottomCardsText, game.boardWidth/4+(game.boardWidth/2-game.font.stringWidth(game.getConfigTexts().bottomCardsText))/2, game.boardHeight/4+2, 0);
        // Three cards in a row with 5 px gaps; the whole row, 3*cardColW+10 wide, is centred in
        // the box.
        drawCardString(g, bottomCards.substring(0, 2),
        		game.boardWidth/4+(game.boardWidth/2-(game.cardColW)*3-10)/2, game.boardHeight/4+sy+5, false, false);
        drawCardString(g, bottomCards.substring(2,4),
        		game.boardWidth/4+(game.boardWidth/2-(game.cardColW)*3-10)/2
                        + game.cardColW+5, game.boardHeight/4+sy + 5, false, false);
        drawCardString(g, bottomCards.substring(4,6),
        		game.boardWidth/4+(game.boardWidth/2-(game.cardColW)*3-10)/2
                        + (game.cardColW*2)+10, game.boardHeight/4+sy + 5, false, false);
        g.drawString(game.getConfigTexts().bidText+":"+landlordBid, game.boardWidth/4+5, game.boardHeight/4+sy + 5+game.cardRowH+2, Graphics.TOP | Graphics.LEFT);
        String owner=game.getConfigTexts().meText;
        if (game.getLeftPlayer().id.equals(landlordId))
        	owner=game.getConfigTexts().leftPlayerText;
        if (game.getRightPlayer().id.equals(landlordId))
        	owner=game.getConfigTexts().rightPlayerText;
        g.drawString(game.getConfigTexts().landlordText+":"+owner, game.boardWidth/4+5, game.boardHeight/4+sy + 5+game.cardRowH+2+sy+2, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws a hand string of two-character cards from the card sprite sheet. The first character
	 * picks the row: its index in "bhmf", or row 4 for 'w'. The second character picks the column:
	 * its index in "1234567890jqk", or for 'w' column 0 when it is 'b' and column 1 otherwise. An
	 * unknown character gives indexOf -1, and drawing stops at that card. upperRow means the
	 * string is the second row, so the selection flag is read at i+17.
	 */
	private final void drawCardString(Graphics g, String cards,int x,int y,boolean raise,boolean upperRow) {
		int i,j,k,l;
		g.setClip(0,0,game.boardWidth,game.boardHeight);
		String rankOrder = "1234567890jqk";
		String suitOrder = "bhmf";
		// Example: card "h3" takes row 1 (k = cardRowH) and column 2 (l = 2*cardColW) of the
		// sheet.
		for (i = 0; i < cards.length()/2; i++) {
			j=y;
			String suit = cards.substring(i*2,i*2+1);
			if (suit.equals("w")) 
				k = game.cardRowH * 4;
			else
				k = suitOrder.indexOf(suit) * game.cardRowH;
			String rank = cards.substring(i*2+1,i*2+2);
			if (suit.equals("w"))
				if (rank.equals("b"))
					l = 0;
				else
					l = game.cardColW;
			else
				l = rankOrder.indexOf(rank) * game.cardColW;
			if (l<0||k<0) return;
			if (raise)
				 j = (selected[(upperRow?i+17:i)]==1)?j-game.raiseHeight:j;
			// Cards overlap: each one starts cardColW - cardOverlap pixels after the previous one. The
			// clip is one card wide, and the sheet is shifted left by l and up by k so that only
			// the wanted cell shows.
			g.setClip(x+(game.cardColW-game.cardOverlap)*i,j,game.cardColW,game.cardRowH);
			g.drawImage(game.cardImage,x+(game.cardColW-game.cardOverlap)*i-l,j-k,Graphics.TOP|Graphics.LEFT);
		}
		g.setClip(0,0,game.boardWidth,game.boardHeight);
	}

	/**
	 * During bidding a boxed digit shows each seat's bid: beside the left and right seats at
	 * playedCardsY, and above the local avatar. On the local turn the bid buttons replace the
	 * local digit. The digit is picked by shifting numberImage left by bid*numW.
	 */
	private final void drawBids(Graphics g) {
		int numX=game.numW+4;
	    int numY=game.numH+4;
		if (game.getLeftPlayer().hasBid) {
		 g.setClip(0, 0,game.boardWidth,game.boardHeight);
		 g.setColor(0x50bff8);
		 g.fillRect(game.leftSeatX+1, game.playedCardsY-2, numX, numY);
		 g.setColor(0xffffff);
		 g.drawLine(game.leftSeatX+1, game.playedCardsY-2, game.leftSeatX+1, game.playedCardsY-2+numY);
		 g.drawLine(game.leftSeatX+1, game.playedCardsY-2, game.leftSeatX + 1+ numX, game.playedCardsY-2);
		 g.setColor(0x0349b0);
		 g.drawLine(game.leftSeatX + 1+numX, game.playedCardsY-2, game.leftSeatX + 1+numX,game.playedCardsY-2+numY);
		 g.drawLine(game.leftSeatX + 1, game.playedCardsY-2+numY, game.leftSeatX + 1+numX,game.playedCardsY-2+numY);
		 g.setClip(game.leftSeatX + 3,game.playedCardsY, game.numW, game.numH);
		 g.drawImage(game.numberImage, game.leftSeatX + 3 - (game.getLeftPlayer().bid) * game.numW,
				game.playedCardsY, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getRightPlayer().hasBid) {
		 g.setClip(0, 0,game.boardWidth,game.boardHeight);
		 g.setColor(0x50bff8);
		 g.fillRect(game.rightSeatX+1, game.playedCardsY-2, numX, numY);
		 g.setColor(0xffffff);
		 g.drawLine(game.rightSeatX+1, game.playedCardsY-2, game.rightSeatX+1, game.playedCardsY-2+numY);
		 g.drawLine(game.rightSeatX+1, game.playedCardsY-2, game.rightSeatX + 1+ numX, game.playedCardsY-2);
		 g.setColor(0x0349b0);
		 g.drawLine(game.rightSeatX + 1+numX, game.playedCardsY-2, game.rightSeatX + 1+numX,game.playedCardsY-2+numY);
		 g.drawLine(game.rightSeatX + 1, game.playedCardsY-2+numY, game.rightSeatX + 1+numX,game.playedCardsY-2+numY);
		 g.setClip(game.rightSeatX + 3,game.playedCardsY, game.numW, game.numH);
		 g.drawImage(game.numberImage, game.rightSeatX + 3 - (game.getRightPlayer().bid) * game.numW,
				game.playedCardsY, Graphics.TOP | Graphics.LEFT);
		}
		
		if (myTurn) 
			drawBidButtons(g);
		else
		if (game.getLocalPlayer().hasBid) {
			 g.setClip(0, 0,game.boardWidth,game.boardHeight);
			 g.setColor(0x50bff8);
			 g.fillRect(game.mySeatX + (game.headImage.getWidth()/16)-2, game.mySeatY-numY-2, numX, numY);
			 g.setColor(0xffffff);
			 g.drawLine(game.mySeatX + (game.headImage.getWidth()/16)-2, game.mySeatY-numY-2, game.mySeatX + (game.headImage.getWidth()/16)-2, game.mySeatY-numY-2+numY);
			 g.drawLine(game.mySeatX + (game.headImage.getWidth()/16)-2, game.mySeatY-numY-2, game.mySeatX + (game.headImage.getWidth()/16)-2+numX, game.mySeatY-numY-2);
			 g.setColor(0x0349b0);
			 g.drawLine(game.mySeatX + (game.headImage.getWidth()/16)-2+numX, game.mySeatY-numY-2, game.mySeatX + (game.headImage.getWidth()/16)-2+numX,game.mySeatY-10-2+numY);
			 g.drawLine(game.mySeatX + (game.headImage.getWidth()/16)-2, game.mySeatY-numY-2+numY, game.mySeatX + (game.headImage.getWidth()/16)-2+numX,game.mySeatY-numY-2+numY);
			 g.setClip(game.mySeatX + (game.headImage.getWidth()/16),game.mySeatY-numY, game.numW, game.numH);
			 g.drawImage(game.numberImage, game.mySeatX + (game.headImage.getWidth()/16) - (game.getLocalPlayer().bid) * game.numW,
					game.mySeatY-numY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private final void drawBidButtons(Graphics g) {
		try {
       	int i=0,numX=game.numW+4,numY=game.numH+4,nIndex=0;
       	int hA=0,hB=0,hC=0,hD=0;
       	// The bid buttons offered: 0 unless the player is forced to bid, then only bids above
       	// highestBid. bidOptions keeps the offered values in order, and hX centres them.
       	if (!(this.bidCount==2 && highestBid==0)) {
       	 hA=1;
       	 nIndex++;
       	}	 
       	if (highestBid==0) {
       		hB=hC=hD=1;
       		nIndex+=3;
       	} else if (highestBid==1) {
       		hC=hD=1;
       		nIndex+=2;
       	} else if (highestBid==2) {
       		hD=1;
       		nIndex+=1;
       	}
		// Example: highestBid 1 with bidCount 1 gives options 0, 2 and 3, three buttons centred
		// with hX = (boardWidth - 3*numX)/2.
		this.bidOptions=new int[nIndex];
       	nIndex=0;	
       	if (hA!=0) this.bidOptions[nIndex++]=0;
       	if (hB!=0) this.bidOptions[nIndex++]=1;
       	if (hC!=0) this.bidOptions[nIndex++]=2;
       	if (hD!=0) this.bidOptions[nIndex++]=3;
       	 
       	int hX=(game.boardWidth-numX*nIndex)/2;
        int hY=game.mySeatY-game.cardRowH-numY;
        if (hA!=0) {
          g.setClip(0, 0,game.boardWidth,game.boardHeight);
          g.setColor(0x50bff8);
       	  g.fillRect(hX+i*numX, hY, numX, numY);
       	  g.setColor(0xffffff);
       	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
       	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
       	  g.setColor(0x0349b0);
       	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
       	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.numH);
          // Each button shows its own value's digit cell, with the strip shifted by 0, 1, 2 or 3
          // times numW.
          g.drawImage(game.numberImage, hX+i*numX+2,
				hY+2, Graphics.TOP | Graphics.LEFT);
          i++;
        }	
        if (hB!=0) {
          g.setClip(0, 0,game.boardWidth,game.boardHeight);
          g.setColor(0x50bff8);
          g.fillRect(hX+i*numX, hY, numX, numY);
          g.setColor(0xffffff);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
    	  g.setColor(0x0349b0);
    	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
    	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.numH);
          g.drawImage(game.numberImage, hX+i*numX+2 - game.numW,
				hY+2, Graphics.TOP | Graphics.LEFT);
          i++;
       } 
       if (hC!=0) {
          g.setClip(0, 0,game.boardWidth,game.boardHeight);
          g.setColor(0x50bff8);
          g.fillRect(hX+i*numX, hY, numX, numY);
          g.setColor(0xffffff);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
    	  g.setColor(0x0349b0);
    	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
    	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.numH);
          g.drawImage(game.numberImage, hX+i*numX+2 - game.numW*2,
				hY+2, Graphics.TOP | Graphics.LEFT);
          i++;
        }	 
        if (hD!=0) {
          g.setClip(0, 0,game.boardWidth,game.boardHeight);
          g.setColor(0x50bff8);
          g.fillRect(hX+i*numX, hY, numX, numY);
          g.setColor(0xffffff);
     	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
     	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
     	  g.setColor(0x0349b0);
     	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
     	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.numH);
          g.drawImage(game.numberImage, hX+i*numX+2 - game.numW*3,
				hY+2, Graphics.TOP | Graphics.LEFT);
        }	 
	   } catch (Exception e) {
		}
	}

	/**
	 * Two boxes at the top of the board: the landlord's bid digit at scoreBarX, then, 4 px further
	 * on, the bomb icon followed by the multiplier digit.
	 */
	private final void drawScoreBar(Graphics g) {
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		g.setColor(0x50bff8);
		g.fillRect(game.scoreBarX, 0, game.numW + 4, game.numH + 4);
		g.setColor(0xffffff);
		g.drawLine(game.scoreBarX, 0, game.scoreBarX, game.numH + 4);
		g.drawLine(game.scoreBarX, 0, game.scoreBarX + game.numW + 4, 0);
		g.setColor(0x0349b0);
		g.drawLine(game.scoreBarX + game.numW + 4, 0, game.scoreBarX + game.numW + 4, game.numH + 4);
		g.drawLine(game.scoreBarX, game.numH + 4, game.scoreBarX + game.numW + 4, game.numH + 4);
		g.setClip(game.scoreBarX + 2, 3, game.numW, game.numH);
		g.drawImage(game.numberImage, game.scoreBarX + 2 - landlordBid * game.numW, 3, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		// multiplier box
		int barX = game.scoreBarX + game.numW + 4 + 4;
		int barW = game.boomImage.getWidth() + game.numW * 2 + 4;
		int barH = game.numH + 4;
		g.setColor(0x50bff8);
		g.fillRect(barX, 0, barW, barH);
		g.setColor(0xffffff);
		g.drawLine(barX, 0, barX, barH);
		g.drawLine(barX, 0, barX + barW, 0);
		g.setColor(0x0349b0);
		g.drawLine(barX + barW, 0, barX + barW, barH);
		g.drawLine(barX, barH, barX + barW, barH);
		g.drawImage(game.boomImage, barX + 2, 3, Graphics.TOP | Graphics.LEFT);
		g.setClip(barX + 2 + game.boomImage.getWidth() + 2, 3, game.numW, game.numH);
		g.drawImage(game.numberImage, barX + 2 + game.boomImage.getWidth() + 2 - multiplier * game.numW, 3, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * handImage goes right of the avatar frame, below the row where drawCounters puts the card
	 * count.
	 */
	private final void drawHintIcon(int x,int y, Graphics g) {
		g.drawImage(game.handImage,x + (game.headImage.getWidth() / 8)+1, y + 4+game.numberImage.getHeight()+1,
				Graphics.TOP | Graphics.LEFT);
	}

	// remaining card counts of each player
	private final void drawCounters(Graphics g) {
		// Above 9, two digit cells are drawn, tens then ones, 1 px apart; otherwise one cell 3 px
		// in. 17 shows 1 and then 7.
		if (game.getLeftPlayer().cardsLeft > 9) {
			g.setClip(game.leftSeatX + game.headImage.getWidth() / 8, game.leftSeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.leftSeatX + game.headImage.getWidth() / 8 - game.numW * (game.getLeftPlayer().cardsLeft / 10), game.leftSeatY + 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(game.leftSeatX + game.headImage.getWidth() / 8 + game.numW + 1, game.leftSeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.leftSeatX + game.headImage.getWidth() / 8 + game.numW + 1 - game.numW * (game.getLeftPlayer().cardsLeft % 10), game.leftSeatY + 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(game.leftSeatX + game.headImage.getWidth() / 8 + 3, game.leftSeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.leftSeatX + game.headImage.getWidth() / 8 + 3 - game.numW * game.getLeftPlayer().cardsLeft, game.leftSeatY + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getLocalPlayer().cardsLeft > 9) {
			g.setClip(game.mySeatX + game.headImage.getWidth() / 8, game.mySeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.mySeatX + game.headImage.getWidth() / 8 - game.numW * (game.getLocalPlayer().cardsLeft / 10), game.mySeatY + 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(game.mySeatX + game.headImage.getWidth() / 8 + game.numW + 1, game.mySeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.mySeatX + game.headImage.getWidth() / 8 + game.numW + 1 - game.numW * (game.getLocalPlayer().cardsLeft % 10), game.mySeatY + 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(game.mySeatX + game.headImage.getWidth() / 8 + 3, game.mySeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.mySeatX + game.headImage.getWidth() / 8 + 3 - game.numW * game.getLocalPlayer().cardsLeft, game.mySeatY + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getRightPlayer().cardsLeft > 9) {
			g.setClip(game.rightSeatX + game.headImage.getWidth() / 8, game.rightSeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.rightSeatX + game.headImage.getWidth() / 8 - game.numW * (game.getRightPlayer().cardsLeft / 10), game.rightSeatY + 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(game.rightSeatX + game.headImage.getWidth() / 8 + game.numW + 1, game.rightSeatY + 2, game.numW, game.numH);
			g.drawImage(game.numberImage, game.rightSeatX + game.headImage.getWidth() / 8 + game.numW + 1 - game.numW * (game.getRightPlayer().cardsLeft % 10), game.rightSeatY + 2, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.setClip(game.rightSeatX + game.headImage.getWidth() / 8 + 3, game.rightSeatY + 2, game.numW, game.numH);
		g.drawImage(game.numberImage, game.rightSeatX + game.headImage.getWidth() / 8 + 3 - game.numW * game.getRightPlayer().cardsLeft, game.rightSeatY + 2, Graphics.TOP | Graphics.LEFT);
	}
	
	// cards played in the last moves, or a random phrase for a pass
	private final void drawLastPlays(Graphics g) {
		// Shows the move of lastMoverId and, when that move was a pass, the play that still stands
		// together with that seat's pass phrase.
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		if (lastMoverId == null)
			return;
		if (lastMoverId.equals(game.getLeftPlayer().id)) {
			// A real play is shown at its seat: left cards at x 3, right cards ending 3 px from
			// the right edge, local cards centred above the hand. index is reset so the next pass
			// picks a fresh phrase.
			if (!game.getLeftPlayer().lastPlay.equals("X")) {
				drawCardString(g, game.getLeftPlayer().lastPlay, 3, game.playedCardsY, false, false);
				game.getLeftPlayer().index = -1;
				return;
			}
			// The phrase number is picked once per pass and kept in index, so repaints show the
			// same text. nextInt() % 7 lies in -6..6 and the sign is dropped, giving 0..6.
			if (game.getLeftPlayer().index == -1) {
				// Same phrase pick as for leftPlayer.
				int r = new Random().nextInt() % 7;
				game.getLeftPlayer().index = r > 0 ? r : -r;
			}
			// After a left-seat pass the standing play is the right seat's, or the local seat's if
			// the right seat passed too.
			if (!game.getRightPlayer().lastPlay.equals("X")) {
				drawCardString(g, game.getRightPlayer().lastPlay, game.boardWidth - (game.getRightPlayer().lastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW - 3,
						game.playedCardsY, false, false);
				drawPassPhrase(g, game.getLeftPlayer().index, game.getLeftPlayer().id);
				return;
			}
			drawCardString(g, myLastPlay, (game.boardWidth - (myLastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW) / 2, game.mySeatY - game.cardRowH - 2, false,
					false);
			drawPassPhrase(g, game.getLeftPlayer().index, game.getLeftPlayer().id);
			return;
		}
		if (lastMoverId.equals(game.getLocalPlayer().id)) {
			if (!game.getLocalPlayer().lastPlay.equals("X")) {
				drawCardString(g, myLastPlay, (game.boardWidth - (myLastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW) / 2, game.mySeatY - game.cardRowH - 2,
						false, false);
				game.getLocalPlayer().index = -1;
				return;
			}
			if (game.getLocalPlayer().index == -1) {
				int r = new Random().nextInt() % 7;
				game.getLocalPlayer().index = r > 0 ? r : -r;
			}
			// After a local pass the standing play is the left seat's, or the right seat's if the
			// left seat passed too.
			if (!game.getLeftPlayer().lastPlay.equals("X")) {
				drawCardString(g, game.getLeftPlayer().lastPlay, 3, game.playedCardsY, false, false);
				drawPassPhrase(g, game.getLocalPlayer().index, game.getLocalPlayer().id);
				return;
			}
			drawCardString(g, game.getRightPlayer().lastPlay, game.boardWidth - (game.getRightPlayer().lastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW - 3,
					game.playedCardsY, false, false);
			drawPassPhrase(g, game.getLocalPlayer().index, game.getLocalPlayer().id);
			return;
		}
		if (lastMoverId.equals(game.getRightPlayer().id)) {
			if (!game.getRightPlayer().lastPlay.equals("X")) {
				// Right-aligned: x = boardWidth - (n-1)*(cardColW-cardOverlap) - cardColW - 3.
				// With a 176 px board, two cards, cardColW 14 and cardOverlap 6, x is 151 and the
				// last card ends at 173.
				drawCardString(g, game.getRightPlayer().lastPlay, game.boardWidth - (game.getRightPlayer().lastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW - 3,
						game.playedCardsY, false, false);
				game.getRightPlayer().index = -1;
				return;
			}
			if (game.getRightPlayer().index == -1) {
				int r = new Random().nextInt() % 7;
				game.getRightPlayer().index = r > 0 ? r : -r;
			}
			// After a right-seat pass the standing play is the local seat's, or the left seat's if
			// the local seat passed too.
			if (!game.getLocalPlayer().lastPlay.equals("X")) {
				drawCardString(g, myLastPlay, (game.boardWidth - (myLastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW) / 2, game.mySeatY - game.cardRowH - 2,
						false, false);
				drawPassPhrase(g, game.getRightPlayer().index, game.getRightPlayer().id);
				return;
			}
			drawCardString(g, game.getLeftPlayer().lastPlay, 3, game.playedCardsY, false, false);
			drawPassPhrase(g, game.getRightPlayer().index, game.getRightPlayer().id);
		}
	}
	
	private final void drawSpeechBubble(Graphics g,String text,String id) {
		// The message timer clears both fields on its own thread, so either may be null here.
		if (text == null || id == null)
			return;
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		// The box is at most bubbleChars wide characters wide, with ceil(len / bubbleChars) text
		// lines. For example, 10 characters with bubbleChars 6 take 2 lines.
		int width = (text.length() < game.bubbleChars ? game.font.stringWidth(text) : game.font.stringWidth("\u4e2d") * game.bubbleChars) + 4;
		int height = (text.length() / game.bubbleChars + (text.length() % game.bubbleChars > 0 ? 1 : 0)) * (game.font.getHeight() + 2);
		int lines = text.length() / game.bubbleChars + 1;
		int x = 0;
		int y = 0;
		// The bubble hangs below the left and right avatars under a flag image and sits above the
		// local avatar. The right seat's box is aligned 4 px from the board's right edge, and the
		// local one is pulled left when its text would cross the edge.
		if (id.equals(game.getLeftPlayer().id)) {
			g.drawImage(game.chatFlagImage, game.leftSeatX + game.headImage.getWidth() / 16, game.leftSeatY + game.headImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.leftSeatX;
			y = game.leftSeatY + game.headImage.getHeight() + game.chatFlagImage.getHeight();
		}
		if (id.equals(game.getLocalPlayer().id)) {
			g.drawImage(game.chatFlagImage, game.mySeatX + game.headImage.getWidth() / 16, game.mySeatY - game.chatFlagImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.mySeatX;
			int textWidth = text.length() > game.bubbleChars ? game.font.charWidth('\u4e2d') * game.bubbleChars : game.font.stringWidth(text);
			// keep the bubble inside the board
			if (game.boardWidth - x < textWidth) {
				x = game.boardWidth - textWidth - 4;
				if (x < 0)
					x = 0;
			}
			y = game.mySeatY - game.chatFlagImage.getHeight() - height;
		}
		if (id.equals(game.getRightPlayer().id)) {
			g.drawImage(game.chatFlagImage, game.rightSeatX + game.headImage.getWidth() / 16, game.rightSeatY + game.headImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.boardWidth - width - 4;
			y = game.rightSeatY + game.headImage.getHeight() + game.chatFlagImage.getHeight();
		}
		g.setColor(0xf4cb3d);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.drawRect(x, y, width, height);
		g.setFont(game.font);
		// Each line takes up to bubbleChars characters off the front of text, so the last line
		// holds the remainder.
		for (int i = 0; i < lines; i++) {
			int len = game.bubbleChars > text.length() ? text.length() : game.bubbleChars;
			g.drawString(text.substring(0, len), x + 2, y + i * (2 + game.font.getHeight()) + 2, Graphics.TOP | Graphics.LEFT);
			text = text.substring(len);
		}
	}
}
