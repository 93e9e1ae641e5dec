/*
 * Fills each component of a form from a matching URL template, pairing templates and items by
 * index. Each template has the form's stored credentials substituted in. It is then fetched as
 * XML, turned into a timestamp, loaded as an image, or fetched as a page and scraped, depending on
 * the component's type and the URL's shape. XML results go to the shared data handler, and other
 * results go to the listener's onResponse. The listener, cast to App, gets loading and waiting
 * flags around the work. Stored credentials are cleared on fetch failures and "could not login"
 * replies. A failure on one item is logged and the loop moves on to the next.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.widgets.app.Transitions;

public final class RequestTask extends Task {
    private Form listener;
    private String query;
    private Transitions app;
    private Vector items;
    private Vector templates;
    private Vector responseItems;

    public RequestTask(Transitions app, Form listener, String query, Vector items, Vector templates) {
        this.app = app;
        this.listener = listener;
        this.query = query;
        this.items = items;
        this.templates = templates;
        responseItems = new Vector();
    }

    public final void run() {
        HttpClient client;
        int count;
        try {
            // With no templates the flags are cleared at once. The loop then does nothing and the
            // flags are cleared again at the end.
            if ((count = templates.size()) == 0) {
            	((App)this.listener).setLoading(false);
                ((App)this.listener).setWaiting(false);
            }
            client = new HttpClient(app);
            // Every template index must have an item at the same index. A missing item throws
            // inside the per-item handler and is only logged.
            for (int i = 0; i < count; i++) {
            	((App)this.listener).setLoading(true);
                try {
                    Component cItem = (Component)items.elementAt(i);
                    // The waiting indicator appears only when the target component is still empty.
                    // Components that already hold data refresh under the loading indicator alone.
                    if (((cItem instanceof StockItem)) && (((StockItem)cItem).getItemCount() == 0)) {
                    	((App)this.listener).setWaiting(true);
                    }
                    if (((cItem instanceof ChartView)) && (((ChartView)cItem).getEntryCount() == 0)) {
                    	((App)this.listener).setWaiting(true);
                    }
                    if (((cItem instanceof FeedView)) && (((FeedView)cItem).getRowCount() == 0)) {
                    	((App)this.listener).setWaiting(true);
                    }
                    if (((cItem instanceof ScrollList)) && (((ScrollList)cItem).getItemCount() == 0)) {
                    	((App)this.listener).setWaiting(true);
                    }
                    // A fresh parser per item means getItems later returns only this item's
                    // response.
                    XmlHandler xml = new XmlHandler(query, true);
                    String url = (templates.elementAt(i)).toString();
                    Object response;
                    // Credentials are keyed by form name. For example, a form named "Mail" reads
                    // "Mail_Username" and "Mail_Password".
                    HttpClient.setCredentials(Settings.get((new StringBuffer()).append(this.listener.getName()).append("_Username").toString()), Settings.get((new StringBuffer()).append(this.listener.getName()).append("_Password").toString()));
                    // A placeholder is replaced only when it starts after index 1.
                    if (url.indexOf("{uname}") > 1) url = Strings.replace(url, "{uname}", Settings.get((new StringBuffer()).append(this.listener.getName()).append("_Username").toString()));
                    if (url.indexOf("{passwd}") > 1) url = Strings.replace(url, "{passwd}", Settings.get((new StringBuffer()).append(this.listener.getName()).append("_Password").toString()));
                    // These components are filled from XML responses.
                    if ((cItem instanceof StockItem) || (cItem instanceof ScrollList) || (cItem instanceof ChartView) || (cItem instanceof FeedView)) {
                        try {
                            // On an IOException the form's credentials and this item's cache entry
                            // are cleared. The message is shown unless it mentions an HTTP 500
                            // response. The message string then follows the XML branch below,
                            // using whatever the parser holds.
                            response = client.fetchXml(url, xml);
                        } catch (IOException e) {
                            Settings.set((new StringBuffer()).append(this.listener.getName()).append("_Username").toString(), "");
                            Settings.set((new StringBuffer()).append(this.listener.getName()).append("_Password").toString(), "");
                            new CacheStore();
                            CacheStore.remove((new StringBuffer()).append(this.listener.getName()).append("_").append(cItem.getName()).toString());
                            Event.log(e.getMessage());
                            response = " Weather could not connect. Please check network or airtime.";
                            if (e.getMessage().indexOf("HTTP response code: 500 ") == -1) {
                            	app.showError(response.toString());
                            }
                        }
                    } else if (url.indexOf("now()") >=0) {
                        // The URL itself, with "now()" replaced by the current time, becomes the
                        // response; nothing is fetched.
                        response = Strings.replace(url, "now()", Clock.now());
                    } else if ((url.endsWith(".png")) || (url.endsWith(".jpg")) || (url.endsWith(".jpeg")) || (url.indexOf("maps")>=0)) {
                        new ImageLoader();
                        // URLs ending in an image extension or containing "maps" are loaded as an
                        // Image rather than text.
                        response = ImageLoader.load(url, Transitions.getConfig().cacheImages);
                    } else {
                        try {
                            response = client.fetch(url);
                        } catch (IOException e) {
                            // A failed plain fetch becomes an empty string, which then falls
                            // through to cleaning and onResponse.
                            response = "";
                        }
                        String str;
                        if (response.toString().indexOf("a href=") > 0) {
                            str = response.toString().substring(response.toString().indexOf("a href=\"http://") + 8, response.toString().length());
                            str = str.substring(0, str.indexOf("\">") > 0 ? str.indexOf("\">") : str.length());
                            cItem.setLink(str);
                        }
                        if (response.toString().indexOf("img src=") > 0) {
                            str = response.toString().substring(response.toString().indexOf("img src=\"http://") + 9, response.toString().length());
                            str = str.substring(0, str.indexOf("\"") > 0 ? str.indexOf("\"") : str.length());
                            response = (new StringBuffer()).append(str).append("|").append(Strings.clean(response.toString())).toString();
                        } else {
                            response = Strings.clean(response.toString());
                        }
                    }
                    // A null response, such as an image that failed to load, is still passed to
                    // the listener so the item can react.
                    if (response == null) {
                        try {
                        	((App)this.listener).onResponse(cItem, response);
                        } catch (Exception e) {
                            Event.log((new StringBuffer()).append("@RequestTask: response==null: ").append(e.toString()).toString());
                        }
                    } else {
                        // The phrase is matched case-insensitively anywhere in the response.
                        if (response.toString().toLowerCase().indexOf("could not login") >= 0) {
                            Settings.set((new StringBuffer()).append(this.listener.getName()).append("_Username").toString(), "");
                            Settings.set((new StringBuffer()).append(this.listener.getName()).append("_Password").toString(), "");
                        }
                        if (response.toString().equals(HttpClient.NETWORK_ERROR)) {
                            // The network error marker is reported through process(-1) instead of
                            // being delivered to the item.
                            this.listener.process(-1);
                            response.toString();
                        } else if ((cItem instanceof StockItem) || (cItem instanceof ScrollList) || (cItem instanceof ChartView) || (cItem instanceof FeedView)) {
                            responseItems = xml.getItems();
                            Transitions.dataHandler.handle(this.listener, cItem, responseItems);
                            // The credentials are also cleared when the parsed reply is a single
                            // item saying "could not login".
                            if ((responseItems != null) && (responseItems.size() == 1)) if (((ResponseItem)responseItems.firstElement()).getText().toLowerCase().indexOf("could not login") >= 0) {
                                Settings.set((new StringBuffer()).append(this.listener.getName()).append("_Username").toString(), "");
                                Settings.set((new StringBuffer()).append(this.listener.getName()).append("_Password").toString(), "");
                            }
                        } else {
                            try {
                            	((App)this.listener).onResponse(cItem, response);
                            } catch (Exception e) {
                                Event.log((new StringBuffer()).append("@RequestTask: process items: ").append(e.toString()).toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    Event.log((new StringBuffer()).append("@RequestTask: doTask1: ").append(e.getMessage()).toString());
                }
            }
        } catch (Exception exception) {
            try {
                // Reached only for failures outside the per-item handler. The form is told through
                // process(-1), and this call gets its own guard so the log line still runs.
                this.listener.process(-1);
            } catch (Exception e) {
                Event.log((new StringBuffer()).append("@RequestTask: process -1: ").append(e.toString()).toString());
            }
            Event.log((new StringBuffer()).append("@RequestTask: doTask2: ").append(exception.getMessage()).toString());
        }
        ((App)this.listener).setLoading(false);
        ((App)this.listener).setWaiting(false);
    }
}
