/*
 * Holds the game's display text as public static String fields in one class, grouped by topic:
 * weapon, zombie, item and purchase names, achievements, loading tips, menus, quests, missions,
 * tutorials, events, network messages and shop offers. Fields with an initializer carry fixed
 * English text. Fields without one start as null and hold nothing until some code assigns them.
 * Many values are format patterns with %s or %d placeholders or embedded newlines, which the
 * caller fills in. createResArrays copies the current values of the numbered tutorial and quote
 * fields into four arrays, so it has to run after those fields get their text.
 */
package com.zensarel.game.zombieage3.utils;

/**
 * Every member is static, so reads and writes go through the class name and all callers share one
 * copy of each value. No field is final, so any code can reassign a string, and the new value is
 * seen everywhere from then on. No constructor is declared, so Java supplies a public no-argument
 * one that creates an object with no state of its own.
 */
public class RES {
	/**
	 * Weapon display names, one field per gun. None is initialized here, so each reads as null
	 * until assigned. Concatenating a null field yields the text "null" rather than throwing.
	 */
	public static String GunName_ID_GUN1_GLOCK;
	public static String GunName_ID_GUN2_MP5;
	public static String GunName_ID_GUN3_M3;
	public static String GunName_ID_GOLD3_AWP;
	public static String GunName_ID_GUN4_GALIL;
	public static String GunName_ID_GOLD1_M3;
	public static String GunName_ID_GUN5_AWP;
	public static String GunName_ID_GUN6_FLASHBOMB;
	public static String GunName_ID_GUN9_REVOLVER;
	/**
	 * This is a separate field from GunName_ID_GUN9_REVOLVER and holds its own value, so setting
	 * one never changes the other. The other _2 and _GOLD fields in this block behave the same
	 * way.
	 */
	public static String GunName_ID_GUN9_REVOLVER_2;
	public static String GunName_ID_GUN9_AK47;
	public static String GunName_ID_GUN10_GRENADE;
	public static String GunName_ID_GUN11_DUALUZI;
	public static String GunName_ID_GUN12_SNIPER_RIFLE;
	public static String GunName_ID_GUN13_CRYON;
	public static String GunName_ID_GUN14_DUALBARREL;
	public static String GunName_ID_GUN15_MINIGUN;
	public static String GunName_ID_GUN17_AR15;
	public static String GunName_ID_GUN17_CHAINSAW;
	public static String GunName_ID_GUN18_GL;
	public static String GunName_ID_GUN19_TOMMYGUN;
	public static String GunName_ID_GUN20_FLAMETHROWER;
	public static String GunName_ID_GUN23_LASER;
	public static String GunName_ID_GUN23_DUAL_ANACONDA;
	public static String GunName_ID_GUN28_DRAGONS_BREATH;

	public static String GunName_ID_GUN31_GRENADE_PISTOL;

	public static String GunName_ID_GUN32_DRAGON_FL;

	public static String GunName_ID_GUN22_BAZOOKA;
	public static String GunName_ID_GUN24_M16;

	public static String GunName_ID_GUN30_DE;
	public static String GunName_ID_GUN30_DE_GOLD;

	public static String GunName_ID_GUN24_M16_2;
	public static String GunName_ID_GUN24_M41A;

	/**
	 * One of the few zombie-name fields with a literal value, so it can be used before any
	 * assignment. It holds the same text as the field player further down, but the two are
	 * independent fields, so changing either leaves the other as it was.
	 */
	public static String ZombieName_ZOMBIE_PLAYER_ID = "player";

	public static String ZombieName_ZOMBIE1_ID;
	public static String ZombieName_ZOMBIE2_ID;
	public static String ZombieName_ZOMBIE3_ID;
	public static String ZombieName_BOSS1_ID;
	public static String ZombieName_ZOMBIE_HALLOWEEN_ID;
	public static String ZombieName_ZOMBIE_NOEL_ID;
	public static String ZombieName_ZOMBIE4_ID;
	public static String ZombieName_ZOMBIE5_ID;
	public static String ZombieName_ZOMBIE6_ID;
	public static String ZombieName_ZOMBIE7_ID;
	public static String ZombieName_ZOMBIE8_ID;
	public static String ZombieName_BOSS2_ID;
	public static String ZombieName_BOSS3_ID;
	public static String ZombieName_BOSS4_ID;
	public static String ZombieName_BOSS5_ID;
	public static String ZombieName_BOSS6_ID;

	/**
	 * Like ZombieName_ZOMBIE_PLAYER_ID, these two have built-in values, while the numbered zombie
	 * and boss name fields above stay null until set.
	 */
	public static String ZombieName_ZOMBIE_MUMMY_ID = "mummy";
	public static String ZombieName_ZOMBIE_NURSE_ID = "nurse";

	/**
	 * The nine item names pair by suffix with the nine ItemDes_ID_ description fields that follow,
	 * for example ItemName_ID_MED_KIT with ItemDes_ID_MED_KIT. All eighteen start as null.
	 */
	public static String ItemName_ID_SMALL_AMMO;
	public static String ItemName_ID_SPEED_BOOST;
	public static String ItemName_ID_MED_KIT;
	public static String ItemName_ID_GRENADE;
	public static String ItemName_ID_SWAT;
	public static String ItemName_ID_BIG_AMMO;
	public static String ItemName_ID_DAMAGE_BOOST;
	public static String ItemName_ID_WAR_MACHINE;
	public static String ItemName_ID_COIN_MAGNET;

	public static String ItemDes_ID_SMALL_AMMO;
	public static String ItemDes_ID_SPEED_BOOST;
	public static String ItemDes_ID_MED_KIT;
	public static String ItemDes_ID_GRENADE;
	public static String ItemDes_ID_SWAT;
	public static String ItemDes_ID_BIG_AMMO;
	public static String ItemDes_ID_DAMAGE_BOOST;
	public static String ItemDes_ID_WAR_MACHINE;
	public static String ItemDes_ID_COIN_MAGNET;

	/**
	 * Packs 0 and 7 have built-in text and packs 1 through 6 start as null, so only the first two
	 * show text without a prior assignment.
	 */
	public static String IAPName_ID_CASH_PACK0 = "daily cash";
	public static String IAPName_ID_CASH_PACK7 = "weekly cash";
	public static String IAPName_ID_CASH_PACK1;
	public static String IAPName_ID_CASH_PACK2;
	public static String IAPName_ID_CASH_PACK3;
	public static String IAPName_ID_CASH_PACK4;
	public static String IAPName_ID_CASH_PACK5;
	public static String IAPName_ID_CASH_PACK6;

	/**
	 * These combo fields carry a doubled ID_ in their names, and code that reads them has to use
	 * the names exactly as spelled here.
	 */
	public static String IAPName_ID_ID_CASH_COMBO1;
	public static String IAPName_ID_ID_CASH_COMBO2;
	public static String IAPName_ID_ID_CASH_COMBO3;
	public static String IAPName_ID_ID_CASH_COMBO4;

	/**
	 * The four bike purchase names are initialized literals, so they hold text as soon as the
	 * class is loaded.
	 */
	public static String IAPName_ID_ID_CASH_BIKE_BATBLADE = "batblade";
	public static String IAPName_ID_ID_CASH_BIKE_FIERYBIKE = "fierybike";
	public static String IAPName_ID_ID_CASH_BIKE_IRONHIDE = "ironhide";
	public static String IAPName_ID_ID_CASH_BIKE_NINJAS = "ninjas";

	/**
	 * Twenty-five achievement names, numbered 0 through 24. Only AchievementName_24 has a built-in
	 * value, so the other twenty-four read as null until assigned.
	 */
	public static String AchievementName_0;
	public static String AchievementName_1;
	public static String AchievementName_2;
	public static String AchievementName_3;
	public static String AchievementName_4;
	public static String AchievementName_5;
	public static String AchievementName_6;
	public static String AchievementName_7;
	public static String AchievementName_8;
	public static String AchievementName_9;
	public static String AchievementName_10;
	public static String AchievementName_11;
	public static String AchievementName_12;
	public static String AchievementName_13;
	public static String AchievementName_14;
	public static String AchievementName_15;
	public static String AchievementName_16;
	public static String AchievementName_17;
	public static String AchievementName_18;
	public static String AchievementName_19;
	public static String AchievementName_20;
	public static String AchievementName_21;
	public static String AchievementName_22;
	public static String AchievementName_23;
	public static String AchievementName_24 = "ghost rider";

	/**
	 * These start as null. The upper-case names do not make them constants, because none is
	 * declared final.
	 */
	public static String COMPLETED;
	public static String ACHIEVEMENT_UNLOCK_FORM;
	public static String REWARD;

	/**
	 * Loading tips are numbered 1 through 25, with no tip 0. Tips 21 to 25 carry built-in text and
	 * the rest are null until set.
	 */
	public static String loading_tip_1;
	public static String loading_tip_2;
	public static String loading_tip_3;
	public static String loading_tip_4;
	public static String loading_tip_5;
	public static String loading_tip_6;
	public static String loading_tip_7;
	public static String loading_tip_8;
	public static String loading_tip_9;
	public static String loading_tip_10;
	public static String loading_tip_11;
	public static String loading_tip_12;
	public static String loading_tip_13;
	public static String loading_tip_14;
	public static String loading_tip_15;
	public static String loading_tip_16;
	public static String loading_tip_17;
	public static String loading_tip_18;
	public static String loading_tip_19;
	public static String loading_tip_20;
	public static String loading_tip_21 = "bike control";
	public static String loading_tip_22 = "chasing zombies";
	public static String loading_tip_23 = "accelerate to kill";
	public static String loading_tip_24 = "big boss";
	public static String loading_tip_25 = "gamepad";

	public static String option_about;
	public static String option_a_game_by;
	public static String option_music;
	public static String option_sound;
	public static String option_hd_graphic;
	public static String option_setings;
	public static String option_auto_save;
	public static String option_auto_aim;
	public static String option_visit_us;
	public static String option_visit_us_1;
	public static String rate_us_on_market;
	public static String rate_us_enjoy_yet;
	public static String option_redeem;
	public static String option_support;
	public static String option_select_a_language;
	/**
	 * The only option_ field in this block with a built-in value.
	 */
	public static String option_local_notification = "local notification";

	public static String option_email_to;
	public static String option_email_subject;
	public static String option_email_body;

	public static String option_fb;

	public static String option_privacy;
	public static String next_in_time;

	public static String note;
	public static String bank_note;

	/**
	 * Shop price labels, one per category, each null until assigned.
	 */
	public static String cash_price_cash;

	public static String cash_price_hero;

	public static String cash_price_gun;

	public static String cash_price_item;

	public static String cash_price_coin;

	public static String max_energy;

	public static String no_energy_message;

	public static String no_energy_header;

	public static String mission_easy;
	public static String mission_normal;
	public static String mission_hard;

	public static String mission_insane;

	public static String unlocked_free_at = "be unlocked at";
	public static String restore_saved_game_header;
	public static String restore_saved_game_warning;
	public static String restore_saved_game_captain;

	public static String upgrade_weapon_header;
	public static String upgrade_weapon_time;
	public static String weapon_upgrade_ready_in;
	public static String upgrade_weapon_limited_rank;
	/**
	 * A format pattern with one %d placeholder: String.format with the rank 5 gives "to upgrade
	 * this bike, you need to reach rank 5!". %d accepts only integer types, so passing a String
	 * such as "5" makes String.format throw IllegalFormatConversionException.
	 */
	public static String upgrade_bike_limited_rank = "to upgrade this bike, you need to reach rank %d!";

	public static String training_hero_limited_rank;

	public static String training_hero_time;
	public static String train_character_header;
	public static String train_character_ready_in;

	public static String upgrade_in_progress_title;
	public static String upgrade_in_progress_content;
	public static String training_in_progress_title;
	public static String training_in_progress_content;
	public static String upgrade_ready_in;
	public static String train_character_in_progress;

	public static String gun_equipped;
	public static String gun_type_pistol;
	public static String gun_type_rifle;
	public static String gun_type_shotgun;
	public static String gun_type_sniper;
	public static String gun_type_lazer;
	public static String gun_type_gun;
	public static String gun_type_grenade;
	public static String gun_type_chainsaw;
	public static String gun_type_melee;
	public static String gun_type_flame;
	/**
	 * The embedded newline splits the note into two lines of text. The asterisks are literal
	 * characters, not markup.
	 */
	public static String reward_note = "***note: a hero/weapon you already own will turn into coins\nfor trainning/upgrading***";
	public static String na = "n/a";

	public static String weapon_info_ammo;
	public static String weapon_info_crit;
	public static String weapon_info_damage;
	public static String weapon_info_fire_rate;
	public static String weapon_name_format;
	public static String weapon_name_upgrading_format;
	public static String weapon_name_upgrading_format_shot;

	public static String hero_abilities;
	public static String hero_armor;
	public static String hero_dodge_chance;
	public static String hero_heath;
	public static String hero_melee;
	public static String char_name_format2;
	public static String char_selected;

	public static String equip_boost_guide;
	public static String equip_boost_header;
	public static String equip_gun_guide;
	public static String equip_gun_header;

	/**
	 * These tutorial lines embed \n to split each message into two lines, and some keep leading
	 * and trailing spaces inside the quotes. Trimming them would change the text as written.
	 */
	public static String tutorial_bike_racing_1 = "  here you go, my favorite toy  \nfor crashing zombies";
	public static String tutorial_bike_racing_2 = "try the joystick to steer the\nbike up and down";
	public static String tutorial_bike_racing_3 = "wheelie to accelerate and smash\nzombie hordes";

	public static String tutorial_bike_racing_4 = "  easy, huh? well, now you drive  \nfor your life.";

	public static String tutorial_bike_racing_5 = "zombies are chasing. speed up or\nguide them into obstacles";

	public static String tutorial_bike_racing_6 = "a huge boss ahead. don't try to\nclash it.";

	public static String backup_recommendation_header = "backup recommendation";
	public static String backup_recommendation_msg = "feel lonely? get a kickass partner";

	public static String gamepad_l1_key = "l1: next item";
	public static String gamepad_r1_key = "r1: previous item";
	/**
	 * The x, y, b and a entries wrap the key letter in a <color=...> tag, and each opening tag is
	 * closed by </> right after the letter. The l1, r1, stick and back entries are plain text with
	 * no tag.
	 */
	public static String gamepad_x_key = "<color=0x005cff>x</>: use an item";
	public static String gamepad_y_key = "<color=0xffb000>y</>: switch weapon";
	public static String gamepad_stick_key = "stick: move";
	public static String gamepad_b_key = "<color=0xff3c00>b</>: fire";
	public static String gamepad_a_key = "<color=0x1daa1d>a</>: melee";
	public static String gamepad_back_key = "back: pause";

	public static String gamepad_tut_use_item_medkit = "press x to use medkit";
	public static String gamepad_tut_use_item_ammo = "press x to use ammo";
	public static String gamepad_tut_joystick = "use joystick to move";
	public static String gamepad_tut_fire = "press b to fire";
	public static String gamepad_tut_melee = "press a to hit";
	public static String gamepad_tut_auto_fire = "press and hold b to fire";
	public static String gamepad_tut_change_weapon = "press y to change gun";
	public static String gamepad_press_x_to_continue = "press b to continue";

	public static String total_ride = "total ride";
	public static String total_zombies_killed = "zombies killed";
	public static String best_ride = "best ride";
	public static String best_zombies_killed = "best kill";
	/**
	 * best_record takes any value through %s, so "best: %s" with 1200 gives "best: 1200".
	 * best_metre appends a literal m after the placeholder, giving "best: 1200m".
	 */
	public static String best_record = "best: %s";
	public static String best_metre = "best: %sm";
	public static String new_record = "new record!";

	public static String kill_to_unlock = "kill to unlock";
	public static String ride_to_unlock = "ride to unlock";
	/**
	 * %s accepts numbers and strings alike. "req. %s kills" with 50 gives "req. 50 kills", and
	 * "req. ride %skm" with 2.5 gives "req. ride 2.5km". required_rank, between them, has no
	 * built-in value.
	 */
	public static String required_kill = "req. %s kills";
	public static String required_rank;
	public static String required_ride = "req. ride %skm";
	public static String bike_racing_locked = "you need a bike to unlock this mode";
	public static String dead_racing_unlocked = "Dead Racing Unlocked!";

	public static String quest_kill_zombies;
	public static String quest_kill_x_boss;
	public static String quest_dodge_x_zombie_attack;
	public static String quest_kill_x_zombie_by_y;
	public static String quest_collect_x_gift_event_y;
	public static String quest_upgrade_weapon_to_level;
	public static String quest_collect_x_red_token;
	/**
	 * The two ride quests differ only in their unit: "ride %s km" with 3 gives "ride 3 km". The
	 * other quest fields in this block start as null.
	 */
	public static String quest_ride_bike_x_meter = "ride %s meter";
	public static String quest_ride_bike_x_km = "ride %s km";
	public static String quest_blowup_zombies;
	public static String quest_use_boost;
	public static String quest_use_boost_by_id;
	public static String quest_collect_coins;
	public static String quest_multi_kill_x_times;
	public static String quest_break_ice_block;
	public static String quest_request_backup;
	public static String quest_complete_missions;
	public static String quest_defend_x_mission;
	public static String quest_complete_x_daily_goals;
	public static String quest_reach_rank_x;
	public static String quest_remove_x_zombie_hat;
	public static String quest_break_x_obstacles;
	public static String quest_reach_combo_x;
	public static String quest_protect_x_citizen;
	public static String quest_rank_up;
	public static String quest_kill_x_enrage_zombies;
	public static String quest_shot_x_bullets;
	public static String quest_spin_luckyslot;
	public static String quest_win_x_coin_from_lucky_slot;
	public static String quest_train_hero_x_times;
	public static String quest_head_shot_x_times;
	public static String quest_get_hit_x_times;
	public static String quest_crit_x_times;
	public static String quest_burn_zombies;
	public static String quest_train_hero_to_level;
	public static String quest_melee_kill_zombie;
	public static String quest_win_x_item_from_lucky_slot;
	public static String quest_blow_up_x_tnt;
	public static String quest_pick_coin_reward_x_time;
	public static String quest_win_x_battle_full_hp;
	public static String quest_win_x_battle_full_hp2;
	public static String quest_survive_x_times;
	public static String quest_survive_x_times2;
	public static String quest_upgrade_weapon_x_time;
	public static String quest_kill_spec_zombie_type;
	public static String quest_protection_x_met;

	public static String quest_have_x_friends;

	public static String quest_done;
	public static String quest_reward;

	public static String skip_quest_message;
	public static String skipquest_header;
	/**
	 * These two reset-cooldown strings have built-in text, while the quest and goal fields around
	 * them start as null.
	 */
	public static String reset_cooldown_title = "reset cooldown?";
	public static String reset_cooldown_message = "reset the cooldown time you need";

	public static String goals_day_progress;
	public static String goals_next_in;
	public static String goals_time_left;
	public static String goals_time_out;
	public static String goals_weekly_progress;

	public static String msg_tap_to_continue;
	public static String gun_name_unknown;

	public static String reward_quest_msg;
	public static String reward_weekly_msg;

	public static String received_from_gifcode_cash;
	public static String received_from_gifcode_coin;

	public static String giftcode_failed;
	public static String giftcode_header;
	public static String giftcode_no_internet;
	public static String giftcode_open;
	public static String giftcode_outtry;
	public static String giftcode_server_busy;
	public static String giftcode_successed;
	public static String giftcode_wait;

	/**
	 * Most mission strings start as null. The bike racing, fourth TNT and a few other entries
	 * below carry built-in text.
	 */
	public static String mission_tut_name;
	public static String mission_survive_name;
	public static String mission_survival;

	public static String mission_header_form;
	public static String mission_limit_by_rank;
	public static String mission_limit_by_time;

	public static String abort_mission_header;
	public static String abort_mission_content;

	public static String mission_racing;

	public static String mission_defense;

	public static String mission_time_attack;

	public static String mission_lone_survival;

	public static String mission_kill_boss;

	public static String mission_kill_zombie;

	public static String mission_collect_item1;

	public static String mission_collect_item2;

	public static String mission_collect_item3;

	public static String mission_protection1;

	public static String mission_protection2;

	public static String mission_protection3;

	public static String mission_bike_racing = "it's time to drive for you life";

	public static String mission_bike_racing1 = "target: drive for you life";

	public static String mission_kill_zombie1;

	public static String mission_kill_zombie_long_desc;

	public static String mission_kill_zombie_tnt1_long_desc;

	public static String mission_kill_zombie_tnt2_long_desc;

	public static String mission_kill_zombie_tnt3_long_desc;

	/**
	 * Three literals are joined at compile time into one constant string. It contains two
	 * newlines, so it reads as three lines. mission_bike_racing_long_desc and warning_message are
	 * built the same way.
	 */
	public static String mission_kill_zombie_tnt4_long_desc = "if the mummy's awaken then it's going\n"
			+ "to take a lot more than guns to send\n"
			+ "him back to where he came from";

	public static String mission_killzombie_with_tnt1;
	public static String mission_killzombie_with_tnt2;
	public static String mission_killzombie_with_tnt3;
	/**
	 * Uses %d, so the coffin count has to be an integer: 4 gives "target: destroy 4 mummy
	 * coffins".
	 */
	public static String mission_killzombie_with_tnt4 = "target: destroy %d mummy coffins";
	public static String mission_killzombie_with_tnt_1;
	public static String mission_killzombie_with_tnt_2;
	public static String mission_killzombie_with_tnt_3;
	public static String mission_killzombie_with_tnt_4 = "destroy mummy coffins";

	public static String mission_tut_protect_me = "watch my back!";

	public static String mission_racing_long_desc;

	public static String mission_lone_surviaval_long_desc;

	public static String mission_kill_boss1;

	public static String mission_kill_boss_long_desc;

	public static String mission_collect_item_1;
	public static String mission_collect_item_2;
	public static String mission_collect_item_3;
	public static String mission_collect_item_4;
	public static String mission_collect_item_5;
	public static String mission_collect_item_6 = "go shoot their brains out!";

	public static String mission_collect_item1_long_desc;

	public static String mission_collect_item2_long_desc;

	public static String mission_collect_item3_long_desc;

	public static String mission_protection_1;
	public static String mission_protection_2;
	public static String mission_protection_3;
	public static String mission_protection_4;

	public static String mission_protection1_long_desc;

	public static String mission_protection2_long_desc;

	public static String mission_protection3_long_desc;

	public static String mission_defense1;

	public static String mission_defense_long_desc;

	public static String mission_time_attack1;

	public static String mission_time_attack_long_desc;

	public static String mission_racing1;

	/**
	 * The \n at the end of each piece, not the Java line break in the source, is what splits this
	 * text into lines.
	 */
	public static String mission_bike_racing_long_desc = "there's only one rule - drive through\n"
			+ "the endless waves of zombies or have\n"
			+ "your brain eaten";

	public static String world_mission_collect_hamburger;
	public static String world_mission_collect_medicine;
	public static String world_mission_collect_token;
	public static String world_mission_defense;
	public static String world_mission_kill_boss;
	public static String world_mission_kill_zombie;
	public static String world_mission_kill_zombie_by_TNT1;
	public static String world_mission_kill_zombie_by_TNT2;
	public static String world_mission_kill_zombie_by_TNT3;
	/**
	 * Among the world mission names, only this entry and world_mission_racing1 are initialized.
	 */
	public static String world_mission_kill_zombie_by_TNT4 = "the mummy";
	public static String world_mission_protection_badboy;
	public static String world_mission_protection_hotgirl;
	public static String world_mission_protection_oldman;
	public static String world_mission_racing;
	public static String world_mission_racing1 = "quick or dead";
	public static String world_mission_survive;

	/**
	 * Becomes element 0 of tutorial_text_part1 when createResArrays runs. The suffix _N maps to
	 * index N for all thirteen fields, so tutorial_text_part1_7 lands at index 7.
	 */
	public static String tutorial_text_part1_0;

	/**
	 * This array is null until createResArrays assigns it, so indexing it earlier throws
	 * NullPointerException.
	 */
	public static String[] tutorial_text_part1;

	public static String tutorial_text_part1_1;

	public static String tutorial_text_part1_2;

	public static String tutorial_text_part1_3;

	public static String tutorial_text_part1_4;

	public static String tutorial_text_part1_5;

	public static String tutorial_text_part1_6;

	public static String tutorial_text_part1_7;

	public static String tutorial_text_part1_8;

	public static String tutorial_text_part1_9;

	public static String tutorial_text_part1_10;

	public static String tutorial_text_part1_11;

	public static String tutorial_text_part1_12;

	/**
	 * All three quote arrays are null until createResArrays builds them. Their elements come from
	 * the numbered quote fields below, and an array's number does not always match the group its
	 * elements come from.
	 */
	public static String[] text_nicky_failed_quote_1;
	public static String[] text_nicky_failed_quote_2;
	public static String[] text_nicky_failed_quote_3;

	/**
	 * Thirty source fields, named by group 1 to 6 and position 0 to 4. createResArrays reads their
	 * values at the moment it runs, so reassigning one afterwards does not reach the arrays until
	 * createResArrays is called again.
	 */
	public static String text_nicky_failed_quote_1_0;

	public static String text_nicky_failed_quote_1_1;

	public static String text_nicky_failed_quote_1_2;

	public static String text_nicky_failed_quote_1_3;

	public static String text_nicky_failed_quote_1_4;

	public static String text_nicky_failed_quote_2_0;

	public static String text_nicky_failed_quote_2_1;

	public static String text_nicky_failed_quote_2_2;

	public static String text_nicky_failed_quote_2_3;

	public static String text_nicky_failed_quote_2_4;

	public static String text_nicky_failed_quote_3_0;

	public static String text_nicky_failed_quote_3_1;

	public static String text_nicky_failed_quote_3_2;

	public static String text_nicky_failed_quote_3_3;

	public static String text_nicky_failed_quote_3_4;

	public static String text_nicky_failed_quote_4_0;

	public static String text_nicky_failed_quote_4_1;

	public static String text_nicky_failed_quote_4_2;

	public static String text_nicky_failed_quote_4_3;

	public static String text_nicky_failed_quote_4_4;

	public static String text_nicky_failed_quote_5_0;

	public static String text_nicky_failed_quote_5_1;

	public static String text_nicky_failed_quote_5_2;

	public static String text_nicky_failed_quote_5_3;

	public static String text_nicky_failed_quote_5_4;

	public static String text_nicky_failed_quote_6_0;

	public static String text_nicky_failed_quote_6_1;

	public static String text_nicky_failed_quote_6_2;

	public static String text_nicky_failed_quote_6_3;

	public static String text_nicky_failed_quote_6_4;

	public static String ingame_msg_ultra_kill;
	public static String ingame_msg_rampage;
	public static String ingame_msg_out_of_ammo;
	public static String ingame_msg_double_kill;
	public static String ingame_msg_triple_kill;
	public static String ingame_msg_miss;
	public static String new_flag;
	/**
	 * Becomes element 0 of tutorial_text_part2 once createResArrays runs, and the nine fields _0
	 * through _8 map to indices 0 through 8. The array field is declared between _0 and _1, but
	 * that placement has no effect on element order.
	 */
	public static String tutorial_text_part2_0;
	public static String[] tutorial_text_part2;
	public static String tutorial_text_part2_1;

	public static String tutorial_text_part2_2;

	public static String tutorial_text_part2_3;

	public static String tutorial_text_part2_4;

	public static String tutorial_text_part2_5;

	public static String tutorial_text_part2_6;

	public static String tutorial_text_part2_7;

	public static String tutorial_text_part2_8;

	public static String req_stars;
	/**
	 * The placeholder takes the name and the suffix is kept, so "player" gives "player (me)".
	 */
	public static String score_me_format = "%s (me)";

	public static String leaderboard = "leaderboard";
	public static String leaderboard_no_score = "unbelievable! no one has entered this event. be the first one!";
	public static String leaderboard_no_server = "unable to load scores! please check your internet connection and try again.";
	public static String leaderboardscene_title;
	public static String highscore_loading;

	/**
	 * Takes already formatted text, so "2h" gives "new combos in: 2h".
	 */
	public static String new_combo_in = "new combos in: %s";
	public static String combo = "combo";

	/**
	 * Skill names and descriptions pair by the shared prefix before _name or _desc. All of them
	 * are null until assigned.
	 */
	public static String skill_crit_name;
	public static String skill_crit_desc;
	public static String skill_gun_name;
	public static String skill_accuracy_name;
	public static String skill_accuracy_desc;
	public static String skill_ammo_name;
	public static String skill_ammo_desc;

	public static String skill_dmg_name;
	public static String skill_dmg_desc;

	public static String skill_hp_regen_name;
	public static String skill_hp_regen_desc;

	public static String skill_coin_name;
	public static String skill_coin_desc;

	public static String skill_speed_name;
	public static String skill_speed_desc;

	public static String skill_magnet_desc;

	public static String skill_antitoxin_name;
	public static String skill_antitoxin_desc;

	public static String skill_gunboost_rifle_name;
	public static String skill_gunboost_rifle_desc;

	public static String skill_gunboost_pistol_name;
	public static String skill_gunboost_pistol_desc;

	public static String skill_gunboost_exp_name;
	public static String skill_gunboost_exp_desc;

	public static String skill_gunboost_sniper_name;
	public static String skill_gunboost_sniper_desc;

	public static String skill_gunboost_shotguns_name;
	public static String skill_gunboost_shotguns_desc;

	public static String skill_gunboost_melee_name;
	public static String skill_gunboost_melee_desc;

	public static String skill_gunboost_laserflame_name;
	public static String skill_gunboost_laserflame_desc;

	public static String skill_des_form;

	public static String level_format;
	/**
	 * fractionFormat with 3 and 10 gives "3/10". fractionKm with 1.5 and 5 gives "1.5/5(km)".
	 * metreFormat and metreFormat_2 differ only in wrapping: 250 gives "250(m)" versus "250m".
	 */
	public static String fractionFormat = "%s/%s";
	public static String fractionKm = "%s/%s(km)";
	public static String metreFormat = "%s(m)";
	public static String metreFormat_2 = "%sm";
	public static String percentage_display1;
	public static String percentage_display2;
	public static String quantity_format_string;
	public static String recruit_format;

	/**
	 * rank has built-in text, while rank_format and the max-rank strings start as null.
	 */
	public static String rank = "rank";
	public static String rank_format;
	public static String max_rank_header;
	public static String max_rank_content;
	/**
	 * The two %d placeholders are filled in order, so 1 and 3 give "dont die on me! (1/3)". Both
	 * arguments must be integers, and passing only one makes String.format throw
	 * MissingFormatArgumentException.
	 */
	public static String save_ass_title = "dont die on me! (%d/%d)";
	public static String bike_accel = "accel.";
	public static String bike_armor = "amr";
	public static String bike_ctrl = "ctrl";

	public static String locked_format;
	public static String credit_development_team;
	public static String credit_copyright;

	/**
	 * Seven time formats, all null until assigned.
	 */
	public static String time_format_1;
	public static String time_format_2;
	public static String time_format_3;
	public static String time_format_4;
	public static String time_format_5;
	public static String time_format_6;
	public static String time_format_7;
	public static String time_text;

	public static String daily_login_rewards = "daily login rewards";
	public static String daily_login_rewards_message = "return 7 days in a row for maximum rewards!";
	public static String ranking_rewards = "ranking rewards";
	public static String weekly_rewards = "weekly rewards";

	public static String option_language_setting_title;
	public static String option_language_setting_content;

	public static String google_sign_in_title;
	public static String google_sign_in_content;

	/**
	 * day_format needs an integer, so 3 gives "day 3". day_left and today_chances_2 use %s and
	 * accept any value, for example "days left: 2".
	 */
	public static String day_format = "day %d";
	public static String day_left = "days left: %s";
	public static String today_chances_2 = "chances %s";

	public static String share_game_title;
	public static String share_game_feed;
	/**
	 * Both targets take two %s values in order. goal_complete with 2 and 5 gives "target #2:
	 * complete 5 daily goals", and event_target_complete with 1 and "burgers" gives "target #1:
	 * burgers".
	 */
	public static String goal_complete = "target #%s: complete %s daily goals";
	public static String event_completed;
	public static String event_target_complete = "target #%s: %s";
	public static String event_target_zombie_brain;
	public static String event_kill_zombie;
	public static String event_collect_zombie_brain = "brains party";
	public static String event_collect_candy_halloween;
	public static String event_kill_pumpkin_zombie_halloween;
	public static String event_target_halloween_candy;
	public static String event_target_noel_candy;
	public static String event_target_burger = "burgers";
	public static String event_target_medicin = "vials";
	public static String event_next_target = "next target: %s";
	public static String event_progress_reward;
	public static String event_complete_header = "event complete!";
	/**
	 * With 4 and 900 this gives "you ranked #4 & you scored 900 points!". The & is a plain
	 * character.
	 */
	public static String event_complete_message = "you ranked #%s & you scored %s points!";
	public static String reset_level_title;
	public static String title_restore;
	public static String title_restore_warning;
	public static String title_continue;
	public static String title_continue_warning;
	public static String first_warning = "first warning!";
	/**
	 * A three-line message joined at compile time. Its text is fixed, unlike banned_title and
	 * banned_message, which start as null.
	 */
	public static String warning_message = "your account was flagged for attempting to\n"
			+ "exploit the game. repeated offenses will lead to\n"
			+ "a permanent ban.";
	public static String account_id = "account id:";
	public static String banned_title;
	public static String banned_message;
	public static String version = "version:";
	public static String updating = "updating...";
	public static String outofcash_header;
	public static String outofcash_content;

	public static String notenough_coins_header;
	public static String notenough_coins_content;
	public static String notenought_zombies_header;
	public static String notenought_zombies_content;

	public static String exit_confirmation_header;
	public static String exit_confirmation_content;

	public static String new_version_title;
	public static String new_version_message;

	/**
	 * Network messages, all null until assigned.
	 */
	public static String network_connection_error;
	public static String network_getting_data;
	public static String network_getting_friends;
	public static String network_not_found;
	public static String network_not_found1;
	public static String network_not_found2;
	public static String network_please_wait;
	public static String network_require_connection;
	public static String network_require_connection2;
	public static String network_take_awhile_to_get_data;
	public static String network_take_awhile_to_get_friend;
	public static String network_try_again;
	public static String network_turn_on_wifi_or_3g;
	public static String network_unable_to_connect;

	public static String friend_need_help_signin;
	public static String friend_need_help_signin_reward;
	public static String friend_need_help_title;
	public static String friend_need_more_invite;
	public static String friend_need_more_title;
	public static String friend_number;
	public static String friend_ready_in;
	public static String friend_room_title;
	public static String friend_room_unlock;

	/**
	 * These notification texts are built in and written in mixed case, unlike most of the
	 * lowercase strings in this class.
	 */
	public static String notf_energy_full = "Energy's refilled! Go get 'em, Tiger!";
	public static String notf_event_end = "Event has ended. Go check if you won!";
	public static String notf_new_day1 = "Today's rewards sent! Don't miss out!";
	public static String notf_new_day2 = "New goals started! Let's get to work!";
	public static String notf_new_day3 = "It's time for a happy-brains party!";
	public static String notf_new_day4 = "Hey! Zombies all seem to get starved!";
	public static String notification_repair_the_barriers;

	public static String subcrible_claim = "today cash claimed. you received";
	public static String save_ass_content_1;
	public static String save_ass_content_2;
	public static String save_ass_content_3 = "revive & boost your hero with these items?";
	public static String save_ass_content_4 = "oops! look like you\u2019re dead. make any in-app\npurchase to unlock 3 revive chances";
	public static String freecoin_video_ads1;
	public static String freecoin_video_ads2;
	public static String free_coin_video_ads_get_failed = "No video available";
	public static String free_coin_video_ads_get_successed = "Watch to get";
	/**
	 * Built-in status texts for the video offer, unlike freecoin_video_ads1 and
	 * freecoin_video_ads2, which start as null.
	 */
	public static String free_coin_video_ads_getting = "Getting Video";

	/**
	 * purchase_subcribe_des with 5 gives "x5 cash per day". purchase_subcribe_form starts with a
	 * space and uses %d, so 30 gives " (in 30 days)", and appending it leaves a gap before the
	 * bracket.
	 */
	public static String purchase_subcribe_des = "x%s cash per day";
	public static String purchase_subcribe_form = " (in %d days)";

	public static String go_premium = "go premium";

	public static String promotion_note;
	public static String promotion_bank_popup_header2;
	public static String promotion_bank_popup_header3;
	public static String promotion_bank_popup_header1;
	public static String promotion_bank_note;
	public static String promotion_gun_popup_header;
	public static String promotion_hero_popup_header;
	public static String promotion_on_sale;

	public static String firstpurchase_header;
	public static String firstpurchase_content = "receive a bonus package worth       100 for free";
	public static String firstpurchase_content2 = "remove all ads & unlock 3 revive chances";
	public static String title_new_unlocked;
	public static String change_graphic_mode_header1;
	public static String change_graphic_mode_content;
	public static String freestuff_earn_gold = "earn coin";
	public static String freestuff_rate_us;
	public static String freestuff_rate_us_des;

	public static String freestuff_tapjoy;
	public static String freestuff_tapjoy_des;

	public static String sponsored_videos_suggest;

	public static String freestuff_zensarel_des;

	public static String freestuff_zombie_age;
	public static String freestuff_zombie_age_des;
	public static String freestuff_install_to_receive;
	public static String freestuff_install_panda_run;
	public static String freestuff_install_panda_jump_season;
	public static String freestuff_install_ninja_revenge;
	public static String freestuff_install_mop;
	public static String freestuff_zensarel;
	public static String pack_best_value = "best value";

	public static String unlock;

	public static String bank_time_left;
	public static String free_cash_received;
	public static String free_cash_congrats;
	public static String free_cash_promotion_message = "do smthing to get more cash";
	public static String promotion_limited_offer;
	public static String luckyslot_hint;
	public static String luckyslot_free;
	public static String luckyslot_reward_header;
	public static String watch_video_double_coin = "Watch a short video to get x3 coin";
	public static String luckyslot_next_free_spin;
	public static String luckyslot_reward_cash;
	public static String luckyslot_reward_coin;
	public static String luckyslot_reward_item;

	/**
	 * Holds the same text as ZombieName_ZOMBIE_PLAYER_ID, but it is a separate field.
	 */
	public static String player = "player";

	public static String select_skin_gun_header = "Gun Outfits";
	public static String select_skin_header = "Hero Outfits";
	/**
	 * Uses %s, so the level can be passed as a number or as text: 10 gives "to use skin, you first
	 * need level 10!".
	 */
	public static String select_skin_limited_level = "to use skin, you first need level %s!";

	/**
	 * Builds the four arrays from the current values of the numbered tutorial and quote fields.
	 * Each element copies the reference its source field holds at call time, so a null source
	 * gives a null element, and later reassigning a source field leaves the array unchanged. Every
	 * call allocates fresh arrays and replaces the static references, so code holding an older
	 * array keeps the older contents.
	 */
	public static void createResArrays() {
		// Thirteen elements in suffix order, index 0 through 12. The trailing comma before the
		// brace is allowed in Java and adds no element.
		tutorial_text_part1 = new String[] { tutorial_text_part1_0,
				tutorial_text_part1_1, tutorial_text_part1_2,
				tutorial_text_part1_3, tutorial_text_part1_4,
				tutorial_text_part1_5, tutorial_text_part1_6,
				tutorial_text_part1_7, tutorial_text_part1_8,
				tutorial_text_part1_9, tutorial_text_part1_10,
				tutorial_text_part1_11, tutorial_text_part1_12, };

		// A fixed length of 2, filled by the two assignments that follow. A slot stays null only
		// if its source field is null.
		text_nicky_failed_quote_1 = new String[2];

		text_nicky_failed_quote_1[0] = text_nicky_failed_quote_1_0;

		text_nicky_failed_quote_1[1] = text_nicky_failed_quote_1_0;

		// Eight elements, indices 0 through 7, taken in the order listed from groups 1, 2, 4 and 6
		// rather than from group 2 alone.
		text_nicky_failed_quote_2 = new String[] { text_nicky_failed_quote_1_2,
				text_nicky_failed_quote_1_4, text_nicky_failed_quote_2_1,
				text_nicky_failed_quote_4_0, text_nicky_failed_quote_4_1,
				text_nicky_failed_quote_4_3, text_nicky_failed_quote_6_1,
				text_nicky_failed_quote_6_4, };

		// Seven elements, indices 0 through 6. This is the same sequence as
		// text_nicky_failed_quote_2 without text_nicky_failed_quote_4_0, so entries from position
		// 3 on sit one index lower than in that array.
		text_nicky_failed_quote_3 = new String[] { text_nicky_failed_quote_1_2,
				text_nicky_failed_quote_1_4, text_nicky_failed_quote_2_1,
				text_nicky_failed_quote_4_1, text_nicky_failed_quote_4_3,
				text_nicky_failed_quote_6_1, text_nicky_failed_quote_6_4, };

		// Nine elements, index 0 through 8, mapping each tutorial_text_part2_N field to index N.
		// This initializer has no trailing comma, which makes no difference to the result.
		tutorial_text_part2 = new String[] { tutorial_text_part2_0,
				tutorial_text_part2_1, tutorial_text_part2_2,
				tutorial_text_part2_3, tutorial_text_part2_4,
				tutorial_text_part2_5, tutorial_text_part2_6,
				tutorial_text_part2_7, tutorial_text_part2_8 };
	}

}
