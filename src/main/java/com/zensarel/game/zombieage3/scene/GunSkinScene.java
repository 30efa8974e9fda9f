/*
 * Runs a popup that lists up to three skins of one gun in slots. It previews the chosen skin on a
 * stats card and lets the player select it, pay to unlock it, or watch an ad to advance it. setGun
 * must run after initContent: it binds the gun's NodeChain entries to the slots, then calls
 * refreshButtons. refreshButtons is the hub that slot presses, purchases, ad rewards and
 * child-scene closes all call. It re-reads every slot, picks the highlighted skin and sets the
 * train, watch, cost and note widgets to match that skin's tier. The selection lives in
 * selectedSkin, which onSelectPressed and onWatchPressed act on.
 */
package com.zensarel.game.zombieage3.scene;

import callbacks.Callbacks;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.ItemInfo;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.GunStatsPanel;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.shader.GrayscaleShaderProgram;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.NodeChain;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;

public class GunSkinScene extends PopupScene {
	private GunStatsPanel cardPanel;
	private float cardCenterX;
	private StateButton trainButton;
	private IconLabelHud cashIcon;
	private StateButton watchButton;
	private IconLabelHud videoIcon;
	private Sprite noteBackground;
	private Text noteText;
	private Text limitedLevelText;
	private Gun gun;
	private SkinSlot[] slots;
	/**
	 * Set only inside refreshButtons. It is reset to null at the start of each pass and stays null
	 * when no slot matches.
	 */
	private ItemInfo selectedSkin;

	public GunSkinScene() {
		super(95);
	}

	/**
	 * Points the card at the current skin through showGunStats. It shows the card's locked state
	 * only for tier 3 skins.
	 */
	private void refreshCard() {
		cardPanel.getFrame().setCharacter(com.zensarel.game.zombieage3.data.Gun.findGunById(GameData.getInstance().getSelectedHeroId()));

		cardPanel.showGunStats(gun, selectedSkin.id, false);

		cardPanel.getFrame().setLocked(selectedSkin.tier == 3);
	}

	/**
	 * Centres the cash label horizontally above trainButton and sits it flush on top. For example,
	 * with train x 400, width 120 and a label 60 wide, the label x is 400 + (120 - 60) * 0.5 =
	 * 430.
	 */
	private void showCost(int amount) {
		cashIcon.setValueAndColor(amount,
				IconLabelHud.pickColor(amount, GameData.getInstance().getMinCount()));
		cashIcon.setPosition(
				trainButton.getX() + (trainButton.getWidth() - cashIcon.getWidth()) * 0.5f,
				trainButton.getY() - cashIcon.getHeight());
	}

	/**
	 * Shows the note bar and shuts off every purchase control, so the skin cannot be bought or
	 * selected while the message is up.
	 */
	private void showMessage(String msg) {
		noteBackground.setVisible(true);

		cashIcon.setVisible(false);
		trainButton.setEnabled(false);

		TextUtils.setTextTruncated(limitedLevelText, msg);
		// Centres the "note" label and the message as one group with a 12 * SCALE_FACTOR gap. For
		// example, with SCALE_FACTOR 1, label 100, message 200 and bar 600, the width is 312, x0
		// is 144 and the message starts at 256.
		float width = noteText.getWidth() + 12 * RGame.SCALE_FACTOR + limitedLevelText.getWidth();
		float x0 = (noteBackground.getWidth() - width) * 0.5f;
		noteText.setX(x0);
		limitedLevelText.setX(x0 + noteText.getWidth() + 12 * RGame.SCALE_FACTOR);

		watchButton.setVisible(false);
		videoIcon.setVisible(false);
	}

	private void onSelectPressed() {
		if (selectedSkin == null) {
			return;
		}
		// Tier 3 is paid. Disabling the button first blocks a second purchase while tryConsume is
		// pending.
		if (selectedSkin.tier == 3) {
			trainButton.setEnabled(false);
			GameData.getInstance().tryConsume(selectedSkin.level, true, this,
					new Callback<Integer>() {
						@Override
						public void onCallback(Integer pCallbackValue) {
							// A non-null result means the charge went through. On null nothing
							// here turns the button back on; it stays off until the next
							// refreshButtons.
							if (pCallbackValue != null) {
								EventTracking.logSkinUnlock(gun.getName(), selectedSkin.id);
								gun.getInventory().completeNode(selectedSkin);
								SoundManager.playSound(53);
								refreshButtons(selectedSkin);
							}
						}
					});
		} else {
			// Tiers 1 and 2 need no payment and just mark this node as the gun's chosen one.
			gun.getInventory().selectNode(selectedSkin);
			refreshButtons(selectedSkin);
		}
	}

	private void onWatchPressed() {
		if (selectedSkin == null) {
			return;
		}
		// Ads advance only tier 3 skins. The video event is logged even when no ad is ready.
		if (selectedSkin.tier == 3) {
			if (AdManager.getInstance().hasReadyAd()) {
				// The receiver is stored before tryShowAd, so it is in place when the ad reports
				// back.
				AdManager.adCallback = new Callbacks.Receiver() {
					@Override
					public void onData(Object pData) {
						GameData.getInstance().getPlayerProfile().getProgressSaver().incrementTempCounter();
						gun.getInventory().advanceProgress(selectedSkin);
						// This checks the tier after advanceProgress, so the quest is set only
						// when the advance has moved the skin out of tier 3.
						if (selectedSkin.tier == 2
								|| selectedSkin.tier == 1) {
							AdManager.questManager = Quest3.create(0, 1)
									.withTag("skin");
						}
						refreshButtons(selectedSkin);
					}
				};
				AdManager.getInstance().tryShowAd(null);
			}
			EventTracking.logWatchVideo("skin");
		}
	}

	@Override
	public void notifyShow(boolean isBack, final Callback<Void> pCallback) {

		// While the tutorial is unfinished, an arrow points at trainButton from its left and
		// closing is disabled. back() checks the dismiss button, so this also blocks the back
		// action.
		if (!GameData.getInstance().isTutorialDone()) {
			TutorialPointer
					.getInstance()
					.showArrowAt(false,
							0,
							true,
							-TutorialPointer.getInstance().getArrowWidth() - 10
									* RGame.SCALE_FACTOR,
							trainButton.getHeight() / 2
									- (TutorialPointer.getInstance().getArrowHeight() / 2),
							trainButton);
			ControllerMapManager.getInstance().getMap(getSceneId())
					.focusObject(trainButton);
			dismissButton.setEnabled(false);
		} else {
			dismissButton.setEnabled(true);
		}

		super.notifyShow(isBack, pCallback);

		// This runs after super.notifyShow, so focus goes to trainButton only if it ended up
		// enabled, and falls back to dismiss otherwise.
		ControllerMapManager
				.getInstance()
				.getMap(getSceneId())
				.focusObject(trainButton.isEnabled() ? trainButton
						: dismissButton);
	}

	@Override
	public void onPressed(PressableSprite object) {
		if (object == dismissButton) {
			back();
		} else if (object == trainButton) {
			onSelectPressed();
		} else if (object == watchButton) {
			onWatchPressed();
		}
	}

	@Override
	protected void initContent() {
		panel = createPopupBackground();

		// Game assets must be loaded before the regions and fonts below are fetched.
		RGame.getContext().getGameRef().ensureLoaded();

		// dismiss
		dismissButton = EntityHelper
				.createImageButtonShort("b_close", "b_close_hold", panel, this,
						this);
		dismissButton.setPosition(
				panel.getWidth() / 2 - dismissButton.getWidth() / 2,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR
						- dismissButton.getHeight() * 0.5f);

		titleText = EntityHelper.createTextAutoSizeColored(RES.select_skin_gun_header,
				FontManager.getFont("font80.fnt"), panel, 0);
		titleText.setY(12 * RGame.SCALE_FACTOR);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		// card
		cardPanel = new GunStatsPanel();
		IEntity cardBackgroundEntity = cardPanel.getRoot();
		// The stats root is attached hidden, and the card frame goes straight onto the panel, so
		// the frame shows without the panel's own background.
		cardBackgroundEntity.setVisible(false);
		panel.attachChild(cardBackgroundEntity);

		CharacterCard2 overlappedSprite = cardPanel.getFrame();
		panel.attachChild(overlappedSprite);
		overlappedSprite.setPosition(60 * RGame.SCALE_FACTOR, 75
				* RGame.SCALE_FACTOR);
		cardCenterX = overlappedSprite.getX() + overlappedSprite.getWidth()
				* 0.5f;

		cardBackgroundEntity.setPosition(
				overlappedSprite.getX() + overlappedSprite.getWidth() + 99
						* RGame.SCALE_FACTOR,
				overlappedSprite.getY() + 12 * RGame.SCALE_FACTOR);

		// buttons
		SizedFont smallFont = FontManager.getFont("font50.fnt");

		trainButton = setConfirmButton(EntityHelper.createImageButtonShort("b_train",
				"b_train_hold", panel, this, this));
		trainButton.setPosition(
				panel.getWidth() - trainButton.getWidth() - 49
						* RGame.SCALE_FACTOR,
				panel.getHeight() - 72 * RGame.SCALE_FACTOR
						- trainButton.getHeight());

		watchButton = setConfirmButton(EntityHelper.createImageButtonShort("b_watch",
				"b_watch_hold", panel, this, this));
		// Sits on the same row as trainButton, 180 instead of 49 scaled units from the right edge,
		// so it lands to the train button's left.
		watchButton.setPosition(
				panel.getWidth() - watchButton.getWidth() - 180
						* RGame.SCALE_FACTOR,
				panel.getHeight() - 72 * RGame.SCALE_FACTOR
						- watchButton.getHeight());

		cashIcon = IconLabelHud.createFromIcon("i_cash2.png", smallFont, 0,
				3 * RGame.SCALE_FACTOR, panel);
		videoIcon = IconLabelHud.createFromIcon("i_video2.png", smallFont, 0,
				3 * RGame.SCALE_FACTOR, panel);

		noteBackground = EntityHelper.createSpriteOn("bg_note", panel);
		noteBackground.setWidth(panel.getWidth());
		noteBackground.setY(251 * RGame.SCALE_FACTOR);

		// Text capacity is the template length plus 10, leaving room for the substituted level.
		// Longer messages go through setTextTruncated.
		limitedLevelText = EntityHelper.createTextColored(RES.select_skin_limited_level,
				RES.select_skin_limited_level.length() + 10, smallFont,
				noteBackground, 0);
		limitedLevelText.setY(17 * RGame.SCALE_FACTOR);

		noteText = EntityHelper.createTextAutoSizeColored(RES.note,
				FontManager.getFont("font70.fnt"), noteBackground, 0);
		noteText.setY(9 * RGame.SCALE_FACTOR);

		float frameWidth = TextureCache.getRegion("reward_frame_4.png")
				.getWidth();
		slots = new SkinSlot[3];

		float pivotX = overlappedSprite.getX() + overlappedSprite.getWidth()
				+ 73 * RGame.SCALE_FACTOR;
		float pivotY = overlappedSprite.getY();
		// Slots step right by one frame width plus 33 * SCALE_FACTOR. With frame 100 and
		// SCALE_FACTOR 1 they land at pivotX, pivotX + 133 and pivotX + 266.
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new SkinSlot(this);
			slots[i].setPressedRegion(EntityHelper
					.loadRegion("basic_frame_hl.png"));
			slots[i].setPosition(
					pivotX + i
							* (frameWidth + 33 * RGame.SCALE_FACTOR),
					pivotY);

			panel.attachChild(slots[i]);
		}
	}

	public void refreshButtons(ItemInfo selectItem) {
		// With no explicit choice, it falls back to the first slot whose skin has the locked flag
		// and tier 2, which is the one SkinSlot marks with the check sign.
		if (selectItem == null) {
			for (int i = 0; i < slots.length; i++) {
				ItemInfo temp = slots[i].getSkin();
				if (temp != null && temp.locked
						&& temp.tier == 2) {
					selectItem = temp;
					break;
				}
			}
		}
		for (int i = 0; i < slots.length; ++i) {
			slots[i].refreshSkin();
		}
		selectedSkin = null;
		trainButton.setEnabled(false);
		watchButton.setVisible(false);
		videoIcon.setVisible(false);
		// Slots before the match that have the locked flag call showMessage. The matching slot
		// then hides the note bar again unless its level check fails. Once the matching slot is
		// handled, the method returns, so later slots are not visited. If no slot matches, the
		// last message stays.
		for (int i = 0; i < slots.length; ++i) {
			SkinSlot slot = slots[i];
			ItemInfo info = slot.getSkin();

			if (info == null || !info.locked) {
				continue;
			}
			if (info == selectItem) {
				// selectedSkin was cleared just above, so this always holds here and refreshCard
				// runs once per pass.
				if (selectedSkin == null || selectedSkin != info) {
					selectedSkin = info;
					refreshCard();
				}
				slot.showHighlight();
				// count is compared against the gun's level. A higher count shows the level-limit
				// message with count filled in and leaves every purchase control off.
				if (selectedSkin.count > gun.getLevel()) {
					showMessage(TextUtils.format(RES.select_skin_limited_level,
							selectedSkin.count + ""));
					return;
				}
				noteBackground.setVisible(false);
				switch (selectedSkin.tier) {
				case 1:
					cashIcon.setVisible(false);
					trainButton.setRegions(EntityHelper.loadRegion("b_select"),
							EntityHelper.loadRegion("b_select_hold"),
							EntityHelper.loadRegion("b_selected"));
					trainButton.setEnabled(true);
					return;
				// Tier 2 is the skin already chosen, so its select button is shown but disabled.
				case 2:
					cashIcon.setVisible(false);
					trainButton.setRegions(EntityHelper.loadRegion("b_select"),
							EntityHelper.loadRegion("b_select_hold"),
							EntityHelper.loadRegion("b_selected"));
					trainButton.setEnabled(false);
					return;
				case 3:
					cashIcon.setVisible(true);
					showCost(selectedSkin.level);
					trainButton.setTextures(EntityHelper.loadRegion("b_unlock"),
							EntityHelper.loadRegion("b_unlock_hold"));
					trainButton.setEnabled(true);

					watchButton.setVisible(true);
					// isSkinVideoLimitOk decides between an active watch button and a disabled
					// "wait" look. The progress label is shown in either case.
					if (GameData.getInstance().getPlayerProfile().getProgressSaver()
							.isSkinVideoLimitOk()) {
						watchButton.setEnabled(true);
						watchButton.setRegions(EntityHelper.loadRegion("b_watch"),
								EntityHelper.loadRegion("b_watch_hold"),
								EntityHelper.loadRegion("b_watch_hold"));
					} else {
						watchButton.setEnabled(false);
						watchButton.setRegions(EntityHelper.loadRegion("b_wait"),
								EntityHelper.loadRegion("b_wait"),
								EntityHelper.loadRegion("b_wait"));
					}
					videoIcon.setVisible(true);
					// Shows cooldown over maxLevel above the watch button, centred the same way
					// showCost places the cash label.
					videoIcon.setText(selectedSkin.cooldown + "/"
							+ selectedSkin.maxLevel);
					videoIcon.setPosition(
							watchButton.getX()
									+ (watchButton.getWidth() - videoIcon
											.getWidth()) * 0.5f,
							watchButton.getY() - videoIcon.getHeight());
					return;
				default:
					return;
				}
			} else {
				showMessage("skin is comming soon");
			}
		}
	}

	public GunSkinScene setGun(Gun pGun) {
		gun = pGun;

		selectedSkin = null;
		NodeChain chained = gun.getInventory();
		final int n = chained.getNodeCount();
		// Slots beyond the chain's node count get a null skin and are disabled. The others are
		// pressable only for non-null skins whose locked flag is set.
		for (int i = 0; i < slots.length; i++) {
			SkinSlot slot = slots[i];
			if (i >= n) {
				slot.bind(gun, null);
				slot.setEnabled(false);
				continue;
			}
			ItemInfo info = chained.getNodeAt(i);

			slot.bind(gun, info);
			slot.setEnabled(info != null && info.locked);
		}

		// selectedSkin is null here, so refreshButtons applies its tier 2 fallback.
		refreshButtons(selectedSkin);

		return this;
	}

	@Override
	public void back() {
		if (!dismissButton.isEnabled()) {
			return;
		}
		super.back();
	}

	@Override
	public void clearChildScene() {
		// When a child scene closes, slot state is re-read. The check skips this before setGun has
		// bound a gun.
		if (gun != null) {
			refreshButtons(selectedSkin);
		}
		super.clearChildScene();
	}

	@Override
	public FocusManager getFocusManager() {
		FocusManager fmanager = super.getFocusManager();
		// Section 0 of the focus map reacts in any mapping mode.
		fmanager.getSection(0).setSourceType(ControllerMapping.MODE_ANY);
		return fmanager;
	}

	/**
	 * Inner class: its press listener calls the enclosing scene's refreshButtons with the slot's
	 * own skin.
	 */
	class SkinSlot extends PressableSprite {
		private Gun gun;
		private ItemInfo skin;

		private RegionSprite frameSprite;
		private RegionSprite skinSprite;

		private Rectangle highlight;
		private Sprite checkedSprite;

		public SkinSlot(Scene scene) {
			super(0, 0, TextureCache.getRegion("reward_frame_5.png"),
					RGame.vbo);

			pressedScale = 1.f;
			// The red rectangle extends 4 units past each edge. It is attached before the frame
			// and icon, so they draw over it and leave only a border.
			highlight = new Rectangle(-4, -4, getWidth() + 8,
					getHeight() + 8, RGame.vbo);
			attachChild(highlight);
			highlight.setColor(1, 0, 0);
			frameSprite = EntityHelper.createPlainSpriteOn(
					"reward_frame_5.png", this);

			skinSprite = new RegionSprite(TextureCache.getRegion("w1.png"),
					RGame.vbo);
			attachChild(skinSprite);
			skinSprite.setPosition(3 * RGame.SCALE_FACTOR, 3
					* RGame.SCALE_FACTOR);

			checkedSprite = EntityHelper.createSpriteOn("event_selectbox_checked",
					this);
			checkedSprite.setPosition(-10 * RGame.SCALE_FACTOR,
					15 * RGame.SCALE_FACTOR);

			// The slot registers itself for touch on the scene it is given, so the caller does not
			// have to.
			scene.registerTouchArea(this);

			setListener(new PressListener() {
				@Override
				public void onPressed(PressableSprite button) {
					refreshButtons(getSkin());
				}
			});
		}

		private void showLocked() {
			skinSprite.setTextureRegion(EntityHelper
					.loadRegion("i_skin_lock.png"));
			frameSprite.setTextureRegion(TextureCache
					.getRegion("reward_frame_4.png"));

			checkedSprite.setVisible(false);
			highlight.setVisible(false);
			EntityHelper.centerOn(skinSprite, this);
		}

		public ItemInfo getSkin() {
			return skin;
		}

		/**
		 * Rebinds with the current gun and skin so the visuals pick up any change in that skin's
		 * tier or locked flag.
		 */
		public void refreshSkin() {
			bind(gun, skin);
		}

		public void bind(Gun pGun, ItemInfo pSkin) {
			skin = pSkin;
			gun = pGun;

			checkedSprite.setVisible(false);
			highlight.setVisible(false);

			// A missing skin, or one without the locked flag, gets the lock icon and the frame4
			// border. For these, centerOn is used instead of the centerIn call below.
			if (skin == null || !skin.locked) {
				showLocked();
				return;
			}

			// load new
			ITextureRegion cardImg = EntityHelper
					.loadRegion(TextUtils.format("icon_w%s_skin%s", skin.effect.getId(),
							skin.id + 1));
			if (cardImg == null) {
				cardImg = EntityHelper.loadRegion("i_skin_lock");
			}
			skinSprite.setTextureRegion(cardImg);
			EntityHelper.centerIn(skinSprite, getWidth(), getHeight());

			skinSprite.setVisible(true);
			// Tiers outside 1 to 3 keep whatever frame and shader the slot last had.
			switch (skin.tier) {
			case 1:
				frameSprite.setTextureRegion(TextureCache
						.getRegion("reward_frame_5.png"));
				skinSprite.setShaderProgram(PositionColorTextureCoordinatesShaderProgram
						.getInstance());
				break;
			case 2:
				// selected: show checked sign
				checkedSprite.setVisible(true);
				frameSprite.setTextureRegion(TextureCache
						.getRegion("reward_frame_5.png"));
				skinSprite.setShaderProgram(PositionColorTextureCoordinatesShaderProgram
						.getInstance());
				break;
			case 3:
				// not owned yet: locked frame, grayscale
				frameSprite.setTextureRegion(TextureCache
						.getRegion("reward_frame_4.png"));
				skinSprite.setShaderProgram(GrayscaleShaderProgram
						.getInstance());
				break;
			}
		}

		public void showHighlight() {
			highlight.setVisible(true);
		}
	}
}
