/* Stand-in for the AndEngine GLES2 engine: the vertex buffer of a tiled sprite. */
package org.andengine.entity.sprite.vbo;

public interface ITiledSpriteVertexBufferObject extends ISpriteVertexBufferObject
{
}
