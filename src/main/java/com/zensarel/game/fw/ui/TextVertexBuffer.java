/*
 * Vertex buffer for Text that writes one quad of six vertices (two triangles) per visible glyph.
 * Each vertex is laid out as x, y, packed color, u, v. onUpdateVertices lays out lines using
 * alignment, leading and kerning, and tells the text how many quads to draw. onUpdateColor writes
 * only the color float of every quad slot; when the text is a ColoredText, it takes per-index
 * colors from getColorSpans. Both methods mark the buffer dirty so the data is uploaded again.
 */
package com.zensarel.game.fw.ui;

import android.util.SparseArray;

import java.util.ArrayList;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.vbo.ITextVertexBufferObject;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.font.Letter;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.HighPerformanceVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.util.Constants;
import org.andengine.util.adt.list.IFloatList;
import org.andengine.util.color.Color;

public class TextVertexBuffer extends HighPerformanceVertexBufferObject implements ITextVertexBufferObject
{
	// offsets inside one vertex: x, y, color, u, v
	private static final int VERTEX_INDEX_COLOR = 2;
	private static final int VERTEX_INDEX_U = 3;
	private static final int VERTEX_INDEX_V = 4;

	public TextVertexBuffer(VertexBufferObjectManager vertexBufferObjectManager, int capacity, DrawType drawType, boolean autoDispose,
			VertexBufferObjectAttributes vertexBufferObjectAttributes)
	{
		super(vertexBufferObjectManager, capacity, drawType, autoDispose, vertexBufferObjectAttributes);
	}

	@Override
	public void onUpdateColor(final Text text)
	{
		final float[] bufferData = this.mBufferData;

		final Color color = text.getColor();
		final SparseArray<Color> colorSpans;
		if (text instanceof ColoredText)
		{
			colorSpans = ((ColoredText) text).getColorSpans();
		}
		else
		{
			colorSpans = null;
		}

		Color currentSpanColor;
		// The starting color is the span at index 0 if one exists, otherwise the text's own color.
		if (colorSpans != null && colorSpans.get(0) != null)
		{
			currentSpanColor = colorSpans.get(0);
		}
		else
		{
			currentSpanColor = color;
		}
		float colorABGRPackedFloat = currentSpanColor.getABGRPackedFloat();

		// Every slot up to the capacity is colored, not only the quads currently drawn. Vertex
		// updates never touch the color float, so slots filled later already carry a color.
		final int characterCount = text.getCharactersMaximum();
		int bufferIndex = 0;
		for (int i = 0; i < characterCount; i++)
		{
			if (colorSpans != null)
			{
				// Span colors carry forward: a key at i sets the color for quad i and each
				// following quad until the next key. Example: keys {2: red, 4: white} give quads
				// 0-1 the starting color, 2-3 red, and 4 onward white.
				if (colorSpans.get(i) != null)
				{
					currentSpanColor = colorSpans.get(i);
					colorABGRPackedFloat = currentSpanColor.getABGRPackedFloat();
				}
			}
			else
			{
				colorABGRPackedFloat = color.getABGRPackedFloat();
			}

			// Offsets 0, 5, 10, 15, 20 and 25 are the six vertices of this quad; only the color
			// float of each is written.
			bufferData[bufferIndex + 0 + VERTEX_INDEX_COLOR] = colorABGRPackedFloat;
			bufferData[bufferIndex + 5 + VERTEX_INDEX_COLOR] = colorABGRPackedFloat;
			bufferData[bufferIndex + 10 + VERTEX_INDEX_COLOR] = colorABGRPackedFloat;
			bufferData[bufferIndex + 15 + VERTEX_INDEX_COLOR] = colorABGRPackedFloat;
			bufferData[bufferIndex + 20 + VERTEX_INDEX_COLOR] = colorABGRPackedFloat;
			bufferData[bufferIndex + 25 + VERTEX_INDEX_COLOR] = colorABGRPackedFloat;

			bufferIndex += 30;
		}

		this.setDirtyOnHardware();
	}

	@Override
	public void onUpdateVertices(final Text text)
	{
		final float[] bufferData = this.mBufferData;

		final IFont font = text.getFont();
		final ArrayList<CharSequence> lines = text.getLines();
		final float lineHeight = font.getLineHeight();

		final IFloatList lineWidths = text.getLineWidths();
		final float alignmentWidth = text.getLineAlignmentWidth();

		int characterCount = 0;
		int bufferIndex = 0;

		final int lineCount = lines.size();
		for (int i = 0; i < lineCount; i++)
		{
			final CharSequence line = lines.get(i);

			final float lineOffsetX;
			// Example with alignment width 200 and line width 120: RIGHT shifts the line by 80,
			// CENTER by 40, and any other alignment by 0.
			switch (text.getHorizontalAlign())
			{
			case RIGHT:
				lineOffsetX = alignmentWidth - lineWidths.get(i);
				break;
			case CENTER:
				lineOffsetX = (alignmentWidth - lineWidths.get(i)) * 0.5f;
				break;
			default:
				lineOffsetX = 0;
				break;
			}

			// Lines stack downward by line height plus leading. For example, height 30 and leading
			// 4 put line index 2 at y 68.
			final float lineOffsetY = i * (text.getLeading() + lineHeight);
			float charOffsetX = lineOffsetX;

			final int lineLength = line.length();
			Letter previousLetter = null;
			for (int j = 0; j < lineLength; j++)
			{
				final Letter letter = font.getLetter(line.charAt(j));

				if (previousLetter != null)
				{
					// Kerning depends on the letter pair, so the previous letter's kerning against
					// this one is added before placing it. previousLetter resets at each new line,
					// so no kerning crosses lines.
					charOffsetX += previousLetter.getKerning(letter.mCharacter);
				}

				// Whitespace advances the pen but writes no quad, so bufferIndex and
				// characterCount count visible glyphs only.
				if (!letter.isWhitespace())
				{
					final float offsetX = charOffsetX + letter.mOffsetX;
					final float offsetY = lineOffsetY + letter.mOffsetY;
					// x and y are the glyph's right and bottom edges, while offsetX and offsetY
					// are its top-left corner. The six vertices below pair these edges with the
					// matching u/v corners.
					final float x = offsetX + letter.mWidth;
					final float y = offsetY + letter.mHeight;
					final float u = letter.mU;
					final float v = letter.mV;
					final float u2 = letter.mU2;
					final float v2 = letter.mV2;

					// TOP_LEFT
					bufferData[bufferIndex + 0 + Constants.VERTEX_INDEX_X] = offsetX;
					bufferData[bufferIndex + 0 + Constants.VERTEX_INDEX_Y] = offsetY;
					bufferData[bufferIndex + 0 + VERTEX_INDEX_U] = u;
					bufferData[bufferIndex + 0 + VERTEX_INDEX_V] = v;
					// BOTTOM_LEFT
					bufferData[bufferIndex + 5 + Constants.VERTEX_INDEX_X] = offsetX;
					bufferData[bufferIndex + 5 + Constants.VERTEX_INDEX_Y] = y;
					bufferData[bufferIndex + 5 + VERTEX_INDEX_U] = u;
					bufferData[bufferIndex + 5 + VERTEX_INDEX_V] = v2;
					// BOTTOM_RIGHT
					bufferData[bufferIndex + 10 + Constants.VERTEX_INDEX_X] = x;
					bufferData[bufferIndex + 10 + Constants.VERTEX_INDEX_Y] = y;
					bufferData[bufferIndex + 10 + VERTEX_INDEX_U] = u2;
					bufferData[bufferIndex + 10 + VERTEX_INDEX_V] = v2;

					// BOTTOM_RIGHT
					bufferData[bufferIndex + 15 + Constants.VERTEX_INDEX_X] = x;
					bufferData[bufferIndex + 15 + Constants.VERTEX_INDEX_Y] = y;
					bufferData[bufferIndex + 15 + VERTEX_INDEX_U] = u2;
					bufferData[bufferIndex + 15 + VERTEX_INDEX_V] = v2;
					// TOP_RIGHT
					bufferData[bufferIndex + 20 + Constants.VERTEX_INDEX_X] = x;
					bufferData[bufferIndex + 20 + Constants.VERTEX_INDEX_Y] = offsetY;
					bufferData[bufferIndex + 20 + VERTEX_INDEX_U] = u2;
					bufferData[bufferIndex + 20 + VERTEX_INDEX_V] = v;
					// TOP_LEFT
					bufferData[bufferIndex + 25 + Constants.VERTEX_INDEX_X] = offsetX;
					bufferData[bufferIndex + 25 + Constants.VERTEX_INDEX_Y] = offsetY;
					bufferData[bufferIndex + 25 + VERTEX_INDEX_U] = u;
					bufferData[bufferIndex + 25 + VERTEX_INDEX_V] = v;

					bufferIndex += 30;
					characterCount++;
				}

				charOffsetX += letter.mAdvance;
				previousLetter = letter;
			}
		}
		// Limits drawing to the quads written in this pass.
		text.setCharactersToDraw(characterCount);

		this.setDirtyOnHardware();
	}
}
