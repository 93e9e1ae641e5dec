/*
 * Copies a list of ResponseItem objects into a page component. A ScrollList is cleared, its
 * selection is reset, and it is refilled with one ListItem per item. A ChartView takes the Vector
 * itself as its entries. Other component types are left unchanged, but the page is repainted in
 * every case.
 */
package unnamed;

import java.util.Vector;

/**
 * Fills the data components of a page from response items.
 */
public final class DataHandler {
	public void handle(Form form, Component c, Vector items) {
		if (c instanceof ScrollList) {
			ScrollList list = (ScrollList) c;
			list.clearItems();
			list.resetSelection(0);
			for (int i = 0; i < items.size(); i++) {
				ListItem item = new ListItem((ResponseItem) items.elementAt(i));
				// Each item gets an equal share of the list width, for example 240 px with 3
				// visible items gives 80 px each.
				item.setSize(list.getWidth() / list.getVisibleCount(), list.getHeight());
				if (!list.containsItem(item)) list.addItem(item);
			}
		} else if (c instanceof ChartView) {
			((ChartView) c).setEntries(items);
		}
		form.repaint();
	}
}
