/*
 * Tests widgets filled from the stub server: Weather's forecast, map and update time, and News's
 * story with its link and image. It also tests a ChartView keeping its selection in view, TextView
 * height counting blank lines, search by keyword, the login-first path, and the credits check on
 * grid actions without a stored user.
 */
package unnamed;

import static unnamed.Emulator.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.stream.IntStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class WidgetTest {
    @Test
    public void openingAWidgetShowsItsScreenAndFillsItsDataFromTheServer() {
        Emulator.choose("Weather");
        Emulator.waitFor("Weather", () -> Emulator.current() == screen("Weather"));
        ScrollList forecast = (ScrollList) screen("Weather").form.findComponent("Forecast");
        Emulator.waitFor("the forecast", () -> forecast.getItemCount() == 3);
        assertTrue(((ListItem) forecast.getItems().elementAt(0)).getField(1).startsWith("Nairobi: "));
        Component map = screen("Weather").form.findComponent("Map");
        Emulator.waitFor("the map image", () -> map.getImage() != null && map.getImage().getWidth() == 160);
        // The Updated label carries hours and minutes, such as Updated 9:05.
        Emulator.waitFor("the time", () -> screen("Weather").form.findComponent("Updated").getValue().matches("Updated \\d+:\\d\\d"));
        Emulator.choose("News");
        Component story = screen("News").form.findComponent("Story");
        Emulator.waitFor("the story", () -> story.getValue().startsWith("City council"));
        assertEquals("http://m.portal.example/news/1", story.getLink());
        assertTrue(story.getImage() != null);
    }

    @Test
    public void aChartKeepsTheSelectedRowInViewAndTextKeepsItsBlankLines() {
        Emulator.home();
        // Five entries in a chart two rows high: three DOWN presses select the fourth entry, which
        // lies beyond the two rows shown at first.
        ChartView chart = new ChartView("Headlines", new String[0], new Widget[0]);
        Vector entries = new Vector();
        for (int i = 0; i < 5; i++) {
            ResponseItem entry = new ResponseItem();
            entry.values.put("title", "Headline " + i);
            entries.addElement(entry);
        }
        chart.setEntries(entries);
        int h = Font.getDefaultFont().getHeight();
        chart.setSize(100, 2 * h);
        chart.setFocused(true);
        for (int i = 0; i < 3; i++) chart.handleKey(Canvas.DOWN, 0);
        int[] rgb = Emulator.paint(chart, 100, 2 * h);
        // Skips the first and last pixel rows and columns 0 and 99, where the focus border lies,
        // and looks for the selection colour inside them.
        assertTrue("the selected row drawn inside the focus border", IntStream.range(100, 100 * (2 * h - 1)).anyMatch(i -> i % 100 > 0 && i % 100 < 99 && rgb[i] == 0x84b3f3));

        TextView text = new TextView();
        text.setValue("First\n\nThird");
        // A blank line counts as a line: First, the empty line and Third make three font heights.
        assertEquals(3 * h, text.getTextHeight());
    }

    @Test
    public void searchShowsTheResultsForTheKeyword() {
        Emulator.home().form.findComponent("search").setValue("stock market");
        Emulator.choose("Search");
        Emulator.waitFor("Search", () -> Emulator.current() == screen("Search"));
        // The results list is the screen's source, and its URL carries the keyword with the space
        // encoded as %20.
        ScrollList results = (ScrollList) screen("Search").getSource();
        Emulator.waitFor("the results", () -> results.getItemCount() == 1);
        assertEquals("Stock market news", ((ListItem) results.getItems().elementAt(0)).getField(0));
        assertTrue(results.getUrl().endsWith("?q=stock%20market"));
    }

    @Test
    public void twitterWithoutUserLogsInFirstAndFeedbackGoesToTheHost() {
        Settings.set("Twitter_Username", "");
        Emulator.choose("Twitter");
        Emulator.waitFor("Twitter's login", () -> Emulator.current() == screen("TwitterLogin"));
        // choose shows Home again first, so Feedback is taken from Home even though the login
        // screen was current, and it asks the platform to open the host URL.
        Emulator.choose("Feedback");
        Emulator.waitFor("the host asked", () -> Emulator.platformRequests.contains("http://m.portal.example"));
    }

    @Test
    public void aScreenThatCostsCreditsGoesToProfileWithoutCredits() {
        // Without a credits user, the grid's second action still opens Help, but its first goes to
        // Profile.
        Settings.set("Credits_Username", "");
        Emulator.home();
        Emulator.press(-6);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("Help", () -> Emulator.current() == screen("Help"));
        Emulator.home();
        Emulator.press(-6);
        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("Profile", () -> Emulator.current() == screen("Profile"));
    }
}
