/*
 * Builds the loading screen and reports the progress of a background batch task. The constructor
 * lays out a height-fitted background, a slider progress bar with a percent label, a localized
 * "loading" caption, a version label and a stamp. startLoading starts a BatchTask with this scene
 * as its Progressable; the task's attach and detach hooks reset the bar to 0 or fill it to 100 and
 * pass control to the ResultHandler. setProgress moves the bar, and onManagedUpdate polls the bar
 * about every 0.05 s to refresh the percent label.
 */
package com.zensarel.game.zombieage3.scene;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.Attachable;
import com.zensarel.game.fw.utils.BatchTask;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.Progressable;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.utils.TimeMeasure;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.ResultHandler;

import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.region.ITextureRegion;

@SuppressLint("NewApi")
public class LoadingScene extends BaseScene implements SceneEventListener, Progressable {

	private SliderBar progressBar;

	/**
	 * Last percent written to the label; onManagedUpdate rewrites the label only when the bar's
	 * percent differs from this.
	 */
	private float lastPercentage;
	/**
	 * Starts above the 0.05 s threshold so the first onManagedUpdate refreshes the label at once.
	 */
	private float elapsedTime = 1f;

	public LoadingScene() {
		super(45);

		// background
		final ITextureRegion bgRegion = TextureCache.getAssetRegion(RGame
				.getContext(), "game/bg_home.png", true);
		// Width keeps the image's aspect ratio at full camera height, e.g. a 1024x512 region on a
		// 480-high camera gives 960 wide.
		final UncoloredSprite bgSpr = new UncoloredSprite(0, 0,
				RGame.CAMERA_HEIGHT * bgRegion.getWidth() / bgRegion.getHeight(),
				RGame.CAMERA_HEIGHT, bgRegion, RGame.vbo);

		// Centres the background horizontally; with the 960-wide example it sits 480 left of the
		// camera's half width.
		bgSpr.setX(RGame.CAMERA_HALF_WIDTH - bgSpr.getWidth() * 0.5f);

		attachChild(bgSpr);

		// bottom bar
		final SizedFont fontM;
		final SizedFont fontL;
		final MultiLanguageManager.Language lang = RGame.getContext()
				.getGameRef().getLanguage();

		final ITextureRegion progressBarBorderR = TextureCache
				.getAssetRegion(RGame.getContext(),
						"game/loading_progressbar_border.png", true);
		final ITextureRegion progressBarItemsR = TextureCache
				.getAssetRegion(RGame.getContext(),
						"game/loading_progressbar_runner.png", true);
		// The middle of the bar reuses the runner image.
		final ITextureRegion progressBarMidR = progressBarItemsR;
		final ITextureRegion progressBarBgR = TextureCache
				.getAssetRegion(RGame.getContext(),
						"game/loading_progressbar_bg.png", true);

		if (lang == MultiLanguageManager.Language.CN || lang == MultiLanguageManager.Language.JP) {
			// FontFactory's asset base path is global, so it is saved here and restored once the
			// CN/JP fonts are loaded.
			final String basePath = FontFactory.getAssetBasePath();
			FontFactory.setAssetBasePath("font/");
			float specificScale = 1f;
			if (!RGame.getContext().getGameRef().isAutoSave()) {
				// With auto-save off every font is built at half size, e.g. 50, 60 and 80 become
				// 25, 30 and 40.
				specificScale = 0.5f;
			}
			final SizedFont fontS = FontManager.getFontSized("font50.fnt", 50
					* specificScale, lang);
			TimeMeasure.endDetailed("font50");

			final SizedFont fontSizedM = FontManager.getFontSized("font60.fnt", 60 * specificScale,
					lang);
			TimeMeasure.endDetailed("font60");
			final SizedFont fontSizedL = FontManager.getFontSized("font80.fnt", 80
					* specificScale, lang);
			TimeMeasure.endDetailed("font80");

			FontManager.getTextureRegion("sfont50.fnt", fontS,
					3 * RGame.SCALE_FACTOR, 3 * RGame.SCALE_FACTOR);
			TimeMeasure.endDetailed("sfont50");
			fontM = FontManager.getTextureRegion("sfont60.fnt", fontSizedM,
					3 * RGame.SCALE_FACTOR, 3 * RGame.SCALE_FACTOR);
			TimeMeasure.endDetailed("sfont60");
			fontL = FontManager.getTextureRegion("sfont80.fnt", fontSizedL,
					4 * RGame.SCALE_FACTOR, 4 * RGame.SCALE_FACTOR);
			TimeMeasure.endDetailed("sfont80");
			FontFactory.setAssetBasePath(basePath);
		} else {
			fontM = FontManager.getFontByStyle("sfont60.fnt", lang);
			fontL = FontManager.getFontByStyle("ssfont80.fnt",
					lang);
		}

		progressBar = SliderBar.newFromRegionsFull(progressBarBorderR,
				progressBarItemsR, progressBarMidR, fontM, 0xFFFFFF, this)
				.addBehindRegion(progressBarBgR, 0, 0);

		progressBar.setX((RGame.CAMERA_WIDTH - progressBar.getWidth()) * 0.5f);
		// Puts the bar's vertical centre 27 * SCALE_FACTOR above the bottom edge, assuming Y is
		// its top edge.
		progressBar.setY(RGame.CAMERA_HEIGHT - 27 * RGame.SCALE_FACTOR - progressBar
				.getHeight() * 0.5f);
		progressBar.setOrigin(0, 0);
		// Starts the bar empty before the constructor's first setProgress call.
		progressBar.setPercents(0, 0);

		final Text loadingText = EntityHelper.createTextAutoSizeOn(
				RES.highscore_loading, fontL, this);

		// Each language gets its own gap between the caption's bottom and the bar's top: TH 10, VI
		// 27, RU 15, others 10, times SCALE_FACTOR.
		if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.TH
				.getIndex()) {
			loadingText.setPosition((RGame.CAMERA_WIDTH - loadingText.getWidth())
					* 0.5f,
					progressBar.getY()
							- loadingText.getHeight()
							- RGame.SCALE_FACTOR
							* 10);
		} else if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.VI
				.getIndex()) {
			loadingText.setPosition((RGame.CAMERA_WIDTH - loadingText.getWidth())
					* 0.5f,
					progressBar.getY()
							- loadingText.getHeight()
							- RGame.SCALE_FACTOR
							* 27);
		} else if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.RU
				.getIndex()) {
			loadingText.setPosition((RGame.CAMERA_WIDTH - loadingText.getWidth())
					* 0.5f,
					progressBar.getY()
							- loadingText.getHeight()
							- RGame.SCALE_FACTOR
							* 15);
		} else {
			loadingText.setPosition((RGame.CAMERA_WIDTH - loadingText.getWidth())
					* 0.5f,
					progressBar.getY()
							- loadingText.getHeight()
							- RGame.SCALE_FACTOR
							* 10);
		}

		// current percentage loaded
		lastPercentage = 1f;
		// setProgress clamps 1 to its floor and sets the bar without animation, so the screen
		// opens at 1%.
		setProgress(lastPercentage);

		updatePercentageDisplay(lastPercentage);

		// version text
		final float scaleFactor = RGame.SCALE_FACTOR;
		final RGame context = RGame.getContext();

		String ver = "";
		// Any lookup failure leaves ver empty, and the version labels are then skipped.
		try {
			ver = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		// versionName can be null, so both null and empty skip the "v" label.
		if (ver != null && ver.length() > 0) {
			final Text vLabel = EntityHelper.createTextAutoSizeOn("v",
					FontManager.getFontByStyle("sfont50.fnt", lang), this);

			final Text verText = EntityHelper.createTextAutoSizeOn(ver, fontM,
					this);

			vLabel.setPosition(15 * scaleFactor, RGame.CAMERA_HEIGHT
					- vLabel.getHeight() - scaleFactor
					* 10);

			// Places the version number directly after the "v" label, on the same baseline, 10 *
			// SCALE_FACTOR above the bottom.
			verText.setPosition(vLabel.getX() + vLabel.getWidth(), RGame.CAMERA_HEIGHT
					- verText.getHeight() - scaleFactor
					* 10);
		}

		String stamp = context.getGameRef().getStamp();

		// A null stamp becomes an empty text so the right-aligned layout below still works.
		if (stamp == null) {
			stamp = "";
		}

		// stamp
		final Text stampText = EntityHelper.createTextAutoSizeOn(stamp, fontM,
				this);

		stampText.setPosition(RGame.CAMERA_WIDTH
				- stampText.getWidth() - 15
				* scaleFactor, RGame.CAMERA_HEIGHT
				- stampText.getHeight() - scaleFactor
				* 10);

		elapsedTime = 1f;
	}

	/**
	 * Formats the percent into the bar label with a per-language vertical offset. The cast
	 * truncates, e.g. 42.9 shows as 42.
	 */
	private void updatePercentageDisplay(final float percentage) {
		float offsetY = 0;

		if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.TH
				.getIndex()) {
			offsetY = 0;
		} else if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.VI
				.getIndex()) {
			offsetY = -4 * RGame.SCALE_FACTOR;
		} else if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.RU
				.getIndex()) {
			offsetY = -3 * RGame.SCALE_FACTOR;
		} else {
			offsetY = -2.5f * RGame.SCALE_FACTOR;
		}

		progressBar.setLabelWithOffset(TextUtils.format(
				RES.percentage_display1, (int) (percentage + 0)), offsetY);
	}

	/**
	 * Resets lastPercentage to -1, which matches no bar value, so the next throttled update
	 * rewrites the label. The task is started from the UI thread on AsyncTask's thread pool
	 * executor.
	 */
	public void startLoading(final ResultHandler handler) {
		lastPercentage = -1f;

		RGame.getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new BatchTask(LoadingScene.this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new Attachable() {

									@Override
									public void detach(
											final Progressable progressable) {
										// Fills the bar and label to 100 before the handler's
										// callback, if any, gets the progressable.
										progressable.setProgress(100);

										updatePercentageDisplay(100);

										if (handler != null
												&& handler.getCallback() != null) {
											handler.getCallback().onCallback(
													progressable);
										}
									}

									@Override
									public void attach(
											final Progressable progressable) {
										// Resets the bar and label to 0 before the handler does
										// its loading work through the progressable.
										progressable.setProgress(0);

										updatePercentageDisplay(0);

										if (handler != null) {
											handler.handle(progressable);
										}
									}
								});
			}
		});
	}

	@Override
	public void setProgress(final float percentage) {
		Logger.info("ResourceLoadingScene::setPercentage() percentage",
				percentage);

		float _percentage = percentage;
		boolean needAnimation = true;

		if (_percentage >= 100) {
			_percentage = 100;
			needAnimation = false;
		}

		if (_percentage <= 1) {
			_percentage = 1;
			needAnimation = false;
		}

		if (needAnimation) {
			progressBar.resolveValue(_percentage, 0, false);
		} else {
			progressBar.setPercents(_percentage, 0);
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		boolean isUpdateTime = false;

		// Accumulates frame time and fires once it passes 0.05 s. The counter resets to 0, so
		// leftover time is dropped.
		if ((elapsedTime += pSecondsElapsed) > 0.05f) {
			elapsedTime = 0f;
			isUpdateTime = true;
		}

		if (isUpdateTime && progressBar != null) {
			float percentage = progressBar.getPercent();
			if (lastPercentage != percentage) {
				lastPercentage = percentage;
				updatePercentageDisplay(lastPercentage);
			}
		}

		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Sets the bar at once with no animation.
	 */
	@Override
	public void setProgressAnimated(float percentage,
			boolean animatedDismiss) {
		progressBar.setPercents(percentage, 0);
	}

	@Override
	public float getProgress() {
		return progressBar.getPercent();
	}
}
