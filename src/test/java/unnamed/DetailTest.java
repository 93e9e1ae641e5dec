/*
 * Drives the detail page through the emulator: its downloaded text and ad, the actions of the grid
 * that the left soft key opens, the map page's zoom, and a page opened on an item that has only a
 * title. open prepares each test so that it can press the left soft key at once.
 */
package unnamed;

import static unnamed.Emulator.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.widgets.app.Transitions;

public class DetailTest {
    private static DetailPage page() {
        // The detail page is registered with the app under the name TextPage.
        return (DetailPage) App.app.getScreen("TextPage");
    }

    /** Opens the widget and chooses the entry of its data component. */
    private static void open(String widget, String component, int entry) {
        Emulator.choose(widget);
        Screen screen = screen(widget);
        Component list = screen.form.findComponent(component);
        // Waits until the widget is current and its component has more than entry rows, so that
        // the keys below are not sent to a shorter list; a ChartView counts entries and a
        // ScrollList counts items.
        Emulator.waitFor(component, () -> Emulator.current() == screen && (list instanceof ChartView ? ((ChartView) list).getEntryCount() : ((ScrollList) list).getItemCount()) > entry);
        Emulator.onEventThread(() -> screen.focus(list));
        // A chart steps down one row per key and a list steps right one cell per key, so entry
        // presses move from the first row to index entry.
        for (int i = 0; i < entry; i++) Emulator.key(list instanceof ChartView ? Canvas.DOWN : Canvas.RIGHT);
        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("the TextPage and its menu", () -> Emulator.current() == page() && page().contains(page().optionsMenu));
    }


    @Test
    public void aBodyThatIsAUrlIsDownloadedAndCleanedAndOpenOpensTheLink() {
        open("News", "Headlines", 1);
        Emulator.waitFor("the text", () -> DetailPage.getTextView(page()).getValue().startsWith("City council approves"));
        assertTrue(DetailPage.getTextView(page()).getValue().endsWith("next month. Read more"));
        Emulator.waitFor("the ad", () -> DetailPage.getAdBanner(page()).getImage() != null);
        // The ad height follows the screen: on a 220-pixel-high screen it is 220 / 16 + 20 = 13 +
        // 20 = 33 pixels.
        assertEquals(page().screenHeight() / 16 + 20, DetailPage.getAdBanner(page()).getImage().getHeight());
        Emulator.press(-6);
        assertEquals("Open", page().grid.getAction().getName());
        Emulator.key(Canvas.FIRE);
        // Headless opens no links, so this waits for the URL that the Emulator's message listener
        // records.
        Emulator.waitFor("the link opened", () -> Emulator.platformRequests.contains("http://m.portal.example/news/1"));
    }

    @Test
    public void aMapItemHasTheMapEntryWhoseMapZoomsAndResets() {
        open("Weather", "Forecast", 0);
        Emulator.press(-6);
        assertEquals("Map", page().grid.getAction().getName());
        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("the map", () -> Emulator.current() instanceof MapPage);
        MapPage map = (MapPage) Emulator.current();
        // Waits for the image URL to carry zoom 13 and the 176x220 size, and for getResult to
        // equal that URL.
        Emulator.waitFor("the map image", () -> MapPage.getImageUrl(map).endsWith("zoom=13&size=176x220") && MapPage.getResult(map).equals(MapPage.getImageUrl(map)));
        assertEquals(176, MapPage.getTile(map).getImage().getWidth());
        // As the asserts check, the fourth component zooms in to 14 and the third zooms back out
        // to 13; -7 is the right soft key.
        Emulator.fire(map, (Component) map.components.elementAt(3));
        assertTrue(MapPage.getImageUrl(map).indexOf("zoom=14&") > 0);
        Emulator.fire(map, (Component) map.components.elementAt(2));
        assertTrue(MapPage.getImageUrl(map).indexOf("zoom=13&") > 0);
        Emulator.press(-7);
        Emulator.waitFor("back to the TextPage", () -> Emulator.current() == page());
    }

    @Test
    public void otherEntriesAreSentAsActionsAndAnEmptyBodyShowsDots() {
        open("Weather", "Forecast", 1);
        Emulator.press(-6);
        Emulator.key(Canvas.DOWN);
        assertEquals("Share", page().grid.getAction().getName());
        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("the reply", () -> Transitions.overlay.getValue().equals("Share done: Day 2"));
        assertEquals(App.app.getScreen("Home"), Emulator.current());

        // An item that holds only a title: the page shows three dots, and Share still reports that
        // title.
        ResponseItem empty = new ResponseItem();
        empty.values.put("title", "Q&A");
        Emulator.onEventThread(() -> page().open(screen("Weather"), empty));
        Emulator.waitFor("the dots", () -> DetailPage.getTextView(page()).getValue().equals("...") && page().contains(page().optionsMenu));
        Emulator.press(-6);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("the reply", () -> Transitions.overlay.getValue().equals("Share done: Q&A"));
    }
}
