/*
 * Names the asset files the game loads, such as XML descriptors and .fnt font files, along with
 * size and ratio constants, RGB colours and a scale-mode enum. Classes that implement the
 * interface can use these names without qualifying them.
 */
package com.zensarel.game.zombieage3.data;

public interface ResourceNames {
	/**
	 * Fields declared in an interface are implicitly public, static and final, so the modifiers
	 * written here change nothing.
	 */
	public static final String CHAR8 = "char8.xml";
	public static final String GUNS = "guns.xml";
	public static final String SLOT_MACHINE = "slotmachine.xml";
	public static final String LUCKY_SLOT = "luckyslot.xml";
	/**
	 * The language, loading-tip and highlight names have no file extension, unlike the .xml and
	 * .fnt names.
	 */
	public static final String LANG_GUI_0 = "lang_gui_0";
	public static final String LANG_GUI_1 = "lang_gui_1";
	public static final String LANG_GUI_2 = "lang_gui_2";
	public static final String LOADING_TIP = "loading_tip";
	public static final String HIGH_LIGHT = "high_light";
	public static final String BUTTONS = "buttons.xml";
	public static final String FRAMES = "frames.xml";
	public static final String ICONS = "icons.xml";
	public static final String ICONS1 = "icons1.xml";
	public static final String ICONS2 = "icons2.xml";
	public static final String GROUNDS = "grounds.xml";
	public static final String GROUNDS_1 = "grounds_1.xml";
	public static final String MAP_WATER = "map_water.xml";

	public static final String FONT30 = "font30.fnt";
	public static final String FONT40 = "font40.fnt";
	public static final String FONT50 = "font50.fnt";
	public static final String FONT60 = "font60.fnt";
	public static final String FONT70 = "font70.fnt";
	public static final String FONT80 = "font80.fnt";

	public static final String SFONT40 = "sfont40.fnt";
	public static final String SFONT50 = "sfont50.fnt";
	public static final String SSFONT50 = "ssfont50.fnt";
	public static final String SFONT60 = "sfont60.fnt";
	public static final String SFONT80 = "sfont80.fnt";
	public static final String SSFONT80 = "ssfont80.fnt";
	public static final String CURRENCY50S = "currency50s.fnt";
	public static final String CURRENCY60 = "currency60.fnt";
	public static final String HELICOPTER = "helicopter.xml";
	/**
	 * A prefix, not a full name: a suffix must be appended to form a file name.
	 */
	public static final String MAP_STUFF_PREFIX = "map_stuff_";

	/**
	 * Plain float sizes; each name states its value, not where the value is used.
	 */
	public static final float SIZE_240 = 240f;
	public static final float SIZE_75 = 75f;
	public static final float SIZE_120 = 120f;
	public static final float RATIO_1_33 = 1.33f;
	/**
	 * Computed as 240 / 360 in float, about 0.667, unlike RATIO_1_33, which is written as a
	 * literal.
	 */
	public static final float RATIO_2_3 = 240f / 360f;

	public static final String ZOMBIE = "zombie.xml";
	public static final String ZOMBIE1 = "zombie1.xml";
	public static final String ZOMBIE2 = "zombie2.xml";
	public static final String ZOMBIE3 = "zombie3.xml";
	public static final String ZOMBIE4 = "zombie4.xml";
	public static final String ZOMBIE5 = "zombie5.xml";
	public static final String ZOMBIE6 = "zombie6.xml";
	public static final String ZOMBIE7 = "zombie7.xml";
	public static final String MINIMAP = "minimap.xml";
	public static final String EFFECT = "effect.xml";
	public static final String EFFECT2 = "effect2.xml";
	public static final String MAP_SCENE = "map_scene.xml";
	public static final String MAP_SCENE2 = "map_scene2.xml";

	public static final String CHAR = "char.xml";
	public static final String CHAR1 = "char1.xml";
	public static final String CHAR2 = "char2.xml";
	public static final String CHAR3 = "char3.xml";
	public static final String CHAR4 = "char4.xml";
	public static final String CHAR5 = "char5.xml";
	public static final String CHAR6 = "char6.xml";
	public static final String CHAR7 = "char7.xml";
	
	/**
	 * Colours are packed as 0xRRGGBB with no alpha byte.
	 */
	public static final int COLOR_BLACK = 0x000000;
	public static final int COLOR_RED = 0xff0000;
	public static final int COLOR_DARK_RED = 0x990000;
	public static final int COLOR_WHITE = 0xFFFFFF;

	/**
	 * A nested enum in an interface is implicitly public and static.
	 */
	public static enum ScaleMode {
		SKETCH,
		FIT_WIDTH,
		FIT_HEIGHT;
	}
}
