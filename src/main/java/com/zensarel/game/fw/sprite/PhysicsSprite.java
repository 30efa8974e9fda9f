/*
 * Gives a region sprite per-frame motion and a polygon outline for collision tests. A
 * PhysicsHandler registered in each constructor moves the sprite by the velocity, acceleration and
 * angular velocity handed to it. Only the velocity setters also store their values in the fields.
 * getSceneVertices maps the local outline (by default the texture-sized rectangle) into scene
 * coordinates for collidesWith. The type value from setType is only stored and returned here.
 */
package com.zensarel.game.fw.sprite;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.vbo.ISpriteVertexBufferObject;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;
import org.andengine.util.algorithm.collision.ShapeCollisionChecker;

public class PhysicsSprite extends RegionSprite {

	/**
	 * Possible values for type; nothing in this class acts on them.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_DYNAMIC = 1;
	public static final int TYPE_STATIC = 2;

	/**
	 * Local outline as x,y pairs. It stays null until getSceneVertices builds the default
	 * rectangle or setVertices supplies one.
	 */
	private float[] vertices;
	private float[] centerCoordinates = { 0, 0 };

	/**
	 * Shared result array for getSceneVertices, rewritten on every call.
	 */
	private float[] sceneVertices;
	private float[] sceneCenterCoordinates = { 0, 0 };

	protected int type;
	protected float velocityX;
	protected float velocityY;
	protected float accelerationX;
	protected float accelerationY;

	protected PhysicsHandler physicsHandler;

	public PhysicsSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
		super(-500, -500, pTextureRegion, vertexBufferObjectManager);
		// The handler advances position each engine update from the velocity and acceleration it
		// holds.
		this.registerUpdateHandler(physicsHandler = new PhysicsHandler(this));
		// The default centre is half the sprite's size, for example (16, 16) for a 32x32 texture.
		centerCoordinates[0] = getWidth() * 0.5f;
		centerCoordinates[1] = getHeight() * 0.5f;
	}

	public float[] getSceneVertices() {
		// Built lazily, using the sprite size at the time of the first call.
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

		// The copy protects vertices from the flip and the in-place transform below.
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

		// The transform maps local coordinates to scene coordinates in place, including the
		// parents' placement.
		getLocalToSceneTransformation().transform(sceneVertices);

		return sceneVertices;
	}

	public float[] getSceneCenterCoordinates() {
		for (int i = 0; i < 2; i++) {
			sceneCenterCoordinates[i] = centerCoordinates[i];
		}
		getLocalToSceneTransformation().transform(sceneCenterCoordinates);
		return sceneCenterCoordinates;
	}

	public int getType() {
		return type;
	}

	public void setVelocity(float pX, float pY) {
		velocityX = pX;
		velocityY = pY;
		physicsHandler.setVelocity(pX, pY);
	}

	/**
	 * Unlike setVelocity, this leaves the acceleration fields unchanged.
	 */
	public void setAcceleration(float pX, float pY) {
		physicsHandler.setAcceleration(pX, pY);
	}

	/**
	 * The handler turns the sprite by this rate on each update.
	 */
	public void setAngularVelocity(float velocity) {
		physicsHandler.setAngularVelocity(velocity);
	}

	/**
	 * The centre becomes the mean of the points: for example, (0,0),(6,0),(0,6) sums to 6 and 6,
	 * and 6*2/6 gives 2 for each axis. The scene array is resized to match.
	 */
	public void setVertices(float[] pVertices) {
		vertices = pVertices;
		int length = pVertices.length;
		int temp0 = 0;
		int temp1 = 0;
		for (int i = 0; i < length / 2; i++) {
			temp0 += vertices[i * 2 + 0];
			temp1 += vertices[i * 2 + 1];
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
		if (!isVisible() || !pOtherShape.isVisible()) {
			return false;
		}

		final float[] vertices = this.getSceneVertices();
		final float[] otherVertices;
		if (vertices.length == 0) {
			return false;
		}

		// The physics types come before RectangularShape, which they also extend, so their own
		// outline is used instead of their bounding box.
		if (pOtherShape instanceof AnimatedPhysicsSprite) {
			otherVertices = ((AnimatedPhysicsSprite) pOtherShape)
					.getSceneVertices();
		} else if (pOtherShape instanceof PhysicsSprite) {
			otherVertices = ((PhysicsSprite) pOtherShape).getSceneVertices();
		} else if (pOtherShape instanceof TiledPhysicsSprite) {
			otherVertices = ((TiledPhysicsSprite) pOtherShape)
					.getSceneVertices();
		} else if (pOtherShape instanceof RectangularShape) {
			final RectangularShape rectangularShape = (RectangularShape) pOtherShape;
			otherVertices = new float[8];
			RectangularShapeCollisionChecker.fillVertices(rectangularShape,
					otherVertices);
		} else {
			return false;
		}

		if (otherVertices.length == 0) {
			return false;
		}

		// Both counts are points, which is half the float count.
		return ShapeCollisionChecker.checkCollision(vertices,
				vertices.length / 2, otherVertices, otherVertices.length / 2);
	}

	@Override
	public void setVisible(boolean pVisible) {
		if (pVisible) {
			// This override only changes visibility. Update handlers and velocity are left
			// running, so a hidden sprite keeps moving.
			super.setVisible(true);
		} else {
			super.setVisible(false);
		}
	}

	/**
	 * Takes a prepared sprite vertex buffer object instead of building one from a manager; the
	 * rest matches the first constructor.
	 */
	public PhysicsSprite(ITextureRegion pTextureRegion, ISpriteVertexBufferObject vertexBufferObjectManager) {
		super(-500, -500, pTextureRegion, vertexBufferObjectManager);
		this.registerUpdateHandler(physicsHandler = new PhysicsHandler(this));
		centerCoordinates[0] = getWidth() * 0.5f;
		centerCoordinates[1] = getHeight() * 0.5f;
	}
}
