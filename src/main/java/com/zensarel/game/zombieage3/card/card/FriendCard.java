/*
 * Builds and drives one card of a friend list: a main layer (name, character portrait with rank,
 * avatar and one of three button groups for select, speed-up or invite), a sign-in layer and a
 * room-unlock layer. setFriend fills the card from a CarSetup and picks a countdown, selected or
 * idle state. setState shows at most one top layer, moves hidden layers off-screen and enables
 * only the buttons still within the camera height. While a friend has a record, onManagedUpdate
 * ticks once per second to refresh the remaining time and cost, and drops back to idle when the
 * time runs out. Speed-up clicks either pay the record count or, in ad mode, cut an hour after a
 * rewarded ad.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FBUtil;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.OutOfCashScene;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;
import callbacks.Callbacks;
import balance.RewardCalc;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.Constants;
import org.andengine.util.HorizontalAlign;
import org.json.JSONObject;

/**
 * Instances should come from create(), which runs buildUi; the plain constructor leaves every
 * layer, text and button null, so setState or setFriend would fail on them.
 */
public class FriendCard extends EmptyCard implements PressListener {

	private Text nameText;
	private Text rankText;
	private RegionSprite avatar;
	private Sprite avatarFrame;
	private CharacterCard2 portrait;
	private IEntity mainLayer;
	private IEntity facebookLayer;
	private IEntity roomLayer;
	private IEntity selectLayer;
	private IEntity inviteLayer;
	private IEntity speedUpLayer;

	private Text rewardText;
	private StateButton selectButton;
	private StateButton speedUpButton;
	private StateButton inviteButton;
	private StateButton facebookButton;
	private StateButton unlockButton;

	private IconLabelHud costBadge;
	private IconLabelHud rewardBadge;
	private IconLabelHud roomCostBadge;

	private CarSetup friend;

	/**
	 * Holds one of the STATE_ constants; refreshState reapplies it, and the speed-up paths pass
	 * state == STATE_SELECTED back into setFriend to keep the selection.
	 */
	private int state;
	/**
	 * Chooses the rewarded-ad branch in onSpeedUpClick when true; showCostBadge sets it false
	 * whenever the cost badge is shown.
	 */
	private boolean speedUpMode;

	/**
	 * Seconds accumulated since the last one-second tick in updateCountdown; only the remainder
	 * below one second is kept.
	 */
	private float countdownTimer;
	/**
	 * Set on entering STATE_COUNTDOWN and cleared once the friend has no record, so
	 * updateCountdown refreshes one last time after the record ends.
	 */
	private boolean countingDown;

	// panel room info
	private Text roomTitleText;
	private Text roomUnlockText;

	// card states
	public static final int STATE_IDLE = 0;
	public static final int STATE_SELECTED = 1;
	public static final int STATE_INVITE = 2;
	public static final int STATE_ROOM = 3;
	public static final int STATE_COUNTDOWN = 4;
	public static final int STATE_LOCKED = 5;
	// button tags
	public static final int TAG_INVITE = 1001;
	public static final int TAG_FACEBOOK = 1002;
	public static final int TAG_SPEEDUP = 1003;
	public static final int TAG_UNLOCK = 1004;

	public static final int TAG_SELECT = 1005;

	/**
	 * Guards the STATE_LOCKED portrait swap so it runs only once; setFriend resets it to false.
	 */
	private boolean rewardGiven;

	public FriendCard(float width, float height) {
		super(width, height);
	}

	public static FriendCard create(float width, float height, Scene scene, PressListener listener) {
		FriendCard card = new FriendCard(width, height);
		card.buildUi(scene, listener);
		return card;
	}

	@Override
	public void onPressed(PressableSprite sprite) {
	}

	public CarSetup getFriend() {
		return friend;
	}

	/**
	 * Creates all three top layers and their children from this card's width and height, so the
	 * card must already have its final size; the scene and listener are only passed on to the
	 * buttons.
	 */
	private void buildUi(Scene scene, PressListener listener) {
		final SizedFont titleFont = FontManager.getFont("font60.fnt");
		final SizedFont rankFont = FontManager.getFont("sfont50.fnt");
		final SizedFont textFont = FontManager.getFont("font50.fnt");

		// * create main layer
		// --------------------
		mainLayer = new Entity();

		selectLayer = new Entity();
		speedUpLayer = new Entity();
		inviteLayer = new Entity();
		// The three button groups share mainLayer and the same bottom position, and setState shows
		// one group at a time.
		mainLayer.attachChild(selectLayer);
		mainLayer.attachChild(speedUpLayer);
		mainLayer.attachChild(inviteLayer);

		// * friend name
		// --------------------
		nameText = EntityHelper.createTextColored("", 20, titleFont, mainLayer, 0);
		nameText.setY(10f * RGame.SCALE_FACTOR);

		// portrait
		portrait = new CharacterCard2(TextureCache.getRegion("char_frame2.png"));
		portrait.setMode(0);
		// Centred horizontally, then shifted 12 scaled units left to leave room for the avatar
		// frame that overlaps its right edge.
		portrait.setPosition(getWidth() / 2f - portrait.getWidth() / 2f - 12f * RGame.SCALE_FACTOR, 55f * RGame.SCALE_FACTOR);
		mainLayer.attachChild(portrait);
		portrait.setStarsEnabled(false);

		// * rank number text
		rankText = EntityHelper.createTextOn("", 20, rankFont, portrait);
		rankText.setZIndex(0);
		portrait.sortChildren(true);

		// * select button
		// * speed up button
		// * invite button
		selectButton = EntityHelper.createImageButtonShort("b_select", "b_select_hold", selectLayer, scene, listener);

		speedUpButton = EntityHelper.createImageButtonShort("b_speedup", "b_speedup_hold", speedUpLayer, scene, listener);
		costBadge = IconLabelHud.createFromIcon("i_cash2", textFont, 0, 3f * RGame.SCALE_FACTOR, speedUpLayer);

		Text needMoreInvite = EntityHelper.createTextAutoSizeColored(RES.friend_need_more_invite, textFont, inviteLayer, 0);
		inviteButton = EntityHelper.createImageButtonShort("b_invite", "b_invite_hold", inviteLayer, scene, listener);

		EntityHelper.alignCenterX(getWidth() * 0.5f, selectButton, speedUpButton, inviteButton, needMoreInvite);

		selectButton.setY(getHeight() - selectButton.getHeight() - 12f * RGame.SCALE_FACTOR);
		speedUpButton.setY(selectButton.getY());
		inviteButton.setY(selectButton.getY());
		// The hint sits directly above the invite button, so it can only be placed after the
		// button's Y is set.
		needMoreInvite.setY(inviteButton.getY() - needMoreInvite.getHeight());

		// * create facebook layer
		// --------------------
		facebookLayer = new Entity();
		Text help = EntityHelper.createTextAutoSizeColored(RES.friend_need_help_title, titleFont, facebookLayer, 0);
		Text needMoreHelp = EntityHelper.createTextAutoSizeFull(RES.friend_need_help_signin, textFont, facebookLayer, 0,new TextOptions(HorizontalAlign.CENTER));
		facebookButton = EntityHelper.createImageButtonShort("b_facebook_signin.png", "b_facebook_signin_hold.png", facebookLayer, scene, listener);

		final String rewardAmount = TimeUtils.formatWithCommas(GameData.getInitialDailyReward());
		final String rewardMsg = TextUtils.format(RES.friend_need_help_signin_reward, rewardAmount);
		rewardText = EntityHelper.createTextAutoSizeFull(rewardMsg, textFont, facebookLayer, 0,new TextOptions(HorizontalAlign.CENTER));

		// place the cash icon just before the amount in the reward message
		final int amountPos = rewardMsg.indexOf(rewardAmount);
		float cashX = 84f * RGame.SCALE_FACTOR;
		float cashY = -3f * RGame.SCALE_FACTOR;
		Sprite cashSprite = EntityHelper.createSpriteOn("i_cash2", rewardText);
		// indexOf gives -1 when the amount is missing and 0 when it leads the message; both keep
		// the default 84, -3 offset. Otherwise the icon's right edge goes where the amount starts,
		// e.g. a prefix 200 wide with a 40 wide icon gives x = 160, with extra left shifts for
		// Japanese and Chinese.
		if (amountPos > 0) {
			CharSequence beforeAmount = rewardMsg.subSequence(0, amountPos);
			cashX = FontUtils.measureText(rewardText.getFont(), beforeAmount) - cashSprite.getWidth();
			int lang = RGame.getContext().getGameRef().getLanguage().getIndex();
			if (lang == MultiLanguageManager.Language.JP.getIndex()) {
				cashX -= 15f * RGame.SCALE_FACTOR;
				cashY = -5f * RGame.SCALE_FACTOR;
			} else if (lang == MultiLanguageManager.Language.CN.getIndex()) {
				cashX -= 48f * RGame.SCALE_FACTOR;
				cashY = -5f * RGame.SCALE_FACTOR;
			}
		}
		cashSprite.setPosition(cashX, cashY);

		help.setY(10f * RGame.SCALE_FACTOR);
		needMoreHelp.setY(60f * RGame.SCALE_FACTOR);
		facebookButton.setY(150f * RGame.SCALE_FACTOR);
		rewardText.setY(220f * RGame.SCALE_FACTOR);

		EntityHelper.alignCenterX(getWidth() * 0.5f, help, needMoreHelp, facebookButton, rewardText);

		// * create room layer
		// --------------------
		roomLayer = new Entity();
		// Capacity is the format string's length plus room for the inserted number, because
		// updateRoomInfo fills these texts later.
		roomTitleText = EntityHelper.createTextColored("", RES.friend_room_title.length() + 10, titleFont, roomLayer, 0);
		roomUnlockText = EntityHelper.createTextFull("", RES.friend_room_unlock.length() + 20, textFont, roomLayer, 0,new TextOptions(HorizontalAlign.CENTER));
		roomCostBadge = IconLabelHud.createFromIcon("i_cash2.png", textFont, 0, 3f * RGame.SCALE_FACTOR, roomLayer);
		unlockButton = EntityHelper.createImageButtonShort("b_unlock", "b_unlock_hold", roomLayer, scene, listener);

		unlockButton.setPosition(getWidth() / 2f - unlockButton.getWidth() / 2f, 260f * RGame.SCALE_FACTOR);

		roomTitleText.setY(10f * RGame.SCALE_FACTOR);
		roomUnlockText.setY(100f * RGame.SCALE_FACTOR);
		unlockButton.setY(260f * RGame.SCALE_FACTOR);

		// -----------------------------
		attachChild(mainLayer);
		attachChild(facebookLayer);
		attachChild(roomLayer);

		// avatar
		avatar = new RegionSprite(TextureCache.getRegion("i_avatar_default.png"), RGame.vbo);
		attachChild(avatar);

		avatarFrame = new Sprite(0f, 0f, TextureCache.getRegion("friend_frame.png"), RGame.vbo);
		// Attached after the avatar so the frame draws over it.
		attachChild(avatarFrame);
		// The frame overlaps the portrait's right edge by 60% of its own width and sits 15 scaled
		// units below the portrait top; the avatar is inset 1.5 units inside it, so the frame must
		// be placed first.
		avatarFrame.setPosition(portrait.getX() + portrait.getWidth() - avatarFrame.getWidth() * 0.6f, portrait.getY() + 15f * RGame.SCALE_FACTOR);

		avatar.setPosition(avatarFrame.getX() + 1.5f * RGame.SCALE_FACTOR, avatarFrame.getY() + 1.5f * RGame.SCALE_FACTOR);

		inviteButton.setTag(TAG_INVITE);
		selectButton.setTag(TAG_SELECT);
		speedUpButton.setTag(TAG_SPEEDUP);
		unlockButton.setTag(TAG_UNLOCK);
		facebookButton.setTag(TAG_FACEBOOK);
		// State is set before addItem calls, so buttons are placed and activated first.
		setState(STATE_IDLE);

		addItem(inviteButton);
		addItem(selectButton);
		addItem(speedUpButton);
		addItem(unlockButton);
		addItem(facebookButton);
	}

	/**
	 * Runs after a rewarded ad and does nothing without both a record count and a record time.
	 * With at most one hour (3,600,000 ms) left it ends the record at once through saveRecord and
	 * reloads the card. Otherwise it takes an hour off the counter, e.g. 5,400,000 ms left becomes
	 * 1,800,000, and the next tick shows the new time.
	 */
	private void applySpeedUp() {
		final CarSetup friend = getFriend();
		final long countDown = friend.getRecordTime();
		final int count = friend.getRecordCount();
		if (count <= 0 || countDown <= 0) {
			return;
		}
		if (3600000L >= countDown) {
			friend.saveRecord();
			setFriend(this.friend, state == STATE_SELECTED);
		} else {
			final TimeCounter counter = friend.getRecord();
			if (counter != null) {
				counter.addTime(-3600000L);
			}
		}
	}

	/**
	 * Pays when the record count does not exceed GameData's minimum count: the count is subtracted
	 * through addBonusPoints, the record is saved, the card reloaded and the speed-up tracked.
	 * Otherwise the out-of-cash scene receives the shortfall, e.g. a count of 50 against 30 opens
	 * it with 20, while a count of 20 against 30 pays 20.
	 */
	private void payToInvite() {
		final CarSetup friend = getFriend();
		final long countDown = friend.getRecordTime();
		final int count = friend.getRecordCount();

		final int diff = count - GameData.getInstance().getMinCount();
		if (diff <= 0) {
			GameData.getInstance().addBonusPoints(-count);
			friend.saveRecord();
			setFriend(this.friend, state == STATE_SELECTED);

			EventTracking.onSpeedUp(friend, countDown, count);
		} else {
			OutOfCashScene outOfCash = SceneManager.getSceneByClass(OutOfCashScene.class);
			outOfCash.setData(diff).showSceneByIdWithCallback(23, false, null);
		}
	}

	/**
	 * Names up to NAME_MAX_LENGTH characters are set whole. Longer ones start at the first space,
	 * or at 0 if there is none, and keep at most the text's character maximum minus 8. For
	 * example, 'Zombie Slayer Supreme' (21 chars) with a maximum of 20 becomes ' Slayer Supr',
	 * keeping the leading space.
	 */
	private void setNameText(String value, int level) {
		if (value.length() <= NAME_MAX_LENGTH) {
			TextUtils.setTextTruncated(nameText, value);
		} else {
			int idx = value.indexOf(" ");
			if (idx < 0) {
				idx = 0;
			}
			value = value.substring(idx, Math.min(value.length(), idx + nameText.getCharactersMaximum() - 8));
			TextUtils.setTextTruncated(nameText, value);
		}
		EntityHelper.alignCenterX(getWidth() * 0.5f, nameText);
	}

	/**
	 * Centres the cost over the speed-up button, colours it by IconLabelHud.pickColor against the
	 * minimum count and leaves ad mode.
	 */
	private void showCostBadge(int cost) {
		speedUpMode = false;
		costBadge.setValueAndColor(cost, IconLabelHud.pickColor(cost, GameData.getInstance().getMinCount()));
		costBadge.setX(speedUpButton.getX() + (speedUpButton.getWidth() - costBadge.getWidth()) * 0.5f);
		costBadge.setY(speedUpButton.getY() - costBadge.getHeight());
		costBadge.setVisible(true);
		if (rewardBadge != null) {
			rewardBadge.setVisible(false);
		}
	}

	public void onDismiss() {
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		updateCountdown(pSecondsElapsed);
	}

	/**
	 * Accumulates frame time and ticks once per whole second, keeping the remainder: frames of 0.6
	 * s and 0.6 s reach 1.2, tick once and keep 0.2. On a tick, a positive record time refreshes
	 * the portrait title and cost badge, and zero or less returns the card to STATE_IDLE through
	 * updateSelectButton.
	 */
	private void updateCountdown(float pSecondsElapsed) {
		if (friend == null) {
			return;
		}
		
		final boolean hasRecord = friend.hasRecord();

		if (hasRecord || countingDown) {
			countdownTimer += pSecondsElapsed;

			boolean tick = false;
			if (countdownTimer >= 1) {
				countdownTimer -= 1;
				tick = true;
			}
			// also refresh once when the record has just ended
			if (tick || (!hasRecord && countingDown)) {
				final long countdown = friend.getRecordTime();

				if (countdown <= 0) {
					updateSelectButton(false);
				} else {
					portrait.setTitleText(TimeUtils.formatDuration(countdown));
					showCostBadge(friend.getRecordCount());
				}
			}
		}

		// Cleared after the final refresh above, so an ended record causes only one extra update.
		if (!hasRecord) {
			countingDown = false;
		}
	}

	/**
	 * The rank goes on the portrait's title line, which is why STATE_COUNTDOWN hides it while that
	 * line shows the remaining time.
	 */
	private void setRankText(int rank) {
		TextUtils.setTextFormatted(rankText, RES.rank_format, rank);
		EntityHelper.alignCenterX(portrait.getWidth() * 0.5f, rankText);
		rankText.setY(portrait.getTitleY());
		rankText.setVisible(true);
	}

	/**
	 * Hidden entities also move down to twice the camera height, so updateButtonOnScreen finds
	 * their buttons below the screen and disables them; shown ones return to y = 0.
	 */
	private void setEntitiesVisible(boolean visible, IEntity... entities) {
		for (int i = 0; i < entities.length; i++) {
			entities[i].setVisible(visible);
			entities[i].setY(visible ? 0 : 2 * RGame.CAMERA_HEIGHT);
		}
	}

	/**
	 * Fills the card from a CarSetup: the portrait character at its tier, the inventory gun found
	 * by bike index, the name, the rank from getMajor and the avatar. A record time above zero
	 * selects STATE_COUNTDOWN; otherwise selected chooses between selected and idle. The picture
	 * named by the setup text is used at once if cached, or else loaded through FBUtil and applied
	 * on success.
	 */
	public void setFriend(CarSetup friend, boolean selected) {
		this.friend = friend;

		final CarSetup charSetting = this.friend;
		Logger.info("FriendCard::loadCharacter() charId", charSetting.getLevel());

		final int rank = charSetting.getMajor();
		final int tier = charSetting.getTier();
		final String url = charSetting.getSetupText();

		portrait.setCharacterAt(com.zensarel.game.zombieage3.data.Gun.findGunById(charSetting.getLevel()), tier);

		final Gun gun2 = GameData.getInstance().getInventory().getGunById(charSetting.getBikeIndex()).copy();
		portrait.setGun(gun2);
		rewardGiven = false;

		setNameText(charSetting.getName(), charSetting.getTier());

		// Resetting to the default first keeps a previous friend's picture from showing while the
		// new one loads.
		avatar.setTextureRegion(TextureCache.getRegion("i_avatar_default.png"));
		setRankText(rank);

		if (charSetting.getRecordTime() > 0) {
			setState(STATE_COUNTDOWN);
		} else {
			updateSelectButton(selected);
		}
		if (TextureCache.getRegion(url) != null) {
			avatar.setTextureRegion(TextureCache.getRegion(url));
			ITextureRegion pAvatarRegion = TextureCache.getRegion("i_avatar_default.png");
			// Sized to the default avatar region so any loaded picture fills the same frame.
			avatar.setSize(pAvatarRegion.getWidth(), pAvatarRegion.getHeight());
		} else {
			FBUtil.getInstance().loadAvatar(url, new FBUtil.LoginListener() {

				@Override
				public void onSuccess(JSONObject response) {
					// Applies the picture only if the cache now holds a region under the same key.
					if (TextureCache.getRegion(url) != null) {
						avatar.setTextureRegion(TextureCache.getRegion(url));
						ITextureRegion pAvatarRegion = TextureCache.getRegion("i_avatar_default.png");
						avatar.setSize(pAvatarRegion.getWidth(), pAvatarRegion.getHeight());
					}
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	/**
	 * Besides changing state, swaps the select button's images between the select and deselect
	 * pairs.
	 */
	private void updateSelectButton(boolean selected) {
		if (selected) {
			setState(STATE_SELECTED);
			selectButton.setTextures(EntityHelper.loadRegion("b_deselect"), EntityHelper.loadRegion("b_deselect_hold"));
		} else {
			setState(STATE_IDLE);
			selectButton.setTextures(EntityHelper.loadRegion("b_select"), EntityHelper.loadRegion("b_select_hold"));
		}
	}

	private void updateButtonOnScreen(StateButton button) {
		// Enabled only while the button's local origin, converted to scene coordinates, has a Y no
		// greater than the camera height, so buttons in layers moved off by setEntitiesVisible
		// stay inactive.
		button.setEnabled(!(button.convertLocalToSceneCoordinates(0, 0)[Constants.VERTEX_INDEX_Y] > RGame.CAMERA_HEIGHT));
	}

	/**
	 * Room cost comes from RewardCalc.lookupLevelValue for the level and is coloured against the minimum
	 * count.
	 */
	public void updateRoomInfo(int level) {
		// update texts
		int nextLevel = GameData.levelForExperience(level);
		// The title shows the given level and the unlock text shows what
		// GameData.levelForExperience returns for it.
		TextUtils.setTextFormatted(roomTitleText, RES.friend_room_title, level);
		TextUtils.setTextFormatted(roomUnlockText, RES.friend_room_unlock, nextLevel);

		// update cost badge
		final int cost = RewardCalc.lookupLevelValue(level);
		roomCostBadge.setValueAndColor(cost, IconLabelHud.pickColor(cost, GameData.getInstance().getMinCount()));
		roomCostBadge.setX(getWidth() * 0.5f - roomCostBadge.getWidth() * 0.5f);
		// Placed just above the unlock button, so that button's Y must already be set, as buildUi
		// does.
		roomCostBadge.setY(unlockButton.getY() - roomCostBadge.getHeight());

		EntityHelper.alignCenterX(getWidth() * 0.5f, roomTitleText, roomUnlockText);
	}

	/**
	 * Covers the four buttons in the main and room layers; the sign-in button gives false.
	 */
	public boolean isActionButton(IEntity sprite) {
		return sprite == selectButton || sprite == speedUpButton || sprite == inviteButton || sprite == unlockButton;
	}

	public void onSpeedUpClick() {
		// In ad mode, a ready ad gets a receiver that calls applySpeedUp when data arrives, and
		// the tracking event is sent whether or not an ad was ready; otherwise the click pays
		// through payToInvite.
		if (speedUpMode) {
			if (AdManager.getInstance().hasReadyAd()) {
				AdManager.adCallback = new Callbacks.Receiver() {

					@Override
					public void onData(Object data) {
						applySpeedUp();
					}
				};
				AdManager.questManager = Quest3.create(0, 1).withTag("backup");
				AdManager.getInstance().tryShowAd(null);
			}
			EventTracking.onRequestRewardedAd("speedup");
		} else {
			payToInvite();
		}
	}
	
	/**
	 * First resets the shared visuals: all three top layers hidden and moved away, rank shown,
	 * avatar at full brightness, portrait not highlighted. Each state then turns on only what it
	 * needs, and a value outside the constants leaves every layer hidden. Buttons are re-enabled
	 * last, after every layer has its final position.
	 */
	public void setState(int state) {
		this.state = state;
		this.rankText.setVisible(true);
		setEntitiesVisible(false, mainLayer, facebookLayer, roomLayer);
		portrait.setHighlighted(false);
		avatar.setColor(1f, 1f, 1f);
		avatar.setVisible(true);
		avatarFrame.setVisible(true);

		switch (state) {
		case STATE_IDLE:
		case STATE_SELECTED:
			setEntitiesVisible(true, mainLayer);
			setEntitiesVisible(false, speedUpLayer, inviteLayer);
			setEntitiesVisible(true, selectLayer);
			break;
		case STATE_COUNTDOWN:
			// Set before the forced update so updateCountdown runs even without a record; the 1
			// second argument makes it tick at once.
			countingDown = true;
			updateCountdown(1f); // for quick apply info
			rankText.setVisible(false);
			setEntitiesVisible(true, mainLayer);
			setEntitiesVisible(false, selectLayer, inviteLayer);
			setEntitiesVisible(true, speedUpLayer);
			portrait.setSubText(RES.friend_ready_in);
			portrait.setHighlighted(true);
			// Dims the avatar to 30% brightness while the countdown runs.
			avatar.setColor(0.3f, 0.3f, 0.3f);
			break;
		case STATE_ROOM:
			avatar.setVisible(false);
			avatarFrame.setVisible(false);
			setEntitiesVisible(true, roomLayer);
			break;
		case STATE_INVITE:
			avatar.setVisible(false);
			avatarFrame.setVisible(false);
			setEntitiesVisible(true, facebookLayer);
			// The sign-in reward line shows only while the progress saver reports a coin deficit
			// above zero.
			if (GameData.getInstance().getPlayerProfile().getProgressSaver().getCoinDeficit() > 0) {
				rewardText.setVisible(true);
			} else {
				rewardText.setVisible(false);
			}
			break;
		case STATE_LOCKED:
			avatar.setVisible(false);
			avatarFrame.setVisible(false);
			// Shows a placeholder made of the player's first owned character at tier 1 and first
			// available gun, set once per friend.
			if (!rewardGiven) {
				rewardGiven = true;
				portrait.setCharacterAt(GameData.getInstance().getZombieCollection().getFirstOwned(), 1);
				final Gun avatarGun = GameData.getInstance().getInventory().getFirstAvailableGun().copy();
				portrait.setGun(avatarGun);
			}
			// In this state the rank line shows the player's own level, not the friend's.
			setRankText(GameData.getInstance().getLevel());
			setEntitiesVisible(true, mainLayer);
			setEntitiesVisible(false, speedUpLayer, selectLayer);
			setEntitiesVisible(true, inviteLayer);
			TextUtils.setTextTruncated(nameText, RES.friend_need_more_title);
			EntityHelper.alignCenterX(getWidth() * 0.5f, nameText);
			break;
		}
		Logger.info("FriendCard::setState() - state = ", state);
		if (state == STATE_SELECTED) {
			portrait.setSelected(true, null);
		} else {
			portrait.setSelected(false, null);
		}
		updateButtonOnScreen(inviteButton);
		updateButtonOnScreen(selectButton);
		updateButtonOnScreen(speedUpButton);
		updateButtonOnScreen(unlockButton);
		updateButtonOnScreen(facebookButton);
	}

	/**
	 * Applies the current state again, so the layers, texts and buttons follow changed data.
	 */
	public void refreshState() {
		setState(state);
	}

	/**
	 * Names longer than this are cut in setNameText.
	 */
	private static final int NAME_MAX_LENGTH = 15;
}
