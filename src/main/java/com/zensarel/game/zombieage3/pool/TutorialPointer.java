/*
 * Points the player at things and shows tutorial speech through one shared entity, created by
 * create(parent) and fetched through getInstance(). It owns a bouncing arrow sprite (pointer), a
 * tapping finger entity, gamepad and joystick hint shapes, and an inner TutorialDialog with a
 * character and a speech box. The arrow calls reset the pointer, queue a reparent on the update
 * thread, start looping movement modifiers and reveal the pointer after 0.25 s; the pointer's own
 * draw and update also drive the finger and the hint shapes. Text goes through showTextInternal,
 * which lays out the dialog, slides it in and fires a Callback2, and showSequence chains several
 * texts this way. Every dialog timer is a modifier registered on this entity, so callbacks fire
 * only while it is being updated in the scene.
 */
package com.zensarel.game.zombieage3.pool;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.Hud;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;
import org.andengine.util.modifier.ease.EaseSineIn;
import org.andengine.util.modifier.ease.EaseSineOut;

public class TutorialPointer extends Entity {

	/**
	 * Finger animation modes for setupFinger; the value 2, used by showArrowAtPointRight, selects
	 * the press-and-drag loop.
	 */
	public static final int MODE_HIDDEN = 0;
	public static final int MODE_FINGER = 0;
	public static final int MODE_ARROW = 1;

	private LayeredAnimatedSprite target;
	private Obstacle targetSprite;
	private float offsetX;
	private float offsetY;
	private TutorialDialog dialog;
	/**
	 * Set by showTextInternal and cleared when showDialogAnim's timer ends or the dialog is
	 * hidden; read by isTextShown.
	 */
	private boolean textVisible = false;
	private Sprite arrowSprite;
	/**
	 * Hint shape chosen by the last layoutControl call; it is not cleared for ControlHint.NONE, so
	 * hasControl decides whether it is drawn.
	 */
	private RectangularShape controlShape;
	private Sprite pointer;
	private Hud hintGui;
	/**
	 * True when the last arrow call asked for a control hint; in TV mode it makes the pointer draw
	 * the hint instead of its usual image.
	 */
	private boolean hasControl;
	private Entity fingerEntity;
	/**
	 * Entity that follows target or targetSprite on each update; showArrowAtTarget and
	 * showArrowAtSprite parent the pointer to it so the arrow moves along with the target.
	 */
	private IEntity anchorEntity;
	private RectangularShape joystickSprite;
	private RectangularShape btnASprite;
	private RectangularShape btnBSprite;
	private RectangularShape btnXSprite;
	private RectangularShape btnYSprite;
	/**
	 * Last instance made by create; each call replaces it.
	 */
	private static TutorialPointer instance;

	public enum Side {
		LEFT, RIGHT;
	};

	public enum ControlHint {
		NONE, JOYSTICK, BTN_A, BTN_B, BTN_X, BTN_Y
	}

	/**
	 * Places the hint shape for the requested control in screen coordinates, with a 21-unit margin
	 * scaled by SCALE_FACTOR. For example, at scale 1 BTN_B sits at CAMERA_WIDTH - 21 - width, and
	 * BTN_A one button-plus-margin slot further left at CAMERA_WIDTH - 2 * (21 + width). NONE
	 * matches no case, so x and y stay 0.
	 */
	private void layoutControl(ControlHint mode) {
		float x = 0, y = 0;
		float s = RGame.SCALE_FACTOR;

		switch (mode) {
		case JOYSTICK:
			controlShape = joystickSprite;
			x = 21 * s;
			y = RGame.CAMERA_HEIGHT - 21 * s - controlShape.getHeight();
			break;
		case BTN_A:
			controlShape = btnASprite;
			x = RGame.CAMERA_WIDTH - (21 * s + controlShape.getWidth()) * 2;
			y = RGame.CAMERA_HEIGHT - 21 * s - btnASprite.getHeight();
			break;
		case BTN_B:
			controlShape = btnBSprite;
			x = RGame.CAMERA_WIDTH - 21 * s - controlShape.getWidth();
			y = RGame.CAMERA_HEIGHT - 21 * s - btnBSprite.getHeight();
			break;
		case BTN_X:
			controlShape = btnXSprite;
			x = RGame.CAMERA_WIDTH - (21 * s + controlShape.getWidth()) * 2;
			y = RGame.CAMERA_HEIGHT - 200 * s - btnXSprite.getHeight();
			break;
		case BTN_Y:
			controlShape = btnYSprite;
			x = RGame.CAMERA_WIDTH - 21 * s - controlShape.getWidth();
			y = RGame.CAMERA_HEIGHT - 100 * s - btnYSprite.getHeight();
			break;
		}

		// For NONE the previous shape, if any, is moved to 0,0, but it is not drawn because
		// hasControl is then false.
		if (controlShape != null) {
			controlShape.setPosition(x, y);
		}

		// Only the X and Y buttons get the bobbing arrow, centered above the button and 10 scaled
		// units higher.
		if (mode == ControlHint.BTN_X || mode == ControlHint.BTN_Y) {
			arrowSprite.setPosition(x + btnXSprite.getWidth() * 0.5f - arrowSprite.getWidth() * 0.5f, y - arrowSprite.getHeight() - 10 * s);
			arrowSprite.setVisible(true);

			// Starting 15 units above the placed spot and moving 30 down makes the arrow swing 15
			// units either side of it, 0.8 s per round trip; a loop count of -1 repeats forever.
			float fromY = arrowSprite.getY() - 15 * RGame.SCALE_FACTOR;
			arrowSprite.clearEntityModifiers();
			arrowSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.4f, fromY, fromY + 30 * RGame.SCALE_FACTOR, EaseQuadIn.getInstance()), new MoveYModifier(0.4f, fromY + 30 * RGame.SCALE_FACTOR, fromY, EaseQuadOut
					.getInstance())), -1));
		} else {
			arrowSprite.setVisible(false);
		}
	}

	/**
	 * Builds a finger from two nested entities. The sprite, turned 90 degrees, is centered at a
	 * fixed scaled point inside the inner entity, so rotating the outer entity swings the sprite
	 * around the outer origin. With a null root the finger stays detached, and its owner must
	 * update and draw it, as the pointer does.
	 */
	public static Entity createFinger(IEntity root) {
		Entity finger = new Entity();
		Entity parent = new Entity();
		finger.attachChild(parent);
		Sprite fingerSprite = EntityHelper.createSpriteOn("i_finger", parent);
		fingerSprite.setRotation(90f);
		fingerSprite.setPosition(RGame.SCALE_FACTOR * 55.9290f - (fingerSprite.getWidth() * 0.5f), RGame.SCALE_FACTOR * -14.0754f - (fingerSprite.getHeight() * 0.5f));
		if (root != null) {
			root.attachChild(finger);
		}

		float defAngle = 0;

		// Starts the default looping tap at 0,0 right away.
		setupFinger(finger, 0, 0, TutorialPointer.MODE_HIDDEN, defAngle);
		return finger;
	}

	/**
	 * Loops the sprite between its current x and 30 scaled units to the right, 0.4 s each way.
	 * reverse only swaps the easing order (out then in, instead of in then out). Clearing
	 * modifiers first stops any earlier loop from fighting this one.
	 */
	public static void animateSpriteX(boolean reverse, Sprite sprite) {
		float fromX = sprite.getX();
		sprite.clearEntityModifiers();
		if (reverse) {
			sprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.4f, fromX, fromX + 30 * RGame.SCALE_FACTOR, EaseQuadOut.getInstance()), new MoveXModifier(0.4f, fromX + 30 * RGame.SCALE_FACTOR, fromX, EaseQuadIn
					.getInstance())), -1));
		} else {
			sprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.4f, fromX, fromX + 30 * RGame.SCALE_FACTOR, EaseQuadIn.getInstance()), new MoveXModifier(0.4f, fromX + 30 * RGame.SCALE_FACTOR, fromX, EaseQuadOut
					.getInstance())), -1));
		}
	}

	/**
	 * Same vertical bob as the arrow over the X and Y buttons: the sprite swings 15 scaled units
	 * above and below its current y, forever.
	 */
	public static void animateSpriteY(Sprite sprite) {
		float fromY = sprite.getY() - 15 * RGame.SCALE_FACTOR;
		sprite.clearEntityModifiers();
		sprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.4f, fromY, fromY + 30 * RGame.SCALE_FACTOR, EaseQuadIn.getInstance()), new MoveYModifier(0.4f, fromY + 30 * RGame.SCALE_FACTOR, fromY, EaseQuadOut
				.getInstance())), -1));
	}

	/**
	 * Null until create has been called.
	 */
	public static TutorialPointer getInstance() {
		return instance;
	}

	/**
	 * parent must be non-null; the new instance becomes the shared one.
	 */
	public static TutorialPointer create(IEntity parent) {
		instance = new TutorialPointer();
		parent.attachChild(instance);
		return instance;
	}

	/**
	 * Builds every visual once; all later show calls reuse the arrow, the finger and the hint
	 * shapes.
	 */
	private TutorialPointer() {
		dialog = new TutorialDialog();
		arrowSprite = EntityHelper.createSprite("tut_arrow.png");
		arrowSprite.setRotation(90f);
		// The pointer sprite also stands in for the other pointing visuals: its draw chooses what
		// appears, and its update advances them.
		pointer = new Sprite(0, 0, TextureCache.getRegion("tut_arrow.png"), RGame.vbo) {

			@Override
			protected void onManagedDraw(GLState pGLState, Camera pCamera) {
				// In TV mode with a control hint, the hint shape and, if shown, the bobbing arrow
				// are drawn instead of the pointer, copying its alpha so a hide() fade applies to
				// them too.
				if (hasControl && DisplayUtils.isTvModeEnabled()) {
					if (controlShape != null) {
						controlShape.setAlpha(pointer.getAlpha());
						controlShape.onDraw(pGLState, pCamera);
					}

					if (arrowSprite != null) {
						if (arrowSprite.isVisible()) {
							arrowSprite.setAlpha(pointer.getAlpha());
							arrowSprite.onDraw(pGLState, pCamera);
						} else {
							super.onManagedDraw(pGLState, pCamera);
						}
					}
				} else {
					// Otherwise a visible finger replaces the arrow image; when neither case
					// applies, the pointer draws itself.
					if (fingerEntity != null && fingerEntity.isVisible()) {
						fingerEntity.setAlpha(pointer.getAlpha());
						fingerEntity.onDraw(pGLState, pCamera);
					} else {
						super.onManagedDraw(pGLState, pCamera);
					}
				}
			}

			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				super.onManagedUpdate(pSecondsElapsed);
				// fingerEntity has no parent, so without this its tap loop would never advance;
				// the hint shape and the arrow are ticked the same way.
				if (controlShape != null)
					controlShape.onUpdate(pSecondsElapsed);
				if (arrowSprite != null)
					arrowSprite.onUpdate(pSecondsElapsed);
				if (fingerEntity != null && fingerEntity.isVisible()) {
					fingerEntity.onUpdate(pSecondsElapsed);
				}
			}

		};
		// Rotations given to the showArrowAt calls turn the arrow about its center.
		pointer.setRotationCenter(pointer.getWidth() / 2, pointer.getHeight() / 2);

		fingerEntity = createFinger(null);

		// Each frame the anchor copies the target's position: the top-left of target (y minus
		// height) or the top center of targetSprite, with a z-index two above it. If both are set,
		// targetSprite wins because it is applied last.
		anchorEntity = new Entity() {
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				super.onManagedUpdate(pSecondsElapsed);
				if (target != null) {
					setPosition(target.getX(), target.getY() - target.getHeight());
					setZIndex(target.getZIndex() + 2);
				}
				if (targetSprite != null) {
					setPosition(targetSprite.getX() + targetSprite.getWidth() / 2, targetSprite.getY());
					setZIndex(targetSprite.getZIndex() + 2);
				}
			}
		};

		{
			joystickSprite = EntityHelper.createSprite("control_move.png");
			Sprite tmp = EntityHelper.createSpriteOn("control_move2.png", joystickSprite);
			// The inner stick swings from -60 to 60 degrees and back, 1.5 s each way, looping
			// forever because no count is given.
			tmp.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new RotationModifier(1.5f, -60, 60, EaseSineOut.getInstance()), new RotationModifier(1.5f, 60, -60, EaseSineIn.getInstance()))));
		}

		{
			// All four buttons share the control_fire region, each with its letter centered on
			// top.
			ITextureRegion region = EntityHelper.loadRegion("control_fire.png");

			btnASprite = EntityHelper.createSpriteFromRegion(region);
			EntityHelper.centerIn(EntityHelper.createSpriteOn("gamepad_a.png", btnASprite), region.getWidth(), region.getHeight());

			btnBSprite = EntityHelper.createSpriteFromRegion(region);
			EntityHelper.centerIn(EntityHelper.createSpriteOn("gamepad_b.png", btnBSprite), region.getWidth(), region.getHeight());

			btnXSprite = EntityHelper.createSpriteFromRegion(region);
			EntityHelper.centerIn(EntityHelper.createSpriteOn("gamepad_x.png", btnXSprite), region.getWidth(), region.getHeight());

			btnYSprite = EntityHelper.createSpriteFromRegion(region);
			EntityHelper.centerIn(EntityHelper.createSpriteOn("gamepad_y.png", btnYSprite), region.getWidth(), region.getHeight());
		}
	}

	/**
	 * Places the finger 75 and 65 scaled units right of and below the given point and restarts its
	 * loop. Modes 0 and 1 tap: the rotation starts at -110, presses to -130 after 0.33 s, then
	 * returns after 0.167 s (mode 0) or 1.33 s (mode 1), giving 0.5 s or 1.66 s cycles; defAngle
	 * shifts both angles. Mode 2 presses, drags 90 units down and back, and releases, ignoring
	 * defAngle. Any other mode leaves the finger still.
	 */
	private static void setupFinger(final Entity fingerEntity, float x, float y, int mode, final float defAngle) {
		fingerEntity.setVisible(true);
		fingerEntity.setPosition(x + 75 * RGame.SCALE_FACTOR, y + (65 * RGame.SCALE_FACTOR));
		fingerEntity.clearEntityModifiers();

		switch (mode) {
		case TutorialPointer.MODE_FINGER:
		case TutorialPointer.MODE_ARROW:
			fingerEntity.setRotation(-110 + defAngle);
			IEntityModifier begin = new DelayModifier(0.33f, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					// Reset at each loop start so every tap begins from the raised angle.
					fingerEntity.setRotation(-110 + defAngle);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					fingerEntity.setRotation(-130 + defAngle);
				}
			});

			IEntityModifier end = new DelayModifier(mode == TutorialPointer.MODE_FINGER ? 0.167f : 1.33f, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					fingerEntity.setRotation(-110 + defAngle);
				}
			});
			fingerEntity.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(begin, end)));
			break;
		case 2:
			fingerEntity.setRotation(-110);
			// Cycle: 0.233 rotate + 0.167 pause + 0.667 down + 0.667 up + 0.167 pause + 0.233
			// rotate = 2.133 s, ending back at -110 so the loop restarts without a jump.
			fingerEntity.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new RotationModifier(0.23333333f, -110, -130), new DelayModifier(0.16666667f), new MoveByModifier(0.6666667f, 0, 90 * RGame.SCALE_FACTOR), new MoveByModifier(
					0.6666667f, 0, -90 * RGame.SCALE_FACTOR), new DelayModifier(0.16666667f), new RotationModifier(0.23333333f, -130, -110))));
			break;
		}
	}

	/**
	 * Called once when a dialog animation or timer completes; an implementation may start the next
	 * step, as SequenceCallback does.
	 */
	public interface Callback2 {
		void onFinished();
	}

	/**
	 * All the show-text helpers forward to showTextInternal without an overlay text; only
	 * showTextSide lets the caller pick the side, and showTextOffset passes an extra delay before
	 * the callback.
	 */
	public void showTextSide(final boolean visibleFlag, final int location, final Side side, final String content, final IEntity root, final Callback2 callback) {
		showTextInternal(visibleFlag, location, side, content, root, 0, callback, null);
	}

	public void showText(final boolean visibleFlag, final int location, final String content, final IEntity root) {
		showTextInternal(visibleFlag, location, Side.RIGHT, content, root, 0, null, null);
	}

	public void showTextOffset(final boolean visibleFlag, final int location, final String content, final IEntity root, final float offset, final Callback2 callback) {
		showTextInternal(visibleFlag, location, Side.RIGHT, content, root, offset, callback, null);
	}

	public void showTextCallback(final boolean visibleFlag, final int location, final String content, final IEntity root, final Callback2 callback) {
		showTextInternal(visibleFlag, location, Side.RIGHT, content, root, 0, callback, null);
	}

	/**
	 * Returns the bouncing pointer sprite, not arrowSprite, which is the hint arrow drawn above
	 * the gamepad buttons.
	 */
	public Sprite getArrowSprite() {
		return pointer;
	}

	public Hud getHintGui() {
		return hintGui;
	}

	public float getArrowHeight() {
		return pointer.getHeight();
	}

	public TutorialDialog getDialog() {
		return dialog;
	}

	public float getArrowWidth() {
		return pointer.getWidth();
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * Fades the pointer out over 0.5 s, then hides it and parks it at -500,-500. Its looping bob
	 * keeps running, and targetSprite is not cleared, so the anchor still follows it.
	 */
	public void hide() {
		target = null;
		pointer.setVisible(true);
		pointer.registerEntityModifier(new AlphaModifier(0.5f, 1, 0, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pointer.setVisible(false);
				pointer.setPosition(-500, -500);
			}
		}));
	}

	/**
	 * These dialog helpers forward to TutorialDialog.showDialogAnim, which slides the dialog out
	 * when visibleFlag is true and calls back after 0.5 s plus the delay; duration true keeps the
	 * dialog visible afterwards.
	 */
	public void showDialog(boolean visibleFlag) {
		showDialogWithFlag(visibleFlag, false, null);
	}

	public void showDialogDelayed(boolean visibleFlag, float delay, Callback2 callback) {
		dialog.showDialogAnim(visibleFlag, delay, false, callback);
	}

	public void showDialogFull(boolean visibleFlag, float delay, boolean duration, Callback2 callback) {
		dialog.showDialogAnim(visibleFlag, delay, duration, callback);
	}

	public void showDialogSimple(boolean visibleFlag, Callback2 callback) {
		showDialogDelayed(visibleFlag, 0, callback);
	}

	public void showDialogWithFlag(boolean visibleFlag, boolean duration, Callback2 callback) {
		showDialogFull(visibleFlag, 0, duration, callback);
	}

	public boolean isTextShown() {
		return textVisible;
	}

	/**
	 * Hides at once, without animation; the dialog's setVisible override also clears textVisible.
	 */
	public void hideAll() {
		pointer.setVisible(false);
		dialog.setVisible(false);
	}

	public void setHintGui(Hud hintGui) {
		this.hintGui = hintGui;
	}

	public void setTargetSprite(Obstacle targetSprite) {
		this.targetSprite = targetSprite;
	}

	public void setTarget(LayeredAnimatedSprite target) {
		this.target = target;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Puts the arrow 75 scaled units above the anchor, centered horizontally and turned 90
	 * degrees, and moves the anchor under parent. target is assigned last because showArrowAt
	 * clears it, so setting it first would lose it.
	 */
	public void showArrowAtTarget(final IEntity parent, LayeredAnimatedSprite target) {
		showArrowAt(false, 90, false, -pointer.getWidth() / 2, RGame.SCALE_FACTOR * -75, anchorEntity);
		if (parent != null) {
			// Reparenting is queued on the update thread after the pointer's own move to the
			// anchor, which showArrowAt queued; until it runs, the anchor keeps its old parent.
			RGame.getContext().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (anchorEntity.hasParent()) {
						if (anchorEntity.getParent() != parent) {
							anchorEntity.detachSelf();
							parent.attachChild(anchorEntity);
						}
					} else {
						parent.attachChild(anchorEntity);
					}
				}
			});
		}
		this.target = target;
	}

	/**
	 * Same as showArrowAtTarget, but it follows an Obstacle's top center, with the arrow 90 units
	 * above it.
	 */
	public void showArrowAtSprite(final IEntity parent, Obstacle targetSprite) {
		showArrowAt(false, 90, false, -pointer.getWidth() / 2, RGame.SCALE_FACTOR * -90, anchorEntity);
		if (parent != null) {
			RGame.getContext().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (anchorEntity.hasParent()) {
						if (anchorEntity.getParent() != parent) {
							anchorEntity.detachSelf();
							parent.attachChild(anchorEntity);
						}
					} else {
						parent.attachChild(anchorEntity);
					}
				}
			});
		}
		this.targetSprite = targetSprite;
	}

	public void showControl(boolean flip, float rot, float x, float y, final IEntity parent) {
		showControlAt(flip, rot, x, y, parent, ControlHint.NONE);
	}

	/**
	 * Resets the pointer, lays out the hint for controlHint and bobs the arrow diagonally, 15
	 * scaled units left and down and back, 0.4 s each way. Unlike showArrowAtFlipped, flip here
	 * mirrors the pointer vertically.
	 */
	public void showControlAt(boolean flip, float rot, float x, float y, final IEntity parent, ControlHint controlHint) {
		hasControl = controlHint != ControlHint.NONE;
		layoutControl(controlHint);
		target = null;
		fingerEntity.setVisible(false);
		// Clearing modifiers stops the previous bob and any hide() fade; the pointer then stays
		// hidden until the 0.25 s delay below ends.
		pointer.clearEntityModifiers();
		pointer.setVisible(false);
		pointer.setAlpha(1);
		pointer.setFlippedHorizontal(false);
		pointer.setFlippedVertical(flip);
		pointer.setRotation(rot);
		pointer.setPosition(x, y);
		if (parent != null) {
			RGame.getContext().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (pointer.hasParent()) {
						if (pointer.getParent() != parent) {
							pointer.detachSelf();
							parent.attachChild(pointer);
						}
					} else {
						parent.attachChild(pointer);
					}
				}
			});
		}
		pointer.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveModifier(0.4f, x, x - (RGame.SCALE_FACTOR * 15f), y, y + (RGame.SCALE_FACTOR * 15f), EaseQuadIn.getInstance()), new MoveModifier(0.4f, x
				- (RGame.SCALE_FACTOR * 15f), x, y + (RGame.SCALE_FACTOR * 15f), y, EaseQuadOut.getInstance())), -1));
		pointer.registerEntityModifier(new DelayModifier(0.25f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pointer.setVisible(true);
			}
		}));
	}

	public void showArrowAt(boolean flip, float rot, boolean vertical, float x, float y, final IEntity parent) {
		showArrowAtFlipped(flip, rot, vertical, x, y, parent, ControlHint.NONE);
	}

	/**
	 * General arrow call: resets the pointer, sets the hint from controlHint, queues the reparent,
	 * then starts a bob. vertical true bobs along x through animateSpriteX, with flip as its
	 * reverse flag; false bobs along y.
	 */
	public void showArrowAtFlipped(boolean flip, float rot, boolean vertical, float x, float y, final IEntity parent, ControlHint controlHint) {
		hasControl = controlHint != ControlHint.NONE;
		layoutControl(controlHint);
		target = null;
		fingerEntity.setVisible(false);
		pointer.clearEntityModifiers();
		pointer.setVisible(false);
		pointer.setAlpha(1);
		pointer.setFlippedHorizontal(flip);
		pointer.setRotation(rot);
		pointer.setPosition(x, y);
		if (parent != null) {
			RGame.getContext().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (pointer.hasParent()) {
						if (pointer.getParent() != parent) {
							pointer.detachSelf();
							parent.attachChild(pointer);
						}
					} else {
						parent.attachChild(pointer);
					}
				}
			});
		}
		if (vertical) {
			animateSpriteX(flip, pointer);
		} else {
			animateSpriteY(pointer);
		}
		pointer.registerEntityModifier(new DelayModifier(0.25f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pointer.setVisible(true);
			}
		}));
	}

	/**
	 * Taps the finger in mode 1 (long hold) at the sprite's center, in its parent's coordinates.
	 */
	public void showArrowOnSprite(Sprite sprite) {
		showAt(sprite.getX() + sprite.getWidth() * 0.5f, sprite.getY() + sprite.getHeight() * 0.5f, MODE_ARROW);
	}

	private void showAt(float x, float y, int mode) {
		showAtOffset(x, y, mode, 0);
	}

	private void showAtOffset(float x, float y, int mode, float offset) {
		setupFinger(fingerEntity, x, y, mode, offset);
	}

	/**
	 * Mode 2 runs the press-and-drag gesture.
	 */
	public void showArrowAtPointRight(float x, float y) {
		showAt(x, y, 2);
	}

	public void showArrowAtPoint(float x, float y) {
		showAt(x, y, MODE_FINGER);
	}

	public void showFingerAt(float x, float y, float offset) {
		showAtOffset(x, y, MODE_FINGER, offset);
	}

	/**
	 * Uses the sprite's own center with no position added, so the point is in the sprite's local
	 * space; showFingerOnSpriteCenter adds the sprite's x and y instead.
	 */
	public void showFingerOnSprite(Sprite sprite) {
		showArrowAtPoint(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);
	}

	public void showFingerOnSpriteCenter(Sprite sprite) {
		showArrowAtPoint(sprite.getX() + sprite.getWidth() * 0.5f, sprite.getY() + sprite.getHeight() * 0.5f);
	}

	/**
	 * Shows the strings one after another. The first is shown now, and a SequenceCallback carries
	 * the rest; once that text has appeared, it waits 0.5 s and calls back here with the shortened
	 * array. For example, ("a","b") shows a, then calls with ("b"), then with nothing, and that
	 * empty call fires callback. x is passed as the offset, which the dialog uses as extra delay
	 * before calling back; y is only carried along.
	 */
	public void showSequence(float x, float y, Callback2 callback, String... content) {
		if (content.length == 0) {
			if (callback != null) {
				callback.onFinished();
			}
			return;
		}
		// Copies everything after the first string; for a single string v is empty, which ends the
		// chain on the next call.
		String[] v = new String[content.length - 1];
		for (int i = 1; i < content.length; i++) {
			v[i - 1] = content[i];
		}
		this.showTextInternal(true, 0, Side.RIGHT, content[0], null, x, new SequenceCallback(this, x, y, callback, v), null);
	}

	public void showTextNoCallback(boolean visibleFlag, int location, Side side, String content, IEntity root) {
		showTextInternal(visibleFlag, location, side, content, root, 0, null, null);
	}

	/**
	 * Attaches the dialog under root (queued on the update thread) and sets the text and side,
	 * which lays the dialog out. It then sets the overlay text from animationName and slides the
	 * dialog in. offset becomes the extra delay before callback fires; location 0 puts the dialog
	 * at the bottom of the screen, and any other value near the top.
	 */
	public void showTextInternal(boolean visibleFlag, int location, Side side, final String content, final IEntity root, final float offset, final Callback2 callback, String animationName) {
		if (root != null) {
			RGame.getContext().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (dialog.hasParent()) {
						if (dialog.getParent() != root) {
							dialog.detachSelf();
							root.attachChild(dialog);
						}
					} else {
						root.attachChild(dialog);
					}
				}
			});
		}
		// Marked as shown now; the flag is cleared only by showDialogAnim's timer or by hiding the
		// dialog, not when showDialogAnimated's callback fires.
		textVisible = true;

		dialog.setTextAndSide(content, side);
		// Null or empty turns off the TV-mode overlay text.
		dialog.setText(animationName);
		dialog.showDialogAnimated(visibleFlag, offset, location, callback);
	}

	/**
	 * Speech dialog: a wide background strip that holds a character sprite and a speech box, with
	 * the box's arrow piece (arrowBox) as a child of box. In TV mode an optional overlay text,
	 * measureText, is drawn centered over the main text in its place.
	 */
	public class TutorialDialog extends Sprite {
		public Sprite box;
		public Sprite arrowBox;
		public RegionSprite character;
		public Text text;
		private Text measureText;

		private Side side;
		/**
		 * True while the layout accounts for the overlay text's offset; the text's draw override
		 * flips it.
		 */
		private boolean needsLayout;
		private float textOffsetX;
		private float textOffsetY;
		/**
		 * Whether an overlay text is set; the parameters named visibleFlag in showDialogAnim and
		 * showDialogAnimated shadow this field and are unrelated to it.
		 */
		private boolean visibleFlag;
		/**
		 * Natural width of the tut_box2 region; box.getWidth() is overridden and no longer returns
		 * it.
		 */
		private float boxWidth;

		public TutorialDialog() {
			// The background is twice the camera width and as tall as its texture.
			super(0, 0, 2 * RGame.CAMERA_WIDTH, TextureCache.getRegion("tut_bg.png").getHeight(), TextureCache.getRegion("tut_bg.png"), RGame.vbo);

			{
				boxWidth = TextureCache.getRegion("tut_box2.png").getWidth();
				box = new Sprite(0, 0, TextureCache.getRegion("tut_box2.png"), RGame.vbo) {
					// The box's width reaches to the right edge of arrowBox, so layout and slide
					// targets that use box.getWidth() change as arrowBox moves.
					@Override
					public float getWidth() {
						if (arrowBox == null)
							return super.getWidth();
						return arrowBox.getX() + arrowBox.getWidth();
					}
				};
				arrowBox = new Sprite(0, 0, TextureCache.getRegion("tut_box1.png"), RGame.vbo);
				box.attachChild(arrowBox);
			}

			{
				RGame r = RGame.getContext();
				if (!r.getGameRef().getLanguage().isSameLanguage(MultiLanguageManager.Language.VI)) {
					character = new RegionSprite(0, 0, TextureCache.getRegion("nicky.png"), RGame.vbo);
				} else {
					character = new RegionSprite(0, 0, TextureCache.getRegion("pinky.png"), RGame.vbo);
				}
				attachChild(character);
			}

			{
				int textWidth = 200;
				SizedFont font = FontManager.getFont("font70.fnt");
				// measureText uses the same font and 200-unit width as text, so setText can
				// compare their sizes.
				measureText = EntityHelper.createTextFull("", textWidth, font, null, 0, new TextOptions(HorizontalAlign.CENTER));

				text = new ColoredText(0, 0, font, "", textWidth, RGame.vbo) {
					@Override
					protected void onManagedDraw(GLState pGLState, Camera pCamera) {
						// In TV mode with an overlay text, the first such frame turns needsLayout
						// on and redoes the layout with the offset. It then draws measureText
						// shifted by textOffsetX/Y so it sits centered where text would be, and
						// text itself is not drawn. Leaving that state reverses the layout once.
						if (visibleFlag && DisplayUtils.isTvModeEnabled()) {
							if (measureText != null) {
								if (!needsLayout) {
									needsLayout = true;
									layoutDialog();
								}

								pGLState.pushModelViewGLMatrix();
								this.applyTranslation(pGLState);
								pGLState.translateModelViewGLMatrixf(TutorialDialog.this.textOffsetX, TutorialDialog.this.textOffsetY, 0);
								measureText.onDraw(pGLState, pCamera);
								pGLState.popModelViewGLMatrix();
							}
						} else {
							if (needsLayout) {
								needsLayout = false;
								layoutDialog();
							}
							super.onManagedDraw(pGLState, pCamera);
						}
					}
				};
				text.setTextOptions(new TextOptions(HorizontalAlign.CENTER));
				MiscUtils.tintEntity(text, 0);
				box.attachChild(text);
			}

			attachChild(box);
			side = Side.RIGHT;
		}

		/**
		 * Lays out for the current side. LEFT: the text is right-aligned 40 units inside boxWidth,
		 * arrowBox sits 100 units left of it, the character goes at bottom-left, and box shifts so
		 * that arrowBox's left edge meets the character's right edge. RIGHT: the text width is
		 * clamped as below, and the character goes at bottom-right.
		 */
		private void layoutDialog() {
			box.setFlippedHorizontal(side == Side.LEFT);
			arrowBox.setFlippedHorizontal(side == Side.LEFT);
			character.setFlippedHorizontal(side == Side.LEFT);

			// Centers the text vertically in the box.
			text.setY(box.getHeight() / 2 - text.getHeight() / 2);

			if (side == Side.LEFT) {
				text.setX(boxWidth - 40 * RGame.SCALE_FACTOR - text.getWidth());
				arrowBox.setX(text.getX() - 100f * RGame.SCALE_FACTOR);
				character.setPosition(0, getHeight() - character.getHeight() - 4 * RGame.SCALE_FACTOR);
				// Makes box.x + arrowBox.x equal the character's right edge.
				box.setX(character.getX() + character.getWidth() - arrowBox.getX());
			} else {
				float textWidth = text.getWidth();
				float textTargetShiftX = 0;

				// while the overlay text is drawn, the layout is shifted by its offset
				float B_dx;
				if (needsLayout) {
					B_dx = this.textOffsetX;
				} else {
					B_dx = 0;
				}
				// Example at scale 1, with boxWidth 400 and no overlay: wOffset is 40 and the
				// preferred width 360. A 200-wide text gets a shift of 80 and counts as 360 wide,
				// so text.x = 120. The limit is 800 - 80 - 70 = 650, so it is not clamped, and
				// arrowBox.x = 40 + 360 - 235 = 165.
				float wOffset = 40 * RGame.SCALE_FACTOR - B_dx;

				// this is minimum width, prevents very narrow box
				float boxWidthPreferred = boxWidth - wOffset;
				if (textWidth < boxWidthPreferred) {
					textTargetShiftX = (boxWidthPreferred - textWidth) * 0.5f;
					textWidth = boxWidthPreferred;
				}

				float boxWidthMax = boxWidth * 2 - 2 * wOffset - 70 * RGame.SCALE_FACTOR;
				// Over-wide text gets a negative shift, half the excess, which pulls it left.
				if (textWidth > boxWidthMax) {
					textTargetShiftX = (boxWidthMax - textWidth) * 0.5f;
					textWidth = boxWidthMax;
				}

				text.setX(textTargetShiftX + wOffset);

				// arrowBox, and so box.getWidth(), follows the clamped text width.
				arrowBox.setX(wOffset + textWidth - 235 * RGame.SCALE_FACTOR - B_dx);

				character.setPosition(RGame.CAMERA_WIDTH - character.getWidth(), getHeight() - character.getHeight() - 4 * RGame.SCALE_FACTOR);

				// Centers box 75 units left of screen center, using a width that already includes
				// arrowBox's new x.
				box.setX(RGame.CAMERA_HALF_WIDTH - 75 * RGame.SCALE_FACTOR - box.getWidth() * 0.5f);
			}
		}

		public void setFingerRegion(ITextureRegion region) {
			character.setTextureRegion(region);
		}

		/**
		 * Slides the dialog out: with visibleFlag, the character leaves past the edge it sits at
		 * and the box past the opposite edge, each over 0.3 s after 0.15 s or 0.05 s plus delay.
		 * That ends by 0.45 s plus delay, before the 0.5 s plus delay timer on the TutorialPointer
		 * hides the dialog (unless duration), clears textVisible and runs callback.
		 */
		public void showDialogAnim(boolean visibleFlag, float delay, final boolean duration, final Callback2 callback) {
			if (visibleFlag) {
				float finalX1 = side == Side.RIGHT ? RGame.CAMERA_WIDTH : -character.getWidth();
				float finalX2 = side == Side.RIGHT ? -box.getWidth() : RGame.CAMERA_WIDTH - arrowBox.getX();
				character.clearEntityModifiers();
				character.setVisible(true);
				character.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.15f + delay), new MoveXModifier(0.3f, character.getX(), finalX1, EaseQuadIn.getInstance())));
				box.clearEntityModifiers();
				box.setVisible(true);
				box.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.05f + delay), new MoveXModifier(0.3f, box.getX(), finalX2, EaseQuadIn.getInstance())));
			}

			IEntity item = TutorialPointer.this;
			item.registerEntityModifier(new DelayModifier(0.5f + delay, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					if (!duration) {
						setVisible(false);
					}
					textVisible = false;
					if (callback != null) {
						callback.onFinished();
					}
				}
			}));
		}

		/**
		 * Sets the overlay text and records the offsets that center it over text; for example, a
		 * 300-wide text and a 200-wide overlay give textOffsetX 50. If the overlay layout is
		 * active, it is redone at once.
		 */
		public void setText(String animationName) {
			if (animationName == null || animationName.length() <= 0) {
				visibleFlag = false;
				return;
			}

			visibleFlag = true;
			measureText.setText(animationName);
			this.textOffsetX = (text.getWidth() - measureText.getWidth()) * 0.5f;
			this.textOffsetY = (text.getHeight() - measureText.getHeight()) * 0.5f;
			if (needsLayout) {
				layoutDialog();
			}
		}

		public void setTextRight(String content) {
			setTextAndSide(content, Side.RIGHT);
		}

		/**
		 * Sets the side and text, then lays out right away so that slide positions computed
		 * afterwards use the new size.
		 */
		public void setTextAndSide(String content, Side side) {
			this.side = side;
			text.setText(content);
			layoutDialog();
		}

		/**
		 * Slides the dialog in from where showDialogAnim sends it. The current laid-out positions
		 * are saved, the pieces jump off screen and ease back over 0.25 s, the character after
		 * 0.05 s and the box after 0.15 s. Without visibleFlag only the box slides, after 0.2 s,
		 * over 0.5 s. callback fires after 0.5 s plus delay, from a timer registered on the
		 * TutorialPointer.
		 */
		public void showDialogAnimated(boolean visibleFlag, float delay, int location, final Callback2 callback) {
			setVisible(true);

			if (visibleFlag) {
				float originalX1 = character.getX();
				float originalX2 = box.getX();

				float finalX1 = side == Side.RIGHT ? RGame.CAMERA_WIDTH : -character.getWidth();
				float finalX2 = side == Side.RIGHT ? -box.getWidth() : RGame.CAMERA_WIDTH - arrowBox.getX();

				character.setX(finalX1);
				character.clearEntityModifiers();
				character.setVisible(true);
				character.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.05f), new MoveXModifier(0.25f, character.getX(), originalX1, EaseQuadOut.getInstance())));

				box.setX(finalX2);
				box.clearEntityModifiers();
				box.setVisible(true);
				box.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.15f), new MoveXModifier(0.25f, box.getX(), originalX2, EaseQuadOut.getInstance())));
			} else {
				float originalX1 = box.getX();

				float finalX2 = side == Side.RIGHT ? -box.getWidth() : RGame.CAMERA_WIDTH - arrowBox.getX();

				box.setX(finalX2);
				box.clearEntityModifiers();
				box.setVisible(true);
				box.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.2f), new MoveXModifier(0.5f, box.getX(), originalX1, EaseQuadOut.getInstance())));
			}

			IEntity item = TutorialPointer.this;
			item.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.5f), new DelayModifier(delay, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					if (callback != null) {
						callback.onFinished();
					}
				}
			})));

			// location 0 docks the dialog at the bottom, with its edge 4 scaled units past the
			// screen's bottom; other values place it 45 units from the top.
			if (location == 0) {
				setPosition(0, RGame.CAMERA_HEIGHT - getHeight() + RGame.SCALE_FACTOR * 4);
			} else {
				setPosition(0, RGame.SCALE_FACTOR * 45);
			}
		}

		@Override
		protected void onManagedUpdate(float pSecondsElapsed) {
			// The scene is looked up every frame, so switching to or from that scene changes the
			// dialog's clock at once; timers on the TutorialPointer keep the normal clock.
			BaseScene current = SceneManager.getCurrentScene();
			// scene 10 drives the dialog with the game's delta time
			if (current != null && current.getSceneId() == 10) {
				super.onManagedUpdate(GameData.deltaTime);
			} else {
				super.onManagedUpdate(pSecondsElapsed);
			}
		}

		/**
		 * Keeps isTextShown consistent: every hide, including hideAll and showDialogAnim's timer,
		 * clears textVisible.
		 */
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);

			if (!visible) {
				textVisible = false;
			}
		}

	}
}
