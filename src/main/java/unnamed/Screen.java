/*
 * Builds a page from an XML template fetched from pageUrl. Each "field" item becomes a component
 * stacked below the previous one, or sets a page setting (balance, action, keys, period, query,
 * base). The components are added both to form and to the screen. Components with a URL that are
 * not buttons become the data items. createTask turns them into a RequestTask, which onShow
 * schedules once when the level is 1. handleEvent starts request or post threads for buttons,
 * opens the "TextPage" detail page for a chosen chart entry or list item, and hands edits to the
 * Home screen's text box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import com.widgets.app.Transitions;

/**
 * A page built from an XML template of fields: labels, items, edit fields, buttons
 * with actions, and data components filled from their URLs.
 */
public class Screen extends App {
	/** The template's fields. */
	protected Widget form;
	/**
	 * query is passed to each RequestTask, and baseUrl resolves relative URLs in buildUrl.
	 */
	protected String url = "", baseUrl, pageUrl, query = "item";
	protected Params navigation;
	protected TextBox textBox;
	/**
	 * Placeholders replaced in each component's URL by the matching entry of the constructor's
	 * values; getKey reads an empty one as null.
	 */
	private String[] keys = new String[4];
	private final Vector dataItems = new Vector();
	private Component balance;
	private Image photo;
	/**
	 * max defaults to 10 unless a "period" field sets it.
	 */
	private int progress, max = 10;

	public Screen(Transitions app, String name, String pageUrl, String baseUrl, String[] keys, String[] values, int color, int level, CommandListener listener) {
		super(app, name);
		this.pageUrl = pageUrl;
		this.baseUrl = baseUrl == null ? "http://apps.example/m/portal/" : baseUrl;
		setLevel(level);
		setCommandListener(listener);
		addCommand(backCommand);
		addCommand(homeCommand);
		addComponent(header);
		// form sits below the header, with its height reduced by two header heights.
		form = new Widget(name);
		form.title = name;
		form.setActive(false);
		form.setPosition(0, header.getHeight());
		form.setSize(width, height - 2 * header.getHeight());
		addComponent(form);
		XmlHandler xml = new XmlHandler("field", true);
		try {
			// A failed fetch is only logged, and construction goes on with whatever items the
			// handler holds.
			new HttpClient(app).fetchXml(pageUrl, xml);
		} catch (Exception e) {
			Event.log("@Screen: " + pageUrl + " " + e.toString());
		}
		// y is the next component's top. Each component adds its height plus a 2-pixel gap, so
		// with a 12-pixel font the default height is 18 and the second component starts at 22.
		int y = 2;
		for (int i = 0; i < xml.getItems().size(); i++) {
			ResponseItem f = (ResponseItem) xml.getItems().elementAt(i);
			String type = f.get("type"), value = f.get("value");
			// The field type picks the component; any other type gives null. "edit" and "input"
			// default to 40 characters when "max" is empty.
			Component c = type.equals("label") ? new Label(value, false)
					: type.equals("item") ? new Item()
					: type.equals("edit") ? new EditField(f.get("max").length() > 0 ? Integer.parseInt(f.get("max")) : 40)
					: type.equals("input") ? new InputField(f.get("max").length() > 0 ? Integer.parseInt(f.get("max")) : 40)
					: type.equals("link") ? new LinkField()
					: type.equals("button") || type.equals("post") ? new Button(f.get("name"))
					: type.equals("list") ? new ScrollList()
					: type.equals("stock") ? new StockItem(f.get("name"))
					: type.equals("chart") ? new ChartView(f.get("name"), new String[0], new Widget[0])
					: type.equals("feed") ? new FeedView(f.get("name"))
					: type.equals("image") ? new ImageLabel("", true)
					: type.equals("text") ? (Component) new TextView() : null;
			// The settings types build no component in the chain above, so after setting their
			// value they reach the continue below. The balance label is kept aside and never added
			// to form.
			if (type.equals("balance")) (balance = new Label(value, false)).title = value;
			if (type.equals("action")) url = f.get("url");
			// Appending ",,," makes split return at least four parts, so copying four never
			// overruns. For example, "a,b" yields "a", "b", "" and "", and the last two read as
			// null keys.
			if (type.equals("keys")) System.arraycopy(Strings.split(value + ",,,", ","), 0, this.keys, 0, 4);
			// A non-numeric period throws NumberFormatException out of the constructor.
			if (type.equals("period")) max = Integer.parseInt(value);
			if (type.equals("query")) query = value;
			if (type.equals("base")) this.baseUrl = f.get("url");
			if (c == null) continue;
			// The template's name and value override the component's own only when they are not
			// empty.
			if (f.get("name").length() > 0) c.name = f.get("name");
			c.key = f.get("key");
			c.value = value.length() > 0 ? value : c.value;
			c.url = f.get("url");
			// values must have at least four entries, matched by index to keys.
			for (int k = 0; k < keys.length; k++) c.url = Strings.replace(c.url, keys[k], values[k]);
			c.imageUrl = f.get("image");
			if (c.imageUrl.length() > 0) c.image = ImageLoader.load(c.imageUrl, true);
			// The "post" key replaces the template's key, and handleEvent checks it to choose
			// PostThread.
			if (type.equals("post")) c.key = "post";
			// A "count" is only valid on a "list" field; any other component fails this cast.
			if (f.get("count").length() > 0) ((ScrollList) c).setVisibleCount(Integer.parseInt(f.get("count")), false);
			// Two pixels of margin on each side; the height defaults to the font height plus 6.
			c.setSize(width - 4, f.get("height").length() > 0 ? Integer.parseInt(f.get("height")) : font.getHeight() + 6);
			c.setPosition(2, y);
			y += c.getHeight() + 2;
			// A color of 0 keeps the component's own highlight colour.
			if (color != 0) c.highlightColor = color;
			form.add(c);
			// Adding to the screen's components as well lets ImageCallback and getProfileImage
			// find the component by its key.
			addComponent(c);
			// Data items keep template order, so getSource returns the first and getSecondaryItem
			// the second.
			if (c.url.length() > 0 && !(c instanceof Button)) dataItems.addElement(c);
		}
		footer.setValue("");
		addComponent(footer);
	}

	/** A task loading the data components from their URLs. */
	RequestTask createTask() {
		Vector urls = new Vector();
		// The URLs are copied when the task is made, so later changes to the items do not reach
		// it.
		for (int i = 0; i < dataItems.size(); i++) urls.addElement(((Component) dataItems.elementAt(i)).getUrl());
		return new RequestTask(app, this, query, dataItems, urls);
	}

	/** Showing a page whose data is due loads it. */
	public void onShow() {
		super.onShow();
		// Level 1 marks the data as due. Resetting it before scheduling makes later shows skip the
		// reload.
		if (getLevel() == 1) {
			setLevel(0);
			app.getScheduler().schedule(createTask(), 0L);
		}
	}

	public void bindListeners() {
		form.setListener(this);
		setActive(true);
	}

	/** Buttons send their request or post; a chosen item of a data list opens the detail page; edit fields are edited in a text box. */
	public boolean handleEvent(Event evt) {
		Object source = evt.getSource();
		HomeScreen home = (HomeScreen) app.getScreen("Home");
		// Edits (type 5) on a screen other than Home go through Home's text box, whose listener is
		// then set to write back to this screen's field.
		if (evt.getType() == 5 && source instanceof EditField && home != this) {
			home.handleEvent(evt);
			home.textBox.setCommandListener(new EditListener(this, (EditField) source));
		}
		// Event types other than 1 are consumed without any action.
		if (evt.getType() != 1) return true;
		if (source instanceof Button) {
			Button b = (Button) source;
			if (b.getKey().equals("post")) new PostThread(this, b.getUrl()).start();
			else new RequestThread(this, b.getUrl(), b.getName()).start();
		}
		// The detail item comes from the chart's current entry or from the list's current
		// ListItem. Any other source gives null and opens nothing.
		ResponseItem item = source instanceof ChartView ? ((ChartView) source).getCurrentEntry()
				: source instanceof ScrollList && ((ScrollList) source).getCurrentItem() instanceof ListItem ? ((ListItem) ((ScrollList) source).getCurrentItem()).item : null;
		if (item != null) ((DetailPage) app.getScreen("TextPage")).open(this, item);
		return true;
	}

	public Component getSource() { return dataItems.isEmpty() ? null : (Component) dataItems.firstElement(); }
	public Component getBalance() { return balance; }
	public void setParams(Params params) { navigation = params; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public int getMax() { return max; }
	public void setBusy(boolean busy) { setWaiting(busy); }
	public Widget getContent() { return form; }
	public static Image getPhoto(Screen page) { return page.photo; }
	public static void setPhoto(Screen page, Image photo) { page.photo = photo; }

	/**
	 * Both an empty and an unset key read as null.
	 */
	private String getKey(int index) { return keys[index] == null || keys[index].length() == 0 ? null : keys[index]; }
	public String getKeyOne() { return getKey(0); }
	public String getKeyTwo() { return getKey(1); }
	public String getKeyThree() { return getKey(2); }
	public String getKeyFour() { return getKey(3); }

	/** Fills the named list with the items. */
	public void fillList(String key, Vector items) {
		// The list is found by name anywhere in form and may be null.
		Transitions.dataHandler.handle(this, form.findComponent(key), items);
	}

	public void fillTable(String key, Vector items) { fillList(key, items); }
	public void fillCards(String key, Vector items) { fillList(key, items); }

	public void showEmpty() {
		app.showMessage("No items found.");
	}

	/** The data component after the first one. */
	public Component getSecondaryItem() {
		return dataItems.size() > 1 ? (Component) dataItems.elementAt(1) : null;
	}

	/**
	 * Replaces the data items in place, so the next createTask loads the new ones.
	 */
	public void setItems(Vector items) {
		dataItems.removeAllElements();
		for (int i = 0; i < items.size(); i++) dataItems.addElement(items.elementAt(i));
	}

	public Image getProfileImage() {
		for (int i = 0; i < components.size(); i++) {
			// Matches ImageCallback's "{key}" convention, so an image loaded under the key
			// ProfileImage is found here.
			if (((Component) components.elementAt(i)).getKey().equals("{ProfileImage}")) return ((Component) components.elementAt(i)).getImage();
		}
		return null;
	}

	/** A relative URL is taken from the base URL. */
	public String buildUrl(String url, String baseUrl) {
		return Strings.isUrl(url) || url.startsWith("/") ? url : baseUrl + url;
	}

	public String post(String data, String url) {
		try {
			return new HttpClient(app).post(buildUrl(url, baseUrl), data);
		} catch (Exception e) {
			// On failure the exception's message, which may be null, is returned in place of the
			// server's answer.
			return e.getMessage();
		}
	}
}
