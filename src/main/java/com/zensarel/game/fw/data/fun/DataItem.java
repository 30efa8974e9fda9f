/*
 * Base for a single persisted value. Subclasses turn their value into text and back, and this
 * class encrypts the key and the text with AssetCipher and then writes them to or reads them from
 * a Prefs store. An item needs both a key and a store before save or readFromStore do anything,
 * and save writes only while the item is dirty.
 */
package com.zensarel.game.fw.data.fun;

import com.zensarel.game.fw.utils.AssetCipher;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.Prefs;

import config.DebugFlags;

import org.json.JSONObject;

public abstract class DataItem {

	private String key;
	private int id;
	private Prefs store;

	/**
	 * Both flags are static, so calling setEnabled or setAutoWrite on any instance changes the
	 * behaviour of every item.
	 */
	private static boolean enabled = true;
	private static boolean autoWrite = true;

	/**
	 * Subclasses set this when their value changes, and save clears it only after a successful
	 * write.
	 */
	protected boolean dirty = false;

	protected DataItem(int id) {
		this.id = id;
	}

	protected abstract String serialize();

	protected abstract void deserialize(String data);

	protected void onInit() {

	}

	protected void logState() {
		Logger.error(this.getClass().getSimpleName(), "key =", getKey(), "data =", serialize());
	}

	protected void removeFromStore() {
		// Removes the entry stored under this item's key, and does nothing
		// while the key is null.
		final String KEY = storageKey();
		if (KEY != null) {
			getStore().remove(KEY, isAutoWrite());
		}
	}

	/**
	 * The entry is named by the encrypted key, so writing and reading must use the same key.
	 */
	protected final String storageKey() {
		String key = getKey();
		if (key != null) {
			return AssetCipher.getInstance().encrypt(key);
		}
		return null;
	}

	private final String encryptedValue() {
		String value = serialize();
		if (value != null) {
			return AssetCipher.getInstance().encrypt(value);
		}
		return null;
	}

	protected boolean isAutoWrite() {
		return autoWrite;
	}

	protected void setAutoWrite(boolean autoWrite) {
		DataItem.autoWrite = autoWrite;
	}

	public void setEnabled(boolean enabled) {
		DataItem.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDirty() {
		return dirty;
	}

	protected void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	protected void setStore(Prefs store) {
		this.store = store;
	}

	public Prefs getStore() {
		return this.store;
	}

	public int getId() {
		return this.id;
	}

	public void bindKey(String k) {
		setKey(k);
	}

	public void save() {
		if (!isEnabled()) {
			return;
		}
		if (isDirty() && getStore() != null) {
			// A null serialization, as a group produces, skips the write and leaves the item
			// dirty.
			String v = serialize();
			if (v != null) {
				final String key = storageKey();
				v = encryptedValue();
				if (key != null && v != null) {
					getStore().putString(key, v, isAutoWrite());
					dirty = false;
				}
			}
		}
	}

	/**
	 * Commits even when save wrote nothing, which pushes out any writes held back while auto
	 * writing was off.
	 */
	public void flush() {
		save();
		commit();
	}

	public void commit() {
		if (getStore() != null) {
			getStore().commit();
		}
	}

	public void readFromStore() {
		if (getStore() != null) {
			final String KEY = storageKey();
			if (KEY == null) {
				return;
			}
			// A missing entry leaves the current value as it is; a value that is found is
			// decrypted before it is deserialized.
			String v = getStore().getString(KEY, null);
			if (v != null) {
				v = AssetCipher.getInstance().decrypt(v);
				deserialize(v);
			}
		}
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public static <T extends DataItem> T loadFromJson(T item, JSONObject data) {
		try {
			final String KEY = item.storageKey();
			if (KEY != null) {
				Object v = null;
				// JSONObject.get throws when the key is missing. That exception, and any decrypt
				// or parse error, is caught and the item is returned as it stands; the stack trace
				// is printed only in debug builds.
				v = data.get(KEY);
				if (v != null) {
					String value = v.toString();
					item.deserialize(AssetCipher.getInstance().decrypt(value));
				}
			}
		} catch (Exception e) {
			if (DebugFlags.isDebug()) {
				e.printStackTrace();
			}
		}
		return item;
	}

}
