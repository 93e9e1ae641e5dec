package unnamed;

/**
 * A message to show.
 */
public final class Message {
	/**
	 * Empty until set, so getText returns "" rather than null at first.
	 */
	private String text = "";

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
}
