/*
 * A ChartView with no labels and no child widgets, so keys always move its row selection; its row
 * count is its entry count.
 */
package unnamed;

/**
 * Rows of a feed.
 */
public final class FeedView extends ChartView {
	public FeedView(String name) {
		super(name, new String[0], new Widget[0]);
	}

	public int getRowCount() {
		return getEntryCount();
	}
}
