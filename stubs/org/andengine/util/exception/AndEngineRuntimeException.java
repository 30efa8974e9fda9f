/* Stand-in for the AndEngine GLES2 engine: the engine's unchecked exception. */
package org.andengine.util.exception;

public class AndEngineRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AndEngineRuntimeException(final String pMessage) {
		super(pMessage);
	}
}
