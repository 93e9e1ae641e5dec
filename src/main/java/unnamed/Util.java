package unnamed;

/**
 * Ids.
 */
public final class Util {
	private static long last;

	/** A new id, unique while the program runs. */
	public static synchronized long createId() {
		// The id is at least the clock and above the last id, even within one millisecond.
		last = Math.max(last + 1, System.currentTimeMillis());
		return last;
	}

	/** The id of this installation, made once and kept in the settings. */
	public static String getId() {
		if (Settings.get("Id").length() == 0) Settings.set("Id", "" + createId() % 100000000L);
		return Settings.get("Id");
	}
}
