/*
 * Redraws every child into the sprite batch on each update, after the normal child updates, and
 * then submits the batch.
 */
package com.zensarel.game.fw.sprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteGroup;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.list.SmartList;

public class BatchSpriteGroup extends SpriteGroup
{

    public BatchSpriteGroup(ITexture pTexture, int pCapacity, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(pTexture, pCapacity, pVertexBufferObjectManager);
    }

    @Override
    public void onManagedUpdate(final float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);

        final SmartList<IEntity> children = this.mChildren;
        if (children != null)
        {
            final int size = children.size();
            for (int i = 0; i < size; i++)
            {
                // The cast requires every child to be a Sprite; any other child throws
                // ClassCastException.
                Sprite sprite = (Sprite) children.get(i);
                this.drawWithoutChecks(sprite);
            }
            this.submit();
        }

    }

    @Override
    protected boolean onUpdateSpriteBatch()
    {
        // Returning false reports no change from this hook; the batch is filled and submitted in
        // onManagedUpdate instead.
        return false;
    }

}
