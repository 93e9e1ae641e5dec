/*
 * Stateless text helpers for building URLs and showing fetched text: substring replacement,
 * splitting, URL encoding, HTML stripping and Base64.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Text helpers.
 */
public final class Strings {
	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String replace(String text, String from, String to) {
		StringBuffer out = new StringBuffer();
		int start = 0;
		// An empty search text leaves the text unchanged. Scanning resumes after each match, so
		// replacing "aa" by "b" in "aaa" gives "ba".
		for (int i; from.length() > 0 && (i = text.indexOf(from, start)) >= 0; start = i + from.length()) {
			out.append(text.substring(start, i)).append(to);
		}
		return out.append(text.substring(start)).toString();
	}

	/** Percent-encodes text as UTF-8 for a URL's query. */
	public static String encode(String text) {
		StringBuffer out = new StringBuffer();
		try {
			byte[] bytes = text.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int c = bytes[i] & 0xff;
				// Only ASCII letters, digits and -_.* pass through. Every other byte becomes %XX
				// in upper-case hex, so a space gives %20 and a two-byte UTF-8 character gives two
				// escapes.
				if (c < 128 && (Character.isDigit((char) c) || Character.isLowerCase((char) c) || Character.isUpperCase((char) c) || "-_.*".indexOf(c) >= 0)) out.append((char) c);
				else out.append(c < 16 ? "%0" : "%").append(Integer.toHexString(c).toUpperCase());
			}
		} catch (UnsupportedEncodingException e) {
			return text;
		}
		return out.toString();
	}

	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		// A separator at either end yields an empty part, and text without one gives a one-element
		// array.
		for (int i; (i = text.indexOf(separator, start)) >= 0; start = i + separator.length()) {
			parts.addElement(text.substring(start, i));
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static boolean isUrl(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}

	/** Plain text of HTML: tags dropped, common entities and spaces folded. */
	public static String clean(String html) {
		StringBuffer out = new StringBuffer();
		boolean tag = false;
		for (int i = 0; i < html.length(); i++) {
			char c = html.charAt(i);
			if (c == '<') tag = true;
			else if (c == '>') tag = false;
			else if (!tag && !(c <= ' ' && (out.length() == 0 || out.charAt(out.length() - 1) == ' '))) out.append(c <= ' ' ? ' ' : c);
		}
		return replace(replace(replace(replace(out.toString().trim(), "&amp;", "&"), "&lt;", "<"), "&gt;", ">"), "&nbsp;", " ");
	}

	public static String base64(String text) {
		byte[] b = text.getBytes();
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < b.length; i += 3) {
			int n = (b[i] & 0xff) << 16 | (i + 1 < b.length ? (b[i + 1] & 0xff) << 8 : 0) | (i + 2 < b.length ? b[i + 2] & 0xff : 0);
			// Each group of three bytes gives four characters, and missing bytes become '='. For
			// "ab" the fourth test is 2 < 2, so the result ends in one '='.
			for (int j = 0; j < 4; j++) out.append(i + j - 1 < b.length ? BASE64.charAt(n >> (18 - 6 * j) & 63) : '=');
		}
		return out.toString();
	}
}
