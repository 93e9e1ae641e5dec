/*
 * The page that shows one ResponseItem of a Screen: a bold header, a banner and the text inside a
 * scroll pane, with menu and back on the soft keys. open shows the page, focuses the text and
 * starts a DetailLoader thread with the item's fields. When an options menu exists, the menu key
 * toggles it. A chosen MenuItem opens the map page, opens the item's link, or sends the action as
 * a request for the screen.
 */
package unnamed;

import java.util.Vector;

import com.widgets.app.Transitions;

/**
 * The "TextPage": one item of a data list with its header, text, ad banner and options menu.
 */
public final class DetailPage extends App {
	static final int TYPE_PORTFOLIO = 1, TYPE_ADD = 2, TYPE_MAP = 3, TYPE_TWITTER = 4, TYPE_FANTASY = 5, TYPE_APPLY = 6;
	ChartView optionsMenu, menuContent;
	private final TextView headerItem = new TextView(), textView = new TextView();
	private final ImageLabel adBanner = new ImageLabel("", true);
	private final ScrollPane scrollPane;
	private boolean hasActionMenu;
	private Screen screen;
	private ResponseItem item;
	private MapPage map;

	public DetailPage(Transitions app) {
		super(app, "TextPage");
		headerItem.setBold(true);
		headerItem.setBackground(0x84b3f3);
		headerItem.setSize(width, font.getHeight() * 2);
		// The banner starts with zero height.
		adBanner.setSize(width, 0);
		scrollPane = new ScrollPane("", ImageLoader.load("/res/scroll_up.png", true), ImageLoader.load("/res/scroll_down.png", true), textView);
		add(headerItem);
		add(adBanner);
		add(scrollPane);
		add(footer);
		setLeftCommand("menu");
		setRightCommand("back");
	}

	/** Shows an item of a screen and loads its page. */
	void open(Screen screen, ResponseItem item) {
		this.screen = screen;
		this.item = item;
		// Takes away the menu left from an earlier item; Vector.removeElement with null just
		// returns false.
		remove(optionsMenu);
		// Remembered, so back returns to the screen the item came from.
		app.show(this, true);
		focus(scrollPane);
		new DetailLoader(this, item.getTitle(), item.getText(), screen.getName(), item.getType(), item.getLocation(), item.getCategory()).start();
	}

	static TextView getHeaderItem(DetailPage page) { return page.headerItem; }
	static ImageLabel getAdBanner(DetailPage page) { return page.adBanner; }
	static ScrollPane getScrollPane(DetailPage page) { return page.scrollPane; }
	static TextView getTextView(DetailPage page) { return page.textView; }
	static boolean hasActionMenu(DetailPage page) { return page.hasActionMenu; }
	static void setHasActionMenu(DetailPage page, boolean hasActionMenu) { page.hasActionMenu = hasActionMenu; }

	/** Puts the entries into the options menu, each of the given height, above the footer. */
	void setMenuItems(Vector items, int itemHeight) {
		addMenu(items, itemHeight);
		// The list sits above the panel's origin by the footer height plus its own height, for
		// example -(20 + 80) = -100.
		grid.setPosition(0, -footer.getHeight() - grid.getHeight());
		menuContent.add(grid);
	}

	/** The menu soft key opens and closes the options menu. */
	public void handleCommand(String command) {
		if (command.equals("menu") && optionsMenu != null) {
			optionsMenu.setVisible(!optionsMenu.isVisible());
			// Focuses the panel's second child and its first row, so the panel needs at least two
			// children.
			optionsMenu.select(1, 0);
			focus(optionsMenu.isVisible() ? optionsMenu : scrollPane);
		} else {
			super.handleCommand(command);
		}
	}

	/** Runs the chosen entry of the options menu. */
	public boolean handleEvent(Event evt) {
		// Only type 1 select events whose source is a MenuItem are handled; anything else returns
		// false for other handlers.
		if (evt.getType() != 1 || !(evt.getSource() instanceof MenuItem)) return false;
		String action = ((MenuItem) evt.getSource()).getName();
		optionsMenu.setVisible(false);
		focus(scrollPane);
		if (action.equals("Map")) {
			// The map page is built and its thread started only on first use; later choices reuse
			// it.
			if (map == null) new Thread(map = new MapPage(app, "Map", this)).start();
			app.show(map, true);
			map.submit(new String[] {item.getTitle()}, new String[] {item.getText()}, new String[] {item.getLocation()}, 13);
		} else if (action.equals("Open")) {
			app.open(item.getLink(), false);
		} else {
			// Any other entry becomes a request carrying the encoded action name and item title.
			new RequestThread(screen, "action?do=" + Strings.encode(action) + "&item=" + Strings.encode(item.getTitle()), action).start();
		}
		return true;
	}
}
