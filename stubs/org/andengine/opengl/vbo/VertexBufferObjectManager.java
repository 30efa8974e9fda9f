/* Stand-in for the AndEngine GLES2 engine: owner of vertex buffers; there is nothing to manage here. */
package org.andengine.opengl.vbo;

/**
 * Empty here, while AndEngine's manager tracks buffers to delete and reload them.
 */
public class VertexBufferObjectManager
{
}
