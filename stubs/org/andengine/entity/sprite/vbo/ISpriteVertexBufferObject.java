/* Stand-in for the AndEngine GLES2 engine: the vertex buffer of a sprite, told when the sprite changes. */
package org.andengine.entity.sprite.vbo;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.IVertexBufferObject;

public interface ISpriteVertexBufferObject extends IVertexBufferObject
{
	public void onUpdateColor(Sprite pSprite);

	public void onUpdateVertices(Sprite pSprite);

	public void onUpdateTextureCoordinates(Sprite pSprite);
}
