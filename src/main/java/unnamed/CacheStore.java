package unnamed;

/**
 * The cache of downloaded data.
 */
public final class CacheStore {
	/**
	 * One store named "Cache", made when the class loads.
	 */
	static final Store store = new Store("Cache");

	public static void remove(String key) {
		store.remove(key);
	}
}
