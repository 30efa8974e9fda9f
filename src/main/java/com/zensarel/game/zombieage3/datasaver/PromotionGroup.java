/*
 * Loads the premium offer on every fetch, then settles the gun and hero offers so that at most one
 * of the two can roll a new offer. A coin flip picks which one is checked first without rolling.
 * Only if that one has no live offer does the other load in full mode. readFromStore clears the
 * fetched flag before reading, so after a reload the next fetch runs again.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.Logger;

/**
 * Holds the three promotions at ids 0 to 2. fetch runs once until the data is read from store
 * again.
 */
public class PromotionGroup extends DataGroup {
	private PremiumPromotion premiumPromotion = append(new PremiumPromotion(0));
	private GunPromotion gunPromotion = append(new GunPromotion(1));
	private HeroPromotion heroPromotion = append(new HeroPromotion(2));
	
	private boolean fetched;

	public PromotionGroup(int pId) {
		super(pId);
	}
	
	public void fetch() {
		if (fetched) {
			return;
		}
		fetched = true;
		
		premiumPromotion.load();
		
		// When true, the hero promotion is checked first and the gun promotion is the fallback;
		// when false, the order is reversed.
		boolean fetchGunPromotion = MathUtils.randomBoolean();
		
		Logger.info("LocalPromotionGroup::fetch() fetchGunPromotion", fetchGunPromotion);
		
		if (fetchGunPromotion) {
			// Check-only mode can report a live hero offer but never rolls one.
			boolean hasHeroPromotion = heroPromotion.load(true);
			Logger.info("LocalPromotionGroup::fetch() hasHeroPromotion", hasHeroPromotion);
			
			if (!hasHeroPromotion) {
				gunPromotion.load(false);
			}

		} else {
			// Check-only mode can report a live gun offer but never rolls one.
			boolean hasGunPromotion = gunPromotion.load(true);
			Logger.info("LocalPromotionGroup::fetch() hasGunPromotion", hasGunPromotion);
			
			if (!hasGunPromotion) {
				heroPromotion.load(false);
			}
		}
	}
	
	@Override
	public void readFromStore() {
		fetched = false;
		
		super.readFromStore();
	}
}
