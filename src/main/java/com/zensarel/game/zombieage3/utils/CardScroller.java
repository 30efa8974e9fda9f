/*
 * Scrolls a row or grid of items from a PooledItemList inside a clipped view by moving one inner
 * content entity, whose x or y is the scroll offset while item positions stay fixed in content
 * space. Touches land on a transparent rectangle and go to an Android GestureDetector built by
 * setupGestures: drags move content directly, flings and the prev/next buttons start an eased
 * MoveModifier toward an item edge, and a drag released without a fling snaps to the nearest item.
 * setDataSource lays items out at once, so orientation, margins, gaps and the line settings must
 * already be set. Each frame, items outside the clip are hidden when culling is on, and the focus
 * entity follows the selected item.
 */
package com.zensarel.game.zombieage3.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.ClipContainer;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.gui.StateButton;

import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartIn;
import org.andengine.util.modifier.ease.EaseQuartOut;
import org.andengine.util.modifier.ease.EaseSineOut;
import org.andengine.util.modifier.ease.IEaseFunction;

public class CardScroller<T extends ItemSelector> extends ClipContainer implements
		Callback<Void> {
	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;
	/**
	 * Turns a fling velocity into a distance: 400 units/s times 0.3 projects 120 units. scrollNext
	 * and scrollPrevious divide one item step by it, so their projected move is exactly one step.
	 */
	private static final float FLING_FACTOR = 0.3F;

	/**
	 * 0 scrolls along x and 1 along y. layoutItems reads it, so it has to be set before
	 * setDataSource.
	 */
	public int orientation;

	/**
	 * Index into dataSource; getSelectedItem returns null while it lies outside 0..count-1.
	 */
	protected int selectedIndex;
	public int topMargin;
	public int bottomMargin;

	public float verticalGap;
	private float itemWidth;
	private float itemHeight;
	public int leftMargin;
	public int rightMargin;
	public float horizontalGap;

	/**
	 * layoutItems derives one of these from the other by integer division, so the one not derived
	 * must be nonzero beforehand. Vertical needs itemsPerLine and horizontal needs lineCount.
	 * Example: 7 items with lineCount 2 give itemsPerLine 3, laid out as rows of 3, 3 and 1.
	 */
	public int lineCount;
	public int itemsPerLine;

	/**
	 * Extent of the laid-out items in content space, set by layoutItems and used by drag and
	 * scroll limits.
	 */
	private float contentWidth;
	private float contentHeight;

	/**
	 * Cached item count, refreshed by setDataSource, reset and the list's change callback.
	 */
	private int itemCount;

	private Sprite selector;
	private boolean touchEnabled;
	private Rectangle touchArea;
	private boolean cullingEnabled;
	/**
	 * Offset used by the last culling pass; an unchanged offset skips the next pass.
	 */
	private float lastOffset;

	private StateButton prevButton;
	private StateButton nextButton;

	private Entity content;
	private Entity focusEntity;

	private boolean snapEnabled;
	/**
	 * Converts GestureDetector distances from surface pixels into camera units. Example: a camera
	 * 800 wide on a 1600-pixel surface gives 0.5, so a 40-pixel drag moves content 20 units.
	 */
	private float cameraScaleX;
	private float cameraScaleY;
	private GestureDetector gestureDetector;

	/**
	 * Running animated scroll, or null. Each animation's finish listener clears it, and touch down
	 * cancels it.
	 */
	private MoveModifier scrollModifier;
	/**
	 * Per-gesture flags that finishTouch reads and then resets for the next gesture.
	 */
	private boolean flung = false;
	private boolean held = false;
	private boolean scrolled = false;

	/**
	 * Scene coordinates of the latest touch, used by the tap hit test instead of the MotionEvent's
	 * surface pixels.
	 */
	private float touchX;
	private float touchY;

	private float viewWidth;
	private float viewHeight;

	/**
	 * Last drag step along the scroll axis. A positive value means content moved toward negative x
	 * or y, and snapToNearest then moves on to the next item.
	 */
	private float scrollDelta;
	/**
	 * Allowed drag past either end. Below 0, a half or quarter item is used instead.
	 */
	public float pageSize;

	private PooledItemList<T> dataSource;

	/**
	 * The touch rectangle is attached before content, so items draw over it. initLayout runs
	 * before setScrollLocked as a hook for subclasses.
	 */
	public CardScroller(float width, float height,
			VertexBufferObjectManager vbom) {
		super(0, 0, (int) width, (int) height);

		this.viewWidth = width;
		this.viewHeight = height;

		this.content = new Entity();
		this.selectedIndex = 0;
		this.touchEnabled = true;
		this.touchArea = new Rectangle(0, 0, width, height, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Consumes the touch only while the scroller is visible and touch is enabled;
				// returning false lets other touch areas receive it.
				if (CardScroller.this.isVisible() && touchEnabled) {
					onTouch(pSceneTouchEvent);
					return true;
				}
				return false;
			}
		};
		this.touchArea.setAlpha(0);
		this.attachChild(touchArea);
		this.attachChild(content);

		// Both ratios are fixed here, so a later change of camera or surface size is not
		// reflected.
		Camera camera = RGame.getContext().getCamera();
		cameraScaleX = camera.getWidth() / camera.getSurfaceWidth();
		cameraScaleY = camera.getHeight() / camera.getSurfaceHeight();

		pageSize = -1;
		initLayout();
		setScrollLocked(false);
	}

	/**
	 * Ignores indexes out of range. selectFirst picks the item's first option before the focus
	 * entity, if any, is shown over it.
	 */
	private void focusItem(int index) {
		if (index >= 0 && index < dataSource.getCount()) {
			T item = dataSource.getItem(index);
			item.selectFirst();
			if (focusEntity != null) {
				focusEntity.setVisible(true);
				moveFocusTo(item);
			}
		}
	}

	/**
	 * Classifies each item by its left edge at content x, which is often an animation's target
	 * rather than the current x. Example: with viewWidth 480 and content x -200, an item at 650
	 * has edge 450 and counts as shown even though most of it lies past the view.
	 */
	private void updateItemStates(float x) {
		for (int index = 0; index < itemCount; index++) {
			T item = dataSource.getItem(index);
			float itemX = item.getX() + x;
			if (itemX < 0 || itemX > viewWidth) {
				onItemHidden(item);
			} else {
				onItemShown(item);
			}
		}
	}

	private void finishTouch() {
		// A fling already ends on an item, so only a non-flung gesture snaps, and then only if it
		// was not held or a drag occurred. scrollNext and scrollPrevious set flung before calling
		// this, so their animation is left running.
		if (!flung && (!held || scrolled)) {
			snapToNearest();
		}
		flung = false;
		held = false;
		scrolled = false;
	}

	private void cancelScrollModifier() {
		if (scrollModifier != null) {
			// Content keeps whatever position the animation had reached, so a new drag starts from
			// there.
			content.unregisterEntityModifier(scrollModifier);
			scrollModifier = null;
		}
	}

	// Moves the content so that the selected item lies inside the view.
	private void clampToBounds() {
		// Positions come from the index and the first item's size, which match layoutItems when
		// all items share one row (horizontal) or one column (vertical).
		if (getSelectedItem() != null) {
			boolean move = false;
			switch (this.orientation) {
			case ORIENTATION_HORIZONTAL:
				float itemX = (leftMargin + (selectedIndex * (itemWidth + horizontalGap)));
				float left = content.getX() + itemX;
				float contentWidth = itemWidth;

				// Example: leftMargin 10, index 3, width 100, gap 20 gives itemX 370. With content
				// at -400 the item's left is -30, so content moves to -370 and the item's left
				// edge sits at 0.
				if (left < 0) {
					left = -itemX > 0 ? 0 : -itemX;
					move = true;
				}
				// Example: viewWidth 300, content 0, itemX 370: 470 exceeds 300, so content moves
				// to -170 and the item's right edge meets the view's right edge.
				if (left + contentWidth > viewWidth) {
					left = viewWidth - contentWidth - itemX;
					move = true;
				}
				if (move) {
					content.registerEntityModifier(new MoveXModifier(0.25f,
							content.getX(), left));
				}
				break;
			case ORIENTATION_VERTICAL:
				float itemY = (topMargin + (selectedIndex * (itemHeight + verticalGap)));
				float top = (content.getY() + itemY);
				float contentHeight = itemHeight;

				if (top < 0) {
					top = -itemY > 0 ? 0 : -itemY;
					move = true;
				}
				if (top + contentHeight > viewHeight) {
					top = (viewHeight - contentHeight) - itemY;
					move = true;
				}
				if (move) {
					content.registerEntityModifier(new MoveYModifier(0.25f,
							content.getY(), top));
				}
				break;
			}
		}
	}

	/**
	 * animateScroll turns the buttons off; updateButtons turns them back on when the animation
	 * finishes.
	 */
	private void setButtonsEnabled(boolean enabled) {
		if (prevButton != null) {
			prevButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			nextButton.setEnabled(enabled);
		}
	}

	private void moveFocusTo(T item) {
		// Copies the item's position. The z index above every child, followed by a re-sort, draws
		// the focus entity on top of all items.
		focusEntity.setPosition(item);
		focusEntity.setZIndex(content.getChildCount() + 1);
		content.sortChildren(true);
	}

	/**
	 * Only items without a parent are attached, so a repeated call after the list grows adds only
	 * the new ones.
	 */
	private void attachItems() {
		for (int i = 0; i < itemCount; i++) {
			T item = dataSource.getItem(i);
			if (!item.hasParent()) {
				content.attachChild(item);
			}
		}
		layoutItems();
	}

	/**
	 * Needs at least one item, because it reads the first and last items. Item 0's size becomes
	 * the uniform step that clampToBounds, animateScroll, onFling and snapToNearest use.
	 */
	private void layoutItems() {
		float currentX = leftMargin;
		float currentY = topMargin;
		float lastHeight = 0;

		itemWidth = dataSource.getItem(0).getWidth();
		itemHeight = dataSource.getItem(0).getHeight();

		if (orientation == CardScroller.ORIENTATION_VERTICAL) {
			lineCount = MathUtils.floor(itemCount / itemsPerLine);
		} else {
			itemsPerLine = MathUtils.floor(itemCount / lineCount);
		}

		T item;
		for (int i = 0; i < itemCount; i++) {
			item = dataSource.getItem(i);
			MiscUtils.setEntityVisible(item, true);

			int line = i / itemsPerLine;
			int col = i % itemsPerLine;

			// Each new row starts at leftMargin and below the previous row's height plus gap. For
			// the first row lastHeight is 0, so it starts at topMargin.
			if (col == 0) {
				currentY += lastHeight;
				currentX = leftMargin;
			}
			float width = item.getWidth() + horizontalGap;
			lastHeight = item.getHeight() + verticalGap;

			item.setPosition(currentX, currentY);
			currentX += width;
		}
		contentWidth = currentX - leftMargin
				+ dataSource.getItem(itemCount - 1).getWidth();
		contentHeight = currentY - topMargin
				+ dataSource.getItem(itemCount - 1).getHeight();

		// Resets only the vertical offset; the horizontal scroll position survives a relayout.
		content.setPosition(content.getX(), 0f);
	}

	/**
	 * Projects the offset by velocity times FLING_FACTOR, converts it to an item index, aligns
	 * that item to the leading margin, and clamps so content never passes the start or the point
	 * where the last item meets the far margin.
	 */
	private void animateScroll(float velocityX, float velocityY) {
		float fromX = content.getX();
		float fromY = content.getY();
		float toX = 0;
		float toY = 0;

		switch (orientation) {
		case ORIENTATION_HORIZONTAL: {
			float x = content.getX();
			// Example: x -250 with velocity 400 and step 120 gives (-250+120)/120 = -1.08, which
			// truncates to -1, so index 1. With leftMargin 10 item 1 is at 130, so offset is -120
			// and toX = min(10, -120) = -120.
			int newX = (int) ((x + (velocityX * FLING_FACTOR)) / (itemWidth + verticalGap));

			int index = newX < 0 ? newX * -1 : 0;
			if (index >= itemCount) {
				index = itemCount - 1;
			}

			float delta = -dataSource.getItem(index).getX();
			float offset = delta + leftMargin;
			if (velocityX > 0) {
				toX = Math.min(leftMargin, offset);
			} else {
				toX = Math.max(viewWidth - rightMargin
						- dataSource.getItem(itemCount - 1).getX()
						- itemWidth, offset);
			}
			toY = fromY;

			break;
		}
		case ORIENTATION_VERTICAL: {
			float y = content.getY();
			// Subtracting 0.5 before truncation toward zero shifts which item a fractional
			// projection picks, e.g. -1.3 becomes -1.8 and then item 1.
			int newY = (int) ((y + (velocityY * FLING_FACTOR)) / (itemHeight + horizontalGap) - 0.5f);

			int index = newY < 0 ? newY * -1 : 0;
			if (index >= itemCount) {
				index = itemCount - 1;
			}

			float delta = -dataSource.getItem(index).getY();
			float offset = delta + topMargin;

			if (velocityY > 0) {
				toY = Math.min(topMargin, offset);
			} else {
				toY = Math
						.max(viewHeight - bottomMargin
								- dataSource.getItem(itemCount - 1).getY()
								- itemHeight, offset);
			}
			toX = fromX;

			break;
		}
		}

		setButtonsEnabled(false);
		scrollModifier = new MoveModifier(0.5f, fromX, toX, fromY, toY,
				new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						scrollModifier = null;
						updateButtons();
					}
				}, EaseSineOut.getInstance());
		content.registerEntityModifier(scrollModifier);

		// Uses the target x, so shown/hidden callbacks describe where content will stop. In
		// vertical mode toX equals the current x.
		updateItemStates(toX);
		// Makes the finishTouch that follows skip snapping, since this animation already targets
		// an item.
		flung = true;
	}

	public T getSelectedItem() {
		if (dataSource != null && selectedIndex >= 0
				&& selectedIndex < dataSource.getCount()) {
			return dataSource.getItem(selectedIndex);
		}
		return null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getContentX() {
		return (int) content.getX();
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public int getOrientation() {
		return orientation;
	}

	public IEntity getContent() {
		return content;
	}

	/**
	 * Clears the sub-selection of the currently selected item only; other items keep theirs.
	 */
	public void clearFocus() {
		if (focusEntity != null) {
			focusEntity.setVisible(false);
		}
		T currentItem = getSelectedItem();
		if (currentItem != null) {
			currentItem.clearSelection();
		}
	}

	public void refreshVisibility() {
		updateVisibility(false);
	}

	/**
	 * Works only with culling on. force reruns the pass even when the offset has not changed.
	 */
	public void updateVisibility(boolean force) {
		if (!cullingEnabled)
			return;

		float offset;

		if (orientation == ORIENTATION_VERTICAL) {
			offset = content.getY();
		} else {
			offset = content.getX();
		}

		if (lastOffset == offset && !force)
			return;

		lastOffset = offset;
		final PooledItemList<T> source = getDataSource();
		final int count = source.getCount();
		T item;
		for (int i = 0; i < count; i++) {
			item = source.getItem(i);
			float itemOffset;

			if (orientation == ORIENTATION_VERTICAL) {
				itemOffset = offset + item.getY();
			} else {
				itemOffset = offset + item.getX();
			}
			boolean pastFirstEdge;
			boolean pastLastEdge;

			if (orientation == ORIENTATION_VERTICAL) {
				// An item is hidden once it lies more than its own size plus the leading margin
				// before the start, or starts at or past the clip's far edge. Example: height 80
				// and topMargin 10 hide it at offset plus y of -90 or less.
				pastFirstEdge = itemOffset <= -item.getHeight() - topMargin;
				pastLastEdge = itemOffset >= (getClipHeight());
			} else {
				pastFirstEdge = itemOffset <= -item.getWidth() - leftMargin;
				pastLastEdge = itemOffset >= (getClipWidth());
			}

			final boolean isPastEdge = pastFirstEdge || pastLastEdge;
			if (isPastEdge) {
				item.setVisible(false);
			} else {
				item.setVisible(true);
			}
		}
	}

	public boolean isSnapEnabled() {
		return snapEnabled;
	}

	/**
	 * Drops any running modifiers on the item, waits delay seconds, then moves its x from `from`
	 * to `to` with the given ease.
	 */
	protected void animateItem(float duration, float delay, float from,
			float to, T selector, IEaseFunction ease,
			IEntityModifierListener listener) {
		selector.clearEntityModifiers();
		selector.registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(delay), new MoveXModifier(duration, from, to,
						listener, ease)));
	}

	public void scrollPrevious() {
		// The negative velocity, scaled by FLING_FACTOR in animateScroll, projects exactly one
		// item step backward.
		animateScroll(-(itemWidth + verticalGap) / FLING_FACTOR,
				-(itemHeight + horizontalGap) / FLING_FACTOR);
		finishTouch();
	}

	public void scrollBy(int delta) {
		moveSelection(delta, true);
	}

	/**
	 * Clamps the target to 0..count-1. The result is true when clamping occurred, meaning the move
	 * tried to pass an end. Example: count 5, index 4, dir +1 gives 5, clamped to 4, so true with
	 * no change.
	 */
	public boolean moveSelection(int dir, boolean scrollImmediately) {
		int oldIndex = selectedIndex;
		int newIndex = selectedIndex + dir;
		boolean result = false;
		if (newIndex < 0) {
			newIndex = 0;
			result = true;
		}
		if (newIndex >= dataSource.getCount()) {
			newIndex = dataSource.getCount() - 1;
			result = true;
		}

		// scrollImmediately uses selectItem, which moves the selector and fires onItemSelected.
		// Otherwise setSelectedIndex clears selections and moves focus.
		if (newIndex != oldIndex) {
			if (scrollImmediately) {
				selectItem(newIndex);
			} else {
				setSelectedIndex(newIndex);
			}
		}
		// Runs even when the index did not change, so the selected item is pulled back into view.
		clampToBounds();

		return result;
	}

	@Override
	public void onCallback(Void param) {
		itemCount = dataSource.getCount();
	}

	protected void onItemSelected(float x, float y, int index, T item) {
	}

	public void onIndexChanged(int index) {

	}

	/**
	 * Until setupGestures has created the detector, only the touch coordinates are recorded. The
	 * return is always true, so the touch counts as consumed.
	 */
	public boolean onTouch(TouchEvent pSceneTouchEvent) {
		touchX = pSceneTouchEvent.getX();
		touchY = pSceneTouchEvent.getY();
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(pSceneTouchEvent.getMotionEvent());
			if (pSceneTouchEvent.isActionUp()) {
				finishTouch();
			}
		}
		return true;
	}

	public void scrollNext() {
		animateScroll((itemWidth + verticalGap) / FLING_FACTOR,
				(itemHeight + horizontalGap) / FLING_FACTOR);
		finishTouch();
	}

	/**
	 * Resets selectedIndex without clearing item selections or the focus entity.
	 */
	public void reset() {
		content.clearEntityModifiers();
		itemCount = dataSource.getCount();
		attachItems();
		refreshVisibility();
		selectedIndex = 0;
	}

	public void setupGestures(final BaseGameActivity activity) {
		// GestureDetector creates a Handler, which needs a thread with a Looper; the Android UI
		// thread has one. Touches that arrive before this runs are not interpreted.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				gestureDetector = new GestureDetector(activity,
						new GestureDetector.OnGestureListener() {

							@Override
							public boolean onSingleTapUp(MotionEvent pe) {
								cancelScrollModifier();
								// A tap with no drag, fling or hold zeroes scrollDelta, so a later
								// snap is not biased by an old drag.
								if (!(flung || held || scrolled)) {
									scrollDelta = 0f;
								}
								T selector;
								int count = itemCount;
								for (int i = 0; i < count; i++) {
									selector = dataSource.getItem(i);
									// The first item containing the touch wins. The selector
									// sprite, if set, is shown 2 units up and left of that item.
									if (selector.contains(touchX, touchY)) {
										selectedIndex = i;
										onItemSelected(touchX, touchY, i,
												selector);
										if (CardScroller.this.selector != null) {
											MiscUtils.setEntityVisible(
													CardScroller.this.selector,
													true);
											CardScroller.this.selector
													.setPosition(
															selector.getX() - 2,
															selector.getY() - 2);
										}
										break;
									}
								}
								return true;
							}

							@Override
							public void onShowPress(MotionEvent e) {
							}

							@Override
							public void onLongPress(MotionEvent e) {
							}

							@Override
							public boolean onScroll(MotionEvent e1, MotionEvent e2,
									float distanceX, float distanceY) {
								// GestureDetector distances are previous minus current position,
								// so a finger moving left gives a positive distance, and content x
								// drops by it.
								float dX = distanceX * cameraScaleX;
								float dY = distanceY * cameraScaleY;
								switch (orientation) {
								case ORIENTATION_HORIZONTAL:
									scrollDelta = dX;
									float dstX;
									float x = content.getX();
									float left = x - dX;
									// Sets the lowest content x. Example with pageSize below 0:
									// viewWidth 480, rightMargin 10, last item at 970, width 100
									// give 480-10-970-150 = -650, and right is 10+50 = 60, so
									// content stays within -650..60.
									if (pageSize < 0) {
										dstX = viewWidth - rightMargin
												- dataSource.getItem(itemCount - 1)
														.getX() - itemWidth
												* 1.5f;
									} else {
										dstX = viewWidth - rightMargin
												- dataSource.getItem(itemCount - 1)
														.getX() - pageSize;
									}
									float right;
									if (pageSize < 0) {
										right = leftMargin + itemWidth * 0.5f;
									} else {
										right = leftMargin + pageSize;
									}
									if (itemCount == 1) {
										dstX = -contentWidth + leftMargin
												+ itemWidth * 0.25f;
										right = viewWidth - rightMargin
												- itemWidth * 0.25f;
									}
									// The upper bound is applied first and the lower bound last,
									// so when dstX exceeds right, dstX wins.
									left = left > right ? right : left;
									left = left < dstX ? dstX : left;
									content.setPosition(left, content.getY());
									break;
								case ORIENTATION_VERTICAL:
									scrollDelta = dY;
									float y = content.getY();
									float down = y - dY;
									// Vertical drags use the content height and allow half an item
									// or pageSize past the far end.
									float dstY = -contentHeight + viewHeight
											- verticalGap;
									if (pageSize < 0) {
										dstY -= itemHeight * 0.5f;
									} else {
										dstY -= pageSize;
									}
									float top = pageSize < 0 ? itemHeight * 0.5f
											: pageSize;
									if (itemCount == 1) {
										if (pageSize < 0) {
											dstY = -contentHeight + topMargin
													+ itemHeight * 0.25f;
										} else {
											dstY = -contentHeight + viewHeight
													- verticalGap - pageSize;
										}
										if (pageSize < 0) {
											top = viewHeight - bottomMargin
													- itemHeight * 0.25f;
										} else {
											top = pageSize;
										}
									}
									down = down > top ? top : down;
									down = down < dstY ? dstY : down;
									content.setPosition(content.getX(), down);
									break;
								}
								// Marks the gesture as a drag, so finishTouch snaps on release
								// even if the finger was held.
								scrolled = true;
								return true;
							}

							@Override
							public boolean onFling(MotionEvent e1, MotionEvent e2,
									float velocityX, float velocityY) {
								float fromX = content.getX();
								float fromY = content.getY();
								float y = fromY + (velocityY * FLING_FACTOR);
								float toX = 0f, toY = y;
								switch (orientation) {
								case ORIENTATION_HORIZONTAL:
									float x = fromX + (velocityX * FLING_FACTOR);
									// Like animateScroll, but negative velocity moves the index
									// one further. Example: -2.08 truncates to -2, becomes -3, and
									// selects item 3.
									int newX = (int) (x / (itemWidth + verticalGap));
									if (velocityX < 0) {
										newX--;
									}

									int index = newX < 0 ? newX * -1 : 0;
									if (index >= itemCount) {
										index = itemCount - 1;
									}

									float delta = -dataSource.getItem(index)
											.getX();
									float offset = delta + leftMargin;
									if (velocityX > 0) {
										toX = Math.min(leftMargin, offset);
									} else {
										toX = Math.max(viewWidth
												- rightMargin
												- dataSource.getItem(
														itemCount - 1)
														.getX() - itemWidth,
												offset);
									}
									toY = fromY;
									break;
								case ORIENTATION_VERTICAL:
									// Vertical flings target a multiple of the step rather than an
									// item position. Example: projected y -250, step 120, negative
									// velocity gives -2, then -3, so -360, then clamped between
									// minContentY and topMargin.
									int newY = (int) (y / (itemHeight + horizontalGap));
									newY = (velocityY < 0) ? newY - 1 : newY;
									float newContentY = newY
											* (itemHeight + horizontalGap);
									float maxContentY = topMargin;
									float minContentY = -contentHeight
											+ viewHeight - bottomMargin * 2;
									// A single item keeps the raw projected y instead of a step
									// multiple.
									newContentY = (itemCount != 1) ? newContentY
											: y;
									newContentY = (newContentY < minContentY) ? minContentY
											: newContentY;
									y = (newContentY > maxContentY) ? maxContentY
											: newContentY;
									toX = fromX;
									toY = y;
									break;
								}
								scrollModifier = new MoveModifier(0.5f, fromX,
										toX, fromY, toY,
										new IEntityModifierListener() {
											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												scrollModifier = null;
												updateButtons();
											}
										}, EaseSineOut.getInstance());
								content.registerEntityModifier(scrollModifier);
								updateItemStates(toX);
								flung = true;
								return true;
							}

							@Override
							public boolean onDown(MotionEvent e) {
								// Stops a running scroll animation so the new gesture starts from
								// the current content position.
								cancelScrollModifier();
								return true;
							}
						});
			}
		});
	}

	public void registerTouchArea(Scene scene) {
		// Without this registration the touch rectangle never receives scene touches.
		scene.registerTouchArea(touchArea);
	}

	public void scrollToX(float newX, boolean scroll) {
		// Clamps with the upper bound first and the lower last, so minX wins if they cross. The
		// item state update uses the target, not the current x.
		float minX = -contentWidth + leftMargin + viewWidth;
		float maxX = viewWidth - rightMargin
				- dataSource.getItem(itemCount - 1).getX() - itemWidth;
		newX = newX > maxX ? maxX : newX;
		newX = newX < minX ? minX : newX;
		if (scroll) {
			content.registerEntityModifier(new MoveXModifier(0.5f, content
					.getX(), newX));
		} else {
			content.setX(newX);
		}
		updateItemStates(newX);
	}

	public void scrollToY(float newY, boolean scroll) {
		// Clamps between minY and topMargin. Unlike scrollToX, it does not call updateItemStates.
		float y = topMargin;
		float maxY = y;
		float minY = -contentHeight + viewHeight - bottomMargin * 2;
		newY = newY >= maxY ? maxY : newY;
		newY = newY < minY ? minY : newY;
		if (scroll) {
			content.registerEntityModifier(new MoveYModifier(0.5f, content
					.getY(), newY));
		} else {
			content.setY(newY);
		}
	}

	/**
	 * Performs no bounds check and does not clear other selections or move the focus entity; it
	 * only records the index, fires the hook and moves the selector.
	 */
	public void selectItem(int index) {
		T selector = dataSource.getItem(index);
		selectedIndex = index;
		onItemSelected(selector.getX(), selector.getY(), index, selector);
		if (this.selector != null) {
			this.selector.setPosition(selector.getX() - 2, selector.getY() - 2);
		}
	}

	/**
	 * Registers this scroller as the list's change listener, then attaches and lays out the items
	 * immediately.
	 */
	public void setDataSource(PooledItemList<T> source) {
		dataSource = source;
		dataSource.setChangeListener(this);
		itemCount = dataSource.getCount();
		attachItems();
	}

	/**
	 * Clears the sub-selections of every item first. An out-of-range index leaves selectedIndex
	 * unchanged and nothing focused.
	 */
	public void setSelectedIndex(int index) {
		final PooledItemList<T> source = dataSource;
		int count = source.getCount();
		T item;
		for (int i = 0; i < count; i++) {
			item = source.getItem(i);
			item.clearSelection();
		}
		clearFocus();
		if (index >= 0 && index < dataSource.getCount()) {
			selectedIndex = index;
			focusItem(index);
			clampToBounds();
		}
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setCullingEnabled(boolean cullingEnabled) {
		this.cullingEnabled = cullingEnabled;
	}

	public void setSnapEnabled(boolean snapEnabled) {
		this.snapEnabled = snapEnabled;
	}

	public void scrollToIndex(int index) {
		content.clearEntityModifiers();
		layoutItems();
		// The index is clamped to leave room for three items at the end; with fewer than three
		// items the upper clamp stops at 0.
		if (index < 1) {
			index = 0;
		} else if (index >= getDataSource().getCount() - 3) {
			index = Math.max(0, getDataSource().getCount() - 3);
		} else {
			// In vertical mode a middle index steps back by one, so the item before it stays in
			// view above. setSelectedIndex then selects that shifted index.
			if (orientation != CardScroller.ORIENTATION_HORIZONTAL) {
				index--;
			}
		}
		float x;
		float y;

		switch (orientation) {
		case ORIENTATION_HORIZONTAL:
			x = -getDataSource().getItem(index).getX() + leftMargin;
			y = 0f;
			break;

		default:
			y = -getDataSource().getItem(index).getY() + topMargin;
			x = 0f;
		}
		content.setPosition(x, y);
		setSelectedIndex(index);
	}

	public void setScrollLocked(boolean locked) {
	}

	/**
	 * Scrolling stops at both ends and never wraps around, so there is no loop to switch.
	 */
	public void setLoopEnabled(boolean loopEnabled) {
	}

	/**
	 * The scroller draws no scroll bar, so there is nothing to show or hide.
	 */
	public void setScrollBarVisible(boolean visible) {
	}

	/**
	 * The drag may pass either end by pageSize; turning over-scroll off sets that to 0.
	 */
	public void setOverScrollEnabled(boolean enabled) {
		if (!enabled) {
			pageSize = 0;
		}
	}

	public float getViewHeight() {
		return viewHeight;
	}

	/**
	 * The focus entity becomes a child of content, so it scrolls with the items. clearFocus hides
	 * it until an item is focused. The return allows chaining.
	 */
	public CardScroller<T> setFocusEntity(Entity focusEntity) {
		this.focusEntity = focusEntity;
		this.content.attachChild(focusEntity);
		clearFocus();
		return this;
	}

	/**
	 * Both buttons must be non-null, since listeners are set on them directly.
	 */
	public void setNavigationButtons(StateButton prev, StateButton next) {
		prevButton = prev;
		nextButton = next;
		prevButton.setListener(new PressListener() {
			@Override
			public void onPressed(PressableSprite button) {
				scrollPrevious();
			}
		});
		nextButton.setListener(new PressListener() {
			@Override
			public void onPressed(PressableSprite button) {
				scrollNext();
			}
		});
	}

	protected void snapToNearest() {
		float mFromX = content.getX();
		float mFromY = content.getY();
		float dstX = mFromX;
		float dstY = mFromY;

		switch (orientation) {
		case ORIENTATION_HORIZONTAL:
			// Truncates the offset to an item index and takes its absolute value. A positive last
			// drag step moves to the next item. Example: x -170 with step 120 gives 1, and
			// scrollDelta 5 makes it 2.
			int itemIndex = Math
					.abs((int) ((mFromX + 0) / (itemWidth + verticalGap)));
			if (scrollDelta > 0) {
				itemIndex++;
				if (itemIndex < 0) {
					itemIndex = 0;
				}
			}
			if (itemIndex >= itemCount) {
				itemIndex = itemCount - 1;
			}
			float suggestX = -dataSource.getItem(itemIndex).getX() + leftMargin;
			float leftLimit = leftMargin;
			float rightLimit = viewWidth - rightMargin
					- dataSource.getItem(itemCount - 1).getX() - itemWidth;
			// Clamped between the end limit, where the last item meets the far margin, and
			// leftMargin at the start.
			dstX = Math.min(Math.max(suggestX, rightLimit), leftLimit);

			break;
		case ORIENTATION_VERTICAL:
			itemIndex = Math
					.abs((int) ((mFromY + 0) / (itemHeight + horizontalGap)));
			if (scrollDelta > 0) {
				itemIndex++;
				if (itemIndex < 0) {
					itemIndex = 0;
				}
			}

			if (itemIndex >= itemCount) {
				itemIndex = itemCount - 1;
			}
			Logger.info("MGridView::suggestMove() ", itemIndex, itemCount);
			float suggestY = -dataSource.getItem(itemIndex).getY() + topMargin;

			// A single item keeps its current offset, so it is only clamped and not snapped.
			if (itemCount == 1) {
				suggestY = mFromY;
			}

			float topLimit = topMargin;
			// With pageSize set, the bottom limit follows contentHeight and pageSize rather than
			// the last item's position.
			float bottomLimit = pageSize < 0 ? viewHeight - bottomMargin
					- dataSource.getItem(itemCount - 1).getY() - itemHeight
					: -contentHeight + viewHeight - verticalGap - pageSize;
			dstY = Math.min(Math.max(suggestY, bottomLimit), topLimit);
			break;
		}
		scrollModifier = new MoveModifier(0.3f, mFromX, dstX, mFromY, dstY,
				new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						scrollModifier = null;
						updateButtons();
					}
				}, EaseSineOut.getInstance());
		content.registerEntityModifier(scrollModifier);
		updateItemStates(dstX);
	}

	public void setSelectorTexture(ITextureRegion selectorTextureRegion) {
		// The selector uses the touch rectangle's buffer manager and scrolls with content. It sits
		// at 0,0 until an item is selected.
		selector = new Sprite(0, 0, selectorTextureRegion,
				touchArea.getVertexBufferObjectManager());
		content.attachChild(selector);
	}

	public void updateButtons() {
		// Both buttons are re-enabled first, then each is disabled again if its end has been
		// reached.
		setButtonsEnabled(true);

		if (nextButton != null && nextButton.isVisible()) {
			boolean atTop;
			switch (orientation) {
			case ORIENTATION_VERTICAL:
				// nextButton is disabled once content is at or before its start position, i.e.
				// offset at or beyond the leading margin.
				atTop = content.getY() >= topMargin;
				break;
			default:
				atTop = content.getX() >= leftMargin;
			}
			nextButton.setEnabled(!atTop);
		}
		if (prevButton != null && prevButton.isVisible()) {
			int count = dataSource.getCount();
			if (count > 1) {
				T lastItem = dataSource.getItem(count - 1);
				boolean atBottom;
				switch (orientation) {
				case ORIENTATION_VERTICAL:
					// prevButton is disabled once the last item's far edge is inside the view,
					// compared in whole units after int casts. It is checked only when there are
					// at least two items.
					atBottom = (int) (lastItem.getY() + lastItem.getHeight() + content
							.getY()) <= (int) (viewHeight);
					break;
				default:
					atBottom = (int) (lastItem.getX() + lastItem.getWidth() + content
							.getX()) <= (int) (viewWidth);
				}
				prevButton.setEnabled(!atBottom);
			}
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Culls every frame; the unchanged-offset check in updateVisibility keeps an idle frame
		// cheap. The focus entity then follows its item while content animates.
		refreshVisibility();
		if (focusEntity != null && focusEntity.isVisible()) {
			T item = getSelectedItem();
			if (item != null) {
				moveFocusTo(item);
			}
		}
	}

	/**
	 * Walks from the current index in the chosen direction and returns true at the first item
	 * whose getSelectedIndex is not -1. On a miss, setSelectedIndex focuses the next item, whose
	 * selectFirst may give it a selection the next check sees. Example: count 4, index 1,
	 * ascending checks items 1, 2 and 3, then returns false.
	 */
	public boolean selectNextVisible(boolean asce) {
		final PooledItemList<T> source = getDataSource();
		final int count = source.getCount();
		final int startIndex = getSelectedIndex();
		int selectedIndex = startIndex;
		if (selectedIndex < 0)
			selectedIndex = 0;
		if (selectedIndex >= count)
			selectedIndex = count - 1;
		int circleCount = asce ? (count - selectedIndex - 1) : selectedIndex;
		for (int i = 0; i <= circleCount; i++) {
			final T item;
			if (asce) {
				item = source.getItem(selectedIndex + i);
			} else {
				item = source.getItem(selectedIndex - i);
			}

			if (item.getSelectedIndex() != -1)
				return true;

			if (i < circleCount) {
				if (asce) {
					setSelectedIndex(selectedIndex + i + 1);
				} else {
					setSelectedIndex(selectedIndex - i - 1);
				}
			}
		}
		return false;
	}

	/**
	 * Re-runs selectItem on the current index to reposition the selector and fire onItemSelected
	 * again.
	 */
	public void refreshSelection() {
		if (getSelectedItem() != null) {
			selectItem(selectedIndex);
		}
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers.
	 */
	public void initLayout() {
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// A hidden scroller also stops updating, so culling and focus tracking pause until it is
		// shown again.
		setIgnoreUpdate(!visible);
		for (int i = 0; i < itemCount; i++) {
			MiscUtils.setEntityVisible(dataSource.getItem(i), visible);
		}
	}

	protected void onItemHidden(T item) {
	}

	protected void onItemShown(T item) {
	}

	public void arrangeFromStart(final Callback<Void> actionFinish) {
		arrangeFromIndex(actionFinish, 0);
	}

	/**
	 * Relays out, then places content so the item at index starts at x 0, but no further than the
	 * end limit. Visible items then slide in from off-screen right, sorted left to right and
	 * staggered 0.15 s apart.
	 */
	public void arrangeFromIndex(final Callback<Void> actionFinish, int index) {
		content.clearEntityModifiers();
		layoutItems();
		float x = 0f;
		float newX = Math.max(-getDataSource().getItem(index).getX(), viewWidth
				- rightMargin - dataSource.getItem(itemCount - 1).getX()
				- itemWidth);
		content.setPosition(newX, 0);
		Array<T> arrItems = new Array<T>();
		T item;
		for (int i = 0; i < itemCount; i++) {
			item = dataSource.getItem(i);
			final float itemOffset = item.getX() + newX;
			if (((itemOffset > viewWidth))
					|| (itemOffset + item.getWidth() < 0)) {
				continue;
			}
			arrItems.add(item);
		}
		arrItems.sort(new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				// The int cast treats x differences under 1 as equal.
				return (int) (o1.getX() - o2.getX());
			}
		});
		int i = 0;
		int itemCount = arrItems.size;
		int maxOffscreenY = itemCount - 1;
		final IEntityModifierListener listener = new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				if (actionFinish != null)
					actionFinish.onCallback(null);
			}
		};
		// Every visible item starts at the same x: the first item's x plus the view width, two
		// gaps and two left margins. With no visible item nothing animates and actionFinish is
		// never called.
		if (maxOffscreenY >= 0) {
			x = arrItems.get(0).getX() + viewWidth + horizontalGap * 2
					+ leftMargin * 2;
		}
		while (i <= maxOffscreenY) {
			float oldX = arrItems.get(i).getX();
			arrItems.get(i).setX(x);
			// Only the last item, which has the longest delay and the same duration, reports
			// completion. With four items it finishes after 0.45 + 0.5 = 0.95 s.
			if (i == maxOffscreenY) {
				animateItem(0.5f, i * 0.15f, x, oldX, arrItems.get(i),
						EaseQuartOut.getInstance(), listener);
			} else {
				animateItem(0.5f, i * 0.15f, x, oldX, arrItems.get(i),
						EaseQuartOut.getInstance(), null);
			}
			i++;
		}
	}

	/**
	 * The reverse of arrangeFromIndex without relaying out or moving content. Visible items,
	 * sorted right to left, slide out to the right with the same stagger, and the last one to
	 * start calls actionFinish.
	 */
	public void arrangeFromEnd(final Callback<Void> actionFinish) {
		content.clearEntityModifiers();
		float newX = content.getX();
		T item;
		Array<T> arrItems = new Array<T>();
		for (int i = 0; i < itemCount; i++) {
			item = dataSource.getItem(i);
			final float itemOffset = item.getX() + newX;
			if (((itemOffset > viewWidth))
					|| (itemOffset + item.getWidth() < 0)) {
				continue;
			}
			arrItems.add(item);
		}
		arrItems.sort(new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				return (int) (-o1.getX() + o2.getX());
			}
		});
		int i = 0;
		int maxOffscreenY = arrItems.size - 1;
		final IEntityModifierListener listener = new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				if (actionFinish != null)
					actionFinish.onCallback(null);
			}
		};
		// In content space the view's right edge is viewWidth - content x. Example: content at
		// -240 with viewWidth 480 puts the edge at 720, and items leave to 720 plus two gaps and
		// two left margins.
		float x = viewWidth - newX + horizontalGap * 2 + leftMargin * 2;
		while (i <= maxOffscreenY) {
			float oldX = arrItems.get(i).getX();
			if (i == maxOffscreenY) {
				animateItem(0.5f, i * 0.15f, oldX, x, arrItems.get(i),
						EaseQuartIn.getInstance(), listener);
			} else {
				animateItem(0.5f, i * 0.15f, oldX, x, arrItems.get(i),
						EaseQuartIn.getInstance(), null);
			}
			i++;
		}
	}

	public PooledItemList<T> getDataSource() {
		return dataSource;
	}
}
