package unnamed;

/**
 * An entry of a menu or of the grid: a label and an icon; its label is its action.
 */
public final class MenuItem extends Widget {
	public MenuItem() {
		super("");
	}

	/**
	 * The label serves as both name and value, and the value is the item's action.
	 */
	public void setLabel(String label) {
		name = label;
		value = label;
	}

	public void setTitle(String title) {
		setLabel(title);
	}

	public void setIcon(String path) {
		image = ImageLoader.load(path, true);
	}
}
