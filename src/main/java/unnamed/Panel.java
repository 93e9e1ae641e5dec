package unnamed;

/**
 * A plain container of components.
 */
public final class Panel extends Widget {
	/**
	 * The name is what findComponent matches against.
	 */
	public Panel(String name) {
		super(name);
	}
}
