/*
 * Draws a trainable character card as a pressable button. It shows an animated character sprite, a
 * centred row of empty and filled stars, and a "ready in" countdown. Both constructors build the
 * same children and end by binding the character with id 0, so the character field is never null
 * afterwards. setCharacter and refresh feed the star count and the filled count (level divided by
 * levels per star) into setStarCount and setFilledStars. The star sprite pools only ever grow, and
 * the stars not needed are hidden.
 */
package com.zensarel.game.zombieage3.card.card;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.GunnerSprite;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TrainCharacterCard extends StateButton {

	/**
	 * starSprites (the filled stars) and starUncolored (the empty stars) are kept at equal size
	 * and index-paired, and each pair shares one position.
	 */
	private Array<Sprite> starSprites = new Array<Sprite>();

	private Gun character;
	private Entity starLayer = new Entity();
	private Array<UncoloredSprite> starUncolored;
	protected GunnerSprite trainCharacter;

	private Text readyLabel;
	private Text countdownText;

	public TrainCharacterCard(float pWidth, float pHeight,
								ITextureRegion pTextureRegion,
								ITextureRegion pSelectedTextureRegion,
								VertexBufferObjectManager pVbo) {
		super(pWidth, pHeight, pTextureRegion, pSelectedTextureRegion, pVbo);
		attachChild(starLayer);
		starUncolored = new Array<UncoloredSprite>();
		// The gunner's sprite pool is parented to starLayer here, while in the second constructor
		// it is parented to the card itself.
		trainCharacter = new GunnerSprite(new SpritePool(starLayer, TextureCache.getRegion("hand21.png"),
															RGame.vbo), this);
		trainCharacter.load(SpriteCache.getCached("gfx/game/mc.json"), null);
		trainCharacter.setFlippedHorizontal(true);
		starLayer.attachChild(trainCharacter);

		trainCharacter.setPosition(60 * RGame.SCALE_FACTOR,
									135 * RGame.SCALE_FACTOR);

		readyLabel = EntityHelper.createTextAutoSizeOn(	RES.train_character_ready_in,
														FontManager.getFont("font40.fnt"),
														this);
		countdownText = EntityHelper.createTextOn("",
												20,
												FontManager.getFont("font50.fnt"),
												this);
		readyLabel.setY(110 * RGame.SCALE_FACTOR);
		countdownText.setY(readyLabel.getY() + 27 * RGame.SCALE_FACTOR);

		// A z-index of 1000 keeps the labels above the stars, which use 5 and 10.
		readyLabel.setZIndex(1000);
		countdownText.setZIndex(1000);
		EntityHelper.alignCenterX(getWidth() * 0.5f, readyLabel, countdownText);

		setCharacter(Gun.findGunById(0));
	}

	/**
	 * Centres a row of stars, each 21 scaled units wide. For example, with a width of 300, a scale
	 * factor of 1 and 3 stars, rootX is 150 - 31.5 = 118.5, giving x positions of 118.5, 139.5 and
	 * 160.5. additionalCount must not exceed the pool size, and setStarCount grows the pools
	 * before calling this method.
	 */
	public void layoutStars(int additionalCount) {
		float padding = 21 * RGame.SCALE_FACTOR;
		float rootX = getWidth() * 0.5f - padding * additionalCount * 0.5f;
		for (int i = 0; i < additionalCount; i++) {
			UncoloredSprite unc = starUncolored.get(i);
			float curX = rootX + i * padding;
			unc.setPosition(curX, 138 * RGame.SCALE_FACTOR);
			starSprites.get(i).setPosition(	curX,
											138 * RGame.SCALE_FACTOR);

		}
	}

	public void refresh() {
		setStarCount(character.getStarCount());
		// Integer division gives whole stars only. For example, if there are 5 levels per star,
		// level 12 fills 2 stars.
		setFilledStars(character.getLevel()
						/ GameData.getLevelsPerStar());
	}

	public void setCharacter(Gun character) {
		// The sprite is rebound only when the character changes. Its animation restarts with the
		// "idle" track at a count of -1, its gun is cleared, and its tint is reset to white.
		if (this.character != character) {
			trainCharacter.setData(character);
			trainCharacter.playTimes("idle", -1);
			trainCharacter.equipGun(null, 0);
			trainCharacter.setColor(1, 1, 1);
		}
		this.character = character;
		setStarCount(this.character.getStarCount());
		setFilledStars(this.character.getLevel()
						/ GameData.getLevelsPerStar());
	}
	
	public void setStarCount(int starCount) {
		int size = starUncolored.size;
		// Missing star pairs are created and attached. The empty star has z-index 5, and the
		// filled star has z-index 10 so it draws on top of it.
		if (size < starCount) {
			for (int i = size; i < starCount; i++) {
				UncoloredSprite unc = new UncoloredSprite(0,
															0,
															21 * RGame.SCALE_FACTOR,
															21
																* RGame.SCALE_FACTOR,
															TextureCache.getRegion("small_star_3.png"),
															RGame.vbo);
				unc.setZIndex(5);
				starLayer.attachChild(unc);
				starUncolored.add(unc);

				Sprite star = new Sprite(0,
											0,
											TextureCache.getRegion("small_star_2.png"),
											RGame.vbo);
				star.setZIndex(10);
				starLayer.attachChild(star);
				starSprites.add(star);
			}
		}

		// All stars are first shown and then those at index starCount or above are hidden. This
		// also re-shows filled stars that setFilledStars hid earlier, so setFilledStars must be
		// called after this method.
		for (int i = 0; i < starUncolored.size; i++) {
			starUncolored.get(i).setVisible(true);  
			starSprites.get(i).setVisible(true);
		}     
		for (int i = starCount; i < starUncolored.size; i++) {
			starUncolored.get(i).setVisible(false);
			starSprites.get(i).setVisible(false);
		}
		layoutStars(starCount);
	}

	/**
	 * Shows filled stars with an index below count. Stars at or above count are hidden, including
	 * those beyond the active star count.
	 */
	public void setFilledStars(int count) {
		for (int i = 0; i < starUncolored.size; i++) {
			if (i < count) {
				starSprites.get(i).setVisible(true);
			} else {
				starSprites.get(i).setVisible(false);
			}
		}
	}

	public void setLocked(boolean locked) {
		// When locked is false, the labels are shown and the character is dimmed to 30%
		// brightness. When locked is true, the labels are hidden and the full colour is restored.
		readyLabel.setVisible(!locked);
		countdownText.setVisible(!locked);
		if (!locked) {
			trainCharacter.setColor(0.3f, 0.3f, 0.3f);
		} else {
			trainCharacter.setColor(1, 1, 1);
		}
	}

	public void setCountdown(long milis) {
		TextUtils.setTextTruncated(countdownText,
									TimeUtils.formatDuration(milis));
		// The formatted duration changes the text width, so the countdown is centred again after
		// every update.
		EntityHelper.alignCenterX(getWidth() * 0.5f, countdownText);
	}

	public TrainCharacterCard(ITextureRegion pSelectedTextureRegion,
								VertexBufferObjectManager pVbo) {
		// This card is built with a size of 0 by 0 and uses the same region for both button
		// states. As a result the labels are centred on x = 0 and layoutStars starts the row at
		// half its own width to the left of 0.
		super(0, 0, pSelectedTextureRegion, pSelectedTextureRegion, pVbo);
		attachChild(starLayer);
		starUncolored = new Array<UncoloredSprite>();
		trainCharacter = new GunnerSprite(new SpritePool(this, TextureCache.getRegion("hand21.png"),
															RGame.vbo), this);
		trainCharacter.load(SpriteCache.getCached("gfx/game/mc.json"), null);
		trainCharacter.setFlippedHorizontal(true);
		starLayer.attachChild(trainCharacter);

		trainCharacter.setPosition(60 * RGame.SCALE_FACTOR,
									135 * RGame.SCALE_FACTOR);

		readyLabel = EntityHelper.createTextAutoSizeOn(	RES.train_character_ready_in,
														FontManager.getFont("font40.fnt"),
														this);
		countdownText = EntityHelper.createTextOn("",
												20,
												FontManager.getFont("font50.fnt"),
												this);
		readyLabel.setY(110 * RGame.SCALE_FACTOR);
		countdownText.setY(readyLabel.getY() + 27 * RGame.SCALE_FACTOR);

		readyLabel.setZIndex(1000);
		countdownText.setZIndex(1000);
		EntityHelper.alignCenterX(getWidth() * 0.5f, readyLabel, countdownText);

		setCharacter(Gun.findGunById(0));
	}

}
