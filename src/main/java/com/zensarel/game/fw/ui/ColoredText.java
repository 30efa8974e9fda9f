/*
 * Text entity that accepts inline color markup and can draw a drop shadow beneath itself. setText
 * strips tags of the form <color=value>...</>. For each tag it records, by character position in
 * the stripped text, where the color starts and where the previous color resumes.
 * TextVertexBuffer.onUpdateColor reads that map through getColorSpans when writing vertex colors.
 * onManagedDraw first draws the same glyphs offset and with a darkening blend, then draws them
 * normally. Every constructor funnels into the last one, which builds the text with the style's
 * font and applies the style's shadow settings.
 */
package com.zensarel.game.fw.ui;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.zensarel.game.fw.utils.SizedFont;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.entity.text.exception.OutOfCharactersException;
import org.andengine.entity.text.vbo.ITextVertexBufferObject;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class ColoredText extends Text
{
	// buffer floats per letter: 6 vertices of 5 floats each
	private static final int LETTER_BUFFER_SIZE = 30;

	/**
	 * Keys are character indices in the stripped text, and values are the color in force from that
	 * index on. The map has no field initializer, so a map created while the superclass
	 * constructor runs is not replaced afterward.
	 */
	private SparseArray<Color> colorSpans;

	private boolean shadowEnabled;
	private float shadowOffsetX;
	private float shadowOffsetY;

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this(pX, pY, style, pText, pVertexBufferObjectManager, DrawType.STATIC);
	}

	/**
	 * Shifts the model-view matrix by the offsets, draws, then shifts back by the same amounts so
	 * the normal pass that follows is not displaced.
	 */
	private void drawShadow(GLState pGLState, Camera pCamera, float shadowOffsetX, float shadowOffsetY)
	{
		pGLState.translateModelViewGLMatrixf(shadowOffsetX, shadowOffsetY, 0f);
		super.onManagedDraw(pGLState, pCamera);

		pGLState.translateModelViewGLMatrixf(-shadowOffsetX, -shadowOffsetY, 0f);
	}

	/**
	 * With a sized style, its width and height become the shadow's X and Y offsets. Otherwise the
	 * shadow stays off with zero offsets.
	 */
	private void applyStyle(SizedFont style)
	{
		if (style.hasSize())
		{
			setShadowEnabled(true).setShadowOffsetX(style.getWidth()).setShadowOffsetY(style.getHeight());

		}
	}

	public SparseArray<Color> getColorSpans()
	{
		if (colorSpans == null)
		{
			colorSpans = new SparseArray<Color>();
		}

		return colorSpans;
	}

	public ColoredText setShadowEnabled(boolean shadowEnabled)
	{
		this.shadowEnabled = shadowEnabled;
		return this;
	}

	public ColoredText setShadowOffsetX(float shadowOffsetX)
	{
		this.shadowOffsetX = shadowOffsetX;
		return this;
	}

	public ColoredText setShadowOffsetY(float shadowOffsetY)
	{
		this.shadowOffsetY = shadowOffsetY;
		return this;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera)
	{
		// A shadow with both offsets zero would sit exactly under the text, so it is skipped.
		if (shadowEnabled && (shadowOffsetX != 0 || shadowOffsetY != 0))
		{
			final int srcFunc = getBlendFunctionSource();
			final int dstFunc = getBlendFunctionDestination();

			// With source factor zero and destination factor one minus source alpha, each covered
			// pixel becomes dst * (1 - alpha). The glyph shapes darken whatever is behind them,
			// whatever the text color. The saved factors are restored before the normal pass.
			setBlendFunction(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			drawShadow(pGLState, pCamera, shadowOffsetX, shadowOffsetY);

			setBlendFunction(srcFunc, dstFunc);
		}

		super.onManagedDraw(pGLState, pCamera);
	}

	@Override
	public void setText(CharSequence text) throws OutOfCharactersException
	{
		StringBuilder sb = new StringBuilder(text);

		// Makes sure the map exists before clearing it, since colorSpans may still be null here.
		getColorSpans();
		colorSpans.clear();

		try
		{
			Color currentColor = getColor();

			// Each pass handles the first remaining tag and then searches again from the start,
			// because the deletions shift every later index.
			int startColorTagIndex = sb.indexOf("<color");
			while (startColorTagIndex != -1)
			{
				int endColorTagIndex = sb.indexOf(">", startColorTagIndex);
				// The value runs from just after '=' up to '>' and is trimmed. Long.decode accepts
				// decimal, 0x, 0X or # forms. The sum is cut to int and split into channels by
				// android.graphics.Color, each divided by 255 to fit the 0..1 range.
				int colorHexIndex = sb.indexOf("=", startColorTagIndex) + 1;
				String colorHex = sb.substring(colorHexIndex, endColorTagIndex).trim();
				int rgba = (int) (4278190080L + Long.decode(colorHex));
				colorSpans.put(startColorTagIndex, new Color(android.graphics.Color.red(rgba) / 255f, android.graphics.Color.green(rgba) / 255f,
						android.graphics.Color.blue(rgba) / 255f, android.graphics.Color.alpha(rgba) / 255f));

				int endTagIndex = sb.indexOf("</>", endColorTagIndex);
				// Index where the tagged run ends in the stripped text: start plus run length.
				// Example: in "ab<color=0xFF0000>cd</>ef", the start is 2, '>' is at 17 and "</>"
				// is at 20, so the revert key is 2 + 3 - 1 = 4. After stripping, "abcdef" has 'c'
				// at 2 and 'e' at 4.
				colorSpans.put(startColorTagIndex + (endTagIndex - endColorTagIndex) - 1, currentColor);

				// The closing tag is removed first, so the indices of the opening tag, which lies
				// before it, are still valid for the second delete.
				sb.delete(endTagIndex, endTagIndex + 3);
				sb.delete(startColorTagIndex, endColorTagIndex + 1);

				startColorTagIndex = sb.indexOf("<color");
			}
		}
		catch (Exception e)
		{
			colorSpans.clear();
		}

		// The parent receives only the stripped text, so its character limit applies to the
		// visible characters.
		super.setText(sb);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager,
			ShaderProgram pShaderProgram)
	{
		this(pX, pY, style, pText, pVertexBufferObjectManager, DrawType.STATIC, pShaderProgram);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager,
			DrawType pDrawType)
	{
		this(pX, pY, style, pText, new TextOptions(), pVertexBufferObjectManager, pDrawType);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager,
			DrawType pDrawType, ShaderProgram pShaderProgram)
	{
		this(pX, pY, style, pText, new TextOptions(), pVertexBufferObjectManager, pDrawType, pShaderProgram);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, final TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this(pX, pY, style, pText, pTextOptions, pVertexBufferObjectManager, DrawType.STATIC);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, final TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager, ShaderProgram pShaderProgram)
	{
		this(pX, pY, style, pText, pTextOptions, pVertexBufferObjectManager, DrawType.STATIC, pShaderProgram);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, final TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType)
	{
		// With no explicit maximum, the raw length of the initial text, tags included, becomes the
		// character capacity that bounds later setText calls.
		this(pX, pY, style, pText, pText.length(), pTextOptions, pVertexBufferObjectManager, pDrawType);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, final TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType, ShaderProgram pShaderProgram)
	{
		this(pX, pY, style, pText, pText.length(), pTextOptions, pVertexBufferObjectManager, pDrawType, pShaderProgram);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this(pX, pY, style, pText, pCharactersMaximum, pVertexBufferObjectManager, DrawType.STATIC);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum,
			VertexBufferObjectManager pVertexBufferObjectManager, ShaderProgram pShaderProgram)
	{
		this(pX, pY, style, pText, pCharactersMaximum, pVertexBufferObjectManager, DrawType.STATIC, pShaderProgram);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType)
	{
		this(pX, pY, style, pText, pCharactersMaximum, new TextOptions(), pVertexBufferObjectManager, pDrawType);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType, ShaderProgram pShaderProgram)
	{
		this(pX, pY, style, pText, pCharactersMaximum, new TextOptions(), pVertexBufferObjectManager, pDrawType, pShaderProgram);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum, final TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this(pX, pY, style, pText, pCharactersMaximum, pTextOptions, pVertexBufferObjectManager, DrawType.STATIC);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum, final TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType)
	{
		// The buffer holds pCharactersMaximum letters at LETTER_BUFFER_SIZE floats each; for
		// example, 20 characters need 600 floats. Using TextVertexBuffer here is what makes the
		// color spans take effect.
		this(pX, pY, style, pText, pCharactersMaximum, pTextOptions, new TextVertexBuffer(pVertexBufferObjectManager, pCharactersMaximum
				* LETTER_BUFFER_SIZE, pDrawType, true, Text.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT));
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum, final TextOptions pTextOptions,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType, ShaderProgram pShaderProgram)
	{
		this(pX, pY, style, pText, pCharactersMaximum, pTextOptions, new TextVertexBuffer(pVertexBufferObjectManager,
				pCharactersMaximum * LETTER_BUFFER_SIZE, pDrawType, true,
				Text.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT), pShaderProgram);
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum, final TextOptions pTextOptions,
			ITextVertexBufferObject pITextVertexBufferObject)
	{
		// The default shader takes position, color and texture coordinates, matching the x, y,
		// color, u, v layout that TextVertexBuffer writes.
		this(pX, pY, style, pText, pCharactersMaximum, pTextOptions, pITextVertexBufferObject,
				PositionColorTextureCoordinatesShaderProgram.getInstance());
	}

	public ColoredText(float pX, float pY, SizedFont style, CharSequence pText, int pCharactersMaximum, final TextOptions pTextOptions,
			ITextVertexBufferObject pITextVertexBufferObject, ShaderProgram pShaderProgram)
	{
		// The shadow settings are applied only after the superclass has been built.
		super(pX, pY, style.getFont(), pText, pCharactersMaximum, pTextOptions, pITextVertexBufferObject, pShaderProgram);

		applyStyle(style);
	}

}
