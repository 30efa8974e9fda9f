/*
 * Builds the display data for one skill from its type, value, unlock level and gun index: icon
 * file names, a value text, and a localized name and description, all fixed in the constructor.
 * Type 9 is a gun boost whose icons and strings depend on the gun index; only the selected flag
 * changes afterward.
 */
package com.zensarel.game.zombieage3.data;

import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.RES;

public class SkillInfo
{
	private String name;
	private String description;
	private String valueText;
	private String iconFile;
	private String disabledIconFile;
	private int requiredLevel;
	private int value;
	private int type;
	private int gunIndex;
	private boolean selected;

	public SkillInfo(int type, int value, int level, int gunType)
	{
		this.type = type;
		this.value = value;
		this.requiredLevel = level;
		this.gunIndex = gunType;
		// Icons are numbered from type + 1, so type 0 uses 'c1.png' and 'c1_disable.png'; type 9
		// replaces them with 'gb' icons named by gunIndex.
		this.iconFile = TextUtils.format("c%d.png", type + 1);
		this.disabledIconFile = TextUtils.format("c%d_disable.png", this.type + 1);
		if (this.type == 9)
		{
			this.iconFile = TextUtils.format("gb%d.png", this.gunIndex);
			this.disabledIconFile = TextUtils.format("gb%d_disable.png", this.gunIndex);
		}
		// Type 3 shows a rate, so 5 gives '5hp/s'; every other type shows a percentage, '5%'.
		if (getType() == 3)
		{
			this.valueText = TextUtils.format("%dhp/s", value);
		}
		else
		{
			this.valueText = TextUtils.format("%d%%", value);
		}

		// Types with no case here, such as 1 and 8, get an empty name and description.
		switch (getType())
		{
			case 0:
				this.name = RES.skill_accuracy_name;
				this.description = TextUtils.format(RES.skill_accuracy_desc, value);
				break;
			case 2:
				this.name = RES.skill_speed_name;
				this.description = TextUtils.format(RES.skill_speed_desc, value);
				break;
			case 3:
				this.name = RES.skill_hp_regen_name;
				this.description = TextUtils.format(RES.skill_hp_regen_desc, value);
				break;
			case 4:
				this.name = RES.skill_coin_name;
				this.description = TextUtils.format(RES.skill_coin_desc, value);
				break;
			case 5:
				this.name = RES.skill_dmg_name;
				this.description = TextUtils.format(RES.skill_dmg_desc, value);
				break;
			case 6:
				this.name = RES.skill_crit_name;
				this.description = TextUtils.format(RES.skill_crit_desc, value);
				break;
			case 7:
				this.name = RES.skill_ammo_name;
				this.description = TextUtils.format(RES.skill_ammo_desc, value);
				break;
			case 9:
				// This generic name stays only when gunIndex matches no case below, and then the
				// description is empty.
				this.name = RES.skill_gun_name;
	
				switch (gunIndex)
				{
					case 0:
						this.name = RES.skill_gunboost_pistol_name;
						this.description = TextUtils.format(RES.skill_gunboost_pistol_desc,value);
						break;
					case 1:
						this.name = RES.skill_gunboost_rifle_name;
						this.description = TextUtils.format(RES.skill_gunboost_rifle_desc,value);
						break;
					case 2:
						this.name = RES.skill_gunboost_sniper_name;
						this.description = TextUtils.format(RES.skill_gunboost_sniper_desc,value);
						break;
					case 3:
						this.name = RES.skill_gunboost_exp_name;
						this.description = TextUtils.format(RES.skill_gunboost_exp_desc,value);
						break;
					case 4:
						this.name = RES.skill_gunboost_melee_name;
						this.description = TextUtils.format(RES.skill_gunboost_melee_desc,	value);
						break;
					// Gun indexes 5 and 6 share one name and description.
					case 5:
					case 6:
						this.name = RES.skill_gunboost_laserflame_name;
						this.description = TextUtils.format(RES.skill_gunboost_laserflame_desc,	value);
						break;
					case 7:
						this.name = RES.skill_gunboost_shotguns_name;
						this.description = TextUtils.format(RES.skill_gunboost_shotguns_desc,value);
						break;
					default:
						this.description = "";
						break;
				}

				break;
			case 10:
				this.name = RES.skill_antitoxin_name;
				this.description = TextUtils.format(RES.skill_antitoxin_desc, value);
				break;
			case 11:
				this.name = RES.skill_antitoxin_name;
				this.description = TextUtils.format(RES.skill_magnet_desc, value);
				break;
			default:
				this.name = "";
				this.description = "";
				break;
		}

		this.selected = false;
	}

	public boolean isUnlockedAt(int level)
	{
		// A level equal to the required one counts as unlocked.
		return this.requiredLevel <= level;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDisabledIcon()
	{
		return disabledIconFile;
	}

	public String getIcon()
	{
		return iconFile;
	}

	public String getName()
	{
		return name;
	}

	public int getRequiredLevel()
	{
		return requiredLevel;
	}

	public int getGunIndex()
	{
		return gunIndex;
	}

	public int getType()
	{
		return type;
	}

	public int getValue()
	{
		return value;
	}

	public String getValueText()
	{
		return valueText;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

}
