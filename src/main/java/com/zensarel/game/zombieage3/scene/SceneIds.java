/*
 * Defines integer ids that scene constructors pass to their superclass; for example, the free cash
 * offer popup uses 94, the reward popup 36 and hero detail 79. Because the interface extends
 * SceneLayer, any class that implements it also gets SceneLayer's members. Fields in an interface
 * are implicitly public, static and final, so the modifiers here only restate that. Each value
 * equals the number in its name, and the sequence skips some numbers such as 11, 19 and 24.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.scene.SceneLayer;

public interface SceneIds extends SceneLayer {

	final public static int SCENE_ID_10 = 10;
	final public static int SCENE_ID_12 = 12;
	final public static int SCENE_ID_13 = 13;
	final public static int SCENE_ID_14 = 14;
	final public static int SCENE_ID_15 = 15;
	final public static int SCENE_ID_16 = 16;
	final public static int SCENE_ID_17 = 17;
	final public static int SCENE_ID_18 = 18;
	final public static int SCENE_ID_20 = 20;
	final public static int SCENE_ID_21 = 21;
	final public static int SCENE_ID_22 = 22;
	final public static int SCENE_ID_23 = 23;
	final public static int SCENE_ID_25 = 25;
	final public static int SCENE_ID_26 = 26;
	final public static int SCENE_ID_27 = 27;
	final public static int SCENE_ID_28 = 28;
	final public static int SCENE_ID_29 = 29;
	final public static int SCENE_ID_30 = 30;
	final public static int SCENE_ID_31 = 31;
	final public static int SCENE_ID_33 = 33;
	final public static int SCENE_ID_34 = 34;
	/**
	 * Used by the free cash reward popup.
	 */
	final public static int SCENE_ID_36 = 36;
	final public static int SCENE_ID_38 = 38;
	final public static int SCENE_ID_39 = 39;
	final public static int SCENE_ID_40 = 40;
	final public static int SCENE_ID_43 = 43;
	final public static int SCENE_ID_44 = 44;
	final public static int SCENE_ID_45 = 45;
	final public static int SCENE_ID_46 = 46;
	final public static int SCENE_ID_47 = 47;
	final public static int SCENE_ID_48 = 48;
	final public static int SCENE_ID_49 = 49;
	final public static int SCENE_ID_50 = 50;
	final public static int SCENE_ID_51 = 51;
	final public static int SCENE_ID_53 = 53;
	final public static int SCENE_ID_54 = 54;
	final public static int SCENE_ID_55 = 55;
	final public static int SCENE_ID_56 = 56;
	final public static int SCENE_ID_57 = 57;
	final public static int SCENE_ID_58 = 58;
	final public static int SCENE_ID_59 = 59;
	final public static int SCENE_ID_60 = 60;
	final public static int SCENE_ID_61 = 61;
	final public static int SCENE_ID_62 = 62;
	final public static int SCENE_ID_63 = 63;
	final public static int SCENE_ID_64 = 64;
	final public static int SCENE_ID_65 = 65;
	final public static int SCENE_ID_66 = 66;
	final public static int SCENE_ID_67 = 67;
	final public static int SCENE_ID_68 = 68;
	final public static int SCENE_ID_69 = 69;
	final public static int SCENE_ID_71 = 71;
	final public static int SCENE_ID_72 = 72;
	final public static int SCENE_ID_73 = 73;
	final public static int SCENE_ID_74 = 74;
	final public static int SCENE_ID_75 = 75;
	final public static int SCENE_ID_76 = 76;
	final public static int SCENE_ID_77 = 77;
	final public static int SCENE_ID_78 = 78;
	/**
	 * Used by the hero detail popup.
	 */
	final public static int SCENE_ID_79 = 79;
	final public static int SCENE_ID_80 = 80;
	final public static int SCENE_ID_81 = 81;
	final public static int SCENE_ID_82 = 82;
	final public static int SCENE_ID_83 = 83;
	final public static int SCENE_ID_84 = 84;
	final public static int SCENE_ID_85 = 85;
	final public static int SCENE_ID_86 = 86;
	final public static int SCENE_ID_87 = 87;
	final public static int SCENE_ID_88 = 88;
	final public static int SCENE_ID_89 = 89;
	/**
	 * The _A names share their values with the _B names at the end of the list, so any comparison
	 * by id treats SCENE_ID_90_A and SCENE_ID_90_B as the same scene, and likewise the 91 pair.
	 */
	final public static int SCENE_ID_90_A = 90;
	final public static int SCENE_ID_91_A = 91;
	final public static int SCENE_ID_92 = 92;
	final public static int SCENE_ID_93 = 93;
	/**
	 * Used by the free cash offer popup.
	 */
	final public static int SCENE_ID_94 = 94;
	final public static int SCENE_ID_95 = 95;
	final public static int SCENE_ID_96 = 96;
	final public static int SCENE_ID_97 = 97;
	final public static int SCENE_ID_98 = 98;
	final public static int SCENE_ID_99 = 99;
	/**
	 * Same value as SCENE_ID_90_A, and the next line repeats SCENE_ID_91_A's value.
	 */
	final public static int SCENE_ID_90_B = 90;
	final public static int SCENE_ID_91_B = 91;
	
}
