/*
 * Runs a timed offer popup whose red bar shrinks as a countdown runs; when it empties or the
 * player cancels, GameScene is told the mission failed. setupQuest builds the offer from GameData:
 * with a coin bonus on the progress saver it shows a reward carousel and its cost, and okay
 * charges that cost and starts a battle with those rewards. Without the bonus, okay opens
 * OutOfCashScene instead. timeLeft and questIndex tie setupQuest, the per-frame countdown, back
 * and clearChildScene together, and the offer is rebuilt each time a child scene closes.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.RES;
import balance.RewardCalc;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class SaveScene extends PopupScene
{
	private StateButton okayButton;
	private Text messageText;

	private IconLabelHud cashDisplay;

	private RewardCarousel questView;
	private Rectangle progressBar;

	/**
	 * Kept so back and clearChildScene can report or rebuild the same quest.
	 */
	private int questIndex;
	/**
	 * Seconds left on the offer; setupQuest sets it to the full save duration and onManagedUpdate
	 * counts it down.
	 */
	private float timeLeft;

	public SaveScene()
	{
		super(83, false, 576 * RGame.SCALE_FACTOR, RES.save_ass_title, RES.save_ass_title.length() + 20);
	}

	@Override
	protected void initContent()
	{
		SizedFont font = FontManager.getFont("font60.fnt");

		progressBar = new Rectangle(0, 8 * RGame.SCALE_FACTOR, panel.getWidth(), 50 * RGame.SCALE_FACTOR,
				RGame.vbo);
		panel.attachChild(progressBar);
		progressBar.setColor(0.9529412f, 0.11372549f, 0.11372549f);
		// The bar gets z 0 and the title z 1; sortChildren at the end of initContent applies this
		// so the title draws over the bar.
		progressBar.setZIndex(0);

		titleText.setZIndex(1);

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);
		okayButton = setConfirmButton(EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this,
				this));

		okayButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - okayButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);

		messageText = EntityHelper.createTextFull("", 150, font, panel, 0, new TextOptions(HorizontalAlign.CENTER));
		messageText.setY(175 * RGame.SCALE_FACTOR);

		cashDisplay = IconLabelHud.createFromIcon("i_cash2", font, 0, 5 * RGame.SCALE_FACTOR,
				panel);
		cashDisplay.setY(210 * RGame.SCALE_FACTOR);

		setOnSceneTouchListener(null);

		questView = new RewardCarousel(this);
		panel.attachChild(questView);

		float x = (panel.getWidth() - questView.getWidth()) * 0.5f;
		float y = 67 * RGame.SCALE_FACTOR;

		questView.setPosition(x, y);

		panel.sortChildren(true);
	}

	@Override
	public void notifyShow(boolean slide, Callback<Void> callback)
	{
		Camera camera = RGame.getContext().getCamera();
		// Camera center minus half the camera size gives its top-left corner: center 1000 and
		// width 800 give x = 600, so the popup covers the current view.
		float x = camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f;
		float y = camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f;
		setPosition(x, y);
		super.notifyShow(slide, callback);
	}

	@Override
	public void onPressed(PressableSprite pCaller)
	{
		// Only dismiss is handled here; setupQuest gives the okay button its own listener.
		if (pCaller == dismissButton)
		{
			back();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		okayButton.setVisible(true);
		okayButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		Camera camera = RGame.getContext().getCamera();
		setPosition(camera.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, camera.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
	}

	public void giveRewards(Array<Quest3> rewards, int tokenUsed)
	{
		// Calls the parent's back directly, skipping this class's back, so no mission failure is
		// reported.
		super.back();

		GameData.getInstance().setIntroFlag(false);
		GameScene sceneGame = SceneManager.getSceneByClass(GameScene.class);

		sceneGame.startBattle(rewards, tokenUsed);
	}

	public SaveScene setupQuest(int index)
	{
		progressBar.setWidth(panel.getWidth());
		timeLeft = GameData.getSaveDuration();

		this.questIndex = index;

		// Picks which offer is built; every value below is re-read from GameData on each call.
		boolean canBack = GameData.getInstance().getPlayerProfile().getProgressSaver().hasCoinBonus();
		final Quest2 quest = Quest2.create(0);
		final int tokenUsed = GameData.getInstance().getCounter();
		// needed is the amount from RewardCalc for this quest and counter value; it is shown and
		// charged in the bonus branch and passed to OutOfCashScene in the other.
		final int needed = RewardCalc.applyMissionRewards(quest, tokenUsed, Mission.isBikeRacing(this.questIndex));

		questView.setVisible(false);
		cashDisplay.setVisible(false);

		setTitle(TextUtils.format(RES.save_ass_title, tokenUsed + 1, com.zensarel.game.zombieage3.data.Gun
				.findGunById(GameData.getInstance().getBonusCount()).getName()));

		// Carousel touch is off by default and turned back on only in the bonus branch.
		questView.getFrame().setTouchEnabled(false);

		if (canBack)
		{
			questView.getFrame().setTouchEnabled(true);
			questView.setVisible(true);
			cashDisplay.setVisible(true);

			questView.setQuest(quest);

			// Centers the span up to the item at index getRewardCount instead of the whole
			// carousel: panel 576 and item x 300 give x = 138.
			float x = (panel.getWidth() - questView.getItemX(quest.getRewardCount())) * 0.5f;
			float y = questView.getY();
			questView.setPosition(x, y);

			cashDisplay.setValue(needed);
			cashDisplay.setX((panel.getWidth() - cashDisplay.getWidth()) * 0.5f);

			TextUtils.setTextTruncated(messageText, RES.save_ass_content_3);
			messageText.setY(175 * RGame.SCALE_FACTOR);

			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, messageText);

			okayButton.setTextures(EntityHelper.loadRegion("b_okay.png"),
					EntityHelper.loadRegion("b_okay_hold.png"));
			okayButton.setListener(new PressListener()
			{
				@Override
				public void onPressed(PressableSprite pCaller)
				{
					final Array<Quest3> rewards = quest.getRewards();

					if (needed > 0)
					{
						// needed 50 with getMinCount() of 30 gives 20, which opens OutOfCashScene
						// without giving rewards; with 80, 50 is deducted and the battle starts.
						final int shortAmount = needed
								- GameData.getInstance().getMinCount();

						if (shortAmount > 0)
						{
							SceneManager.getSceneByClass(OutOfCashScene.class).setData(shortAmount)
									.setShowMore(false).showChildSceneWithCallback(SaveScene.this, false,
											null);
							return;
						}
						else
						{
							GameData.getInstance().addBonusPoints(-needed);
						}
					}

					giveRewards(rewards, needed);
				}
			});
		}
		else
		{
			TextUtils.setTextTruncated(messageText, RES.save_ass_content_4);
			EntityHelper.alignCenterY(144 * RGame.SCALE_FACTOR, messageText);
			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, messageText);

			okayButton.setTextures(EntityHelper.loadRegion("b_bank.png"),
					EntityHelper.loadRegion("b_bank_hold.png"));
			okayButton.setListener(new PressListener()
			{
				@Override
				public void onPressed(PressableSprite pCaller)
				{
					SceneManager.getSceneByClass(OutOfCashScene.class)
							.setDataWithPremium(needed, true).setShowMore(false)
							.showChildSceneWithCallback(SaveScene.this, false, null);
				}
			});
		}
		return this;
	}

	@Override
	public void back()
	{
		// Closes and reports failure only while the dismiss button is enabled, between onPause and
		// onResume.
		if (dismissButton.isEnabled())
		{
			super.back();
			GameData.getInstance().setIntroFlag(false);
			GameScene sceneGame = SceneManager.getSceneByClass(GameScene.class);
			sceneGame.onMissionFailed(questIndex, false);
		}
	}

	@Override
	public void clearChildScene()
	{
		// Each closed child scene, such as OutOfCashScene, triggers setupQuest again for the same
		// quest, so the offer reflects GameData changes made there.
		super.clearChildScene();
		timeLeft = Math.min(GameData.getSaveDuration(), timeLeft
				+ (GameData.getSaveDuration() * 0.5f));
		setupQuest(questIndex);
	}

	@Override
	public FocusManager getFocusManager()
	{
		FocusManager manager = super.getFocusManager();
		// Okay receives initial focus.
		manager.setPendingObject(okayButton);
		return manager;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		// count down while no child scene is open and close the offer when time runs out
		if (timeLeft > 0 && !hasChildScene())
		{
			timeLeft -= pSecondsElapsed;

			// Clamped so the bar width never goes negative.
			if (timeLeft < 0)
			{
				timeLeft = 0;
			}

			// Width is proportional to time left: duration 10 with 4 left and panel width 500
			// gives 200.
			progressBar.setWidth(panel.getWidth() * timeLeft
					/ GameData.getSaveDuration());

			// timeLeft stays 0 afterward, so the countdown stops and back is called once per
			// expiry; back still does nothing while dismiss is disabled.
			if (timeLeft <= 0)
			{
				back();
			}
		}
	}
}
