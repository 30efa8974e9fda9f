/*
 * Puts entities straight into the inherited child list without making this layer their parent. One
 * flag can hide all of them at once.
 */
package com.zensarel.game.fw.utils;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.list.SmartList;

/**
 * A layer that holds entities for drawing and depth sorting without becoming their parent, so an
 * entity may sit in a layer while it belongs to another entity.
 */
public class AttachableEntity extends Entity {
	private boolean drawChildren = true;

	public void addChild(IEntity entity) {
		// The inherited list stays null until the first entity is added.
		if (mChildren == null) {
			mChildren = new SmartList<IEntity>();
		}
		mChildren.add(entity);
	}

	/** Empties the layer; the entities keep their parents. */
	public void clearChildren() {
		if (mChildren != null) {
			mChildren.clear();
		}
	}

	public void setDrawChildren(boolean drawChildren) {
		this.drawChildren = drawChildren;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		// When false, the inherited drawing is skipped entirely, this layer included, while
		// updates still run.
		if (drawChildren) {
			super.onManagedDraw(pGLState, pCamera);
		}
	}
}
