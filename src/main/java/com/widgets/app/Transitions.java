/*
 * The program's MIDlet. startApp builds the shared message box and id label, registers the home
 * and detail pages under their names, shows a loading screen that runs on its own thread, and
 * starts the scheduler. Pages are kept in a name-keyed table, and those that are Screens are also
 * kept in a list. show swaps the displayed page and pushes the page it replaces onto a history
 * stack, which back pops; current and history change together in those two methods. Soft-key
 * commands build the Help or Credits page on first use and then show it, go back, or return to
 * Home.
 */
package com.widgets.app;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.App;
import unnamed.DataHandler;
import unnamed.DetailPage;
import unnamed.Form;
import unnamed.HomeScreen;
import unnamed.Images;
import unnamed.Label;
import unnamed.LoadingScreen;
import unnamed.Message;
import unnamed.Scheduler;
import unnamed.Screen;
import unnamed.Settings;
import unnamed.TextView;
import unnamed.Transition;

/**
 * The portal of widget screens: keeps the screens, loads them from their templates,
 * shows them and goes back, opens URLs and shows messages.
 */
public final class Transitions extends MIDlet implements CommandListener {
	public static final DataHandler dataHandler = new DataHandler();
	public static final Transition slide = new Transition(true), fade = new Transition(false);
	/** The label with the id, and the message box. */
	public static Label sidebar;
	/**
	 * Created in startApp before any page is registered; each App page copies this object as its
	 * popup in its constructor.
	 */
	public static TextView overlay;
	private static final Config config = new Config();
	/**
	 * screens holds only the Screen pages, in registration order; history is a stack of earlier
	 * pages, with the top at the end.
	 */
	private final Vector screens = new Vector(), history = new Vector();
	/**
	 * Maps page name to page. Registering a second page under the same name replaces it here but
	 * adds another entry to screens.
	 */
	private final Hashtable forms = new Hashtable();
	private final Scheduler scheduler = new Scheduler();
	private final User user = new User();
	private Display display;
	/**
	 * The form last handed to the display; show compares against it to decide what goes into
	 * history.
	 */
	private Form current;

	public static final class Config {
		public boolean display = true, cacheImages = true;
	}

	public static final class User {
		/** The credits account, set when the profile is saved. */
		public String getCredits() {
			return Settings.get("Credits_Username");
		}
	}

	public Transitions() {
		// All three static references point at this one instance, so components and pages reach
		// the program through App.app.
		App.app = App.instance = App.transitions = this;
	}

	protected void startApp() {
		// startApp can run again after a pause; because display is set on the first run, later
		// calls return without rebuilding anything.
		if (display != null) return;
		display = Display.getDisplay(this);
		overlay = new TextView();
		overlay.setBackground(0xffffe0);
		overlay.setVisible(false);
		sidebar = new Label("", false);
		// Home must be registered before the sizing lines below, which read its canvas size
		// through getScreen("Home").
		register(new HomeScreen(this, "Home", "/res/templates/Home.xml"));
		register(new DetailPage(this));
		HomeScreen.preload();
		// The message box is the canvas width less 4 px on each side and three text lines tall, a
		// third of the way down. With a 240 px wide canvas and a 16 px font, it is 232 by 48 at x
		// 4.
		overlay.setSize(((App) getScreen("Home")).getWidth() - 8, 3 * overlay.getFont().getHeight());
		overlay.setPosition(4, ((App) getScreen("Home")).getHeight() / 3);
		// The id label starts a third of the way across and sits two label heights above the
		// bottom edge.
		sidebar.setPosition(((App) getScreen("Home")).getWidth() / 3, ((App) getScreen("Home")).getHeight() - 2 * sidebar.getHeight());
		LoadingScreen splash = new LoadingScreen(this, "Transitions", null, Images.load("/res/images/splash.png", true), "Home", 0);
		// Assigning current to the splash page keeps it out of history, because show never pushes
		// a LoadingScreen.
		display.setCurrent(current = splash);
		new Thread(splash).start();
		scheduler.start(this, sidebar);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		scheduler.cancel();
	}

	public static String getProperty(String key) {
		return App.app.getAppProperty(key);
	}

	public static Config getConfig() { return config; }
	public User getUser() { return user; }
	public Display getDisplay() { return display; }
	public Scheduler getScheduler() { return scheduler; }
	public Vector getScreens() { return screens; }

	private void register(Form form) {
		forms.put(form.getName(), form);
		if (form instanceof Screen) screens.addElement(form);
	}

	public Form getScreen(String name) {
		return (Form) forms.get(name);
	}

	public Form findForm(String name) {
		return getScreen(name);
	}

	/** Loads a screen from its template, once. */
	public void loadScreen(String name, String url, String baseUrl, String[] keys, String[] values, CommandListener listener, int color, int level) {
		// Builds the page only once. Later calls with other arguments are ignored. A null listener
		// makes this MIDlet the page's command listener.
		if (getScreen(name) == null) register(new Screen(this, name, url, baseUrl, keys, values, color, level, listener == null ? this : listener));
	}

	public void addForm(String name, String url, String baseUrl, String[] keys, String[] values, CommandListener listener, int color, int level) {
		loadScreen(name, url, baseUrl, keys, values, listener, color, level);
	}

	public void activate(String name) {
		((Screen) getScreen(name)).bindListeners();
	}

	/** Shows a page; remembered, the page shown before is where back returns. */
	public void show(Form form, boolean remember) {
		// Pushes nothing when remember is false, when the same page is shown again, or when
		// leaving a loading screen, so back never returns to the splash. For example, Home to Help
		// pushes Home, and Help to Help pushes nothing.
		if (remember && current != null && current != form && !(current instanceof LoadingScreen)) history.addElement(current);
		display.setCurrent(current = form);
	}

	public void showForm(Form form, boolean remember) {
		show(form, remember);
	}

	public void showScreen(String name) {
		show(getScreen(name), true);
	}

	public void show(String name) {
		showScreen(name);
	}

	public void back() {
		// With nothing to go back to, the current page stays. Otherwise the top page is popped and
		// shown without being pushed again, so repeated back walks down the stack.
		if (history.isEmpty()) return;
		current = (Form) history.lastElement();
		history.removeElementAt(history.size() - 1);
		display.setCurrent(current);
	}

	/** Asks the phone to open the URL; leaves when it must and exit is asked. */
	public void open(String url, boolean exit) {
		try {
			// platformRequest returns true when the MIDlet must exit before the request can be
			// handled; only then, and only when exit is asked for, does the program end.
			if (platformRequest(url) && exit) notifyDestroyed();
		} catch (ConnectionNotFoundException e) {
			// An unsupported URL is reported in the message box instead of being thrown.
			showError("Sorry, " + url + " cannot be opened.");
		}
	}

	/** Shows the text in the message box until the next key. */
	public void showMessage(String text) {
		// The box is drawn by whichever App page is current and is hidden again by App.handleKey
		// on the next key.
		overlay.setValue(text);
		overlay.setVisible(true);
		if (current != null) current.repaint();
	}

	public void showMessage(Message message) { showMessage(message.getText()); }
	public void alert(String text) { showMessage(text); }
	public void showError(String text) { showMessage(text); }

	public void commandAction(Command c, Displayable d) {
		// Commands are matched by identity against the shared Command objects in App.
		if (c == App.creditsItem) {
			// Credits loads its template over the network, while Help below reads it from the jar;
			// both are built once and pushed onto history when shown.
			loadScreen("Credits", "http://apps.example/m/credits/res/templates/Credits.xml", null, new String[0], new String[0], null, 8696819, 1);
			show(getScreen("Credits"), true);
		} else if (c == App.backCommand) {
			back();
		} else if (c == App.helpCommand) {
			loadScreen("Help", "/res/templates/Help.xml", null, new String[0], new String[0], null, 8696819, 1);
			show(getScreen("Help"), true);
		} else if (c == App.homeCommand) {
			showScreen("Home");
		}
	}
}
