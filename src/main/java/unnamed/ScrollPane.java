/*
 * Frames a TextView, forwards UP and DOWN to its scroll, and draws optional arrow images at the
 * right edge.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a text view that UP and DOWN scroll, with arrows.
 */
public final class ScrollPane extends Widget {
	private final Image up, down;
	private TextView content;

	public ScrollPane(String name, Image up, Image down, TextView content) {
		super(name);
		this.up = up;
		this.down = down;
		setContent(content);
	}

	public void setContent(TextView content) {
		this.content = content;
	}

	public boolean handleKey(int code, int type) {
		// Other keys, and steps past either end of the text, return false, so the key stays
		// unhandled.
		return (code == Canvas.UP || code == Canvas.DOWN) && content.scroll(code == Canvas.UP ? -1 : 1);
	}

	public void paint(Graphics g) {
		super.paint(g);
		content.setPosition(posX, posY);
		// The bounds are set on each paint, narrowed by the up arrow's width so the text wraps
		// clear of the arrows.
		content.setSize(width - (up == null ? 0 : up.getWidth()), height);
		content.paint(g);
		if (up != null) g.drawImage(up, posX + width, posY, Graphics.TOP | Graphics.RIGHT);
		if (down != null) g.drawImage(down, posX + width, posY + height, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
