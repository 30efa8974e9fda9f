/*
 * Popup scene that lets the player choose, equip or unlock skins for one Gun, shown as up to three
 * slots beside a character card. bindPlayer fills the slots from the gun's upgrade chain and then
 * calls refreshSlots. refreshSlots picks the selected reward, highlights its slot, updates the
 * card and sets the train and watch buttons, their cost labels and the note bar. Slot presses,
 * purchase callbacks, ad rewards and clearChildScene all lead back to refreshSlots, which clears
 * selectedReward and works it out again each time. initContent must run before bindPlayer, because
 * bindPlayer and refreshSlots use the slots and buttons it creates.
 */
package com.zensarel.game.zombieage3.scene;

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
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.ItemInfo;
import com.zensarel.game.zombieage3.gui.CharacterInfoDisplay;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.shader.GrayscaleShaderProgram;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.NodeChain;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;

public class SkinSelectScene extends PopupScene {
	private float cardCenterX;
	/**
	 * Always three slots, created in initContent; bindPlayer fills them from the first nodes of
	 * the upgrade chain and ignores any nodes beyond the third.
	 */
	private SkinSlot[] slots;
	/**
	 * Reward of the highlighted slot. It is null until refreshSlots finds a matching locked slot,
	 * and both button handlers return early while it is null.
	 */
	private ItemInfo selectedReward;

	private CharacterInfoDisplay cardPanel;
	private StateButton trainButton;
	private StateButton watchButton;

	private IconLabelHud cashIcon;
	private IconLabelHud videoIcon;

	/**
	 * Gun whose upgrade chain supplies the slot rewards; set by bindPlayer and null before that,
	 * which clearChildScene checks.
	 */
	private Gun player;

	private Sprite noteBackground;

	private Text limitedText;

	private Text noteText;

	public SkinSelectScene() {
		super(93);
	}

	/**
	 * Callers must set selectedReward first: the lock check at the end reads its tier with no null
	 * guard. refreshSlots is the only caller.
	 */
	private void updateCardInfo() {
		cardPanel.getFrame().applyCharacter(player, -1, selectedReward == null ? 0 : selectedReward.id);
		if (player.getId() == GameData.getInstance().getSelectedHeroId()) {
			cardPanel.getFrame().setSelected(true, null);
		} else {
			cardPanel.getFrame().setSelected(false, null);
		}
		cardPanel.getFrame().setLocked(selectedReward.tier == 3);
	}

	private void updateCostLabel(int price) {
		// The price is always taken from the selected reward's level field. The label sits centred
		// above the train button: with the button at x 600 and 200 wide and an icon 80 wide, the
		// icon goes at x 660.
		cashIcon.setValueAndColor(price, IconLabelHud.pickColor(price, GameData.getInstance().getMinCount()));
		cashIcon.setPosition(trainButton.getX() + (trainButton.getWidth() - cashIcon.getWidth()) * 0.5f,
				trainButton.getY() - cashIcon.getHeight());
	}

	/**
	 * Switches the bottom area into message mode: the note bar is shown, and the cash label, train
	 * button, watch button and video count are hidden or disabled. A later refreshSlots match with
	 * a high enough player level hides the bar again.
	 */
	private void showMessage(String msg) {
		noteBackground.setVisible(true);
		cashIcon.setVisible(false);
		trainButton.setEnabled(false);

		TextUtils.setTextTruncated(limitedText, msg);

		// Centres noteText, a gap of 12 scaled units and limitedText as one row in the bar. With a
		// bar 800 wide, noteText 100 and limitedText 300 at scale 1, pageX is (800 - 412) / 2 =
		// 194, and limitedText starts at 306.
		float pageX = (noteBackground.getWidth() - (noteText.getWidth() + 12 * RGame.SCALE_FACTOR + limitedText.getWidth())) * 0.5f;
		noteText.setX(pageX);
		limitedText.setX(pageX + noteText.getWidth() + 12 * RGame.SCALE_FACTOR);

		watchButton.setVisible(false);
		videoIcon.setVisible(false);
	}

	private void onTrainClicked() {
		if (selectedReward == null) {
			return;
		}

		// Tier 3 rewards are paid for. The button stays disabled until the next refreshSlots,
		// whether or not the purchase succeeds. Other tiers are simply selected on the chain for
		// free.
		if (selectedReward.tier == 3) {
			trainButton.setEnabled(false);
			GameData.getInstance().tryConsume(selectedReward.level, true, this, new Callback<Integer>() {
				@Override
				public void onCallback(Integer pResult) {
					// A null result means nothing was consumed, so nothing changes. The callback
					// reads selectedReward when it runs, not when the button was pressed.
					if (pResult != null) {
						EventTracking.trackSkinBought(player.getName(), selectedReward.id);
						player.getUpgradeSet().completeNode(selectedReward);
						SoundManager.playSound(53);
						refreshSlots(selectedReward);
					}
				}
			});
		} else {
			player.getUpgradeSet().selectNode(selectedReward);
			refreshSlots(selectedReward);
		}
	}

	private void onWatchClicked() {
		if (selectedReward == null) {
			return;
		}

		// Only tier 3 rewards can be advanced by watching ads. The click is tracked even when no
		// ad is ready, and in that case nothing else happens.
		if (selectedReward.tier == 3) {
			if (AdManager.getInstance().hasReadyAd()) {
				// Stored in a static AdManager field, so showing another ad elsewhere can replace
				// this receiver.
				AdManager.adCallback = new Callbacks.Receiver() {
					@Override
					public void onData(Object pData) {
						GameData.getInstance().getPlayerProfile().getProgressSaver().incrementTempCounter();
						player.getUpgradeSet().advanceProgress(selectedReward);

						// The tier is checked again after advanceProgress, so the tagged quest is
						// set only when the reward has reached tier 1 or 2.
						if (selectedReward.tier == 2 || selectedReward.tier == 1) {
							AdManager.questManager = Quest3.create(0, 1).withTag("skin");
						}

						refreshSlots(selectedReward);
					}
				};

				AdManager.getInstance().tryShowAd(null);
			}

			EventTracking.trackVideoClicked("skin");
		}
	}

	@Override
	public void notifyShow(boolean pAnimate, Callback<Void> callback) {
		// During the tutorial an arrow is placed left of the train button and vertically centred
		// on it. The dismiss button is disabled, and back() honours that, so the popup cannot be
		// closed until a purchase or selection is made.
		if (!GameData.getInstance().isTutorialDone()) {
			TutorialPointer.getInstance().showArrowAt(false, 0f, true, -TutorialPointer.getInstance().getArrowWidth() - 10 * RGame.SCALE_FACTOR,
					trainButton.getHeight() / 2f - TutorialPointer.getInstance().getArrowHeight() / 2f, trainButton);
			ControllerMapManager.getInstance().getMap(getSceneId())
					.focusObject(trainButton);
			dismissButton.setEnabled(false);
		} else {
			dismissButton.setEnabled(true);
		}

		super.notifyShow(pAnimate, callback);

		// Runs after super.notifyShow, so this focus choice comes last: the train button if
		// refreshSlots left it enabled, otherwise the dismiss button.
		ControllerMapManager.getInstance().getMap(getSceneId())
				.focusObject(trainButton.isEnabled() ? trainButton : dismissButton);
	}

	@Override
	public void onPressed(PressableSprite pButton) {
		if (pButton == dismissButton) {
			back();
		} else if (pButton == trainButton) {
			onTrainClicked();
		} else if (pButton == watchButton) {
			onWatchClicked();
		}
	}

	@Override
	protected void initContent() {
		panel = createPopupBackground();
		RGame.getContext().getGameRef().ensureLoaded();

		// Dismiss Button
		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel, this, this);
		dismissButton.setPosition(panel.getWidth() / 2f - dismissButton.getWidth() / 2f,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		// Popup title
		titleText = EntityHelper.createTextAutoSizeColored(RES.select_skin_header, FontManager.getFont("font80.fnt"), panel, 0);
		titleText.setY(12 * RGame.SCALE_FACTOR);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		// Card panel

		cardPanel = new CharacterInfoDisplay();
		IEntity cardBackground = cardPanel.getRoot();
		cardBackground.setVisible(false);
		panel.attachChild(cardBackground);

		CharacterCard2 card = cardPanel.getFrame();
		panel.attachChild(card);
		card.setPosition(60 * RGame.SCALE_FACTOR, 75 * RGame.SCALE_FACTOR);

		// Not read anywhere else in this class.
		cardCenterX = card.getX() + card.getWidth() * 0.5f;

		cardBackground.setPosition(card.getX() + card.getWidth() + 99 * RGame.SCALE_FACTOR,
				card.getY() + 12 * RGame.SCALE_FACTOR);

		// item select panel
		SizedFont font50 = FontManager.getFont("font50.fnt");

		// Both action buttons are anchored to the panel's bottom-right. The watch button sits 180
		// scaled units in from the right edge, and the train button 49, so the two stand side by
		// side.
		trainButton = setConfirmButton(EntityHelper.createImageButtonShort("b_train", "b_train_hold", panel, this, this));
		trainButton.setPosition(panel.getWidth() - trainButton.getWidth() - 49 * RGame.SCALE_FACTOR,
				panel.getHeight() - 72 * RGame.SCALE_FACTOR - trainButton.getHeight());

		watchButton = setConfirmButton(EntityHelper.createImageButtonShort("b_watch", "b_watch_hold", panel, this, this));
		watchButton.setPosition(panel.getWidth() - watchButton.getWidth() - 180 * RGame.SCALE_FACTOR,
				panel.getHeight() - 72 * RGame.SCALE_FACTOR - watchButton.getHeight());

		cashIcon = IconLabelHud.createFromIcon("i_cash2.png", font50, 0, 3 * RGame.SCALE_FACTOR, panel);
		videoIcon = IconLabelHud.createFromIcon("i_video2.png", font50, 0, 3 * RGame.SCALE_FACTOR, panel);

		noteBackground = EntityHelper.createSpriteOn("bg_note", panel);
		noteBackground.setWidth(panel.getWidth());
		noteBackground.setY(251 * RGame.SCALE_FACTOR);

		// The length argument allows the formatted level message ten characters beyond its
		// template. showMessage sets the text through setTextTruncated.
		limitedText = EntityHelper.createTextColored(RES.select_skin_limited_level,
				RES.select_skin_limited_level.length() + 10, font50, noteBackground, 0);
		limitedText.setY(17 * RGame.SCALE_FACTOR);

		noteText = EntityHelper.createTextAutoSizeColored(RES.note, FontManager.getFont("font70.fnt"), noteBackground, 0);
		noteText.setY(9 * RGame.SCALE_FACTOR);

		float slotWidth = TextureCache.getRegion("reward_frame_4.png").getWidth();
		slots = new SkinSlot[3];
		float slotX = card.getX() + card.getWidth() + 73 * RGame.SCALE_FACTOR;
		float slotY = card.getY();

		for (int i = 0; i < slots.length; i++) {
			slots[i] = new SkinSlot(this);
			slots[i].setPressedRegion(EntityHelper.loadRegion("basic_frame_hl.png"));
			// Slots are spaced by the width of the reward_frame_4 region plus 33 scaled units.
			// With slotX 500 and a width of 120 at scale 1, they land at 500, 653 and 806.
			slots[i].setPosition(slotX + i * (slotWidth + 33 * RGame.SCALE_FACTOR), slotY);
			panel.attachChild(slots[i]);
		}
	}

	public void refreshSlots(ItemInfo next) {
		// With no requested reward, the first locked tier 2 slot is used, which is the tier that
		// SkinSlot marks with a checkmark. If there is none, next stays null and no slot matches
		// below.
		if (next == null) {
			// default to the currently equipped skin
			for (int i = 0; i < slots.length; i++) {
				ItemInfo reward = slots[i].getReward();
				if (reward != null && reward.locked && reward.tier == 2) {
					next = reward;
					break;
				}
			}
		}

		// Re-applying each reward clears every highlight and checkmark before the selected slot is
		// marked again.
		for (int i = 0; i < slots.length; i++) {
			slots[i].refresh();
		}

		selectedReward = null;

		// Update buttons
		trainButton.setEnabled(false);
		watchButton.setVisible(false);
		videoIcon.setVisible(false);

		for (int i = 0; i < slots.length; i++) {
			SkinSlot slot = slots[i];
			ItemInfo reward = slot.getReward();

			// Only locked slots take part. Each locked slot passed before the match shows the
			// coming-soon message, but the match then overrides it. If no slot matches, the last
			// locked slot leaves that message showing.
			if (reward == null || !reward.locked) {
				continue;
			}

			if (reward == next) {
				// Always true here, since selectedReward was cleared above.
				if (selectedReward == null || selectedReward != reward) {
					selectedReward = reward;
					updateCardInfo();
				}

				slot.showHighlight();

				// The reward's count field is the required player level. When the player is below
				// it, the level message is shown instead and both buttons stay unavailable.
				if (selectedReward.count <= player.getLevel()) {
					noteBackground.setVisible(false);

					// Tier 1 can be selected. Tier 2 shows the same select art but disabled, since
					// it already carries the checkmark. Tier 3 shows the price and unlock art,
					// plus the watch button with a cooldown/maxLevel counter, and the watch button
					// is enabled only while the skin video limit allows it.
					switch (selectedReward.tier) {
					case 1:
						cashIcon.setVisible(false);
						trainButton.setRegions(EntityHelper.loadRegion("b_select"), EntityHelper.loadRegion("b_select_hold"),
								EntityHelper.loadRegion("b_selected"));
						trainButton.setEnabled(true);
						break;
					case 2:
						cashIcon.setVisible(false);
						trainButton.setRegions(EntityHelper.loadRegion("b_select"), EntityHelper.loadRegion("b_select_hold"),
								EntityHelper.loadRegion("b_selected"));
						trainButton.setEnabled(false);
						break;
					case 3:
						cashIcon.setVisible(true);
						updateCostLabel(selectedReward.level);
						trainButton.setTextures(EntityHelper.loadRegion("b_unlock"),
								EntityHelper.loadRegion("b_unlock_hold"));
						trainButton.setEnabled(true);

						watchButton.setVisible(true);
						if (GameData.getInstance().getPlayerProfile().getProgressSaver().isSkinVideoLimitOk()) {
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
						videoIcon.setText(selectedReward.cooldown + "/" + selectedReward.maxLevel);
						videoIcon.setPosition(watchButton.getX() + (watchButton.getWidth() - videoIcon.getWidth()) * 0.5f,
								watchButton.getY() - videoIcon.getHeight());
						break;
					}
				} else {
					showMessage(TextUtils.format(RES.select_skin_limited_level, selectedReward.count + ""));
				}
				return;
			} else {
				showMessage("skin is comming soon");
			}
		}
	}

	/**
	 * Resets the selection and rebuilds the slots for a new gun. Slots past the chain's node count
	 * get a null reward and are disabled. The call to refreshSlots then selects the default.
	 * Returns this so it can be chained after construction.
	 */
	public SkinSelectScene bindPlayer(Gun player) {
		this.player = player;

		selectedReward = null;

		NodeChain queue = player.getUpgradeSet();
		int size = queue.getNodeCount();

		for (int i = 0; i < slots.length; i++) {
			SkinSlot slot = slots[i];

			if (i < size) {
				ItemInfo reward = queue.getNodeAt(i);
				slot.setReward(reward);
				slot.setEnabled(reward != null && reward.locked);
			} else {
				slot.setReward(null);
				slot.setEnabled(false);
			}
		}

		refreshSlots(selectedReward);

		return this;
	}

	@Override
	public void back() {
		// Blocks every way of leaving while the dismiss button is disabled, which is the case
		// during the tutorial.
		if (!dismissButton.isEnabled()) {
			return;
		}

		super.back();
	}

	@Override
	public void clearChildScene() {
		// Re-syncs the slots and buttons with the current selection whenever a child scene is
		// cleared. This is skipped before any gun is bound.
		if (player != null) {
			refreshSlots(selectedReward);
		}

		super.clearChildScene();
	}

	/**
	 * Inner class, so a press calls the enclosing scene's refreshSlots, which makes the pressed
	 * reward the selection.
	 */
	class SkinSlot extends PressableSprite {
		private ItemInfo reward;
		private RegionSprite iconSprite;
		private RegionSprite frameSprite;
		private Sprite checkedSprite;
		private Rectangle highlight;

		public SkinSlot(Scene pScene) {
			super(0, 0, TextureCache.getRegion("reward_frame_5.png"), RGame.vbo);

			pressedScale = 1.0F;
			// A red rectangle 4 units larger on every side. It is attached before the frame and
			// icon, so it is drawn beneath them and shows only as a border.
			highlight = new Rectangle(-4, -4, getWidth() + 8, getHeight() + 8, RGame.vbo);
			attachChild(highlight);
			highlight.setColor(1, 0, 0);

			frameSprite = EntityHelper.createPlainSpriteOn("reward_frame_5.png", this);

			iconSprite = new RegionSprite(TextureCache.getRegion("w1.png"), RGame.vbo);
			attachChild(iconSprite);
			iconSprite.setPosition(3 * RGame.SCALE_FACTOR, 3 * RGame.SCALE_FACTOR);

			checkedSprite = EntityHelper.createSpriteOn("event_selectbox_checked", this);
			checkedSprite.setPosition(-10 * RGame.SCALE_FACTOR, 15 * RGame.SCALE_FACTOR);

			// The slot registers itself for touches on the scene passed in, so callers must not
			// register it again.
			pScene.registerTouchArea(this);

			setListener(new PressListener() {
				@Override
				public void onPressed(PressableSprite pButton) {
					refreshSlots(getReward());
				}
			});
		}

		/**
		 * Used for an empty slot or a reward whose locked flag is false: a lock icon on the tier 3
		 * frame, with no check or highlight.
		 */
		private void showLockedState() {
			iconSprite.setTextureRegion(EntityHelper.loadRegion("i_skin_lock.png"));
			frameSprite.setTextureRegion(TextureCache.getRegion("reward_frame_4.png"));
			checkedSprite.setVisible(false);
			highlight.setVisible(false);
			EntityHelper.centerOn(iconSprite, this);
		}

		public ItemInfo getReward() {
			return reward;
		}

		public void refresh() {
			setReward(reward);
		}

		/**
		 * Always hides the checkmark and highlight first, so refresh() also works as a visual
		 * reset.
		 */
		public void setReward(ItemInfo reward) {
			this.reward = reward;
			checkedSprite.setVisible(false);
			highlight.setVisible(false);

			if (this.reward != null && this.reward.locked) {
				// For example, an effect id of 2 and a reward id of 5 give "i_skin_2_5". If no
				// region loads under that name, the lock icon is used instead.
				String regionName = TextUtils.format("i_skin_%s_%s", this.reward.effect.getId(), this.reward.id);
				ITextureRegion region = EntityHelper.loadRegion(regionName);

				if (region == null) {
					region = EntityHelper.loadRegion("i_skin_lock");
				}

				iconSprite.setTextureRegion(region);
				iconSprite.setVisible(true);

				// Tiers other than 1 to 3 keep the frame and shader from the previous reward.
				switch (this.reward.tier) {
				case 1:
					frameSprite.setTextureRegion(TextureCache.getRegion("reward_frame_5.png"));
					iconSprite.setShaderProgram(PositionColorTextureCoordinatesShaderProgram.getInstance());
					break;
				case 2:
					checkedSprite.setVisible(true);
					frameSprite.setTextureRegion(TextureCache.getRegion("reward_frame_5.png"));
					iconSprite.setShaderProgram(PositionColorTextureCoordinatesShaderProgram.getInstance());
					break;
				case 3:
					frameSprite.setTextureRegion(TextureCache.getRegion("reward_frame_4.png"));
					iconSprite.setShaderProgram(GrayscaleShaderProgram.getInstance());
					break;
				}

				EntityHelper.centerOn(iconSprite, this);
			} else {
				showLockedState();
			}
		}

		public void showHighlight() {
			highlight.setVisible(true);
		}
	}

	/**
	 * Changes the manager returned by super in place and returns that same object.
	 */
	@Override
	public FocusManager getFocusManager() {
		FocusManager manager = super.getFocusManager();
		// Controller focus in section 0 reacts in any mapping mode.
		manager.getSection(0).setSourceType(ControllerMapping.MODE_ANY);
		return manager;
	}
}
