/*
 * Runs scheduled actions directly through ActionTask. Action 2 asks to upgrade only when the
 * server's version is newer. Action 5 advances each screen's progress and wraps one that is at its
 * maximum. A last test checks that the sidebar shows the numeric id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

import com.widgets.app.Transitions;

public class TimedTest {
    private static final String SITE = "http://apps.example/m/weather/";

    /**
     * Runs on the test thread, so its effects can be checked as soon as it returns.
     */
    private static void run(int action) {
        new ActionTask(App.app.getScheduler(), App.app, action).run();
    }

    @Test
    public void aNewerVersionAsksToUpgradeAndTheSameDoesNothing() throws Exception {
        Emulator.home();
        // The version file still holds 1.0.0, as written at emulator start, so no upgrade is asked
        // for.
        run(2);
        assertFalse(Transitions.overlay.getValue().startsWith("Please upgrade"));
        assertFalse(Emulator.platformRequests.contains(SITE));

        Files.write(Emulator.VERSION.toPath(), "1.0.1".getBytes());
        run(2);
        assertEquals("Please upgrade the current version..", Transitions.overlay.getValue());
        Emulator.waitFor("the site opened", () -> Emulator.platformRequests.contains(SITE));
    }

    @Test
    public void aScreenAtItsMaxIsDueAgainAndLoadsWhenShown() {
        Emulator.home();
        Screen weather = (Screen) App.app.getScreen("Weather");
        Screen news = (Screen) App.app.getScreen("News");
        weather.setLevel(0);
        // Weather at its maximum wraps to 1 and its level rises to 1, while News goes from 2 to 3;
        // opening Weather then loads it and sets its level back to 0.
        weather.setProgress(weather.getMax());
        news.setProgress(2);
        run(5);
        assertEquals(1, weather.getProgress());
        assertEquals(1, weather.getLevel());
        assertEquals(3, news.getProgress());

        Emulator.choose("Weather");
        ScrollList forecast = (ScrollList) weather.form.findComponent("Forecast");
        Emulator.waitFor("the forecast loaded", () -> forecast.getItemCount() == 3);
        assertEquals(0, weather.getLevel());
    }

    @Test
    public void theLabelShowsTheId() {
        Emulator.home();
        Emulator.waitFor("the id", () -> Transitions.sidebar.getValue().equals(Util.getId()));
        assertTrue(Util.getId().matches("\\d+"));
    }
}
