/*
 * Holds one instance, which init must create before getInstance returns anything but null. encrypt
 * XORs the UTF-8 bytes with the repeated key and Base64-encodes the result. decrypt reverses those
 * steps, because XOR with the same key restores the original bytes.
 */
package com.zensarel.game.fw.utils;

import com.zensarel.game.fw.activity.RGame;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.math.StreamOpener;

/**
 * The cipher for save data (the Prefs keys and values of DataItem) and HTTP payloads: the UTF-8
 * bytes are XORed with the key bytes, then Base64-encoded. As an asset opener it returns the plain
 * asset stream.
 */
public class AssetCipher implements StreamOpener {
	private static AssetCipher instance;
	private final String key;
	private final byte[] keyBytes;

	private AssetCipher(String key) {
		this.key = key;
		this.keyBytes = key.getBytes(StandardCharsets.UTF_8);
	}

	public static void init() {
		instance = new AssetCipher("zensarel.game");
	}

	public static AssetCipher getInstance() {
		return instance;
	}

	public String getKey() {
		return key;
	}

	public String encrypt(String plain) {
		return Base64.getEncoder().encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Line breaks and other characters outside the Base64 alphabet are skipped.
	 */
	public String decrypt(String encrypted) {
		return new String(xor(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}

	private byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// The key repeats: byte i uses key byte i mod the key length, so with a 4-byte key,
			// byte 5 uses key byte 1. The array is changed in place.
			data[i] ^= keyBytes[i % keyBytes.length];
		}
		return data;
	}

	@Override
	public InputStream open(String path) {
		try {
			return RGame.getContext().getAssets().open(path);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
