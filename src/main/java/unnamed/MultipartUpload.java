/*
 * Builds a multipart/form-data body in memory and posts it over an HttpConnection: one part for
 * each entry of the fields table, then a file part holding the image as encoded by png, then the
 * closing boundary. send raises an IOException for a status of 400 or more; otherwise it returns
 * the response body decoded as UTF-8. png writes the image as an uncompressed 8-bit RGB PNG, and
 * chunk frames each PNG chunk with its length and CRC.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Sends fields and an image, as PNG, in a multipart/form-data post.
 */
public final class MultipartUpload {
	private static final String BOUNDARY = "----TransitionsBoundary";
	private final String url, field, fileName, type;
	private final Hashtable fields;
	private final Image image;

	public MultipartUpload(String url, Hashtable fields, String field, String fileName, String type, Image image) {
		this.url = url;
		this.fields = fields;
		this.field = field;
		this.fileName = fileName;
		this.type = type;
		this.image = image;
	}

	/** Posts the parts and returns the server's answer. */
	public String send() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The parts follow the Hashtable's enumeration order, not the order in which the fields
		// were put.
		for (Enumeration e = fields.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + fields.get(key) + "\r\n").getBytes("UTF-8"));
		}
		// The file part's Content-Type is the type given to the constructor, whatever the bytes
		// written below are.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
		body.write(png(image));
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		HttpConnection c = (HttpConnection) Connector.open(url);
		c.setRequestMethod(HttpConnection.POST);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = c.openOutputStream();
		out.write(body.toByteArray());
		out.close();
		if (c.getResponseCode() >= 400) throw new IOException("HTTP response code: " + c.getResponseCode() + " " + c.getResponseMessage());
		return new String(HttpClient.read(c.openInputStream()), "UTF-8");
	}

	/** The image as an RGB PNG with stored (uncompressed) deflate blocks. */
	static byte[] png(Image image) throws IOException {
		int w = image.getWidth(), h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// Each row starts with filter byte 0 (none) and then has three bytes per pixel. write
		// keeps only the low 8 bits, so the shifts pick red, green and blue and the alpha byte is
		// dropped. A 2x1 image gives 1 + 6 = 7 bytes.
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int p = rgb[y * w + x];
				raw.write(p >> 16);
				raw.write(p >> 8);
				raw.write(p);
			}
		}
		byte[] data = raw.toByteArray();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DataOutputStream zip = new DataOutputStream(z);
		// A zlib header, followed by the data as stored (uncompressed) deflate blocks.
		zip.writeShort(0x7801);
		int a = 1, b = 0;
		// A block holds at most 65535 bytes, the stored-block limit. The i == 0 test still writes
		// one empty final block for an empty image. A 200x200 image gives 200 * 601 = 120200
		// bytes, split into blocks of 65535 and 54665, and only the last is flagged final.
		for (int i = 0; i < data.length || i == 0; i += 65535) {
			int n = Math.min(65535, data.length - i);
			zip.write(i + n >= data.length ? 1 : 0);
			// LEN is written little-endian and then its one's complement NLEN; write keeps the low
			// byte of each value.
			zip.write(n);
			zip.write(n >> 8);
			zip.write(~n);
			zip.write(~n >> 8);
			zip.write(data, i, n);
		}
		// Adler-32 of the uncompressed data, which zlib expects after the blocks; a starts at 1
		// and b at 0.
		for (int i = 0; i < data.length; i++) {
			a = (a + (data[i] & 0xff)) % 65521;
			b = (b + a) % 65521;
		}
		zip.writeInt(b << 16 | a);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream png = new DataOutputStream(out);
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(w);
		ihdr.writeInt(h);
		// Bit depth 8, colour type 2 (RGB), then compression, filter and interlace methods all 0.
		ihdr.write(new byte[] {8, 2, 0, 0, 0});
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream png, String name, byte[] data) throws IOException {
		// The length counts only the data, while the CRC-32 covers the 4-byte type and the data.
		// The name must therefore have at least four bytes.
		png.writeInt(data.length);
		byte[] typed = new byte[data.length + 4];
		System.arraycopy(name.getBytes(), 0, typed, 0, 4);
		System.arraycopy(data, 0, typed, 4, data.length);
		png.write(typed);
		int crc = ~0;
		for (int i = 0; i < typed.length; i++) {
			crc ^= typed[i] & 0xff;
			for (int k = 0; k < 8; k++) crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
		}
		png.writeInt(~crc);
	}
}
