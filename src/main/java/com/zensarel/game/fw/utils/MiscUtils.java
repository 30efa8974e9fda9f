/*
 * Stateless static helpers for AndEngine entities, connectivity, array copies and case-insensitive
 * lookups by name.
 */
package com.zensarel.game.fw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.sprite.TextureSprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;

/**
 * Small entity and array helpers.
 */
public class MiscUtils {

	/** Centres the shape in a parent of the given size. */
	public static void centerShape(RectangularShape shape, float parentW, float parentH) {
		// A 40-wide shape in a 100-wide parent is set to x = 30. A shape wider than its parent
		// gets a negative x.
		shape.setPosition((parentW - shape.getWidth()) * 0.5f, (parentH - shape.getHeight()) * 0.5f);
	}

	/** Colours the entity with 0xRRGGBB, keeping its alpha; returns the entity. */
	public static <T extends IEntity> T tintEntity(T entity, int rgb) {
		// Each channel byte is scaled to 0..1, so 0xFF8000 gives 1.0, about 0.502 and 0.0. Bits
		// above the low 24 are ignored.
		entity.setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
		return entity;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service and no active network both read as offline.
		return info != null && info.isConnected();
	}

	/** Copies the values into new XorInts. */
	public static XorInt[] copyXorInts(XorInt[] values) {
		XorInt[] copy = new XorInt[values.length];
		for (int i = 0; i < values.length; i++) {
			// Each copy is a new XorInt given the original's value.
			copy[i] = new XorInt().withValue(values[i].getValue());
		}
		return copy;
	}

	public static String[] copyStrings(String[] values) {
		// A shallow copy that shares the same immutable strings.
		return values.clone();
	}

	/** Index of the sprite of that name (ignoring case), or -1. */
	public static int indexOfSpriteName(String name, Array<TextureSprite> sprites) {
		for (int i = 0; i < sprites.size; i++) {
			if (name.equalsIgnoreCase(sprites.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the string (ignoring case), or -1. */
	public static int indexOfString(String text, String[] texts) {
		for (int i = 0; i < texts.length; i++) {
			if (text.equalsIgnoreCase(texts[i])) {
				return i;
			}
		}
		return -1;
	}

	public static void setEntityVisible(IEntity entity, boolean visible) {
		entity.setVisible(visible);
	}
}
