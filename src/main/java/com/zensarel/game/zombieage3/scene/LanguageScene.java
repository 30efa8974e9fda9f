/*
 * Lets the player pick a game language from a grid of flag buttons and applies it after
 * confirmation. Each flag button carries its language index as its tag; pressing one stores that
 * language in selectedLanguage and moves the flag indicator onto it. notifyShow resets the
 * selection to the game's current language, and the select button either just closes the popup
 * when nothing changed or opens GraphicModeScene as a child whose callback applies the new
 * language. getFocusManager links the flags row by row and adds a controller section for the back
 * and confirm buttons. Back and select are active only between onPause and the next onResume.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.FocusTarget.FocusListener;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.util.call.Callback;

public class LanguageScene extends PopupScene
{
	/**
	 * Shared by the flag press handlers, notifyShow and the select handler; null is checked both
	 * in notifyShow and in the select callback.
	 */
	private Language selectedLanguage;
	private StateButton selectButton;
	private StateButton[] languageButtons;

	private RectangularShape flagIndicator;

	public LanguageScene()
	{
		super(80);
	}

	@Override
	protected void initContent()
	{
		panel = createPopupBackground();

		titleText = EntityHelper.createTextAutoSizeColored(RES.option_language_setting_title,
				FontManager.getFont("font80.fnt"), panel, 0);
		titleText.setY(12 * RGame.SCALE_FACTOR);

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		flagIndicator = EntityHelper.createSpriteOn("b_flag_selected", panel);

		Language[] ls = Language.values();

		final int length = ls.length;

		// Buttons are built in this order, not enum order. The loop indexes ts up to
		// Language.values().length and getFocusManager uses buttons 0 to 10, so the code runs only
		// with exactly eleven languages.
		Language[] ts = new Language[] { Language.EN, Language.FR, Language.DE, Language.ITA, Language.SP,
				Language.BR, Language.RU, Language.TH, Language.VI, Language.CN, Language.JP };

		languageButtons = new StateButton[length];

		for (int i = 0; i < length; i++)
		{
			StateButton l = EntityHelper.createImageButtonShort("b_lang_" + ts[i].getCode(),
					"b_lang_" + ts[i].getCode() + "_hold",
					panel, this, new PressListener()
					{

						@Override
						public void onPressed(PressableSprite pCaller)
						{
							// The tag set below holds the language index, so the pressed button
							// maps straight back to its language.
							selectedLanguage = Language.fromIndex(pCaller.getTag());
							moveFlagTo(pCaller);
						}
					});

			l.setPressedRegion(EntityHelper.loadRegion("b_lang_en.png"));

			l.setTag(ts[i].getIndex());
			languageButtons[i] = l;
		}

		final float HGAP = 30f * RGame.SCALE_FACTOR;
		final float VGAP = 15f * RGame.SCALE_FACTOR;
		final float startY = 90 * RGame.SCALE_FACTOR;

		final float w = languageButtons[0].getWidth();
		final float h = languageButtons[0].getHeight();

		float y = startY;
		float cDestX = 0;
		int destItem = 0;

		// lay the flags out in centered rows of four
		for (int i = 0; i < length;)
		{
			// With eleven buttons the rows hold 4, 4 and 3. The start x centers a full four-button
			// row, so the short last row starts at the same x and is not centered itself: panel
			// width 700 and button width 100 at scale 1 give (700 - (400 + 90)) / 2 = 105.
			destItem = Math.min(4, length - i);

			if (destItem > 0)
			{
				cDestX = (panel.getWidth() - (w * 4 + HGAP * 3)) * 0.5f;

				for (int j = 0; j < destItem; j++)
				{
					languageButtons[i + j].setPosition(cDestX, y);
					cDestX += w + HGAP;
				}

				i += 4;

				y += h + VGAP;
			}
		}

		dismissButton = EntityHelper.createImageButtonShort("b_back.png", "b_back_hold.png", panel, this, this);
		selectButton = setConfirmButton(EntityHelper.createImageButtonShort("b_select.png", "b_select_hold.png", panel,
				this, this));

		// Same bottom placement as the other popups: a 12-unit gap around the center, 30 units
		// above the bottom edge.
		selectButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - selectButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		selectButton.setVisible(false);
		selectButton.setEnabled(false);
	}

	private void moveFlagTo(RectangularShape s)
	{
		flagIndicator.setPosition(s);
	}

	@Override
	public void notifyShow(boolean slide, Callback<Void> callback)
	{
		selectedLanguage = RGame.getContext().getGameRef().getLanguage();
		// Button 0 keeps the indicator when the current language is null or matches no button's
		// tag.
		moveFlagTo(languageButtons[0]);
		StateButton btn = null;
		if (selectedLanguage != null)
		{
			for (int i = 0; i < languageButtons.length; i++)
			{
				if (selectedLanguage.getIndex() == languageButtons[i].getTag())
				{
					moveFlagTo(languageButtons[i]);
					btn = languageButtons[i];
					break;
				}
			}
		}
		super.notifyShow(slide, callback);
		// Focus moves only when a button matched, and only after the parent's notifyShow has run.
		if (btn != null)
		{
			ControllerMapManager.getInstance().getMap(this.getSceneId()).focusObject(btn);
		}
	}

	@Override
	public void back()
	{
		// Works only while the dismiss button is enabled, that is between onPause and onResume.
		if (dismissButton.isEnabled())
		{
			super.back();
		}
	}

	@Override
	public void onPressed(PressableSprite pCaller)
	{
		if (pCaller == dismissButton)
		{
			back();
		}
		else if (pCaller == selectButton)
		{
			// The same language just closes the popup; a different one goes through
			// GraphicModeScene as a child, whose first callback applies it and whose second
			// callback is null.
			if (RGame.getContext().getGameRef().getLanguage() != selectedLanguage)
			{
				GraphicModeScene s = SceneManager.getSceneByClass(GraphicModeScene.class);
				s.setTitle(RES.option_language_setting_title);
				s.setContent(RES.option_language_setting_content);
				s.setCallbacks(new Callback<Void>()
				{

					@Override
					public void onCallback(Void pCaller)
					{
						if (selectedLanguage != null)
						{
							RGame.getContext().getGameRef().setLanguage(selectedLanguage);
						}
					}
				}, null);

				s.showChildScene(this);
			}
			else
			{
				back();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		selectButton.setVisible(true);
		selectButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		selectButton.setVisible(false);
		selectButton.setEnabled(false);
	}

	@Override
	public FocusManager getFocusManager()
	{
		// One focus group per flag row, in layout order: buttons 0 to 3, 4 to 7 and 8 to 10, each
		// using nearest-item navigation.
		final FocusManager focusManager = FocusManager.create(this);

		MappingGroups map = focusManager.addSection(MappingGroups.create());

		final StateButton[] buttons = languageButtons;

		map.addGroup(MappingList.create().setUseNearest(true)
				.addItem(FocusTarget.createFocus(buttons[0])).addItem(FocusTarget.createFocus(buttons[1]))
				.addItem(FocusTarget.createFocus(buttons[2])).addItem(FocusTarget.createFocus(buttons[3])
						.setListener(new FocusListener()
				{
					@Override
					public void onExit()
					{
					}

					@Override
					public void onEnter(Boolean pCaller, int pMode)
					{
					}

					@Override
					public boolean isBlocked()
					{
						return false;
					}

					@Override
					public boolean canHandleKey(boolean pTouch, int pKey)
					{
						// From the last button of the first row, a touch-flagged MODE_DEFAULT key
						// jumps focus to button 4, the first of the next row; any other input
						// returns false and is left to the default handling.
						if (pTouch)
						{
							if (pKey == ControllerMapping.MODE_DEFAULT)
							{
								focusManager.focusObject(buttons[4]);
								return true;
							}
						}
						return false;
					}
				})));

		map.addGroup(MappingList.create().setUseNearest(true)
				.addItem(FocusTarget.createFocus(buttons[4]).setListener(new FocusListener()
				{
					@Override
					public void onExit()
					{
					}

					@Override
					public void onEnter(Boolean pCaller, int pMode)
					{
					}

					@Override
					public boolean isBlocked()
					{
						return false;
					}

					@Override
					public boolean canHandleKey(boolean pTouch, int pKey)
					{
						// Reverse link: a non-touch MODE_DEFAULT key on button 4 sends focus back
						// to button 3.
						if (!pTouch)
						{
							if (pKey == ControllerMapping.MODE_DEFAULT)
							{
								focusManager.focusObject(buttons[3]);
								return true;
							}
						}
						return false;
					}
				})).addItem(FocusTarget.createFocus(buttons[5])).addItem(FocusTarget.createFocus(buttons[6]))
				.addItem(FocusTarget.createFocus(buttons[7]).setListener(new FocusListener()
				{
					@Override
					public void onExit()
					{
					}

					@Override
					public void onEnter(Boolean pCaller, int pMode)
					{
					}

					@Override
					public boolean isBlocked()
					{
						return false;
					}

					@Override
					public boolean canHandleKey(boolean pTouch, int pKey)
					{
						// Links the end of the second row to button 8 the same way button 3 links
						// to button 4.
						if (pTouch)
						{
							if (pKey == ControllerMapping.MODE_DEFAULT)
							{
								focusManager.focusObject(buttons[8]);
								return true;
							}
						}
						return false;
					}
				})));

		map.addGroup(MappingList.create().setUseNearest(true)
				.addItem(FocusTarget.createFocus(buttons[8]).setListener(new FocusListener()
				{
					@Override
					public void onExit()
					{
					}

					@Override
					public void onEnter(Boolean pCaller, int pMode)
					{
					}

					@Override
					public boolean isBlocked()
					{
						return false;
					}

					@Override
					public boolean canHandleKey(boolean pTouch, int pKey)
					{
						// Mirror of the link at button 4: a non-touch MODE_DEFAULT key sends focus
						// back to button 7.
						if (!pTouch)
						{
							if (pKey == ControllerMapping.MODE_DEFAULT)
							{
								focusManager.focusObject(buttons[7]);
								return true;
							}
						}
						return false;
					}
				})).addItem(FocusTarget.createFocus(buttons[9])).addItem(FocusTarget.createFocus(buttons[10])));

		// Separate section only for MODE_DEFAULT sources, holding the dismiss button and the
		// inherited confirmButton.
		MappingGroups ctrl = focusManager.addSection(
				MappingGroups.create().setSourceType(ControllerMapping.MODE_DEFAULT));

		MappingList ctrlGroup = MappingList.create();
		ctrl.addGroup(ctrlGroup);

		ctrlGroup
				.addItem(FocusTarget.createFocus(dismissButton))
				.addItem(FocusTarget.createFocus(confirmButton));

		// Dismiss gets initial focus, and the manager is registered with ControllerMapManager
		// before it is returned.
		focusManager.setPendingObject(dismissButton);

		ControllerMapManager.getInstance().register(focusManager);

		return focusManager;
	}
}
