/*
 * A thread that downloads a map image centred on the first location, sized to the page's screen,
 * into the page's tile, and records the URL or an error text as the page's result.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import com.widgets.app.Transitions;

/**
 * Fetches the map of a location into the map page's tile.
 */
final class MapLoader extends Thread {
	private final MapPage page;
	private final String[] locations;
	private final Transitions app;

	MapLoader(MapPage page, String[] locations, Transitions app) {
		this.page = page;
		this.locations = locations;
		this.app = app;
	}

	public void run() {
		// locations must hold at least one entry, because this line runs outside the try block.
		String url = MapPage.setImageUrl(page, "http://maps.example/map?center=" + locations[0] + "&zoom=13&size=" + page.screenWidth() + "x" + page.screenHeight());
		try {
			InputStream is = HttpClient.openStream(url);
			MapPage.getTile(page).setImages(new Image[] {Image.createImage(is)});
			is.close();
			MapPage.setResult(page, url);
		} catch (Exception e) {
			// Any failure, from connecting to decoding, lands here, and the value setResult
			// returns is shown as an error.
			app.showError(MapPage.setResult(page, "Sorry, the map could not be loaded."));
		}
	}
}
