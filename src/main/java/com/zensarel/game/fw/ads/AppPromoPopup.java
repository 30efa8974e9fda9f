/*
 * Builds and shows a full-screen popup that promotes another app. The popup has a dimming overlay
 * with a loading label, an icon at the top left, and a white panel on the right that stacks a
 * banner, title, thumbnail, body text and a store button. The constructor creates every entity
 * once from the first row of the promo table; show fills them from one promo row, lays them out,
 * and fades the overlay in before revealing the content. Tapping the icon, banner or store button
 * opens the store link. Every close goes through back, which fires the close callback and clears
 * the showing flag so that show can run again.
 */
package com.zensarel.game.fw.ads;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.call.Callback;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class AppPromoPopup extends BaseScene implements IOnAreaTouchListener {
	private RegionSprite iconSprite;
	private RegionSprite bannerSprite;
	private RegionSprite thumbSprite;
	private Text titleText;
	private Text bodyText;
	private Rectangle panel;
	private Rectangle edgeRect;
	private PressableSprite getButton;
	private Scene scene;
	private Callback<Void> onClose;
	private boolean showing;
	private String link;
	private Entity root;
	private StateButton closeButton;
	private Rectangle overlay;
	private Text loadingText;

	/**
	 * promoData needs a first row with file names at indexes 1, 4 and 7 under the apppromote2
	 * folder; show later replaces all three textures with the row it is given.
	 */
	public AppPromoPopup(String[][] promoData) {
		super(2);
		
		setBackgroundEnabled(false);

		showing = false;

		// Half-transparent black layer over the whole camera; show restarts its alpha at 0 for the
		// fade-in.
		overlay = new Rectangle(0, 0, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT,
				RGame.vbo);
		overlay.setColor(0, 0, 0);
		overlay.setAlpha(0.5f);
		attachChild(overlay);

		loadingText = EntityHelper.createTextAutoSizeOn(RES.highscore_loading,
				FontManager.getFont("font60.fnt"), overlay);
		EntityHelper.centerOn(loadingText, overlay);

		root = new Entity();
		attachChild(root);

		// Loads the close and store button textures before the buttons that use them are created
		// below.
		TextureCache.getAssetRegion(RGame.getContext(),
				"apppromote2/b_close1.png", true);
		TextureCache.getAssetRegion(RGame.getContext(),
				"apppromote2/b_close1_hold.png", true);

		TextureCache.getAssetRegion(RGame.getContext(),
				"apppromote2/b_get_it_on_google_play.png", true);

		iconSprite = EntityHelper.createPlainSpriteOn("apppromote2/"
				+ promoData[0][1], root);
		// The icon and banner are registered as touch areas so that onAreaTouched can treat a tap
		// on either one as a store click.
		registerTouchArea(iconSprite);

		panel = new Rectangle(0, 0, 280f * RGame.SCALE_FACTOR,
				RGame.CAMERA_HEIGHT, RGame.vbo);
		panel.setColor(1, 1, 1);
		// Pins the panel to the right edge: its x is the camera width minus its scaled width of
		// 280.
		panel.setX(RGame.CAMERA_WIDTH - panel.getWidth());
		root.attachChild(panel);

		bannerSprite = EntityHelper.createPlainSpriteOn("apppromote2/"
				+ promoData[0][4], panel);
		registerTouchArea(bannerSprite);

		titleText = EntityHelper.createTextColored("", 50,
				FontManager.getFont("font80.fnt"), panel, 0);
		bodyText = EntityHelper.createTextColored("", 50,
				FontManager.getFont("font60.fnt"), panel, 0);
		thumbSprite = EntityHelper.createPlainSpriteOn("apppromote2/"
				+ promoData[0][7], panel);

		closeButton = EntityHelper.createImageButtonShort(
				"apppromote2/b_close1.png", "apppromote2/b_close1_hold.png",
				root, this, new PressableSprite.PressListener() {

					@Override
					public void onPressed(PressableSprite pSprite) {
						back();
					}
				});

		getButton = EntityHelper.createButtonOn(
				"apppromote2/b_get_it_on_google_play.png", panel, this,
				new PressableSprite.PressListener() {

					@Override
					public void onPressed(PressableSprite pSprite) {
						openStoreLink();
					}
				});
		// Equal normal and pressed scales keep the store button from changing size when it is
		// pressed.
		getButton.setNormalScale(1);
		getButton.setPressedScale(1);

		// Thin black strip, 4 scaled units wide and full height, that show places on the panel's
		// left edge.
		edgeRect = new Rectangle(0, 0, 4f * RGame.SCALE_FACTOR,
				RGame.CAMERA_HEIGHT, RGame.vbo);
		root.attachChild(edgeRect);
		edgeRect.setColor(Color.BLACK);

		setOnAreaTouchListener(this);
	}

	/**
	 * Closes the popup first, which runs the close callback, and then opens the stored link.
	 */
	private void openStoreLink() {
		back();

		RGame.getContext().gotoLink(link);
	}

	/**
	 * Returns false and changes nothing if the popup is already showing. promoData is one row:
	 * indexes 1, 4 and 7 are image files appended to folderName, 5 is the title, 6 the body, 2 is
	 * passed to AdManager.buildMarketUrl, and 8 is an optional suffix for that URL.
	 */
	public boolean show(Scene scene, String folderName, String[] promoData,
			Callback<Void> onClose) {
		if (showing) {
			return false;
		}

		showing = true;
		this.scene = scene;
		super.showChildScene(scene, true);
		this.onClose = onClose;

		link = AdManager.buildMarketUrl(promoData[2])
				+ (promoData[8] == null ? "" : promoData[8]);

		iconSprite.setTextureRegion(EntityHelper.loadRegion(folderName
				+ promoData[1]));
		bannerSprite.setTextureRegion(EntityHelper.loadRegion(folderName
				+ promoData[4]));
		TextUtils.setTextTruncated(titleText, promoData[5]);
		thumbSprite.setTextureRegion(EntityHelper.loadRegion(folderName
				+ promoData[7]));
		TextUtils.setTextTruncated(bodyText, promoData[6]);

		// layout
		iconSprite.setPosition(0, 0);

		// Five stacked items leave four gaps, hence space times 4; the stack is then centred
		// vertically. With a scale factor of 1, items 600 tall in total and a camera height of
		// 720, the total is 660 and the first y is 30.
		float space = 15 * RGame.SCALE_FACTOR;
		float totalHeight = EntityHelper.totalHeight(bannerSprite, titleText,
				thumbSprite, bodyText, getButton)
				+ space * 4;
		float firstY = (RGame.CAMERA_HEIGHT - totalHeight) * 0.5f;
		EntityHelper.stackDownward(firstY, space, bannerSprite, titleText,
				thumbSprite, bodyText, getButton);
		EntityHelper
				.alignCenterX(panel.getWidth() * 0.5f, bannerSprite, titleText,
						thumbSprite, bodyText, getButton);

		// After stacking, only the body text moves up by 8 scaled units.
		bodyText.setY(bodyText.getY() - 8f * RGame.SCALE_FACTOR);

		closeButton
				.setPosition(20 * RGame.SCALE_FACTOR, 20 * RGame.SCALE_FACTOR);

		edgeRect.setPosition(RGame.CAMERA_WIDTH - panel.getWidth(), 0);

		// While the overlay fades, the content is hidden and the close button is hidden, skips
		// updates and is disabled, so it cannot be pressed; only the loading label shows.
		root.setVisible(false);
		closeButton.setVisible(false);
		closeButton.setIgnoreUpdate(true);
		closeButton.setEnabled(false);
		loadingText.setVisible(true);

		overlay.setAlpha(0);
		// Fades the overlay from 0 to 0.6 over half a second; when the fade finishes, the listener
		// reveals the content, enables the close button and hides the loading label.
		overlay.registerEntityModifier(new AlphaModifier(0.5f, 0, 0.6f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						root.setVisible(true);
						closeButton.setVisible(true);
						closeButton.setIgnoreUpdate(false);
						closeButton.setEnabled(true);
						loadingText.setVisible(false);
					}
				}));

		// Hides the banner ad while the promo is on screen.
		AdManager.getInstance().hideBanner();
                
		return true;
	}

	/**
	 * Runs the close callback before the base back, then clears showing so that a later show is
	 * accepted.
	 */
	@Override
	public void back() {
		if (onClose != null) {
			onClose.onCallback(null);
		}

		super.back();

		showing = false;
	}

	/**
	 * Acts only on the touch-down on the icon or banner; every other touch returns false and
	 * passes on.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()
				&& (pTouchArea == iconSprite || pTouchArea == bannerSprite)) {
			openStoreLink();
			return true;
		}
		return false;
	}

}
