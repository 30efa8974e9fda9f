/* Stand-in for the AndEngine GLES2 engine: a font read from an AngelCode BMFont text file (.fnt) with one page image. */
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class BitmapFont implements IFont
{
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S*)");

	private final HashMap<Character, Letter> mLetters = new HashMap<Character, Letter>();
	private float mLineHeight;
	private int mSize;
	private final ITexture mTexture;

	/** Reads the .fnt at pAssetPath; its one page is a texture of the common line's scaleW by scaleH. */
	public BitmapFont(final TextureManager pTextureManager, final AssetManager pAssetManager, final String pAssetPath)
	{
		int scaleW = 1;
		int scaleH = 1;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(pAssetManager.open(pAssetPath), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				final String trimmed = line.trim();
				final int space = trimmed.indexOf(' ');
				final String tag = space < 0 ? trimmed : trimmed.substring(0, space);
				final HashMap<String, String> attributes = parseAttributes(trimmed);
				switch (tag)
				{
				case "info":
					this.mSize = Math.abs(getInt(attributes, "size"));
					break;
				case "common":
					this.mLineHeight = getInt(attributes, "lineHeight");
					scaleW = getInt(attributes, "scaleW");
					scaleH = getInt(attributes, "scaleH");
					break;
				case "char":
					final int x = getInt(attributes, "x");
					final int y = getInt(attributes, "y");
					final int width = getInt(attributes, "width");
					final int height = getInt(attributes, "height");
					final char character = (char) getInt(attributes, "id");
					this.mLetters.put(character, new Letter(character, x, y, width, height,
							getInt(attributes, "xoffset"), getInt(attributes, "yoffset"), getInt(attributes, "xadvance"),
							(float) x / scaleW, (float) y / scaleH, (float) (x + width) / scaleW, (float) (y + height) / scaleH));
					break;
				case "kerning":
					final char first = (char) getInt(attributes, "first");
					final Letter letter = this.mLetters.get(first);
					if (letter != null)
					{
						letter.addKerning((char) getInt(attributes, "second"), getInt(attributes, "amount"));
					}
					break;
				default:
					break;
				}
			}
		}
		catch (final IOException e)
		{
			throw new IllegalArgumentException("Cannot read font: " + pAssetPath, e);
		}
		// This texture only gets its size: the page image named in the .fnt is never read, while
		// AndEngine loads each page image into a texture.
		this.mTexture = new BitmapTextureAtlas(pTextureManager, scaleW, scaleH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	private static HashMap<String, String> parseAttributes(final String pLine)
	{
		final HashMap<String, String> attributes = new HashMap<String, String>();
		final Matcher matcher = ATTRIBUTE.matcher(pLine);
		while (matcher.find())
		{
			String value = matcher.group(2);
			if (value.startsWith("\""))
			{
				value = value.substring(1, value.length() - 1);
			}
			attributes.put(matcher.group(1), value);
		}
		return attributes;
	}

	private static int getInt(final HashMap<String, String> pAttributes, final String pName)
	{
		final String value = pAttributes.get(pName);
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	/**
	 * A letter the font lacks comes back as its '?' letter, so callers can tell unrenderable text;
	 * without a '?' it throws.
	 */
	@Override
	public Letter getLetter(final char pChar)
	{
		// AndEngine's BitmapFont throws LetterNotFoundException for any missing letter and has no
		// '?' fallback.
		Letter letter = this.mLetters.get(pChar);
		if (letter == null)
		{
			letter = this.mLetters.get('?');
			if (letter == null)
			{
				throw new IllegalArgumentException("Letter '" + pChar + "' not found.");
			}
		}
		return letter;
	}

	@Override
	public float getLineHeight()
	{
		return this.mLineHeight;
	}

	/** The size the font was made at (the info line's size). */
	public int getSize()
	{
		return this.mSize;
	}

	public ITexture getTexture()
	{
		return this.mTexture;
	}

	public void load()
	{
		this.mTexture.load();
	}

	public void unload()
	{
		this.mTexture.unload();
	}
}
