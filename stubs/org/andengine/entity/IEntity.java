/* Stand-in for the AndEngine GLES2 engine: a node of the entity tree. */
package org.andengine.entity;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;

public interface IEntity extends IUpdateHandler
{
	public boolean hasParent();

	public IEntity getParent();

	public void setParent(IEntity pEntity);

	public void attachChild(IEntity pEntity);

	public boolean detachChild(IEntity pEntity);

	public boolean detachSelf();

	public int getChildCount();

	public IEntity getChildByIndex(int pIndex);

	public void sortChildren();

	public void sortChildren(boolean pImmediate);

	public float getX();

	public float getY();

	public void setX(float pX);

	public void setY(float pY);

	public void setPosition(float pX, float pY);

	public void setPosition(IEntity pOtherEntity);

	public int getZIndex();

	public void setZIndex(int pZIndex);

	public float getRotation();

	public void setRotation(float pRotation);

	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

	public float getScaleX();

	public float getScaleY();

	public void setScale(float pScale);

	public void setScale(float pScaleX, float pScaleY);

	public void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

	public float getAlpha();

	public void setAlpha(float pAlpha);

	public void setColor(float pRed, float pGreen, float pBlue);

	public boolean isVisible();

	public void setVisible(boolean pVisible);

	public void setIgnoreUpdate(boolean pIgnoreUpdate);

	public int getTag();

	public void setTag(int pTag);

	public Object getUserData();

	public void setUserData(Object pUserData);

	public float[] convertLocalToSceneCoordinates(float pX, float pY);

	public float[] convertLocalToSceneCoordinates(float[] pCoordinates);

	public float[] convertSceneToLocalCoordinates(float pX, float pY);

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler);

	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

	public void registerEntityModifier(IEntityModifier pEntityModifier);

	public boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

	public void clearEntityModifiers();

	public int getEntityModifierCount();

	public void onDraw(GLState pGLState, Camera pCamera);
}
