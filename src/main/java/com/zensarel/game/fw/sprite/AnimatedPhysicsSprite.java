/*
 * Gives an animated sprite per-frame motion and a polygon outline for collision tests. The
 * constructor registers a PhysicsHandler, so the velocity and acceleration setters move the sprite
 * on each engine update, and the protected fields keep the last values passed through those
 * setters. getSceneVertices maps the local outline into scene coordinates, and collidesWith tests
 * that outline against the other shape's outline. The outline is a full-size rectangle unless
 * setVertices supplied another. Hiding the sprite pauses its updates and zeroes its velocity.
 */
package com.zensarel.game.fw.sprite;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;
import org.andengine.util.algorithm.collision.ShapeCollisionChecker;

public class AnimatedPhysicsSprite extends AnimatedSprite {

	/**
	 * Local outline as flat x,y pairs. It stays null until getSceneVertices builds the default
	 * rectangle or setVertices supplies a polygon.
	 */
	private float[] vertices;
	private float[] centerCoordinates = { 0, 0 };

	/**
	 * Scratch array reused by every getSceneVertices call, so the array a caller gets back is
	 * overwritten by the next call.
	 */
	private float[] sceneVertices;
	private float[] sceneCenterCoordinates = { 0, 0 };
		
	protected int type;
	protected float velocityX;
	protected float velocityY;
	protected float accelerationX;
	protected float accelerationY;

	protected PhysicsHandler physicsHandler;

	public AnimatedPhysicsSprite(ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
		// Starts at (-500, -500) until the caller positions it.
		super(-500, -500, pTiledTextureRegion, vertexBufferObjectManager);
        this.registerUpdateHandler(physicsHandler = new PhysicsHandler(this));
        // The default centre is the middle of the texture-sized rectangle; for example, 64x32
        // gives (32, 16).
        centerCoordinates[0] = getWidth() * 0.5f;
        centerCoordinates[1] = getHeight() * 0.5f;
	}
	
	public float[] getSceneVertices() {
		if (vertices == null) {
			vertices = new float[8];
			sceneVertices = new float[8];
			float width = getWidth();
			float height = getHeight();
			
			// Corners run top-left, top-right, bottom-right, bottom-left, so the points go around
			// the rectangle's edge in order.
			vertices[0] = 0;
			vertices[1] = 0;
			vertices[2] = width;
			vertices[3] = 0;
			vertices[4] = width;
			vertices[5] = height;
			vertices[6] = 0;
			vertices[7] = height;
		}
		
		// The points are copied first so that the flip and the transform below never alter
		// vertices itself.
		int length = vertices.length;
		for (int i = 0; i < length; i++) {
			sceneVertices[i] = vertices[i];
		}

		// A horizontal flip mirrors the x values of every point in the polygon.
		if (isFlippedHorizontal()) {
			for (int i = 0; i < length; i += 2) {
				sceneVertices[i] = getWidth() - sceneVertices[i];
			}
		}
		
		// The transform rewrites the array in place, from local coordinates to scene coordinates,
		// using this entity's and its parents' placement.
		getLocalToSceneTransformation().transform(sceneVertices);
		
		return sceneVertices;
	}
	
	public float[] getSceneCenterCoordinates() {
		for (int i = 0; i < 2; i ++) {
			sceneCenterCoordinates[i] = centerCoordinates[i];
		}
		// Same copy-then-transform pattern as the vertices; the returned array is shared between
		// calls.
		getLocalToSceneTransformation().transform(sceneCenterCoordinates);
		return sceneCenterCoordinates;
	}

	public int getType() {
		return type;
	}

	public void setAcceleration(float pX, float pY) {
		accelerationX = pX;
		accelerationY = pY;
		physicsHandler.setAcceleration(pX, pY);
	}

	public void setVelocity(float pX, float pY) {
		velocityX = pX;
		velocityY = pY;
		physicsHandler.setVelocity(pX, pY);
	}

	public void setAccelerationX(float acceleration) {
		accelerationX = acceleration;
		physicsHandler.setAccelerationX(acceleration);
	}

	public void setAccelerationY(float acceleration) {
		accelerationY = acceleration;
		physicsHandler.setAccelerationY(acceleration);
	}

	/**
	 * Replaces the outline. The centre becomes the mean of the points: (0,0),(10,0),(10,10),(0,10)
	 * sums to 20 and 20, and 20*2/8 gives 5 for each axis. The scene array is resized to the new
	 * point count.
	 */
	public void setVertices(float[] pVertices) {
		vertices = pVertices;
		int length = pVertices.length;
		int temp0 = 0;
		int temp1 = 0;
		for (int i = 0; i < length / 2; i ++) {
			temp0 += vertices[i*2 + 0];
			temp1 += vertices[i*2 + 1];
		}
		centerCoordinates[0] = temp0 * 2 / length;
		centerCoordinates[1] = temp1 * 2 / length;
		sceneVertices = new float[vertices.length];
	}

	public void setType(int pType) {
		type = pType;
	}

	public void setVelocityX(float velocity) {
		velocityX = velocity;
		physicsHandler.setVelocityX(velocity);
	}

	public void setVelocityY(float velocity) {
		velocityY = velocity;
		physicsHandler.setVelocityY(velocity);
	}
	
	/* Override for support fast Physics Sprite */
	@Override
	public boolean collidesWith(final IShape pOtherShape) {
		if (!isVisible() || !pOtherShape.isVisible())
			return false;

		final float[] vertices = this.getSceneVertices();
		final float[] otherVertices;
		if (vertices.length == 0)
			return false;

		// Physics sprite types are tested before RectangularShape because they are rectangular
		// shapes too. Testing them first uses their own outline instead of their bounding
		// rectangle.
		if (pOtherShape instanceof AnimatedPhysicsSprite)
			otherVertices = ((AnimatedPhysicsSprite) pOtherShape)
					.getSceneVertices();
		else if (pOtherShape instanceof PhysicsSprite)
			otherVertices = ((PhysicsSprite) pOtherShape).getSceneVertices();
		else if (pOtherShape instanceof TiledPhysicsSprite)
			otherVertices = ((TiledPhysicsSprite) pOtherShape).getSceneVertices();
		else if (pOtherShape instanceof RectangularShape) {
			final RectangularShape rectangularShape = (RectangularShape) pOtherShape;
			// fillVertices writes the other shape's four scene corners into these 8 floats.
			otherVertices = new float[8];
			RectangularShapeCollisionChecker.fillVertices(rectangularShape,
					otherVertices);
		} else
			return false;

		if (otherVertices.length == 0)
			return false;

		// Each point count is half the array length, since every point takes an x and a y.
		return ShapeCollisionChecker.checkCollision(vertices,
				vertices.length / 2, otherVertices, otherVertices.length / 2);
	}

	@Override
	public void setVisible(boolean pVisible) {
		// Becoming visible again resumes the update handlers, physics motion included.
		if (pVisible) {
			setIgnoreUpdate(false);
			super.setVisible(true);
		} else {
			// While hidden, update handlers are skipped and velocity is zeroed, so the sprite does
			// not resume at its old speed when shown again.
			setIgnoreUpdate(true);
			super.setVisible(false);
			physicsHandler.setVelocity(0);
		}
	}
}
