/*
 * Base for screens with a row of tab buttons along the header. Subclasses add tabs in createTabs
 * and content in createScene, and initContent always runs them in that order before sorting
 * children. Each tab stores its target scene id as its tag. Pressing a tab passes this scene's
 * result code on, records the departing scene in lastSceneId, prepares scenes 46, 47, 50 and 86
 * first, and shows the target while the static switching flag is up. getFocusManager adds a
 * controller section that lists the tabs and sets the current scene's tab as the pending focus.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.FocusTarget.FocusListener;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.BadgedButton;

import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;

public abstract class TabbedScene extends ButtonScene {
	/**
	 * Static, so shared by all tabbed scenes; set to the scene being left just before each tab
	 * switch.
	 */
	protected static int lastSceneId;

	/**
	 * True only while SceneManager.showScene runs from a tab press; also reset in both
	 * constructors.
	 */
	private static boolean switching;

	public static boolean isSwitching() {
		return switching;
	}

	protected Array<BadgedButton> tabs;
	/**
	 * Left edge for the next tab; tabs are laid side by side from 0, each one advancing this by
	 * its own width.
	 */
	private int nextTabX;

	public TabbedScene(int sceneId, ITextureRegion background) {
		super(sceneId, background);
		switching = false;
	}

	public TabbedScene(int id) {
		super(id);
		switching = false;
	}

	@Override
	protected final void initContent() {
		createTabs();

		createScene();

		sortChildren(true);
	}

	protected abstract void createTabs();

	protected abstract void createScene();

	/**
	 * Creates a tab that switches to sceneId when pressed. The tab for the current scene is
	 * disabled and given z-index 1 so it draws above its neighbours after initContent sorts the
	 * children. Each tab is centred vertically on headerHeight scaled.
	 */
	protected BadgedButton createTab(final String text, final String next_icon,
			final int sceneId) {
		if (tabs == null) {
			tabs = new Array<BadgedButton>();
		}

		BadgedButton tab = EntityHelper.createTwoStateButtonSprite(next_icon,
				next_icon, text, this, this, new PressListener() {

					@Override
					public void onPressed(PressableSprite btn) {
						// Pressing the tab of the scene already shown does nothing.
						if (sceneId == getSceneId()) {
							return;
						}

						BaseScene next = SceneManager.getScene(sceneId);
						// The result code is handed on so that the next scene's back navigation
						// goes where this scene's would have gone.
						next.setResultCode(getResultCode());
						lastSceneId = getSceneId();

						// update next scene
						if (sceneId == 46) {
							LevelSelectScene entity2 = SceneManager
									.getSceneByClass(LevelSelectScene.class);
							entity2.suggestGun(GameData.getInstance()
									.getInventory().getCurrentGun(), false);
						} else if (sceneId == 47) {
							ShopBoostsScene shopBoosts = SceneManager
									.getSceneByClass(ShopBoostsScene.class);
							shopBoosts.suggestItem(null);
						} else if (sceneId == 50) {
							TeamScene teamScene = SceneManager
									.getSceneByClass(TeamScene.class);
							teamScene.setCurrentItem(
									Gun.findGunById(GameData.getInstance()
											.getBonusCount()), false);
						} else if (sceneId == 86) {
							HelpScene shop = SceneManager
									.getSceneByClass(HelpScene.class);

							shop.selectItem(GameData.getInstance()
									.getItemCollection().getSelectedBike(),
									false);
						}

						switching = true;
						SceneManager.showScene(next);
						switching = false;
					}
				});
		tab.setTag(sceneId);
		tab.setPosition(nextTabX, headerHeight * RGame.SCALE_FACTOR
				- tab.getHeight() * 0.5f);

		if (sceneId == getSceneId()) {
			tab.setEnabled(false);
			tab.setZIndex(1);
		}

		nextTabX += tab.getWidth();

		tabs.add(tab);
		return tab;
	}

	/**
	 * Packs the visible tabs from x 0 and moves hidden ones to x -1000. For example, widths 100,
	 * 120 and 100 with the middle tab hidden give x 0, -1000 and 100.
	 */
	protected void layoutTabs() {
		float x = 0;

		for (int i = 0, n = tabs.size; i < n; i++) {
			BadgedButton tab = tabs.get(i);

			if (tab.isVisible()) {
				tab.setX(x);
				x += tab.getWidth();
			} else {
				tab.setX(-1000);
			}
		}
	}

	public void showHeaderText(Text text) {
		text.setVisible(true);
		updateHeaderText(text);
	}

	/**
	 * Centres the text vertically on the tab strip; called again after each text change since the
	 * height follows the text.
	 */
	public void updateHeaderText(Text text) {
		if (tabs != null && tabs.size > 0) {
			text.setY(tabs.get(0).getY() + (tabs.get(0).getHeight() - text.getHeight()) * 0.5f);
		}
	}

	/**
	 * Returns the first tab whose tag equals this scene's id, or null if none matches; createTab
	 * must have run first.
	 */
	protected BadgedButton findCurrentTab() {
		for (int i = 0, n = tabs.size; i < n; i++) {
			if (tabs.get(i).getTag() == getSceneId()) {
				return tabs.get(i);
			}
		}

		return null;
	}

	/**
	 * Adds a tab section only when there are at least two tabs. Its first entry has no object;
	 * entering it moves focus onto the current scene's tab.
	 */
	@Override
	public FocusManager getFocusManager() {
		final FocusManager focusManager = super.getFocusManager();

		// tab
		if (tabs == null || tabs.size <= 1) {
			return focusManager;
		}

		MappingList list = MappingList.create();

		// root
		list.addItem(FocusTarget.createFocus(null).setListener(
				new FocusListener() {

					@Override
					public void onEnter(Boolean forward, int keyCode) {
						int size = tabs.size;

						for (int i = 0; i < size; i++) {
							BadgedButton tab = tabs.get(i);

							if (tab.getTag() == getSceneId()) {
								focusManager.focusObject(tab);
								break;
							}
						}
					}

					@Override
					public void onExit() {
					}

					@Override
					public boolean isBlocked() {
						return false;
					}

					@Override
					public boolean canHandleKey(boolean isDown, int keyCode) {
						return false;
					}
				}));

		// tabs are here
		int size = tabs.size;
		for (int i = 0; i < size; i++) {
			final BadgedButton tab = tabs.get(i);

			FocusTarget focus = FocusTarget.createFocus(tabs.get(i))
					.setListener(new FocusListener() {

						@Override
						public void onEnter(Boolean forward, int keyCode) {
							// Entering a tab's target calls onPressed(tab) on what getTitleText
							// returns, so focus movement reaches the same press handling.
							tab.getTitleText().onPressed(tab);
						}

						@Override
						public void onExit() {
						}

						@Override
						public boolean isBlocked() {
							return false;
						}

						@Override
						public boolean canHandleKey(boolean isDown, int keyCode) {
							return false;
						}
					});

			list.addItem(focus);

			// The current scene's tab becomes the pending focus, so focus in this section starts
			// there.
			if (tab.getTag() == getSceneId()) {
				focusManager.setPendingFocus(focus);
			}
		}

		focusManager.addSection(MappingGroups.create().addGroup(list));
		return focusManager;
	}
}
