package unnamed;

/**
 * Rows of quotes that can be fetched again from their URL.
 */
public final class StockItem extends ChartView {
	public StockItem(String name) {
		super(name, new String[0], new Widget[0]);
	}

	public int getItemCount() {
		return getEntryCount();
	}

	/** Fetches the quotes again. */
	public void refresh() {
		// Entries are replaced only after a successful fetch; on failure the old quotes stay.
		XmlHandler xml = new XmlHandler("item", true);
		try {
			new HttpClient(App.app).fetchXml(url, xml);
			setEntries(xml.getItems());
		} catch (Exception e) {
			Event.log(e.toString());
		}
	}
}
