/*
 * A widget that holds labelled child widgets and, separately, a list of ResponseItem rows drawn as
 * title plus text from its top edge down. Each label is drawn at its child's y offset. With
 * children, keys go to the Widget handling. Without children, UP and DOWN move a selection and
 * slide a window of rows starting at first so the selected row stays in view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Labelled widgets, and rows of response items of which one is selected.
 */
public class ChartView extends Widget {
	private final String[] labels;
	protected Vector entries = new Vector();
	/**
	 * count caps the rows drawn; 100 applies until setRange is called.
	 */
	private int selected, first, count = 100;

	public ChartView(String name, String[] labels, Widget[] widgets) {
		super(name);
		this.labels = labels;
		for (int i = 0; i < widgets.length; i++) add(widgets[i]);
	}

	public void setEntries(Vector entries) {
		this.entries = entries;
		// Resets the selection to the first entry but keeps first, the top row of the window.
		selected = 0;
		repaint();
	}

	public int getEntryCount() {
		return entries.size();
	}

	public ResponseItem getCurrentEntry() {
		return selected < entries.size() ? (ResponseItem) entries.elementAt(selected) : null;
	}

	/** Shows count rows from the first one. */
	public void setRange(int first, int count) {
		this.first = first;
		this.count = count;
	}

	public void setContentSize(int w, int h) {
		setSize(w, h);
	}

	public void setContentPosition(int x, int y) {
		setPosition(x, y);
	}

	/** Focuses one of the widgets and shows the rows from an entry on. */
	public void select(int widget, int entry) {
		focusedChild = (Component) children.elementAt(widget);
		first = entry;
	}

	public boolean handleKey(int code, int type) {
		if (!children.isEmpty()) return super.handleKey(code, type);
		int next = selected + (code == Canvas.UP ? -1 : code == Canvas.DOWN ? 1 : 0);
		if (next == selected || next < 0 || next >= entries.size()) return false;
		selected = next;
		// Visible rows are min(count, height / font height), at least 1. With height 60 and a 15
		// px font that gives 4 rows, so moving to row 4 while first is 0 sets first to 1.
		int rows = Math.max(1, Math.min(count, height / font.getHeight()));
		if (selected < first) first = selected;
		else if (selected >= first + rows) first = selected - rows + 1;
		repaint();
		return true;
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(font);
		int h = font.getHeight(), y = posY;
		for (int i = 0; i < labels.length && i < children.size(); i++) {
			g.setColor(color);
			g.drawString(labels[i], posX + 2, posY + ((Component) children.elementAt(i)).getY(), Graphics.TOP | Graphics.LEFT);
		}
		// Drawing stops at the last entry, after count rows, or when the next row would pass the
		// bottom edge.
		for (int i = first; i < entries.size() && i < first + count && y + h <= posY + height; i++, y += h) {
			ResponseItem e = (ResponseItem) entries.elementAt(i);
			// Only the selected row is highlighted, and only while the view has the focus.
			g.setColor(focused && i == selected ? highlightColor : color);
			g.drawString(e.getTitle() + " " + e.getText(), posX + 2, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
