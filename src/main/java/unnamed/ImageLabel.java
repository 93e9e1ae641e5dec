package unnamed;

/**
 * A label showing an image, with an optional text over it.
 */
public final class ImageLabel extends Label {
	/**
	 * This constructor draws no text image; Screen may set one from a URL.
	 */
	public ImageLabel(String text, boolean centered) {
		super(text, centered);
	}
}
