package unnamed;

/**
 * A button; its name is its action and its URL the request it sends.
 */
public final class Button extends Widget {
	public Button(String name) {
		super(name);
		// The name is also the shown text.
		value = name;
	}
}
