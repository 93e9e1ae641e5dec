package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A line of text; a rendered label also carries its text as an image.
 */
public class Label extends Component {
	public Label(String text, boolean centered) {
		this.value = text;
		this.centered = centered;
		// Two pixels of padding on each side and one above and below; the rendered text is drawn
		// at (2, 1).
		setSize(font.stringWidth(text) + 4, font.getHeight() + 2);
	}

	public boolean isFocusable() {
		return false;
	}

	public Label(String text, boolean centered, boolean rendered) {
		this(text, centered);
		if (rendered) {
			image = Image.createImage(width, height);
			Graphics g = image.getGraphics();
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);
			g.setColor(color);
			g.drawString(text, 2, 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
