/*
 * Spawns and recycles pickups: collectible sprites and dropped items, each kept in its own pool
 * and in a SparseArray keyed by id. Methods that number their own pickups use increasing counters,
 * and when MultiplayerConstants.sendTarget is non-zero they send a MixedPositionMessage describing
 * the spawn. spawnSpriteWithId, spawnSpriteNoVelocity and spawnCoinWithId take the id from the
 * caller and send no message. Every spawn links the pickup to BackupPool's player and current
 * actor. The recycle methods hide and reset the object and drop its id from the map before freeing
 * it.
 */
package com.zensarel.game.zombieage3.pool;

import android.util.SparseArray;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.MixedPositionMessage;
import com.zensarel.game.zombieage3.sprite.CollectibleSprite;
import com.zensarel.game.zombieage3.sprite.DroppedItemSprite;

import balance.RewardCalc;

import org.andengine.entity.IEntity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpawnPool
{
    private static SpawnPool instance;

    /**
     * Last id given to a sprite this class numbers itself. Because of the pre-increment, the first
     * id is 1, and recycleAll sets it back to 0.
     */
    private int lastSpriteId = 0;
    /**
     * Unlike lastSpriteId, recycleAll leaves this counter alone, so coin ids keep increasing
     * across recycles.
     */
    private int lastCoinId = 0;

    private Pool<CollectibleSprite> spritePool;
    private Pool<DroppedItemSprite> coinPool;

    private SparseArray<DroppedItemSprite> coins;
    private SparseArray<CollectibleSprite> sprites;

    private VertexBufferObjectManager vbo = RGame.vbo;

    /**
     * One counter shared by both pools' factories.
     */
    private int createdCount = 0;

    private SpawnPool(final IEntity entity)
    {
        coins = new SparseArray<DroppedItemSprite>();
        sprites = new SparseArray<CollectibleSprite>();

        coinPool = new Pool<DroppedItemSprite>()
        {
            @Override
            protected DroppedItemSprite newObject()
            {
                DroppedItemSprite item = new DroppedItemSprite(TextureCache.getRegion("coin0.png"), vbo);
                item.attachTo(entity);
                // New items start with type 0 and the coin0 texture.
                item.setType(0);
                createdCount++;
                return item;
            }
        };

        // Built once: the six coin frames form one tiled region that acts as the source for every
        // collectible sprite.
        ITiledTextureRegion region = TextureCache.createTiledRegion("coin_tiled",
                new ITextureRegion[] { TextureCache.getRegion("coin0.png"),
                        TextureCache.getRegion("coin1.png"), TextureCache.getRegion("coin2.png"),
                        TextureCache.getRegion("coin3.png"), TextureCache.getRegion("coin4.png"),
                        TextureCache.getRegion("coin5.png") });

        spritePool = new Pool<CollectibleSprite>()
        {
            @Override
            protected CollectibleSprite newObject()
            {
                // deepCopy gives each sprite its own copy of the tiled region, so setting the
                // current tile on one sprite does not change another's.
                CollectibleSprite sprite = new CollectibleSprite(region.deepCopy(), vbo);
                sprite.attachWithShadow(entity);
                createdCount++;
                return sprite;
            }
        };
    }

    public static SpawnPool getInstance()
    {
        return instance;
    }

    public static SpawnPool create(IEntity entity)
    {
        return instance = new SpawnPool(entity);
    }

    public void recycleSprite(CollectibleSprite sp)
    {
        sp.setVisible(false);
        sp.setPosition(-500.0f, -500.0f);
        sp.reset();
        sp.setIgnoreUpdate(true);
        // The sprite is removed by its source id, which every spawn method sets before putting it
        // in the map.
        sprites.remove(sp.getSourceId());
        spritePool.free(sp);
    }

    public void recycleCoin(DroppedItemSprite item)
    {
        item.setVisible(false);
        item.setPosition(-500.0f, -500.0f);
        item.reset();
        item.setIgnoreUpdate(true);
        // The item is removed by its owner id, which both coin spawn methods set to the key they
        // store it under.
        coins.remove(item.getOwnerId());
        coinPool.free(item);
    }

    public void recycleAll()
    {
        int i;

        // Walks backwards so that removing the value at index i leaves the lower indices still to
        // visit unchanged.
        for (i = coins.size() - 1; i >= 0; i--)
        {
            recycleCoin(coins.valueAt(i));
        }

        for (i = sprites.size() - 1; i >= 0; i--)
        {
            recycleSprite(sprites.valueAt(i));
        }

        lastSpriteId = 0;
    }

    public CollectibleSprite getSprite(int id)
    {
        return sprites.get(id);
    }

    public DroppedItemSprite getCoin(int id)
    {
        return coins.get(id);
    }

    /**
     * Returns the live map, so changes made through it alter this pool's bookkeeping.
     */
    public SparseArray<DroppedItemSprite> getCoins()
    {
        return coins;
    }

    public SparseArray<CollectibleSprite> getSprites()
    {
        return sprites;
    }

    public int getCreatedCount()
    {
        return createdCount;
    }

    public CollectibleSprite spawnSprite(int type, int value, float posX, float posY, float vx, float vy)
    {
        CollectibleSprite res = spritePool.obtain();
        res.clearEntityModifiers();
        res.setTargets(BackupPool.getInstance().getPlayer(), BackupPool.getInstance().getCurrent());
        res.setData10(type, value);
        // Subtracting half the width and the full height puts the sprite's bottom centre at (posX,
        // posY).
        res.popOut(posX - res.getWidth() / 2.0f, posY - res.getHeight(), vx, vy);
        res.setIgnoreUpdate(false);
        // Pre-increment: the first sprite after create or recycleAll gets id 1.
        res.setSourceId(++lastSpriteId);
        sprites.put(lastSpriteId, res);

        if (MultiplayerConstants.sendTarget != 0)
        {
            MixedPositionMessage msg = (MixedPositionMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 16);
            // The message carries the raw posX and posY, not the anchored top-left position.
            msg.setValues(2, type, lastSpriteId, value, posX, posY);
            MessageDispatcher.getInstance().sendMessage(msg);
        }

        return res;
    }

    public CollectibleSprite spawnGroundSprite(float posX, float posY, float vx)
    {
        final CollectibleSprite sprite = spritePool.obtain();
        sprite.clearEntityModifiers();
        sprite.setTargets(BackupPool.getInstance().getPlayer(), BackupPool.getInstance().getCurrent());
        // The type is fixed at 0, and the value comes from RewardCalc.rollBaseReward.
        sprite.setData10(0, RewardCalc.rollBaseReward());
        float py = 0f;

        // keep the drop inside the walkable band, jittered slightly inward
        if (posY < CharacterActor.middleY)
        {
            // Example with middleY 100, topY 200 and SCALE_FACTOR 1: a posY of 80 gives py between
            // 100 and 109, a posY of 250 gives py between 191 and 200, and a posY of 150 stays
            // 150.
            py = CharacterActor.middleY + MathUtils.random(0.0f, RGame.SCALE_FACTOR * 9.0f);
        }
        else
        {
            if (posY > CharacterActor.topY)
            {
                py = CharacterActor.topY - MathUtils.random(0.0f, RGame.SCALE_FACTOR * 9.0f);
            }
            else
            {
                py = posY;
            }
        }

        // Until here py is the foot line. Subtracting the height turns it into the top y that
        // popUp expects.
        py -= sprite.getHeight();

        sprite.popUp(posX - sprite.getWidth() / 2.0f, py, vx);
        // The z index adds the height back, so it equals the integer foot line. With py 105 and
        // height 20, the sprite is placed at y 85 and gets z index 105.
        sprite.setZIndex((int) (py + sprite.getHeight()));
        sprite.setIgnoreUpdate(false);
        sprite.setSourceId(++lastSpriteId);
        sprites.put(lastSpriteId, sprite);

        if (MultiplayerConstants.sendTarget != 0)
        {
            MixedPositionMessage msg = (MixedPositionMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 16);
            // Sends the value that was just rolled, read back from the sprite.
            msg.setValues(1, 0, lastSpriteId, sprite.getValue(),
                    posX, posY);
            MessageDispatcher.getInstance().sendMessage(msg);
        }

        return sprite;
    }

    public CollectibleSprite spawnSpriteWithId(int type, int id, int value, float posX, float posY)
    {
        CollectibleSprite res = spritePool.obtain();
        res.clearEntityModifiers();
        res.setTargets(BackupPool.getInstance().getPlayer(), BackupPool.getInstance().getCurrent());
        res.setData10(type, value);
        // Uses popUp with zero velocity and the caller's id, and changes no counter. A sprite
        // already stored under that id is replaced in the map without being recycled.
        res.popUp(posX - res.getWidth() / 2.0f, posY - res.getHeight(), 0f);
        res.setIgnoreUpdate(false);
        res.setSourceId(id);
        sprites.put(id, res);

        return res;
    }

    public DroppedItemSprite spawnCoin(int idx, Object data, float posX, float posY)
    {
        DroppedItemSprite item = coinPool.obtain();
        item.clearEntityModifiers();
        item.setFlippedHorizontal(false);
        item.setItemData(idx, data);
        item.dropAt(posX, posY);
        item.setOwnerId(++lastCoinId);

        if (MultiplayerConstants.sendTarget != 0)
        {
            int id = 0;

            // The message id depends on idx: 1 and 2 cast data to Integer, 0 reads the ItemData
            // item id, and any other idx reads a Gun's stage id. Data of the wrong type throws
            // ClassCastException.
            if (idx == 2)
            {
                id = (Integer) data;
            }
            else if (idx == 1)
            {
                id = (Integer) data;
            }
            else if (idx == 0)
            {
                id = ((ItemData) data).getItemId();
            }
            else
            {
                id = ((Gun) data).getStageId();
            }

            MixedPositionMessage msg = (MixedPositionMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 16);
            // Only the derived id is sent, not the data object itself.
            msg.setValues(0, idx, lastCoinId, id, posX, posY);
            MessageDispatcher.getInstance().sendMessage(msg);
        }

        item.setPlayers(BackupPool.getInstance().getPlayer(), BackupPool.getInstance().getCurrent());
        coins.put(lastCoinId, item);
        return item;
    }

    public DroppedItemSprite spawnCoinWithId(int idx, int coinId, int data, float posX, float posY)
    {
        DroppedItemSprite item = coinPool.obtain();
        item.clearEntityModifiers();
        item.setFlippedHorizontal(false);
        // The item is set from a numeric id, as it would arrive in a message, instead of from a
        // data object.
        item.setItemById(idx, data);
        item.dropAt(posX, posY);
        item.setPlayers(BackupPool.getInstance().getPlayer(), BackupPool.getInstance().getCurrent());
        item.setOwnerId(coinId);
        coins.put(coinId, item);
        return item;
    }

    public CollectibleSprite spawnSpriteWithFrame(int type, float posX, float posY, float vx)
    {
        CollectibleSprite res = spritePool.obtain();
        res.clearEntityModifiers();
        res.setTargets(BackupPool.getInstance().getPlayer(), BackupPool.getInstance().getCurrent());
        // The value is always 1.
        res.setData10(type, 1);
        res.popUp(posX - res.getWidth() / 2.0f, posY - res.getHeight(), vx);
        res.setIgnoreUpdate(false);
        res.setSourceId(++lastSpriteId);
        sprites.put(lastSpriteId, res);

        if (MultiplayerConstants.sendTarget != 0)
        {
            MixedPositionMessage msg = (MixedPositionMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 16);
            msg.setValues(1, type, lastSpriteId, 1, posX, posY);
            MessageDispatcher.getInstance().sendMessage(msg);
        }

        return res;
    }

    public CollectibleSprite spawnSpriteNoVelocity(int type, int id, int value, float posX, float posY)
    {
        CollectibleSprite res = spritePool.obtain();
        res.clearEntityModifiers();
        res.setTargets(BackupPool.getInstance().getPlayer(), BackupPool.getInstance().getCurrent());
        res.setData10(type, value);
        // Unlike spawnSpriteWithId, this uses popOut, with both velocities set to zero.
        res.popOut(posX - res.getWidth() / 2.0f, posY - res.getHeight(), 0f, 0f);
        res.setIgnoreUpdate(false);
        res.setSourceId(id);
        sprites.put(id, res);

        return res;
    }

}
