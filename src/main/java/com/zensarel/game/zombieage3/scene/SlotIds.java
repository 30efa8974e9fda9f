/*
 * Names seven int slot indices, 0 through 6.
 */
package com.zensarel.game.zombieage3.scene;

public interface SlotIds {

	int SLOT_0 = 0;
	int SLOT_1 = 1;
	int SLOT_2 = 2;
	int SLOT_3 = 3;
	int SLOT_4 = 4;
	int SLOT_5 = 5;
	int SLOT_6 = 6;

}
