/* Stand-in for the AndEngine GLES2 engine: reads a texture-pack XML asset (a texture element with textureregion
 * elements) into a texture, sized from its image file, and the library of its regions. */
package org.andengine.util.texturepack;

import android.content.res.AssetManager;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TexturePackLoader
{
	private final AssetManager mAssetManager;
	private final TextureManager mTextureManager;

	public TexturePackLoader(final AssetManager pAssetManager, final TextureManager pTextureManager)
	{
		this.mAssetManager = pAssetManager;
		this.mTextureManager = pTextureManager;
	}

	/**
	 * @param pAssetPath the XML asset.
	 * @param pAssetBasePath the folder the texture element's file is read from.
	 */
	public TexturePack loadFromAsset(final String pAssetPath, final String pAssetBasePath) throws Exception
	{
		final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
		final BitmapTextureAtlas[] texture = new BitmapTextureAtlas[1];
		try (InputStream in = this.mAssetManager.open(pAssetPath))
		{
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler()
			{
				@Override
				public void startElement(final String pUri, final String pLocalName, final String pQName, final Attributes pAttributes)
				{
					if (pQName.equals("texture"))
					{
						final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(TexturePackLoader.this.mAssetManager,
								pAssetBasePath + pAttributes.getValue("file"), 0, 0);
						// Only premultiplyalpha is read and the filter is always bilinear;
						// AndEngine's parser also takes the filters and wrap modes from the
						// texture element.
						final TextureOptions textureOptions = Boolean.parseBoolean(pAttributes.getValue("premultiplyalpha"))
								? TextureOptions.BILINEAR_PREMULTIPLYALPHA : TextureOptions.BILINEAR;
						texture[0] = new BitmapTextureAtlas(TexturePackLoader.this.mTextureManager, source.getTextureWidth(), source.getTextureHeight(), textureOptions);
						texture[0].addTextureAtlasSource(source, 0, 0);
					}
					else if (pQName.equals("textureregion"))
					{
						library.put(new TexturePackTextureRegion(texture[0], getInt(pAttributes, "x"), getInt(pAttributes, "y"),
								getInt(pAttributes, "width"), getInt(pAttributes, "height"), getInt(pAttributes, "id"), pAttributes.getValue("src"),
								Boolean.parseBoolean(pAttributes.getValue("rotated")), Boolean.parseBoolean(pAttributes.getValue("trimmed")),
								getInt(pAttributes, "srcx"), getInt(pAttributes, "srcy"), getInt(pAttributes, "srcwidth"), getInt(pAttributes, "srcheight")));
					}
				}
			});
		}
		return new TexturePack(texture[0], library);
	}

	private static int getInt(final Attributes pAttributes, final String pName)
	{
		final String value = pAttributes.getValue(pName);
		return value == null ? 0 : Integer.parseInt(value);
	}
}
