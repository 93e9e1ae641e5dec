/*
 * Keeps byte values under string keys in a named RMS record store, opening and closing the store
 * on each call. Each record is the key written with writeUTF, followed by the raw value bytes.
 * find scans every record for the key, get strips the key prefix, and put replaces a key by
 * deleting its record and adding a new one. Failures are logged, and get then returns null, the
 * same as for a missing key.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A key/value store in a record store: each record holds a key and its value.
 */
public class Store {
	private final String name;

	public Store() {
		this("Settings");
	}

	public Store(String name) {
		this.name = name;
	}

	/** The id of the key's record, or -1. */
	private static int find(RecordStore rs, String key) throws Exception {
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			int id = e.nextRecordId();
			if (new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF().equals(key)) return id;
		}
		return -1;
	}

	public synchronized byte[] get(String key) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			int id = find(rs, key);
			byte[] data = id < 0 ? null : rs.getRecord(id);
			rs.closeRecordStore();
			if (data == null) return null;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// The 2-byte prefix holds the key's encoded byte length, not its character count, so
			// the value starts at 2 plus that length. For the key "Id" the value starts at byte 4.
			int keyLength = in.readUnsignedShort();
			byte[] value = new byte[data.length - 2 - keyLength];
			System.arraycopy(data, 2 + keyLength, value, 0, value.length);
			return value;
		} catch (Exception e) {
			Event.log("@Store: " + e.toString());
			return null;
		}
	}

	/** Stores the value under the key; a null value removes the key. */
	public synchronized void put(String key, byte[] value) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			int id = find(rs, key);
			// Deleting first keeps one record per key, and the replacement gets a new record id.
			if (id >= 0) rs.deleteRecord(id);
			if (value != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF(key);
				out.write(value);
				rs.addRecord(bytes.toByteArray(), 0, bytes.size());
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			Event.log("@Store: " + e.toString());
		}
	}

	public void remove(String key) {
		put(key, null);
	}
}
