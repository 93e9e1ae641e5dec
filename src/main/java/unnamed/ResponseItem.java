/*
 * Holds one item's fields by name and reads missing ones as empty text, so the getters never
 * return null.
 */
package unnamed;

import java.util.Hashtable;

/**
 * An item of a response: its named fields.
 */
public final class ResponseItem {
	/**
	 * ListItem indexes this array, so the order matters: index 0 is the title and 1 the text.
	 */
	static final String[] FIELDS = {"title", "text", "link", "image", "type", "location", "category"};
	final Hashtable values = new Hashtable();

	public String get(String name) {
		Object value = values.get(name);
		return value == null ? "" : value.toString();
	}

	public String getTitle() { return get("title"); }
	public String getText() { return get("text"); }
	public String getLink() { return get("link"); }
	public String getImage() { return get("image"); }
	public String getLocation() { return get("location"); }
	public String getCategory() { return get("category"); }

	/**
	 * A missing or non-numeric type, the empty text included, gives 0.
	 */
	public int getType() {
		try {
			return Integer.parseInt(get("type"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
