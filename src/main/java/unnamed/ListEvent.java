package unnamed;

/**
 * An event of a list; its data is the selected index.
 */
public final class ListEvent extends Event {
	/**
	 * For list events the data argument carries the selected index.
	 */
	public ListEvent(Object source, int type, Object data) {
		super(source, type, data);
	}
}
