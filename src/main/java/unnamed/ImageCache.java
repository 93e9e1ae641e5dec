package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images kept in the cache store under a key.
 */
public final class ImageCache {
	public void remove(String key, String suffix) {
		CacheStore.remove("image_" + key + suffix);
	}

	/** Hands the key's image to the callback: from the cache, or downloaded and cached. */
	public void load(String key, ImageCallback callback, String url) {
		// Any failure of the read, the download or the decode is only logged, and the callback is
		// then not called.
		try {
			byte[] data = CacheStore.store.get("image_" + key);
			if (data == null) {
				data = HttpClient.read(HttpClient.openStream(url));
				CacheStore.store.put("image_" + key, data);
			}
			callback.loaded(key, Image.createImage(data, 0, data.length));
		} catch (Exception e) {
			Event.log("@ImageCache: " + e.toString());
		}
	}
}
