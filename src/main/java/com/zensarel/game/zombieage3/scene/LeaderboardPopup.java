/*
 * Shows a scrollable leaderboard whose content comes from an EventPostScoreUtil. setRankData
 * stores the source, and onManagedUpdate passes its leaderboard size to showState every frame as a
 * state code. showState rebuilds the view only when that code changes, choosing the rank list (2),
 * a no-server message (3) or a loading message (any other code). Rows are pooled RankRow items in
 * a one-column CardScroller filled by fillRows, with a fixed header row above them.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.EventPostScoreUtil;
import com.zensarel.game.zombieage3.utils.LeaderboardEntry;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class LeaderboardPopup extends PopupScene {

	/**
	 * Row width in unscaled units, also used for the scroller width, the header centering and the
	 * score alignment.
	 */
	private final static int maxWidth = 500;
	/**
	 * Row height in unscaled units; fillRows also uses it to decide whether the list needs
	 * scrolling.
	 */
	private final static float rowHeight = 31.5f;

	/**
	 * One leaderboard line: rank, name and score texts, a highlight behind the current player, and
	 * a bottom divider whose thickness comes from size. fontColor applies only to the rank text.
	 */
	public final class RankRow extends ItemSelector {
		private Text rankText;
		private Text nameText;
		private Text scoreText;
		private Rectangle divider;
		private Rectangle playerBackground;

		public RankRow(float size, int fontColor) {
			super(0, 0);
			width = maxWidth * RGame.SCALE_FACTOR;
			height = rowHeight * RGame.SCALE_FACTOR;
			
			playerBackground = new Rectangle(0, 0, width, height, RGame.vbo);
			playerBackground.setColor(0.972549f, 0.81960785f, 0.19215687f);
			attachChild(playerBackground);

			SizedFont font = FontManager.getFont("font50.fnt");
			rankText = EntityHelper.createTextColored("", 10, font, this, fontColor);
			nameText = EntityHelper.createTextColored("", 20, font, this, 0);
			scoreText = EntityHelper.createTextColored("", 20, font, this, 0);

			divider = new Rectangle(0, 0, width, size, RGame.vbo);
			attachChild(divider);
			divider.setColor(Color.BLACK);
			// Keeps the divider on the row's bottom edge.
			divider.setY(height - divider.getHeight());
		}

		private void bindScore(long rank, String name, long score,
				boolean isPlayer, boolean isLast) {
			// The rank is formatted with commas and a trailing dot, and the player's own name is
			// wrapped in the score_me_format template.
			setTexts(TextUtils.format("%s.", TimeUtils.formatWithCommas(rank)),
					isPlayer ? TextUtils.format(RES.score_me_format, name) : name,
					TimeUtils.formatWithCommas(score), isPlayer, isLast);
		}

		private void setTexts(String rank, String name, String score,
				boolean isPlayer, boolean isLast) {
			TextUtils.setTextTruncated(rankText, rank);
			TextUtils.setTextTruncated(nameText, name);
			TextUtils.setTextTruncated(scoreText, score);

			float padding = 20 * RGame.SCALE_FACTOR;
			rankText.setX(padding);
			nameText.setX(100 * RGame.SCALE_FACTOR);
			// The score is right-aligned: at scale 1 with a 60-unit-wide score text it starts at
			// 500-20-60 = 420.
			scoreText.setX(maxWidth * RGame.SCALE_FACTOR - padding
					- scoreText.getWidth());

			// The last row has no divider, and only the player's row is highlighted.
			divider.setVisible(!isLast);
			playerBackground.setVisible(isPlayer);
		}

		public void bindEntry(LeaderboardEntry row, boolean isLast) {
			bindScore(row.getRank(), row.getName(), row.getScore(),
					row.isCurrentPlayer(), isLast);
		}

		@Override
		public void bindQuest(Object data) {
		}
	}

	private Entity listHolder;
	private CardScroller<RankRow> rankList;
	private RankRow headerRow;
	private Text messageText;
	private int state;
	private EventPostScoreUtil rankData;

	public LeaderboardPopup() {
		super(84);
	}

	private LeaderboardPopup fillRows(Array<LeaderboardEntry> entries) {
		// Null entries leave the list unchanged.
		if (entries == null) {
			return this;
		}

		int size = entries.size;

		PooledItemList<RankRow> data = rankList.getDataSource();

		// The pool is resized to the entry count before the list is reset and the rows are bound.
		data.setCount(size);

		rankList.reset();

		for (int i = 0; i < size; i++) {
			LeaderboardEntry entry = entries.get(i);
			RankRow row = data.getItem(i);
			row.bindEntry(entry, i == size - 1);

			// scroll to player
			if (entry.isCurrentPlayer()) {
				// Scrolls so the player's row lands four rows below the target index; a player at
				// index 10 scrolls to index 6.
				rankList.scrollToIndex(i - 4);
			}
		}
		// Scrolling is turned on only when the rows are taller than the view. If the view is the
		// 189 units the scroller was built with, at scale 1 seven rows (220.5) scroll and six rows
		// (189) do not.
		rankList.setTouchEnabled(size * rowHeight * RGame.SCALE_FACTOR > rankList.getViewHeight());

		return this;
	}

	private void showState(int state, Array<LeaderboardEntry> entries, int scoreType, boolean highScoreEnabled) {
		// Work happens only when the state code changes, because this runs every frame from
		// onManagedUpdate.
		if (this.state != state) {
			this.state = state;

			messageText.setVisible(false);
			listHolder.setVisible(false);

			switch (this.state) {
			case 2: {
				// check list size
				if (entries != null && entries.size > 0) {
					listHolder.setVisible(true);
					fillRows(entries);
				} else {
					messageText.setVisible(true);
					TextUtils.setTextTruncated(messageText, RES.leaderboard_no_score);
				}
			}
				break;

			case 3: {
				messageText.setVisible(true);
				TextUtils.setTextTruncated(messageText, RES.leaderboard_no_server);
			}
				break;

			default: {
				messageText.setVisible(true);
				TextUtils.setTextTruncated(messageText, RES.highscore_loading);
			}
				break;
			}
			
			if(messageText.isVisible()) {
				EntityHelper.alignCenterX(panel.getWidth()*0.5f, messageText);
			}
			
			// The score column header depends on scoreType and highScoreEnabled: 0 with enabled
			// gives total_ride, 0 without gives total_zombies_killed, and any other value gives
			// best_ride or best_zombies_killed.
			headerRow.setTexts(RES.rank, 
					RES.player,
					scoreType == 0 ? highScoreEnabled ? RES.total_ride : RES.total_zombies_killed : highScoreEnabled ? RES.best_ride : RES.best_zombies_killed,
							false, false);
		}
	}

	@Override
	public void onPressed(PressableSprite pSprite) {
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (pSprite == dismissButton) {
			back();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
	}

	@Override
	protected void initContent() {
		SizedFont normalFont = FontManager.getFont("font80.fnt");
		SizedFont font = FontManager.getFont("font60.fnt");

		panel = createPopupBackground();
		titleText = EntityHelper.createTextAutoSizeColored(RES.leaderboard, normalFont, panel, 0);
		titleText.setY(12f * RGame.SCALE_FACTOR);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		dismissButton = EntityHelper.createImageButtonShort("b_close.png", "b_close_hold.png",
				panel, this, this);
		dismissButton.setPosition(panel.getWidth() / 2.0f
				- dismissButton.getWidth() * 0.5f, panel.getHeight() - 30
				* RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		// list
		listHolder = new Entity();
		panel.attachChild(listHolder);

		// The header uses a thicker divider (2.5) than list rows (1.5) and is centered
		// horizontally, 62 units down.
		headerRow = new RankRow(2.5f * RGame.SCALE_FACTOR, 0);
		headerRow.setTexts(RES.rank, 
				RES.player, 
				RES.best_zombies_killed, 
				false, false);
		headerRow.setPosition((panel.getWidth() - maxWidth
				* RGame.SCALE_FACTOR) * 0.5f, 62 * RGame.SCALE_FACTOR);

		PooledItemList<RankRow> data = new PooledItemList<RankRow>() {
			@Override
			protected RankRow newItem() {
				return new RankRow(1.5f * RGame.SCALE_FACTOR, 16711680);
			}

			@Override
			protected void bindItem(RankRow item, int index) {
			}
		};

		rankList = new CardScroller<RankRow>(maxWidth * RGame.SCALE_FACTOR,
				189 * RGame.SCALE_FACTOR, RGame.vbo) {

			@Override
			public void initLayout() {
				// One item per line, with zero margins and gaps.
				leftMargin = 0;
				topMargin = 0;
				horizontalGap = 0;
				itemsPerLine = 1;
				orientation = 1;
			}

			@Override
			protected void onItemSelected(float pTouchX, float pTouchY,
					int index, RankRow item) {
			}
		};
		rankList.setDataSource(data);
		// The list starts directly under the header, overlapping it by 1.5 scaled units.
		rankList.setPosition(headerRow.getX(), headerRow.getY()
				+ headerRow.getHeight() - 1.5f * RGame.SCALE_FACTOR);
		rankList.setupGestures(RGame.getContext());
		rankList.registerTouchArea(this);
		rankList.setCullingEnabled(true);

		listHolder.attachChild(rankList);

		// The header is attached after the list, so it is drawn above rows scrolled under it.
		listHolder.attachChild(headerRow);

		messageText = EntityHelper.createTextFull("", 100, font, panel, 0, new TextOptions(HorizontalAlign.CENTER));

		// Japanese text wraps by letters and other languages wrap by words, within 80% of the
		// panel width.
		if (RGame.getContext().getGameRef().getLanguage()
				.isSameLanguage(MultiLanguageManager.Language.JP)) {
			messageText.setAutoWrap(AutoWrap.LETTERS);
		} else {
			messageText.setAutoWrap(AutoWrap.WORDS);
		}
		messageText.setAutoWrapWidth(panel.getWidth() * 0.8f);
		messageText.setY(150*RGame.SCALE_FACTOR);
		messageText.setVisible(false);
		
		// -1 forces the first showState call with any other code to build the view.
		state = -1;
	}
	
	/**
	 * Resets the state so the next showState call redraws. If entries are already loaded, it shows
	 * them at once and then sets state to 1, so the next per-frame call with a code other than 1
	 * rebuilds again. getEntryLimit is passed as the scoreType that selects the header label.
	 */
	public LeaderboardPopup setRankData(EventPostScoreUtil rankData) {
		state = -1;
		this.rankData = rankData;
		Array<LeaderboardEntry> leaderboard = rankData.getLeaderboardEntries();
		if(leaderboard != null && leaderboard.size > 0) {
			showState(2, leaderboard, rankData.getEntryLimit(), rankData.isEnabled());
			state = 1;
		}
		
		return this;
	}

	@Override
	public void back() {
		// Closing is allowed only while dismissButton is enabled, that is, after onPause and
		// before onResume.
		if(dismissButton.isEnabled()) {
			super.back();
		}
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		
		// Polls the source every frame, using getLeaderboardSize() as the state code for
		// showState.
		if(rankData != null) {
			showState(rankData.getLeaderboardSize(), rankData 
					.getLeaderboardEntries(), rankData.getEntryLimit(), rankData
					.isEnabled());
		}
	}
}
