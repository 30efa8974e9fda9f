/*
 * Runs the world-map screen: a layer over an animated day/night map holds one pressable marker per
 * mission point, plus a survival marker, a racing marker and a gift box, and panel buttons around
 * it open other scenes by id. Each time the scene is shown, notifyShow picks one of several
 * layouts (first run, first show after the tutorial, or normal). When no child scene is open it
 * then runs a chain of reward, promotion and sign-in popups, and most of these first check
 * hasChildScene. For controller navigation the markers sit on focusGrid, and focusRow and focusCol
 * are shared by moveFocus, setFocusCell and the listeners built in getFocusManager: a listener
 * records a starting cell, and focusController's onEnter scans from it. onManagedUpdate drives
 * day/night transitions, light flicker, gift-box and sale-badge polling and weather every frame,
 * while MapPoint formats its own label and selects its mission when pressed.
 */
package com.zensarel.game.zombieage3.scene;

import android.graphics.PointF;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.FocusTarget.FocusListener;
import com.zensarel.game.controller.mapping.Focusable;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.AttachableEntity;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.MainActivity;
import com.zensarel.game.zombieage3.data.FreeStuffData;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.dataparse.MissionData;
import com.zensarel.game.zombieage3.datasaver.FreeStuffGroup;
import com.zensarel.game.zombieage3.datasaver.TapjoyReward;
import com.zensarel.game.zombieage3.gui.CardSlot;
import com.zensarel.game.zombieage3.gui.CountBadge;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.map.MapInfo;
import com.zensarel.game.zombieage3.map.WeatherBatch;
import com.zensarel.game.zombieage3.pool.AchievementPopupPool;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.sprite.CoinRewardSprite;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.CoinRewardUtils;
import com.zensarel.game.zombieage3.utils.CloudSaveManager;
import com.zensarel.game.zombieage3.utils.GameEventManager;
import com.zensarel.game.zombieage3.utils.PromotionPopUpManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TaskRegistry;
import com.zensarel.game.zombieage3.utils.TimeUtils;
import com.zensarel.game.zombieage3.utils.WeatherManager;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;
import org.andengine.util.modifier.ease.EaseQuartIn;
import org.andengine.util.modifier.ease.EaseQuartOut;

public class MapScene extends ButtonScene
{
	/**
	 * One marker per MissionWorld mission point, in the same order, so index i here and points[i]
	 * there describe the same mission; updateMissionArrow, notifyShow and MapPoint.onPressed all
	 * rely on that pairing.
	 */
	private Array<MapPoint> missionPoints;
	private MapPoint survivalPoint, racingPoint;
	private CoinRewardSprite giftBox;
	private LayeredAnimatedSprite mapBackground;
	/**
	 * Kept equal to the negation of the last balance.RewardCalc.isEvenHour() result;
	 * onManagedUpdate plays a transition animation whenever the two stop matching.
	 */
	private boolean isNight;
	private Array<TextureSprite> lightSprites;
	/**
	 * Seconds until the next light toggle; it counts down only while isNight is false.
	 */
	private float lightFlickerTimer;
	private IEntity missionLayer;
	private Sprite saleBadge;
	/**
	 * The scene's own copy of the tutorial flag. It lags GameData's flag, so notifyShow can tell
	 * the first show after the tutorial mission and run the reveal sequence once.
	 */
	private boolean tutorialDone;
	private int lastEnergy;
	public final static String ALL_TAG = "ALL";
	/**
	 * The special ids are negative so they cannot clash with mission marker ids, which are indices
	 * starting at 0.
	 */
	public final static int SURVIVAL_POINT_ID = -1;
	public final static int NONE_POINT_ID = -2;
	public final static int UNUSED_POINT_ID = -3;
	public final static int RACING_POINT_ID = -4;
	/**
	 * Gates back(); it is cleared while tutorial text is on screen and set again when that step
	 * ends.
	 */
	private boolean canGoBack;
	private Sprite missionArrow;
	private boolean signInReminderShown;
	/**
	 * Static, so it is shared across instances; it stays true until the first full layout, which
	 * slides the panels in and bounces every marker.
	 */
	static boolean initialLayout = true;
	/**
	 * When set, the next clearChildScene reruns notifyShow without animation instead of only
	 * refreshing the equip badge.
	 */
	public static boolean pendingReshow;
	private Entity tutorialHand;
	private boolean googleSignedIn;
	/**
	 * Reset on every show; the first marker hop to finish flips it and places the mission arrow,
	 * and later hops only hide the arrow.
	 */
	private boolean checkFocusMission;
	private boolean skipIntro;
	private Rectangle buttonsBacking;
	private Focusable selectedPoint;
	private PointF[][] focusGrid;
	/**
	 * focusRow and focusCol are the controller cell in focusGrid; a column of -1 means "before
	 * column 0", so a rightward scan starts at column 0.
	 */
	private int focusRow;
	private int focusCol;
	/**
	 * Has no entity of its own and stands for the whole map in the controller mapping; its
	 * listener forwards keys to moveFocus.
	 */
	private FocusTarget focusController;
	private Sprite upgradeReadyIcon;
	private PressableSprite controllerButton, leaderboardButton, achievementButton;
	private CardSlot equipButton, goalsButton, achieveButton, casinoButton, eventButton, freeButton;
	/**
	 * Starts at -2 so the first half-second poll in onManagedUpdate runs 2.5 s after the scene
	 * starts updating.
	 */
	private float badgeTimer = -2.0f;

	/**
	 * Passes 17 and the bg_41.png region to ButtonScene; 17 is also the result code onPressed
	 * gives to every scene it opens.
	 */
	public MapScene()
	{
		super(17, TextureCache.getRegion("bg_41.png"));
	}

	/**
	 * Deselects all mission markers, the racing and survival markers and the gift box, so
	 * selectPoint can leave exactly one highlighted.
	 */
	private void hideMissionPoints()
	{
		for (int i = 0; i < missionPoints.size; i++)
		{
			MapPoint point = missionPoints.get(i);
			point.setSelected(false);
		}

		racingPoint.setSelected(false);
		survivalPoint.setSelected(false);
		giftBox.setSelected(false);
	}

	/**
	 * Plays a hop on a marker, with its label hidden. It starts 10*SCALE_FACTOR above its rest y
	 * and rises over 0.2 s to a random 30–50*SCALE_FACTOR above rest while squashing to 0.85 wide
	 * and 1.2 tall. It then falls back to rest while the scale passes through 1.2 wide and 0.8
	 * tall before returning to 1. Example with SCALE_FACTOR 1, rest y 300 and a roll of 40: y goes
	 * 290, then 260, then 300.
	 */
	private void bouncePoint(final MapPoint pMapPoint)
	{
		// Clearing first stops an earlier hop on the same marker from fighting this one over y and
		// scale.
		pMapPoint.clearEntityModifiers();
		pMapPoint.setLabelVisible(false);

		IEntityModifier[] modifiers = new IEntityModifier[2];

		float first = pMapPoint.getY() - RGame.SCALE_FACTOR * 10;
		float last = pMapPoint.getY();
		float middle = pMapPoint.getY() - MathUtils.random(30, 50) * RGame.SCALE_FACTOR;

		// The z-index is the marker's bottom edge, so markers lower on the map draw over those
		// above; the layout code sets the same value.
		pMapPoint.setZIndex((int) (last + pMapPoint.getHeight()));
		Logger.info("MapScene::effectMapPoint() - pMapPoint.getIdx() = ", pMapPoint.getPointId(), " zIndex = ", pMapPoint.getZIndex());
		setAlpha(1);
		clearEntityModifiers();
		// The pivot near the bottom centre keeps the marker's base in place while it squashes and
		// stretches.
		pMapPoint.setScaleCenter(pMapPoint.getWidth() * 0.5f, pMapPoint.getHeight() * 0.9f);
		modifiers[0] = new ParallelEntityModifier(new MoveYModifier(0.2f, first, middle, EaseQuadOut.getInstance()), new ScaleModifier(0.2f, 1, 0.85f, 1, 1.2f, EaseQuadOut.getInstance()));
		// The falling half lasts 0.4 s, because a parallel modifier ends when its longest child
		// ends and the scale sequence runs 0.25 + 0.15 s against the 0.2 s move.
		modifiers[1] = new ParallelEntityModifier(new MoveYModifier(0.2f, middle, last, EaseQuadIn.getInstance()), new SequenceEntityModifier(new ScaleModifier(0.25f, 0.85f, 1.2f, 1.2f, 0.8f, EaseQuadIn.getInstance()), new ScaleModifier(0.15f, 1.2f, 1, 0.8f, 1, EaseQuadOut.getInstance())));
		pMapPoint.registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener()
		{

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				pMapPoint.setLabelVisible(true);

				Logger.info("DCM: mCheckFocusMission = ", checkFocusMission);
				if (!checkFocusMission)
				{
					checkFocusMission = true;
					updateMissionArrow();
				}
				else
				{
					Logger.info("DCM: mMissionArrow.isVisible() = ", missionArrow.isVisible());
					if (missionArrow.isVisible())
					{
						missionArrow.clearEntityModifiers();
						missionArrow.setVisible(false);
					}
				}
			}
		}, modifiers));
	}

	/**
	 * Returns the marker whose anchor lies within 20*SCALE_FACTOR of a grid spot on both axes, or
	 * null for a null spot or no match. Mission markers are tried first, then racing, survival and
	 * the gift box, so the earliest wins on overlap. Hidden or non-focusable markers are skipped;
	 * for the gift box only isFocusable is checked.
	 */
	private Focusable findPointAt(PointF point)
	{
		Focusable found = null;

		if (point != null)
		{
			float TOUCH_RANGE = 20 * RGame.SCALE_FACTOR;
			float dx, dy;

			for (int i = 0; i < missionPoints.size; i++)
			{
				MapPoint mp = missionPoints.get(i);
				if (!mp.isFocusable() || !mp.isVisible())
				{
					continue;
				}

				// The anchor is the marker's bottom centre. Layout places each marker at spot.x -
				// width/2, spot.y - height, so a marker sitting on its MapInfo spot gives dx = dy
				// = 0.
				dx = point.x - (mp.getX() + mp.getWidth() * 0.5f);
				dy = point.y - (mp.getY() + mp.getHeight());

				if (Math.abs(dx) < TOUCH_RANGE && Math.abs(dy) < TOUCH_RANGE)
				{
					found = mp;
					break;
				}
			}

			if (found == null && racingPoint.isFocusable() && racingPoint.isVisible())
			{
				dx = point.x - (racingPoint.getX() + racingPoint.getWidth() * 0.5f);
				dy = point.y - (racingPoint.getY() + racingPoint.getHeight());

				if (Math.abs(dx) < TOUCH_RANGE && Math.abs(dy) < TOUCH_RANGE)
				{
					found = racingPoint;
				}
			}

			if (found == null && survivalPoint.isFocusable() && survivalPoint.isVisible())
			{
				dx = point.x - (survivalPoint.getX() + survivalPoint.getWidth() * 0.5f);
				dy = point.y - (survivalPoint.getY() + survivalPoint.getHeight());

				if (Math.abs(dx) < TOUCH_RANGE && Math.abs(dy) < TOUCH_RANGE)
				{
					found = survivalPoint;
				}
			}

			if (found == null && giftBox.isFocusable())
			{
				// The gift box is compared by its own x and y, with no width or height offset.
				dx = point.x - giftBox.getX();
				dy = point.y - giftBox.getY();

				if (Math.abs(dx) < TOUCH_RANGE && Math.abs(dy) < TOUCH_RANGE)
				{
					found = giftBox;
				}
			}
		}

		return found;
	}

	/**
	 * For players below level 3 who have finished the tutorial, it points a bobbing arrow at the
	 * mission with the lowest score; in every other case it hides the arrow. The arrow is hidden
	 * at once, placed after 1 s and shown 0.25 s later.
	 */
	private void updateMissionArrow()
	{
		if (GameData.getInstance().getLevel() < 3 && GameData.getInstance().isTutorialDone())
		{
			missionArrow.clearEntityModifiers();
			missionArrow.setVisible(false);
			missionArrow.registerEntityModifier(new DelayModifier(1, new IEntityModifierListener()
			{

				@Override
				public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity)
				{
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity)
				{
					MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();
					// The strict < keeps the first index on ties: scores 5, 2, 2 pick index 1.
					// Indexing missionPoints with it relies on both lists sharing order.
					int min = points[0].getScore();
					int index = 0;

					for (int i = 1; i < points.length; i++)
					{
						if (points[i].getScore() < min)
						{
							min = points[i].getScore();
							index = i;
						}
					}

					final MapPoint target = missionPoints.get(index);
					missionArrow.registerEntityModifier(new DelayModifier(0.25f, new IEntityModifierListener()
					{
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
						{
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
						{
							missionArrow.setVisible(true);
						}
					}));

					missionArrow.setRotation(90);
					// Centres the arrow over the marker with a 10*SCALE_FACTOR gap above the
					// marker's top edge.
					missionArrow.setPosition(target.getX() + target.getWidth() / 2 - missionArrow.getWidth() / 2, target.getY() - missionArrow.getHeight() - 10 * RGame.SCALE_FACTOR);

					float first = missionArrow.getY() - 15 * RGame.SCALE_FACTOR;
					// The bob spans 30*SCALE_FACTOR, from 15 above the placed y to 15 below it,
					// taking 0.4 s each way and looping forever (count -1).
					float last = 30 * RGame.SCALE_FACTOR + first;

					missionArrow.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.4f, first, last, EaseQuadIn.getInstance()), new MoveYModifier(0.4f, last, first, EaseQuadOut.getInstance())), -1));
				}
			}));
		}
		else
		{
			if (missionArrow.isVisible())
			{
				missionArrow.clearEntityModifiers();
				missionArrow.setVisible(false);
			}
		}
	}

	/**
	 * Counts card entries that are not completed, not installed and enabled, where enabled means
	 * kind 0 or carrying a quest; the free button shows the result as its badge.
	 */
	private int countUnfinishedMissions()
	{
		FreeStuffGroup group = GameData.getInstance().getPlayerProfile().getCardSaver();

		int count = 0;
		FreeStuffData child;

		for (int i = 0, size = group.childCount() - 1; i < size; i++)
		{
			child = (FreeStuffData) group.getChild(i);

			boolean enabled = child.getKind() == 0 || child.getQuest() != null;

			if (!child.isCompleted() && enabled && !child.isInstalled())
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Records a cell and hands focus to focusController, whose onEnter scans rightward from column
	 * col+1 of that row; passing -1 makes the scan start at column 0.
	 */
	private void setFocusCell(int row, int col)
	{
		focusRow = row;
		focusCol = col;
		ControllerMapManager.getInstance().getMap(getSceneId()).focusTarget(focusController);
	}

	/**
	 * Stores the marker that isBlocked will touch and moves the cell to it, so the next key
	 * continues from there.
	 */
	private void selectPoint(Focusable point, int row, int col)
	{
		hideMissionPoints();

		selectedPoint = point;
		point.setSelected(true);

		focusRow = row;
		focusCol = col;
	}

	/**
	 * Moves the controller selection from (row, col) to the nearest marker in the key's direction.
	 * With MODE_DEFAULT it scans along rows: incrementing looks right of col in row and row+1,
	 * then in row and row-1; decrementing looks left in row and row-1, then in row and row+1. Any
	 * other mode scans along columns in the same pattern. It returns true on a hit; on a miss it
	 * may hand focus to a panel button, and returns false.
	 */
	private boolean moveFocus(int row, int col, boolean incrementing, int direction)
	{
		boolean found = false;
		Focusable fp;

		// A MODE_FIRST decrement from the top row leaves the map for the rank button.
		if (direction == ControllerMapping.MODE_FIRST && row == 0 && !incrementing)
		{
			ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(rankButton);

			return false;
		}

		if (direction == ControllerMapping.MODE_DEFAULT)
		{
			if (incrementing)
			{
				// Example: from row 0, col -1 this checks row 0 columns 0–3 and then row 1 columns
				// 0–3, taking the first spot that findPointAt matches.
				for (int i = row, rows = Math.min(row + 2, focusGrid.length); !found && i < rows; i++)
				{
					for (int j = col + 1, columns = focusGrid[i].length; !found && j < columns; j++)
					{
						fp = findPointAt(focusGrid[i][j]);

						if (fp != null)
						{
							selectPoint(fp, i, j);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}

				for (int i = row, rows = Math.max(0, row - 1); !found && i >= rows; i--)
				{
					for (int j = col + 1, columns = focusGrid[i].length; !found && j < columns; j++)
					{
						fp = findPointAt(focusGrid[i][j]);

						if (fp != null)
						{
							selectPoint(fp, i, j);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}
			}
			else
			{
				// Columns are walked downward from col-1, so the nearest marker to the left is
				// found first.
				for (int i = row, rows = Math.max(0, row - 1); !found && i >= rows; i--)
				{
					for (int j = col - 1; !found && j >= 0; j--)
					{
						fp = findPointAt(focusGrid[i][j]);

						if (fp != null)
						{
							selectPoint(fp, i, j);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}

				for (int i = row, rows = Math.min(focusGrid.length, row + 2); !found && i < rows; i++)
				{
					for (int j = col - 1; !found && j >= 0; j--)
					{
						fp = findPointAt(focusGrid[i][j]);

						if (fp != null)
						{
							selectPoint(fp, i, j);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}
			}
		}
		else
		{
			if (incrementing)
			{
				// Column-wise scans look below the row in column col and col+1 first, then in col
				// and col-1.
				for (int i = col, columns = Math.min(focusGrid[row].length, col + 2); !found && i < columns; i++)
				{
					for (int j = row + 1, rows = focusGrid.length; !found && j < rows; j++)
					{
						fp = findPointAt(focusGrid[j][i]);

						if (fp != null)
						{
							selectPoint(fp, j, i);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}

				for (int i = col, columns = Math.max(0, col - 1); !found && i >= columns; i--)
				{
					for (int j = row + 1, rows = focusGrid.length; !found && j < rows; j++)
					{
						fp = findPointAt(focusGrid[j][i]);

						if (fp != null)
						{
							selectPoint(fp, j, i);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}
			}
			else
			{
				// An upward column scan looks above the row in col and col-1 first, then in col
				// and col+1.
				for (int i = col, columns = Math.max(0, col - 1); !found && i >= columns; i--)
				{
					for (int j = row - 1; !found && j >= 0; j--)
					{
						fp = findPointAt(focusGrid[j][i]);

						if (fp != null)
						{
							selectPoint(fp, j, i);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}

				for (int i = col, columns = Math.min(focusGrid[row].length, col + 2); !found && i < columns; i++)
				{
					for (int j = row - 1; !found && j >= 0; j--)
					{
						fp = findPointAt(focusGrid[j][i]);

						if (fp != null)
						{
							selectPoint(fp, j, i);
							found = true;
						}
					}

					if (found)
					{
						return true;
					}
				}
			}
		}

		// On a rightward miss, focus goes to the equip button at the far right, and the cell
		// resets to (0, -1) so re-entering the map starts from the top-left.
		if (direction == ControllerMapping.MODE_DEFAULT)
		{
			if (incrementing)
			{
				focusRow = 0;
				focusCol = -1;

				ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(equipButton);
			}
			else
			{
				// A leftward miss goes to the panel beside that band: row 2 goes to casino; row 1
				// goes to event when both free and event show (refreshEventButton has then moved
				// event down to the 195 row), otherwise achieve; row 0 goes to free, then event,
				// then goals.
				if (row == 2)
				{
					ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(casinoButton);
				}
				else if (row == 1)
				{
					boolean freeVisible = freeButton != null && freeButton.isVisible();
					boolean eventVisible = eventButton.isVisible();
					CardSlot target;

					if (freeVisible && eventVisible)
					{
						target = eventButton;
					}
					else
					{
						target = achieveButton;
					}

					ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(target);
				}
				else
				{
					boolean freeVisible = freeButton != null && freeButton.isVisible();
					boolean eventVisible = eventButton.isVisible();
					CardSlot target;

					if (freeVisible)
					{
						target = freeButton;
					}
					else if (eventVisible)
					{
						target = eventButton;
					}
					else
					{
						target = goalsButton;
					}

					ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(target);
				}
			}
		}
		else
		{
			// In column modes only a downward miss leaves the map; an upward miss returns false
			// and focus stays where it is.
			if (incrementing)
			{
				focusRow = 0;
				focusCol = -1;

				ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(equipButton);
			}
		}

		return false;
	}

	/**
	 * Opens the shared confirm scene with cancel and sign-in choices; the sign-in callback closes
	 * the dialog before asking the activity to sign in.
	 */
	private void showSignInReminder()
	{
		Logger.error("MapScene::showSignInReminder()");

		ConfirmScene cs = SceneManager.getSceneByClass(ConfirmScene.class);
		cs.setMessage(RES.google_sign_in_title, RES.google_sign_in_content, "b_cancel", "b_signin", new Callback<BaseScene>()
		{
			@Override
			public void onCallback(BaseScene scene)
			{
				scene.back();
				((GSActivity) RGame.getContext()).requestSignIn();
			}
		});

		cs.showChildSceneWithCallback(this, true, null);
	}

	/**
	 * Shows the event panel only when the event cannot restart and both tutorial flags are set. It
	 * badges the panel with the uncompleted quest count and picks the icon from the event quest's
	 * ammo and coin counts; unmatched pairs fall back to event_icon_1, or event_icon_3 under ammo
	 * count 42. It then arranges the event and free buttons, which share a slot.
	 */
	private void refreshEventButton()
	{
		GameEventManager eventManager = GameData.getInstance().getQuestManager().getRoot();
		boolean visible = !eventManager.canRestartEvent() && GameData.getInstance().isTutorialDone() && tutorialDone;

		eventButton.setVisible(visible);
		eventButton.setEnabled(visible);

		if (visible)
		{
			eventButton.setTabQuantity(eventManager.getUncompletedQuestCount());

			MissionData q = eventManager.getQuests();

			if (q.getAmmoCount() == 3)
			{
				if (q.getCoinCount() == 200)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_2.png"));
				}
				else if (q.getCoinCount() == 201)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_4.png"));
				}
				else if (q.getCoinCount() == 14)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_6.png"));
				}
				else if (q.getCoinCount() == 203)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_7.png"));
				}
				else if (q.getCoinCount() == 202)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_8.png"));
				}
				else if (q.getCoinCount() == 204)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_9.png"));
				}
				else
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_1.png"));
				}
			}
			else if (q.getAmmoCount() == 42)
			{
				if (q.getCoinCount() == 4)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_3.png"));
				}
				else if (q.getCoinCount() == 5)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_5.png"));
				}
				else if (q.getCoinCount() == 6)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_10.png"));
				}
				else
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_3.png"));
				}
			}
			else if (q.getAmmoCount() == 14)
			{
				if (q.getCoinCount() == 14)
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_6.png"));
				}
				else
				{
					eventButton.setFrameRegion(TextureCache.getRegion("event_icon_6.png"));
				}
			}
			else
			{
				eventButton.setFrameRegion(TextureCache.getRegion("event_icon_1.png"));
			}
		}

		float ratio = RGame.getContext().getDeviceSizeRatio();
		// Example: a ratio of 1.6 lies between 1.5 and 1.77, so moveEvent is false; event stays at
		// y 78 and free is hidden while event shows. At ratio 1.33 with a free button, event drops
		// to 195 and both show.
		boolean moveEvent = (ratio <= 1.5f || ratio > 1.77f) && freeButton != null;
		eventButton.setY(moveEvent ? 195 * RGame.SCALE_FACTOR : 78 * RGame.SCALE_FACTOR);

		if (freeButton != null)
		{
			freeButton.setEnabled(!visible || moveEvent);
			freeButton.setVisible(!visible || moveEvent);
		}

		// With no network the free button is hidden, so a visible event button goes back to the 78
		// slot.
		if (!MiscUtils.isNetworkAvailable(RGame.getContext()))
		{
			if (freeButton != null)
			{
				freeButton.setEnabled(false);
				freeButton.setVisible(false);
			}

			if (visible)
			{
				eventButton.setY(78 * RGame.SCALE_FACTOR);
			}
		}
	}

	/**
	 * Called each time the map is shown or reshown. It may divert to scene 56, sets day/night and
	 * the sale badge, then lays out markers and panels by tutorial state, sets focus and calls
	 * super. If no child scene has opened, it then runs the popup chain and refreshes every badge.
	 */
	@Override
	public void notifyShow(boolean animateIn, Callback<Void> callback)
	{
		// make sure tutorial hand hidden
		if (tutorialHand != null)
		{
			tutorialHand.setVisible(false);
		}

		// Re-arms the arrow logic, so the first marker hop of this show places the arrow again.
		checkFocusMission = false;

		if (PromotionPopUpManager.getInstance().isLastPlayWin())
		{
			if (missionArrow.isVisible())
			{
				missionArrow.clearEntityModifiers();
				missionArrow.setVisible(false);
			}
		}

		canGoBack = true;

		// When trophies are finished but not all done, it opens scene 56 tagged with this scene's
		// id and returns before any layout, super.notifyShow or popup.
		if (GameData.getInstance().getPlayerProfile().getTrophies().isAllFinished() && !GameData.getInstance().getPlayerProfile().getTrophies().isAllDone())
		{
			BaseScene profile = SceneManager.getScene(56);

			if (profile != null)
			{
				profile.setResultCode(getSceneId());
				SceneManager.showScene(profile);
			}

			return;
		}

		// Sets isNight to the negation of isEvenHour, the same rule onManagedUpdate keeps; the
		// flicker timer is seeded (10–15 s) only in the branch where isNight is false, the only
		// state in which lights flicker.
		if (!balance.RewardCalc.isEvenHour())
		{
			// day
			mapBackground.getAnimation(ALL_TAG).play("day");
			isNight = true;
		}
		else
		{
			// night
			mapBackground.getAnimation(ALL_TAG).play("night");
			isNight = false;
			lightFlickerTimer = MathUtils.random(10f, 15f);
		}

		// Every light starts switched on for each show; flicker toggles them afterwards.
		for (TextureSprite light : lightSprites)
		{
			light.active = true;
		}

		saleBadge.setVisible(false);

		// The badge is placed at the cash frame's right edge; after a 0.25 s wait it drops
		// 36*SCALE_FACTOR while fading in, and onManagedUpdate reverses this once the reward is
		// gone.
		if (GameData.getInstance().getPlayerProfile().getScoreSaver().hasPendingReward())
		{
			saleBadge.clearEntityModifiers();
			saleBadge.setPosition(cashFrame.getX() + cashFrame.getWidth() - saleBadge.getWidth() - RGame.SCALE_FACTOR * 7.5f, cashFrame.getY());
			saleBadge.setAlpha(0);
			saleBadge.setVisible(true);

			float sy = saleBadge.getY();
			saleBadge.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.25f), new ParallelEntityModifier(new MoveYModifier(0.25f, sy, sy + 36 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance()), new AlphaModifier(0.25f, 0, 1))));
		}

		boolean performIntroAnimation = true;

		Scene childScene = getChildScene();

		// When the map returns with a mission detail scene open, that child stays open and is
		// refreshed, achievement popups are hidden and the intro is skipped.
		if (childScene != null && childScene instanceof MissionDetailScene)
		{
			AchievementPopupPool pool = AchievementPopupPool.getInstance();
			if (pool != null)
			{
				pool.setPopupsVisible(false);
			}
			((MissionDetailScene) childScene).updateMissionStatus();

			performIntroAnimation = false;
		}

		if (performIntroAnimation)
		{
			AchievementPopupPool pool = AchievementPopupPool.getInstance();
			if (pool != null)
			{
				pool.setPopupsVisible(true);
			}
			// pendingReshow is cleared before clearChildScene, so the override does not call
			// notifyShow again from inside this call.
			MapScene.pendingReshow = false;
			clearChildScene();
		}

		skipIntro = false;

		int currentEnergy = 0;
		Logger.error("MapScene::onShow currentEnergy = ", currentEnergy, " LastEnergy = ", lastEnergy);
		lastEnergy = currentEnergy;

		optionsButton.clearEntityModifiers();
		// Captured before the branches, because focus and the controller lock at the end of this
		// method also depend on it.
		boolean firstTime = !GameData.getInstance().isTutorialDone();
		boolean safeToShowPromotion = false;
		// On the first run the loadout is reset on every show until the tutorial is done: gun 0
		// goes in slot 0, slots 1 and 2 are emptied, and the three starter items in bag entries 0,
		// 3 and 8 are equipped to quick slots 0–2.
		if (!GameData.getInstance().isTutorialDone())
		{
			// reset gun for first-time
			WeaponBag w = GameData.getInstance().getInventory();
			w.equipGun(0, 0);
			w.removeGunFromSlot(1);
			w.removeGunFromSlot(2);

			// reset items for first-time
			QuickSlots swa = GameData.getInstance().getItemBag();
			swa.getItem(0).setValue(GameData.getFirstStarterItemId());
			swa.getItem(3).setValue(GameData.getSecondStarterItemId());
			swa.getItem(8).setValue(GameData.getThirdStarterItemId());
			swa.equipItem(0, 0);
			swa.equipItem(3, 1);
			swa.equipItem(8, 2);

			// mission buttons
			MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

			for (int i = 0; i < points.length; i++)
			{
				missionPoints.get(i).setVisible(false);
			}

			survivalPoint.setVisible(false);
			racingPoint.setVisible(false);

			// panels
			achieveButton.setVisible(false);
			equipButton.setVisible(false);
			goalsButton.setVisible(false);
			casinoButton.setVisible(false);
			eventButton.setVisible(false);
			if (freeButton != null)
			{
				freeButton.setVisible(false);
			}

			// Only the first marker shows; mapType is 1-based, hence the -1 when indexing
			// MapInfo.points.
			missionPoints.get(0).setVisible(true);
			Mission mission = MissionWorld.getInstance().selectMission(0, points[0].getTargetScore());
			missionPoints.get(0).setIcon(TextureCache.getRegion(mission.getIconName()));
			missionPoints.get(0).setLabelText(RES.mission_tut_name);
			missionPoints.get(0).setPosition(MapInfo.points.get(points[0].mapType - 1).x - missionPoints.get(0).getWidth() / 2, MapInfo.points.get(points[0].mapType - 1).y - missionPoints.get(0).getHeight());
			bouncePoint(missionPoints.get(0));

			// The top buttons are disabled, so the tutorial marker is the only thing that can be
			// pressed.
			rankButton.setEnabled(false);
			cashFrame.setEnabled(false);
			optionsButton.setEnabled(false);

			if (shopButton != null)
			{
				shopButton.setEnabled(false);
			}

			showFirstMissionTutorial();

		}
		else if (!tutorialDone)
		{
			tutorialDone = true;
			MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

			for (int i = 0; i < points.length; i++)
			{
				Mission mission = MissionWorld.getInstance().getChapter(0).getQuest(points[i].getTargetScore());
				missionPoints.get(i).setIcon(TextureCache.getRegion(mission.getIconName()));
				missionPoints.get(i).setMissionInfo(points[i].getScore(), mission.getGoal());
				missionPoints.get(i).setPosition(MapInfo.points.get(points[i].mapType - 1).x - missionPoints.get(i).getWidth() / 2, MapInfo.points.get(points[i].mapType - 1).y - missionPoints.get(i).getHeight());
				missionPoints.get(i).setZIndex((int) (missionPoints.get(i).getY() + missionPoints.get(i).getHeight()));
				missionPoints.get(i).setVisible(false);
			}

			// Applies the bottom-edge z-indices just assigned.
			missionLayer.sortChildren();

			survivalPoint.setVisible(false);
			Mission mission = MissionWorld.getInstance().getFirstMission();
			survivalPoint.setMissionInfo(mission.getId(), mission.getGoal());
			survivalPoint.setMission(mission);

			racingPoint.setVisible(false);
			mission = MissionWorld.getInstance().getBonusMission();
			racingPoint.setMissionInfo(mission.getId(), mission.getGoal());
			racingPoint.setMission(mission);

			initialLayout = false;
			achieveButton.setVisible(false);
			equipButton.setVisible(false);
			goalsButton.setVisible(false);
			casinoButton.setVisible(false);
			eventButton.setVisible(false);
			if (freeButton != null)
			{
				freeButton.setVisible(false);
			}

			rankButton.setEnabled(false);
			cashFrame.setEnabled(false);
			optionsButton.setEnabled(false);

			if (shopButton != null)
			{
				shopButton.setEnabled(false);
			}

			final TutorialPointer pointer = TutorialPointer.getInstance();

			// Back is blocked until the second tutorial step finishes.
			canGoBack = false;

			pointer.showTextOffset(true, 0, RES.tutorial_text_part2[6], this, 3f, new TutorialPointer.Callback2()
			{

				@Override
				public void onFinished()
				{
					pointer.showDialogSimple(true, new TutorialPointer.Callback2()
					{

						@Override
						public void onFinished()
						{
							// Reveals every marker with a hop and clears its completed flag.
							// Panels slide in from off-screen over 0.25 s each: equip from the
							// right after 0.15 s, goals after 0.3 s, achieve, event and free after
							// 0.35 s, and casino after 0.4 s.
							canGoBack = true;

							MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

							for (int i = 0; i < points.length; i++)
							{
								missionPoints.get(i).setVisible(true);
								bouncePoint(missionPoints.get(i));
								points[i].completed = false;
							}

							survivalPoint.setVisible(true);
							bouncePoint(survivalPoint);

							racingPoint.setVisible(true);
							bouncePoint(racingPoint);

							achieveButton.setVisible(true);
							equipButton.setVisible(true);
							goalsButton.setVisible(true);
							casinoButton.setVisible(true);
							equipButton.setFrameRegion(TextureCache.getRegion("mc" + (GameData.getInstance().getBonusCount() + 1) + "_avatar.png"));
							goalsButton.setX(-goalsButton.getWidth() - 10 * RGame.SCALE_FACTOR);
							achieveButton.setX(-achieveButton.getWidth() - 10 * RGame.SCALE_FACTOR);
							casinoButton.setX(-casinoButton.getWidth() - 10 * RGame.SCALE_FACTOR);
							// Event and free start off-screen using casino's width and end right
							// of goals with a 17*SCALE_FACTOR gap.
							eventButton.setX(-casinoButton.getWidth() - 10 * RGame.SCALE_FACTOR);
							if (freeButton != null)
							{
								freeButton.setX(-casinoButton.getWidth() - 10 * RGame.SCALE_FACTOR);
							}

							equipButton.setX(RGame.CAMERA_WIDTH);

							refreshEventButton();

							equipButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.15f), new MoveXModifier(0.25f, equipButton.getX(), RGame.CAMERA_WIDTH - equipButton.getWidth() - 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
							goalsButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.3f), new MoveXModifier(0.25f, goalsButton.getX(), 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
							achieveButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.35000002f), new MoveXModifier(0.25f, achieveButton.getX(), 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
							eventButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.35000002f), new MoveXModifier(0.25f, eventButton.getX(), 20 * RGame.SCALE_FACTOR + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));

							if (freeButton != null)
							{
								freeButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.35000002f), new MoveXModifier(0.25f, freeButton.getX(), 20 * RGame.SCALE_FACTOR + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
							}

							casinoButton.registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener()
							{

								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
								{
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
								{
								}
							}, new DelayModifier(0.4f), new MoveXModifier(0.25f, casinoButton.getX(), 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));

							rankButton.setEnabled(true);
							cashFrame.setEnabled(true);
							optionsButton.setEnabled(true);

							if (shopButton != null)
							{
								shopButton.setEnabled(true);
							}
						}
					});
				}
			});
		}
		else if (!skipIntro)
		{
			// Normal show: a marker hops only if its point completed since the last show, or on
			// the initial layout; completed is then cleared so each completion hops once.
			MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

			for (int i = 0; i < points.length; i++)
			{
				Mission mission = MissionWorld.getInstance().getChapter(0).getQuest(points[i].getTargetScore());
				missionPoints.get(i).setIcon(TextureCache.getRegion(mission.getIconName()));
				missionPoints.get(i).setMissionInfo(points[i].getScore(), mission.getGoal());
				missionPoints.get(i).setPosition(MapInfo.points.get(points[i].mapType - 1).x - missionPoints.get(i).getWidth() / 2, MapInfo.points.get(points[i].mapType - 1).y - missionPoints.get(i).getHeight());
				missionPoints.get(i).setZIndex((int) (missionPoints.get(i).getY() + missionPoints.get(i).getHeight()));
				missionPoints.get(i).setVisible(true);

				if (points[i].completed || initialLayout)
				{
					bouncePoint(missionPoints.get(i));
				}

				points[i].completed = false;
			}

			missionLayer.sortChildren();

			survivalPoint.setVisible(true);
			Mission mission = MissionWorld.getInstance().getFirstMission();
			survivalPoint.setMissionInfo(mission.getId(), mission.getGoal());
			survivalPoint.setMission(mission);

			racingPoint.setVisible(true);
			mission = MissionWorld.getInstance().getBonusMission();
			racingPoint.setMissionInfo(mission.getId(), mission.getGoal());
			racingPoint.setMission(mission);

			if (initialLayout)
			{
				bouncePoint(survivalPoint);
				bouncePoint(racingPoint);
			}

			achieveButton.setVisible(true);
			equipButton.setVisible(true);
			goalsButton.setVisible(true);
			casinoButton.setVisible(true);
			eventButton.setVisible(true);

			// After the first normal show, panels are placed directly at their rest positions
			// instead of sliding.
			if (initialLayout) // intro
			{
				initialLayout = false;
				goalsButton.setX(-goalsButton.getWidth() - 10 * RGame.SCALE_FACTOR);
				achieveButton.setX(-achieveButton.getWidth() - 10 * RGame.SCALE_FACTOR);
				casinoButton.setX(-casinoButton.getWidth() - 10 * RGame.SCALE_FACTOR);
				eventButton.setX(-casinoButton.getWidth() - 10 * RGame.SCALE_FACTOR);
				if (freeButton != null)
				{
					freeButton.setX(-casinoButton.getWidth() - 10 * RGame.SCALE_FACTOR);
				}
				equipButton.setX(RGame.CAMERA_WIDTH);

				equipButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.15f), new MoveXModifier(0.25f, equipButton.getX(), RGame.CAMERA_WIDTH - equipButton.getWidth() - 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
				goalsButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.3f), new MoveXModifier(0.25f, goalsButton.getX(), 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
				achieveButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.35000002f), new MoveXModifier(0.25f, achieveButton.getX(), 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
				eventButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.35000002f), new MoveXModifier(0.25f, eventButton.getX(), 20 * RGame.SCALE_FACTOR + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));

				if (freeButton != null)
				{
					freeButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.35000002f), new MoveXModifier(0.25f, freeButton.getX(), 20 * RGame.SCALE_FACTOR + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
				}

				casinoButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.4f), new MoveXModifier(0.25f, casinoButton.getX(), 20 * RGame.SCALE_FACTOR, EaseQuartOut.getInstance())));
			}
			else
			{
				goalsButton.setX(20 * RGame.SCALE_FACTOR);
				achieveButton.setX(20 * RGame.SCALE_FACTOR);
				casinoButton.setX(20 * RGame.SCALE_FACTOR);
				eventButton.setX(goalsButton.getX() + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR);
				if (freeButton != null)
				{
					freeButton.setX(goalsButton.getX() + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR);
				}
				equipButton.setX(RGame.CAMERA_WIDTH - equipButton.getWidth() - 20 * RGame.SCALE_FACTOR);
			}

			rankButton.setEnabled(true);
			cashFrame.setEnabled(true);
			optionsButton.setEnabled(true);

			if (shopButton != null)
			{
				shopButton.setEnabled(true);
			}

			refreshEventButton();
			// Only this branch allows the promotion popup at the end of the method.
			safeToShowPromotion = true;
		}
		else
		{
			// Lays out everything visible but disabled and points the tutorial arrow at the shop
			// button. After two text steps it enables all controls, clears skipIntro and restarts
			// the mission arrow logic.
			tutorialDone = true;
			MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

			for (int i = 0; i < points.length; i++)
			{
				Mission mission = MissionWorld.getInstance().getChapter(0).getQuest(points[i].getTargetScore());
				missionPoints.get(i).setIcon(TextureCache.getRegion(mission.getIconName()));
				missionPoints.get(i).setMissionInfo(points[i].getScore(), mission.getGoal());
				missionPoints.get(i).setPosition(MapInfo.points.get(points[i].mapType - 1).x - missionPoints.get(i).getWidth() / 2, MapInfo.points.get(points[i].mapType - 1).y - missionPoints.get(i).getHeight());
				missionPoints.get(i).setZIndex((int) (missionPoints.get(i).getY() + missionPoints.get(i).getHeight()));
				missionPoints.get(i).setVisible(true);
				missionPoints.get(i).setEnabled(false);

				if (points[i].completed || initialLayout)
				{
					bouncePoint(missionPoints.get(i));
				}

				points[i].completed = false;
			}

			missionLayer.sortChildren();

			survivalPoint.setVisible(true);
			survivalPoint.setEnabled(false);
			Mission mission = MissionWorld.getInstance().getFirstMission();
			survivalPoint.setMissionInfo(mission.getId(), mission.getGoal());
			survivalPoint.setMission(mission);

			racingPoint.setVisible(true);
			racingPoint.setEnabled(false);
			mission = MissionWorld.getInstance().getBonusMission();
			racingPoint.setMissionInfo(mission.getId(), mission.getGoal());
			racingPoint.setMission(mission);

			achieveButton.setVisible(true);
			equipButton.setVisible(true);
			goalsButton.setVisible(true);
			casinoButton.setVisible(true);

			goalsButton.setX(20 * RGame.SCALE_FACTOR);
			achieveButton.setX(20 * RGame.SCALE_FACTOR);
			casinoButton.setX(20 * RGame.SCALE_FACTOR);
			eventButton.setX(goalsButton.getX() + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR);
			if (freeButton != null)
			{
				freeButton.setX(goalsButton.getX() + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR);
			}
			equipButton.setX(RGame.CAMERA_WIDTH - equipButton.getWidth() - 20 * RGame.SCALE_FACTOR);
			equipButton.setFrameRegion(TextureCache.getRegion("mc" + (GameData.getInstance().getBonusCount() + 1) + "_avatar.png"));

			refreshEventButton();

			achieveButton.setEnabled(false);
			equipButton.setEnabled(false);
			goalsButton.setEnabled(false);
			casinoButton.setEnabled(false);
			eventButton.setEnabled(false);
			if (freeButton != null)
			{
				freeButton.setEnabled(false);
			}
			rankButton.setEnabled(false);
			cashFrame.setEnabled(false);
			optionsButton.setEnabled(false);

			if (shopButton != null)
			{
				shopButton.setEnabled(false);
			}

			canGoBack = false;
			final TutorialPointer pointer = TutorialPointer.getInstance();

			pointer.showText(true, 0, RES.tutorial_text_part2[7], this);
			pointer.showArrowAt(false, -90, false, -50 * RGame.SCALE_FACTOR, 65 * RGame.SCALE_FACTOR, shopButton);

			if (missionArrow.isVisible())
			{
				missionArrow.clearEntityModifiers();
				missionArrow.setVisible(false);
			}

			// optionsButton's modifier serves as the timer: after 3.5 s the second text and the
			// shifted arrow appear, and 4 s later everything is enabled. The clear at the top of
			// the layout cancels a pending run when the scene is shown again.
			optionsButton.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3.5f), new DelayModifier(4f, new IEntityModifierListener()
			{

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
				{
					pointer.showArrowAt(false, -90, false, 20 * RGame.SCALE_FACTOR, 65 * RGame.SCALE_FACTOR, shopButton);
					pointer.showText(true, 0, RES.tutorial_text_part2[8], MapScene.this);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
				{
					pointer.showDialog(true);
					pointer.hide();
					canGoBack = true;

					MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

					for (int i = 0; i < points.length; i++)
					{
						missionPoints.get(i).setEnabled(true);
					}

					survivalPoint.setEnabled(true);
					racingPoint.setEnabled(true);
					achieveButton.setEnabled(true);
					equipButton.setEnabled(true);
					goalsButton.setEnabled(true);
					casinoButton.setEnabled(true);
					eventButton.setEnabled(true);
					if (freeButton != null)
					{
						freeButton.setEnabled(true);
					}
					rankButton.setEnabled(true);
					cashFrame.setEnabled(true);
					optionsButton.setEnabled(true);

					if (shopButton != null)
					{
						shopButton.setEnabled(true);
					}

					skipIntro = false;
					checkFocusMission = false;
					updateMissionArrow();
				}
			})));
		}

		// Equip settles 30*SCALE_FACTOR above the bottom edge on each show, against 20 at
		// creation.
		equipButton.setY(RGame.CAMERA_HEIGHT - equipButton.getHeight() - 30 * RGame.SCALE_FACTOR);

		AdManager.getInstance().hideBanner();

		// The three game-service buttons and their backing are hidden and disabled on every show.
		controllerButton.setVisible(false);
		leaderboardButton.setVisible(false);
		achievementButton.setVisible(false);

		controllerButton.setEnabled(false);
		leaderboardButton.setEnabled(false);
		achievementButton.setEnabled(false);
		buttonsBacking.setVisible(false);

		FocusManager focusManager = ControllerMapManager.getInstance().getMap(getSceneId());

		// On the first run there is no pending focus object, so the lock set at the end of this
		// method picks the marker; otherwise equip takes focus. Both are set before
		// super.notifyShow.
		focusManager.setPendingObject(firstTime ? null : equipButton);
		super.notifyShow(animateIn, callback);

		if (!hasChildScene() && !skipIntro)
		{
			Logger.info("MapScene::onShow() - mSignInReminder = ", signInReminderShown);

			// The reminder needs max score above 5, an ad level that differs from the play count,
			// a won last game and a 1-in-3 roll (random(0, 2) is inclusive). The flag is set once
			// the odds pass, even when already signed in, so at most one roll succeeds per scene
			// instance.
			if (tutorialDone && !signInReminderShown)
			{
				boolean isLastGameWon = PromotionPopUpManager.getInstance().isLastPlayWin();
				int lastPlayTimes = AdManager.getAdLevel();
				int playTime = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();

				int currentMapLevel = MissionWorld.getInstance().getMaxScore();

				Logger.info("MapScene::onShow() - lastPlayTimes = ", lastPlayTimes, " -- playTime = ", playTime, " -- isLastGameWon = ", isLastGameWon);

				if (currentMapLevel > 5 && lastPlayTimes != playTime && isLastGameWon && MathUtils.random(0, 2) == 0)
				{
					signInReminderShown = true;

					if (!((MainActivity) RGame.getContext()).isSignedIn())
					{
						showSignInReminder();
					}
				}
			}
		}

		// Each stage of this popup chain runs only while hasChildScene is false, so a dialog
		// opened by an earlier stage holds back most later ones.
		if (!hasChildScene() && GameData.getInstance().isTutorialDone() && !skipIntro)
		{
			if (!CloudSaveManager.getInstance().compareWithServer())
			{
				Logger.info("MapScene::onShow() - ", GameData.cashRewardShown, GameData.promotionShown);

				if (GameData.getInstance().isTutorialDone() && safeToShowPromotion)
				{
					GameData data = GameData.getInstance();
					int lastPlayTimes = AdManager.getAdLevel();
					int playTime = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();

					if (MissionManager.getInstance() != null && MissionManager.getInstance().getCurrentHandler() != null)
					{
						MissionManager.getInstance().getCurrentHandler().updateSpawnOffsets();
					}

					if (data != null)
					{
						// The daily-reward path runs when a cash reward or promotion has already
						// been shown (static GameData flags) or at level 2 or below; it sets
						// cashRewardShown, so later shows stay on this path.
						if (GameData.cashRewardShown || GameData.promotionShown || data.getLevel() <= 2)
						{
							GameData.cashRewardShown = true;

							int rewardIndex = data.getPlayerProfile().getQuests().getQuestSaver().checkDailyReward();
							if (rewardIndex >= 0)
							{
								SceneManager.getSceneByClass(DailyLoginScene.class).setData(rewardIndex).showChildScene(this);
							}
						}
						else
						{
							com.zensarel.game.zombieage3.data.Gun heroForPromotion = GameData.getInstance().getZombieCollection().getLastUnlockedHero();

							Gun unlockedGun = GameData.getInstance().getInventory().getLastUnlockedGun();

							if (heroForPromotion != null || unlockedGun != null)
							{
								// The hero wins ties: hero power 40 against gun power 40 opens the
								// hero scene, while gun power 50 opens the gun scene. With only
								// one present, that one is shown.
								if (heroForPromotion != null && (unlockedGun == null || heroForPromotion.getRequiredPower() >= unlockedGun.getRequiredPower()))
								{
									GameData.promotionShown = true;
									HeroPromotionScene promotion = SceneManager.getSceneByClass(HeroPromotionScene.class);
									promotion.setHero(heroForPromotion).showChildScene(this);
								}
								else if (unlockedGun != null)
								{
									GameData.promotionShown = true;
									NewGunScene gns = SceneManager.getSceneByClass(NewGunScene.class);
									gns.setData(unlockedGun).showChildScene(this);
								}
							}
						}

						if (!hasChildScene())
						{
							// The second argument is true when the ad level differs from the play
							// count.
							GameData.getInstance().getQuestManager().updateAll(this, lastPlayTimes != playTime);
						}
					}
				}

				Logger.info("MapScene::onShow() 1 - hasChildScene() ", hasChildScene());

				if (!hasChildScene())
				{
					PurchaseItem pckg = GameData.getInstance().getPlayerProfile().getScoreSaver().findFirstPurchasedPack();

					if (pckg != null)
					{
						SubscriptionClaimScene scene = SceneManager.getSceneByClass(SubscriptionClaimScene.class);
						scene.setReward(pckg).showChildScene(this);
					}
				}
			}

			Logger.info("MapScene::onShow() 2 - hasChildScene() ", hasChildScene());

			if (!hasChildScene())
			{
				// A reward's cash is consumed and shown each time the time saver returns a
				// non-null TapjoyReward.
				TapjoyReward reward = GameData.getInstance().getPlayerProfile().getTimeSaver();

				if (reward != null)
				{
					int cash = reward.consumeReward();
					Logger.error("MapScene::onShow() checkTapJoyCashes", cash);
					FreeCashRewardScene rs = SceneManager.getSceneByClass(FreeCashRewardScene.class);
					rs.showCashReward(cash, this);
				}

				Logger.info("MapScene::onShow() - safeToShowPromotion", safeToShowPromotion);
				Logger.info("MapScene::onShow() 3 - hasChildScene() ", hasChildScene());
				if (!hasChildScene() && safeToShowPromotion)
				{
					int lastPlayTimes = AdManager.getAdLevel();
					int playTime = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();
					Logger.info("MapScene::onShow() - mFullScreenAdsShown - playTime", playTime, "mLastPlayTimes", lastPlayTimes);
					// The promotion popup needs an ad level that differs from the play count and
					// ads allowed by AdManager.
					if (lastPlayTimes != playTime && AdManager.isAdsAllowed())
					{
						boolean result = PromotionPopUpManager.getInstance().showPromotionPopUp(this, playTime);
						Logger.info("MapScene::onShow() - showPromotion", result);
					}
				}
			}
		}

		// Badges refresh on every show, whatever branch ran; equip's badge adds unequipped guns to
		// upgradable collection entries.
		casinoButton.setTabQuantity(GameData.getInstance().getPlayerProfile().getProgressSaver().getCoinRewardCount());
		achieveButton.setTabQuantity(GameData.getInstance().getPlayerProfile().getAchievements().getTotalUnlocked());
		goalsButton.setTabQuantity(GameData.getInstance().getPlayerProfile().getQuests().countUnclaimedQuests());
		equipButton.setTabQuantity(GameData.getInstance().getInventory().countUnequippedGuns() + GameData.getInstance().getZombieCollection().countUpgradable());
		if (freeButton != null)
		{
			freeButton.setTabQuantity(countUnfinishedMissions());
		}

		upgradeReadyIcon.setVisible(GameData.getInstance().getInventory().hasEquippableGun() || GameData.getInstance().getZombieCollection().hasAvailableFusion());
		// The avatar file is built from bonusCount + 1, so a count of 0 loads mc1_avatar.png.
		equipButton.setFrameRegion(TextureCache.getRegion("mc" + (GameData.getInstance().getBonusCount() + 1) + "_avatar.png"));

		AdManager.refreshAdLevel();

		WeatherManager.getInstance().tick();
		GameData.getInstance().getPlayerProfile().getAchievements().trySync();

		// On the first run, controller focus is locked to the tutorial marker; otherwise the lock
		// is released.
		ControllerMapManager.getInstance().getMap(getSceneId()).setLockOwner(firstTime ? missionPoints.get(0) : null);
	}

	/**
	 * Presses are ignored while equipButton still has modifiers, which covers its slide-in. Each
	 * panel opens its scene by id with result code 17; anything else falls through to ButtonScene.
	 */
	@Override
	public void onPressed(PressableSprite button)
	{
		if (equipButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (button == equipButton)
		{
			TeamScene teamScene = SceneManager.getSceneByClass(TeamScene.class);
			// Opens the team scene on the item found for the current bonus count.
			teamScene.setCurrentItem(com.zensarel.game.zombieage3.data.Gun.findGunById(GameData.getInstance().getBonusCount()), false).setResultCode(17);
			SceneManager.showScene(teamScene);
		}
		else if (button == goalsButton)
		{
			SceneManager.getScene(25).setResultCode(17);
			SceneManager.showSceneById(25);
		}
		else if (button == eventButton)
		{
			GameEventManager eventManager = GameData.getInstance().getQuestManager().getRoot();
			// The event scene opens only while the event is running, that is, while
			// canRestartEvent is false.
			if (eventManager != null && !eventManager.canRestartEvent())
			{
				SceneManager.getScene(60).setResultCode(17);
				SceneManager.showSceneById(60);
			}
		}
		else if (button == achieveButton)
		{
			SceneManager.getScene(49).setResultCode(17);
			SceneManager.showSceneById(49);
		}
		else if (button == freeButton)
		{
			SceneManager.getScene(39).setResultCode(17);
			SceneManager.showSceneById(39);
		}
		else if (button == casinoButton)
		{
			SceneManager.getScene(18).setResultCode(17);
			SceneManager.showSceneById(18);
		}
		else
		{
			super.onPressed(button);
		}
	}

	public void onQuestProgress(Quest3 quest)
	{
		// Lets the gift box show the quest's pending effect and syncs the casino badge with the
		// coin reward count.
		giftBox.showPendingEffect(quest);
		casinoButton.setTabQuantity(GameData.getInstance().getPlayerProfile().getProgressSaver().getCoinRewardCount());
	}

	public void clearGoalsBadge()
	{
		goalsButton.setTabQuantity(0);
	}

	/**
	 * Redoes the normal-branch marker layout without rerunning notifyShow's popups; it hops only
	 * completed markers, or all of them on the initial layout.
	 */
	public void refreshMissionPoints()
	{
		MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

		for (int i = 0; i < points.length; i++)
		{
			Mission mission = MissionWorld.getInstance().getChapter(0).getQuest(points[i].getTargetScore());
			missionPoints.get(i).setIcon(TextureCache.getRegion(mission.getIconName()));
			missionPoints.get(i).setMissionInfo(points[i].getScore(), mission.getGoal());
			missionPoints.get(i).setPosition(MapInfo.points.get(points[i].mapType - 1).x - missionPoints.get(i).getWidth() / 2, MapInfo.points.get(points[i].mapType - 1).y - missionPoints.get(i).getHeight());
			missionPoints.get(i).setZIndex((int) (missionPoints.get(i).getY() + missionPoints.get(i).getHeight()));
			Logger.info("MapScene::refeshMapPoint() - i = ", i, " zIndex = ", missionPoints.get(i).getZIndex());
			missionPoints.get(i).setVisible(true);
			if (points[i].completed || initialLayout)
			{
				bouncePoint(missionPoints.get(i));
			}
			points[i].completed = false;
		}

		survivalPoint.setVisible(true);
		Mission mission = MissionWorld.getInstance().getFirstMission();
		survivalPoint.setMissionInfo(mission.getId(), mission.getGoal());
		survivalPoint.setMission(mission);

		racingPoint.setVisible(true);
		mission = MissionWorld.getInstance().getBonusMission();
		racingPoint.setMissionInfo(mission.getId(), mission.getGoal());
		racingPoint.setMission(mission);

		if (initialLayout)
		{
			bouncePoint(survivalPoint);
			bouncePoint(racingPoint);
		}

		missionLayer.sortChildren();
	}

	/**
	 * Does nothing while a child scene is open. It uses the finger when initContent created one
	 * (tutorial incomplete at creation); otherwise it puts the pointer arrow over the first
	 * marker, then focuses that marker for controllers.
	 */
	public void showFirstMissionTutorial()
	{
		if (hasChildScene())
		{
			return;
		}

		TutorialPointer pointer = TutorialPointer.getInstance();

		canGoBack = false;
		pointer.showText(true, 0, RES.tutorial_text_part2[0], this);

		MapPoint point = missionPoints.get(0);

		if (tutorialHand != null)
		{
			tutorialHand.setVisible(true);
			tutorialHand.setPosition(point.getX() + 110 * RGame.SCALE_FACTOR, point.getY() + 100 * RGame.SCALE_FACTOR);
		}
		else
		{
			pointer.showArrowAt(false, 90, false, point.getX() + point.getWidth() / 2 - TutorialPointer.getInstance().getArrowWidth() / 2, point.getY() - TutorialPointer.getInstance().getArrowHeight() - 10 * RGame.SCALE_FACTOR, point.getParent());
		}

		ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(missionPoints.get(0));
	}

	/**
	 * Builds the scene once: the map, weather, markers, panels, gift box, badge, polling timers
	 * and game-service buttons, and finally the controller grid from MapInfo and gift-box spots.
	 */
	@Override
	protected void initContent()
	{
		missionPoints = new Array<MapPoint>();
		missionLayer = new Entity();

		AttachableEntity wrapper = new AttachableEntity();

		attachChild(wrapper);

		// The wrapper, holding weather and markers, sits behind the scene's other children at z
		// -10.
		wrapper.setZIndex(-10);

		attachChild(mapBackground = new LayeredAnimatedSprite(new SortingSprite(wrapper, TextureCache.getRegion("bg_41.png"), RGame.vbo)));
		mapBackground.setZIndex(-10);
		SimpleSprite ss2 = (SimpleSprite) SpriteCache.getCached("gfx/game/map.json");
		mapBackground.initFromData(ss2, null);
		mapBackground.setScale(1.1113281f);
		// The map is treated as centre-anchored (missionLayer subtracts half its scaled size), so
		// this puts its right and bottom edges on the camera's right and bottom edges.
		mapBackground.setPosition(RGame.CAMERA_WIDTH - mapBackground.getWidth() * mapBackground.getScaleX() / 2, RGame.CAMERA_HEIGHT - mapBackground.getHeight() * mapBackground.getScaleY() / 2);

		lightSprites = new Array<TextureSprite>();
		lightSprites.add(mapBackground.findSprite("light7"));
		lightSprites.add(mapBackground.findSprite("light6"));
		lightSprites.add(mapBackground.findSprite("light5"));

		WeatherBatch map = new WeatherBatch(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT + 100 * RGame.SCALE_FACTOR);
		WeatherManager.getInstance().setMap(map);
		wrapper.attachChild(map);

		wrapper.attachChild(missionLayer);

		float width = mapBackground.getWidth() * mapBackground.getScaleX();
		float height = mapBackground.getHeight() * mapBackground.getScaleY();

		// missionLayer's origin is the map's top-left corner, so MapInfo spots are map
		// coordinates.
		missionLayer.setPosition(mapBackground.getX() - width * 0.5f, mapBackground.getY() - height * 0.5f);

		MissionWorld.MissionPoint[] points = MissionWorld.getInstance().getMissionPoints();

		// Marker ids equal their index, which MapPoint.onPressed uses to index back into
		// getMissionPoints.
		for (int i = 0; i < points.length; i++)
		{
			MapPoint mp = new MapPoint(i, TextureCache.getRegion("mission_time_attack.png"), RGame.vbo);
			missionLayer.attachChild(mp);
			registerTouchArea(mp);
			missionPoints.add(mp);
		}

		missionArrow = EntityHelper.createSpriteOn("tut_arrow", missionLayer);
		// z 1000 keeps the arrow above every marker, whose z is its bottom y.
		missionArrow.setZIndex(1000);
		missionArrow.setScale(0.85f);

		survivalPoint = new MapPoint(SURVIVAL_POINT_ID, TextureCache.getRegion("mission_time_attack.png"), RGame.vbo);
		missionLayer.attachChild(survivalPoint);
		registerTouchArea(survivalPoint);
		survivalPoint.setPosition(MapInfo.finalPoint.x - survivalPoint.getWidth() / 2, MapInfo.finalPoint.y - survivalPoint.getHeight());
		survivalPoint.setIcon(TextureCache.getRegion("mission_survival.png"));
		survivalPoint.setZIndex((int) (survivalPoint.getY() + survivalPoint.getHeight()));

		// The finger exists only if the tutorial was incomplete when the scene was built;
		// otherwise showFirstMissionTutorial falls back to the pointer arrow.
		if (!GameData.getInstance().isTutorialDone())
		{
			tutorialHand = TutorialPointer.createFinger(missionLayer);
		}
		else
		{
			tutorialHand = null;
		}

		racingPoint = new MapPoint(RACING_POINT_ID, TextureCache.getRegion("mission_time_attack.png"), RGame.vbo);
		missionLayer.attachChild(racingPoint);
		registerTouchArea(racingPoint);
		// The racing marker sits on MapInfo.points index 3, which is also grid cell (0, 1).
		racingPoint.setPosition(MapInfo.points.get(3).x - racingPoint.getWidth() / 2, MapInfo.points.get(3).y - racingPoint.getHeight());
		racingPoint.setIcon(TextureCache.getRegion("mission_racing.png"));
		racingPoint.setZIndex((int) (racingPoint.getY() + racingPoint.getHeight()));

		setTouchAreaBindingOnActionDownEnabled(true);

		SizedFont stateButtonFont = FontManager.getFont("font40.fnt");

		equipButton = EntityHelper.createPanelButtonShort("b_equip2.png", "b_equip2_hold.png", this, this, this);
		equipButton.setPosition(RGame.CAMERA_WIDTH - equipButton.getWidth() - 20 * RGame.SCALE_FACTOR, RGame.CAMERA_HEIGHT - equipButton.getHeight() - 20 * RGame.SCALE_FACTOR);
		equipButton.setZIndex(100);
		// The count badge sits near the button's top-right corner.
		equipButton.attachTab(equipButton.getWidth() - 33 * RGame.SCALE_FACTOR * 0.5f - 4 * RGame.SCALE_FACTOR, -33 * RGame.SCALE_FACTOR * 0.5f + 90 * RGame.SCALE_FACTOR, CountBadge.create("notification.png", stateButtonFont, 0, null));
		equipButton.attachSprite(3 * RGame.SCALE_FACTOR, 3 * RGame.SCALE_FACTOR, new RegionSprite(TextureCache.getRegion("mc1_avatar.png"), RGame.vbo));

		upgradeReadyIcon = EntityHelper.createSpriteOn("i_upgrade_ready.png", equipButton);
		// The upgrade icon hangs half outside equip's top-right corner.
		upgradeReadyIcon.setPosition(equipButton.getWidth() - upgradeReadyIcon.getWidth() * 0.5f - 5 * RGame.SCALE_FACTOR, -upgradeReadyIcon.getHeight() * 0.5f);

		float first = upgradeReadyIcon.getY();
		float last = first - 9 * RGame.SCALE_FACTOR;
		float middle = upgradeReadyIcon.getY() - MathUtils.random(30, 50) * RGame.SCALE_FACTOR;

		// Loop: a 0.5 s pause, a 0.25 s rise of 9*SCALE_FACTOR while squashing, then the fall,
		// whose scale sequence runs 0.45 s.
		SequenceEntityModifier mod = new SequenceEntityModifier( //
				new DelayModifier(0.5f), //
				new ParallelEntityModifier(new MoveYModifier(0.25f, first, last, EaseQuadOut.getInstance()), new ScaleModifier(0.25f, 1, 0.85f, 1, 1.2f, EaseQuadOut.getInstance())), //
				new ParallelEntityModifier(new MoveYModifier(0.25f, last, first, EaseQuadIn.getInstance()), new SequenceEntityModifier(new ScaleModifier(0.3f, 0.85f, 1.2f, 1.2f, 0.9f, EaseQuadIn.getInstance()), new ScaleModifier(0.15f, 1.2f, 1, 0.9f, 1, EaseQuadOut.getInstance())))//
		);
		upgradeReadyIcon.registerEntityModifier(new LoopEntityModifier(mod));

		goalsButton = EntityHelper.createPanelButtonShort("b_goals.png", "b_goals_hold.png", this, this, this);
		// The left column is at x 20*SCALE_FACTOR with rows at y 78, 195 and 312; event and free
		// share the slot to the right of goals.
		goalsButton.setPosition(20 * RGame.SCALE_FACTOR, 78 * RGame.SCALE_FACTOR);
		goalsButton.setZIndex(100);
		goalsButton.attachTab(goalsButton.getWidth() - 33 * RGame.SCALE_FACTOR * 0.5f - 4 * RGame.SCALE_FACTOR, -33 * RGame.SCALE_FACTOR * 0.5f + 69 * RGame.SCALE_FACTOR, CountBadge.create("notification.png", stateButtonFont, 0, null));

		achieveButton = EntityHelper.createPanelButtonShort("b_achieve.png", "b_achieve_hold.png", this, this, this);
		achieveButton.setPosition(20 * RGame.SCALE_FACTOR, 195 * RGame.SCALE_FACTOR);
		achieveButton.setZIndex(100);
		achieveButton.attachTab(achieveButton.getWidth() - 33 * RGame.SCALE_FACTOR * 0.5f - 4 * RGame.SCALE_FACTOR, -33 * RGame.SCALE_FACTOR * 0.5f + 69 * RGame.SCALE_FACTOR, CountBadge.create("notification.png", stateButtonFont, 0, null));

		casinoButton = EntityHelper.createPanelButtonShort("b_casino.png", "b_casino_hold.png", this, this, this);
		casinoButton.setPosition(20 * RGame.SCALE_FACTOR, 312 * RGame.SCALE_FACTOR);
		casinoButton.setZIndex(100);
		casinoButton.attachTab(casinoButton.getWidth() - 33 * RGame.SCALE_FACTOR * 0.5f - 4 * RGame.SCALE_FACTOR, -33 * RGame.SCALE_FACTOR * 0.5f + 69 * RGame.SCALE_FACTOR, CountBadge.create("notification.png", stateButtonFont, 0, null));

		eventButton = EntityHelper.createPanelButtonShort("b_event.png", "b_event_hold.png", this, this, this);
		eventButton.setPosition(goalsButton.getX() + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR, 78 * RGame.SCALE_FACTOR);
		eventButton.setZIndex(100);
		eventButton.attachTab(eventButton.getWidth() - 33 * RGame.SCALE_FACTOR * 0.5f - 4 * RGame.SCALE_FACTOR, -33 * RGame.SCALE_FACTOR * 0.5f + 69 * RGame.SCALE_FACTOR, CountBadge.create("notification.png", stateButtonFont, 0, null));
		eventButton.attachSprite(3 * RGame.SCALE_FACTOR, 3 * RGame.SCALE_FACTOR, new RegionSprite(TextureCache.getRegion("event_icon_1.png"), RGame.vbo));

		// On television devices there is no free button; every later use checks it for null.
		if (!DisplayUtils.isTelevision())
		{
			freeButton = EntityHelper.createPanelButtonShort("b_free.png", "b_free_hold.png", this, this, this);
			freeButton.setPosition(goalsButton.getX() + goalsButton.getWidth() + 17 * RGame.SCALE_FACTOR, 78 * RGame.SCALE_FACTOR);
			freeButton.setZIndex(100);
			freeButton.attachTab(freeButton.getWidth() - 33 * RGame.SCALE_FACTOR * 0.5f - 4 * RGame.SCALE_FACTOR, -33 * RGame.SCALE_FACTOR * 0.5f + 69 * RGame.SCALE_FACTOR, CountBadge.create("notification.png", stateButtonFont, 0, null));
		}

		achieveButton.setPressedRegion(EntityHelper.loadRegion("b_goals_hl.png"));
		casinoButton.setPressedRegion(EntityHelper.loadRegion("b_goals_hl.png"));

		if (freeButton != null)
		{
			freeButton.setPressedRegion(EntityHelper.loadRegion("b_goals_hl.png"));
		}

		eventButton.setPressedRegion(EntityHelper.loadRegion("b_goals_hl.png"));

		// The inherited back button is hidden and disabled; back() opens the quit confirm instead.
		backButton.setTextureRegion(TextureCache.getRegion("b_quit.png"));
		backButton.setPosition(0, 0);
		backButton.setVisible(false);
		backButton.setEnabled(false);

		// The gift box gets the map size, and its spots supply two focusGrid cells.
		giftBox = new CoinRewardSprite(width, height, TextureCache.getRegion("map_gift_box.png"), RGame.vbo);
		giftBox.attachTo(missionLayer);
		registerTouchArea(giftBox);
		giftBox.setVisible(false);

		attachChild(saleBadge = new Sprite(0, 0, TextureCache.getRegion("s_sale_off.png"), RGame.vbo));
		saleBadge.setPosition(cashFrame.getX() + cashFrame.getWidth() - saleBadge.getWidth() - RGame.SCALE_FACTOR * 8, cashFrame.getY());
		saleBadge.setZIndex(1);
		saleBadge.setVisible(false);

		sortChildren();

		// Panels start hidden until the tutorial is done; notifyShow reveals them.
		if (!GameData.getInstance().isTutorialDone())
		{
			achieveButton.setVisible(false);
			equipButton.setVisible(false);
			goalsButton.setVisible(false);
			casinoButton.setVisible(false);
			eventButton.setVisible(false);
		}

		// Each second it hides the event button once the event can restart; reset() makes the
		// handler repeat.
		TimerHandler timer = new TimerHandler(1.0f, new ITimerCallback()
		{
			@Override
			public void onTimePassed(TimerHandler pTimerHandler)
			{
				pTimerHandler.reset();

				if (eventButton.isVisible() && GameData.getInstance().getQuestManager().getRoot().canRestartEvent())
				{
					eventButton.setVisible(false);
				}
			}
		});
		registerUpdateHandler(timer);

		// Taken from GameData, so a scene built after the tutorial never runs the reveal branch.
		tutorialDone = GameData.getInstance().isTutorialDone();
		lastEnergy = 0;
		// If already signed in at creation, the reminder counts as shown.
		signInReminderShown = ((MainActivity) RGame.getContext()).isSignedIn();

		buttonsBacking = new Rectangle(0, 0, 0, 0, RGame.vbo);
		buttonsBacking.setColor(0f, 0f, 0f, 0.45f);
		attachChild(buttonsBacking);

		// The handlers run on the UI thread because they call activity methods.
		controllerButton = EntityHelper.createButtonFull("gp_controller_2", 0, 0, this, this, new PressListener()
		{
			@Override
			public void onPressed(PressableSprite button)
			{
				RGame.getContext().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						((GSActivity) RGame.getContext()).showControllerSettings();
					}
				});
			}
		});
		controllerButton.setPressedRegion(EntityHelper.loadRegion("gp_controller_1_hl.png"));

		achievementButton = EntityHelper.createButtonFull("gp_achievement_2", 0, 0, this, this, new PressListener()
		{
			@Override
			public void onPressed(PressableSprite button)
			{
				RGame.getContext().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						((GSActivity) RGame.getContext()).showAchievements();
					}
				});
			}
		});
		achievementButton.setPressedRegion(EntityHelper.loadRegion("gp_achievement_1_hl.png"));

		leaderboardButton = EntityHelper.createButtonFull("gp_leaderboard_2", 0, 0, this, this, new PressListener()
		{
			@Override
			public void onPressed(PressableSprite button)
			{
				RGame.getContext().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						((GSActivity) RGame.getContext()).showAllLeaderboards();
					}
				});
			}
		});
		leaderboardButton.setPressedRegion(EntityHelper.loadRegion("gp_leaderboard_1_hl.png"));

		float offset = 20 * RGame.SCALE_FACTOR;
		// The three buttons are centred with offset gaps, and the backing adds an offset margin on
		// each side. Example: widths of 60, offset 20 and camera width 1280 give x = (1280 - 220)
		// / 2 = 530, with a backing 260 wide starting at 510.
		float x = (RGame.CAMERA_WIDTH - (controllerButton.getWidth() + achievementButton.getWidth() + leaderboardButton.getWidth() + offset * 2)) * 0.5f;

		buttonsBacking.setSize(controllerButton.getWidth() + achievementButton.getWidth() + leaderboardButton.getWidth() + offset * 2 + offset * 2, 55 * RGame.SCALE_FACTOR);
		buttonsBacking.setPosition(x - offset, RGame.CAMERA_HEIGHT - buttonsBacking.getHeight());

		float y = buttonsBacking.getY() + buttonsBacking.getHeight() * 0.5f;
		controllerButton.setPosition(x, y - controllerButton.getHeight() * 0.5f);

		x += offset + controllerButton.getWidth();
		achievementButton.setPosition(x, y - achievementButton.getHeight() * 0.5f);

		x += offset + achievementButton.getWidth();
		leaderboardButton.setPosition(x, y - leaderboardButton.getHeight() * 0.5f);

		// Polls sign-in each second and swaps textures only on a change; googleSignedIn starts
		// false, so the first tick while signed in switches to the _1 set.
		registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback()
		{
			@Override
			public void onTimePassed(TimerHandler pTimerHandler)
			{
				pTimerHandler.reset();

				boolean signedIn = ((GSActivity) RGame.getContext()).isSignedIn();
				if (googleSignedIn != signedIn)
				{
					googleSignedIn = signedIn;
					controllerButton.setTextureRegion(EntityHelper.loadRegion(signedIn ? "gp_controller_1" : "gp_controller_2"));
					achievementButton.setTextureRegion(EntityHelper.loadRegion(signedIn ? "gp_achievement_1" : "gp_achievement_2"));
					leaderboardButton.setTextureRegion(EntityHelper.loadRegion(signedIn ? "gp_leaderboard_1" : "gp_leaderboard_2"));
				}
			}
		}));

		Array<PointF> points1 = MapInfo.points;
		// The grid has four columns; the third row has only two spots, and its null cells never
		// match in findPointAt.
		Array<PointF> points2 = giftBox.getSpots();

		// grid of map spots used for controller navigation
		focusGrid = new PointF[][] { //
				new PointF[] { points1.get(1), points1.get(3), points1.get(5), MapInfo.finalPoint }, //
				new PointF[] { points1.get(0), points1.get(2), points2.get(1), points1.get(6) }, //
				new PointF[] { points2.get(0), points1.get(4), null, null }//
		};
	}

	/**
	 * Ignored while canGoBack is false; otherwise confirm scene 58 opens as a child.
	 */
	@Override
	public void back()
	{
		if (canGoBack)
		{
			BaseScene confirm = SceneManager.getScene(58);
			confirm.showChildScene(this);
		}
	}

	/**
	 * Refreshes counters and rank. A pending reshow reruns the whole notifyShow (the flag is
	 * cleared first, so it does not loop); otherwise only equip's badge is updated.
	 */
	@Override
	public void clearChildScene()
	{
		super.clearChildScene();

		GameData.getInstance().refreshCounters();
		updateRankDisplay();
		if (pendingReshow)
		{
			pendingReshow = false;
			notifyShow(false, null);
		}
		else
		{
			equipButton.setTabQuantity(GameData.getInstance().getInventory().countUnequippedGuns() + GameData.getInstance().getZombieCollection().countUpgradable());
		}
	}

	/**
	 * Adds four sections in order: the left panels, the map (focusController), equip, and the
	 * game-service buttons. Panel listeners steer between buttons by visibility or set a start
	 * cell for the map, and equip is the pending object.
	 */
	@Override
	public FocusManager getFocusManager()
	{
		FocusManager focusManager = super.getFocusManager();

		final FocusManager focusManager2 = focusManager;

		FocusListener l = new FocusListener()
		{

			// Claims every key and lets moveFocus decide, since moveFocus itself passes focus out
			// on a miss.
			@Override
			public boolean canHandleKey(boolean pNavigationKey, int pMode)
			{
				moveFocus(focusRow, focusCol, pNavigationKey, pMode);

				return true;
			}

			@Override
			public void onExit()
			{
				hideMissionPoints();
			}

			// Always scans rightward along rows from the stored cell, whatever the mode, which is
			// why listeners store a column one left of the target.
			@Override
			public void onEnter(Boolean button, int pMode)
			{
				hideMissionPoints();
				moveFocus(focusRow, focusCol, true, ControllerMapping.MODE_DEFAULT);
			}

			// While a marker is selected, each query simulates a touch at that marker's computed
			// offset, pressing it; it still reports not blocked.
			@Override
			public boolean isBlocked()
			{
				if (selectedPoint != null)
				{
					PointF p = new PointF();

					FocusTarget.computeOffset(selectedPoint, p, p, 0.0f, 0.0f);

					ControllerMapManager.simulateTouch(p.x, p.y, false, 0, 1);
				}

				return false;
			}
		};

		focusController = FocusTarget.createFocus(null).setListener(l);

		FocusTarget achieve2 = null;

		if (freeButton != null)
		{
			achieve2 = FocusTarget.createFocus(freeButton).setEnabled(false).setListener(new FocusListener()
			{
				@Override
				public boolean canHandleKey(boolean pNavigationKey, int pMode)
				{
					// A right key in the default mode sends focus into the map from row 0.
					if (pNavigationKey && pMode == ControllerMapping.MODE_DEFAULT)
					{
						setFocusCell(0, -1);

						return true;
					}

					return false;
				}

				@Override
				public void onExit()
				{
				}

				@Override
				public void onEnter(Boolean button, int pMode)
				{
				}

				@Override
				public boolean isBlocked()
				{
					return false;
				}
			});
		}

		final FocusTarget achieve = achieve2;
		final FocusTarget eventFocus = FocusTarget.createFocus(eventButton).setEnabled(false).setListener(new FocusListener()
		{
			@Override
			public boolean canHandleKey(boolean pNavigationKey, int pMode)
			{
				if (pMode == ControllerMapping.MODE_DEFAULT)
				{
					if (pNavigationKey)
					{
						boolean freeVisible = freeButton != null && freeButton.isVisible();

						if (freeVisible)
						{
							setFocusCell(1, -1);

							// focusCol can differ from -1 here only if focusing the map already
							// selected a marker; one past column 1 restarts from row 0.
							if (focusCol > 1)
							{
								focusRow = 0;
								focusCol = -1;

								moveFocus(focusRow, focusCol, true, ControllerMapping.MODE_DEFAULT);
							}
						}
						else
						{
							setFocusCell(0, -1);
						}

						return true;
					}
					else
					{
						boolean freeVisible = freeButton != null && freeButton.isVisible();
						boolean eventVisible = eventButton.isVisible();

						// A left key with both free and event showing goes to achieve; in other
						// cases false leaves the move to the mapping.
						if (freeVisible && eventVisible)
						{
							focusManager2.focusObject(achieveButton);

							return true;
						}
					}
				}

				return false;
			}

			@Override
			public void onExit()
			{
			}

			@Override
			public void onEnter(Boolean button, int pMode)
			{
			}

			@Override
			public boolean isBlocked()
			{
				return false;
			}
		});

		final FocusTarget f = eventFocus;
		final FocusTarget f2 = achieve;

		MappingGroups section = MappingGroups.create();

		MappingList list2 = MappingList.create();
		list2.addItem(FocusTarget.createFocus(goalsButton).setListener(new FocusListener()
		{
			@Override
			public boolean canHandleKey(boolean pNavigationKey, int pMode)
			{
				// A right key goes to free if shown, else to event, else into the map at row 0.
				if (pNavigationKey && pMode == ControllerMapping.MODE_DEFAULT)
				{
					boolean freeVisible = freeButton != null && freeButton.isVisible();
					boolean eventVisible = eventButton.isVisible();

					if (freeVisible && eventVisible)
					{
						focusManager2.focusTarget(f2);
					}
					else if (freeVisible)
					{
						focusManager2.focusTarget(f2);
					}
					else if (eventVisible)
					{
						focusManager2.focusTarget(f);
					}
					else
					{
						setFocusCell(0, -1);
					}

					return true;
				}

				return false;
			}

			@Override
			public void onExit()
			{
			}

			@Override
			public void onEnter(Boolean button, int pMode)
			{
			}

			@Override
			public boolean isBlocked()
			{
				return false;
			}
		}));

		if (achieve != null)
		{
			list2.addItem(achieve);
		}

		list2.addItem(f);

		section.addGroup(list2);

		MappingList list3 = MappingList.create() //
				.addItem(FocusTarget.createFocus(achieveButton).setListener(new FocusListener()
				{
					@Override
					public boolean canHandleKey(boolean pNavigationKey, int pMode)
					{
						if (pNavigationKey && pMode == ControllerMapping.MODE_DEFAULT)
						{
							boolean freeVisible = freeButton != null && freeButton.isVisible();
							boolean eventVisible = eventButton.isVisible();

							// When event sits in this row (both shown), a right key goes to event;
							// otherwise it enters the map at row 1 with the same column-1 check.
							if (freeVisible && eventVisible)
							{
								focusManager2.focusTarget(f);
							}
							else
							{
								setFocusCell(1, -1);

								if (focusCol > 1)
								{
									focusRow = 0;
									focusCol = -1;

									moveFocus(focusRow, focusCol, true, ControllerMapping.MODE_DEFAULT);
								}
							}

							return true;
						}

						return false;
					}

					@Override
					public void onExit()
					{
					}

					@Override
					public void onEnter(Boolean button, int pMode)
					{
					}

					@Override
					public boolean isBlocked()
					{
						return false;
					}
				}));

		section.addGroup(list3);

		MappingList list4 = MappingList.create() //
				.setStopAtEnd(true) //
				.addItem(FocusTarget.createFocus(casinoButton).setListener(new FocusListener()
				{
					@Override
					public boolean canHandleKey(boolean pNavigationKey, int pMode)
					{
						// Only presets the start row (2 in the default mode, 0 otherwise);
						// returning false lets the mapping list move focus on.
						if (pNavigationKey)
						{
							if (pMode == ControllerMapping.MODE_DEFAULT)
							{
								focusRow = 2;
								focusCol = -1;
							}
							else
							{
								focusRow = 0;
								focusCol = -1;
							}
						}

						return false;
					}

					@Override
					public void onExit()
					{
					}

					@Override
					public void onEnter(Boolean button, int pMode)
					{
					}

					@Override
					public boolean isBlocked()
					{
						return false;
					}
				}));

		section.addGroup(list4);

		focusManager.addSection(section);

		// A disabled target for the first marker sits beside focusController in the map group.
		FocusTarget target = FocusTarget.createFocus(missionPoints.get(0)).setEnabled(false);

		MappingGroups section2 = MappingGroups.create() //
				.addGroup(MappingList.create() //
						.addItem(focusController) //
						.addItem(target) //
				);

		focusManager.addSection(section2);

		MappingGroups section3 = MappingGroups.create() //
				.addGroup(MappingList.create() //
						.setStopAtStart(true) //
						.addItem(FocusTarget.createFocus(equipButton).setListener(new FocusListener()
						{
							@Override
							public boolean canHandleKey(boolean pNavigationKey, int pMode)
							{
								// On a left key in the default mode it finds the rightmost marker
								// in the bottom row, else in the row above, and stores j-1 so
								// onEnter's scan from col+1 lands on it. Example: a marker on
								// points1[4] (bottom row, column 1) gives focusRow 2 and focusCol
								// 0.
								if (!pNavigationKey)
								{
									if (pMode == ControllerMapping.MODE_DEFAULT)
									{
										int focusRow = Integer.MIN_VALUE;
										int focusCol = Integer.MIN_VALUE;

										int i = focusGrid.length - 1;

										for (int j = focusGrid[i].length - 1; j >= 0; j--)
										{
											PointF fp1 = focusGrid[i][j];
											if (fp1 != null && findPointAt(fp1) != null)
											{
												focusRow = i;
												focusCol = j - 1;

												break;
											}
										}

										if (focusCol == Integer.MIN_VALUE)
										{
											i = focusGrid.length - 2;

											for (int j = focusGrid[i].length - 1; j >= 0; j--)
											{
												PointF fp1 = focusGrid[i][j];
												if (fp1 != null && findPointAt(fp1) != null)
												{
													focusRow = i;
													focusCol = j - 1;

													break;
												}
											}
										}

										if (focusCol != Integer.MIN_VALUE)
										{
											MapScene.this.focusRow = focusRow;
											MapScene.this.focusCol = focusCol;
										}
									}
									else
									{
										// In other modes it walks the last column from the bottom
										// up; the bottom row's cell there is null, so row 1
										// (points1[6]) is the first that can match.
										int focusRow = Integer.MIN_VALUE;
										int focusCol = Integer.MIN_VALUE;

										int j = focusGrid[0].length - 1;

										for (int i = focusGrid.length - 1; i >= 0; i--)
										{
											PointF fp1 = focusGrid[i][j];
											if (fp1 != null && findPointAt(fp1) != null)
											{
												focusRow = i;
												focusCol = j - 1;

												break;
											}
										}

										if (focusCol != Integer.MIN_VALUE)
										{
											MapScene.this.focusRow = focusRow;
											MapScene.this.focusCol = focusCol;
										}
									}
								}

								// Returning false lets the mapping move focus to the map after the
								// cell is stored.
								return false;
							}

							@Override
							public void onExit()
							{
							}

							@Override
							public void onEnter(Boolean button, int pMode)
							{
							}

							@Override
							public boolean isBlocked()
							{
								return false;
							}
						})) //
		);

		focusManager.addSection(section3);

		MappingGroups section4 = MappingGroups.create() //
				.addGroup(MappingList.create() //
						.addItem(FocusTarget.createFocus(controllerButton)) //
						.addItem(FocusTarget.createFocus(achievementButton)) //
						.addItem(FocusTarget.createFocus(leaderboardButton)) //
				);

		focusManager.addSection(section4);

		focusManager.setPendingObject(equipButton);

		return focusManager;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		// Example: isNight false (the last result was true) and now false; the flag becomes true
		// and night2day plays once, restoring isNight == !isEvenHour.
		boolean night = balance.RewardCalc.isEvenHour();

		if (!isNight && !night)
		{
			isNight = true;
			mapBackground.getAnimation(ALL_TAG).transitionFrom("day", "night2day", 0, -1);
		}
		else if (isNight && night)
		{
			isNight = false;
			mapBackground.getAnimation(ALL_TAG).transitionFrom("night", "day2night", 0, -1);
		}

		if (!isNight)
		{
			lightFlickerTimer -= pSecondsElapsed;
			if (lightFlickerTimer <= 0)
			{
				int r = MathUtils.random(0, 9);

				// With r in 0..9, r < 2 is a 20% chance of a 0.1–0.2 s gap, which makes a quick
				// flicker; otherwise the int overload gives a whole 5–15 s.
				if (2 > r) // 20%: short flicker
				{
					lightFlickerTimer = MathUtils.random(0.1f, 0.2f);
				}
				else
				{
					lightFlickerTimer = MathUtils.random(5, 15);
				}

				// MathUtils.random(int) includes its bound, so size - 1 is the highest index it
				// can pick.
				TextureSprite light = lightSprites.get(MathUtils.random(lightSprites.size - 1));
				light.active = !light.active;
			}
		}

		badgeTimer += pSecondsElapsed;

		if (badgeTimer > 0.5f)
		{
			badgeTimer = 0.0f;

			// Shows the gift box only when it is idle, the panels are visible and rewards are
			// waiting.
			if (giftBox.isIdle() && equipButton.isVisible())
			{
				int newCollect = CoinRewardUtils.getRewardCount();
				if (newCollect != 0)
				{
					giftBox.show2(newCollect);
				}
			}

			// Once the pending reward is gone, the badge slides back to the cash frame's y and
			// fades out over 0.25 s, then hides; this finishes before the next 0.5 s poll.
			if (saleBadge.isVisible() && !GameData.getInstance().getPlayerProfile().getScoreSaver().hasPendingReward())
			{
				saleBadge.clearEntityModifiers();
				saleBadge.registerEntityModifier(new ParallelEntityModifier(new MoveYModifier(0.25f, saleBadge.getY(), cashFrame.getY(), EaseQuartIn.getInstance()), new AlphaModifier(0.25f, saleBadge.getAlpha(), 0, new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						saleBadge.setVisible(false);
					}
				})));
			}
		}

		WeatherManager.getInstance().advance(pSecondsElapsed);
	}

	// ===========================================================
	// INNER CLASSES
	// ===========================================================

	public static class MapPoint extends PressableSprite implements PressListener
	{
		/**
		 * A MissionWorld point index, or one of the negative special ids.
		 */
		private int pointId;
		/**
		 * The first argument of the last setMissionInfo call, which updateLabel reuses when it
		 * restores the normal label.
		 */
		private int missionType;
		private Text label;
		/**
		 * Set when a countdown label is shown; it keeps the one-second refresh timer in setMission
		 * running.
		 */
		private boolean timerActive;
		private Mission mission;

		/**
		 * The label sits centred 3*SCALE_FACTOR above the sprite, and the marker is its own press
		 * listener.
		 */
		public MapPoint(int pId, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager)
		{
			super(0, 0, pTextureRegion, pVertexBufferObjectManager);
			this.allowDuringModifiers = true;

			pointId = pId;

			label = EntityHelper.createTextOn("", 30, FontManager.getFont("ssfont50.fnt"), this);
			label.setPosition(getWidth() / 2 - label.getWidth() / 2, -label.getHeight() - 3 * RGame.SCALE_FACTOR);
			setListener(this);
			setPressedRegion(EntityHelper.loadRegion("mission_hl.png"));
		}

		/**
		 * Only survival and racing missions pass the outer test. For them the label shows the
		 * required rank while the player's level is below getMissionTime, a countdown while
		 * getMissionReward is above 0, and otherwise the normal mission info.
		 */
		private void updateLabel()
		{
			if (mission != null)
			{
				MissionWorld world = MissionWorld.getInstance();

				if (mission != world.getFirstMission() && mission != world.getBonusMission())
				{
					if (mission == world.getBonusMission())
					{
						label.setVisible(true);
						TextUtils.setTextTruncated(label, RES.world_mission_racing);
						label.setPosition(getWidth() * 0.5f - label.getWidth() * 0.5f, -label.getHeight() - 3 * RGame.SCALE_FACTOR);
					}
				}
				else
				{
					label.setVisible(true);

					int level = world.getMissionTime(mission);

					boolean locked = GameData.getInstance().getLevel() < level;

					long reward = world.getMissionReward(mission);

					boolean writing = reward > 0;

					if (locked)
					{
						TextUtils.setTextFormatted(label, RES.required_rank, level);
					}
					else if (writing)
					{
						// Starting the countdown makes setMission register the one-second refresh
						// timer.
						timerActive = true;
						TextUtils.setTextFormatted(label, RES.next_in_time, TimeUtils.formatDuration(reward));
					}
					else
					{
						setMissionInfo(missionType, mission.getGoal());
					}

					label.setPosition(getWidth() / 2 - label.getWidth() / 2, -label.getHeight() - 3 * RGame.SCALE_FACTOR);
				}
			}
		}

		/**
		 * Records the selection and builds the mission for this marker; NONE_POINT_ID stops after
		 * recording it. During the tutorial it hides the pointer and loads task 9 through
		 * LoadingScene2; otherwise it has scene 63 show scene 17.
		 */
		@Override
		public void onPressed(PressableSprite pButton)
		{
			MissionWorld.getInstance().setSelectedMission(pointId);

			if (pointId == SURVIVAL_POINT_ID)
			{
				Mission mission = MissionWorld.getInstance().selectMission(1, 0);
				mission.setMapInfo(MapInfo.finalMap);
			}
			else if (pointId == NONE_POINT_ID)
			{
				return;
			}
			else if (pointId == RACING_POINT_ID)
			{
				Mission mission = MissionWorld.getInstance().selectMission(3, 0);
				mission.setMapInfo(MapInfo.findById(4));
			}
			else
			{
				// A regular id indexes MissionWorld's points, and the mission takes that point's
				// map type and score.
				MissionWorld.MissionPoint mp = MissionWorld.getInstance().getMissionPoints()[pointId];

				Mission mission = MissionWorld.getInstance().selectMission(0, mp.getTargetScore());
				mission.setMapInfoId(mp.mapType);
				mission.setId(mp.getScore());
			}

			if (!GameData.getInstance().isTutorialDone())
			{
				TutorialPointer.getInstance().getArrowSprite().setVisible(false);
				TutorialPointer.getInstance().getDialog().setVisible(false);
			}

			if (!GameData.getInstance().isTutorialDone())
			{
				LoadingScene2 ls = SceneManager.getSceneByClass(LoadingScene2.class);
				SceneManager.showScene(ls);
				ls.setLoadingTask(TaskRegistry.getInstance().get(9));
			}
			else
			{
				SceneManager.getScene(63).showSceneById(17);
			}
		}

		public void setIcon(ITextureRegion pRegion)
		{
			setTextureRegion(pRegion);
		}

		public int getPointId()
		{
			return pointId;
		}

		/**
		 * clearUpdateHandlers drops any earlier countdown timer before a new one may be added, so
		 * repeated calls never stack timers.
		 */
		public void setMission(Mission mission)
		{
			this.mission = mission;
			label.setVisible(false);
			timerActive = false;
			updateLabel();

			clearUpdateHandlers();
			if (timerActive)
			{
				TimerHandler timer = new TimerHandler(1.0f, new ITimerCallback()
				{
					@Override
					public void onTimePassed(TimerHandler pTimerHandler)
					{
						if (timerActive)
						{
							pTimerHandler.reset();

							updateLabel();
						}
					}
				});
				registerUpdateHandler(timer);
			}
		}

		public void setLabelText(String pText)
		{
			TextUtils.setTextTruncated(label, pText);
			label.setPosition(getWidth() / 2 - label.getWidth() / 2, -label.getHeight() - 3 * RGame.SCALE_FACTOR);
		}

		/**
		 * Goal buckets: under 3 is easy, 3–4 normal, 5–6 hard and 7 or more insane; a goal of 4
		 * gives the normal text with the formatted first argument.
		 */
		public void setMissionInfo(int missionType, int goal)
		{
			this.missionType = missionType;

			if (goal < 3)
			{
				TextUtils.setTextFormatted(label, RES.mission_easy, TimeUtils.formatWithCommas(missionType));
			}
			else if (goal < 5)
			{
				TextUtils.setTextFormatted(label, RES.mission_normal, TimeUtils.formatWithCommas(missionType));
			}
			else if (goal < 7)
			{
				TextUtils.setTextFormatted(label, RES.mission_hard, TimeUtils.formatWithCommas(missionType));
			}
			else
			{
				TextUtils.setTextFormatted(label, RES.mission_insane, TimeUtils.formatWithCommas(missionType));
			}

			// Survival and racing markers then replace that text with their fixed names.
			if (mission != null)
			{
				MissionWorld world = MissionWorld.getInstance();

				if (mission == world.getFirstMission())
				{
					TextUtils.setTextTruncated(label, RES.mission_survive_name);
				}
				else if (mission == world.getBonusMission())
				{
					TextUtils.setTextTruncated(label, RES.world_mission_racing);
				}
			}

			label.setPosition(getWidth() / 2 - label.getWidth() / 2, -label.getHeight() - 3 * RGame.SCALE_FACTOR);
		}

		public void setLabelVisible(boolean pVisible)
		{
			label.setVisible(pVisible);
		}

		@Override
		public void setVisible(boolean visible)
		{
			super.setVisible(visible);
		}
	}
}
