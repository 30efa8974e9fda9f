/*
 * Keeps every loaded gun in list order, plus a subset marked owned, and answers lookups, counts
 * and bulk resets over them. The constructor creates its lists, then hands itself to HeroParser,
 * which reads heroes.txt, and to SkinParser. add puts each gun into allGuns and fusionList, and
 * into ownedGuns only if it is ready to play at that moment. Queries read game-wide values such as
 * level and bonus count from GameData.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.zombieage3.dataparse.HeroParser;
import com.zensarel.game.zombieage3.dataparse.SkinParser;

import java.util.NoSuchElementException;

public class GunCollection extends DataGroup {

	private DataGroup fusionList;
	private Array<Gun> allGuns;
	private Array<Gun> ownedGuns;

	public GunCollection(int id) {
		super(id);
		this.fusionList = append(new DataGroup(0));
		this.allGuns = new Array<>();
		this.ownedGuns = new Array<>();	

		HeroParser parser = new HeroParser();
		parser.loadHeroes(RGame.getContext(), "heroes.txt", this);
		
		SkinParser.loadSkins(RGame.getContext(), this);
	}

	/**
	 * Ownership is decided once, here; nothing in this class moves a gun into ownedGuns later.
	 */
	public void add(Gun c) {
		allGuns.add(c);
		if (c.isReadyToPlay()) {
			ownedGuns.add(c);
		}
		fusionList.append(c);
	}

	/**
	 * Throws IndexOutOfBoundsException when no gun is owned.
	 */
	public Gun getFirstOwned() {
		return ownedGuns.get(0);
	}

	public Gun findById(int id) {
		for (Gun gun : allGuns) {
			if (gun.getId() == id)
				return gun;
		}
		return null;
	}
	
	/**
	 * Same scan as findById, but a NoSuchElementException thrown during iteration yields null.
	 */
	public Gun findByIdSafe(int id)
    {
        try
        {
            for (Gun gun : allGuns)
            {
                if (gun.getId() == id)
                    return gun;
            }
        }
        catch (NoSuchElementException ignored)
        {
        }
        return null;
    }

	/**
	 * Scans from the end, so the last gun in list order that is both ready and maxed wins.
	 */
	public Gun findFusionReady() {
		for (int i = allGuns.size - 1; i >= 0; i--) {
			Gun gun = allGuns.get(i);
			if (gun.isReadyToPlay() && gun.isMaxed()) {
				return gun;
			}
		}
		return null;
	}

	/**
	 * Returns the first ready gun whose getRequiredPower equals type.
	 */
	public Gun findByType(int type) {
		for (int i = 0; i < allGuns.size; i++) {
			Gun g = allGuns.get(i);
			if (g.isReadyToPlay()) {
				if (g.getRequiredPower() == type)
				{
					return g;
				}
			}
		}
		return null;
	}

	/**
	 * The last hero in list order that the player's rank has unlocked but who is not owned yet, or
	 * null; the map and the result screen offer it in a promotion pop-up.
	 */
	public Gun getLastUnlockedHero() {
		int level = GameData.getInstance().getLevel();
		for (int i = allGuns.size - 1; i >= 0; i--) {
			Gun gun = allGuns.get(i);
			if (!gun.hasStars() && gun.getRequiredPower() <= level) {
				return gun;
			}
		}
		return null;
	}

	public Array<Gun> getAll() {
		return allGuns;
	}

	public Array<Gun> getOwned() {
		return ownedGuns;
	}

	public Array<Gun> getInFusion() {
		Array<Gun> gunsInFusion = new Array<>();
		for (int i = 0, n = ownedGuns.size; i < n; i++) {
			if (ownedGuns.get(i).hasStars()) {
				gunsInFusion.add(ownedGuns.get(i));
			}
		}
		return gunsInFusion;
	}

	/**
	 * Counts owned guns only; getAll().size gives the full list.
	 */
	public int size() {
		return ownedGuns.size;
	}

	/**
	 * MathUtils.random(n) includes n, so size - 1 keeps the index in range; with no owned guns the
	 * call throws.
	 */
	public Gun getRandom() {
		return ownedGuns.get(MathUtils.random(ownedGuns.size - 1));
	}

	/**
	 * Counts owned guns without stars whose base reward with bonus is at most specialLevel for
	 * special guns, or at most level for the rest; with level 3, a plain gun at 3 counts and one
	 * at 4 does not.
	 */
	public int countReady(int level, int specialLevel)
    {
        int total = 0;
        for (Gun owned : ownedGuns)
        {
            if (!owned.hasStars())
            {
                if (owned.isSpecial())
                {
                    if (owned.getBaseRewardWithBonus() <= specialLevel)
                        total++;
                }
                else if (owned.getBaseRewardWithBonus() <= level)
                {
                    total++;
                }
            }
        }
        return total;
    }

	/**
	 * True only when the gun whose id equals GameData's bonus count exists, has stars, and has a
	 * next upgrade-slot value (0 at max) within GameData's max count.
	 */
	public boolean hasAvailableFusion() {
		Gun bonusGun = GameData.getInstance().getZombieCollection().findById(GameData.getInstance().getBonusCount());
		int maxLevel = GameData.getInstance().getMaxCount();
		return bonusGun != null && bonusGun.hasStars()
					&& bonusGun.getStageCount() <= maxLevel;
	}

	/**
	 * Counts owned guns with mission state -1, leaving out the one whose stage id equals the bonus
	 * count.
	 */
	public int countUpgradable() {
		Array<Gun> guns = getOwned();
		int total = 0;
		int size = guns.size;
		int specialLevel = GameData.getInstance().getBonusCount();
		for (int i = 0; i < size; i++) {
			Gun gun = guns.get(i);
			if (gun != null
					&& (gun.getMissionState() == -1
							&& gun.getStageId() != specialLevel)) {
				total++;
			}
		}
		return total;
	}

	public void resetAll() {
		for (Gun gun : allGuns) {
			gun.resetStars();
		}
	}

	/**
	 * Collects ready owned guns without stars, then resets the progress and level of any that are
	 * not unlocked at the player's level and have no base reward; returns true if any were reset.
	 */
	public boolean autoUpgrade()
    {
        int level = GameData.getInstance().getLevel();
        Array<Gun> freeHeroes = new Array<>();
        for (int i = 0; i < ownedGuns.size; i++)
        {
            Gun gun = ownedGuns.get(i);
            if (gun.isReadyToPlay())
            {
                if (!gun.hasStars())
                {
                    freeHeroes.add(gun);
                }
            }
        }
        boolean freeup = false;
        for (int i = 0, n = freeHeroes.size; i < n; i++)
        {
            Gun gun = freeHeroes.get(i);
            if (!gun.isUnlockedAt(level) && gun.getBaseRewardWithBonus() <= 0)
            {
                gun.resetProgress();
                gun.restoreLevel();
                freeup = true;
            }
        }
        return freeup;
    }
}
