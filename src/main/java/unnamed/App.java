/*
 * Base class for full-screen canvas pages. The constructor sizes a header bar, a footer bar and a
 * centred loading label to the canvas, and takes the program's shared message box as its popup.
 * Components live in one ordered Vector that sets the paint order and the focus order, and, read
 * in reverse, the hit-test order. Focus moves along that Vector and skips hidden or unfocusable
 * entries. Key input first hides the message box and then runs a soft-key command, goes to the
 * focused component, or moves the focus. paint draws everything and advances any slide or fade one
 * step per frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.widgets.app.Transitions;

/**
 * A full-screen page: header, footer with the soft keys, components of which one
 * has the focus, a loading sign and the message box.
 */
public abstract class App extends Form implements ActionListener {
	/** The running program. */
	public static Transitions app, instance, transitions;
	/**
	 * Shared by all pages; Transitions.commandAction tells them apart by identity.
	 */
	public static final Command creditsItem = new Command("Credits", Command.SCREEN, 1), backCommand = new Command("Back", Command.BACK, 1),
			helpCommand = new Command("Help", Command.HELP, 2), homeCommand = new Command("Home", Command.SCREEN, 3);
	/**
	 * Order matters: paint goes front to back, focus steps through it, and componentAt searches it
	 * backwards so later components win.
	 */
	protected final Vector components = new Vector();
	protected Component focused, header, footer, overlay, popup;
	/**
	 * The page itself by default; addComponent hands it to every component that has no listener
	 * yet.
	 */
	protected ActionListener keyListener = this;
	protected Object extra;
	protected int width, height, displayHeight;
	protected Font font = Font.getDefaultFont();
	protected ScrollList grid;
	protected ChartView chart;
	protected Vector menuItems;
	private String leftCommand = "", rightCommand = "";
	private int backgroundColor = 0xffffff;
	/**
	 * Both flags drive the same label, which stays visible while either one is true.
	 */
	private boolean loading, waiting;

	public App(Transitions app, String title) {
		setFullScreenMode(true);
		setTitle(title);
		name = title;
		width = getWidth();
		height = displayHeight = getHeight();
		header = new Label(title, true);
		header.setBold(true);
		header.setBackground(0x84b3f3);
		header.setSize(width, font.getHeight() + 4);
		footer = new Label("", false);
		footer.setBackground(0xd0d0d0);
		footer.setSize(width, font.getHeight() + 4);
		footer.setPosition(0, height - footer.getHeight());
		overlay = new Label("", true);
		overlay.setBackground(0xffffe0);
		overlay.setSize(width / 2, font.getHeight() + 6);
		overlay.setPosition(width / 4, height / 2);
		overlay.setVisible(false);
		// One object shared by every page, so hiding it on one page hides it everywhere.
		popup = Transitions.overlay;
	}

	/** Makes the menu: a list of the entries, each of the given height, in a hidden panel. */
	public void addMenu(Vector items, int itemHeight) {
		// Each entry is sized to the full width, and the list shows all entries at once. The
		// hidden panel is as tall as the list, for example 4 entries of 20 px give 80 px.
		grid = new ScrollList();
		for (int i = 0; i < items.size(); i++) {
			((Component) items.elementAt(i)).setSize(width, itemHeight);
			grid.addCell((Widget) items.elementAt(i));
		}
		grid.setVisibleCount(items.size(), false);
		grid.setSize(width, itemHeight * items.size());
		chart = new ChartView("Menu", new String[] {""}, new Widget[] {grid});
		chart.setSize(width, grid.getHeight());
		chart.setVisible(false);
	}

	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int screenWidth() { return width; }
	public int screenHeight() { return height; }
	public void setLeftCommand(String command) { leftCommand = command; footer.setValue(command); }
	public void setRightCommand(String command) { rightCommand = command; }
	/**
	 * Never adds a component twice, but still gives it the key listener if it has none, even when
	 * it is already present.
	 */
	public void addComponent(Component c) { if (!contains(c)) components.addElement(c); if (c.listener == null) c.setListener(keyListener); }
	public void add(Component c) { addComponent(c); }
	public void remove(Component c) { components.removeElement(c); }
	public boolean contains(Component c) { return components.contains(c); }
	public void update() { repaint(); }
	public void refresh() { update(); }
	public void onShow() { repaint(); }
	protected void showNotify() { onShow(); }

	public boolean isVisible(Component c) {
		// Checks the component and its direct parent only; a hidden grandparent is not seen.
		return c != null && c.isVisible() && (c.parent == null || c.parent.isVisible());
	}

	/** The next (step 1) or previous (step -1) visible component that takes the focus. */
	private Component getNextComponent(Component c, int step) {
		// A null or unlisted c gives indexOf -1, so step 1 starts at index 0 and returns the first
		// usable component, while step -1 starts at -2 and returns null.
		for (int i = components.indexOf(c) + step; i >= 0 && i < components.size(); i += step) {
			Component n = (Component) components.elementAt(i);
			// A navigable Widget qualifies even when it is not focusable itself.
			if (isVisible(n) && (n.isFocusable() || n instanceof Widget && ((Widget) n).isNavigable())) return n;
		}
		return null;
	}

	public Component getNextComponent(Component c) {
		return getNextComponent(c, 1);
	}

	/** Focuses the component; for a container, its first component. */
	public void focus(Component c) {
		// A container that is not itself in the list is replaced by the first listed component
		// whose parent it is; the loop ends as soon as c is a listed component.
		for (int i = 0; c != null && !components.contains(c) && i < components.size(); i++) {
			if (((Component) components.elementAt(i)).parent == c) c = (Component) components.elementAt(i);
		}
		if (focused != null) focused.setFocused(false);
		focused = c;
		if (c != null) c.setFocused(true);
		// Passes -1 when focus is cleared or c is not in the list.
		focusChanged(components.indexOf(c));
	}

	public void focusChanged(int index) {
		repaint();
	}

	/** An active page has its first component focused. */
	public void setActive(boolean active) {
		focus(active ? getNextComponent(null) : null);
	}

	public void selectItem(int index) {
		Component c = getNextComponent(null);
		// Index 0 is the first focusable component; each step moves to the next one. An index past
		// the end leaves the focus as it was.
		for (int i = 0; i < index && c != null; i++) c = getNextComponent(c);
		if (c != null) focus(c);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		// The waiting text wins over the loading text; setWaiting calls this method again so the
		// text and visibility follow both flags.
		overlay.setValue(waiting ? "Please wait..." : "Loading...");
		overlay.setVisible(this.loading || waiting);
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
		setLoading(loading);
	}

	/** Shows a response in a component: an image, or a text with an image URL before "|". */
	public void onResponse(Component c, Object response) {
		if (response instanceof Image) {
			c.setImage((Image) response);
		} else if (response != null) {
			String text = response.toString();
			int i = text.indexOf('|');
			if (i > 0 && Strings.isUrl(text.substring(0, i))) {
				c.setImage(ImageLoader.load(text.substring(0, i), Transitions.getConfig().cacheImages));
				text = text.substring(i + 1);
			}
			c.setText(text);
		}
		repaint();
	}

	/** -1: the network failed; the data is due again. */
	public void process(int code) {
		// Level 1 marks the page's data as due again, and the shared message box shows the network
		// error text.
		if (code == -1) {
			setLevel(1);
			app.showError(HttpClient.NETWORK_ERROR);
		}
	}

	public int getAction(int keyCode) {
		try {
			// getGameAction throws IllegalArgumentException for invalid key codes; 0 then stands
			// for no action.
			return getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean handleEvent(Event evt) {
		return false;
	}

	public void handleCommand(String command) {
		if (command.equals("back")) app.back();
	}

	/** The left soft key. */
	public void togglePanel(String command) {
		handleCommand(command);
	}

	/** The right soft key. */
	public void handleBack(String command) {
		handleCommand(command);
	}

	protected void keyPressed(int keyCode) {
		onKeyPressed(keyCode);
	}

	public void onKeyPressed(int keyCode) {
		handleKey(keyCode);
	}

	/** Soft keys run the page's commands, FIRE selects, the arrows move in the focused component or between components. */
	public void handleKey(int keyCode) {
		popup.setVisible(false);
		int action = getAction(keyCode);
		// Key code -6 runs the left command and -7 runs the right one, before any game action is
		// looked at.
		if (keyCode == -6) {
			togglePanel(leftCommand);
		} else if (keyCode == -7) {
			handleBack(rightCommand);
		} else if (action == Canvas.FIRE) {
			// The focused component gets FIRE first; if it does not consume it, the page fires a
			// type 1 select event carrying the component's value.
			if (focused != null && !focused.dispatchKey(action, defaultKey)) focused.fireEvent(new Event(focused, 1, focused.getValue()));
		} else if (focused == null || !focused.handleKey(action, 0)) {
			// Other keys go to the focused component first. UP and LEFT move the focus backwards
			// and every other action moves it forwards, but action 0 never moves the focus.
			Component next = getNextComponent(focused, action == Canvas.UP || action == Canvas.LEFT ? -1 : 1);
			if (next != null && action != 0) focus(next);
		}
		repaint();
	}

	private Component componentAt(int x, int y) {
		for (int i = components.size() - 1; i >= 0; i--) {
			Component c = (Component) components.elementAt(i);
			// A child's position is relative to its parent, one level deep; the box is half-open,
			// so x equal to left plus width misses.
			int left = c.posX + (c.parent == null ? 0 : c.parent.posX), top = c.posY + (c.parent == null ? 0 : c.parent.posY);
			if (isVisible(c) && x >= left && x < left + c.width && y >= top && y < top + c.height) return c;
		}
		return null;
	}

	protected void pointerPressed(int x, int y) {
		Component c = componentAt(x, y);
		if (c != null && c != focused) focus(c);
		if (c != null) c.onPress(x, y);
	}

	protected void pointerDragged(int x, int y) {
		if (focused != null) focused.onDrag(x, y);
	}

	protected void pointerReleased(int x, int y) {
		// A release over the focused component that it does not consume acts as a FIRE key press.
		if (focused != null && componentAt(x, y) == focused && !focused.onRelease(x, y)) handleKey(getKeyCode(Canvas.FIRE));
	}

	public void sizeChanged(int w, int h) {
		width = w;
		height = displayHeight = h;
		header.setSize(w, header.getHeight());
		footer.setSize(w, footer.getHeight());
		footer.setPosition(0, h - footer.getHeight());
	}

	/** Paints the components, the soft keys, the message box and the steps of a transition. */
	public void paint(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// A slide draws the whole page shifted right by shift pixels; the clip is reset after each
		// component because a component's paint can narrow it.
		g.translate(shift, 0);
		for (int i = 0; i < components.size(); i++) {
			Component c = (Component) components.elementAt(i);
			if (c.parent == null && isVisible(c)) c.paint(g);
			g.setClip(-shift, 0, getWidth(), getHeight());
		}
		// The left command shows as the footer's own text, while the right command is drawn here,
		// and only when the footer is listed and visible.
		if (isVisible(footer) && contains(footer)) {
			g.setColor(0);
			g.drawString(rightCommand, width - 2, footer.getY() + 2, Graphics.TOP | Graphics.RIGHT);
		}
		if (overlay.isVisible()) overlay.paint(g);
		if (popup.isVisible()) popup.paint(g);
		g.translate(-shift, 0);
		// A fade draws background-colour lines every shade plus one pixels and lowers shade by one
		// each frame. For example, shade 3 gives every 4th row and shade 1 every 2nd row.
		if (shade > 0) {
			g.setColor(backgroundColor);
			for (int y = 0; y < height; y += shade + 1) g.drawLine(0, y, width, y);
			shade--;
		}
		// Integer shrinking to two thirds per frame, for example 90, 60, 40, 26, 17, 11, 7, 4, 2,
		// 1, 0; repaints continue until both shift and shade reach 0.
		shift = shift * 2 / 3;
		if (shift > 0 || shade > 0) repaint();
	}
}
