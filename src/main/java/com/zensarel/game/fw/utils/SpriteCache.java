/*
 * Caches parsed sprite sheet data per asset path in one static SpriteCache instance, reading the
 * JSON through AssetReader. createInstance must run before any other call, since every static
 * method dereferences instance, and calling it again discards the cache.
 */
package com.zensarel.game.fw.utils;

import java.util.Hashtable;

import com.zensarel.game.fw.sprite.SpriteSheetData;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;

import org.andengine.ui.activity.BaseGameActivity;
import org.json.JSONObject;

public class SpriteCache
{
	private static SpriteCache instance;

	private Hashtable<String, SpriteSheetData> sprites = new Hashtable<String, SpriteSheetData>();

	private SpriteCache()
	{
	}

	public static SpriteSheetData getCached(String spriteName)
	{
		return instance.sprites.get(spriteName);
	}

	public static SpriteSheetData load(BaseGameActivity activity, String path)
	{
		// load and loadWithArgs share one key space, so a path cached by either returns that entry
		// whatever mapping is passed.
		if (instance.sprites.containsKey(path))
		{
			return instance.sprites.get(path);
		}

		try
		{
			String json = AssetReader.readText(activity, path);
			SpriteSheetData sprite = new SpriteSheetData().parse(new JSONObject(json));
			instance.sprites.put(path, sprite);
			return sprite;
		}
		catch (Exception e)
		{
			// On any failure nothing is cached and null is returned, so a later call retries the
			// read.
			e.printStackTrace();
			return null;
		}
	}

	public static SpriteSheetData loadWithArgs(BaseGameActivity activity, String path,
			String[] mapping, String[]... animationLayers)
	{
		if (instance.sprites.containsKey(path))
		{
			return instance.sprites.get(path);
		}

		try
		{
			String json = AssetReader.readText(activity, path);

			SpriteSheetData css = new SimpleSprite().parseMapping(new JSONObject(json), mapping, animationLayers);
			instance.sprites.put(path, css);
			return css;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static SpriteCache createInstance()
	{
		instance = new SpriteCache();
		return instance;
	}
}
