/*
 * A pooled pickup sprite for money, items and guns that lie on the ground after being dropped. A
 * setItemData or setItemById call picks the texture and the foot anchor (halfWidth, offsetY), and
 * attachTo adds it with its shadow and two boundary layers to a parent. dropAt then places it and
 * plays a hop-and-land animation, and only after landing is it ready. Each frame, onManagedUpdate
 * expires ready shared items and tests player overlap, and collect or dismiss plays a fade-out
 * that hands the sprite back to SpawnPool. When multiplayer is active, pickups and expiry are
 * reported through MessageDispatcher.
 */
package com.zensarel.game.zombieage3.sprite;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.TripleValueMessage;
import com.zensarel.game.zombieage3.pool.SpawnPool;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class DroppedItemSprite extends RegionSprite
{
	/**
	 * Distance from the sprite's top edge down to its ground contact point; dropAt subtracts it
	 * from the drop y and also uses it as the scale center's y, so squashes pivot on the ground
	 * point.
	 */
	private float offsetY;
	/**
	 * Horizontal distance from the left edge to the ground point, used like offsetY for x; for
	 * item 9 it is shortened by 8 scaled units.
	 */
	private float halfWidth;
	/**
	 * Reused by getHitBounds on every call, so callers must read the values before the next call
	 * overwrites them.
	 */
	private float[] bounds = new float[4];
	private boolean collected;

	/**
	 * Only playerA receives an item's effect on overlap; an overlap by playerB only removes the
	 * sprite here.
	 */
	private GunnerActor playerA, playerB;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_MONEY = 1;
	public static final int TYPE_EXTRA = 2;
	public static final int TYPE_GUN = 3;

	public static final int VALUE_50 = 50;
	public static final int VALUE_100 = 100;

	private int type;
	private int amount;
	private int itemId;

	/**
	 * Holds the ItemData for items or the Gun for guns; it stays null for money after reset.
	 */
	private Object data;
	private Sprite shadowSprite;

	/**
	 * Becomes true only when the landing move in dropAt finishes, and pickup and expiry are
	 * checked only while it is true.
	 */
	private boolean ready;
	private float elapsedTime;
	/**
	 * Sent as the first value of each pickup or expiry message so the receiving side can match the
	 * same drop.
	 */
	private int ownerId;
	private Sprite boundarySprite;
	private Sprite boundarySprite1;
	/**
	 * When set, the 15-second expiry is skipped; reset clears it.
	 */
	private boolean pickupBlocked;

	public DroppedItemSprite(ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(0, 0, pTextureRegion, pVertexBufferObjectManager);
		// The shadow is a separate sprite that the parent owns once attachTo runs, so it is moved
		// and faded by this class rather than following the item's transforms.
		shadowSprite = new Sprite(0, 0, TextureCache.getRegion("shadow.png"),
				pVertexBufferObjectManager);
		shadowSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);

		ready = false;

		// every transform of the boundary is mirrored onto its second layer
		boundarySprite = new Sprite(-500 * RGame.SCALE_FACTOR, -500
				* RGame.SCALE_FACTOR, TextureCache.getRegion("item_boundary.png"),
				RGame.vbo)
		{
			@Override
			public void setAlpha(float pAlpha)
			{
				super.setAlpha(pAlpha);
				boundarySprite1.setAlpha(pAlpha);
			}

			@Override
			public void setPosition(float pX, float pY)
			{
				super.setPosition(pX, pY);
				boundarySprite1.setPosition(pX, pY);
			}

			@Override
			public void setScale(float pScale)
			{
				super.setScale(pScale);
				boundarySprite1.setScale(pScale);
			}

			@Override
			public void setScaleCenter(float pScaleCenterX, float pScaleCenterY)
			{
				super.setScaleCenter(pScaleCenterX, pScaleCenterY);
				boundarySprite1.setScaleCenter(pScaleCenterX, pScaleCenterY);
			}

			@Override
			public void setScaleCenterX(float pScaleCenterX)
			{
				super.setScaleCenterX(pScaleCenterX);
				boundarySprite1.setScaleCenterX(pScaleCenterX);
			}

			@Override
			public void setScaleCenterY(float pScaleCenterY)
			{
				super.setScaleCenterY(pScaleCenterY);
				boundarySprite1.setScaleCenterY(pScaleCenterY);
			}

			@Override
			public void setX(float pX)
			{
				super.setX(pX);
				boundarySprite1.setX(pX);
			}

			@Override
			public void setY(float pY)
			{
				super.setY(pY);
				boundarySprite1.setY(pY);
			}

			@Override
			public void setScale(float pScaleX, float pScaleY)
			{
				super.setScale(pScaleX, pScaleY);
				boundarySprite1.setScale(pScaleX, pScaleY);
			}

		};
		// The second layer gets z index 2, while showPulsingBoundary sets the first layer's z
		// index to the drop y.
		boundarySprite1 = new Sprite(-500, -500,
				TextureCache.getRegion("item_boundary1.png"), RGame.vbo);
		boundarySprite1.setZIndex(2);

	}

	/**
	 * Centers the boundary on pX with its lower part near pY, then grows it sideways from zero
	 * width to 0.85 in 0.25 s. When that finishes, a loop scales it to 1.0 over 0.4 s and back to
	 * 0.85 over 0.6 s, a one-second pulse that runs until its modifiers are cleared.
	 */
	private void showPulsingBoundary(float pX, float pY)
	{
		boundarySprite.setPosition(pX - boundarySprite.getWidth() * 0.5f, pY
				- boundarySprite.getHeight() * 0.9f
				+ RGame.SCALE_FACTOR * 6);

		boundarySprite.setVisible(true);
		boundarySprite1.setVisible(true);
		boundarySprite.setScaleCenter(boundarySprite.getWidth() * 0.5f, 125
				* RGame.SCALE_FACTOR);
		boundarySprite.setScaleX(0);

		boundarySprite.setScaleCenter(boundarySprite.getWidth() * 0.5f, 125
				* RGame.SCALE_FACTOR);
		boundarySprite.setScaleX(0);

		boundarySprite.registerEntityModifier(new ScaleModifier(0.25f, 0, 0.85f,
				0.85f, 0.85f, new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						boundarySprite
								.registerEntityModifier(new LoopEntityModifier(
										new SequenceEntityModifier(
												new ScaleModifier(0.4f, 0.85f,
														1.0f, 0.85f, 1.0f,
														EaseQuadOut
																.getInstance()),
												new ScaleModifier(0.6f, 1.0f,
														0.85f, 1.0f, 0.85f,
														EaseQuadIn
																.getInstance()))));

					}

				}, EaseQuadOut.getInstance()));

		boundarySprite.setZIndex((int) pY);
	}

	/**
	 * Attach order matters: z indices only decide drawing order once the parent sorts its
	 * children, and the shadow is given z index 10.
	 */
	public void attachTo(IEntity pEntity)
	{
		pEntity.attachChild(this);
		pEntity.attachChild(boundarySprite);
		pEntity.attachChild(boundarySprite1);
		pEntity.attachChild(shadowSprite);
		shadowSprite.setZIndex(10);
	}

	/**
	 * Marks the sprite collected first, so onManagedUpdate stops testing it. Over 0.5 s it then
	 * floats up by 40 scaled units while fading to zero, and the fade's listener recycles it into
	 * SpawnPool. Because recycling happens in that listener, clearing this sprite's modifiers
	 * before the fade ends would leave it out of the pool.
	 */
	public void dismiss()
	{
		collected = true;
		ready = false;
		clearEntityModifiers();
		// A z index as large as the camera width makes the vanishing sprite sort after ground
		// items, whose z index is their y.
		super.setZIndex((int) RGame.CAMERA_WIDTH);

		IEntityModifierListener disapearListener = new IEntityModifierListener()
		{

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem)
			{

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem)
			{
				SpawnPool.getInstance().recycleCoin(DroppedItemSprite.this);
			}
		};

		registerEntityModifier(new ParallelEntityModifier(new MoveYModifier(
				0.5f, getY(), getY() - RGame.SCALE_FACTOR * 40),
				new AlphaModifier(0.5f, 1.0f, 0.0f, disapearListener)));
		shadowSprite.registerEntityModifier(new AlphaModifier(0.5f, 1.0f, 0.0f));

		switch (itemId)
		{
		// Items 11 to 13 were given the pulsing boundary in dropAt, so here it collapses sideways
		// over 0.2 s before both layers are hidden; other ids hide it at once.
		case 11:
		case 12:
		case 13:
			boundarySprite.clearEntityModifiers();
			boundarySprite.registerEntityModifier(new ScaleModifier(0.2f, 1, 0,
					1, 1, new IEntityModifierListener()
					{

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem)
						{

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
							boundarySprite.setVisible(false);
							boundarySprite1.setVisible(false);
						}
					}, EaseQuadIn.getInstance()));
			break;
		default:
			hideBoundary();
		}
	}

	/**
	 * Applies the pickup to playerA only when pAction is 1, using the same three-way split by type
	 * as onManagedUpdate; any other action just dismisses the sprite without an effect.
	 */
	public void collect(int pAction)
	{

		Logger.error("SItem::collectForHandler", pAction, getType());

		if (pAction == 1)
		{
			if (getType() == TYPE_ITEM)
			{
				playerA.applyItem((ItemData) getData(), true);
			} else if (getType() == TYPE_GUN)
			{
				GameData
						.getInstance()
						.getInventory()
						.equipSpecialGun((Gun) getData(),
								playerA.isMoving2() ? false : true);

				playerA.setInputLocked(true);

				SoundManager.playSound(15);
			} else
			{
				playerA.onStateEvent(getType(), getID(), getAmount());
			}
		}

		dismiss();
	}

	/**
	 * Builds a thin box along the sprite's bottom edge, its full width by half its width in
	 * height. For example, with x 100, y 200, width 40 and height 60, the bottom is 260 and the
	 * padding is 10, giving [100, 140, 250, 270] as min x, max x, min y and max y.
	 */
	public float[] getHitBounds()
	{
		float pX = getX();
		float pY = getY() + getHeight();
		float size = getWidth();
		float padding = size / 4f;
		bounds[0] = pX;
		bounds[1] = pX + size;
		bounds[2] = pY - padding;
		bounds[3] = pY + padding;

		return bounds;
	}

	public Object getData()
	{
		return data;
	}

	public int getOwnerId()
	{
		return ownerId;
	}

	public int getAmount()
	{
		return amount;
	}

	public int getType()
	{
		return type;
	}

	public void hideBoundary()
	{
		boundarySprite.clearEntityModifiers();
		boundarySprite.setVisible(false);
		boundarySprite1.setVisible(false);
	}

	public boolean isReady()
	{
		return ready;
	}

	public boolean isCollected()
	{
		return collected;
	}

	/**
	 * Sets the texture, anchor and payload from a ready-made object: an Integer amount for money,
	 * ItemData for items and a Gun otherwise, since any type that is not money or item is cast to
	 * Gun. The type is stored last, after the branch has succeeded.
	 */
	public void setItemData(int pType, Object pData)
	{
		Gun gun;
		ITextureRegion textureRegion;
		ItemData itemData;

		if (pType == DroppedItemSprite.TYPE_MONEY)
		{
			Integer amount = (Integer) pData;

			// Only exactly 50 picks the first coin texture; every other amount, including 100,
			// uses the second.
			if (amount == DroppedItemSprite.VALUE_50)
			{
				setTextureRegion(TextureCache.getRegion("i_b_0.png"));
				halfWidth = getWidth() / 2f;
				offsetY = RGame.SCALE_FACTOR * 67f;
			} else
			{
				setTextureRegion(TextureCache.getRegion("i_b_1.png"));
				halfWidth = getWidth() / 2f;
				offsetY = RGame.SCALE_FACTOR * 71f;
			}
			setAmount(amount);
		} else if (pType == DroppedItemSprite.TYPE_ITEM)
		{
			itemData = (ItemData) pData;
			int id = itemData.getItemId();

			// The texture name is built from the item id, so every item id needs a matching i_b_
			// region in the cache.
			setTextureRegion(TextureCache.getRegion("i_b_" + id + ".png"));
			halfWidth = getWidth() / 2f;

			data = pData;
			// The shadow width is restored to full first, because a pooled sprite may still carry
			// the 0.8 scale from an earlier item 5 or 9.
			shadowSprite.setScaleX(1.0f);

			itemId = id;

			switch (id)
			{
			case 2:
				offsetY = RGame.SCALE_FACTOR * 76f;
				break;
			case 4:
				offsetY = RGame.SCALE_FACTOR * 68f;
				break;
			case 3:
				offsetY = RGame.SCALE_FACTOR * 72f;
				break;
			case 5:
				offsetY = RGame.SCALE_FACTOR * 76f;
				shadowSprite.setScaleX(0.8f);
				break;
			case 9:
				offsetY = RGame.SCALE_FACTOR * 76f;
				halfWidth = getWidth() / 2f - RGame.SCALE_FACTOR * 8;
				shadowSprite.setScaleX(0.8f);
				break;
			case 10:
				offsetY = RGame.SCALE_FACTOR * 66f;
				break;
			default:
				offsetY = RGame.SCALE_FACTOR * 72f;
				break;
			}

		} else
		{
			gun = (Gun) pData;

			textureRegion = TextureCache.getRegion(gun.getIconPath());

			setTextureRegion(textureRegion);

			setFlippedVertical(false);
			setFlippedHorizontal(false);

			// Exactly one of the two flips is set, depending on whether the region is stored
			// rotated in its atlas, so the icon is mirrored the same way on screen either way.
			if (textureRegion.isRotated())
			{
				setFlippedVertical(true);
			} else
			{
				setFlippedHorizontal(true);
			}

			halfWidth = getWidth() / 2f;
			// Guns rest on a point 95% of the way down their own height instead of a fixed offset.
			offsetY = getHeight() * 0.95f;
			data = pData;
		}

		type = pType;
	}

	/**
	 * Does the same as setItemData from a type and a numeric id, looking up the ItemData in the
	 * item bag or the Gun in the inventory. For money the id is the amount itself, and it decides
	 * the texture. Unlike setItemData, it does not store the item id in itemId.
	 */
	public void setItemById(int pType, int pId)
	{
		Gun gun;
		ITextureRegion textureRegion;

		if (pType == DroppedItemSprite.TYPE_MONEY)
		{
			Integer amount = Integer.valueOf(pId);

			if (amount == DroppedItemSprite.VALUE_50)
			{
				setTextureRegion(TextureCache.getRegion("i_b_0.png"));
				halfWidth = getWidth() / 2f;
				offsetY = RGame.SCALE_FACTOR * 67f;
			} else
			{
				setTextureRegion(TextureCache.getRegion("i_b_1.png"));
				halfWidth = getWidth() / 2f;
				offsetY = RGame.SCALE_FACTOR * 71f;
			}
			setAmount(pId);
		} else if (pType == DroppedItemSprite.TYPE_ITEM)
		{
			int id = Integer.valueOf(pId);

			setTextureRegion(TextureCache.getRegion("i_b_" + id + ".png"));

			offsetY = RGame.SCALE_FACTOR * 72f;

			data = GameData.getInstance().getItemBag().getItem(pId);
			halfWidth = getWidth() / 2f;
			shadowSprite.setScaleX(1.0f);

			switch (id)
			{
			case 2:
				offsetY = RGame.SCALE_FACTOR * 76f;
				break;
			case 4:
				offsetY = RGame.SCALE_FACTOR * 68f;
				break;
			case 3:
				offsetY = RGame.SCALE_FACTOR * 72f;
				break;
			case 5:
				offsetY = RGame.SCALE_FACTOR * 76f;
				shadowSprite.setScaleX(0.8f);
				break;
			// In this branch item 9 keeps the 72-unit offset set above and only changes its width
			// and shadow.
			case 9:
				halfWidth = getWidth() / 2f - RGame.SCALE_FACTOR * 8;
				shadowSprite.setScaleX(0.8f);
				break;
			case 10:
				offsetY = RGame.SCALE_FACTOR * 66f;
				break;
				default:
					offsetY = RGame.SCALE_FACTOR * 72f;
					break;
			}

		} else
		{
			gun = GameData.getInstance().getInventory().getGunById(pId);

			textureRegion = TextureCache.getRegion(gun.getIconPath());

			setTextureRegion(textureRegion);

			setFlippedVertical(false);
			setFlippedHorizontal(false);

			if (textureRegion.isRotated())
			{
				setFlippedVertical(true);
			} else
			{
				setFlippedHorizontal(true);
			}

			halfWidth = getWidth() / 2f;
			offsetY = getHeight() * 0.95f;
			data = gun;
		}

		type = pType;
	}

	public void setPlayers(GunnerActor pPlayerA, GunnerActor pPlayerB)
	{
		this.playerA = pPlayerA;
		this.playerB = pPlayerB;
	}

	public void setOwnerId(int pOwner)
	{
		ownerId = pOwner;
	}

	public void setAmount(int pAmount)
	{
		amount = pAmount;
	}

	public void setPickupBlocked(boolean pPickupBlocked)
	{
		pickupBlocked = pPickupBlocked;
	}

	public void setType(int pType)
	{
		this.type = pType;
	}

	/**
	 * Resets the state and places the sprite so that its ground point lands on (pX, pY). For
	 * example, with a halfWidth of 20, an offsetY of 72 and a scale factor of 1, a drop at (300,
	 * 400) puts the top-left corner at (280, 328). It then plays a hop: up 40 units and down to
	 * rest, with a squash and stretch, in two 0.25 s halves. The sprite is marked ready when the
	 * downward move ends, then an idle bounce loops.
	 */
	public void dropAt(float pX, float pY)
	{
		ready = false;
		collected = false;

		elapsedTime = 0;

		setVisible(true);
		clearEntityModifiers();
		shadowSprite.clearEntityModifiers();
		shadowSprite.setAlpha(1.0f);
		setAlpha(1.0f);

		setPosition(pX - halfWidth, pY - offsetY);

		switch (itemId)
		{
		case 11:
		case 12:
		case 13:
			showPulsingBoundary(pX, pY);
			break;
		default:
			hideBoundary();
		}

		shadowSprite.setPosition(
				pX - shadowSprite.getWidth() * 0.5f,
				pY - shadowSprite.getHeight() * 0.5f);

		// Using the ground y as the z index draws lower items in front of higher ones.
		setZIndex((int) pY);

		setScaleCenter(halfWidth, offsetY);

		float scaleFactor = RGame.SCALE_FACTOR;

		IEntityModifierListener entityModifierListener = new IEntityModifierListener()
		{

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem)
			{

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem)
			{
				ready = true;
			}
		};

		// y0 starts the hop 20 units above rest, so the sprite appears to pop out before rising to
		// y2, 40 units up, and falling to y1, the resting y.
		float y0 = getY() - scaleFactor * 20;
		float y1 = getY();
		float y2 = getY() - 40 * scaleFactor;

		// Guns rest 10 scaled units higher at every stage of the hop.
		if (type == TYPE_GUN)
		{
			y0 -= scaleFactor * 10;
			y1 -= scaleFactor * 10;
			y2 -= scaleFactor * 10;
		}

		MoveYModifier moveUp = new MoveYModifier(0.25f, y0, y2,
				EaseQuadOut.getInstance());
		ParallelEntityModifier modifieUp = new ParallelEntityModifier(moveUp,
				new ScaleModifier(0.25f, 1f, 0.85f, 1f, 1.2f,
						EaseQuadOut.getInstance()));

		ParallelEntityModifier modifierDown = new ParallelEntityModifier(
				new MoveYModifier(0.25f, y2, y1, entityModifierListener,
						EaseQuadIn.getInstance()),
				new SequenceEntityModifier(new ScaleModifier(0.25f, 0.85f,
						1.2f, 1.2f, 0.9f, EaseQuadIn.getInstance()),
						new ScaleModifier(0.15f, 1.2f, 1.0f, 0.9f, 1.0f,
								EaseQuadOut.getInstance())));

		registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						// after landing, bounce every two seconds
						final float y0 = getY();
						final float y1 = y0 - RGame.SCALE_FACTOR * 10;

						LoopEntityModifier loopModifier = new LoopEntityModifier(
								new SequenceEntityModifier(
										new DelayModifier(2f),
										new ParallelEntityModifier(
												new MoveYModifier(
														0.25f,
														y0,
														y1,
														EaseQuadOut
																.getInstance()),
												new ScaleModifier(0.25f, 1f,
														0.85f, 1f, 1.2f,
														EaseQuadOut
																.getInstance())),
										new ParallelEntityModifier(
												new MoveYModifier(
														0.25f,
														y1,
														y0,
														EaseQuadIn
																.getInstance()),
												new SequenceEntityModifier(
														new ScaleModifier(
																0.3f, 0.85f,
																1.2f, 1.2f,
																0.9f,
																EaseQuadIn
																		.getInstance()),
														new ScaleModifier(
																0.15f, 1.2f,
																1f, 0.9f,
																1f,
																EaseQuadOut
																		.getInstance())))));

						registerEntityModifier(loopModifier);
					}

				}, new ParallelEntityModifier[]
				{
					modifieUp, modifierDown

				}));

	}

	public int getID()
	{
		return this.itemId;
	}

	/**
	 * Runs the shared-item rules while multiplayer is active, which is when sendTarget is not -1.
	 * Expiry comes first and clears ready, so an expired item is never tested for overlap in the
	 * same frame. In single play none of these checks run here.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		boolean shareItems = MultiplayerConstants.sendTarget != -1;

		if (ready)
		{

			elapsedTime += pSecondsElapsed;

			// shared items expire after 15 seconds on the ground
			if (shareItems && elapsedTime > 15f && !pickupBlocked)
			{
				// An expired item is recycled directly, without the dismiss fade, and it reports
				// its expiry only when sendTarget is 1.
				SpawnPool.getInstance().recycleCoin(DroppedItemSprite.this);

				if (MultiplayerConstants.sendTarget == 1)
				{
					TripleValueMessage message = (TripleValueMessage) MessageDispatcher
							.getInstance().createMessage((byte) 19);
					message.setValues(getOwnerId(), 1, 0);

					MessageDispatcher.getInstance().sendMessage(message);
				}

				elapsedTime = 0;
				ready = false;
			}
		}

		if (isCollected())
		{
			return;
		}

		if (!isReady())
		{
			return;
		}

		if (shareItems)
		{
			float[] hitBounds = this.getHitBounds();

			// playerA
			if (playerA != null)
			{
				float[] playerBounds = playerA.getBounds();

				// Despite their names, these flags are true when the boxes are apart on that axis,
				// so the pickup happens only when both are false. The player's bounds are read
				// with the same index layout as getHitBounds.
				boolean overlapY = playerBounds[2] > hitBounds[3]
						|| playerBounds[3] < hitBounds[2];
				boolean overlapX = playerBounds[0] > hitBounds[1]
						|| playerBounds[1] < hitBounds[0];

				if (!overlapX && !overlapY)
				{
					if (MultiplayerConstants.sendTarget == 1)
					{
						TripleValueMessage message = (TripleValueMessage) MessageDispatcher
								.getInstance().createMessage((byte) 19);

						message.setValues(getOwnerId(), 0, 2);

						MessageDispatcher.getInstance().sendMessage(message);
					}

					if (getType() == TYPE_ITEM)
					{
						playerA.applyItem((ItemData) getData(), true);
					} else if (getType() == TYPE_GUN)
					{
						GameData
								.getInstance()
								.getInventory()
								.equipSpecialGun((Gun) getData(),
										playerA.isMoving2() ? false : true);

						playerA.setInputLocked(true);

						SoundManager.playSound(15);
					} else
					{
						playerA.onStateEvent(getType(), getID(), getAmount());
					}

					// The return stops playerB from also claiming this sprite in the same frame.
					dismiss();

					return;
				}
			}

			// playerB

			if (playerB != null && !playerB.isRunning())
			{
				float[] playerBounds = playerB.getBounds();

				boolean overlapY = playerBounds[2] > hitBounds[3]
						|| playerBounds[3] < hitBounds[2];
				boolean overlapX = playerBounds[0] > hitBounds[1]
						|| playerBounds[1] < hitBounds[0];

				if (!overlapX && !overlapY)
				{
					// The last message value tells which player made the pickup: 2 for playerA and
					// 1 for playerB, while the expiry message sends 1 and 0 instead.
					if (MultiplayerConstants.sendTarget == 1)
					{
						TripleValueMessage message = (TripleValueMessage) MessageDispatcher
								.getInstance().createMessage((byte) 19);

						message.setValues(getOwnerId(), 0, 1);

						MessageDispatcher.getInstance().sendMessage(message);
					}

					dismiss();
				}
			}
		}
	}

	/**
	 * Clears the pickup state and the payload for reuse from the pool; the amount becomes -1,
	 * while type, itemId and the anchor keep their last values until the next setItem call.
	 */
	@Override
	public void reset()
	{
		collected = false;
		ready = false;
		elapsedTime = 0;

		data = null;
		amount = -1;
		pickupBlocked = false;
	}

	@Override
	public void setVisible(boolean pVisible)
	{
		super.setVisible(pVisible);
		// Hidden sprites also stop updating, so a pooled sprite runs no animation, expiry or
		// pickup checks until it is shown again.
		setIgnoreUpdate(!pVisible);
		shadowSprite.setVisible(pVisible);
		shadowSprite.setIgnoreUpdate(!pVisible);
		boundarySprite.setVisible(pVisible);
		boundarySprite1.setVisible(pVisible);
		if (!pVisible)
		{
			boundarySprite.setPosition(-500, -500);
		}
	}
}
