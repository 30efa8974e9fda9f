/*
 * Gives a tiled sprite a PhysicsHandler for motion and a polygon outline for collision tests,
 * using the same outline scheme as the other physics sprites. getSceneVertices maps the local
 * outline, by default the full rectangle, into scene coordinates, and collidesWith compares it
 * with the other shape's outline. Only velocity is exposed for motion, and no centre point is
 * tracked. Hiding the sprite pauses its updates and zeroes its velocity.
 */
package com.zensarel.game.fw.sprite;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.vbo.ITiledSpriteVertexBufferObject;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;
import org.andengine.util.algorithm.collision.ShapeCollisionChecker;

public class TiledPhysicsSprite extends TiledSprite {

	/**
	 * Local outline as x,y pairs, or null until the default rectangle is built or setVertices
	 * supplies one.
	 */
	private float[] vertices;
	/**
	 * Scratch array returned by getSceneVertices and overwritten on each call.
	 */
	private float[] sceneVertices;

	protected PhysicsHandler physicsHandler;

	public TiledPhysicsSprite(ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
		super(-500, -500, pTiledTextureRegion, vertexBufferObjectManager);
		// The handler moves the sprite on each engine update by the velocity set through
		// setVelocity.
		this.registerUpdateHandler(physicsHandler = new PhysicsHandler(this));
	}

	public float[] getSceneVertices() {
		// The default rectangle is built on first use from the sprite's current size.
		if (vertices == null) {
			vertices = new float[8];
			sceneVertices = new float[8];
			float width = getWidth();
			float height = getHeight();

			vertices[0] = 0;
			vertices[1] = 0;
			vertices[2] = width;
			vertices[3] = 0;
			vertices[4] = width;
			vertices[5] = height;
			vertices[6] = 0;
			vertices[7] = height;
		}

		int length = vertices.length;
		for (int i = 0; i < length; i++) {
			sceneVertices[i] = vertices[i];
		}

		if (isFlippedHorizontal()) {
			for (int i = 0; i < length; i += 2) {
				sceneVertices[i] = getWidth() - sceneVertices[i];
			}
		}

		// Maps local points into scene coordinates in place, including the parents' placement.
		getLocalToSceneTransformation().transform(sceneVertices);

		return sceneVertices;
	}

	/**
	 * No centre is computed here; only the scene array is resized to match the new point count.
	 */
	public void setVertices(float[] pVertices) {
		vertices = pVertices;
		sceneVertices = new float[vertices.length];
	}

	public void setVelocity(float pX, float pY) {
		physicsHandler.setVelocity(pX, pY);
	}

	/* Override for support fast Physics Sprite */
	@Override
	public boolean collidesWith(final IShape pOtherShape) {
		if (!isVisible() || !pOtherShape.isVisible()) {
			return false;
		}

		final float[] vertices = this.getSceneVertices();
		final float[] otherVertices;
		if (vertices.length == 0) {
			return false;
		}

		// The physics types are tested before RectangularShape, which they also extend, so their
		// own outline is used.
		if (pOtherShape instanceof AnimatedPhysicsSprite) {
			otherVertices = ((AnimatedPhysicsSprite) pOtherShape)
					.getSceneVertices();
		} else if (pOtherShape instanceof PhysicsSprite) {
			otherVertices = ((PhysicsSprite) pOtherShape).getSceneVertices();
		} else if (pOtherShape instanceof TiledPhysicsSprite) {
			otherVertices = ((TiledPhysicsSprite) pOtherShape).getSceneVertices();
		} else if (pOtherShape instanceof RectangularShape) {
			final RectangularShape rectangularShape = (RectangularShape) pOtherShape;
			otherVertices = new float[8];
			// The four scene corners of a plain rectangular shape fill 8 floats.
			RectangularShapeCollisionChecker.fillVertices(rectangularShape, otherVertices);
		} else {
			return false;
		}
		if (otherVertices.length == 0) {
			return false;
		}

		// Point counts are half the array lengths.
		return ShapeCollisionChecker.checkCollision(vertices,
				vertices.length / 2, otherVertices, otherVertices.length / 2);
	}

	@Override
	public void setVisible(boolean pVisible) {
		if (pVisible) {
			setIgnoreUpdate(false);
			super.setVisible(true);
		} else {
			// Skipping updates and zeroing velocity stops the sprite while hidden; showing it
			// again re-enables updates.
			setIgnoreUpdate(true);
			super.setVisible(false);
			physicsHandler.setVelocity(0);
		}
	}

	/**
	 * Accepts a prepared tiled vertex buffer; otherwise it matches the first constructor, with the
	 * same start position and handler.
	 */
	public TiledPhysicsSprite(ITiledTextureRegion pTiledTextureRegion, ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject) {
		super(-500, -500, pTiledTextureRegion, pTiledSpriteVertexBufferObject);
		this.registerUpdateHandler(physicsHandler = new PhysicsHandler(this));
	}
}
