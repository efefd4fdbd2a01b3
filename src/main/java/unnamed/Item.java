package unnamed;

/**
 * Every field starts as an empty string, never null.
 */
public final class Item {

	// Item fields from invitation/list data
	public String title = "";
	public String type;
	public String extra = "";
	public String code = "";
	public String text = "";

	public Item() {
		type = "";
	}
}
