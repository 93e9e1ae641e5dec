/*
 * Fetches text over HTTP or from the jar. Paths starting with "/" are read as class resources.
 * Other URLs open an HttpConnection that carries the stored Basic credentials and a User-Agent
 * built from the MIDlet version; for a post, it also sends the data as a UTF-8 form body. send
 * decodes the whole reply as UTF-8 and, when given an XmlHandler, hands it to that handler.
 * Failing to connect gives the network error text instead of an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.widgets.app.Transitions;

/**
 * GET and POST over HTTP with basic credentials; paths starting with "/" are read from the jar.
 */
public final class HttpClient {
	static final String NETWORK_ERROR = "Network Error, please try later.";
	private static String credentials;
	private final Transitions app;

	public HttpClient(Transitions app) {
		this.app = app;
	}

	public static void setCredentials(String username, String password) {
		// Static, so the credentials apply to every instance; an empty username clears them, and
		// then no Authorization header is sent.
		credentials = username.length() == 0 ? null : Strings.base64(username + ":" + password);
	}

	/** Opens a connection and sends the data, if any, as a form post. */
	private static HttpConnection connect(String url, String data, String agent) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(url);
		if (credentials != null) c.setRequestProperty("Authorization", "Basic " + credentials);
		if (agent != null) c.setRequestProperty("User-Agent", agent);
		if (data != null) {
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.openOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
		}
		return c;
	}

	private static InputStream check(HttpConnection c) throws IOException {
		// Status 400 and above becomes an IOException naming the code and message.
		if (c.getResponseCode() >= 400) throw new IOException("HTTP response code: " + c.getResponseCode() + " " + c.getResponseMessage());
		return c.openInputStream();
	}

	public static InputStream openStream(String url) throws IOException {
		return url.startsWith("/") ? HttpClient.class.getResourceAsStream(url) : check(connect(url, null, null));
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Reads in 1 KB chunks until read returns -1 or 0, then closes the stream.
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Sends a request and returns the reply, read into the handler if one is given;
	 * the network error text when the host cannot be reached.
	 */
	private String send(String url, String data, XmlHandler handler) throws IOException {
		InputStream in;
		HttpConnection c = null;
		try {
			if (url.startsWith("/")) {
				in = openStream(url);
			} else {
				c = connect(url, data, "Transitions/" + app.getAppProperty("MIDlet-Version"));
				// Asking for the response code sends the request inside the try, so a connection
				// failure maps to the error text; a status of 400 or more is thrown later by
				// check.
				c.getResponseCode();
				in = null;
			}
		} catch (IOException e) {
			return NETWORK_ERROR;
		}
		String reply = new String(read(in != null ? in : check(c)), "UTF-8");
		if (handler != null) handler.parse(reply);
		return reply;
	}

	public String fetchXml(String url, XmlHandler handler) throws IOException {
		return send(url, null, handler);
	}

	public String fetch(String url, XmlHandler handler) throws IOException {
		return fetchXml(url, handler);
	}

	public String fetch(String url) throws IOException {
		return send(url, null, null);
	}

	public String post(String url, String data) throws IOException {
		// A null body is sent as an empty string, because a null data value would make connect
		// skip the POST setup and send a GET.
		return send(url, data == null ? "" : data, null);
	}
}
