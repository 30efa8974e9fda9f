/*
 * Renders one pressable inventory slot that is either empty, holds an ItemData, or holds a Gun.
 * setData is the entry point: it drops any old cooldown and timers, then chooses the icon, the
 * background region, and which overlays are visible. For a Gun whose record still has time left,
 * setData dims the icon, shows the ready-in labels, and starts a repeating one-second timer that
 * calls updateCooldown. When the time runs out, updateCooldown restores the normal look. Press and
 * release swap the background region instead of scaling, based on the kind of data and whether the
 * countdown is still running.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class InventorySlot extends PressableSprite {

	/**
	 * The constructor stores pressRegion as lockedRegion and centerSign as holdRegion. holdRegion
	 * is the background for empty slots and for guns that are counting down.
	 */
	private ITextureRegion normalRegion;
	private ITextureRegion lockedRegion;
	private ITextureRegion holdRegion;

	private RegionSprite icon;
	private Text timeLabel;
	private Text readyLabel;
	private ValueTextLabel quantityText;
	private RegionSprite plusIcon;

	/**
	 * Only null, ItemData or Gun may be stored here, because applyPressedScale casts any other
	 * non-null value to Gun.
	 */
	private Object data;
	private TimeCounter cooldown = null;

	public InventorySlot(float pX, float pY, ITextureRegion normalRegion,
			ITextureRegion pressRegion, ITextureRegion centerSign,
			SizedFont font60, SizedFont font40,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, normalRegion, pVertexBufferObjectManager);

		// A scale of 1.0 keeps the slot the same size when pressed; press feedback comes only from
		// texture swaps.
		pressedScale = 1.0f;

		this.normalRegion = normalRegion;
		this.lockedRegion = pressRegion;
		this.holdRegion = centerSign;

		// The icon shows normalRegion until setData gives it a real item or gun image.
		icon = new RegionSprite(normalRegion, pVertexBufferObjectManager);
		attachChild(icon);
		MiscUtils.centerShape(icon, mWidth, mHeight);

		SizedFont font50 = FontManager.getFont("font40.fnt");
		readyLabel = EntityHelper.createTextAutoSizeOn(RES.upgrade_ready_in,
				font50, this);
		readyLabel.setVisible(false);
		timeLabel = EntityHelper.createTextOn("00:00:00", 10,
				FontManager.getFont("font60.fnt"), this);
		timeLabel.setVisible(false);

		// Stacks the two labels and centers the pair vertically. For example, with a height of 200
		// and labels 40 and 60 tall, textY is 50 and the time label sits at 90.
		float textY = (getHeight() - timeLabel.getHeight() - readyLabel
				.getHeight()) * 0.5f;
		readyLabel.setPosition((getWidth() - readyLabel.getWidth()) * 0.5f,
				textY);
		timeLabel.setPosition((getWidth() - timeLabel.getWidth()) * 0.5f, textY
				+ readyLabel.getHeight());

		plusIcon = new RegionSprite(TextureCache.getRegion("b_plus.png"),
				pVertexBufferObjectManager);
		plusIcon.setVisible(false);
		attachChild(plusIcon);
		// Pins the plus icon to the bottom-right corner, inset by 9 scaled units on each side.
		plusIcon.setPosition(getWidth() - plusIcon.getWidth() - 9
				* RGame.SCALE_FACTOR, getHeight() - plusIcon.getHeight() - 9
				* RGame.SCALE_FACTOR);

		// One label serves both roles: setMode writes a quantity into it and setLevel writes a
		// level.
		quantityText = ValueTextLabel.create(10, font60, font40, RGame.vbo,
				this, 0xFFFFFF);
	}

	/**
	 * Runs on each timer tick. Once the countdown is null or done, clearUpdateHandlers also
	 * removes the timer that called it, which stops the loop.
	 */
	private void updateCooldown() {
		if (cooldown == null || cooldown.getRemainingMillis() <= 0) {
			cooldown = null;
			clearUpdateHandlers();
			setTextureRegion(normalRegion);
			icon.setColor(1, 1, 1);
			quantityText.setVisible(true);
			readyLabel.setVisible(false);
			timeLabel.setVisible(false);
			plusIcon.setVisible(false);
		} else {
			timeLabel
					.setText(TimeUtils.formatDuration(cooldown
							.getRemainingMillis()));
			// The text width changes as the time shrinks, so the label is centered again on every
			// tick.
			timeLabel.setX(getWidth() / 2.0f - timeLabel.getWidth() / 2.0f);
			readyLabel.setVisible(true);
			timeLabel.setVisible(true);
		}
	}

	/**
	 * An empty slot changes only when holdRegion is set. An item shows lockedRegion. A gun reads
	 * its record again, so the cooldown field always reflects the latest countdown.
	 */
	@Override
	protected void applyPressedScale() {
		if (data == null) {
			if (holdRegion != null) {
				setTextureRegion(holdRegion);
				plusIcon.setTextureRegion(TextureCache.getRegion("b_plus_hold.png"));
			}
		} else if (data instanceof ItemData) {
			setTextureRegion(lockedRegion);
		} else {
			TimeCounter record = ((Gun) data).getRecord();
			cooldown = record;
			if (record != null && record.getRemainingMillis() > 0) {
				setTextureRegion(holdRegion);
				plusIcon.setTextureRegion(TextureCache
						.getRegion("b_plus_hold.png"));
			} else {
				setTextureRegion(lockedRegion);
			}
		}
	}

	/**
	 * On release, a gun that is still counting down keeps holdRegion with the plain plus image;
	 * items and guns whose time has run out go back to normalRegion.
	 */
	@Override
	protected void applyNormalScale() {
		if (data == null) {
			if (lockedRegion != null) {
				setTextureRegion(holdRegion);
				plusIcon.setTextureRegion(TextureCache.getRegion("b_plus.png"));
			}
		} else if (data instanceof ItemData) {
			setTextureRegion(normalRegion);
		} else if (data instanceof Gun) {
			TimeCounter record = ((Gun) data).getRecord();
			cooldown = record;
			if (record != null && record.getRemainingMillis() > 0) {
				setTextureRegion(holdRegion);
				plusIcon.setTextureRegion(TextureCache.getRegion("b_plus.png"));
			} else {
				setTextureRegion(normalRegion);
			}
		}
	}

	/**
	 * Formats the quantity with thousands separators, then anchors the label 15 and 10 scaled
	 * units in from the bottom-right corner; setLevel uses the same placement.
	 */
	@Override
	public void setMode(int quantity) {
		quantityText.setVisible(true);
		TextUtils.setTextFormatted(quantityText, RES.quantity_format_string,
				TimeUtils.formatWithCommas(quantity));
		quantityText.setX(getWidth() - quantityText.getWidth() - 15
				* RGame.SCALE_FACTOR);
		quantityText.setY(getHeight() - quantityText.getHeight() - 10
				* RGame.SCALE_FACTOR);
	}

	public Object getData() {
		return data;
	}

	public void setLevel(int currentLevel) {
		quantityText.setVisible(true);
		TextUtils.setTextFormatted(quantityText, RES.level_format,
				currentLevel);
		quantityText.setX(getWidth() - quantityText.getWidth() - 15
				* RGame.SCALE_FACTOR);
		quantityText.setY(getHeight() - quantityText.getHeight() - 10
				* RGame.SCALE_FACTOR);
	}

	public void setData(Object data) {
		this.data = data;
		// Clearing the handlers here ensures that a slot reused for new data never keeps a timer
		// from its previous contents.
		cooldown = null;
		clearUpdateHandlers();
		if (this.data == null) {
			icon.setVisible(false);
			setTextureRegion(holdRegion);
			quantityText.setVisible(false);
			plusIcon.setVisible(true);
			plusIcon.setTextureRegion(TextureCache.getRegion("b_plus.png"));
		} else {
			icon.setVisible(true);
			icon.setColor(1, 1, 1);
			quantityText.setVisible(true);
			if (this.data instanceof ItemData) {
				icon.setTextureRegion(TextureCache.getRegion("i_b_"
						+ ((ItemData) this.data).getItemId() + ".png"));
				setMode(((ItemData) this.data).getValue());
				setTextureRegion(normalRegion);
				readyLabel.setVisible(false);
				timeLabel.setVisible(false);
				plusIcon.setVisible(false);
			} else if (this.data instanceof Gun) {
				icon.setTextureRegion(TextureCache
						.getRegion(((Gun) this.data).getShortName()));
				setLevel(((Gun) this.data).getLevel());
				cooldown = ((Gun) this.data).getRecord();
				if (cooldown != null && cooldown.getRemainingMillis() > 0) {
					setTextureRegion(holdRegion);
					plusIcon.setVisible(true);
					plusIcon.setTextureRegion(TextureCache
							.getRegion("b_plus.png"));
					readyLabel.setVisible(true);
					timeLabel.setVisible(true);
					// The icon is dimmed to 20% brightness while the gun waits.
					icon.setColor(0.2f, 0.2f, 0.2f);
					timeLabel.setText(TimeUtils.formatDuration(cooldown
							.getRemainingMillis()));
					timeLabel.setX(getWidth() / 2.0f - timeLabel.getWidth()
							/ 2.0f);
					quantityText.setVisible(false);
					// The timer fires every second. The reset call inside the callback is what
					// makes it repeat, because a TimerHandler built this way fires only once.
					registerUpdateHandler(new TimerHandler(1.0f,
							new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									pTimerHandler.reset();
									updateCooldown();
								}
							}));
				} else {
					icon.setColor(1, 1, 1);
					setTextureRegion(normalRegion);
					plusIcon.setVisible(false);
					readyLabel.setVisible(false);
					timeLabel.setVisible(false);
				}
			}
		}
	}

}
