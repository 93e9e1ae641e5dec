package unnamed;

/**
 * Receives the events of components.
 */
public interface ActionListener {
	/**
	 * Returns true when the event was handled.
	 */
	boolean handleEvent(Event evt);
}
