/*
 * Base drawn element: it holds a box, a text value, an optional image and colours, and paints them
 * inside its box. Events go to its own listener, or else bubble up through parent widgets.
 * setValue and setImage ask the current canvas to repaint. Top-level positions are absolute, and
 * App adds one parent's position for a child.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The base of every drawn part of a page.
 */
public class Component {
	protected int posX, posY, width, height, margin = 1;
	protected String name = "", key = "", value = "", link = "", url = "", imageUrl = "", title = "";
	protected Image image, backgroundImage;
	/**
	 * A background of -1 means no fill is drawn.
	 */
	protected int color = 0x000000, background = -1, highlightColor = 0x84b3f3;
	protected boolean visible = true, focused, active = true, bold, centered, stretched;
	protected Widget parent;
	protected ActionListener listener;
	protected Font font = Font.getDefaultFont();

	public int getX() { return posX; }
	public int getY() { return posY; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public void setPosition(int x, int y) { posX = x; posY = y; }
	public void setSize(int w, int h) { width = w; height = h; }
	public String getName() { return name; }
	public String getKey() { return key; }
	public String getValue() { return value; }
	/**
	 * Null is stored as an empty string, so the length checks in paint never meet null.
	 */
	public void setValue(String value) { this.value = value == null ? "" : value; repaint(); }
	public void setText(String text) { setValue(text); }
	public String getTitle() { return title; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getImageUrl() { return imageUrl; }
	public Image getImage() { return image; }
	public void setImage(Image image) { this.image = image; repaint(); }
	/**
	 * Only the first image is used; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public void setImages(Image[] images) { setImage(images[0]); }
	public void setColor(int color) { this.color = color; }
	public void setTextColor(int color) { this.color = color; }
	public void setBackground(int color) { background = color; }
	public void setFillColor(int color) { background = color; }
	public void setHighlightColor(int color) { highlightColor = color; }
	public void setBackgroundImage(Image image) { backgroundImage = image; }
	public void setStretched(boolean stretched) { this.stretched = stretched; }
	/**
	 * Replaces any earlier font with the medium system font in the chosen style.
	 */
	public void setBold(boolean bold) { this.bold = bold; font = Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM); }
	public void setCentered(boolean centered) { this.centered = centered; }
	public Font getFont() { return font; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isFocused() { return focused; }
	public void setFocused(boolean focused) { this.focused = focused; }
	public void setActive(boolean active) { this.active = active; }
	public boolean isFocusable() { return active; }
	public void setParent(Widget parent) { this.parent = parent; }
	public void setListener(ActionListener listener) { this.listener = listener; }
	public int getContentHeight() { return height; }

	/** Drops the shown data before the component is loaded again. */
	public void load() { setValue(""); }

	public boolean containsItem(Component item) { return item == this; }

	/** Hands an event to the listener, or else up to the parent. */
	public void fireEvent(Event e) {
		// The listener wins, and the parent is tried only when there is none; with neither, the
		// event is dropped.
		if (listener != null) {
			listener.handleEvent(e);
		} else if (parent != null) {
			parent.fireEvent(e);
		}
	}

	public void repaint() {
		// Repaints whichever canvas is currently displayed, which need not be the page that owns
		// this component; it does nothing before the program exists or when a non-canvas screen is
		// shown.
		if (App.app != null && App.app.getDisplay().getCurrent() instanceof Canvas) ((Canvas) App.app.getDisplay().getCurrent()).repaint();
	}

	public boolean handleKey(int code, int type) { return false; }

	/** FIRE selects the component. */
	public boolean dispatchKey(int code, int type) {
		if (code != Canvas.FIRE) return false;
		fireEvent(new Event(this, 1, value));
		return true;
	}

	public boolean onPress(int x, int y) { return false; }
	public boolean onRelease(int x, int y) { return false; }
	public boolean onDrag(int x, int y) { return false; }

	public final void draw(Graphics g) { paint(g); }

	public void paint(Graphics g) {
		if (background != -1) {
			g.setColor(background);
			g.fillRect(posX, posY, width, height);
		}
		if (backgroundImage != null) g.drawImage(backgroundImage, posX, posY, Graphics.TOP | Graphics.LEFT);
		int x = posX + 2;
		if (image != null) {
			// With the text centred or absent, the image is centred in the box. Otherwise it sits
			// at posX plus 2, and the text moves right by the image width plus 2; with posX 0 and
			// a 16 px image, the text starts at x 20.
			g.drawImage(image, centered || value.length() == 0 ? posX + width / 2 : x, posY + height / 2, (centered || value.length() == 0 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.VCENTER);
			x += value.length() == 0 ? 0 : image.getWidth() + 2;
		}
		if (value.length() > 0) {
			g.setFont(font);
			g.setColor(focused ? highlightColor : color);
			// The text's top is placed at posY + (height - font height) / 2, which centres it
			// vertically.
			g.drawString(value, centered ? posX + width / 2 : x, posY + (height - font.getHeight()) / 2, (centered ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
		}
		if (focused) {
			g.setColor(highlightColor);
			g.drawRect(posX, posY, width - 1, height - 1);
		}
	}
}
