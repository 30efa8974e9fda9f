/*
 * Builds the shared header and background for menu scenes and routes presses on the header
 * controls to other scenes. The constructor runs in a fixed order: initViews creates the
 * background, rank icon and text, coin and cash frames, and the options and back buttons, then the
 * subclass's initContent adds its own content, then getFocusManager registers the controller focus
 * list. The scene listens to GameData, so counter updates reach the frames. notifyShow refreshes
 * the counters and the rank each time the scene is shown. Subclasses also get helpers for a
 * horizontal card grid, a cash text and right-edge alignment.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusManagerOwner;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.AnimatedCounter;
import com.zensarel.game.zombieage3.gui.CoinCounterButton;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.scene.background.Background;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;

public abstract class ButtonScene extends BaseScene implements SceneEventListener, PressableSprite.PressListener, GameData.CountListener, FocusManagerOwner
{
	protected static float headerHeight = 82;
	protected static boolean sNeedsRefresh = false;
	protected static boolean sCashEnabled = false;
	protected StateButton backButton;
	protected PressableSprite optionsButton;
	protected CoinCounterButton coinFrame;
	protected CoinCounterButton cashFrame;
	protected StateButton shopButton;
	private AnimatedCounter overlay;
	protected PressableSprite rankButton;
	private Text rankText;
	protected float listTop;
	/**
	 * Panel width is 35.5% of the camera width.
	 */
	protected float panelWidth = RGame.CAMERA_WIDTH * 0.355f;

	public ButtonScene(int pSceneId)
	{
		this(pSceneId, null);
	}

	/**
	 * initContent runs inside this constructor, before the subclass's own field initializers have
	 * run, so subclass fields set there can later be overwritten by those initializers.
	 * getFocusManager needs the header buttons, so it must come after initViews.
	 */
	public ButtonScene(int pSceneId, ITextureRegion pBackgroundRegion)
	{
		super(pSceneId);

		initViews(pBackgroundRegion);
		initContent();
		
		getFocusManager();
	}

	protected abstract void initContent();


	private void initViews(ITextureRegion pBackgroundRegion)
	{
		// The scene registers as a listener before the refreshCounters call at the end of this
		// method, so it can receive whatever counts that refresh reports.
		GameData.getInstance().addListener(this);

		if (pBackgroundRegion != null)
		{
			// The supplied region covers the screen, so the plain background colour is turned off.
			// listTop keeps its default of 0 on this path.
			setBackgroundEnabled(false);
			Sprite bg = EntityHelper.createSpriteFromRegionOn(pBackgroundRegion, this);
			bg.setWidth(RGame.CAMERA_WIDTH);
			bg.setZIndex(-1);
		}
		else
		{
			setBackground(new Background(1, 1, 1));

			Sprite bg = EntityHelper.createSpriteOn("bg_11", this);
			bg.setWidth(RGame.CAMERA_WIDTH);
			bg.setZIndex(-1);

			Sprite bg2 = EntityHelper.createSpriteOn("bg_12", this);
			bg2.setWidth(RGame.CAMERA_WIDTH);
			bg2.setZIndex(-1);
			// Pins the second strip to the bottom edge.
			bg2.setY(RGame.CAMERA_HEIGHT - bg2.getHeight());

			listTop = RGame.CAMERA_HEIGHT - bg.getHeight() - bg2.getHeight() + (RGame.SCALE_FACTOR != 1.33f ? 0.5f : 1f) * 0f;
		}

		VertexBufferObjectManager vbo = RGame.vbo;

		optionsButton = EntityHelper.createButtonFull("i_options", RGame.CAMERA_WIDTH - 63f * RGame.SCALE_FACTOR, 4.5f * RGame.SCALE_FACTOR, this, this, this).setPressedRegion(EntityHelper.loadRegion("i_options_hl.png"));

		(cashFrame = CoinCounterButton.create("cash_frame_hold", "cash_frame", "i_cash1", 40f, this, this, this)).setPressedRegion(EntityHelper.loadRegion("cash_frame_hl.png"));
		// Each header control is placed relative to the one before it: the cash frame sits 14
		// units left of the options button, and the coin frame 31 units left of the cash frame.
		// Moving or resizing one shifts the controls to its left.
		cashFrame.setPosition(optionsButton.getX() - cashFrame.getWidth() - 14f * RGame.SCALE_FACTOR, 6f * RGame.SCALE_FACTOR);

		coinFrame = CoinCounterButton.create("coin_frame", "coin_frame", "i_coin1", 14f, this, null, null);
		coinFrame.setPosition(cashFrame.getX() - coinFrame.getWidth() - 31f * RGame.SCALE_FACTOR, 6f * RGame.SCALE_FACTOR);

		cashFrame.setZIndex(2);

		Sprite rankBack = EntityHelper.createSpriteOn("rank_00", this);
		(rankButton = new PressableSprite(0f, 0f, TextureCache.getRegion("i_rank.png"), vbo)
		{
			// the press area stretches over the rank text to its right
			@Override
			protected boolean isOutside(float pX, float pY)
			{
				// Coordinates are local to the button, so the right bound is the distance from the
				// button's left edge to the rank text's right edge. The press area therefore spans
				// both the icon and the label.
				return pX < 0 || pX > rankText.getX() + rankText.getWidth() - rankButton.getX() || pY < 0 || pY > getHeightScaled();
			}
		}).setPressedRegion(EntityHelper.loadRegion("rank_hl.png"));
		rankButton.setPosition(26f * RGame.SCALE_FACTOR, 4.5f * RGame.SCALE_FACTOR);
		rankBack.setPosition(rankButton.getX() + 3 * RGame.SCALE_FACTOR, rankButton.getY() + 3 * RGame.SCALE_FACTOR);
		registerTouchArea(rankButton);
		rankButton.setListener(this);
		attachChild(rankButton);

		rankText = new ColoredText(0f, 0f, FontManager.getFont("sfont60.fnt"), "rank 10", 15, vbo)
		{
			// touches on the text are handed to the rank button in its own coordinates
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				// Adds the text's offset from the button to the local coordinates. For example, a
				// touch at local x 5 on text placed 90 units right of the button reaches the
				// button as x 95.
				return rankButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX + rankText.getX() - rankButton.getX(), pTouchAreaLocalY + rankText.getY() - rankButton.getY());
			}
		};
		registerTouchArea(rankText);
		attachChild(rankText);
		rankText.setPosition(rankButton.getX() + rankButton.getWidth() + 10 * RGame.SCALE_FACTOR, rankButton.getY() + rankButton.getHeight() / 2f - rankText.getHeight() / 2f);

		backButton = EntityHelper.createImageButtonShort("b_back", "b_back_hold", this, this, this);
		// The back button's centre sits 30 scaled units above the bottom of the screen.
		backButton.setPosition(24f * RGame.SCALE_FACTOR, RGame.CAMERA_HEIGHT - 30f * RGame.SCALE_FACTOR - backButton.getHeight() * .5f);

		GameData.getInstance().refreshCounters();
	}
	
	@Override
	public void notifyShow(boolean pNewScene, Callback<Void> pCallback)
	{
		// The counters and rank are refreshed before super.notifyShow, so the shown values are
		// current when the scene appears.
		refreshState();
		if (overlay != null)
		{
			overlay.startBlinking();
		}
		
		super.notifyShow(pNewScene, pCallback);
	}

	@Override
	public void onPressed(PressableSprite pSprite)
	{
		if (pSprite == backButton)
		{
			back();
		}
		else
		{			
			// The default result code comes from this scene. It is replaced only when
			// TabbedScene.lastSceneId matches one of the listed values.
			int rs = getResultCode();
			int lastKeyCode = TabbedScene.lastSceneId;
				
			// a press made with one of these keys passes the key code on as the result code
			if(lastKeyCode == 46
					|| lastKeyCode == 47
					|| lastKeyCode == 50
					|| lastKeyCode == 23
					|| lastKeyCode == 20
					|| lastKeyCode == 49
					|| lastKeyCode == 18
					|| lastKeyCode == 17){
				
				rs = lastKeyCode;
			}
			
			if (pSprite == optionsButton)
			{
				SceneManager.getScene(28).setResultCode(rs);
				SceneManager.showSceneById(28);
			}
			else if (pSprite == rankButton)
			{
				SceneManager.getScene(56).setResultCode(rs);
				SceneManager.showSceneById(56);
			}
			else if (pSprite == cashFrame)
			{
				CardRecordScene scene = (CardRecordScene) SceneManager.getSceneByClass(CardRecordScene.class);
				scene.setResultCode(rs);
				SceneManager.showSceneWithCallback(scene, true, null);
			}
			else if (pSprite == shopButton && !GameData.getInstance().getPlayerProfile().getLevelSaver().getRecord().isEmpty())
			{
				NoEnergyScene scene = (NoEnergyScene) SceneManager.getSceneByClass(NoEnergyScene.class);
				if (scene != null)
				{
					scene.showChildSceneWithCallback(this, false, null);
				}
			}
		}
	}

	protected <T extends ItemSelector> CardScroller<T> createDefaultCardGrid()
	{
		// Three columns of 240 scaled units each.
		return createCardGrid(240f * RGame.SCALE_FACTOR, 3);
	}

	protected <T extends ItemSelector> CardScroller<T> createCardGrid(final float pItemWidth, final int pCount)
	{
		CardScroller<T> cardScroller = new CardScroller<T>(RGame.CAMERA_WIDTH, listTop, RGame.vbo)
		{
			@Override
			public void initLayout()
			{
				// The cast applies before the division, so the halving is integer division. With a
				// width of 800 and three 240-wide items: (800 − 720) = 80, giving 40 on each side.
				// Items wider than the camera give negative margins.
				leftMargin = rightMargin = (int) (RGame.CAMERA_WIDTH - pItemWidth * pCount) / 2;
				topMargin = 0;
				this.lineCount = 1;
				orientation = 0;
			}
		};
		cardScroller.setSnapEnabled(false);
		cardScroller.setZIndex(10);
		attachChild(cardScroller);
		cardScroller.setupGestures(RGame.getContext());
		cardScroller.registerTouchArea(this);
		// The grid's height is listTop, so on the custom-background path it is 0 tall.
		cardScroller.setPosition(0f, 109f * RGame.SCALE_FACTOR);
		return cardScroller;
	}

	protected Text createCashText()
	{
		Text cashText = EntityHelper.createTextOn("", 100, FontManager.getFont("sfont60.fnt"), this);
		cashText.setX(RGame.CAMERA_WIDTH - 230f * RGame.SCALE_FACTOR);
		// Centres the text vertically on y = 81 scaled units.
		cashText.setY(81f * RGame.SCALE_FACTOR - cashText.getHeight() * 0.5f);
		return cashText;
	}

	protected void alignToRightMargin(RectangularShape pShape)
	{
		// Moves the shape only when its right edge falls short of the 21-unit inset. For example,
		// with width 800, scale 1 and a 100-wide shape at x 500, the right edge is 600 < 779, so x
		// becomes 679. Shapes already past the inset stay where they are.
		if (pShape.getX() + pShape.getWidth() < RGame.CAMERA_WIDTH - 21f * RGame.SCALE_FACTOR)
		{
			pShape.setX(RGame.CAMERA_WIDTH - pShape.getWidth() - 21f * RGame.SCALE_FACTOR);
		}
	}

	protected void clampToRightEdge(RectangularShape pShape)
	{
		// Acts only when the shape overflows the camera's right edge, and then pulls it back to
		// the same 21-unit inset used by alignToRightMargin.
		if (pShape.getX() + pShape.getWidth() > RGame.CAMERA_WIDTH)
		{
			pShape.setX(RGame.CAMERA_WIDTH - pShape.getWidth() - 21f * RGame.SCALE_FACTOR);
		}
	}

	protected void updateRankDisplay()
	{
		int rank = GameData.getInstance().getLevel();
		// The text shows the raw level. Only the icon lookup below is clamped.
		TextUtils.setTextFormatted(rankText, RES.rank_format, rank);
		if (rank < 1)
		{
			rank = 1;
		}
		if (rank > GameData.getMaxRank())
		{
			rank = GameData.getMaxRank();
		}
		// The icon index is clamped to 1..max rank and zero-padded to two digits. Level 7 gives
		// rank_07.png, level 0 gives rank_01.png and level 12 gives rank_12.png.
		String rankIconName = "rank_" + (rank < 10 ? "0" : "") + rank + ".png";
		rankButton.setTextureRegion(TextureCache.getRegion(rankIconName));
	}

	protected void refreshState()
	{
		GameData.getInstance().refreshCounters();
		updateRankDisplay();		
	}

	/** GameData reports the cash total through onHeadsChanged and the coin total through onCashChanged. */
	@Override
	public void onHeadsChanged(int pLv)
	{
		cashFrame.setMode(pLv);
	}

	@Override
	public void onCoinsChanged(int pValue)
	{
	}

	@Override
	public void onCashChanged(int pCash)
	{
		coinFrame.setMode(pCash);
	}
	
	@Override
	public FocusManager getFocusManager()
	{
		// FocusManager.create and register are called every time this method runs, not only once
		// from the constructor.
		FocusManager fm = ControllerMapManager.getInstance().register(FocusManager.create(this));

		MappingGroups maps = MappingGroups.create();
		MappingList mappingList = MappingList.create();

		// Controller focus moves through the rank button, cash frame and options button in this
		// order. The back button and coin frame are not in the list.
		mappingList.addItem(FocusTarget.createFocus(rankButton));
		mappingList.addItem(FocusTarget.createFocus(cashFrame));
		mappingList.addItem(FocusTarget.createFocus(optionsButton));

		maps.addGroup(mappingList);

		fm.addSection(maps);

		return fm;
	}
}
