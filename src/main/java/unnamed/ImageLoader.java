package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the jar ("/...") or from the network, optionally kept in memory.
 */
public class ImageLoader {
	private static final Hashtable images = new Hashtable();

	public static Image load(String url) {
		return load(url, true);
	}

	/** The image, or null when it cannot be loaded. */
	public static Image load(String url, boolean cache) {
		// A cached entry is returned first, whatever the cache flag says.
		Image image = (Image) images.get(url);
		if (image != null) return image;
		try {
			// Paths starting with "/" are jar resources and others are network URLs; a failure
			// leaves the image null and uncached.
			image = url.startsWith("/") ? Image.createImage(url) : Image.createImage(HttpClient.openStream(url));
			if (cache) images.put(url, image);
		} catch (Exception e) {
			Event.log("@ImageLoader: " + url + " " + e.toString());
		}
		return image;
	}
}
