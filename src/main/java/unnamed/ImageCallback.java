package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Puts a loaded image into the components of the screens that show the key "{key}".
 */
public class ImageCallback {
	/**
	 * A component matches when its key is the given key wrapped in braces, so "photo" matches
	 * "{photo}".
	 */
	public void loaded(String key, Image image) {
		for (int i = 0; i < App.app.getScreens().size(); i++) {
			Screen screen = (Screen) App.app.getScreens().elementAt(i);
			for (int j = 0; j < screen.components.size(); j++) {
				Component c = (Component) screen.components.elementAt(j);
				if (c.getKey().equals("{" + key + "}")) c.setImage(image);
			}
		}
	}
}
