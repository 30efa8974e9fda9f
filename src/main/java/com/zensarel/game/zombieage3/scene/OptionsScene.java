/*
 * Builds and runs an options screen with a column of labelled toggle buttons (sound, music, a
 * graphic setting, notifications and language) on the left and an about column on the right with
 * the app version, the account id and three contact icons (fanpage, support and redeem).
 * createScene lays everything out once. notifyShow repaints the toggles and the account text each
 * time the screen is shown. onPressed finds the pressed sprite by comparing it with the stored
 * button fields, and each toggle flips its setting and swaps the button between the b_on and b_off
 * texture pairs. The graphic row is built, refreshed and added to focus only when premiumType is
 * not HD.
 */
package com.zensarel.game.zombieage3.scene;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.FocusTarget.FocusListener;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.AdConfig;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.PlayerStatsSaver;
import com.zensarel.game.zombieage3.gui.StateButton;
import config.DebugFlags.DeviceTier;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class OptionsScene extends TabbedOptionsScene implements SceneEventListener, GSActivity.SignInListener {
	/**
	 * Shows the account id, or RES.updating while the id is null; notifyShow sets its text and x,
	 * and createScene sets only its y.
	 */
	private Text accountText;
	private PressableSprite fanpageButton;
	private PressableSprite supportButton;
	/**
	 * Toggle buttons whose texture pair (normal, held) always mirrors the current value of the
	 * setting behind them.
	 */
	private StateButton soundButton;
	private StateButton musicButton;
	/**
	 * Created only when AdConfig.premiumType is not HD.
	 */
	private StateButton graphicButton;
	private StateButton notificationButton;
	private StateButton languageButton;
	private PressableSprite redeemButton;

	public OptionsScene() {
		super(28);
	}

	/**
	 * Adds one focus section whose single list starts at focusRoot and continues to the contact
	 * icons, so the controller can move from any settings button across to fanpage, support and
	 * redeem. The shared listener goes on the icons but not on focusRoot.
	 */
	private void addButtonSection(final FocusManager focusManager,
			PressableSprite focusRoot, FocusListener listener) {
		MappingList list1 = MappingList.create();
		list1.addItem(FocusTarget.createFocus(focusRoot));

		// On a television the fanpage and support icons are not focus targets, so the list is only
		// focusRoot followed by redeemButton.
		if (!DisplayUtils.isTelevision()) {
			list1.addItem(FocusTarget.createFocus(fanpageButton).setListener(
					listener));
			list1.addItem(FocusTarget.createFocus(supportButton).setListener(
					listener));
		}

		list1.addItem(FocusTarget.createFocus(redeemButton).setListener(
				listener));

		MappingGroups gorups1 = MappingGroups.create();
		gorups1.addGroup(list1);

		focusManager.addSection(gorups1);
	}

	/**
	 * No sign-in result changes this screen, so both listener callbacks are empty.
	 */
	@Override
	public void onSignedIn() {
	}

	@Override
	public void onSignInFailed() {
	}

	/**
	 * Registers this scene as a GameData listener on every show; the redeem branch of onPressed
	 * removes it again before opening scene 40.
	 */
	@Override
	public void notifyShow(boolean isInit, final Callback<Void> callback) {
		GameData.getInstance().addListener(this);

		// The graphic button mirrors the game's auto-save flag, which is held outside this scene,
		// so it is re-read on every show.
		if (AdConfig.premiumType != DeviceTier.HD) {
			if (RGame.getContext().getGameRef().isAutoSave()) {
				graphicButton.setTextures(TextureCache.getRegion("b_on.png"),
						TextureCache.getRegion("b_on.png"));
			} else {
				graphicButton.setTextures(TextureCache.getRegion("b_off.png"),
						TextureCache.getRegion("b_off_hold.png"));
			}
		}

		// Language textures are named after the language code, e.g. code "en" loads b_lang_en and
		// b_lang_en_hold.
		Language lang = RGame.getContext().getGameRef().getLanguage();
		languageButton
				.setTextures(
						EntityHelper.loadRegion("b_lang_" + lang.getCode()),
						EntityHelper.loadRegion("b_lang_" + lang.getCode()
								+ "_hold"));

		// The notification toggle reflects the level saver's isSoundEnabled flag, the same flag
		// its press handler flips.
		if (GameData.getInstance().getPlayerProfile().getLevelSaver()
				.isSoundEnabled()) {
			notificationButton.setTextures(
					TextureCache.getRegion("b_on.png"),
					TextureCache.getRegion("b_on_hold.png"));
		} else {
			notificationButton.setTextures(
					TextureCache.getRegion("b_off.png"),
					TextureCache.getRegion("b_off_hold.png"));
		}

		// The id is truncated to fit and moved to 20 scaled units right of the three-quarter mark,
		// the x used for the version value in createScene; e.g. CAMERA_WIDTH 800 and scale 1 give
		// x 620.
		String accountId = GameData.getInstance().getSaveSlot().getAccountId();
		TextUtils.setTextTruncated(accountText,
				accountId == null ? RES.updating : accountId);
		accountText
				.setX(RGame.CAMERA_WIDTH * 0.75f + 20 * RGame.SCALE_FACTOR);
		// The superclass show runs last, after every button already shows its current state.
		super.notifyShow(isInit, callback);
	}

	/**
	 * Matches by reference against the button fields; a sprite that matches none of them goes to
	 * super.onPressed.
	 */
	@Override
	public void onPressed(PressableSprite btn) {
		if (btn == soundButton) {
			// Channel 0 is paired with isSoundEnabled and channel 1 with isMusicEnabled, so the
			// same numbers must be used for the enable and disable calls.
			if (SoundManager.isSoundEnabled()) {
				SoundManager.disable(0);
				soundButton.setTextures(TextureCache.getRegion("b_off.png"),
						TextureCache.getRegion("b_off_hold.png"));
			} else {
				SoundManager.enable(0, 0);
				soundButton.setTextures(TextureCache.getRegion("b_on.png"),
						TextureCache.getRegion("b_on_hold.png"));
			}
		} else if (btn == musicButton) {
			if (SoundManager.isMusicEnabled()) {
				SoundManager.disable(1);
				musicButton.setTextures(TextureCache.getRegion("b_off.png"),
						TextureCache.getRegion("b_off_hold.png"));
			} else {
				SoundManager.enable(1, 0);
				musicButton.setTextures(TextureCache.getRegion("b_on.png"),
						TextureCache.getRegion("b_on_hold.png"));
			}
		} else if (btn == graphicButton) {
			// Sets up the shared GraphicModeScene: the first callback flips the auto-save flag and
			// the second repaints graphicButton from whatever the flag then holds, so the button
			// is correct whether or not the flip ran.
			final GraphicModeScene graphicDialog = SceneManager
					.getSceneByClass(GraphicModeScene.class);

			if (RGame.getContext().getGameRef().isAutoSave()) {
				graphicDialog.setTitle(RES.change_graphic_mode_header1);
			} else {
				graphicDialog.setTitle(RES.change_graphic_mode_header1);
			}

			graphicDialog.setContent(RES.change_graphic_mode_content);

			graphicDialog.setCallbacks(new Callback<Void>() {

				@Override
				public void onCallback(Void pValue) {
					if (RGame.getContext().getGameRef().isAutoSave()) {
						RGame.getContext().getGameRef().setAutoSave(false);
					} else {
						RGame.getContext().getGameRef().setAutoSave(true);
					}
				}
			}, new Callback<Void>() {

				@Override
				public void onCallback(Void pValue) {
					if (!RGame.getContext().getGameRef().isAutoSave())
						graphicButton.setTextures(
								TextureCache.getRegion("b_off.png"),
								TextureCache.getRegion("b_off_hold.png"));
					else
						graphicButton.setTextures(
								TextureCache.getRegion("b_on.png"),
								TextureCache.getRegion("b_on_hold.png"));
				}
			});

			graphicDialog.showChildScene(this);
			graphicDialog.showSceneByIdWithCallback(
					28, true, null);
		} else if (btn == notificationButton) {
			// Flips the level saver's flag and sets the matching texture pair straight away, so
			// the button never lags the stored value.
			final PlayerStatsSaver stats = GameData.getInstance()
					.getPlayerProfile().getLevelSaver();

			if (stats.isSoundEnabled()) {
				stats.setSoundEnabled(false);
				notificationButton.setTextures(
						TextureCache.getRegion("b_off.png"),
						TextureCache.getRegion("b_off_hold.png"));
			} else {
				stats.setSoundEnabled(true);
				notificationButton.setTextures(
						TextureCache.getRegion("b_on.png"),
						TextureCache.getRegion("b_on_hold.png"));
			}
		} else if (btn == redeemButton) {
			// Stops listening to GameData before the redeem scene opens; notifyShow registers the
			// listener again the next time it runs.
			GameData.getInstance().removeListener(this);
			SceneManager.getScene(40).showChildScene(this);
		} else if (btn == fanpageButton) {
			RGame.getContext().likeUs();
		} else if (btn == supportButton) {
			// The subject is RES.option_email_subject formatted with the account id, with
			// "Premium" appended after formatting.
			RGame.getContext()
					.sendEmail(
							RES.option_email_to,
							RES.option_email_body,
							TextUtils.format(
									RES.option_email_subject,
									GameData.getInstance().getSaveSlot()
											.getAccountId()) + "Premium");
		} else if (btn == languageButton) {
			// Opens the language picker as a child; the language button's textures are set again
			// in notifyShow.
			LanguageScene languageScene = SceneManager
					.getSceneByClass(LanguageScene.class);
			languageScene.showChildScene(this);
		} else {
			super.onPressed(btn);
		}
	}

	/**
	 * Result code 20 leads to scene 10. Any other result code is itself used as the scene id to
	 * return to, e.g. code 12 shows scene 12.
	 */
	@Override
	public void back() {
		if (getResultCode() == 20) {
			SceneManager.showSceneById(10);
		} else {
			SceneManager.showSceneById(getResultCode());
		}
	}

	/**
	 * Repaints graphicButton when a child scene closes, so the button matches the auto-save flag
	 * if the graphic-mode dialog changed it.
	 */
	@Override
	public void clearChildScene() {
		if (AdConfig.premiumType != DeviceTier.HD) {
			if (RGame.getContext().getGameRef().isAutoSave()) {
				graphicButton.setTextures(TextureCache.getRegion("b_on.png"),
						TextureCache.getRegion("b_on.png"));
			} else {
				graphicButton.setTextures(TextureCache.getRegion("b_off.png"),
						TextureCache.getRegion("b_off_hold.png"));
			}
		}

		super.clearChildScene();
	}

	/**
	 * Lays out the screen once. The left half holds toggles at CAMERA_HALF_WIDTH - 150 scaled
	 * units with labels to their left. The right half holds about labels that are right-aligned to
	 * the three-quarter mark, with their values just to the right of that mark.
	 */
	@Override
	protected void createScene() {
		// A divider at screen centre that starts 107 scaled units down and whose height is listTop
		// plus 4.5 scaled units; its x is also the left edge used to spread the contact icons.
		Sprite line = new Sprite(0, 0, TextureCache.getRegion("line_3.png"),
				RGame.vbo);
		line.setHeight(listTop + 4.5f * RGame.SCALE_FACTOR);
		line.setPosition(RGame.CAMERA_HALF_WIDTH - line.getWidth() * 0.5f,
				107 * RGame.SCALE_FACTOR);
		attachChild(line);

		final SizedFont font_size48 = FontManager.getFont("font60.fnt");
		final SizedFont font_size24 = FontManager.getFont("font50.fnt");
		final float scale = RGame.SCALE_FACTOR;
		final Context context = RGame.getContext();
		final Integer color = 0;

		Entity header = EntityHelper.createTextAutoSizeColored(
				RES.option_setings, font_size48, this, color);
		header.setPosition(20 * scale, 120 * scale);

		Entity header2 = EntityHelper.createTextAutoSizeColored(
				RES.option_about, font_size48, this, color);
		header2.setPosition(RGame.CAMERA_HALF_WIDTH + 20 * scale, 120 * scale);

		Text version = EntityHelper.createTextAutoSizeColored(RES.version,
				font_size24, this, color);

		Text accountId = EntityHelper.createTextAutoSizeColored(
				RES.account_id, font_size24, this, color);

		version.setPosition(
				RGame.CAMERA_WIDTH * 0.75f - version.getWidth(),
				200 * scale);
		accountId.setPosition(RGame.CAMERA_WIDTH * 0.75f
				- accountId.getWidth(), 230 * scale);

		// Fallback shown if the package lookup throws; the exception is swallowed so that a failed
		// lookup does not stop scene creation.
		String verInfo = "1.0.0";

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			verInfo = pInfo.versionName;
		} catch (Exception e) {
		}

		EntityHelper.createTextAutoSizeColored(verInfo, font_size24, this,
				color).setPosition(RGame.CAMERA_WIDTH * 0.75f + 20 * scale,
				version.getY());

		// Starts empty, with room for 50 characters; notifyShow fills it in and sets its x.
		accountText = EntityHelper.createTextColored("", 50, font_size24,
				this, color);
		accountText.setY(accountId.getY());

		// ################### Section Button

		soundButton = EntityHelper.createImageButtonShort("b_on.png",
				"b_on_hold.png", this, this, this);
		soundButton.setPosition(RGame.CAMERA_HALF_WIDTH - 150 * scale,
				175 * scale);

		musicButton = EntityHelper.createImageButtonShort("b_on.png",
				"b_on_hold.png", this, this, this);
		musicButton.setPosition(RGame.CAMERA_HALF_WIDTH - 150 * scale,
				220 * scale);

		// unscaled y of the last button placed so far
		float offset = 220;

		// With the graphic row, rows sit at 175, 220, 265, 310 and 355; without it, the
		// notification and language rows move up to 265 and 310.
		if (AdConfig.premiumType != DeviceTier.HD) {
			graphicButton = EntityHelper.createImageButtonShort("b_on.png",
					"b_on_hold.png", this, this, this);
			graphicButton.setPosition(RGame.CAMERA_HALF_WIDTH - 150 * scale,
					(offset = 265) * scale);
		}

		notificationButton = EntityHelper.createImageButtonShort("b_on.png",
				"b_on_hold.png", this, this, this);
		notificationButton.setPosition(RGame.CAMERA_HALF_WIDTH - 150 * scale,
				(offset += 45) * scale);

		// Starts with fixed placeholder textures; notifyShow replaces them with those of the
		// current language.
		languageButton = EntityHelper.createImageButtonShort("b_lang_vi.png",
				"b_lang_vi.png", this, this, this);
		languageButton.setPressedRegion(EntityHelper
				.loadRegion("b_on_hl.png"));
		languageButton.setPosition(RGame.CAMERA_HALF_WIDTH - 150 * scale,
				(offset += 45) * scale);

		Text label1 = EntityHelper.createTextAutoSizeColored(RES.option_sound,
				FontManager.getFont("font50.fnt"), this, color);
		// Each label is right-aligned 20 scaled units left of its button and centred on it
		// vertically: y = button y + (button height - label height) / 2, e.g. 175 + (40 - 20) / 2
		// = 185.
		label1.setPosition(
				soundButton.getX() - label1.getWidth() - 20 * scale,
				soundButton.getY() + soundButton.getHeight() / 2 - label1
						.getHeight() / 2);

		label1 = EntityHelper.createTextAutoSizeColored(RES.option_music,
				FontManager.getFont("font50.fnt"), this, color);
		label1.setPosition(
				musicButton.getX() - label1.getWidth() - 20 * scale,
				musicButton.getY() + musicButton.getHeight() / 2 - label1
						.getHeight() / 2);

		if (AdConfig.premiumType != DeviceTier.HD) {
			label1 = EntityHelper.createTextAutoSizeColored(
					RES.option_hd_graphic, FontManager.getFont("font50.fnt"),
					this, color);
			label1.setPosition(
					graphicButton.getX() - label1.getWidth() - 20 * scale,
					graphicButton.getY() + graphicButton.getHeight()
							/ 2 - label1.getHeight() / 2);
		}

		label1 = EntityHelper.createTextAutoSizeColored(
				RES.option_local_notification, FontManager.getFont("font50.fnt"),
				this, color);
		label1.setPosition(
				notificationButton.getX() - label1.getWidth() - 20 * scale,
				notificationButton.getY()
						+ notificationButton.getHeight() / 2 - label1
						.getHeight() / 2);

		label1 = EntityHelper.createTextAutoSizeColored(
				RES.option_select_a_language, FontManager.getFont("font50.fnt"),
				this, color);
		label1.setPosition(
				languageButton.getX() - label1.getWidth() - 20 * scale,
				languageButton.getY() + languageButton.getHeight()
						/ 2 - label1.getHeight() / 2);

		label1 = EntityHelper.createTextAutoSizeColored(RES.option_a_game_by,
				FontManager.getFont("font50.fnt"), this, color);
		// Centred horizontally on the three-quarter mark, above the version line.
		label1.setPosition(RGame.CAMERA_WIDTH * 0.75f - label1.getWidth()
				/ 2, 175 * scale);

		// CONTACT
		supportButton = EntityHelper.createButtonOn("i_support.png", this,
				this, this).setPressedRegion(EntityHelper
				.loadRegion("i_fanpage_hl.png"));

		fanpageButton = EntityHelper.createButtonOn("i_fanpage.png", this, this,
				this).setPressedRegion(EntityHelper
				.loadRegion("i_fanpage_hl.png"));

		redeemButton = EntityHelper.createButtonOn("i_redeem.png", this, this,
				this).setPressedRegion(EntityHelper
				.loadRegion("i_fanpage_hl.png"));

		final Text fanpageText = EntityHelper.createTextAutoSizeColored(
				RES.option_fb, FontManager.getFont("font50.fnt"), this, color);
		final Text supportText = EntityHelper.createTextAutoSizeColored(
				RES.option_support, FontManager.getFont("font50.fnt"), this, color);

		final Text redeemText = EntityHelper.createTextAutoSizeFull(
				RES.option_redeem, FontManager.getFont("font50.fnt"), this, color,
				new TextOptions(HorizontalAlign.CENTER));

		// The icons are spread evenly from the divider to the right edge, with gaps dx = (premiumW
		// - 3w) / 4. For example, premiumW 400 and w 80 give gaps of 40 and icons at divider + 40,
		// + 160 and + 280. All three icons are assumed to be as wide as icons[0].
		final float premiumW = RGame.CAMERA_WIDTH - line.getX();
		final RectangularShape[] icons = { fanpageButton, supportButton,
				redeemButton };
		final Text[] texts = { fanpageText, supportText, redeemText };

		float w = icons[0].getWidth();
		float dx = (premiumW - w * icons.length)
				/ (icons.length + 1);

		float x = line.getX() + dx;
		float y = 285 * scale;
		// Every caption shares one row 5 scaled units below the icons and is centred on its own
		// icon.
		float deltaTextY = y + icons[0].getHeight() + 5 * scale;

		for (int i = 0; i < icons.length; i++) {
			icons[i].setPosition(x, y);

			texts[i].setPosition(
					icons[i].getX()
							+ (icons[i].getWidth() - texts[i].getWidth())
							* 0.5f, deltaTextY);

			x += w + dx;
		}

		// New toggles are created with b_on textures, so only settings that are switched off need
		// repainting here.
		if (!SoundManager.isSoundEnabled()) {
			soundButton.setTextures(TextureCache.getRegion("b_off.png"),
					TextureCache.getRegion("b_off_hold.png"));
		}
		if (!SoundManager.isMusicEnabled()) {
			musicButton.setTextures(TextureCache.getRegion("b_off.png"),
					TextureCache.getRegion("b_off_hold.png"));
		}
		if (!RGame.getContext().getGameRef().isAutoSave()) {
			graphicButton.setTextures(TextureCache.getRegion("b_off.png"),
					TextureCache.getRegion("b_off_hold.png"));
		}

		unregisterTouchArea(optionsButton);
	}

	/**
	 * Extends the superclass focus manager with one section per settings button, added from top to
	 * bottom, and a final section holding only optionsTab.
	 */
	@Override
	public FocusManager getFocusManager() {
		final FocusManager focusManager = super.getFocusManager();

		final FocusListener listener = new FocusListener() {
			@Override
			public void onEnter(Boolean forward, int keyCode) {
			}

			@Override
			public void onExit() {
			}

			@Override
			public boolean isBlocked() {
				return false;
			}

			@Override
			public boolean canHandleKey(boolean isDown, int keyCode) {
				// A MODE_FIRST key-down on a contact icon sends focus back to optionsTab. The
				// method always returns false, whatever the key.
				if (isDown && keyCode == ControllerMapping.MODE_FIRST) {
					// change section
					focusManager.focusObject(optionsTab);
				}

				return false;
			}
		};

		// sound
		addButtonSection(focusManager, soundButton, listener);
		addButtonSection(focusManager, musicButton, listener);
		if (AdConfig.premiumType != DeviceTier.HD) {
			addButtonSection(focusManager, graphicButton, listener);
		}
		addButtonSection(focusManager, notificationButton, listener);
		addButtonSection(focusManager, languageButton, listener);

		// root
		MappingGroups groups = MappingGroups.create().addGroup(
				MappingList.create().addItem(
						FocusTarget.createFocus(optionsTab)));
		focusManager.addSection(groups);
		return focusManager;
	}

}
