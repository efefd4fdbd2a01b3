package unnamed;

/**
 * Plain data holder with public fields and no behaviour. targetIndex and maxLines default to -1
 * and alignment to 17.
 */
public final class Widget {
  public int index = 0;
  public int x;
  public int y;
  public int width;
  public int height;
  public boolean visible = true;
  public String text = null;
  public String hint = null;
  public String url = null;
  public int color;
  public int borderColor;
  public String iconPath = null;
  public int targetIndex = -1;
  public int padding;
  public int margin;
  public int spacing;
  public int maxLines = -1;
  public boolean bold = false;
  public int alignment = 17;
  public String label = "";
}
