/*
 * An immutable event record of a source, a type code and data, passed to
 * ActionListener.handleEvent; log and error print one line to standard output and standard error.
 */
package unnamed;

/**
 * An event of a component: 0 done, 1 fire/select, 3 selection changed, 5 edit/open.
 */
public class Event {
	private final Object source;
	private final int type;
	private final Object data;

	public Event(Object source, int type, Object data) {
		this.source = source;
		this.type = type;
		this.data = data;
	}

	public final Object getSource() { return source; }
	public final int getType() { return type; }
	public final Object getData() { return data; }

	public static void log(String message) {
		System.out.println(message);
	}

	public static void error(String message) {
		System.err.println(message);
	}
}
