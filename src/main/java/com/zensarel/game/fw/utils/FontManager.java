/*
 * Caches SizedFont styles in one static map keyed by font file names and style names alike. Both
 * kinds share one namespace, so a later registration replaces an earlier one. init must run first,
 * because loading uses the game's texture manager and assets, and init also empties the cache.
 */
package com.zensarel.game.fw.utils;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.font.FontFactory;

import java.util.HashMap;

/**
 * Loads the bitmap fonts (.fnt under FontFactory's base path) by file name and hands them out as
 * {@link SizedFont} styles, cached by name.
 */
public class FontManager {
	private static RGame game;
	private static final HashMap<String, SizedFont> styles = new HashMap<String, SizedFont>();

	public static void init(RGame pGame) {
		game = pGame;
		// Clearing drops the cached styles without unloading their fonts.
		styles.clear();
	}

	public static SizedFont getFont(String fntFile) {
		SizedFont style = styles.get(fntFile);
		if (style == null) {
			// Loads only on a cache miss, so the first call for a name decides its font until
			// something replaces it.
			style = new SizedFont(load(fntFile));
			styles.put(fntFile, style);
		}
		return style;
	}

	/**
	 * Loads the font from the current base path (the language's folder) and registers it under
	 * the file name, so that later getFont calls get this language's font. A bitmap font has the
	 * size it was drawn at, so size is not applied.
	 */
	public static SizedFont getFontSized(String fntFile, float size, MultiLanguageManager.Language language) {
		SizedFont style = new SizedFont(load(fntFile));
		// Always reloads, even when the name is cached, and overwrites the entry.
		styles.put(fntFile, style);
		return style;
	}

	/**
	 * Registers and returns a shadowed style named styleName on the font of base.
	 */
	public static SizedFont getTextureRegion(String styleName, SizedFont base, float shadowDx, float shadowDy) {
		SizedFont style = new SizedFont(base.getFont(), shadowDx, shadowDy);
		styles.put(styleName, style);
		return style;
	}

	/**
	 * Returns the style registered under styleName, or loads the font file of that name.
	 */
	public static SizedFont getFontByStyle(String styleName, MultiLanguageManager.Language language) {
		return getFont(styleName);
	}

	private static BitmapFont load(String fntFile) {
		BitmapFont font = new BitmapFont(game.getTextureManager(), game.getAssets(),
				FontFactory.getAssetBasePath() + fntFile);
		font.load();
		return font;
	}
}
