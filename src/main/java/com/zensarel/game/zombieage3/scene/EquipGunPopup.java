/*
 * Lets the player place one gun into one of three inventory slots. setGun fills each GunSlot from
 * the inventory. A slot's plus or empty button moves the selection to that slot and previews the
 * new gun there with a minus button to undo it. The OK button then writes the gun into the
 * selected slot, saves and closes the popup. selectedIndex and okButton are shared by all slots,
 * so only one slot previews the gun at a time and OK is enabled only while one does. When
 * setStage(71) comes before onPause and the progress flags match, a guided tutorial limits input
 * to slot 1 and then to OK.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;
import org.andengine.util.color.Color;

public class EquipGunPopup extends PopupScene {

	/**
	 * Three slots created in initContent, indexed in step with the inventory's slot array.
	 */
	private GunSlot[] slots;
	private Gun gun;
	/**
	 * Slot chosen for the new gun, or -1 when none; setGun and a slot's minus button both reset it
	 * to -1.
	 */
	private int selectedIndex;
	private StateButton okButton;
	private boolean tutorialActive;
	/**
	 * Set through setStage. Only the value 71 lets onPause start the tutorial, and onPause then
	 * overwrites it with 17, so the tutorial runs once per setStage(71).
	 */
	private int stage;

	public EquipGunPopup() {
		super(54, false, 576 * RGame.SCALE_FACTOR,
				RES.equip_gun_header, RES.equip_gun_header.length());
	}

	@Override
	public void notifyShow(boolean isNextScene,
			Callback<Void> callback) {
		super.notifyShow(isNextScene, callback);
		
		// Focuses the first empty slot. The loop leaves index equal to slots.length only when
		// every slot holds a gun: slots [gun, null, gun] focus slot 1, while [gun, gun, gun] fall
		// back to slot 0.
		FocusManager focusManager = ControllerMapManager.getInstance().getMap(getSceneId());
		Gun[] equippedGuns = GameData.getInstance().getInventory().getSlots();
		int index = 0;
		for(index = 0; index < slots.length; index++) {
			if(equippedGuns[index] == null) {
				focusManager.focusObject(slots[index]);
				break;
			}
		}
		
		if(index >= slots.length)
			focusManager.focusObject(slots[0]);
	}
	
	@Override
	public void onPressed(PressableSprite pSprite) {
		// Presses are ignored while the dismiss button has any entity modifier running.
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (pSprite == dismissButton) {
			back();
		} else if (pSprite == okButton) {
			// The gun is equipped and saved before the level select scene's buttons are refreshed.
			GameData.getInstance().getInventory().equipGun(gun.getId(), selectedIndex);
			GameData.getInstance().getInventory().save();
			SceneManager.getSceneByClass(LevelSelectScene.class).refreshButtons();
			if(!GameData.getInstance().hasUnlockedC()) {
				EventTracking.onCompleteAllTutorial();
			}
			GameData.getInstance().getPlayerStats().setSlotEnabled(11, false);
			if(tutorialActive) {
				TutorialPointer.getInstance().getArrowSprite().clearEntityModifiers();
				TutorialPointer.getInstance().getArrowSprite().setVisible(false);
			}
			// Calls super.back() directly because this class's back() refuses to close while
			// dismissButton is disabled, as it is during the tutorial.
			super.back();
			if(tutorialActive) {
				// The upgrade tutorial is started only after this popup has closed.
				SceneManager.getSceneByClass(LevelSelectScene.class).showUpgradeTutorial(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		
		okButton.setVisible(true);
		
		tutorialActive = false;
		// The tutorial needs all four conditions: flag B set, sound on, flag C not set and stage
		// 71.
		if(GameData.getInstance().hasUnlockedB() && GameData.getInstance().isSoundOn()
				&& !GameData.getInstance().hasUnlockedC() && stage == 71) {
			tutorialActive = true;
		}
		if(tutorialActive) {
			// Only slot 1 stays usable. Controller focus is locked to it and the cancel button is
			// disabled, so back() also does nothing.
			slots[0].setEnabled(false);
			slots[2].setEnabled(false);
			slots[1].setEnabled(true);
			TutorialPointer.getInstance().showArrowAt(false, 
					90f, 
					false,
					slots[1].getWidth() / 2.0f - TutorialPointer.getInstance().getArrowWidth()/2.0f,
					slots[1].getHeight() / 2.0f - TutorialPointer.getInstance().getArrowHeight() - 30 * RGame.SCALE_FACTOR,
					slots[1]);
			TutorialPointer.getInstance().showFingerOnSprite(slots[1]);
			ControllerMapManager.getInstance().getMap(getSceneId()).setLockOwner(slots[1]);
			dismissButton.setEnabled(false);
		} else {
			slots[0].setEnabled(true);
			slots[2].setEnabled(true);
			slots[1].setEnabled(true);
			dismissButton.setEnabled(true);
		}
		
		// Any later onPause without a new setStage(71) takes the normal branch.
		stage = 17;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides and disables the buttons again, matching the state initContent leaves them in.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		
		okButton.setVisible(false);
	}

	@Override
	protected void initContent() {
		dismissButton = EntityHelper.createImageButtonShort(
				"b_cancel.png",
				"b_cancel_hold.png", panel, this, this);
		dismissButton.setPosition(panel.getWidth() / 2.0f 
				- dismissButton.getWidth() - 6 * RGame.SCALE_FACTOR, panel
				.getHeight()
				- 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() / 2.0f);

		okButton = setConfirmButton(EntityHelper.createImageButton(
				"b_okay.png", 
				"b_okay_hold.png", 
				"b_okay_disable.png",
				panel, this, this));
		okButton.setPosition(panel.getWidth() / 2.0f + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR
						- okButton.getHeight() / 2.0f);

		Text text = EntityHelper.createTextAutoSizeOn(RES.equip_gun_guide, FontManager.getFont("font50.fnt"), contentGroup);
		text.setColor(Color.BLACK);
		text.setX(panel.getWidth() / 2.0f - text.getWidth() / 2.0f);
		text.setY(65 * RGame.SCALE_FACTOR);
		
		float slotWidth = TextureCache.getRegion("basic_frame_4.png").getWidth();
		// Centers three slots separated by two gaps of 36 scaled units. At scale 1 with slotWidth
		// 150, the row is 3*150+72 = 522 wide, so leftX is half the panel width minus 261 and slot
		// i starts at leftX + i*186.
		float leftX = panel.getWidth() / 2.0f - (slotWidth * 3 + 72 * RGame.SCALE_FACTOR)/2.0f;
		
		slots = new GunSlot[3];
		for(int i = 0; i < slots.length; i++) {
			slots[i] = new GunSlot(i);
			slots[i].setPressedRegion(EntityHelper.loadRegion("basic_frame_hl.png"));
			// Each slot's vertical center is placed at 170 scaled units.
			slots[i].setPosition(leftX + i * (slotWidth+36*RGame.SCALE_FACTOR), 170*RGame.SCALE_FACTOR - slots[i].getHeight() * 0.5f);
			contentGroup.attachChild(slots[i]);
		}

		// Both buttons start hidden and disabled; onPause shows them.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		
		okButton.setVisible(false);
		okButton.setEnabled(false);
	}
	
	@Override
	public void back() {
		// Closing is allowed only while dismissButton is enabled. This blocks back() during the
		// tutorial and between onResume and onPause.
		if(dismissButton.isEnabled()) {
			super.back();
		}
	}
	
	/**
	 * Resets the popup for a new gun: it stores the gun, clears the selection, shows each slot as
	 * its inventory gun or as empty, and disables OK until a slot is picked. Returns this so the
	 * call can be chained with setStage.
	 */
	public EquipGunPopup setGun(Gun gun) {
		this.gun = gun;
		selectedIndex = -1;
		Gun[] equippedGuns = GameData.getInstance().getInventory().getSlots();
		for(int i = 0; i < slots.length; i++) {
			if(equippedGuns[i] != null) {				
				slots[i].showEquippable(equippedGuns[i]);
			} else {
				slots[i].showEmpty();
			}
		}
		
		okButton.setEnabled(false);
		
		return this;
	}

	/**
	 * One of the three frames. After any show method it displays an inventory gun with a plus
	 * button, the candidate gun with a minus button, or an empty frame with the empty button, and
	 * exactly one of the three buttons is visible.
	 */
	public class GunSlot extends PressableSprite {
		private int index;
		private RegionSprite icon;
		private Text levelText;
		private UncoloredSprite levelBadge;
		public StateButton plusButton;
		public StateButton minusButton;
		public StateButton emptyButton;
		
		public GunSlot(int pIndex) {
			super(0, 0, TextureCache.getRegion("basic_frame_3.png"), RGame.vbo);
			pressedScale = 1.0f;
			this.index = pIndex;
			icon = new RegionSprite(TextureCache.getRegion("w1.png"), RGame.vbo);
			attachChild(icon);
			icon.setPosition(3*RGame.SCALE_FACTOR, 3*RGame.SCALE_FACTOR);
			levelBadge = new UncoloredSprite(-3*RGame.SCALE_FACTOR, -3*RGame.SCALE_FACTOR, TextureCache.getRegion("level_frame.png"), RGame.vbo);
			attachChild(levelBadge);
			levelText = EntityHelper.createText("x10", 10, FontManager.getFont("font50.fnt"));
			levelText.setColor(Color.BLACK);
			levelBadge.attachChild(levelText);
			// Touches on the whole frame are routed through the popup scene.
			EquipGunPopup.this.registerTouchArea(this);
			// Pressing the frame itself forwards the press to whichever button is visible, checked
			// in plus, minus, empty order.
			setListener(new PressListener() {
				
				@Override
				public void onPressed(PressableSprite btn) {
					if(plusButton.isVisible()) {
						plusButton.getTitleText().onPressed(btn);
					} else if(minusButton.isVisible()) {
						minusButton.getTitleText().onPressed(btn);
					} else if(emptyButton.isVisible()) {
						emptyButton.getTitleText().onPressed(btn);
					}
				}
			});
			plusButton = EntityHelper.createImageButtonShort("b_plus.png", "b_plus_hold.png", this, EquipGunPopup.this, new PressListener() {
				
				@Override
				public void onPressed(PressableSprite btn) {
					// Before the selection moves, the previously selected slot is redrawn from the
					// inventory so it stops previewing the new gun.
					okButton.setEnabled(true);
					if(selectedIndex != -1) {						
						Gun[] equippedGuns = GameData.getInstance().getInventory().getSlots();
						Gun gun = equippedGuns[selectedIndex];
						if(gun == null) {
							slots[selectedIndex].showEmpty();
						} else {
							slots[selectedIndex].showEquippable(gun);
						}
					}
					selectedIndex = GunSlot.this.index;
					// gun here is the popup's field, the gun being equipped.
					showEquipped(gun);
				}
			});
			minusButton = EntityHelper.createImageButtonShort("b_minus.png", "b_minus_hold.png", this, EquipGunPopup.this, new PressListener() {
				
				@Override
				public void onPressed(PressableSprite buttonSprite) {
					selectedIndex = -1;
					okButton.setEnabled(false);
					Gun[] equippedGuns = GameData.getInstance().getInventory().getSlots();
					// index is this slot's own index, because selectedIndex has just been cleared.
					Gun gun = equippedGuns[index];
					if(gun == null) {
						GunSlot.this.showEmpty();
					} else {
						GunSlot.this.showEquippable(gun);
					}
				}
			});
			emptyButton = EntityHelper.createImageButtonShort("b_plus.png", "b_plus_hold.png", this, EquipGunPopup.this, new PressListener() {
				
				@Override
				public void onPressed(PressableSprite btn) {
					// Slot 0 is disabled only in tutorial mode, so this branch is the tutorial
					// step. It locks the choice by disabling this button, the minus button and the
					// slot, and it moves the pointer and controller focus to OK.
					if(index == 1 && !slots[0].isEnabled()) {
						btn.setEnabled(false);
						TutorialPointer.getInstance().showArrowAt(false, 
							90f, 
							false,
							okButton.getWidth() / 2.0f - TutorialPointer.getInstance().getArrowWidth()/2.0f,
							- TutorialPointer.getInstance().getArrowHeight() - 10 * RGame.SCALE_FACTOR,
							okButton);
						TutorialPointer.getInstance().showFingerOnSprite(okButton);
						ControllerMapManager.getInstance().getMap(EquipGunPopup.this.getSceneId()).setLockOwner(okButton);
						minusButton.setEnabled(false);
						GunSlot.this.setEnabled(false);
					} else {
						minusButton.setEnabled(true);
						GunSlot.this.setEnabled(true);
					}
					okButton.setEnabled(true);
					if(selectedIndex != -1) {						
						Gun[] equippedGuns = GameData.getInstance().getInventory().getSlots();
						Gun gun = equippedGuns[selectedIndex];
						if(gun == null) {
							slots[selectedIndex].showEmpty();
						} else {
							slots[selectedIndex].showEquippable(gun);
						}
					}
					selectedIndex = GunSlot.this.index;
					// The gun declared inside the if block above is out of scope here, so this is
					// the popup's field.
					showEquipped(gun);
				}
			});
			
			// Plus sits 7.5 scaled units in from the slot's bottom-right corner; minus and empty
			// share its position.
			plusButton.setPosition(getWidth() - plusButton.getWidth() - 7.5f * RGame.SCALE_FACTOR, getHeight() - plusButton.getHeight() - 7.5f * RGame.SCALE_FACTOR);
			emptyButton.setPosition(plusButton);
			minusButton.setPosition(plusButton);
		}
		
		/**
		 * Alpha changes are dropped, so the slot keeps its current alpha.
		 */
		@Override
		public void setAlpha(float pAlpha) {
			// do nothing
		}

		@Override
		public void applyPressedScale() {
			// plusButton is assigned late in the constructor, so calls that arrive before then are
			// ignored.
			if(plusButton == null) return;
			if(plusButton.isVisible()) {				
				plusButton.applyPressedScale();
			} else if(minusButton.isVisible()) {
				minusButton.applyPressedScale();
			} else if(emptyButton.isVisible()) {
				emptyButton.applyPressedScale();
			}
		}

		@Override
		public void applyNormalScale() {
			if(plusButton == null) return;
			if(plusButton.isVisible()) {				
				plusButton.applyNormalScale();
			} else if(minusButton.isVisible()) {
				minusButton.applyNormalScale();
			} else if(emptyButton.isVisible()) {
				emptyButton.applyNormalScale();
			}
		}

		@Override
		public void setEnabled(boolean enable) {
			// Enabling cascades to all three buttons, so disabling a slot also blocks its buttons.
			super.setEnabled(enable);
			plusButton.setEnabled(enable);
			minusButton.setEnabled(enable);
			emptyButton.setEnabled(enable);
		}
		
		/**
		 * Shows a gun already in this inventory slot on frame 2, with a plus button to replace it.
		 * A level of 5 becomes "lv. 5", centered in the badge.
		 */
		public void showEquippable(Gun equippedGun) {
			icon.setTextureRegion(TextureCache.getRegion(equippedGun.getShortName()));
			icon.setVisible(true);
			levelText.setText("lv. " + equippedGun.getLevel());
			MiscUtils.centerShape(levelText, levelBadge.getWidth(), levelBadge.getHeight());
			levelBadge.setVisible(true);
			plusButton.setVisible(true);
			minusButton.setVisible(false);
			emptyButton.setVisible(false);
			setTextureRegion(TextureCache.getRegion("basic_frame_2.png"));
		}
		
		/**
		 * Shows the candidate gun on frame 3, with a minus button to undo the choice.
		 */
		public void showEquipped(Gun equippedGun) {
			icon.setTextureRegion(TextureCache.getRegion(equippedGun.getShortName()));
			icon.setVisible(true);
			levelText.setText("lv. " + equippedGun.getLevel());
			MiscUtils.centerShape(levelText, levelBadge.getWidth(), levelBadge.getHeight());
			levelBadge.setVisible(true);
			plusButton.setVisible(false);
			emptyButton.setVisible(false);
			minusButton.setVisible(true);
			setTextureRegion(TextureCache.getRegion("basic_frame_3.png"));
		}
		
		/**
		 * Empty slot on frame 4, offering only the empty button.
		 */
		public void showEmpty() {
			levelBadge.setVisible(false);
			minusButton.setVisible(false);
			plusButton.setVisible(false);
			icon.setVisible(false);
			emptyButton.setVisible(true);
			setTextureRegion(TextureCache.getRegion("basic_frame_4.png"));
		}
	}
	
	public EquipGunPopup setStage(int stage) {
		this.stage = stage;
		return this;
	}
	
	@Override
	public FocusManager getFocusManager() {
		FocusManager fm = super.getFocusManager();
		// Inserts the three slots as the first group of section 0 for controller navigation.
		fm.getSection(0).insertGroup(0, 
				MappingList.create()
				.addItem(FocusTarget.createFocus(slots[0]))
				.addItem(FocusTarget.createFocus(slots[1]))
				.addItem(FocusTarget.createFocus(slots[2]))
				);
		
		return fm;
	}
	
}
