/*
 * Builds one ResponseItem for each element whose tag equals query, holding that element's
 * attributes and the non-empty text inside it, keyed by the tag the text sits in. parse reads the
 * string as UTF-8 with a pull parser and replaces the list that getItems returns.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the elements of one name from XML into response items: their
 * attributes and the texts of their child elements.
 */
public final class XmlHandler {
	private final String query;
	private final boolean trim;
	private Vector items = new Vector();

	public XmlHandler(String query, boolean trim) {
		this.query = query;
		this.trim = trim;
	}

	public void parse(String xml) {
		items = new Vector();
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
			ResponseItem item = null;
			// Every end tag clears this, so text between a closed child and the next start tag is
			// not stored.
			String tag = null;
			for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if (tag.equals(query)) {
						items.addElement(item = new ResponseItem());
						for (int i = 0; i < parser.getAttributeCount(); i++) item.values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
				} else if (e == XmlPullParser.TEXT && item != null && tag != null) {
					String text = trim ? parser.getText().trim() : parser.getText();
					if (text.length() > 0) item.values.put(tag, text);
				} else if (e == XmlPullParser.END_TAG) {
					if (parser.getName().equals(query)) item = null;
					tag = null;
				}
			}
		} catch (Exception e) {
			// On a parse error, the items read before it stay in the list.
			Event.log("@XmlHandler: " + e.toString());
		}
	}

	public Vector getItems() {
		return items;
	}
}
