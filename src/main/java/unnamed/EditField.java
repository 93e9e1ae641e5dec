/*
 * A one-line text field drawn as a white box with a border. On FIRE it fires a type 5 event
 * carrying the current text, which is how an editor is opened; getMaxLength exposes the length
 * limit to whoever opens it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A text field edited in a text box; FIRE opens it.
 */
public class EditField extends Component {
	private int maxLength;

	public EditField(int maxLength) {
		this.maxLength = maxLength;
	}

	public final int getMaxLength() {
		return maxLength;
	}

	public boolean dispatchKey(int code, int type) {
		if (code != Canvas.FIRE) return false;
		fireEvent(new Event(this, 5, value));
		return true;
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(posX, posY, width, height);
		// The white fill comes before the base paint so the text sits on white; the border is
		// drawn after it so it stays on top.
		super.paint(g);
		g.setColor(color);
		g.drawRect(posX, posY, width - 1, height - 1);
	}
}
