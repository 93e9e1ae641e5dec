package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.CommandUI;

/** Runs the MIDlet headless in MicroEmulator, once per test JVM, and drives it as a user would. */
public final class Emulator {
    /**
     * The MIDlet class can be overridden with -Demulator.midlet.
     */
    static final String MIDLET = System.getProperty("emulator.midlet", "com.widgets.app.Transitions");
    static final String JAD = "src/jad/transitions.jad";
    static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
    private static MIDlet midlet;
    /** URLs given to MIDlet.platformRequest (Headless logs them from another thread and returns false). */
    public static final CopyOnWriteArrayList<String> platformRequests = new CopyOnWriteArrayList<>();

    public interface Task { void run() throws Exception; }

    /**
     * Synchronized and cached, so the MIDlet starts once per JVM and every later call returns it.
     */
    public static synchronized MIDlet midlet() {
        if (midlet != null) return midlet;
        // The path is relative to the working directory; this fails before anything is started.
        if (!new File(JAD).isFile()) throw new IllegalStateException("no " + new File(JAD).getAbsolutePath());
        // The server and the proxy properties come first, so the MIDlet's first HTTP request
        // already goes through the proxy.
        startServer();
        // Registered before start, so platform requests made during startApp are recorded too.
        Message.addListener((level, title, text, t) -> {
            if (text != null && text.startsWith(REQUEST)) platformRequests.add(text.substring(REQUEST.length()));
        });
        // Returns once startApp() has returned; record stores are kept in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", JAD, MIDLET});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals(MIDLET)) throw new IllegalStateException("not started: " + m);
        midlet = m;
        // startApp has returned, but a Displayable may not be current yet.
        waitFor("a current Displayable", () -> current() != null);
        return midlet;
    }

    /** The version file that the stubs/ server answers version.txt from. */
    public static final File VERSION = new File("target/version.txt");

    /** Starts the stubs/ server on a free port and sends all HTTP through it as the proxy. */
    private static void startServer() {
        // Port 0 picks a free port. The socket is closed before the server is started, so the
        // server can bind it.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            // Reset on every start, because TimedTest writes a newer version into this file.
            java.nio.file.Files.write(VERSION.toPath(), "1.0.0".getBytes());
            String port = "" + s.getLocalPort();
            s.close();
            // Found by name in the default package and started through its main with the port and
            // the version file.
            Class.forName("PortalServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {port, VERSION.getPath()});
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the Home screen, once the splash is over. */
    public static HomeScreen home() {
        // midlet() starts the MIDlet if needed. While the splash is current, Home is not shown
        // yet.
        waitFor("Home", () -> midlet() != null && App.app.getScreen("Home") != null && !(current() instanceof LoadingScreen));
        HomeScreen home = (HomeScreen) App.app.getScreen("Home");
        onEventThread(() -> App.app.show(home, false));
        waitFor("Home shown", () -> current() == home);
        return home;
    }

    /** Focuses the Home item or field of this value or name and presses FIRE. */
    public static void choose(String name) {
        HomeScreen home = home();
        for (Object c : home.components) {
            // Matches either the value or the name; the first matching component wins.
            if (name.equals(((Component) c).getValue()) || name.equals(((Component) c).getName())) {
                fire(home, (Component) c);
                return;
            }
        }
        throw new AssertionError("no " + name + " on Home");
    }

    public static Screen screen(String name) {
        return (Screen) App.app.getScreen(name);
    }

    /** Focuses the component of the page and presses FIRE. */
    public static void fire(App page, Component c) {
        onEventThread(() -> page.focus(c));
        key(Canvas.FIRE);
    }

    public static DisplayAccess display() { return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess(); }

    public static Displayable current() { return Display.getDisplay(midlet()).getCurrent(); }

    /** Presses and releases, on the current Canvas, the key of a game action (Canvas.FIRE, UP, DOWN, ...). */
    public static void key(int gameAction) {
        // The key code comes from the current Canvas because each device maps game actions to its
        // own codes. This fails when the current Displayable is not a Canvas.
        press(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Presses and releases a key code, such as -6 and -7 for the left and right soft keys. */
    public static void press(int code) {
        Canvas c = (Canvas) current();
        // Press and release run in one task, so no other event runs between them.
        onEventThread(() -> { call(c, "keyPressed", code); call(c, "keyReleased", code); });
    }

    public static void tap(int x, int y) {
        Canvas c = (Canvas) current();
        onEventThread(() -> { call(c, "pointerPressed", x, y); call(c, "pointerReleased", x, y); });
    }

    /** Fires the command with this label of the current Displayable through its CommandListener. */
    public static void command(String label) {
        Displayable d = current();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            // Uses d, the Displayable read before the lookup, as the source of the command.
            if (label.equals(c.getLabel())) { onEventThread(() -> display().commandAction(c, d)); return; }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** The colours of a component painted on a white image of this size, row after row. */
    public static int[] paint(Component c, int width, int height) {
        Image image = Image.createImage(width, height);
        onEventThread(() -> c.paint(image.getGraphics()));
        // Row-major: the pixel (x, y) is at y * width + x.
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        // Drops the alpha byte, so colours compare as 0xRRGGBB.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    public static void waitFor(String what, BooleanSupplier condition) { waitFor(what, 10000, condition); }
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The message names the current Displayable to show where the app was stuck.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + ", current: " + current());
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }


    /** Runs the task on the event thread after the events queued before it, and rethrows what it threw
     *  (uncaught there, it would kill MicroEmulator's event thread for the rest of the JVM). */
    public static void onEventThread(Task task) {
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(() -> {
            // Unwraps the InvocationTargetException from a reflected call, so the real cause is
            // reported.
            try { task.run(); } catch (Throwable t) { thrown[0] = t instanceof InvocationTargetException ? t.getCause() : t; }
            done.countDown();
        });
        try { if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event thread busy or dead"); } catch (InterruptedException e) { throw new AssertionError(e); }
        if (thrown[0] != null) throw new AssertionError("on the event thread: " + thrown[0], thrown[0]);
    }

    private static void call(Canvas c, String name, Object... ints) throws Exception { // protected in Canvas
        // Key methods take one int, pointer methods two. invoke still runs a subclass's override
        // of the Canvas method.
        Method m = Canvas.class.getDeclaredMethod(name, ints.length == 1 ? new Class<?>[] {int.class} : new Class<?>[] {int.class, int.class});
        m.setAccessible(true);
        m.invoke(c, ints);
    }
}
