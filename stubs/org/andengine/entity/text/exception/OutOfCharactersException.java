/* Stand-in for the AndEngine GLES2 engine: a text was given more letters than its buffer holds. */
package org.andengine.entity.text.exception;

import org.andengine.util.exception.AndEngineRuntimeException;

public class OutOfCharactersException extends AndEngineRuntimeException
{
	private static final long serialVersionUID = 1L;

	public OutOfCharactersException(final String pMessage)
	{
		super(pMessage);
	}
}
