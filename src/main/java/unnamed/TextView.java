/*
 * Word-wraps the component's value into lines that fit its width and paints them from a scroll
 * offset. lines is recomputed on every paint, scroll and height query, so it follows the current
 * value, width and font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into lines of the view's width.
 */
public final class TextView extends Component {
	private int offset;

	/** The text broken into lines that fit the width. */
	private Vector lines() {
		Vector lines = new Vector();
		// A width of 10 or less wraps at 200 pixels; any wider width keeps a 2-pixel margin on
		// each side.
		int w = width > 10 ? width - 4 : 200, start = 0, space = -1;
		for (int i = 0; i <= value.length(); i++) {
			if (i == value.length() || value.charAt(i) == '\n' || font.substringWidth(value, start, i - start) > w) {
				// An overflowing line breaks at its last space if one lies after the line's start;
				// otherwise it breaks before the character that overflowed. The space or newline
				// at the break is skipped, and i steps back so the loop resumes at the new start.
				int end = i < value.length() && value.charAt(i) != '\n' && space > start ? space : i;
				lines.addElement(value.substring(start, end));
				start = end < value.length() && (value.charAt(end) == ' ' || value.charAt(end) == '\n') ? end + 1 : end;
				i = start < value.length() ? start - 1 : start;
			} else if (value.charAt(i) == ' ') {
				space = i;
			}
		}
		return lines;
	}

	public int getTextHeight() {
		return lines().size() * font.getHeight();
	}

	public int getContentHeight() {
		return getTextHeight();
	}

	/** Scrolls the text by a number of lines. */
	public boolean scroll(int step) {
		int next = offset + step;
		// The offset stays between 0 and the last line. A refused step returns false and leaves
		// the view unchanged.
		if (next < 0 || next >= lines().size()) return false;
		offset = next;
		repaint();
		return true;
	}

	public void paint(Graphics g) {
		if (background != -1) {
			g.setColor(background);
			g.fillRect(posX, posY, width, height);
		}
		if (backgroundImage != null) g.drawImage(backgroundImage, posX, posY, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		g.setColor(color);
		Vector lines = lines();
		// A height of 0 draws every line from the offset onward.
		for (int i = offset, y = posY; i < lines.size() && (height == 0 || y < posY + height); i++, y += font.getHeight()) {
			g.drawString((String) lines.elementAt(i), posX + 2, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
