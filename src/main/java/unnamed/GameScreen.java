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

public final class GameScreen extends FullCanvas implements CommandListener {

	public Command selectCommand = null;
	public Command backCommand = null;
	public Command menuCommand = null;
	public Command playCommand = null;
	public Command undoCommand = null;
	private LandlordGame game = null;
	private HandComparer scorer = null;
	private String pattern;
	private StringList menu = null;
	public int menuIndex = 0;
	private String startLabel = null;
	private String resumeLabel = null;
	private String menuLabel = null;
	private String menuBackLabel = null;
	private String closeMenuLabel = null;
	private boolean waiting=false;
	
	private String leftLabel;
	private String rightLabel;
	private String quitLabel = null;
	private String returnLabel = null;
	private int state;
	private int bestRound;
	private int roundCount;
	private int lastScore;
	private int multiplier;
	public boolean myTurn;
	private String lastId;
	private String lastPlayerId;
	private boolean justPlayed;
	private int offsetX=0,offsetY=0;
	private boolean resultShown;
	private boolean canDraw;
	private int cursor;
	private int[] selected;
	private boolean lastResult;
	private boolean menuOpen;
	private boolean infoOpen;
	private boolean helpOpen;
	private int[] shq;
	private boolean soundOn =true;
	private String lastMove;
	private String targetId, cardCode;
	public int popupX, popupY, popupWidth, popupHeight;
	public boolean showPopup=false;
	private int countdown=0;
	private Timer mainTimer,winTimer;
    private String messageTop,messageBottom;
    private Timer messageTimer;
    private String resultCode;
    private String highlightId;

	public GameScreen(LandlordGame paramPokerGameMIDlet) {
		game = paramPokerGameMIDlet;
		game.setFullScreen(this);
		soundOn = game.getLocalPlayer().soundOn;
		scorer = new HandComparer();
		game.loadImages();
		game.initLayout();
		// Centres the board (boardWidth x boardHeight) on the canvas (screenWidth x screenHeight). For
		// example, a 240x320 canvas with a 176x208 board gives offsets 32 and 56.
		offsetX=(game.screenWidth-game.boardWidth)/2;
		offsetY=(game.screenHeight-game.boardHeight)/2;
		startLabel = game.getConfigTexts().playText;
		resumeLabel = game.getConfigTexts().passText;
		menuLabel = game.getConfigTexts().menuText;
		menuBackLabel = game.getConfigTexts().okText;
		closeMenuLabel = game.getConfigTexts().closeText;
		quitLabel = game.getConfigTexts().quitText;
		returnLabel = game.getConfigTexts().returnText;

		leftLabel = menuLabel;
		rightLabel = null;
		// The command listener is set only where commands are used; see updateCommands.
		if (!game.isSupported())
		{
			updateCommands(false);
	        this.setCommandListener(this);
		}
		resetGame();
	}

	public final void resetGame() {
		menu = new StringList();
		menu.add(game.getConfigTexts().settingsText);
		menu.add(game.getConfigTexts().statsText);
		menu.add(game.getConfigTexts().bottomCardsText);
		if (game.soundSwitch) {
			if (soundOn)
				menu.add(game.getConfigTexts().soundOffText);
			else
				menu.add(game.getConfigTexts().soundOnText);
		}
		menu.add(game.getConfigTexts().exitText);
		// count - 1 puts the highlight on the top row, which is item 0 (settings).
		menuIndex = menu.size - 1;

		// One selection flag per card slot. 20 covers the landlord's largest hand.
		selected = new int[20];
		for (int i = 0; i < 20; i++) {
			selected[i] = 0;
		}
		justPlayed = false;
		resultShown = false;
		canDraw=true;
		lastResult = false;
		myTurn = false;
		menuOpen = false;
		infoOpen = false;
		waiting=false;
		helpOpen = false;
		pattern = "";
		// state: 1 bidding, 2 play, 3 score screen (applyResults), 4 outcome screen (after quit).
		state = 1;
		bestRound = 0;
		roundCount = 0;
		lastScore = 0;
		multiplier = 1;
		cursor = 0;
		countdown = 30;
		// The countdown popup sits right of the local player's avatar (one eighth of headImage)
		// and a one-digit counter. It is sized for two digits plus borders.
		popupX = (game.mySeatX + (game.headImage.getWidth() / 8) + (game.numberImage.getWidth() / 5) + 30);
		popupY = game.mySeatY;
		popupWidth = (game.numW * 2) + 9;
		popupHeight = game.numH + 8;
		leftLabel = menuLabel;
		rightLabel = null;
		removeAllCommands();
		updateCommands(false);
		resetPlayers();
		repaint();
		serviceRepaints();
	}

	public final void removeAllCommands() {
		if (game.isSupported())
			return;
		this.removeCommand(this.selectCommand);
		this.removeCommand(this.playCommand);
		this.removeCommand(this.undoCommand);
		this.removeCommand(this.backCommand); 
		this.removeCommand(this.menuCommand);
	}

	/**
	 * Adds the select command, and the play command when the selection is playable, or else the
	 * pass command. Callers remove all commands first so none is added twice.
	 */
	public final void updateCommands(boolean paramBoolean) {
		if (game.isSupported())
			return;
		this.addCommand(this.selectCommand);
		this.addCommand(paramBoolean ? this.playCommand : this.undoCommand);
	}

	public final void resetPlayers() {
		// Each seat starts with 17 cards. hasBid clears the shown bid, and index -1 means no pass
		// phrase chosen.
		game.getLocalPlayer().cardsLeft = 17;
		game.getLocalPlayer().hasBid=false;
		game.getLocalPlayer();
		game.getLocalPlayer().index=-1;
		game.getLeftPlayer().cardsLeft = 17;
		game.getLeftPlayer().hasBid=false;
		game.getLeftPlayer();
		game.getLeftPlayer().index=-1;
		game.getRightPlayer().cardsLeft = 17;
		game.getRightPlayer().hasBid=false;
		game.getRightPlayer();
		game.getRightPlayer().index=-1;
	}

	public final void keyReleased(int paramInt) {
		int j = paramInt;
		int i =999;
		try {
			// getGameAction may throw for codes that map to no game action. The 999 default then
			// matches no Canvas constant, so only the raw key code comparisons apply.
			i=getGameAction(paramInt);
		} catch (Exception e) {}
		// number keys place a bid
		if (paramInt == Canvas.KEY_NUM0) {
			// Bid 0 (pass) is refused only when the two earlier bidders both passed (roundCount 2,
			// bestRound 0). The last bidder must then bid, the same rule the bid timer and
			// drawHandCards follow.
			if (state == 1 && !justPlayed && (roundCount!=2 || bestRound!=0)) { 
				endRound(0);
			}
		} else if (paramInt == Canvas.KEY_NUM1) {
			// A bid is accepted only if it beats the best bid so far; 3 is always allowed.
			// endRound itself ignores the key unless it is this player's turn.
			if (state == 1 && !justPlayed && bestRound < 1) {
				endRound(1);
			}
		} else if (paramInt == Canvas.KEY_NUM2) {
			if (state == 1 && !justPlayed && bestRound < 2) { 
				endRound(2);
			}
		} else if (paramInt == Canvas.KEY_NUM3) {
			if (state == 1 && !justPlayed) {
				endRound(3);
			}
		}
		// On platforms whose name contains "MOTO" the key code is turned positive before it is
		// compared with the soft key and direction codes.
		if (game.platformName.indexOf("MOTO") >= 0) {
			if (paramInt >= 0)
				j = paramInt;
			else
				j = -paramInt;
		}
		if (j==game.getSoftKeyLeft()) { // left soft key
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
		} else if (j==game.getSoftKeyRight()) { // right soft key
			if (state==3){
				waiting=true;
				this.onMenuAction(rightLabel);
			}else{
				this.onMenuAction(rightLabel);
			}
		} else if (j == game.getKeyFire()||i==Canvas.FIRE) { //fire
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
		} else if (j == game.getKeyUp()||i==Canvas.UP) { //up
			if (menuOpen){
				this.moveMenu(1);
			} else if (state == 2) { 
				// waiting is set by endGame after a play is sent and cleared by applyMove when the
				// previous seat plays. Selection changes are blocked meanwhile.
				if (waiting) return;
				this.selectSlot();
			}
		} else if (j == game.getKeyDown()||i==Canvas.DOWN) { //down
			if (menuOpen) {
				this.moveMenu(-1);
			} else if (state == 2) { 
				if (waiting) return;
				this.deselectSlot();
			}
		} else if (j == game.getKeyLeft()||i==Canvas.LEFT) { //left
			this.cursor--;
			// The cursor wraps over the pattern.length()/2 cards in hand.
			if (this.cursor < 0)
				this.cursor = (pattern.length() / 2 - 1);
			this.repaint();
		} else if (j == game.getKeyRight()||i==Canvas.RIGHT) { //right
			this.cursor++;
			if (this.cursor > (pattern.length() / 2 - 1))
				this.cursor = 0;
			this.repaint();
		}
		this.repaint();
	}

	public final void moveMenu(int paramInt) {
		this.menuIndex += paramInt;
		if (this.menuIndex > menu.size - 1)
			this.menuIndex = 0;
		if (this.menuIndex < 0)
			this.menuIndex = menu.size - 1;
		this.repaint();
	}

	public final void selectSlot() {
		if (this.selected[this.cursor] == 0)
			this.selected[this.cursor] = 1;
		else
			return;
		// Any change to the selection re-checks it, and the right soft key offers play or pass to
		// match.
		lastResult = isValidPlay();
		if (lastResult)
			this.rightLabel=startLabel;
		else
			this.rightLabel=resumeLabel;
		removeAllCommands();
		updateCommands(lastResult);
		this.repaint();
	}

	public final void deselectSlot() {
		if (selected[cursor] == 1) {
			selected[cursor] = 0;
		} else {
			return;
		}
		lastResult = isValidPlay();
		if (lastResult)
			this.rightLabel=startLabel;
		else
			this.rightLabel=resumeLabel;
		removeAllCommands();
		updateCommands(lastResult);
		this.repaint();
	}

	public final void initRound(String paramString1, String paramString2,
			String paramString3, String paramString4, String paramString5,
			String paramString6, String lastPlayer) {
		if (soundOn)
			game.playSound("/start.mid");
		if (game.getLocalPlayer().id.equals(paramString1))
			pattern = paramString2;
		else if (game.getLocalPlayer().id.equals(paramString3))
			pattern = paramString4;
		else if (game.getLocalPlayer().id.equals(paramString5))
			pattern = paramString6;
		pattern = scorer.sortCards(pattern);
		cursor = (pattern.length() / 2 - 1);
		this.lastId = lastPlayer;
		if (this.lastId.equals(game.getLocalPlayer().id))
			this.myTurn = true;
	}

	/**
	 * Builds the local player's label from the selected cards (two characters each) and str2 from
	 * just their rank characters. It then compares them with the play to beat.
	 */
	public final boolean isValidPlay() {
		int k;
		game.getLocalPlayer().lastPlay = "";
		String str2="";
		String str3="";
		boolean bothPassed = false;
		k = this.pattern.length() / 2;
		for (int i = 0; i < k; i++) {
			if (this.selected[i] == 1) {
				StringBuffer localStringBuffer = new StringBuffer();
				Widget localWidget = game.getLocalPlayer();
				localWidget.lastPlay = localStringBuffer.append(
						localWidget.lastPlay).append(
						this.pattern.substring(i * 2, i * 2 + 2)).toString();
				str2 = new StringBuffer()
						.append(str2)
						.append(this.pattern.substring(i * 2 + 1, i * 2 + 2))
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
					str3 = new StringBuffer()
							.append(str3)
							.append(game.getRightPlayer().lastPlay.substring(
									i * 2 + 1, i * 2 + 2)).toString();
				}
			}
		} else {
			k = game.getLeftPlayer().lastPlay.length() / 2;
			for (int i = 0; i < k; i++) {
				str3 = new StringBuffer()
						.append(str3)
						.append(game.getLeftPlayer().lastPlay.substring(i * 2 + 1,
								i * 2 + 2)).toString();
			}
		}
		lastResult = this.scorer.beats(str2, str3, canDraw,bothPassed);
		return lastResult;
	}


	/**
	 * Only acts during play (state 2), on this player's turn, with a selection that beats the last
	 * play. The play is sent through endGame first. cardCode keeps it for drawOpponentState.
	 */
	public final synchronized void resolveTurn() {
		if (state != 2 || !myTurn||!isValidPlay())
			return;
		resultShown=true;
		game.getLocalPlayer().index=-1;
		endGame(game.getLocalPlayer().lastPlay);
		lastResult = false;
		cardCode = game.getLocalPlayer().lastPlay;
		boolean played=false;
		// Four cards whose rank characters all match double the multiplier, as do the two 'w'
		// cards together ("wa" and "wb" in either order). applyMove applies the same rule to other
		// players' plays.
		if (cardCode.length() == 8) {
			String str1 = cardCode.substring(1, 2);
			String str2 = cardCode.substring(3, 4);
			String str3 = cardCode.substring(5, 6);
			String str4 = cardCode.substring(7, 8);
			if (str1.equals(str2) && str2.equals(str3) && str3.equals(str4)) {
				this.multiplier = (2 * this.multiplier);
				if (soundOn)
					game.playSound("/boom.mid");
				played=true;
			}
		}
		if (cardCode.length() == 4) {
			String str1 = cardCode.substring(0, 2);
			String str2 = cardCode.substring(2, 4);
			if (((str1.equals("wa")) && (str2.equals("wb")))
					|| ((str1.equals("wb")) && (str2.equals("wa")))) {
				this.multiplier = (2 * this.multiplier);
				if (soundOn)
					game.playSound("/boom.mid");
				played=true;
			}
		}
		if (!played) 
		 if (soundOn)
			game.playSound("/play.mid");
		rightLabel = resumeLabel;
		lastResult = false;
		removeAllCommands();
		updateCommands(false);
		this.repaint();
	}

	public final synchronized void passTurn() {
		// Passing is refused while canDraw is set, or when this player made the last play that
		// stands. In those cases the player is leading and must put down cards.
		if (state != 2 || !myTurn||canDraw||lastPlayerId.equals(game.getLocalPlayer().id))
			return;
		if (soundOn)
			game.playSound("/play.mid");
		game.getLocalPlayer().lastPlay = "X";
		for (int i=0;i<20;i++)
			selected[i]=0;
		endGame(game.getLocalPlayer().lastPlay);
		game.getLocalPlayer().index=-1;
		this.repaint();
		this.myTurn = false;
	}

	public final void onMenuAction(String paramString) {
		// A null label (an empty soft key) does nothing. Play and pass are ignored while waiting
		// for the previous seat.
		if (paramString==null) return;
		if (paramString.equals(startLabel)) {
			if (!waiting)
			 resolveTurn();
		} else if (paramString.equals(resumeLabel)) {
			if (!waiting)
			 passTurn();
		} else if (paramString.equals(menuLabel)) {
			// menu
			this.menuOpen = true;
			leftLabel = menuBackLabel;
			rightLabel = closeMenuLabel;
			this.repaint();
		} else if (paramString.equals(closeMenuLabel)) {
			this.rightLabel = this.lastResult ? startLabel:resumeLabel;
			leftLabel = menuLabel;
			this.menuOpen = false;
			this.repaint();
		} else if (paramString.equals(returnLabel)) {
			// exit game
			leftLabel = null;
			rightLabel = null;
			helpOpen = true;
			this.repaint();
			// Leaves the table and returns to the table list.
			this.returnToHub();
		} else if (paramString.equals(quitLabel)) {
			resultCode = null;
			game.getSender().sendResult(game.getLocalPlayer().id,
					game.appId);
    		// The outcome screen waits for the result requested just above; setResult fills it in.
    		state = 4;
			leftLabel = null;
			rightLabel = null;
			
			this.repaint();
		}
	}

	public final void returnToHub() {
		game.getSender().sendStand(game.getLocalPlayer().id,
				Integer.toString(game.getLocalPlayer().tableNo),
				Integer.toString(game.getLocalPlayer().roomNo),
				Integer.toString(game.getLocalPlayer().seat));
		game.screenState=2;
		game.display.setCurrent(game.getChatScreen());
		game.getSender().sendHall(game.getLocalPlayer().id,
				Integer.toString(game.getLocalPlayer().tableNo)); 
	}

	public final void commandAction(Command paramCommand, Displayable paramDisplayable) {
		// Commands are mapped onto the soft key handling, so both input paths share one code path.
		if (paramCommand==selectCommand){
			keyReleased(game.getSoftKeyLeft());
		}
		if (paramCommand==playCommand||(paramCommand==undoCommand))
			keyReleased(game.getSoftKeyRight());
		if (paramCommand==menuCommand){
				removeAllCommands();
			    returnToHub();
		}
		   
		if (paramCommand==backCommand){
				resultCode = null;
				game.getSender().sendResult(game.getLocalPlayer().id,
						game.appId);
	    		state = 4;
				removeAllCommands();
				this.repaint();
		}
	}

	public final void showStats() {
		String str1 = game.getConfigTexts().nameText;
		String str2 = game.getConfigTexts().scoreText;
		String str3 = game.getConfigTexts().gamesText;
		String str4 = game.getConfigTexts().winRateText;
		StringList localStringList = new StringList();
		localStringList.add(" ");
		localStringList.add(game.getConfigTexts().myStatsTitle);
		localStringList
				.add(str1 + ":" + game.getLocalPlayer().nickname);
		localStringList.add(new StringBuffer().append("ID: ")
				.append(game.getLocalPlayer().id).toString());
		localStringList
				.add(str2 + ":" + game.getLocalPlayer().score);
		localStringList
				.add(str3
						+ ":"
						+ game.getLocalPlayer().games);
		localStringList
				.add(
						str4
								+ ":"
								+ (game.getLocalPlayer().played == 0 ? 0
										: game.getLocalPlayer().wins
												* 100
												/ game.getLocalPlayer().played)
								+ " %");
		localStringList.add(" ");
		localStringList.add(game.getConfigTexts().leftStatsTitle);
		localStringList
				.add(str1 + ":" + game.getLeftPlayer().nickname);
		localStringList.add(new StringBuffer().append("ID: ")
				.append(game.getLeftPlayer().id).toString());
		localStringList
				.add(str2 + ":" + game.getLeftPlayer().score);
		localStringList.add(str3 + ":"
				+ game.getLeftPlayer().games);
		localStringList
				.add(str4
						+ ":"
						+ (game.getLeftPlayer().played == 0 ? 0
								: game.getLeftPlayer().wins * 100
										/ game.getLeftPlayer().played)
						+ " %");
		localStringList.add(" ");
		localStringList.add(game.getConfigTexts().rightStatsTitle);
		localStringList
				.add(str1 + ":" + game.getRightPlayer().nickname);
		localStringList.add(new StringBuffer().append("ID: ")
				.append(game.getRightPlayer().id).toString());
		localStringList.add(str2 + ":"
				+ game.getRightPlayer().score);
		localStringList.add(str3 + ":"
				+ game.getRightPlayer().games);
		localStringList
				.add(str4
						+ ":"
						+ (game.getRightPlayer().played == 0 ? 0
								: game.getRightPlayer().wins * 100
										/ game.getRightPlayer().played)
						+ " %");
		localStringList.add(" ");
		AlertScreen localAlertScreen = new AlertScreen(game, game.getConfigTexts().statsText,
				localStringList, this, 2);
		game.display.setCurrent(localAlertScreen);
	}

	private final void handleMenuSelect() {
		// Rows are counted from the bottom: menuIndex 0 is the last item. So the item index is
		// mirrored, and "up" (moveMenu(1)) moves toward the top of the list.
		String str = (String) menu.get(menu.size - 1 - this.menuIndex);
		if (str.equals( game.getConfigTexts().settingsText)) {
			game.display.setCurrent(game.getChatCanvas());
			menuOpen = false;
			leftLabel = menuLabel;
			rightLabel = this.lastResult ? startLabel:resumeLabel;
		} else if (str.equals(game.getConfigTexts().statsText)) {
			showStats();
			menuOpen = false;
			leftLabel = menuLabel;
			rightLabel = this.lastResult ? startLabel:resumeLabel;
		} else if (str.equals(game.getConfigTexts().bottomCardsText)) {
			if (lastMove != null)
				infoOpen = true;
			else
				leftLabel = menuLabel;
			menuOpen = false;
			rightLabel = this.lastResult ? startLabel:resumeLabel;
			this.repaint();
		} else if (str.equals(game.getConfigTexts().soundOnText)
				|| (str.equals(game.getConfigTexts().soundOffText))) {
			soundOn = !soundOn;
			menuOpen = false;
			leftLabel = menuLabel;
			rightLabel = this.lastResult ? startLabel:resumeLabel;
			this.repaint();
		} else if (str.equals(game.getConfigTexts().exitText)) {
			game.getSender().sendLogout(game.getLocalPlayer().id,
					new StringBuffer().append(game.appId).append("").toString());
			game.resetGame();
		}
	}

	public final void applyResults(int i, int j, int k, int l, int m, int n, int o, int p, int q, int r, int s, int t)
    {
        // The play countdown is stopped so it cannot auto-play on the score screen.
        if (mainTimer != null)
        {
            mainTimer.cancel();
            mainTimer = null;
        }
        // Player ids are parsed as integers, so every seat's text must be numeric or this throws.
        // Each triple (i,j,k), (m,n,o), (q,r,s) is an id, the round score (roundScore) and the
        // total score (score) shown by drawStatsScreen.
        if(i == Integer.parseInt(game.getLocalPlayer().id))
        {
            if(soundOn)
                game.playSound("/win.mid");
        } else
        if(soundOn)
            game.playSound("/fail.mid");
        state = 3;
        if(i == Integer.parseInt(game.getLocalPlayer().id))
        {
            game.getLocalPlayer();
            game.getLocalPlayer().roundScore = j;
            game.getLocalPlayer().score = k;
            game.getLocalPlayer();
        } else
        if(i == Integer.parseInt(game.getLeftPlayer().id))
        {
            game.getLeftPlayer();
            game.getLeftPlayer().roundScore = j;
            game.getLeftPlayer().score = k;
            game.getLeftPlayer();
        } else
        {
            game.getRightPlayer();
            game.getRightPlayer().roundScore = j;
            game.getRightPlayer().score = k;
            game.getRightPlayer();
        }
        if(m == Integer.parseInt(game.getLocalPlayer().id))
        {
            game.getLocalPlayer();
            game.getLocalPlayer().roundScore = n;
            game.getLocalPlayer().score = o;
            game.getLocalPlayer();
        } else
        if(m == Integer.parseInt(game.getLeftPlayer().id))
        {
            game.getLeftPlayer();
            game.getLeftPlayer().roundScore = n;
            game.getLeftPlayer().score = o;
            game.getLeftPlayer();
        } else
        {
            game.getRightPlayer();
            game.getRightPlayer().roundScore = n;
            game.getRightPlayer().score = o;
            game.getRightPlayer();
        }
        if(q == Integer.parseInt(game.getLocalPlayer().id))
        {
            game.getLocalPlayer();
            game.getLocalPlayer().roundScore = r;
            game.getLocalPlayer().score = s;
            game.getLocalPlayer();
        } else
        if(q == Integer.parseInt(game.getLeftPlayer().id))
        {
            game.getLeftPlayer();
            game.getLeftPlayer().roundScore = r;
            game.getLeftPlayer().score = s;
            game.getLeftPlayer();
        } else
        {
            game.getRightPlayer();
            game.getRightPlayer().roundScore = r;
            game.getRightPlayer().score = s;
            game.getRightPlayer();
        }
        leftLabel = quitLabel;
        rightLabel = returnLabel;
        // Commands are only used where isSupported() is false; elsewhere the soft keys are read
        // directly in keyReleased.
        if(!game.isSupported())
        {
            removeAllCommands();
            addCommand(backCommand);
            addCommand(menuCommand);
        }
        menuOpen = false;
        repaint();
    }

	public final void showMessage(final String userId,final String message) {
		messageTop=userId;
		messageBottom=message;
		this.repaint();
		// Cancelling the earlier timer gives the newest message its full 3 seconds instead of
		// being cleared by an older timer.
		if (messageTimer!=null) { 
			  messageTimer.cancel(); 
			  messageTimer=null;
		  } 
		messageTimer=new Timer(); 
		messageTimer.schedule(new TimerTask() { 
			  public final void run() { 
			    messageTop=null;
			    messageBottom=null;
			    repaint();
			  } 
			}, 3000L); 
	}
	
	/**
	 * The board is translated by the centring offset, so board drawing uses board coordinates.
	 */
	public final void paint(Graphics g) {
		if (state == 3) {
			drawStatsScreen(g);
		} else if (state == 4) {
			drawResultScreen(g);
		} else {	
			g.setColor(0);
	        g.fillRect(0, 0, game.screenWidth, game.screenHeight); 
			g.setColor(0xffffff);
			g.drawRect(1,1,game.screenWidth-2,game.screenHeight-2);
	        g.drawLine(game.screenWidth-2,1,offsetX+game.boardWidth,offsetY);
	        g.drawLine(1,game.screenHeight-2,offsetX,offsetY+game.boardHeight);
	        g.translate(offsetX, offsetY);
			g.setColor(0x1343c3);                     //board color
			g.fillRect(0, 0, game.boardWidth, game.boardHeight); 
	        g.drawImage(game.playBgImage,0,0,Graphics.TOP|Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawRect(0,0,game.boardWidth,game.boardHeight);
			drawBoardCards(g);   // draw player avatars
			drawOpponentCards(g);// draw turn hint icon
			drawCardRow(g, pattern); //draw player cards
			if (state == 1) {
				// Bid boxes are clipped to the board.
				g.setClip(0, 0, game.boardWidth, game.boardHeight);
				drawPlayerSlots(g);
			}
			if (state == 2) {
				if (!resultShown) {
					drawCardString(g, lastMove, (game.boardWidth - ((game.cardColW - game.cardOverlap) * 2)
							- game.cardColW) / 2, game.mySeatY - game.cardRowH - 10, false, false);
				}
				drawPlayerMarkers(g); // draw landlord marker
				drawScoreBar(g);
				drawCounters(g);
				drawOpponentState(g);
			}
			drawSpeechBubble(g,messageBottom,messageTop);
			if (infoOpen) 
				this.drawInfoBox(g);
		}
		drawTopBar(g);
		if (showPopup)
			this.drawPopup(g);
	}

	public final void drawTopBar(Graphics paramGraphics) {
		int barHeight,barWidth;
		paramGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
		paramGraphics.setFont(game.font);
		barHeight=game.boardHeight - game.softBarHeight;
		barWidth=game.boardWidth;
		// On the score and outcome screens the bar spans the whole canvas; otherwise only the
		// board.
		if (state>=3) {
			barHeight=game.screenHeight - game.softBarHeight;
			barWidth=game.screenWidth;
		}
		paramGraphics.setColor(0x7379e7); 
		//draw soft key bar
		paramGraphics.fillRect(0, barHeight, barWidth, game.softBarHeight);
		paramGraphics.setColor(0xffffff);
		paramGraphics.drawLine(1, barHeight, 1, barHeight + game.softBarHeight);
		paramGraphics.drawLine(0, barHeight, barWidth, barHeight);
		paramGraphics.drawLine(barWidth/2,barHeight,barWidth/2,barHeight+game.softBarHeight);
		paramGraphics.setColor(0x1343c3);
		paramGraphics.drawLine(barWidth/2-1,barHeight,barWidth/2-1,barHeight+game.softBarHeight);
		paramGraphics.drawLine(0, barHeight+game.softBarHeight-1, barWidth, barHeight+game.softBarHeight-1);
		paramGraphics.drawLine(barWidth-1,barHeight,barWidth-1,barHeight+game.softBarHeight);
		paramGraphics.setColor(0x000000);
		int k1,i3;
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
            // Each row is font height + 2, dropping to the bare font height if the whole menu plus
            // the soft key bar would not fit above the board's bottom edge.
            k1 = game.font.getHeight() + 2;	
            if (k1*menu.size+game.softBarHeight>game.boardHeight)
            	k1 = game.font.getHeight();
            paramGraphics.setColor(0x7379e7); 
            paramGraphics.fillRect(0,game.boardHeight - game.softBarHeight - 1 - k1 * menu.size+1,(game.boardWidth/2),k1*menu.size);
            paramGraphics.setColor(0x000000);
            paramGraphics.drawRect(0,game.boardHeight - game.softBarHeight - 1 - k1 * menu.size,(game.boardWidth/2),k1*menu.size);
            for (i3 = 1; i3 < menu.size; i3++)
            	paramGraphics.drawLine(0,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3),(game.boardWidth/2)-1,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3));
            paramGraphics.setColor(0xffffff); 
            for (i3 = 0; i3 < menu.size; i3++)
            	paramGraphics.drawLine(0,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3)+1,(game.boardWidth/2)-1,game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3)+1);
            paramGraphics.setColor(0xffff00); 
            // Highlight row for menuIndex, counted upward from the soft key bar, which matches the
            // mirrored lookup in handleMenuSelect.
            paramGraphics.fillRect(0, game.boardHeight - game.softBarHeight - 1 - k1 * (menuIndex+1) + 1, (game.boardWidth/2), k1- 1);
            paramGraphics.setColor(0x000000);
            paramGraphics.setFont(game.font);
            int sx = ((game.boardWidth/2) - game.font.stringWidth(game.getConfigTexts().statsText)) / 2;
            for (i3 = 0; i3 < menu.size; i3++)
            	paramGraphics.drawString((String) menu.get(i3), sx,
 					game.boardHeight - game.softBarHeight - 1 - k1 * (menu.size-i3) + 2, Graphics.TOP | Graphics.LEFT);
        }
		// Centres label text vertically in the bar; never negative.
		k1=(game.softBarHeight-game.font.getHeight())/2;
		if (k1<0) k1=0;
		if (state==3) {
			if (leftLabel != null)
				paramGraphics.drawString(leftLabel, game.screenWidth/4 - game.font.stringWidth(leftLabel)/2,
						game.screenHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
			if (rightLabel != null) 
				paramGraphics.drawString(rightLabel, (game.screenWidth*3)/4 - game.font.stringWidth(rightLabel)/2,
						game.screenHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
		} else {
			if (leftLabel != null)
				paramGraphics.drawString(leftLabel, game.boardWidth/4 - game.font.stringWidth(leftLabel)/2, 
						game.boardHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
			if (rightLabel != null)
				paramGraphics.drawString(rightLabel, (game.boardWidth*3)/4 - game.font.stringWidth(rightLabel)/2, 
						game.boardHeight - game.softBarHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawBoardCards(Graphics paramGraphics) {
		int frameW,frameH;
		frameW=game.headImage.getWidth() / 8;
		frameH=game.headImage.getHeight();
		paramGraphics.setClip(game.leftSeatX, game.leftSeatY, frameW,frameH);
		// headImage holds 8 avatar frames side by side. The seat's head selects the frame,
		// and the clip shows only that frame.
		paramGraphics.drawImage(game.headImage, game.leftSeatX - frameW * game.getLeftPlayer().head,game.leftSeatY, Graphics.TOP | Graphics.LEFT);
		paramGraphics.setClip(game.rightSeatX, game.rightSeatY, frameW,frameH);
		paramGraphics.drawImage(game.headImage, game.rightSeatX - frameW * game.getRightPlayer().head,game.rightSeatY, Graphics.TOP | Graphics.LEFT);
		paramGraphics.setClip(game.mySeatX, game.mySeatY, frameW,frameH);
		paramGraphics.drawImage(game.headImage, game.mySeatX - frameW * game.getLocalPlayer().head,game.mySeatY, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawCardRow(Graphics paramGraphics, String paramString) {
		String str1=null;
		int  x = (game.boardWidth - (game.cardColW - game.cardOverlap) * paramString.length()/2 - game.cardOverlap) / 2;
		int  y = game.boardHeight - game.softBarHeight - game.cardRowH-2;
		// More than 17 cards (34 characters) do not fit on one row. Cards 17 and up move to a
		// second row at x=5, one card height plus 3 above, and their selection flags sit at
		// selected[17+]. For example, a 20-card hand puts 17 cards below and 3 above.
		if (paramString.length()/2>17) {
			str1=paramString.substring(34);
			paramString=paramString.substring(0,34);
			drawCardString(paramGraphics, str1,5,y-game.cardRowH-3, true, true);
			x=(game.boardWidth - (game.cardColW - game.cardOverlap) * (paramString.length()/2-1) - game.cardColW) / 2;
		}
		drawCardString(paramGraphics, paramString,x,y, true, false);
		paramGraphics.setClip(0, 0,game.boardWidth,game.boardHeight);
		// The cursor arrow is shown only while this player still holds cards (cardsLeft is the
		// remaining count). Cursor 17+ points into the upper row, and the arrow is lifted 3 px
		// over a raised card.
		if (game.getLocalPlayer().cardsLeft!=0)
			if (cursor < 17)
			 paramGraphics.drawImage(game.arrowImage,x + (cursor * (game.cardColW-game.cardOverlap))
					+ (game.cardColW-game.cardOverlap-game.arrowImage.getWidth()) / 2, y - game.arrowImage.getHeight() - ((selected[cursor]==1)?3:0), Graphics.TOP | Graphics.LEFT);
			else
			 paramGraphics.drawImage(game.arrowImage,5 + ((cursor-17) * (game.cardColW-game.cardOverlap)),y - game.cardRowH - 3 - game.arrowImage.getHeight() - ((selected[cursor]==1)?3:0), Graphics.TOP | Graphics.LEFT);
	}

	public final void drawOpponentCards(Graphics paramGraphics) {
		paramGraphics.setClip(0, 0,game.boardWidth,game.boardHeight);
		if (this.highlightId==null) {
			if (this.lastId != null) {
				if (this.lastId.equals(game.getLeftPlayer().id))
					drawHintIcon(game.leftSeatX,game.leftSeatY, paramGraphics);
				else if (this.lastId.equals(game.getLocalPlayer().id))
					drawHintIcon(game.mySeatX,game.mySeatY, paramGraphics);
				else if (this.lastId.equals(game.getRightPlayer().id))
					drawHintIcon(game.rightSeatX,game.rightSeatY, paramGraphics);
			}
		} else {
			// Turn hint. Before the landlord is known it marks lastId. During play it marks the
			// seat after the one that just moved (leftPlayer → local → rightPlayer → leftPlayer), and it
			// is hidden once any hand is empty.
			if (game.getLeftPlayer().cardsLeft==0||
					game.getRightPlayer().cardsLeft==0||
					game.getLocalPlayer().cardsLeft==0) return;
			if (this.highlightId.equals(game.getLeftPlayer().id))
				drawHintIcon(game.mySeatX,game.mySeatY, paramGraphics);
			if (this.highlightId.equals(game.getLocalPlayer().id))
				drawHintIcon(game.rightSeatX,game.rightSeatY, paramGraphics);
			if (this.highlightId.equals(game.getRightPlayer().id))
				drawHintIcon(game.leftSeatX,game.leftSeatY, paramGraphics);
		}
	}

	public final void drawMenuLabel(Graphics paramGraphics, int paramInt,
			String paramString) {
		paramGraphics.setClip(0, 0,game.boardWidth,game.boardHeight);
		String str = null;
		switch (paramInt) {
		case 0:
			str = game.getConfigTexts().talkText0;
			break;
		case 1:
			str = game.getConfigTexts().talkText1;
			break;
		case 2:
			str = game.getConfigTexts().talkText2;
			break;
		case 3:
			str = game.getConfigTexts().talkText3;
			break;
		case 4:
			str = game.getConfigTexts().talkText4;
			break;
		case 5:
			str = game.getConfigTexts().talkText5;
			break;
		case 6:
			str = game.getConfigTexts().talkText6;
			break;
		}
		this.drawSpeechBubble(paramGraphics, str, paramString);
	}

	
	public final void refresh(String paramString1, String paramString2) {
		repaint();
	}

	/**
	 * Common end of a play or pass. Subtracts the played cards from the remaining count (a pass
	 * "X" leaves it and lastPlayerId unchanged), then sends the move. The flag tells the server
	 * when the count reached zero.
	 */
	public final void endGame(String paramString) {
		if (!game.getLocalPlayer().lastPlay.equals("X")){	
			game.getLocalPlayer().cardsLeft-=game.getLocalPlayer().lastPlay.length()/2;
			lastPlayerId=game.getLocalPlayer().id;
		}
		game.getSender().sendPlay(game.getLocalPlayer().id, paramString,game.getLocalPlayer().cardsLeft==0);
		this.highlightId=game.getLocalPlayer().id;
		showPopup=false;
		this.repaint();
		// canDraw, the free lead, only covers the first play after a player becomes landlord.
		if (canDraw)
			canDraw=false;
		String temp="";	
		// Removes the selected cards from the hand. This must run before selected[] is cleared
		// below, or nothing would be removed.
		for (int k = 0; k < pattern.length()/2; k++) {
			if (selected[k] == 0)
				temp+=(pattern.substring(k * 2, k * 2 + 2));
		}
		pattern=temp;
		for (int i = 0; i < 20; i++) {
			selected[i] = 0;
		}
		cursor = (pattern.length() / 2 - 1);
		// Blocks further selection until applyMove reports the previous seat's move.
		waiting=true;
		this.myTurn=false;
	}

	public final void startPopupTimer() {
		if (winTimer != null) {
			winTimer.cancel();
			winTimer = null;
		}
		showPopup = true;
		countdown = 30;
		winTimer = new Timer();
		// Bid-phase countdown, the same 30 one-second ticks. It fires only while bidding (state 1)
		// on this player's turn.
		winTimer.schedule(new TimerTask() {
			public final void run() {
				if (showPopup && state==1 && myTurn) {
					if (countdown > 0) {
						repaint(offsetX+popupX, offsetY+popupY, popupWidth, popupHeight);
						countdown--;
						return;
					}
					// time is up: bid automatically
					if (roundCount == 2 && bestRound == 0) {
						endRound(1);
					} else {
						endRound(0);
					}
					myTurn=false;
					winTimer.cancel();
					winTimer = null;
					showPopup=false;
				}
			}
		}, 0L, 1000L);
	}

	/**
	 * Records this player's bid (0-3) and sends it. Does nothing if it is not this player's turn,
	 * so repeated keys or a late timer cannot bid twice.
	 */
	public final synchronized void endRound(int paramInt) {
		if (myTurn) {
			myTurn = false;
			justPlayed = true;
			if (soundOn) {
				game.playSound("/play.mid");
			}
			game.getLocalPlayer().bid = paramInt;
			game.getLocalPlayer().hasBid=true;
			this.highlightId=game.getLocalPlayer().id;
			roundCount++;
			bestRound = (paramInt > bestRound) ? paramInt : bestRound;
			// Bidding ends after three bids or at a bid of 3.
			if (roundCount == 3 || bestRound == 3) {
				highlightId=null;
				lastId=game.getLocalPlayer().id;
			}
			game.getSender().sendBid(paramInt);
			this.highlightId=game.getLocalPlayer().id;
			showPopup=false;
			this.repaint();
		}
	}

	public final void setResult(int paramInt1, int paramInt2, String paramString) {
		resultCode = paramString;
		repaint();
	}
	
	/**
	 * Bidding update from the server: paramString bid paramInt. A move of "X" means bidding goes
	 * on; anything else names the landlord (paramString) and carries the bottom cards
	 * (paramString2).
	 */
	public final synchronized void receiveMove(String paramString, int paramInt,
			String paramString2) {
		if (soundOn) {
			game.playSound("/play.mid");
		}
		roundCount++;
		canDraw = false;
		highlightId = paramString;
		bestRound = (bestRound > paramInt) ? bestRound : paramInt;
		if (game.getLeftPlayer().id.equals(paramString)) {
			game.getLeftPlayer().hasBid=true;
			game.getLeftPlayer().bid=paramInt;
		} else {
			game.getRightPlayer().hasBid=true;
			game.getRightPlayer().bid=paramInt;
		}
		// leftPlayer's bid passes the turn to this player, so the bid timer starts.
		if (paramString2.equals("X")) {
			if (paramString.equals(game.getLeftPlayer().id)) {
				myTurn = true;
				startPopupTimer();
			}
		} else {
			rightLabel=resumeLabel;
			targetId = paramString;
			highlightId = null;
			lastId = targetId;
			lastScore = paramInt;
			lastMove = paramString2;
			// The landlord takes the bottom cards, holds 20, and leads with a free play (canDraw).
			// Both timers are cancelled before the play countdown restarts, so two tickers never
			// run at once.
			if (targetId.equals(game.getLocalPlayer().id)) {
				pattern = new StringBuffer().append(pattern)
						.append(paramString2).toString();
				game.getLocalPlayer().cardsLeft = 20;
                canDraw=true;
				myTurn = true;
				if (winTimer != null) {
					winTimer.cancel();
					winTimer = null;
				}
				if (mainTimer != null) {
					mainTimer.cancel();
					mainTimer = null;
				}
				startTicker();
			}
			pattern = scorer.sortCards(pattern);
			cursor = (pattern.length() / 2 - 1);
			state = 2;
			repaint();
			if (targetId.equals(game.getLeftPlayer().id))
			 game.getLeftPlayer().cardsLeft=20;
			if (targetId.equals(game.getRightPlayer().id))
			 game.getRightPlayer().cardsLeft=20;
			}
			this.repaint();
			// After a play has been shown, this pauses the caller for one second. The method is
			// synchronized, so a following call waits behind it.
			if (this.resultShown)  
				 try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
	}

	private final void drawPlayerMarkers(Graphics paramGraphics) {
		if (game.getLeftPlayer().id.equals(targetId)) {
			paramGraphics
					.drawImage(game.lordImage,
							game.leftSeatX + (game.headImage.getWidth() / 8) + 20,
							game.leftSeatY+game.headImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getLocalPlayer().id.equals(targetId)) {
			paramGraphics
					.drawImage(game.lordImage,
							game.mySeatX +(game.headImage.getWidth() / 8) + 20,
							game.mySeatY, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getRightPlayer().id.equals(targetId)) {
			paramGraphics
					.drawImage(game.lordImage,
							game.rightSeatX - game.lordImage.getHeight() - 10,
							game.leftSeatY+game.headImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	
	/**
	 * Another player's play or pass. A move from leftPlayer makes it this player's turn: waiting is
	 * cleared and the countdown restarts, unless leftPlayer has emptied its hand.
	 */
	public final void applyMove(String paramString1, String localId, String paramString2, boolean paramBoolean) {
			resultShown=true;
			this.highlightId=localId;
			if (!paramString2.equals("X")) {
				paramString2 = scorer.sortCards(paramString2);
				lastPlayerId=highlightId;
			}
			boolean played=false;
			if (paramString2.length() == 8) {
				String str1 = paramString2.substring(1, 2);
				String str2 = paramString2.substring(3, 4);
				String str3 = paramString2.substring(5, 6);
				String str4 = paramString2.substring(7, 8);
				if (str1.equals(str2) && str2.equals(str3) && str3.equals(str4)) {
					multiplier = (2 * multiplier);
					if (soundOn)
						game.playSound("/boom.mid");
					played=true;
				}
			}
			if (paramString2.length() == 4) {
				String str1 = paramString2.substring(0, 2);
				String str2 = paramString2.substring(2, 4);
				if (((str1.equals("wa")) && (str2.equals("wb")))
						|| ((str1.equals("wb")) && (str2.equals("wa")))) {
					multiplier = (2 * multiplier);
					if (soundOn)
						game.playSound("/boom.mid");
					played=true;
				}
			}
			if (!played) 
			 if (soundOn)
				game.playSound("/play.mid");
			if (localId.equals(game.getLeftPlayer().id)) {
				game.getLeftPlayer().index=-1;
				waiting=false;
				game.getLeftPlayer().lastPlay = paramString2;
				game.getLeftPlayer().cardsLeft-=paramString2.length()/2;
				myTurn = true;
				// The old ticker is cancelled before a new one starts. Two tickers would each time
				// out and send a move.
				if (mainTimer!=null) { 
				  mainTimer.cancel(); 
				} 
				mainTimer=null;
				if (game.getLeftPlayer().cardsLeft!=0)
				 startTicker();
				System.gc();
			} else if (localId.equals(game.getRightPlayer().id)) {
				game.getRightPlayer().index=-1;
				game.getRightPlayer().lastPlay = paramString2;
				game.getRightPlayer().cardsLeft-=paramString2.length()/2;
			}
			this.repaint();
	}
	
	/**
	 * Play-phase countdown: one tick per second for 30 seconds. Only the popup area is repainted,
	 * shifted by the board offset because paint translates by offsetX/offsetY.
	 */
	public final void startTicker() {
		showPopup = true;
		countdown = 30;
		mainTimer= new Timer();
		mainTimer.schedule(new TimerTask() { 
				  public final void run() { 
				   if (showPopup && myTurn) {
					if (countdown > 0) { 
						repaint(offsetX+popupX, offsetY+popupY, popupWidth, popupHeight);
						countdown--;
						return;
					}
					// time is up: play the last card or pass, unless a key press has just done so
					synchronized (GameScreen.this) {
					if (!myTurn)
						return;
					if (canDraw||lastPlayerId.equals(game.getLocalPlayer().id)) {
						game.getLocalPlayer().lastPlay = pattern.substring(pattern.length() - 2, pattern.length());
						for (int i=0;i<20;i++)
							selected[i]=0;
						selected[pattern.length() / 2 - 1] = 1;
					} else {
						game.getLocalPlayer().lastPlay = "X";
						for (int i=0;i<20;i++)
							selected[i]=0;
					}
					cardCode=game.getLocalPlayer().lastPlay;
					endGame(game.getLocalPlayer().lastPlay); 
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
	
	public final void drawPopup(Graphics paramGraphics) {
		paramGraphics.setClip(0,0,game.boardWidth,game.boardHeight);
		paramGraphics.setColor(0x66ff33);
		paramGraphics.fillRect(popupX, popupY, popupWidth, popupHeight);
		paramGraphics.setColor(0x000000);
		paramGraphics.drawRect(popupX, popupY, popupWidth, popupHeight);
		if (countdown < 10) {
			paramGraphics.setClip(popupX + (popupWidth - game.numW) / 2, popupY + 4, game.numW,game.numH);
			// numberImage is a strip of digits, each numW wide. Shifting it left by numW*digit
			// inside a one-digit clip shows that digit. Below 10 one centred digit is shown. For
			// example, 25 shows digit 2 in the left box and 5 in the right one.
			paramGraphics.drawImage(game.numberImage, popupX + (popupWidth - game.numW) / 2 - game.numW* countdown, popupY + 4, Graphics.TOP | Graphics.LEFT);
		} else {
			paramGraphics.setClip(popupX + 4, popupY + 4, game.numW,game.numH);
			paramGraphics.drawImage(game.numberImage, popupX + 4 - game.numW* (countdown / 10), popupY + 4, Graphics.TOP | Graphics.LEFT);
			paramGraphics.setClip(popupX + 5 + game.numW, popupY + 4, game.numW,game.numH);
			paramGraphics.drawImage(game.numberImage, popupX + 5 + game.numW	- game.numW * (countdown % 10), popupY + 4,Graphics.TOP | Graphics.LEFT);
		}
	}

	private final void drawSeparator(Graphics g, int paramInt) {
		g.setColor(0);
		g.drawLine(0, paramInt, game.screenWidth, paramInt);
		g.setColor(0xffffff);
		g.drawLine(0, paramInt + 1, game.screenWidth, paramInt + 1);
	}
	
	private final void drawStatsScreen(Graphics g) {
		g.setFont(game.font);
		g.setColor(0x000000);
		g.drawRect(1,1,game.screenWidth-1,game.screenHeight);
		// Row height: the canvas height above the bar divided by 5.
		int i=(game.screenHeight - game.softBarHeight)/5;
		g.setColor(0xf5c734);
		g.fillRect(0, 0, game.screenWidth, i);
		g.setColor(0xf89462);
		g.fillRect(0, i, game.screenWidth, i);
		drawSeparator(g, i);
		g.setColor(0x2aa2f8);
		g.fillRect(0, i * 2, game.screenWidth, i);
		drawSeparator(g, i * 2);
		g.setColor(0x9ce655);
		g.fillRect(0, i * 3, game.screenWidth, i);
		drawSeparator(g, i * 3);
		g.setColor(0xcf7ffa);
		g.fillRect(0, i * 4, game.screenWidth, i);
		drawSeparator(g, i * 4);
		g.setColor(0xf48b5b);
		g.fillRect(0, i * 5, game.screenWidth, i);
		drawSeparator(g, i * 5);
		g.setColor(0xd8ba42);
		g.fillRect(0, i * 6, game.screenWidth, i+2);
		drawSeparator(g, i * 6);
		g.setColor(0,0,0);
		int i1 = (game.screenWidth - game.font.stringWidth(game.getConfigTexts().resultTitle)) / 2;
		int j1 = 4;
		int k1 = i;
		g.drawString(game.getConfigTexts().resultTitle, i1, j1, g.TOP | g.LEFT);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().playerHeader, 2,j1 + 1 * k1, g.TOP | g.LEFT);
		g.drawString(game.getConfigTexts().roundScoreHeader, game.screenWidth / 3 + (game.screenWidth / 3 - game.font.stringWidth(game.getConfigTexts().roundScoreHeader)) / 2,j1 + 1 * k1, g.TOP |g.LEFT);
		g.drawString(game.getConfigTexts().totalScoreHeader, game.screenWidth * 2 / 3 + (game.screenWidth / 3 - game.font.stringWidth(game.getConfigTexts().totalScoreHeader)) / 2,j1 + 1 * k1, g.TOP |g.LEFT);
		g.setColor(0);
		g.drawLine(game.screenWidth / 3,k1, game.screenWidth / 3,2*k1);
		g.drawLine(game.screenWidth * 2 / 3,k1,game.screenWidth * 2 / 3,2*k1);
		g.setColor(0xffffff);		
		g.drawLine(game.screenWidth / 3-1,k1, game.screenWidth / 3-1,2*k1);
		g.drawLine(game.screenWidth * 2 / 3-1,k1,game.screenWidth * 2 / 3-1,2*k1);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().meText, 2,j1 + 2 * k1, g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getLocalPlayer().roundScore), game.screenWidth / 3 + (game.screenWidth / 3 - TextUtils.stringWidth(Integer.toString(game.getLocalPlayer().roundScore),game.font)) / 2,j1 + 2 * k1,g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getLocalPlayer().score), game.screenWidth - 5 - TextUtils.stringWidth(Integer.toString(game.getLocalPlayer().score),game.font),j1 + 2 * k1,g.TOP | g.LEFT);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().leftPlayerText, 2,j1 + 3 * k1, g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getLeftPlayer().roundScore),game.screenWidth / 3 + (game.screenWidth / 3 - TextUtils.stringWidth("00",game.font)) / 2,j1 + 3 * k1,g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getLeftPlayer().score), game.screenWidth - 5 - TextUtils.stringWidth(Integer.toString(game.getLeftPlayer().score),game.font),j1 + 3 * k1,g.TOP | g.LEFT);
		g.drawString(game.getConfigTexts().rightPlayerText, 2,j1 + 4 * k1, g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getRightPlayer().roundScore),game.screenWidth / 3 + (game.screenWidth / 3 - TextUtils.stringWidth("00",game.font)) / 2,j1 + 4 * k1,g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getRightPlayer().score),game.screenWidth - 5 - TextUtils.stringWidth(Integer.toString(game.getRightPlayer().score),game.font),j1 + 4 * k1,g.TOP | g.LEFT);
	}

	private final void drawResultScreen(Graphics g) {
		 g.setFont(game.font); 
		 g.setColor(0x000000); 
		 g.drawRect(1, 1, game.screenWidth-1, game.screenHeight);
		 int i = (game.screenHeight - game.softBarHeight) / 5;
		 g.setColor(0xf5c734); 
		 g.fillRect(0, 0, game.screenWidth, i);
		 g.setColor(0xf89462); 
		 g.fillRect(0, i, game.screenWidth, i);
		 drawSeparator(g, i);
		 g.setColor(0x2aa2f8); 
		 g.fillRect(0, i * 2, game.screenWidth, i);
		 drawSeparator(g, i * 2);
		 g.setColor(0x9ce655); 
		 g.fillRect(0,i * 3, game.screenWidth, i);
		 drawSeparator(g,i * 3);
		 g.setColor(0xcf7ffa); 
		 g.fillRect(0,  i * 4, game.screenWidth, i);
		 drawSeparator(g,  i * 4);
		 g.setColor(0xf48b5b); 
		 g.fillRect(0,  i * 5, game.screenWidth, i);
		 drawSeparator(g, i * 5);
		 g.setColor(0xd8ba42);
		 g.fillRect(0,  i * 6, game.screenWidth, i+2);
		 drawSeparator(g,  i * 6);
		 g.setColor(0,0,0);
		 int i1 = (game.screenWidth - game.font.stringWidth(game.getConfigTexts().outcomeTitle)) / 2;
		 int j1 = 4;
		 int k1 = i;
		 g.drawString(game.getConfigTexts().outcomeTitle, i1, j1, g.TOP | g.LEFT);
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().playerHeader,2, j1+ 1 * k1, g.TOP | g.LEFT);
		 g.drawString(game.getConfigTexts().outcomeHeader,game.screenWidth/2, j1+ 1 * k1, g.TOP | g.LEFT);
		 String rankings[] = {
			"0","0","0"
		 };
		 // The outcome arrives later through setResult. Until then "000" is used, so every row
		 // shows the lose text.
		 if (resultCode==null)
			 resultCode="000";
		 // One character per seat, in seat order. Each row takes its seat's character by the local
		 // seat (1-3), and "2" shows the win text.
		 String s12 = resultCode.substring(0, 1);
	        String s = resultCode.substring(1, 2);
	        String s15 = resultCode.substring(2, 3);
			if (game.getLocalPlayer().seat == 1) {
				rankings[0] = s15;
				rankings[1] = s12;
				rankings[2] = s;
			} else if (game.getLocalPlayer().seat == 2) {
				rankings[0] = s12;
				rankings[1] = s;
				rankings[2] = s15;
			} else if (game.getLocalPlayer().seat == 3) {
				rankings[0] = s;
				rankings[1] = s15;
				rankings[2] = s12;
			}
		 String s3;
		 if (rankings[0].equals("2"))
			 s3 = game.getConfigTexts().winText;
		 else
			 s3 = game.getConfigTexts().loseText;
		 String s4;
		 if (rankings[1].equals("2"))
			 s4 = game.getConfigTexts().winText;
		 else
			 s4 = game.getConfigTexts().loseText;
		 String s5;
		 if (rankings[2].equals("2"))
			 s5 = game.getConfigTexts().winText;
		 else
			 s5 = game.getConfigTexts().loseText;
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().leftPlayerText,2, j1 + 2 * k1, g.TOP | g.LEFT);
		 g.drawString(s3,game.screenWidth/2, j1 + 2 * k1, g.TOP | g.LEFT);
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().meText,2, j1+ 3 * k1, g.TOP | g.LEFT);
		 g.drawString(s4,game.screenWidth/2, j1 + 3 * k1, g.TOP | g.LEFT);
		 g.drawString(game.getConfigTexts().rightPlayerText,2, j1 + 4 * k1, g.TOP | g.LEFT);
		 g.drawString(s5,game.screenWidth/2, j1 + 4 * k1, g.TOP | g.LEFT);
		 drawTopBar(g);
	}

	private final void drawInfoBox(Graphics g) {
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
        // lastMove must hold at least three cards (6 characters); handleMenuSelect opens this box
        // only when lastMove is set.
        g.drawString(game.getConfigTexts().bottomCardsText, game.boardWidth/4+(game.boardWidth/2-game.font.stringWidth(game.getConfigTexts().bottomCardsText))/2, game.boardHeight/4+2, 0);
        drawCardString(g, lastMove.substring(0, 2),
        		game.boardWidth/4+(game.boardWidth/2-(game.cardColW)*3-10)/2, game.boardHeight/4+sy+5, false, false);
        drawCardString(g, lastMove.substring(2,4),
        		game.boardWidth/4+(game.boardWidth/2-(game.cardColW)*3-10)/2
                        + game.cardColW+5, game.boardHeight/4+sy + 5, false, false);
        drawCardString(g, lastMove.substring(4,6),
        		game.boardWidth/4+(game.boardWidth/2-(game.cardColW)*3-10)/2
                        + (game.cardColW*2)+10, game.boardHeight/4+sy + 5, false, false);
        g.drawString(game.getConfigTexts().bidText+":"+lastScore, game.boardWidth/4+5, game.boardHeight/4+sy + 5+game.cardRowH+2, Graphics.TOP | Graphics.LEFT);
        String owner=game.getConfigTexts().meText;
        if (game.getLeftPlayer().id.equals(targetId))
        	owner=game.getConfigTexts().leftPlayerText;
        if (game.getRightPlayer().id.equals(targetId))
        	owner=game.getConfigTexts().rightPlayerText;
        g.drawString(game.getConfigTexts().landlordText+":"+owner, game.boardWidth/4+5, game.boardHeight/4+sy + 5+game.cardRowH+2+sy+2, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws a hand string of two-character cards from the card sprite sheet. The first character
	 * picks the row: its index in "bhmf", or row 4 for 'w'. The second character picks the column:
	 * its index in "1234567890jqk", or for 'w' column 0 when it is 'b' and column 1 otherwise. An
	 * unknown character gives indexOf -1, and drawing stops at that card. paramBool means the
	 * string is the second row, so the selection flag is read at i+17.
	 */
	private final void drawCardString(Graphics g, String paramString,int paramInt1,int paramInt2,boolean paramOffSet,boolean paramBool) {
		int i,j,k,l;
		g.setClip(0,0,game.boardWidth,game.boardHeight);
		String suit1 = "1234567890jqk";
		String suit2 = "bhmf";
		for (i = 0; i < paramString.length()/2; i++) {
			j=paramInt2;
			String s1 = paramString.substring(i*2,i*2+1);
			if (s1.equals("w")) 
				k = game.cardRowH * 4;
			else
				k = suit2.indexOf(s1) * game.cardRowH;
			String s21 = paramString.substring(i*2+1,i*2+2);
			if (s1.equals("w"))
				if (s21.equals("b"))
					l = 0;
				else
					l = game.cardColW;
			else
				l = suit1.indexOf(s21) * game.cardColW;
			if (l<0||k<0) return;
			if (paramOffSet)
				 j = (selected[(paramBool?i+17:i)]==1)?j-game.raiseHeight:j;
			// Cards overlap: each one starts cardColW - cardOverlap pixels after the previous one. The
			// clip is one card wide, and the sheet is shifted left by l and up by k so that only
			// the wanted cell shows.
			g.setClip(paramInt1+(game.cardColW-game.cardOverlap)*i,j,game.cardColW,game.cardRowH);
			g.drawImage(game.cardImage,paramInt1+(game.cardColW-game.cardOverlap)*i-l,j-k,Graphics.TOP|Graphics.LEFT);
		}
		g.setClip(0,0,game.boardWidth,game.boardHeight);
	}

	private final void drawPlayerSlots(Graphics g) {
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
			drawHandCards(g);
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

	private final void drawHandCards(Graphics g) {
		try {
       	int i=0,numX=game.numW+4,numY=game.numH+4,nIndex=0;
       	int hA=0,hB=0,hC=0,hD=0;
       	// The bid buttons offered: 0 unless the player is forced to bid, then only bids above
       	// bestRound. shq keeps the offered values in order, and hX centres them.
       	if (!(this.roundCount==2 && bestRound==0)) {
       	 hA=1;
       	 nIndex++;
       	}	 
       	if (bestRound==0) {
       		hB=hC=hD=1;
       		nIndex+=3;
       	} else if (bestRound==1) {
       		hC=hD=1;
       		nIndex+=2;
       	} else if (bestRound==2) {
       		hD=1;
       		nIndex+=1;
       	}
		this.shq=new int[nIndex];
       	nIndex=0;	
       	if (hA!=0) this.shq[nIndex++]=0;
       	if (hB!=0) this.shq[nIndex++]=1;
       	if (hC!=0) this.shq[nIndex++]=2;
       	if (hD!=0) this.shq[nIndex++]=3;
       	 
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
		g.drawImage(game.numberImage, game.scoreBarX + 2 - lastScore * game.numW, 3, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		// multiplier box
		int barX = game.scoreBarX + game.numW + 4 + 4;
		// The multiplier box holds the times sign and room for two digits, but only one digit of
		// multiplier is drawn.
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

	private final void drawHintIcon(int x,int y, Graphics g) {
		g.drawImage(game.handImage,x + (game.headImage.getWidth() / 8)+1, y + 4+game.numberImage.getHeight()+1,
				Graphics.TOP | Graphics.LEFT);
	}

	// remaining card counts of each player
	private final void drawCounters(Graphics g) {
		// Remaining counts of 10 or more are drawn as two digits, tens then units: 17 draws 1 and
		// 7. Smaller counts use one digit.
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
	private final void drawOpponentState(Graphics g) {
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		if (highlightId == null)
			return;
		if (highlightId.equals(game.getLeftPlayer().id)) {
			if (!game.getLeftPlayer().lastPlay.equals("X")) {
				drawCardString(g, game.getLeftPlayer().lastPlay, 3, game.playedCardsY, false, false);
				// A real play resets the phrase choice, so the next pass picks a new one.
				game.getLeftPlayer().index = -1;
				return;
			}
			// index -1 means no phrase has been picked for this pass yet. The pick (0-6) is kept
			// so the phrase does not change on each repaint. nextInt() % 7 can be negative, so its
			// sign is dropped.
			if (game.getLeftPlayer().index == -1) {
				// Same phrase pick as for leftPlayer.
				int r = new Random().nextInt() % 7;
				game.getLeftPlayer().index = r > 0 ? r : -r;
			}
			if (!game.getRightPlayer().lastPlay.equals("X")) {
				drawCardString(g, game.getRightPlayer().lastPlay, game.boardWidth - (game.getRightPlayer().lastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW - 3,
						game.playedCardsY, false, false);
				drawMenuLabel(g, game.getLeftPlayer().index, game.getLeftPlayer().id);
				return;
			}
			drawCardString(g, cardCode, (game.boardWidth - (cardCode.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW) / 2, game.mySeatY - game.cardRowH - 2, false,
					false);
			drawMenuLabel(g, game.getLeftPlayer().index, game.getLeftPlayer().id);
			return;
		}
		if (highlightId.equals(game.getLocalPlayer().id)) {
			if (!game.getLocalPlayer().lastPlay.equals("X")) {
				drawCardString(g, cardCode, (game.boardWidth - (cardCode.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW) / 2, game.mySeatY - game.cardRowH - 2,
						false, false);
				game.getLocalPlayer().index = -1;
				return;
			}
			if (game.getLocalPlayer().index == -1) {
				int r = new Random().nextInt() % 7;
				game.getLocalPlayer().index = r > 0 ? r : -r;
			}
			if (!game.getLeftPlayer().lastPlay.equals("X")) {
				drawCardString(g, game.getLeftPlayer().lastPlay, 3, game.playedCardsY, false, false);
				drawMenuLabel(g, game.getLocalPlayer().index, game.getLocalPlayer().id);
				return;
			}
			drawCardString(g, game.getRightPlayer().lastPlay, game.boardWidth - (game.getRightPlayer().lastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW - 3,
					game.playedCardsY, false, false);
			drawMenuLabel(g, game.getLocalPlayer().index, game.getLocalPlayer().id);
			return;
		}
		if (highlightId.equals(game.getRightPlayer().id)) {
			if (!game.getRightPlayer().lastPlay.equals("X")) {
				drawCardString(g, game.getRightPlayer().lastPlay, game.boardWidth - (game.getRightPlayer().lastPlay.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW - 3,
						game.playedCardsY, false, false);
				game.getRightPlayer().index = -1;
				return;
			}
			if (game.getRightPlayer().index == -1) {
				int r = new Random().nextInt() % 7;
				game.getRightPlayer().index = r > 0 ? r : -r;
			}
			if (!game.getLocalPlayer().lastPlay.equals("X")) {
				drawCardString(g, cardCode, (game.boardWidth - (cardCode.length() / 2 - 1) * (game.cardColW - game.cardOverlap) - game.cardColW) / 2, game.mySeatY - game.cardRowH - 2,
						false, false);
				drawMenuLabel(g, game.getRightPlayer().index, game.getRightPlayer().id);
				return;
			}
			drawCardString(g, game.getLeftPlayer().lastPlay, 3, game.playedCardsY, false, false);
			drawMenuLabel(g, game.getRightPlayer().index, game.getRightPlayer().id);
		}
	}
	
	private final void drawSpeechBubble(Graphics g,String ss1,String ss2) {
		// The message timer clears both fields on its own thread, so either may be null here.
		if (ss1 == null || ss2 == null)
			return;
		g.setClip(0, 0,game.boardWidth,game.boardHeight);
		// The box is at most bubbleChars wide characters wide, with ceil(len / bubbleChars) text
		// lines. For example, 10 characters with bubbleChars 6 take 2 lines.
		int width = (ss1.length() < game.bubbleChars ? game.font.stringWidth(ss1) : game.font.stringWidth("\u4e2d") * game.bubbleChars) + 4;
		int height = (ss1.length() / game.bubbleChars + (ss1.length() % game.bubbleChars > 0 ? 1 : 0)) * (game.font.getHeight() + 2);
		int lines = ss1.length() / game.bubbleChars + 1;
		int x = 0;
		int y = 0;
		if (ss2.equals(game.getLeftPlayer().id)) {
			g.drawImage(game.chatFlagImage, game.leftSeatX + game.headImage.getWidth() / 16, game.leftSeatY + game.headImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.leftSeatX;
			y = game.leftSeatY + game.headImage.getHeight() + game.chatFlagImage.getHeight();
		}
		if (ss2.equals(game.getLocalPlayer().id)) {
			g.drawImage(game.chatFlagImage, game.mySeatX + game.headImage.getWidth() / 16, game.mySeatY - game.chatFlagImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.mySeatX;
			int textWidth = ss1.length() > game.bubbleChars ? game.font.charWidth('\u4e2d') * game.bubbleChars : game.font.stringWidth(ss1);
			// keep the bubble inside the board
			if (game.boardWidth - x < textWidth) {
				x = game.boardWidth - textWidth - 4;
				if (x < 0)
					x = 0;
			}
			y = game.mySeatY - game.chatFlagImage.getHeight() - height;
		}
		if (ss2.equals(game.getRightPlayer().id)) {
			g.drawImage(game.chatFlagImage, game.rightSeatX + game.headImage.getWidth() / 16, game.rightSeatY + game.headImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.boardWidth - width - 4;
			y = game.rightSeatY + game.headImage.getHeight() + game.chatFlagImage.getHeight();
		}
		g.setColor(0xf4cb3d);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.drawRect(x, y, width, height);
		g.setFont(game.font);
		for (int i = 0; i < lines; i++) {
			int len = game.bubbleChars > ss1.length() ? ss1.length() : game.bubbleChars;
			g.drawString(ss1.substring(0, len), x + 2, y + i * (2 + game.font.getHeight()) + 2, Graphics.TOP | Graphics.LEFT);
			ss1 = ss1.substring(len);
		}
	}
}
