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
		soundOn = game.getLocalPlayer().visible;
		scorer = new HandComparer();
		game.loadImages();
		game.initLayout();
		// Centres the board (seatIndex x turnIndex) on the canvas (tableIndex x gameState). For
		// example, a 240x320 canvas with a 176x208 board gives offsets 32 and 56.
		offsetX=(game.tableIndex-game.seatIndex)/2;
		offsetY=(game.gameState-game.turnIndex)/2;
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
		if (game.allowRegister) {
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
		popupX = (game.deskGapX + (game.headImage.getWidth() / 8) + (game.numberImage.getWidth() / 5) + 30);
		popupY = game.deskGapY;
		popupWidth = (game.numW * 2) + 9;
		popupHeight = game.cardW + 8;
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
		// Each seat starts with 17 cards. bold clears the shown bid, and index -1 means no pass
		// phrase chosen.
		game.getLocalPlayer().alignment = 17;
		game.getLocalPlayer().bold=false;
		game.getLocalPlayer();
		game.getLocalPlayer().index=-1;
		game.getSelfInfo().alignment = 17;
		game.getSelfInfo().bold=false;
		game.getSelfInfo();
		game.getSelfInfo().index=-1;
		game.getOtherInfo().alignment = 17;
		game.getOtherInfo().bold=false;
		game.getOtherInfo();
		game.getOtherInfo().index=-1;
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
		} else if (j == game.getKeyLeft()||i==Canvas.UP) { //up
			if (menuOpen){
				this.moveMenu(1);
			} else if (state == 2) { 
				// waiting is set by endGame after a play is sent and cleared by applyMove when the
				// previous seat plays. Selection changes are blocked meanwhile.
				if (waiting) return;
				this.selectSlot();
			}
		} else if (j == game.getKeyRight()||i==Canvas.DOWN) { //down
			if (menuOpen) {
				this.moveMenu(-1);
			} else if (state == 2) { 
				if (waiting) return;
				this.deselectSlot();
			}
		} else if (j == game.getKeyUp()||i==Canvas.LEFT) { //left
			this.cursor--;
			// The cursor wraps over the pattern.length()/2 cards in hand.
			if (this.cursor < 0)
				this.cursor = (pattern.length() / 2 - 1);
			this.repaint();
		} else if (j == game.getKeyDown()||i==Canvas.RIGHT) { //right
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
		if (game.getLocalPlayer().text.equals(paramString1))
			pattern = paramString2;
		else if (game.getLocalPlayer().text.equals(paramString3))
			pattern = paramString4;
		else if (game.getLocalPlayer().text.equals(paramString5))
			pattern = paramString6;
		pattern = scorer.sortCards(pattern);
		cursor = (pattern.length() / 2 - 1);
		this.lastId = lastPlayer;
		if (this.lastId.equals(game.getLocalPlayer().text))
			this.myTurn = true;
	}

	/**
	 * Builds the local player's label from the selected cards (two characters each) and str2 from
	 * just their rank characters. It then compares them with the play to beat.
	 */
	public final boolean isValidPlay() {
		int k;
		game.getLocalPlayer().label = "";
		String str2="";
		String str3="";
		boolean bothPassed = false;
		k = this.pattern.length() / 2;
		for (int i = 0; i < k; i++) {
			if (this.selected[i] == 1) {
				StringBuffer localStringBuffer = new StringBuffer();
				Widget localWidget = game.getLocalPlayer();
				localWidget.label = localStringBuffer.append(
						localWidget.label).append(
						this.pattern.substring(i * 2, i * 2 + 2)).toString();
				str2 = new StringBuffer()
						.append(str2)
						.append(this.pattern.substring(i * 2 + 1, i * 2 + 2))
						.toString();
			}
		}
		// The play to beat is selfInfo's last play, or otherInfo's if selfInfo passed ("X"). If
		// both passed, bothPassed lets any valid combination lead.
		if (game.getSelfInfo().label.equals("X")) {
			if (game.getOtherInfo().label.equals("X")) {
				bothPassed = true;
			} else {
				k = game.getOtherInfo().label.length() / 2;
				for (int i = 0; i < k; i++) {
					str3 = new StringBuffer()
							.append(str3)
							.append(game.getOtherInfo().label.substring(
									i * 2 + 1, i * 2 + 2)).toString();
				}
			}
		} else {
			k = game.getSelfInfo().label.length() / 2;
			for (int i = 0; i < k; i++) {
				str3 = new StringBuffer()
						.append(str3)
						.append(game.getSelfInfo().label.substring(i * 2 + 1,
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
		endGame(game.getLocalPlayer().label);
		lastResult = false;
		cardCode = game.getLocalPlayer().label;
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
		if (state != 2 || !myTurn||canDraw||lastPlayerId.equals(game.getLocalPlayer().text))
			return;
		if (soundOn)
			game.playSound("/play.mid");
		game.getLocalPlayer().label = "X";
		for (int i=0;i<20;i++)
			selected[i]=0;
		endGame(game.getLocalPlayer().label);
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
			// Leaves the table and returns to the chat screen.
			this.returnToHub();
		} else if (paramString.equals(quitLabel)) {
			resultCode = null;
			game.getDataStore().sendCount(game.getLocalPlayer().text,
					game.appId);
    		// The outcome screen waits for the result requested just above; setResult fills it in.
    		state = 4;
			leftLabel = null;
			rightLabel = null;
			
			this.repaint();
		}
	}

	public final void returnToHub() {
		game.getDataStore().leaveTable(game.getLocalPlayer().text,
				Integer.toString(game.getLocalPlayer().targetIndex),
				Integer.toString(game.getLocalPlayer().y),
				Integer.toString(game.getLocalPlayer().x));
		game.screenState=2;
		game.display.setCurrent(game.instance.getChatScreen());
		game.getDataStore().sendQuery(game.getLocalPlayer().text,
				Integer.toString(game.getLocalPlayer().targetIndex)); 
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
				game.getDataStore().sendCount(game.getLocalPlayer().text,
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
				.add(str1 + ":" + game.getLocalPlayer().url);
		localStringList.add(new StringBuffer().append("ID: ")
				.append(game.getLocalPlayer().text).toString());
		localStringList
				.add(str2 + ":" + game.getLocalPlayer().color);
		localStringList
				.add(str3
						+ ":"
						+ game.getLocalPlayer().spacing);
		localStringList
				.add(
						str4
								+ ":"
								+ (game.getLocalPlayer().padding == 0 ? 0
										: game.getLocalPlayer().margin
												* 100
												/ game.getLocalPlayer().padding)
								+ " %");
		localStringList.add(" ");
		localStringList.add(game.getConfigTexts().leftStatsTitle);
		localStringList
				.add(str1 + ":" + game.getSelfInfo().url);
		localStringList.add(new StringBuffer().append("ID: ")
				.append(game.getSelfInfo().text).toString());
		localStringList
				.add(str2 + ":" + game.getSelfInfo().color);
		localStringList.add(str3 + ":"
				+ game.getSelfInfo().spacing);
		localStringList
				.add(str4
						+ ":"
						+ (game.getSelfInfo().padding == 0 ? 0
								: game.getSelfInfo().margin * 100
										/ game.getSelfInfo().padding)
						+ " %");
		localStringList.add(" ");
		localStringList.add(game.getConfigTexts().rightStatsTitle);
		localStringList
				.add(str1 + ":" + game.getOtherInfo().url);
		localStringList.add(new StringBuffer().append("ID: ")
				.append(game.getOtherInfo().text).toString());
		localStringList.add(str2 + ":"
				+ game.getOtherInfo().color);
		localStringList.add(str3 + ":"
				+ game.getOtherInfo().spacing);
		localStringList
				.add(str4
						+ ":"
						+ (game.getOtherInfo().padding == 0 ? 0
								: game.getOtherInfo().margin * 100
										/ game.getOtherInfo().padding)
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
			game.display.setCurrent(game.getSettingsScreen());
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
			game.getDataStore().sendChat(game.getLocalPlayer().text,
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
        // Each triple (i,j,k), (m,n,o), (q,r,s) is an id, the round score (borderColor) and the
        // total score (color) shown by drawStatsScreen.
        if(i == Integer.parseInt(game.getLocalPlayer().text))
        {
            if(soundOn)
                game.playSound("/win.mid");
        } else
        if(soundOn)
            game.playSound("/fail.mid");
        state = 3;
        if(i == Integer.parseInt(game.getLocalPlayer().text))
        {
            game.getLocalPlayer();
            game.getLocalPlayer().borderColor = j;
            game.getLocalPlayer().color = k;
            game.getLocalPlayer();
        } else
        if(i == Integer.parseInt(game.getSelfInfo().text))
        {
            game.getSelfInfo();
            game.getSelfInfo().borderColor = j;
            game.getSelfInfo().color = k;
            game.getSelfInfo();
        } else
        {
            game.getOtherInfo();
            game.getOtherInfo().borderColor = j;
            game.getOtherInfo().color = k;
            game.getOtherInfo();
        }
        if(m == Integer.parseInt(game.getLocalPlayer().text))
        {
            game.getLocalPlayer();
            game.getLocalPlayer().borderColor = n;
            game.getLocalPlayer().color = o;
            game.getLocalPlayer();
        } else
        if(m == Integer.parseInt(game.getSelfInfo().text))
        {
            game.getSelfInfo();
            game.getSelfInfo().borderColor = n;
            game.getSelfInfo().color = o;
            game.getSelfInfo();
        } else
        {
            game.getOtherInfo();
            game.getOtherInfo().borderColor = n;
            game.getOtherInfo().color = o;
            game.getOtherInfo();
        }
        if(q == Integer.parseInt(game.getLocalPlayer().text))
        {
            game.getLocalPlayer();
            game.getLocalPlayer().borderColor = r;
            game.getLocalPlayer().color = s;
            game.getLocalPlayer();
        } else
        if(q == Integer.parseInt(game.getSelfInfo().text))
        {
            game.getSelfInfo();
            game.getSelfInfo().borderColor = r;
            game.getSelfInfo().color = s;
            game.getSelfInfo();
        } else
        {
            game.getOtherInfo();
            game.getOtherInfo().borderColor = r;
            game.getOtherInfo().color = s;
            game.getOtherInfo();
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
	        g.fillRect(0, 0, game.tableIndex, game.gameState); 
			g.setColor(0xffffff);
			g.drawRect(1,1,game.tableIndex-2,game.gameState-2);
	        g.drawLine(game.tableIndex-2,1,offsetX+game.seatIndex,offsetY);
	        g.drawLine(1,game.gameState-2,offsetX,offsetY+game.turnIndex);
	        g.translate(offsetX, offsetY);
			g.setColor(0x1343c3);                     //board color
			g.fillRect(0, 0, game.seatIndex, game.turnIndex); 
	        g.drawImage(game.playBgImage,0,0,Graphics.TOP|Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawRect(0,0,game.seatIndex,game.turnIndex);
			drawBoardCards(g);   // draw player avatars
			drawOpponentCards(g);// draw turn hint icon
			drawCardRow(g, pattern); //draw player cards
			if (state == 1) {
				// Bid boxes are clipped to the board.
				g.setClip(0, 0, game.seatIndex, game.turnIndex);
				drawPlayerSlots(g);
			}
			if (state == 2) {
				if (!resultShown) {
					drawCardString(g, lastMove, (game.seatIndex - ((game.cardColW - game.scale) * 2)
							- game.cardColW) / 2, game.deskGapY - game.cardRowH - 10, false, false);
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
		paramGraphics.setClip(0, 0, game.tableIndex, game.gameState);
		paramGraphics.setFont(game.font);
		barHeight=game.turnIndex - game.fontHeight;
		barWidth=game.seatIndex;
		// On the score and outcome screens the bar spans the whole canvas; otherwise only the
		// board.
		if (state>=3) {
			barHeight=game.gameState - game.fontHeight;
			barWidth=game.tableIndex;
		}
		paramGraphics.setColor(0x7379e7); 
		//draw soft key bar
		paramGraphics.fillRect(0, barHeight, barWidth, game.fontHeight);
		paramGraphics.setColor(0xffffff);
		paramGraphics.drawLine(1, barHeight, 1, barHeight + game.fontHeight);
		paramGraphics.drawLine(0, barHeight, barWidth, barHeight);
		paramGraphics.drawLine(barWidth/2,barHeight,barWidth/2,barHeight+game.fontHeight);
		paramGraphics.setColor(0x1343c3);
		paramGraphics.drawLine(barWidth/2-1,barHeight,barWidth/2-1,barHeight+game.fontHeight);
		paramGraphics.drawLine(0, barHeight+game.fontHeight-1, barWidth, barHeight+game.fontHeight-1);
		paramGraphics.drawLine(barWidth-1,barHeight,barWidth-1,barHeight+game.fontHeight);
		paramGraphics.setColor(0x000000);
		int k1,i3;
		if (menuOpen) {
            if (game.allowRegister) {
            	// Index 3 is the sound entry only because resetGame adds exactly three items
            	// before it when allowRegister is set. Reordering the menu there must change this
            	// index too.
            	if (soundOn)
            		menu.set(3, game.getConfigTexts().soundOffText);
            	else
            		menu.set(3, game.getConfigTexts().soundOnText);
            }
            // Each row is font height + 2, dropping to the bare font height if the whole menu plus
            // the soft key bar would not fit above the board's bottom edge.
            k1 = game.font.getHeight() + 2;	
            if (k1*menu.size+game.fontHeight>game.turnIndex)
            	k1 = game.font.getHeight();
            paramGraphics.setColor(0x7379e7); 
            paramGraphics.fillRect(0,game.turnIndex - game.fontHeight - 1 - k1 * menu.size+1,(game.seatIndex/2),k1*menu.size);
            paramGraphics.setColor(0x000000);
            paramGraphics.drawRect(0,game.turnIndex - game.fontHeight - 1 - k1 * menu.size,(game.seatIndex/2),k1*menu.size);
            for (i3 = 1; i3 < menu.size; i3++)
            	paramGraphics.drawLine(0,game.turnIndex - game.fontHeight - 1 - k1 * (menu.size-i3),(game.seatIndex/2)-1,game.turnIndex - game.fontHeight - 1 - k1 * (menu.size-i3));
            paramGraphics.setColor(0xffffff); 
            for (i3 = 0; i3 < menu.size; i3++)
            	paramGraphics.drawLine(0,game.turnIndex - game.fontHeight - 1 - k1 * (menu.size-i3)+1,(game.seatIndex/2)-1,game.turnIndex - game.fontHeight - 1 - k1 * (menu.size-i3)+1);
            paramGraphics.setColor(0xffff00); 
            // Highlight row for menuIndex, counted upward from the soft key bar, which matches the
            // mirrored lookup in handleMenuSelect.
            paramGraphics.fillRect(0, game.turnIndex - game.fontHeight - 1 - k1 * (menuIndex+1) + 1, (game.seatIndex/2), k1- 1);
            paramGraphics.setColor(0x000000);
            paramGraphics.setFont(game.font);
            int sx = ((game.seatIndex/2) - game.font.stringWidth(game.getConfigTexts().statsText)) / 2;
            for (i3 = 0; i3 < menu.size; i3++)
            	paramGraphics.drawString((String) menu.get(i3), sx,
 					game.turnIndex - game.fontHeight - 1 - k1 * (menu.size-i3) + 2, Graphics.TOP | Graphics.LEFT);
        }
		// Centres label text vertically in the bar; never negative.
		k1=(game.fontHeight-game.font.getHeight())/2;
		if (k1<0) k1=0;
		if (state==3) {
			if (leftLabel != null)
				paramGraphics.drawString(leftLabel, game.tableIndex/4 - game.font.stringWidth(leftLabel)/2,
						game.gameState - game.fontHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
			if (rightLabel != null) 
				paramGraphics.drawString(rightLabel, (game.tableIndex*3)/4 - game.font.stringWidth(rightLabel)/2,
						game.gameState - game.fontHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
		} else {
			if (leftLabel != null)
				paramGraphics.drawString(leftLabel, game.seatIndex/4 - game.font.stringWidth(leftLabel)/2, 
						game.turnIndex - game.fontHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
			if (rightLabel != null)
				paramGraphics.drawString(rightLabel, (game.seatIndex*3)/4 - game.font.stringWidth(rightLabel)/2, 
						game.turnIndex - game.fontHeight + k1 + 1, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawBoardCards(Graphics paramGraphics) {
		int deskX,deskY;
		deskX=game.headImage.getWidth() / 8;
		deskY=game.headImage.getHeight();
		paramGraphics.setClip(game.deskX, game.deskY, deskX,deskY);
		// headImage holds 8 avatar frames side by side. The seat's height value selects the frame,
		// and the clip shows only that frame.
		paramGraphics.drawImage(game.headImage, game.deskX - deskX * game.getSelfInfo().height,game.deskY, Graphics.TOP | Graphics.LEFT);
		paramGraphics.setClip(game.deskW, game.deskH, deskX,deskY);
		paramGraphics.drawImage(game.headImage, game.deskW - deskX * game.getOtherInfo().height,game.deskH, Graphics.TOP | Graphics.LEFT);
		paramGraphics.setClip(game.deskGapX, game.deskGapY, deskX,deskY);
		paramGraphics.drawImage(game.headImage, game.deskGapX - deskX * game.getLocalPlayer().height,game.deskGapY, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawCardRow(Graphics paramGraphics, String paramString) {
		String str1=null;
		int  x = (game.seatIndex - (game.cardColW - game.scale) * paramString.length()/2 - game.scale) / 2;
		int  y = game.turnIndex - game.fontHeight - game.cardRowH-2;
		// More than 17 cards (34 characters) do not fit on one row. Cards 17 and up move to a
		// second row at x=5, one card height plus 3 above, and their selection flags sit at
		// selected[17+]. For example, a 20-card hand puts 17 cards below and 3 above.
		if (paramString.length()/2>17) {
			str1=paramString.substring(34);
			paramString=paramString.substring(0,34);
			drawCardString(paramGraphics, str1,5,y-game.cardRowH-3, true, true);
			x=(game.seatIndex - (game.cardColW - game.scale) * (paramString.length()/2-1) - game.cardColW) / 2;
		}
		drawCardString(paramGraphics, paramString,x,y, true, false);
		paramGraphics.setClip(0, 0,game.seatIndex,game.turnIndex);
		// The cursor arrow is shown only while this player still holds cards (alignment is the
		// remaining count). Cursor 17+ points into the upper row, and the arrow is lifted 3 px
		// over a raised card.
		if (game.getLocalPlayer().alignment!=0)
			if (cursor < 17)
			 paramGraphics.drawImage(game.arrowImage,x + (cursor * (game.cardColW-game.scale))
					+ (game.cardColW-game.scale-game.arrowImage.getWidth()) / 2, y - game.arrowImage.getHeight() - ((selected[cursor]==1)?3:0), Graphics.TOP | Graphics.LEFT);
			else
			 paramGraphics.drawImage(game.arrowImage,5 + ((cursor-17) * (game.cardColW-game.scale)),y - game.cardRowH - 3 - game.arrowImage.getHeight() - ((selected[cursor]==1)?3:0), Graphics.TOP | Graphics.LEFT);
	}

	public final void drawOpponentCards(Graphics paramGraphics) {
		paramGraphics.setClip(0, 0,game.seatIndex,game.turnIndex);
		if (this.highlightId==null) {
			if (this.lastId != null) {
				if (this.lastId.equals(game.getSelfInfo().text))
					drawHintIcon(game.deskX,game.deskY, paramGraphics);
				else if (this.lastId.equals(game.getLocalPlayer().text))
					drawHintIcon(game.deskGapX,game.deskGapY, paramGraphics);
				else if (this.lastId.equals(game.getOtherInfo().text))
					drawHintIcon(game.deskW,game.deskH, paramGraphics);
			}
		} else {
			// Turn hint. Before the landlord is known it marks lastId. During play it marks the
			// seat after the one that just moved (selfInfo → local → otherInfo → selfInfo), and it
			// is hidden once any hand is empty.
			if (game.getSelfInfo().alignment==0||
					game.getOtherInfo().alignment==0||
					game.getLocalPlayer().alignment==0) return;
			if (this.highlightId.equals(game.getSelfInfo().text))
				drawHintIcon(game.deskGapX,game.deskGapY, paramGraphics);
			if (this.highlightId.equals(game.getLocalPlayer().text))
				drawHintIcon(game.deskW,game.deskH, paramGraphics);
			if (this.highlightId.equals(game.getOtherInfo().text))
				drawHintIcon(game.deskX,game.deskY, paramGraphics);
		}
	}

	public final void drawMenuLabel(Graphics paramGraphics, int paramInt,
			String paramString) {
		paramGraphics.setClip(0, 0,game.seatIndex,game.turnIndex);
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
		if (!game.getLocalPlayer().label.equals("X")){	
			game.getLocalPlayer().alignment-=game.getLocalPlayer().label.length()/2;
			lastPlayerId=game.getLocalPlayer().text;
		}
		game.getDataStore().sendFlag(game.getLocalPlayer().text, paramString,game.getLocalPlayer().alignment==0);
		this.highlightId=game.getLocalPlayer().text;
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
			game.getLocalPlayer().maxLines = paramInt;
			game.getLocalPlayer().bold=true;
			this.highlightId=game.getLocalPlayer().text;
			roundCount++;
			bestRound = (paramInt > bestRound) ? paramInt : bestRound;
			// Bidding ends after three bids or at a bid of 3.
			if (roundCount == 3 || bestRound == 3) {
				highlightId=null;
				lastId=game.getLocalPlayer().text;
			}
			game.getDataStore().sendCode(paramInt);
			this.highlightId=game.getLocalPlayer().text;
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
		if (game.getSelfInfo().text.equals(paramString)) {
			game.getSelfInfo().bold=true;
			game.getSelfInfo().maxLines=paramInt;
		} else {
			game.getOtherInfo().bold=true;
			game.getOtherInfo().maxLines=paramInt;
		}
		// selfInfo's bid passes the turn to this player, so the bid timer starts.
		if (paramString2.equals("X")) {
			if (paramString.equals(game.getSelfInfo().text)) {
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
			if (targetId.equals(game.getLocalPlayer().text)) {
				pattern = new StringBuffer().append(pattern)
						.append(paramString2).toString();
				game.getLocalPlayer().alignment = 20;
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
			if (targetId.equals(game.getSelfInfo().text))
			 game.getSelfInfo().alignment=20;
			if (targetId.equals(game.getOtherInfo().text))
			 game.getOtherInfo().alignment=20;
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
		if (game.getSelfInfo().text.equals(targetId)) {
			paramGraphics
					.drawImage(game.lordImage,
							game.deskX + (game.headImage.getWidth() / 8) + 20,
							game.deskY+game.headImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getLocalPlayer().text.equals(targetId)) {
			paramGraphics
					.drawImage(game.lordImage,
							game.deskGapX +(game.headImage.getWidth() / 8) + 20,
							game.deskGapY, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getOtherInfo().text.equals(targetId)) {
			paramGraphics
					.drawImage(game.lordImage,
							game.deskW - game.lordImage.getHeight() - 10,
							game.deskY+game.headImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	
	/**
	 * Another player's play or pass. A move from selfInfo makes it this player's turn: waiting is
	 * cleared and the countdown restarts, unless selfInfo has emptied its hand.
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
			if (localId.equals(game.getSelfInfo().text)) {
				game.getSelfInfo().index=-1;
				waiting=false;
				game.getSelfInfo().label = paramString2;
				game.getSelfInfo().alignment-=paramString2.length()/2;
				myTurn = true;
				// The old ticker is cancelled before a new one starts. Two tickers would each time
				// out and send a move.
				if (mainTimer!=null) { 
				  mainTimer.cancel(); 
				} 
				mainTimer=null;
				if (game.getSelfInfo().alignment!=0)
				 startTicker();
				System.gc();
			} else if (localId.equals(game.getOtherInfo().text)) {
				game.getOtherInfo().index=-1;
				game.getOtherInfo().label = paramString2;
				game.getOtherInfo().alignment-=paramString2.length()/2;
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
					if (canDraw||lastPlayerId.equals(game.getLocalPlayer().text)) {
						game.getLocalPlayer().label = pattern.substring(pattern.length() - 2, pattern.length());
						for (int i=0;i<20;i++)
							selected[i]=0;
						selected[pattern.length() / 2 - 1] = 1;
					} else {
						game.getLocalPlayer().label = "X";
						for (int i=0;i<20;i++)
							selected[i]=0;
					}
					cardCode=game.getLocalPlayer().label;
					endGame(game.getLocalPlayer().label); 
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
		paramGraphics.setClip(0,0,game.seatIndex,game.turnIndex);
		paramGraphics.setColor(0x66ff33);
		paramGraphics.fillRect(popupX, popupY, popupWidth, popupHeight);
		paramGraphics.setColor(0x000000);
		paramGraphics.drawRect(popupX, popupY, popupWidth, popupHeight);
		if (countdown < 10) {
			paramGraphics.setClip(popupX + (popupWidth - game.numW) / 2, popupY + 4, game.numW,game.cardW);
			// numberImage is a strip of digits, each numW wide. Shifting it left by numW*digit
			// inside a one-digit clip shows that digit. Below 10 one centred digit is shown. For
			// example, 25 shows digit 2 in the left box and 5 in the right one.
			paramGraphics.drawImage(game.numberImage, popupX + (popupWidth - game.numW) / 2 - game.numW* countdown, popupY + 4, Graphics.TOP | Graphics.LEFT);
		} else {
			paramGraphics.setClip(popupX + 4, popupY + 4, game.numW,game.cardW);
			paramGraphics.drawImage(game.numberImage, popupX + 4 - game.numW* (countdown / 10), popupY + 4, Graphics.TOP | Graphics.LEFT);
			paramGraphics.setClip(popupX + 5 + game.numW, popupY + 4, game.numW,game.cardW);
			paramGraphics.drawImage(game.numberImage, popupX + 5 + game.numW	- game.numW * (countdown % 10), popupY + 4,Graphics.TOP | Graphics.LEFT);
		}
	}

	private final void drawSeparator(Graphics g, int paramInt) {
		g.setColor(0);
		g.drawLine(0, paramInt, game.tableIndex, paramInt);
		g.setColor(0xffffff);
		g.drawLine(0, paramInt + 1, game.tableIndex, paramInt + 1);
	}
	
	private final void drawStatsScreen(Graphics g) {
		g.setFont(game.font);
		g.setColor(0x000000);
		g.drawRect(1,1,game.tableIndex-1,game.gameState);
		// Row height: the canvas height above the bar divided by 5.
		int i=(game.gameState - game.fontHeight)/5;
		g.setColor(0xf5c734);
		g.fillRect(0, 0, game.tableIndex, i);
		g.setColor(0xf89462);
		g.fillRect(0, i, game.tableIndex, i);
		drawSeparator(g, i);
		g.setColor(0x2aa2f8);
		g.fillRect(0, i * 2, game.tableIndex, i);
		drawSeparator(g, i * 2);
		g.setColor(0x9ce655);
		g.fillRect(0, i * 3, game.tableIndex, i);
		drawSeparator(g, i * 3);
		g.setColor(0xcf7ffa);
		g.fillRect(0, i * 4, game.tableIndex, i);
		drawSeparator(g, i * 4);
		g.setColor(0xf48b5b);
		g.fillRect(0, i * 5, game.tableIndex, i);
		drawSeparator(g, i * 5);
		g.setColor(0xd8ba42);
		g.fillRect(0, i * 6, game.tableIndex, i+2);
		drawSeparator(g, i * 6);
		g.setColor(0,0,0);
		int i1 = (game.tableIndex - game.font.stringWidth(game.getConfigTexts().resultTitle)) / 2;
		int j1 = 4;
		int k1 = i;
		g.drawString(game.getConfigTexts().resultTitle, i1, j1, g.TOP | g.LEFT);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().playerHeader, 2,j1 + 1 * k1, g.TOP | g.LEFT);
		g.drawString(game.getConfigTexts().roundScoreHeader, game.tableIndex / 3 + (game.tableIndex / 3 - game.font.stringWidth(game.getConfigTexts().roundScoreHeader)) / 2,j1 + 1 * k1, g.TOP |g.LEFT);
		g.drawString(game.getConfigTexts().totalScoreHeader, game.tableIndex * 2 / 3 + (game.tableIndex / 3 - game.font.stringWidth(game.getConfigTexts().totalScoreHeader)) / 2,j1 + 1 * k1, g.TOP |g.LEFT);
		g.setColor(0);
		g.drawLine(game.tableIndex / 3,k1, game.tableIndex / 3,2*k1);
		g.drawLine(game.tableIndex * 2 / 3,k1,game.tableIndex * 2 / 3,2*k1);
		g.setColor(0xffffff);		
		g.drawLine(game.tableIndex / 3-1,k1, game.tableIndex / 3-1,2*k1);
		g.drawLine(game.tableIndex * 2 / 3-1,k1,game.tableIndex * 2 / 3-1,2*k1);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().meText, 2,j1 + 2 * k1, g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getLocalPlayer().borderColor), game.tableIndex / 3 + (game.tableIndex / 3 - TextUtils.stringWidth(Integer.toString(game.getLocalPlayer().borderColor),game.font)) / 2,j1 + 2 * k1,g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getLocalPlayer().color), game.tableIndex - 5 - TextUtils.stringWidth(Integer.toString(game.getLocalPlayer().color),game.font),j1 + 2 * k1,g.TOP | g.LEFT);
		g.setColor(0,0,0);
		g.drawString(game.getConfigTexts().leftPlayerText, 2,j1 + 3 * k1, g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getSelfInfo().borderColor),game.tableIndex / 3 + (game.tableIndex / 3 - TextUtils.stringWidth("00",game.font)) / 2,j1 + 3 * k1,g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getSelfInfo().color), game.tableIndex - 5 - TextUtils.stringWidth(Integer.toString(game.getSelfInfo().color),game.font),j1 + 3 * k1,g.TOP | g.LEFT);
		g.drawString(game.getConfigTexts().rightPlayerText, 2,j1 + 4 * k1, g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getOtherInfo().borderColor),game.tableIndex / 3 + (game.tableIndex / 3 - TextUtils.stringWidth("00",game.font)) / 2,j1 + 4 * k1,g.TOP | g.LEFT);
		g.drawString(Integer.toString(game.getOtherInfo().color),game.tableIndex - 5 - TextUtils.stringWidth(Integer.toString(game.getOtherInfo().color),game.font),j1 + 4 * k1,g.TOP | g.LEFT);
	}

	private final void drawResultScreen(Graphics g) {
		 g.setFont(game.font); 
		 g.setColor(0x000000); 
		 g.drawRect(1, 1, game.tableIndex-1, game.gameState);
		 int i = (game.gameState - game.fontHeight) / 5;
		 g.setColor(0xf5c734); 
		 g.fillRect(0, 0, game.tableIndex, i);
		 g.setColor(0xf89462); 
		 g.fillRect(0, i, game.tableIndex, i);
		 drawSeparator(g, i);
		 g.setColor(0x2aa2f8); 
		 g.fillRect(0, i * 2, game.tableIndex, i);
		 drawSeparator(g, i * 2);
		 g.setColor(0x9ce655); 
		 g.fillRect(0,i * 3, game.tableIndex, i);
		 drawSeparator(g,i * 3);
		 g.setColor(0xcf7ffa); 
		 g.fillRect(0,  i * 4, game.tableIndex, i);
		 drawSeparator(g,  i * 4);
		 g.setColor(0xf48b5b); 
		 g.fillRect(0,  i * 5, game.tableIndex, i);
		 drawSeparator(g, i * 5);
		 g.setColor(0xd8ba42);
		 g.fillRect(0,  i * 6, game.tableIndex, i+2);
		 drawSeparator(g,  i * 6);
		 g.setColor(0,0,0);
		 int i1 = (game.tableIndex - game.font.stringWidth(game.getConfigTexts().outcomeTitle)) / 2;
		 int j1 = 4;
		 int k1 = i;
		 g.drawString(game.getConfigTexts().outcomeTitle, i1, j1, g.TOP | g.LEFT);
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().playerHeader,2, j1+ 1 * k1, g.TOP | g.LEFT);
		 g.drawString(game.getConfigTexts().outcomeHeader,game.tableIndex/2, j1+ 1 * k1, g.TOP | g.LEFT);
		 String rankings[] = {
			"0","0","0"
		 };
		 // The outcome arrives later through setResult. Until then "000" is used, so every row
		 // shows the lose text.
		 if (resultCode==null)
			 resultCode="000";
		 // One character per seat, in seat order. Each row takes its seat's character by the local
		 // seat x (1-3), and "2" shows the win text.
		 String s12 = resultCode.substring(0, 1);
	        String s = resultCode.substring(1, 2);
	        String s15 = resultCode.substring(2, 3);
			if (game.getLocalPlayer().x == 1) {
				rankings[0] = s15;
				rankings[1] = s12;
				rankings[2] = s;
			} else if (game.getLocalPlayer().x == 2) {
				rankings[0] = s12;
				rankings[1] = s;
				rankings[2] = s15;
			} else if (game.getLocalPlayer().x == 3) {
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
		 g.drawString(s3,game.tableIndex/2, j1 + 2 * k1, g.TOP | g.LEFT);
		 g.setColor(0,0,0);
		 g.drawString(game.getConfigTexts().meText,2, j1+ 3 * k1, g.TOP | g.LEFT);
		 g.drawString(s4,game.tableIndex/2, j1 + 3 * k1, g.TOP | g.LEFT);
		 g.drawString(game.getConfigTexts().rightPlayerText,2, j1 + 4 * k1, g.TOP | g.LEFT);
		 g.drawString(s5,game.tableIndex/2, j1 + 4 * k1, g.TOP | g.LEFT);
		 drawTopBar(g);
	}

	private final void drawInfoBox(Graphics g) {
		int sy=game.font.getHeight();
        g.setFont(game.font);
        g.setColor(0x7379e7); 
        g.fillRect(game.seatIndex/4, game.turnIndex/4, game.seatIndex/2, game.turnIndex/2 + 3);
		g.setColor(0xffffff);
		g.drawLine(game.seatIndex/4,game.turnIndex/4,game.seatIndex/4, game.turnIndex*3/4 + 3);
		g.drawLine(game.seatIndex/4,game.turnIndex/4,game.seatIndex*3/4, game.turnIndex/4);
		g.setColor(0x000000);
		g.drawLine(game.seatIndex*3/4, game.turnIndex/4,game.seatIndex*3/4, game.turnIndex*3/4 + 3);
		g.drawLine(game.seatIndex/4, game.turnIndex*3/4 + 3,game.seatIndex*3/4, game.turnIndex*3/4 + 3);
		g.setColor(0x000000);
        // lastMove must hold at least three cards (6 characters); handleMenuSelect opens this box
        // only when lastMove is set.
        g.drawString(game.getConfigTexts().bottomCardsText, game.seatIndex/4+(game.seatIndex/2-game.font.stringWidth(game.getConfigTexts().bottomCardsText))/2, game.turnIndex/4+2, 0);
        drawCardString(g, lastMove.substring(0, 2),
        		game.seatIndex/4+(game.seatIndex/2-(game.cardColW)*3-10)/2, game.turnIndex/4+sy+5, false, false);
        drawCardString(g, lastMove.substring(2,4),
        		game.seatIndex/4+(game.seatIndex/2-(game.cardColW)*3-10)/2
                        + game.cardColW+5, game.turnIndex/4+sy + 5, false, false);
        drawCardString(g, lastMove.substring(4,6),
        		game.seatIndex/4+(game.seatIndex/2-(game.cardColW)*3-10)/2
                        + (game.cardColW*2)+10, game.turnIndex/4+sy + 5, false, false);
        g.drawString(game.getConfigTexts().bidText+":"+lastScore, game.seatIndex/4+5, game.turnIndex/4+sy + 5+game.cardRowH+2, Graphics.TOP | Graphics.LEFT);
        String owner=game.getConfigTexts().meText;
        if (game.getSelfInfo().text.equals(targetId))
        	owner=game.getConfigTexts().leftPlayerText;
        if (game.getOtherInfo().text.equals(targetId))
        	owner=game.getConfigTexts().rightPlayerText;
        g.drawString(game.getConfigTexts().landlordText+":"+owner, game.seatIndex/4+5, game.turnIndex/4+sy + 5+game.cardRowH+2+sy+2, Graphics.TOP | Graphics.LEFT);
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
		g.setClip(0,0,game.seatIndex,game.turnIndex);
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
				 j = (selected[(paramBool?i+17:i)]==1)?j-game.colCount:j;
			// Cards overlap: each one starts cardColW - scale pixels after the previous one. The
			// clip is one card wide, and the sheet is shifted left by l and up by k so that only
			// the wanted cell shows.
			g.setClip(paramInt1+(game.cardColW-game.scale)*i,j,game.cardColW,game.cardRowH);
			g.drawImage(game.cardImage,paramInt1+(game.cardColW-game.scale)*i-l,j-k,Graphics.TOP|Graphics.LEFT);
		}
		g.setClip(0,0,game.seatIndex,game.turnIndex);
	}

	private final void drawPlayerSlots(Graphics g) {
		int numX=game.numW+4;
	    int numY=game.cardW+4;
		if (game.getSelfInfo().bold) {
		 g.setClip(0, 0,game.seatIndex,game.turnIndex);
		 g.setColor(0x50bff8);
		 g.fillRect(game.deskX+1, game.headY-2, numX, numY);
		 g.setColor(0xffffff);
		 g.drawLine(game.deskX+1, game.headY-2, game.deskX+1, game.headY-2+numY);
		 g.drawLine(game.deskX+1, game.headY-2, game.deskX + 1+ numX, game.headY-2);
		 g.setColor(0x0349b0);
		 g.drawLine(game.deskX + 1+numX, game.headY-2, game.deskX + 1+numX,game.headY-2+numY);
		 g.drawLine(game.deskX + 1, game.headY-2+numY, game.deskX + 1+numX,game.headY-2+numY);
		 g.setClip(game.deskX + 3,game.headY, game.numW, game.cardW);
		 g.drawImage(game.numberImage, game.deskX + 3 - (game.getSelfInfo().maxLines) * game.numW,
				game.headY, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getOtherInfo().bold) {
		 g.setClip(0, 0,game.seatIndex,game.turnIndex);
		 g.setColor(0x50bff8);
		 g.fillRect(game.deskW+1, game.headY-2, numX, numY);
		 g.setColor(0xffffff);
		 g.drawLine(game.deskW+1, game.headY-2, game.deskW+1, game.headY-2+numY);
		 g.drawLine(game.deskW+1, game.headY-2, game.deskW + 1+ numX, game.headY-2);
		 g.setColor(0x0349b0);
		 g.drawLine(game.deskW + 1+numX, game.headY-2, game.deskW + 1+numX,game.headY-2+numY);
		 g.drawLine(game.deskW + 1, game.headY-2+numY, game.deskW + 1+numX,game.headY-2+numY);
		 g.setClip(game.deskW + 3,game.headY, game.numW, game.cardW);
		 g.drawImage(game.numberImage, game.deskW + 3 - (game.getOtherInfo().maxLines) * game.numW,
				game.headY, Graphics.TOP | Graphics.LEFT);
		}
		
		if (myTurn) 
			drawHandCards(g);
		else
		if (game.getLocalPlayer().bold) {
			 g.setClip(0, 0,game.seatIndex,game.turnIndex);
			 g.setColor(0x50bff8);
			 g.fillRect(game.deskGapX + (game.headImage.getWidth()/16)-2, game.deskGapY-numY-2, numX, numY);
			 g.setColor(0xffffff);
			 g.drawLine(game.deskGapX + (game.headImage.getWidth()/16)-2, game.deskGapY-numY-2, game.deskGapX + (game.headImage.getWidth()/16)-2, game.deskGapY-numY-2+numY);
			 g.drawLine(game.deskGapX + (game.headImage.getWidth()/16)-2, game.deskGapY-numY-2, game.deskGapX + (game.headImage.getWidth()/16)-2+numX, game.deskGapY-numY-2);
			 g.setColor(0x0349b0);
			 g.drawLine(game.deskGapX + (game.headImage.getWidth()/16)-2+numX, game.deskGapY-numY-2, game.deskGapX + (game.headImage.getWidth()/16)-2+numX,game.deskGapY-10-2+numY);
			 g.drawLine(game.deskGapX + (game.headImage.getWidth()/16)-2, game.deskGapY-numY-2+numY, game.deskGapX + (game.headImage.getWidth()/16)-2+numX,game.deskGapY-numY-2+numY);
			 g.setClip(game.deskGapX + (game.headImage.getWidth()/16),game.deskGapY-numY, game.numW, game.cardW);
			 g.drawImage(game.numberImage, game.deskGapX + (game.headImage.getWidth()/16) - (game.getLocalPlayer().maxLines) * game.numW,
					game.deskGapY-numY, Graphics.TOP | Graphics.LEFT);
		}
	}

	private final void drawHandCards(Graphics g) {
		try {
       	int i=0,numX=game.numW+4,numY=game.cardW+4,nIndex=0;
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
       	 
       	int hX=(game.seatIndex-numX*nIndex)/2;
        int hY=game.deskGapY-game.cardRowH-numY;
        if (hA!=0) {
          g.setClip(0, 0,game.seatIndex,game.turnIndex);
          g.setColor(0x50bff8);
       	  g.fillRect(hX+i*numX, hY, numX, numY);
       	  g.setColor(0xffffff);
       	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
       	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
       	  g.setColor(0x0349b0);
       	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
       	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.cardW);
          g.drawImage(game.numberImage, hX+i*numX+2,
				hY+2, Graphics.TOP | Graphics.LEFT);
          i++;
        }	
        if (hB!=0) {
          g.setClip(0, 0,game.seatIndex,game.turnIndex);
          g.setColor(0x50bff8);
          g.fillRect(hX+i*numX, hY, numX, numY);
          g.setColor(0xffffff);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
    	  g.setColor(0x0349b0);
    	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
    	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.cardW);
          g.drawImage(game.numberImage, hX+i*numX+2 - game.numW,
				hY+2, Graphics.TOP | Graphics.LEFT);
          i++;
       } 
       if (hC!=0) {
          g.setClip(0, 0,game.seatIndex,game.turnIndex);
          g.setColor(0x50bff8);
          g.fillRect(hX+i*numX, hY, numX, numY);
          g.setColor(0xffffff);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
    	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
    	  g.setColor(0x0349b0);
    	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
    	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.cardW);
          g.drawImage(game.numberImage, hX+i*numX+2 - game.numW*2,
				hY+2, Graphics.TOP | Graphics.LEFT);
          i++;
        }	 
        if (hD!=0) {
          g.setClip(0, 0,game.seatIndex,game.turnIndex);
          g.setColor(0x50bff8);
          g.fillRect(hX+i*numX, hY, numX, numY);
          g.setColor(0xffffff);
     	  g.drawLine(hX+i*numX, hY, hX+i*numX, hY+numY);
     	  g.drawLine(hX+i*numX, hY, hX+i*numX+numX, hY);
     	  g.setColor(0x0349b0);
     	  g.drawLine(hX+i*numX+numX, hY, hX+i*numX+numX,hY+numY);
     	  g.drawLine(hX+i*numX, hY+numY, hX+i*numX+numX,hY+numY);
          g.setClip(hX+i*numX+2, hY+2, game.numW,game.cardW);
          g.drawImage(game.numberImage, hX+i*numX+2 - game.numW*3,
				hY+2, Graphics.TOP | Graphics.LEFT);
        }	 
	   } catch (Exception e) {
		}
	}

	private final void drawScoreBar(Graphics g) {
		g.setClip(0, 0,game.seatIndex,game.turnIndex);
		g.setColor(0x50bff8);
		g.fillRect(game.cardH, 0, game.numW + 4, game.cardW + 4);
		g.setColor(0xffffff);
		g.drawLine(game.cardH, 0, game.cardH, game.cardW + 4);
		g.drawLine(game.cardH, 0, game.cardH + game.numW + 4, 0);
		g.setColor(0x0349b0);
		g.drawLine(game.cardH + game.numW + 4, 0, game.cardH + game.numW + 4, game.cardW + 4);
		g.drawLine(game.cardH, game.cardW + 4, game.cardH + game.numW + 4, game.cardW + 4);
		g.setClip(game.cardH + 2, 3, game.numW, game.cardW);
		g.drawImage(game.numberImage, game.cardH + 2 - lastScore * game.numW, 3, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0,game.seatIndex,game.turnIndex);
		// multiplier box
		int barX = game.cardH + game.numW + 4 + 4;
		// The multiplier box holds the times sign and room for two digits, but only one digit of
		// multiplier is drawn.
		int barW = game.boomImage.getWidth() + game.numW * 2 + 4;
		int barH = game.cardW + 4;
		g.setColor(0x50bff8);
		g.fillRect(barX, 0, barW, barH);
		g.setColor(0xffffff);
		g.drawLine(barX, 0, barX, barH);
		g.drawLine(barX, 0, barX + barW, 0);
		g.setColor(0x0349b0);
		g.drawLine(barX + barW, 0, barX + barW, barH);
		g.drawLine(barX, barH, barX + barW, barH);
		g.drawImage(game.boomImage, barX + 2, 3, Graphics.TOP | Graphics.LEFT);
		g.setClip(barX + 2 + game.boomImage.getWidth() + 2, 3, game.numW, game.cardW);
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
		if (game.getSelfInfo().alignment > 9) {
			g.setClip(game.deskX + game.headImage.getWidth() / 8, game.deskY + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskX + game.headImage.getWidth() / 8 - game.numW * (game.getSelfInfo().alignment / 10), game.deskY + 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(game.deskX + game.headImage.getWidth() / 8 + game.numW + 1, game.deskY + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskX + game.headImage.getWidth() / 8 + game.numW + 1 - game.numW * (game.getSelfInfo().alignment % 10), game.deskY + 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(game.deskX + game.headImage.getWidth() / 8 + 3, game.deskY + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskX + game.headImage.getWidth() / 8 + 3 - game.numW * game.getSelfInfo().alignment, game.deskY + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getLocalPlayer().alignment > 9) {
			g.setClip(game.deskGapX + game.headImage.getWidth() / 8, game.deskGapY + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskGapX + game.headImage.getWidth() / 8 - game.numW * (game.getLocalPlayer().alignment / 10), game.deskGapY + 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(game.deskGapX + game.headImage.getWidth() / 8 + game.numW + 1, game.deskGapY + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskGapX + game.headImage.getWidth() / 8 + game.numW + 1 - game.numW * (game.getLocalPlayer().alignment % 10), game.deskGapY + 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(game.deskGapX + game.headImage.getWidth() / 8 + 3, game.deskGapY + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskGapX + game.headImage.getWidth() / 8 + 3 - game.numW * game.getLocalPlayer().alignment, game.deskGapY + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (game.getOtherInfo().alignment > 9) {
			g.setClip(game.deskW + game.headImage.getWidth() / 8, game.deskH + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskW + game.headImage.getWidth() / 8 - game.numW * (game.getOtherInfo().alignment / 10), game.deskH + 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(game.deskW + game.headImage.getWidth() / 8 + game.numW + 1, game.deskH + 2, game.numW, game.cardW);
			g.drawImage(game.numberImage, game.deskW + game.headImage.getWidth() / 8 + game.numW + 1 - game.numW * (game.getOtherInfo().alignment % 10), game.deskH + 2, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.setClip(game.deskW + game.headImage.getWidth() / 8 + 3, game.deskH + 2, game.numW, game.cardW);
		g.drawImage(game.numberImage, game.deskW + game.headImage.getWidth() / 8 + 3 - game.numW * game.getOtherInfo().alignment, game.deskH + 2, Graphics.TOP | Graphics.LEFT);
	}
	
	// cards played in the last moves, or a random phrase for a pass
	private final void drawOpponentState(Graphics g) {
		g.setClip(0, 0,game.seatIndex,game.turnIndex);
		if (highlightId == null)
			return;
		if (highlightId.equals(game.getSelfInfo().text)) {
			if (!game.getSelfInfo().label.equals("X")) {
				drawCardString(g, game.getSelfInfo().label, 3, game.headY, false, false);
				// A real play resets the phrase choice, so the next pass picks a new one.
				game.getSelfInfo().index = -1;
				return;
			}
			// index -1 means no phrase has been picked for this pass yet. The pick (0-6) is kept
			// so the phrase does not change on each repaint. nextInt() % 7 can be negative, so its
			// sign is dropped.
			if (game.getSelfInfo().index == -1) {
				// Same phrase pick as for selfInfo.
				int r = new Random().nextInt() % 7;
				game.getSelfInfo().index = r > 0 ? r : -r;
			}
			if (!game.getOtherInfo().label.equals("X")) {
				drawCardString(g, game.getOtherInfo().label, game.seatIndex - (game.getOtherInfo().label.length() / 2 - 1) * (game.cardColW - game.scale) - game.cardColW - 3,
						game.headY, false, false);
				drawMenuLabel(g, game.getSelfInfo().index, game.getSelfInfo().text);
				return;
			}
			drawCardString(g, cardCode, (game.seatIndex - (cardCode.length() / 2 - 1) * (game.cardColW - game.scale) - game.cardColW) / 2, game.deskGapY - game.cardRowH - 2, false,
					false);
			drawMenuLabel(g, game.getSelfInfo().index, game.getSelfInfo().text);
			return;
		}
		if (highlightId.equals(game.getLocalPlayer().text)) {
			if (!game.getLocalPlayer().label.equals("X")) {
				drawCardString(g, cardCode, (game.seatIndex - (cardCode.length() / 2 - 1) * (game.cardColW - game.scale) - game.cardColW) / 2, game.deskGapY - game.cardRowH - 2,
						false, false);
				game.getLocalPlayer().index = -1;
				return;
			}
			if (game.getLocalPlayer().index == -1) {
				int r = new Random().nextInt() % 7;
				game.getLocalPlayer().index = r > 0 ? r : -r;
			}
			if (!game.getSelfInfo().label.equals("X")) {
				drawCardString(g, game.getSelfInfo().label, 3, game.headY, false, false);
				drawMenuLabel(g, game.getLocalPlayer().index, game.getLocalPlayer().text);
				return;
			}
			drawCardString(g, game.getOtherInfo().label, game.seatIndex - (game.getOtherInfo().label.length() / 2 - 1) * (game.cardColW - game.scale) - game.cardColW - 3,
					game.headY, false, false);
			drawMenuLabel(g, game.getLocalPlayer().index, game.getLocalPlayer().text);
			return;
		}
		if (highlightId.equals(game.getOtherInfo().text)) {
			if (!game.getOtherInfo().label.equals("X")) {
				drawCardString(g, game.getOtherInfo().label, game.seatIndex - (game.getOtherInfo().label.length() / 2 - 1) * (game.cardColW - game.scale) - game.cardColW - 3,
						game.headY, false, false);
				game.getOtherInfo().index = -1;
				return;
			}
			if (game.getOtherInfo().index == -1) {
				int r = new Random().nextInt() % 7;
				game.getOtherInfo().index = r > 0 ? r : -r;
			}
			if (!game.getLocalPlayer().label.equals("X")) {
				drawCardString(g, cardCode, (game.seatIndex - (cardCode.length() / 2 - 1) * (game.cardColW - game.scale) - game.cardColW) / 2, game.deskGapY - game.cardRowH - 2,
						false, false);
				drawMenuLabel(g, game.getOtherInfo().index, game.getOtherInfo().text);
				return;
			}
			drawCardString(g, game.getSelfInfo().label, 3, game.headY, false, false);
			drawMenuLabel(g, game.getOtherInfo().index, game.getOtherInfo().text);
		}
	}
	
	private final void drawSpeechBubble(Graphics g,String ss1,String ss2) {
		// The message timer clears both fields on its own thread, so either may be null here.
		if (ss1 == null || ss2 == null)
			return;
		g.setClip(0, 0,game.seatIndex,game.turnIndex);
		// The box is at most bubbleChars wide characters wide, with ceil(len / bubbleChars) text
		// lines. For example, 10 characters with bubbleChars 6 take 2 lines.
		int width = (ss1.length() < game.rowCount ? game.font.stringWidth(ss1) : game.font.stringWidth("\u4e2d") * game.rowCount) + 4;
		int height = (ss1.length() / game.rowCount + (ss1.length() % game.rowCount > 0 ? 1 : 0)) * (game.font.getHeight() + 2);
		int lines = ss1.length() / game.rowCount + 1;
		int x = 0;
		int y = 0;
		if (ss2.equals(game.getSelfInfo().text)) {
			g.drawImage(game.chatFlagImage, game.deskX + game.headImage.getWidth() / 16, game.deskY + game.headImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.deskX;
			y = game.deskY + game.headImage.getHeight() + game.chatFlagImage.getHeight();
		}
		if (ss2.equals(game.getLocalPlayer().text)) {
			g.drawImage(game.chatFlagImage, game.deskGapX + game.headImage.getWidth() / 16, game.deskGapY - game.chatFlagImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.deskGapX;
			int textWidth = ss1.length() > game.rowCount ? game.font.charWidth('\u4e2d') * game.rowCount : game.font.stringWidth(ss1);
			// keep the bubble inside the board
			if (game.seatIndex - x < textWidth) {
				x = game.seatIndex - textWidth - 4;
				if (x < 0)
					x = 0;
			}
			y = game.deskGapY - game.chatFlagImage.getHeight() - height;
		}
		if (ss2.equals(game.getOtherInfo().text)) {
			g.drawImage(game.chatFlagImage, game.deskW + game.headImage.getWidth() / 16, game.deskH + game.headImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			x = game.seatIndex - width - 4;
			y = game.deskH + game.headImage.getHeight() + game.chatFlagImage.getHeight();
		}
		g.setColor(0xf4cb3d);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.drawRect(x, y, width, height);
		g.setFont(game.font);
		for (int i = 0; i < lines; i++) {
			int len = game.rowCount > ss1.length() ? ss1.length() : game.rowCount;
			g.drawString(ss1.substring(0, len), x + 2, y + i * (2 + game.font.getHeight()) + 2, Graphics.TOP | Graphics.LEFT);
			ss1 = ss1.substring(len);
		}
	}
}
