package unnamed;

/**
 * Plain data holder with public fields and no behaviour: one player, the local one or one of the
 * two other seats. tableNo and bid default to -1 and cardsLeft to 17.
 */
public final class Widget {
  public int index = 0;
  public int seat;
  public int roomNo;
  public int gender;
  public int head;
  public boolean soundOn = true;
  public String id = null;
  public String password = null;
  public String nickname = null;
  public int score;
  public int roundScore;
  public String mobileNumber = null;
  public int tableNo = -1;
  public int played;
  public int wins;
  public int games;
  public int bid = -1;
  public boolean hasBid = false;
  public int cardsLeft = 17;
  public String lastPlay = "";
}
