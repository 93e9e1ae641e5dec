/*
 * A list row that draws its response item's first two fields, title and text, as two lines inside
 * a box framed in the highlight colour when focused; a background of -1 paints white.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a list showing the fields of a response item.
 */
public final class ListItem extends Component {
	final ResponseItem item;

	public ListItem(ResponseItem item) {
		this.item = item;
	}

	/**
	 * The index picks a name from ResponseItem.FIELDS, so 0 reads the title and 1 the text; a
	 * missing field reads as empty text.
	 */
	public String getField(int index) {
		return item.get(ResponseItem.FIELDS[index]);
	}

	public void paint(Graphics g) {
		g.setColor(background == -1 ? 0xffffff : background);
		g.fillRect(posX, posY, width, height);
		g.setColor(focused ? highlightColor : color);
		g.drawRect(posX, posY, width - 1, height - 1);
		g.setFont(font);
		g.drawString(getField(0), posX + 2, posY + 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(getField(1), posX + 2, posY + 2 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}
}
