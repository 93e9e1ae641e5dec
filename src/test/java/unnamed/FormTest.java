/*
 * Tests forms on widget screens: a login whose outcome decides whether the username is stored,
 * registering and then saving a profile, the credits check on grid actions, an XML lookup that
 * fills a list, and a photo post. Each test sets field values from the test thread, fires a button
 * through the emulator, and then waits for the screen or overlay message that follows.
 */
package unnamed;

import static unnamed.Emulator.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.widgets.app.Transitions;

public class FormTest {
    private static void waitForMessage(String pattern) {
        // The pattern is a regular expression matched against the whole overlay text, so its dots
        // and brackets must be escaped.
        Emulator.waitFor("the message " + pattern, () -> Transitions.overlay.isVisible() && Transitions.overlay.getValue().matches(pattern));
    }

    private static void login(String password) {
        // An empty stored username makes choosing the widget open its login screen instead of the
        // widget.
        Settings.set("Twitter_Username", "");
        Emulator.choose("Twitter");
        Emulator.waitFor("Twitter's login", () -> Emulator.current() == screen("TwitterLogin"));
        Screen login = screen("TwitterLogin");
        login.form.findComponent("user").setValue("5550100");
        login.form.findComponent("password").setValue(password);
        Emulator.fire(login, login.form.findComponent("Login"));
    }

    @Test
    public void aLoginThatSucceedsStoresTheUserAndOpensTheWidget() {
        login("secret");
        Emulator.waitFor("Twitter", () -> Emulator.current() == screen("Twitter"));
        // Only a successful login stores the user; the failing case expects the username to stay
        // empty.
        assertEquals("5550100", Settings.get("Twitter_Username"));
        FeedView timeline = (FeedView) screen("Twitter").form.findComponent("Timeline");
        Emulator.waitFor("the timeline", () -> timeline.getRowCount() == 3);
    }

    @Test
    public void aLoginThatFailsShowsTheServersWordsAndStoresNothing() {
        login("wrong");
        waitForMessage("could not login: wrong password");
        assertEquals("", Settings.get("Twitter_Username"));
        assertEquals(screen("TwitterLogin"), Emulator.current());
    }

    @Test
    public void registerThenSaveTheProfile() {
        Settings.set("Profile_Username", "");
        Emulator.choose("Profile");
        Screen profile = screen("Profile");
        // The fields belong to the screen's form whether or not it is shown, so they can be filled
        // before the wait.
        profile.form.findComponent("phone").setValue("5550123");
        profile.form.findComponent("password").setValue("pw");
        profile.form.findComponent("title").setValue("Ann");
        Emulator.waitFor("Profile", () -> Emulator.current() == profile);
        Emulator.fire(profile, profile.form.findComponent("register"));
        waitForMessage("success: registered Ann");
        assertEquals(App.app.getScreen("Home"), Emulator.current());
        // Registering stores the title as Credits_Username and the phone as phonenumber, and
        // returns to Home.
        assertEquals("Ann", Settings.get("Credits_Username"));
        assertEquals("5550123", Settings.get("phonenumber"));

        // With a user now stored, the same register button saves the profile instead of
        // registering.
        Emulator.choose("Profile");
        Emulator.waitFor("Profile", () -> Emulator.current() == profile);
        Emulator.fire(profile, profile.form.findComponent("register"));
        waitForMessage("success: profile saved for Ann");
    }

    @Test
    public void aScreenThatCostsCreditsGoesToCreditsWhoseSubscribeOpensIt() {
        Settings.set("Credits_Username", "Ann");
        // Two passes from Home: when down is 1 the grid is stepped to its second action before
        // FIRE, and when down is 0 its first action is fired.
        for (int down = 1; down >= 0; down--) {
            Emulator.home();
            Emulator.press(-6);
            if (down == 1) Emulator.key(javax.microedition.lcdui.Canvas.DOWN);
            Emulator.key(javax.microedition.lcdui.Canvas.FIRE);
        }
        Emulator.waitFor("Credits", () -> Emulator.current() == screen("Credits"));
        assertEquals("Help", screen("Credits").navigation.getTarget());
        Emulator.fire(screen("Credits"), screen("Credits").form.findComponent("Subscribe"));
        Emulator.waitFor("Help", () -> Emulator.current() == screen("Help"));
    }

    @Test
    public void anXmlActionFillsTheKeyedList() {
        Emulator.choose("Stocks");
        Screen stocks = screen("Stocks");
        Emulator.waitFor("Stocks", () -> Emulator.current() == stocks);
        // Looking up k is expected to give one row whose first field is KQ.
        stocks.form.findComponent("symbol").setValue("k");
        Emulator.fire(stocks, stocks.form.findComponent("Lookup"));
        ScrollList results = (ScrollList) stocks.form.findComponent("Results");
        Emulator.waitFor("the results", () -> results.getItemCount() == 1);
        assertEquals("KQ", ((ListItem) results.getItems().elementAt(0)).getField(0));
    }

    @Test
    public void aPostWithoutPhotoUploadsTheDefaultImage() {
        Emulator.choose("Photo");
        Screen photo = screen("Photo");
        Emulator.waitFor("Photo", () -> Emulator.current() == photo);
        photo.form.findComponent("{caption}").setValue("hello");
        Emulator.fire(photo, photo.form.findComponent("Post"));
        // With no photo taken, the posted file is a PNG whose name and size vary, hence the digit
        // patterns; the default image is 32 pixels wide.
        waitForMessage("Received fields: caption=hello; file: \\d+\\.png \\(image/png, \\d+ bytes\\)");
        assertTrue(Screen.getPhoto(photo).getWidth() == 32);
    }
}
