/* Stand-in for the AndEngine GLES2 engine: the entity tree node (position, scale, rotation, colour, children,
 * update handlers and entity modifiers). Drawing does nothing but walk the visible children. */
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.adt.transformation.Transformation;
import org.andengine.util.color.Color;

public class Entity implements IEntity
{
	public static final int TAG_INVALID = Integer.MIN_VALUE;

	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>()
	{
		@Override
		public int compare(final IEntity pA, final IEntity pB)
		{
			return Integer.compare(pA.getZIndex(), pB.getZIndex());
		}
	};

	protected float mX;
	protected float mY;
	protected int mZIndex = 0;
	protected float mRotation = 0;
	protected float mRotationCenterX = 0;
	protected float mRotationCenterY = 0;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX = 0;
	protected float mScaleCenterY = 0;
	protected int mTag = TAG_INVALID;
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;
	protected boolean mCullingEnabled;
	protected boolean mDisposed;
	protected final Color mColor = new Color(1, 1, 1, 1);
	protected IEntity mParent;
	protected SmartList<IEntity> mChildren;
	protected Object mUserData;

	private ArrayList<IEntityModifier> mEntityModifiers;
	private ArrayList<IUpdateHandler> mUpdateHandlers;

	public Entity()
	{
		this(0, 0);
	}

	public Entity(final float pX, final float pY)
	{
		this.mX = pX;
		this.mY = pY;
	}

	// ===== tree =====

	@Override
	public boolean hasParent()
	{
		return this.mParent != null;
	}

	@Override
	public IEntity getParent()
	{
		return this.mParent;
	}

	@Override
	public void setParent(final IEntity pEntity)
	{
		this.mParent = pEntity;
	}

	@Override
	public void attachChild(final IEntity pEntity)
	{
		if (pEntity.hasParent())
		{
			throw new IllegalStateException("pEntity already has a parent: '" + pEntity.getParent().getClass().getSimpleName() + "'");
		}
		if (this.mChildren == null)
		{
			this.mChildren = new SmartList<IEntity>();
		}
		this.mChildren.add(pEntity);
		// onAttached is not called on the child here; AndEngine's Entity calls it right after
		// setting the parent.
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity)
	{
		if (this.mChildren == null || !this.mChildren.remove(pEntity))
		{
			return false;
		}
		// onDetached is not called on the child here, nor in detachChildren; AndEngine's Entity
		// calls it after clearing the parent.
		pEntity.setParent(null);
		return true;
	}

	@Override
	public boolean detachSelf()
	{
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	public void detachChildren()
	{
		if (this.mChildren == null)
		{
			return;
		}
		for (final IEntity child : this.mChildren)
		{
			child.setParent(null);
		}
		this.mChildren.clear();
	}

	@Override
	public int getChildCount()
	{
		return this.mChildren == null ? 0 : this.mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex)
	{
		return this.mChildren.get(pIndex);
	}

	public IEntity getChildByTag(final int pTag)
	{
		if (this.mChildren != null)
		{
			for (final IEntity child : this.mChildren)
			{
				if (child.getTag() == pTag)
				{
					return child;
				}
			}
		}
		return null;
	}

	/** Orders the children by z-index (stable, so equal indices keep their attach order). */
	@Override
	public void sortChildren()
	{
		if (this.mChildren != null)
		{
			Collections.sort(this.mChildren, Z_INDEX_COMPARATOR);
		}
	}

	/** Nothing is drawn in between, so a deferred sort is done at once as well. */
	@Override
	public void sortChildren(final boolean pImmediate)
	{
		this.sortChildren();
	}

	// ===== position, size and transformation =====

	@Override
	public float getX()
	{
		return this.mX;
	}

	@Override
	public float getY()
	{
		return this.mY;
	}

	@Override
	public void setX(final float pX)
	{
		this.mX = pX;
	}

	@Override
	public void setY(final float pY)
	{
		this.mY = pY;
	}

	@Override
	public void setPosition(final float pX, final float pY)
	{
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public void setPosition(final IEntity pOtherEntity)
	{
		this.setPosition(pOtherEntity.getX(), pOtherEntity.getY());
	}

	@Override
	public int getZIndex()
	{
		return this.mZIndex;
	}

	@Override
	public void setZIndex(final int pZIndex)
	{
		this.mZIndex = pZIndex;
	}

	@Override
	public float getRotation()
	{
		return this.mRotation;
	}

	@Override
	public void setRotation(final float pRotation)
	{
		this.mRotation = pRotation;
	}

	public void setRotationCenterX(final float pRotationCenterX)
	{
		this.mRotationCenterX = pRotationCenterX;
	}

	public void setRotationCenterY(final float pRotationCenterY)
	{
		this.mRotationCenterY = pRotationCenterY;
	}

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY)
	{
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	@Override
	public float getScaleX()
	{
		return this.mScaleX;
	}

	@Override
	public float getScaleY()
	{
		return this.mScaleY;
	}

	public void setScaleX(final float pScaleX)
	{
		this.mScaleX = pScaleX;
	}

	public void setScaleY(final float pScaleY)
	{
		this.mScaleY = pScaleY;
	}

	@Override
	public void setScale(final float pScale)
	{
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public void setScale(final float pScaleX, final float pScaleY)
	{
		this.mScaleX = pScaleX;
		this.mScaleY = pScaleY;
	}

	public void setScaleCenterX(final float pScaleCenterX)
	{
		this.mScaleCenterX = pScaleCenterX;
	}

	public void setScaleCenterY(final float pScaleCenterY)
	{
		this.mScaleCenterY = pScaleCenterY;
	}

	@Override
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY)
	{
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	/** Local to parent: scale about the scale centre, rotate about the rotation centre, then move to (x, y). */
	public Transformation getLocalToParentTransformation()
	{
		final Transformation transformation = new Transformation();
		if (this.mScaleX != 1 || this.mScaleY != 1)
		{
			transformation.postTranslate(-this.mScaleCenterX, -this.mScaleCenterY);
			transformation.postScale(this.mScaleX, this.mScaleY);
			transformation.postTranslate(this.mScaleCenterX, this.mScaleCenterY);
		}
		if (this.mRotation != 0)
		{
			transformation.postTranslate(-this.mRotationCenterX, -this.mRotationCenterY);
			transformation.postRotate(this.mRotation);
			transformation.postTranslate(this.mRotationCenterX, this.mRotationCenterY);
		}
		transformation.postTranslate(this.mX, this.mY);
		return transformation;
	}

	public Transformation getLocalToSceneTransformation()
	{
		final Transformation transformation = this.getLocalToParentTransformation();
		IEntity parent = this.mParent;
		while (parent instanceof Entity)
		{
			transformation.postConcat(((Entity) parent).getLocalToParentTransformation());
			parent = parent.getParent();
		}
		return transformation;
	}

	public Transformation getSceneToLocalTransformation()
	{
		return this.getLocalToSceneTransformation().invert();
	}

	/**
	 * Both conversions here return a fresh array; AndEngine's Entity writes the result into a
	 * shared static array that the next conversion overwrites.
	 */
	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY)
	{
		return this.convertLocalToSceneCoordinates(new float[] { pX, pY });
	}

	/** Returns a new array with the converted x,y pairs; the argument is left as it is. */
	@Override
	public float[] convertLocalToSceneCoordinates(final float[] pCoordinates)
	{
		final float[] coordinates = pCoordinates.clone();
		this.getLocalToSceneTransformation().transform(coordinates);
		return coordinates;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY)
	{
		final float[] coordinates = new float[] { pX, pY };
		this.getSceneToLocalTransformation().transform(coordinates);
		return coordinates;
	}

	public float[] getSceneCenterCoordinates()
	{
		return this.convertLocalToSceneCoordinates(0, 0);
	}

	// ===== colour and visibility =====

	public Color getColor()
	{
		return this.mColor;
	}

	@Override
	public float getAlpha()
	{
		return this.mColor.getAlpha();
	}

	@Override
	public void setAlpha(final float pAlpha)
	{
		this.mColor.setAlpha(pAlpha);
		this.onUpdateColor();
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue)
	{
		this.mColor.set(pRed, pGreen, pBlue);
		this.onUpdateColor();
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha)
	{
		this.mColor.set(pRed, pGreen, pBlue, pAlpha);
		this.onUpdateColor();
	}

	public void setColor(final Color pColor)
	{
		this.mColor.set(pColor);
		this.onUpdateColor();
	}

	/** Called after the colour or alpha changed. */
	protected void onUpdateColor()
	{
	}

	@Override
	public boolean isVisible()
	{
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible)
	{
		this.mVisible = pVisible;
	}

	public void setCullingEnabled(final boolean pCullingEnabled)
	{
		this.mCullingEnabled = pCullingEnabled;
	}

	@Override
	public void setIgnoreUpdate(final boolean pIgnoreUpdate)
	{
		this.mIgnoreUpdate = pIgnoreUpdate;
	}

	@Override
	public int getTag()
	{
		return this.mTag;
	}

	@Override
	public void setTag(final int pTag)
	{
		this.mTag = pTag;
	}

	@Override
	public Object getUserData()
	{
		return this.mUserData;
	}

	@Override
	public void setUserData(final Object pUserData)
	{
		this.mUserData = pUserData;
	}

	/**
	 * A second call just sets the flag again here; AndEngine's Entity throws
	 * AlreadyDisposedException when disposed twice.
	 */
	public void dispose()
	{
		this.mDisposed = true;
	}

	// ===== update handlers and entity modifiers =====

	@Override
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler)
	{
		if (this.mUpdateHandlers == null)
		{
			this.mUpdateHandlers = new ArrayList<IUpdateHandler>();
		}
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler)
	{
		return this.mUpdateHandlers != null && this.mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers()
	{
		if (this.mUpdateHandlers != null)
		{
			this.mUpdateHandlers.clear();
		}
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier)
	{
		if (this.mEntityModifiers == null)
		{
			this.mEntityModifiers = new ArrayList<IEntityModifier>();
		}
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier)
	{
		return this.mEntityModifiers != null && this.mEntityModifiers.remove(pEntityModifier);
	}

	@Override
	public void clearEntityModifiers()
	{
		if (this.mEntityModifiers != null)
		{
			this.mEntityModifiers.clear();
		}
	}

	@Override
	public int getEntityModifierCount()
	{
		return this.mEntityModifiers == null ? 0 : this.mEntityModifiers.size();
	}

	// ===== update and draw =====

	@Override
	public void onUpdate(final float pSecondsElapsed)
	{
		if (!this.mIgnoreUpdate)
		{
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Runs the entity modifiers (dropping the finished ones), the update handlers, then the children. A modifier,
	 * handler or child removed while this runs is not run afterwards. */
	protected void onManagedUpdate(final float pSecondsElapsed)
	{
		if (this.mEntityModifiers != null && !this.mEntityModifiers.isEmpty())
		{
			for (final IEntityModifier modifier : this.mEntityModifiers.toArray(new IEntityModifier[0]))
			{
				if (this.mEntityModifiers.contains(modifier))
				{
					modifier.onUpdate(pSecondsElapsed, this);
					if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished())
					{
						this.mEntityModifiers.remove(modifier);
					}
				}
			}
		}
		if (this.mUpdateHandlers != null && !this.mUpdateHandlers.isEmpty())
		{
			for (final IUpdateHandler handler : this.mUpdateHandlers.toArray(new IUpdateHandler[0]))
			{
				if (this.mUpdateHandlers.contains(handler))
				{
					handler.onUpdate(pSecondsElapsed);
				}
			}
		}
		if (this.mChildren != null && !this.mChildren.isEmpty())
		{
			for (final IEntity child : this.mChildren.toArray(new IEntity[0]))
			{
				if (child.getParent() == this)
				{
					child.onUpdate(pSecondsElapsed);
				}
			}
		}
	}

	/**
	 * The culling flag is never read in this stub; AndEngine's Entity also skips drawing when
	 * culling is enabled and the entity is culled for the camera.
	 */
	@Override
	public void onDraw(final GLState pGLState, final Camera pCamera)
	{
		if (this.mVisible)
		{
			this.onManagedDraw(pGLState, pCamera);
		}
	}

	/** Draws this entity (which does nothing here) and then its children in order. */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera)
	{
		pGLState.pushModelViewGLMatrix();
		this.onApplyTransformations(pGLState);
		this.preDraw(pGLState, pCamera);
		this.draw(pGLState, pCamera);
		this.postDraw(pGLState, pCamera);
		if (this.mChildren != null)
		{
			for (final IEntity child : this.mChildren.toArray(new IEntity[0]))
			{
				child.onDraw(pGLState, pCamera);
			}
		}
		pGLState.popModelViewGLMatrix();
	}

	/**
	 * Only the translation is applied here; AndEngine's Entity also applies rotation, skew and
	 * scale about their centres to the GLState.
	 */
	protected void onApplyTransformations(final GLState pGLState)
	{
		this.applyTranslation(pGLState);
	}

	protected void applyTranslation(final GLState pGLState)
	{
		pGLState.translateModelViewGLMatrixf(this.mX, this.mY, 0);
	}

	protected void preDraw(final GLState pGLState, final Camera pCamera)
	{
	}

	protected void draw(final GLState pGLState, final Camera pCamera)
	{
	}

	protected void postDraw(final GLState pGLState, final Camera pCamera)
	{
	}

	/** Back to visible, updating, unrotated, unscaled and white; resets the modifiers, handlers and children. */
	@Override
	public void reset()
	{
		this.mVisible = true;
		this.mIgnoreUpdate = false;
		this.mCullingEnabled = false;
		this.mRotation = 0;
		this.mScaleX = 1;
		this.mScaleY = 1;
		this.mColor.set(1, 1, 1, 1);
		this.onUpdateColor();
		if (this.mEntityModifiers != null)
		{
			for (final IEntityModifier modifier : this.mEntityModifiers.toArray(new IEntityModifier[0]))
			{
				modifier.reset();
			}
		}
		if (this.mUpdateHandlers != null)
		{
			for (final IUpdateHandler handler : this.mUpdateHandlers.toArray(new IUpdateHandler[0]))
			{
				handler.reset();
			}
		}
		if (this.mChildren != null)
		{
			for (final IEntity child : this.mChildren.toArray(new IEntity[0]))
			{
				child.reset();
			}
		}
	}
}
