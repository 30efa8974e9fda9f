package com.zensarel.game.fw.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zensarel.game.fw.activity.RGame;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.texturepack.TexturePack;
import org.andengine.util.texturepack.TexturePackLoader;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The texture store: texture packs loaded by name, single images by path, bitmaps by key and
 * tiled regions by key. A region name is looked up among the single images first, then in every
 * loaded pack (as the pack's src name, with ".png" added when the name has no extension).
 */
public class TextureCache {
	private static final LinkedHashMap<String, TexturePack> packs = new LinkedHashMap<String, TexturePack>();
	private static final HashMap<String, ITextureRegion> images = new HashMap<String, ITextureRegion>();
	private static final HashMap<String, TiledTextureRegion> tiled = new HashMap<String, TiledTextureRegion>();

	public static void create() {
		packs.clear();
		images.clear();
		tiled.clear();
	}

	/**
	 * Loads basePath + xmlFile, whose page image is read from basePath, under packName.
	 */
	public static void loadPack(String packName, RGame game, String basePath, String xmlFile) {
		try {
			TexturePack pack = new TexturePackLoader(game.getAssets(), game.getTextureManager())
					.loadFromAsset(basePath + xmlFile, basePath);
			pack.loadTexture();
			packs.put(packName, pack);
		} catch (Exception e) {
			Logger.error("TextureCache::loadPack() - pack = ", basePath + xmlFile, e);
		}
	}

	public static void unloadPack(String packName) {
		TexturePack pack = packs.remove(packName);
		if (pack != null) {
			pack.unloadTexture();
		}
	}

	/** Returns null when no pack of that name is loaded. */
	public static TexturePackTextureRegionLibrary getPack(String packName) {
		TexturePack pack = packs.get(packName);
		return pack == null ? null : pack.getTexturePackTextureRegionLibrary();
	}

	public static TexturePackTextureRegionLibrary getFirstPack() {
		return packs.isEmpty() ? null : packs.values().iterator().next().getTexturePackTextureRegionLibrary();
	}

	/**
	 * Returns null for an unknown name. A name with a folder in it that is not found is loaded as
	 * a single image under the texture base path.
	 */
	public static ITextureRegion getRegion(String imageName) {
		ITextureRegion region = images.get(imageName);
		if (region != null) {
			return region;
		}
		String src = imageName.indexOf('.') < 0 ? imageName + ".png" : imageName;
		for (TexturePack pack : packs.values()) {
			region = pack.getTexturePackTextureRegionLibrary().get(src);
			if (region != null) {
				return region;
			}
		}
		if (imageName.indexOf('/') >= 0) {
			return getAssetRegion(RGame.getContext(), imageName, true);
		}
		return null;
	}

	/**
	 * Builds (once per key) a tiled region whose frames all use the texture of frame 0.
	 */
	public static TiledTextureRegion createTiledRegion(String key, ITextureRegion[] frames) {
		TiledTextureRegion region = tiled.get(key);
		if (region == null) {
			region = new TiledTextureRegion(frames[0].getTexture(), frames);
			tiled.put(key, region);
		}
		return region;
	}

	/**
	 * Returns the tiled region built under key, else a one-frame tiled region of the region of
	 * that name, else null.
	 */
	public static TiledTextureRegion getTiledRegion(String key) {
		TiledTextureRegion region = tiled.get(key);
		if (region == null) {
			ITextureRegion frame = getRegion(key);
			if (frame != null) {
				region = createTiledRegion(key, new ITextureRegion[] { frame });
			}
		}
		return region;
	}

	/**
	 * Loads the image at the texture base path + assetPath into its own texture. With keep, the
	 * region is kept under assetPath, so later calls and getRegion(assetPath) return it; without,
	 * the caller owns (and unloads) the texture. Returns null when the image cannot be read.
	 */
	public static ITextureRegion getAssetRegion(Context context, String assetPath, boolean keep) {
		ITextureRegion region = images.get(assetPath);
		if (region != null) {
			return region;
		}
		try {
			AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(context.getAssets(),
					BitmapTextureAtlasTextureRegionFactory.getAssetBasePath() + assetPath, 0, 0);
			BitmapTextureAtlas atlas = new BitmapTextureAtlas(RGame.getContext().getTextureManager(),
					source.getTextureWidth(), source.getTextureHeight());
			region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);
			atlas.load();
		} catch (Exception e) {
			Logger.error("TextureCache::getAssetRegion() - path = ", assetPath, e);
			return null;
		}
		if (keep) {
			images.put(assetPath, region);
		}
		return region;
	}

	/**
	 * Makes (once per key) a region holding the bitmap and keeps it under key.
	 */
	public static ITextureRegion getOrCreateBitmapRegion(Context context, Bitmap bitmap, String key, boolean keep) {
		ITextureRegion region = images.get(key);
		if (region == null) {
			BitmapTextureAtlas atlas = new BitmapTextureAtlas(RGame.getContext().getTextureManager(),
					bitmap.getWidth(), bitmap.getHeight());
			region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, new BitmapSource(bitmap), 0, 0);
			atlas.load();
			if (keep) {
				images.put(key, region);
			}
		}
		return region;
	}

	/** The bitmap as an atlas source; each load uploads a copy of it. */
	private static class BitmapSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
		private final Bitmap bitmap;

		BitmapSource(Bitmap bitmap) {
			super(0, 0, bitmap.getWidth(), bitmap.getHeight());
			this.bitmap = bitmap;
		}

		@Override
		public BitmapSource deepCopy() {
			return new BitmapSource(bitmap);
		}

		@Override
		public Bitmap onLoadBitmap(Bitmap.Config config) {
			return bitmap.copy(config, false);
		}
	}
}
