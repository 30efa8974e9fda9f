/* Stand-in for the AndEngine GLES2 engine: text laid out in lines from its font's letters. Its width is the widest
 * line's advances (or the wrap width when it wraps), its height the lines' heights plus the leading between them. */
package org.andengine.entity.text;

import java.util.ArrayList;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.exception.OutOfCharactersException;
import org.andengine.entity.text.vbo.ITextVertexBufferObject;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.list.FloatArrayList;
import org.andengine.util.adt.list.IFloatList;

public class Text extends RectangularShape
{
	public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT = Sprite.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT;

	protected final IFont mFont;
	protected final int mCharactersMaximum;
	protected final ITextVertexBufferObject mTextVertexBufferObject;
	protected TextOptions mTextOptions;
	protected CharSequence mText;
	protected ArrayList<CharSequence> mLines = new ArrayList<CharSequence>();
	protected final IFloatList mLineWidths = new FloatArrayList();
	protected float mLineAlignmentWidth;
	protected int mCharactersToDraw;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions,
			final ITextVertexBufferObject pTextVertexBufferObject, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, 0, 0, pShaderProgram);
		this.mFont = pFont;
		this.mCharactersMaximum = pCharactersMaximum;
		this.mTextOptions = pTextOptions;
		this.mTextVertexBufferObject = pTextVertexBufferObject;
		this.setBlendingEnabled(true);
		this.setText(pText);
	}

	public IFont getFont()
	{
		return this.mFont;
	}

	public CharSequence getText()
	{
		return this.mText;
	}

	/** @throws OutOfCharactersException when the text has more (non-blank) letters than the maximum; the text is then left as it was. */
	public void setText(final CharSequence pText) throws OutOfCharactersException
	{
		final ArrayList<CharSequence> lines = this.layout(pText);
		int letters = 0;
		for (final CharSequence line : lines)
		{
			for (int i = 0; i < line.length(); i++)
			{
				if (!this.mFont.getLetter(line.charAt(i)).isWhitespace())
				{
					letters++;
				}
			}
		}
		if (letters > this.mCharactersMaximum)
		{
			throw new OutOfCharactersException("Characters: maximum: '" + this.mCharactersMaximum + "' required: '" + letters + "'.");
		}
		this.mText = pText;
		this.applyLines(lines);
	}

	public int getCharactersMaximum()
	{
		return this.mCharactersMaximum;
	}

	public void setCharactersToDraw(final int pCharactersToDraw)
	{
		this.mCharactersToDraw = pCharactersToDraw;
	}

	public ArrayList<CharSequence> getLines()
	{
		return this.mLines;
	}

	public IFloatList getLineWidths()
	{
		return this.mLineWidths;
	}

	public float getLineAlignmentWidth()
	{
		return this.mLineAlignmentWidth;
	}

	public void setTextOptions(final TextOptions pTextOptions)
	{
		this.mTextOptions = pTextOptions;
		this.relayout();
	}

	public HorizontalAlign getHorizontalAlign()
	{
		return this.mTextOptions.mHorizontalAlign;
	}

	public float getLeading()
	{
		return this.mTextOptions.mLeading;
	}

	public void setAutoWrap(final AutoWrap pAutoWrap)
	{
		this.mTextOptions.mAutoWrap = pAutoWrap;
		this.relayout();
	}

	public void setAutoWrapWidth(final float pAutoWrapWidth)
	{
		this.mTextOptions.mAutoWrapWidth = pAutoWrapWidth;
		this.relayout();
	}

	@Override
	public ITextVertexBufferObject getVertexBufferObject()
	{
		return this.mTextVertexBufferObject;
	}

	@Override
	protected void onUpdateVertices()
	{
		this.mTextVertexBufferObject.onUpdateVertices(this);
	}

	@Override
	protected void onUpdateColor()
	{
		this.mTextVertexBufferObject.onUpdateColor(this);
	}

	/** Lays the current text out again (the options changed). */
	private void relayout()
	{
		this.applyLines(this.layout(this.mText));
	}

	private void applyLines(final ArrayList<CharSequence> pLines)
	{
		this.mLines = pLines;
		this.mLineWidths.clear();
		float widest = 0;
		for (final CharSequence line : pLines)
		{
			final float width = FontUtils.measureText(this.mFont, line);
			this.mLineWidths.add(width);
			widest = Math.max(widest, width);
		}
		this.mLineAlignmentWidth = this.mTextOptions.mAutoWrap == AutoWrap.NONE ? widest : this.mTextOptions.mAutoWrapWidth;
		// Width and height change here, but the rotation and scale centres stay where the
		// constructor put them: at 0,0, from its zero size. AndEngine's Text moves them to the
		// middle of the new size each time the text is set.
		this.mWidth = this.mLineAlignmentWidth;
		this.mHeight = pLines.size() * this.mFont.getLineHeight() + (pLines.size() - 1) * this.mTextOptions.mLeading;
		this.onUpdateVertices();
	}

	/** Splits the text at its line breaks, then wraps each line to the wrap width as the options say. */
	private ArrayList<CharSequence> layout(final CharSequence pText)
	{
		final ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
		final AutoWrap autoWrap = this.mTextOptions.mAutoWrap;
		final float wrapWidth = this.mTextOptions.mAutoWrapWidth;
		for (final String line : pText.toString().split("\n", -1))
		{
			if (autoWrap == AutoWrap.WORDS)
			{
				String current = "";
				for (final String word : line.split(" "))
				{
					if (word.isEmpty())
					{
						continue;
					}
					final String candidate = current.isEmpty() ? word : current + " " + word;
					if (current.isEmpty() || FontUtils.measureText(this.mFont, candidate) <= wrapWidth)
					{
						current = candidate;
					}
					else
					{
						lines.add(current);
						current = word;
					}
				}
				lines.add(current);
			}
			else if (autoWrap == AutoWrap.LETTERS)
			{
				final StringBuilder current = new StringBuilder();
				for (int i = 0; i < line.length(); i++)
				{
					final char character = line.charAt(i);
					if (current.length() > 0 && FontUtils.measureText(this.mFont, current.toString() + character) > wrapWidth)
					{
						lines.add(current.toString().trim());
						current.setLength(0);
					}
					if (current.length() > 0 || character != ' ')
					{
						current.append(character);
					}
				}
				lines.add(current.toString());
			}
			else
			{
				lines.add(line);
			}
		}
		return lines;
	}
}
