/* Stand-in for the AndEngine GLES2 engine: a callback carrying one value. */
package org.andengine.util.call;

public interface Callback<T> {
	public void onCallback(final T pCallbackValue);
}
