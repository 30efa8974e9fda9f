/*
 * Base for modal popups: a dimming overlay, a centered panel, an optional animated title and a
 * content group that fades and slides in. A subclass gets the built-in small panel by using the
 * five-argument constructor with jumbo false; otherwise it must create panel itself in
 * initContent, as createPopupBackground allows. Each constructor runs the subclass initContent and
 * then getFocusManager, so the dismiss and confirm buttons have to exist by the end of initContent
 * to become controller focus targets. While a child scene is attached, only that child is drawn,
 * and the popup follows the camera every frame.
 */
package com.zensarel.game.zombieage3.scene;

import android.annotation.SuppressLint;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusManagerOwner;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.gui.StateButton;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.util.GLState;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

@SuppressLint("WrongCall")
public abstract class PopupScene extends BaseScene implements SceneEventListener, PressableSprite.PressListener, FocusManagerOwner {
	
	/**
	 * Title margin from the panel top, in unscaled units; it is also the end point of the title
	 * slide-in.
	 */
	protected static final int TITLE_PADDING = 12;

	public static final int POPUP_SMALL_WIDTH = 576;
	public static final int POPUP_BIG_WIDTH = 660;
	public static final int POPUP_MID_WIDTH = 630;

	protected Rectangle background;
	protected RectangularShape panel;
	protected Text titleText;
	protected IEntity contentGroup;

	/**
	 * Shared setup for both public constructors: the scene's own background is turned off and
	 * replaced by an overlay, so the scene underneath stays visible.
	 */
	private PopupScene(int pID, int screenOrientation) {
		super(pID);
		
		this.setBackgroundEnabled(false);
		background = BaseScene.createOverlay(this);
	}
	
	@Override
	public void notifyShow(boolean show, Callback<Void> onFinish) {
		// The title fades in over 0.2 s while sliding from 8 scaled units above the panel down to
		// TITLE_PADDING.
		super.notifyShow(show, onFinish);

		if (titleText != null) {
			titleText.setAlpha(0f);
			titleText.clearEntityModifiers();
			titleText.registerEntityModifier(new AlphaModifier(.2f, 0f, 1f));
			titleText.registerEntityModifier(new MoveYModifier(.10f, -8f
					* RGame.SCALE_FACTOR, RGame.SCALE_FACTOR
					* TITLE_PADDING));
		}

		if (contentGroup != null) {
			// onResume and onPause serve here as hooks for the start and end of the content
			// animation; subclasses use them to hide and then reveal their buttons.
			onResume();
			contentGroup.setAlpha(0);
			contentGroup.clearEntityModifiers();
			contentGroup.registerEntityModifier(new AlphaModifier(0.3f, 0, 1f));

			// The content slides from 30 scaled units below its resting place to 0 over 0.15 s;
			// onPause fires when this slide finishes, before the 0.3 s fade ends.
			contentGroup.registerEntityModifier(new MoveYModifier(.15f, 30f
					* RGame.SCALE_FACTOR, 0,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							onPause();
						}
					}));
		} else {
			// Without a content group there is no animation to wait for, so the end hook runs at
			// once.
			onPause();
		}
	}

	/**
	 * Builds the big panel, POPUP_BIG_WIDTH scaled units wide and as tall as its texture, attaches
	 * it to the scene and centers it on the camera; for subclasses that build their own panel.
	 */
	protected RectangularShape createPopupBackground() {
		UncoloredSprite panel = new UncoloredSprite(0, 0, RGame.SCALE_FACTOR
				* POPUP_BIG_WIDTH, TextureCache.getRegion("pop_up_bg_big.png")
				.getHeight(), TextureCache.getRegion("pop_up_bg_big.png"),
				RGame.vbo);
		
		attachChild(panel);
		
		panel.setPosition(RGame.CAMERA_HALF_WIDTH - panel.getWidth() / 2f,
				RGame.CAMERA_HALF_HEIGHT - panel.getHeight() / 2f);
		
		return panel;
	}
	
	/**
	 * Marks the given button as the confirm button; getFocusManager gives it the initial focus.
	 */
	protected StateButton setConfirmButton(StateButton button) {
		confirmButton = button;
		
		return button;
	}
	
	protected abstract void initContent();
	
	public PopupScene(int pID, boolean jumbo, float panelWidth, String title, int titleLenght) {
		this(pID, 0);
		
		// For jumbo popups nothing is built here, so panel, titleText and contentGroup stay null
		// unless initContent creates them.
		if (!jumbo) {
			panel = new UncoloredSprite(0, 0, panelWidth, TextureCache.getRegion("pop_up_bg_small.png")
					.getHeight(), TextureCache.getRegion("pop_up_bg_small.png"),
					RGame.vbo);
			attachChild(panel);
			
			panel.setPosition(RGame.CAMERA_HALF_WIDTH - panel.getWidth() / 2f,
					RGame.CAMERA_HALF_HEIGHT - panel.getHeight() / 2f);
			
			titleText = EntityHelper.createTextColored(title, titleLenght + 5, FontManager.getFont("font80.fnt"), panel, 0);
			titleText.setX(panel.getWidth() / 2f - titleText.getWidth() / 2f);
			titleText.setY(RGame.SCALE_FACTOR * TITLE_PADDING);
			// The content group passes its alpha on to each direct child, so fading the group
			// fades everything attached to it.
			contentGroup = new Entity() {
				@Override
				public void setAlpha(float pAlpha) {
					super.setAlpha(pAlpha);
					for (int i = 0; i < getChildCount(); ++i) {
						getChildByIndex(i).setAlpha(pAlpha);
					}
				}
			};
			contentGroup.setAlpha(0);
			titleText.setAlpha(0);
			panel.attachChild(contentGroup);
		}
		
		// initContent runs before any subclass field initializers, so subclasses assign their
		// fields inside initContent.
		initContent();
		
		getFocusManager();
	}

	/**
	 * Each call creates a FocusManager and registers it with ControllerMapManager. Dismiss is
	 * added first and confirm second, and each one is set as pending focus in turn, so confirm
	 * takes the initial focus when both buttons exist.
	 */
	@Override
	public FocusManager getFocusManager() {
		ControllerMapManager cmng = ControllerMapManager.getInstance();
		
		FocusManager fmng = cmng.register(FocusManager.create(this));
		
		MappingList list = MappingList.create()
				.setSourceType(ControllerMapping.MODE_DEFAULT);
		
		if (dismissButton != null) {
			FocusTarget dismiss = FocusTarget.createFocus(dismissButton);
			
			list.addItem(dismiss);
			fmng.setPendingFocus(dismiss);
		}
		
		if (confirmButton != null) {
			FocusTarget confirm = FocusTarget.createFocus(confirmButton);
			
			list.addItem(confirm);
			fmng.setPendingFocus(confirm);
		}
		
		fmng.addSection(MappingGroups.create().addGroup(list));
		
		return fmng;
	}
	
	/**
	 * While a child scene, such as a nested popup, is attached, only that child is drawn and this
	 * popup's own entities are skipped.
	 */
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		Entity child = getChildScene();
		
		if (child != null) {
			child.onDraw(pGLState, pCamera);
		} else {
			super.onManagedDraw(pGLState, pCamera);
		}
	};
	
	/**
	 * Keeps the scene's top-left corner on the camera's visible area. Example: camera center (640,
	 * 360) with a 1280 by 720 camera puts the scene at (0, 0).
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		Camera cam = RGame.getContext().getCamera();
		
		setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, 
				cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);
		
		super.onManagedUpdate(pSecondsElapsed);
	}
	/**
	 * Used by popups that build their whole panel in initContent; the overlay is still created.
	 */
	public PopupScene(int pID) {
		this(pID, 0);

		initContent();
		
		getFocusManager();
	}

	protected StateButton dismissButton, confirmButton;
	protected float contentWidth, contentHeight, contentY;
	
	/**
	 * Truncates the text to the title's capacity and re-centers it; it has no effect when the
	 * popup has no title.
	 */
	public void setTitle(String key) {
		if (titleText != null) {
			TextUtils.setTextTruncated(titleText, key);
			titleText.setX(panel.getWidth() / 2f - titleText.getWidth() / 2f);
		}
	}
}
