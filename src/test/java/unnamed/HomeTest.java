/*
 * Tests Home through the emulator: the left soft key toggling the menu grid, an edit field edited
 * in a TextBox, and a ScrollList's keys, pointer events and arrows. The arrows are checked by
 * painting components into images and reading single pixels. Each test starts with Home shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class HomeTest {
    /**
     * The colour expected at the pixels where list and grid arrows are drawn.
     */
    private static final int ARROW = 0x3c3c3c;
    private HomeScreen home;

    @Before
    public void showHome() {
        home = Emulator.home();
    }

    @Test
    public void menuToggleShowsTheGridAndAboutOpensFromItsTemplate() {
        Emulator.press(-6);
        assertTrue(home.isVisible(home.grid));
        assertFalse(home.form.isVisible());
        // While the grid shows, the form is hidden and the grid has focus, so FIRE acts on the
        // grid's first action.
        assertSame(home.grid, home.focused);

        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("About", () -> Emulator.current() == App.app.getScreen("About"));
        Screen about = (Screen) App.app.getScreen("About");
        assertEquals("Transitions: widgets of the portal", ((Component) about.form.children.elementAt(0)).getValue());
        assertTrue(home.form.isVisible());

        Emulator.command("Back");
        Emulator.waitFor("back to Home", () -> Emulator.current() == home);
    }

    @Test
    public void editFieldIsEditedInATextBox() {
        EditField search = (EditField) home.form.findComponent("search");
        Emulator.choose("search");
        Emulator.waitFor("the text box", () -> Emulator.current() instanceof TextBox);
        TextBox box = (TextBox) Emulator.current();
        // The box allows 30 characters and starts with the field's current value.
        assertEquals(30, box.getMaxSize());
        assertEquals(search.getValue(), box.getString());

        Emulator.onEventThread(() -> box.setString("stock market"));
        Emulator.command("Ok");
        Emulator.waitFor("Home after Ok", () -> Emulator.current() == home);
        assertEquals("stock market", search.getValue());

        // The search field keeps focus after Ok, so FIRE opens the box again with the saved value;
        // Cancel then leaves the field unchanged.
        Emulator.key(Canvas.FIRE);
        Emulator.waitFor("the text box again", () -> Emulator.current() instanceof TextBox);
        assertEquals("stock market", ((TextBox) Emulator.current()).getString());
        Emulator.onEventThread(() -> ((TextBox) Emulator.current()).setString("other"));
        Emulator.command("Cancel");
        Emulator.waitFor("Home after Cancel", () -> Emulator.current() == home);
        assertEquals("stock market", search.getValue());
    }

    /** The colour of the grid, painted alone, at a point from the middle of its top edge. */
    private int gridPixel(int dx, int dy) {
        // The image is just large enough to contain the point, x + 1 wide, so index y * (x + 1) +
        // x is its bottom-right pixel: for a grid at x 0 that is 100 wide, dx -3 gives x 47 and a
        // 48-wide image.
        int x = home.grid.getX() + home.grid.getWidth() / 2 + dx, y = home.grid.getY() + dy;
        return Emulator.paint(home.grid, x + 1, y + 1)[y * (x + 1) + x];
    }

    private static ListItem item(String title) {
        ResponseItem r = new ResponseItem();
        r.values.put("title", title);
        ListItem item = new ListItem(r);
        item.setSize(30, 20);
        return item;
    }

    @Test
    public void scrollListMovesBetweenItemsAndCellsAndSelectsByPosition() {
        ScrollList list = new ScrollList();
        list.setSize(90, 20);
        list.setVisibleCount(3, false);
        Vector events = new Vector();
        list.setListener(e -> { events.addElement(e); return true; });
        for (int i = 0; i < 3; i++) list.addItem(item("Item " + i));

        list.handleKey(Canvas.RIGHT, 0);
        list.handleKey(Canvas.RIGHT, 0);
        // Starting from index 0, two RIGHT keys reach 2 and LEFT goes back to 1, which is the
        // index the last event carries.
        assertEquals(2, list.getSelectedIndex());
        list.handleKey(Canvas.LEFT, 0);
        assertEquals(1, list.getSelectedIndex());
        ListEvent last = (ListEvent) events.lastElement();
        assertEquals(3, last.getType());
        assertEquals(new Integer(1), last.getData());
        // A newly built item with the same title is found, so containsItem matches by content and
        // not by object identity.
        assertTrue(list.containsItem(item("Item 2")));
        assertFalse(list.containsItem(item("Item 3")));

        // A press at x 65 falls in the third 30-pixel cell, which spans 60 to 89, so index 2 is
        // selected.
        list.onPress(65, 5);
        assertEquals(2, list.getSelectedIndex());
        list.onDrag(40, 5);
        list.onDrag(50, 5);
        assertEquals(1, list.getSelectedIndex());
        list.setPosition(20, 20);
        int[] rgb = Emulator.paint(list, 140, 60);
        // Moved to (20, 20) and 20 high, the list's vertical middle is row 30; both arrows are
        // sampled on row 27, near that middle.
        assertEquals("left arrow centred on the list's height", ARROW, rgb[27 * 140 + 37]);
        assertEquals("right arrow centred on the list's height", ARROW, rgb[27 * 140 + 113]);

        Emulator.press(-6);
        Emulator.key(Canvas.DOWN);
        assertEquals(1, home.grid.getSelectedIndex());
        // At index 1 the up arrow is checked near the grid's top edge; back at index 0 the down
        // arrow is checked near its bottom edge.
        assertEquals("up arrow centred on the grid's width", ARROW, gridPixel(-3, 6));
        assertEquals("Help", home.grid.getAction().getName());
        Emulator.key(Canvas.UP);
        assertEquals(0, home.grid.getSelectedIndex());
        assertEquals("down arrow centred on the grid's width", ARROW, gridPixel(-3, home.grid.getHeight() - 7));
        // A second left soft key press closes the grid, so the form is shown again for the tap.
        Emulator.press(-6);

        Component weather = (Component) home.form.children.elementAt(2);
        // Tap coordinates are on the screen, so the form's origin is added to the child's position
        // within it, plus 5 pixels to land inside.
        Emulator.tap(home.form.getX() + weather.getX() + 5, home.form.getY() + weather.getY() + 5);
        Emulator.waitFor("Weather by a tap", () -> Emulator.current() == App.app.getScreen("Weather"));
    }
}
