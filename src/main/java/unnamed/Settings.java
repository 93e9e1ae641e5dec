package unnamed;

/**
 * The settings, kept in a store.
 */
public final class Settings {
	private static final Store store = new Store();

	/** The value of the key, or "" when it is not set. */
	public static String get(String key) {
		// A missing key or a read error both read as "".
		try {
			byte[] value = store.get(key);
			return value == null ? "" : new String(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void set(String key, String value) {
		try {
			// A failed write is only logged.
			store.put(key, value.getBytes("UTF-8"));
		} catch (Exception e) {
			Event.log("@Settings: " + e.toString());
		}
	}
}
