/*
 * Shows a full-screen map image. Center, zoom-in and zoom-out buttons sit over it, with a title
 * bar on top and an optional text strip above the footer. submit sets the title and text and
 * starts a MapLoader. The loader uses the static accessors at the bottom to store the image URL
 * and result and to reach the tile. Each button rewrites the zoom number inside the stored URL and
 * fetches the new image synchronously on the event thread. sizeChanged repeats the constructor's
 * size and position math, and run repaints every 100 ms until an exception stops it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.widgets.app.Transitions;

public final class MapPage extends App implements ActionListener, Runnable {
    private int index;
    /**
     * Returned by submit and written by MapLoader through setResult.
     */
    private String result;
    private ScrollPane scrollBar;
    private TextView textView;
    private Panel panel;
    private Component title;
    private ImageLabel tile;
    private ImageLabel downloading;
    private Button resetButton;
    private Button decZoomButton;
    private Button zoomButton;
    /**
     * Set by MapLoader. The zoom handlers need it to contain "zoom=" followed later by "&size",
     * with only the number between them.
     */
    private String imageUrl;

    public MapPage(Transitions transitions, String name, ActionListener listener) {
        super(transitions, name);
        new Vector();
        new Vector();
        index = 0;
        result = "";
        imageUrl = "";
        setBackgroundColor(0xffffff);
        setLeftCommand("");
        setRightCommand("");
        // A dark full-screen label added first, so every later component is added after it.
        downloading = new ImageLabel("", false);
        downloading.setFillColor(0x101010);
        downloading.setSize(screenWidth(), screenHeight());
        downloading.setPosition(0, 0);
        add(downloading);
        panel = null;
        tile = new ImageLabel("", true);
        // The tile is 3 pixels wider than the screen and shifted 3 pixels left, covering the area
        // from the top down to the footer.
        tile.setSize(screenWidth() + 3, footer.getY());
        tile.setPosition(-3, 0);
        textView = new TextView();
        textView.setText("...");
        textView.setTextColor(0xf0f0f0);
        textView.setBackgroundImage(ImageLoader.load("/res/images/black.png", true));
        textView.setStretched(true);
        scrollBar = new ScrollPane("", ImageLoader.load("/res/scroll_up.png", true), ImageLoader.load("/res/scroll_down.png", true), textView);
        // The text strip is four font lines tall, and its bottom sits one pixel below the footer's
        // top. For example, font 14 and footer y 300 give height 56 at y 245.
        scrollBar.setSize(screenWidth(), font.getHeight() << 2);
        scrollBar.setPosition(0, (footer.getY() - scrollBar.getHeight()) + 1);
        resetButton = new Button("");
        resetButton.setHighlightColor(0x84b3f3);
        resetButton.setImage(ImageLoader.load("/res/images/center.png", true));
        resetButton.setSize(ImageLoader.load("/res/images/center.png", true).getWidth(), ImageLoader.load("/res/images/center.png", true).getHeight());
        // The center button sits below the title bar (height 5 + h/20) with an extra h/60 gap. For
        // example, h = 320 gives y = 5 + 16 + 5 = 26.
        resetButton.setPosition(5, 5 + screenHeight() / 20 + screenHeight() / 60);
        decZoomButton = new Button("");
        decZoomButton.setHighlightColor(0x84b3f3);
        decZoomButton.setImage(ImageLoader.load("/res/images/zoomout.png", true));
        decZoomButton.setSize(ImageLoader.load("/res/images/zoomout.png", true).getWidth(), ImageLoader.load("/res/images/zoomout.png", true).getHeight());
        // Zoom-out sits just above the text strip, with a displayHeight/60 gap. Zoom-in is stacked
        // directly on top of zoom-out.
        decZoomButton.setPosition(5, scrollBar.getY() - decZoomButton.getHeight() - displayHeight / 60);
        zoomButton = new Button("");
        zoomButton.setHighlightColor(0x84b3f3);
        zoomButton.setImage(ImageLoader.load("/res/images/zoomin.png", true));
        zoomButton.setSize(ImageLoader.load("/res/images/zoomin.png", true).getWidth(), ImageLoader.load("/res/images/zoomin.png", true).getHeight());
        zoomButton.setPosition(5, decZoomButton.getY() - zoomButton.getHeight());
        tile.setImages(new Image[] {
            ImageLoader.load("/res/downloading.png", true)
        });
        tile.setStretched(true);
        add(tile);
        add(resetButton);
        add(zoomButton);
        add(decZoomButton);
        add(scrollBar);
        scrollBar.setActive(true);
        focus(scrollBar);
        title = new ImageLabel(name, false);
        title.setBackgroundImage(ImageLoader.load("/res/images/black.png", Transitions.getConfig().cacheImages));
        title.setStretched(true);
        title.setTextColor(0xeeeeee);
        title.setBold(true);
        title.setCentered(true);
        title.setSize(screenWidth(), 5 + screenHeight() / 20);
        title.setPosition(0, 0);
        add(title);
        add(header);
        add(footer);
        add(overlay);
    }

    /**
     * Only the first title and text are used, and zoom is not read. Button listeners are attached
     * here, so the buttons do nothing before the first submit. An empty text removes the strip.
     * The loader runs asynchronously, so the returned value is whatever result holds when the
     * thread starts, not what the loader later sets.
     */
    public final Object submit(String[] titles, String[] texts, String[] locations, int zoom) {
        resetButton.setListener(this);
        decZoomButton.setListener(this);
        zoomButton.setListener(this);
        title.setText(titles[0]);
        if (texts[0].length() == 0) remove(scrollBar);
        else {
            textView.setText(texts[0]);
        }
        new MapLoader(this, locations, transitions).start();
        return result;
    }

    /**
     * Mirrors the constructor's layout so the controls follow a rotation. Changes to one must be
     * copied to the other.
     */
    public final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        downloading.setSize(screenWidth(), screenHeight());
        tile.setSize(screenWidth() + 3, footer.getY());
        scrollBar.setSize(screenWidth(), font.getHeight() << 2);
        scrollBar.setPosition(0, (footer.getY() - scrollBar.getHeight()) + 1);
        resetButton.setSize(ImageLoader.load("/res/images/center.png", true).getWidth(), ImageLoader.load("/res/images/center.png", true).getHeight());
        resetButton.setPosition(5, 5 + screenHeight() / 20 + screenHeight() / 60);
        decZoomButton.setSize(ImageLoader.load("/res/images/zoomout.png", true).getWidth(), ImageLoader.load("/res/images/zoomout.png", true).getHeight());
        decZoomButton.setPosition(5, scrollBar.getY() - decZoomButton.getHeight() - displayHeight / 60);
        zoomButton.setSize(ImageLoader.load("/res/images/zoomin.png", true).getWidth(), ImageLoader.load("/res/images/zoomin.png", true).getHeight());
        zoomButton.setPosition(5, decZoomButton.getY() - zoomButton.getHeight());
        title.setSize(screenWidth(), 5 + screenHeight() / 20);
    }

    public final void focusChanged(int index) {
        super.focusChanged(index);
    }

    public final boolean handleEvent(Event event) {
        // Only events of type 1 whose source is a Button are handled, and handleEvent always
        // returns false.
        if (event.getType() == 1 && (event.getSource() instanceof Button)) {
            Button button = (Button) event.getSource();
            if (button == resetButton) {
                // Parses the number between "zoom=" and "&size". For example,
                // "...zoom=12&size=..." gives 12, and the center button then rewrites it to
                // "zoom=13".
                int zoom = Integer.parseInt(imageUrl.substring(5 + imageUrl.indexOf("zoom="), imageUrl.indexOf("&size")));
                imageUrl = Strings.replace(imageUrl, (new StringBuffer()).append("zoom=").append(zoom).toString(), "zoom=13");
                try {
                    // The URL is already updated before this fetch. If the fetch fails, the
                    // exception is ignored and the old tile stays while later zooms start from the
                    // new number.
                    InputStream is = HttpClient.openStream(imageUrl);
                    Image image = Image.createImage(is);
                    is.close();
                    if (image != null) tile.setImages(new Image[] {
                            image
                        });
                }
                catch (Exception e) { }
            }
            if (button == zoomButton) {
                int zoom = Integer.parseInt(imageUrl.substring(5 + imageUrl.indexOf("zoom="), imageUrl.indexOf("&size")));
                // Zoom-in turns "zoom=12" into "zoom=13". No upper or lower bound is applied in
                // either direction.
                imageUrl = Strings.replace(imageUrl, (new StringBuffer()).append("zoom=").append(zoom).toString(), (new StringBuffer()).append("zoom=").append(zoom + 1).toString());
                try {
                    InputStream is = HttpClient.openStream(imageUrl);
                    Image image = Image.createImage(is);
                    is.close();
                    if (image != null) tile.setImages(new Image[] {
                            image
                        });
                }
                catch (Exception e) { }
            }
            if (button == decZoomButton) {
                int zoom = Integer.parseInt(imageUrl.substring(5 + imageUrl.indexOf("zoom="), imageUrl.indexOf("&size")));
                imageUrl = Strings.replace(imageUrl, (new StringBuffer()).append("zoom=").append(zoom).toString(), (new StringBuffer()).append("zoom=").append(zoom - 1).toString());
                try {
                    InputStream is = HttpClient.openStream(imageUrl);
                    Image image = Image.createImage(is);
                    is.close();
                    if (image != null) tile.setImages(new Image[] {
                            image
                        });
                }
                catch (Exception e) { }
            }
        }
        return false;
    }

    public final void handleCommand(String command) {
        // Every command clears the tile image first. "cancel" and "clear" reset the soft keys, and
        // any other command switches to the "TextPage" screen.
        tile.setImage(null);
        if (command.equals("cancel")) {
            setLeftCommand("menu");
            setRightCommand("");
            remove(null);
        } else if (command.equals("clear")) {
            setLeftCommand("menu");
            setRightCommand("");
            remove(null);
        } else {
            transitions.show("TextPage");
        }
    }

    public final void run() {
        try {
            do {
                refresh();
                // wait needs this object's monitor. A notify on the page would end the 100 ms
                // pause early.
                synchronized (this) {
                    wait(100L);
                }
            }
            while (true);
        }
        catch (Exception e) {
            Event.log(e.toString());
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Popup and overlay are drawn after the base paint, so they are drawn over the map.
        if (contains(popup)) popup.draw(g);
        if (contains(overlay)) overlay.draw(g);
    }

    // Accessors used by MapLoader.
    static String setImageUrl(MapPage page, String imageUrl) {
        page.imageUrl = imageUrl;
        return imageUrl;
    }

    static ImageLabel getTile(MapPage page) {
        return page.tile;
    }

    static String getImageUrl(MapPage page) {
        return page.imageUrl;
    }

    static String setResult(MapPage page, String result) {
        page.result = result;
        return result;
    }

    static String getResult(MapPage page) {
        return page.result;
    }

}
