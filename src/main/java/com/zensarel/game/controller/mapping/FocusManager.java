/*
 * Routes arrow and confirm key events either to focus movement across an ordered list of
 * MappingGroups sections or, when focus does not change, to callbacks registered per key code. Key
 * events pass the enabled check and are then posted to the game's update thread. There, arrows
 * call moveBack or moveForward in one of two control modes. Those first offer the key to the
 * current FocusTarget, then walk the sections from index. setFocus is the one place that swaps
 * currentFocus and fires the exit, change and enter hooks. buildFocusTarget connects a
 * CardScroller to this cycle: its target consumes moves along the scroller's axis, so the arrow
 * callbacks move the card selection instead.
 */
package com.zensarel.game.controller.mapping;

import android.util.Pair;
import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.utils.CardScroller;

import org.andengine.util.call.Callback;

/**
 * FocusManager coordinates keyboard navigation by matching spatial directions
 * to mapped {@link FocusTarget}s.
 */
public class FocusManager {
	/**
	 * Section that navigation starts from. moveForward and moveBack advance it as they cross
	 * sections and leave it on the last section tried even when nothing gets focus; focusTarget
	 * and focusObject set it to the section that matched.
	 */
	private int index = 0;
	private BaseScene scene = null;
	/**
	 * Read only by focusInitial, and only when neither a pending focus nor a pending object is
	 * set.
	 */
	private MappingGroups rootSection;
	/**
	 * The two setters clear each other, so at most one of pendingFocus and focusObject is
	 * non-null.
	 */
	private FocusTarget pendingFocus;
	private FocusTarget currentFocus;
	private Object focusObject;
	/**
	 * Called on every setFocus, including calls with a null target.
	 */
	private InputMapper changeListener = null;

	/**
	 * Static, so a lock set through one manager stops arrow navigation and key callbacks in every
	 * instance, while confirm is still handled.
	 */
	private static Object lockOwner;
	private Array<MappingGroups> sections = new Array<MappingGroups>();
	/**
	 * Maps a key code to a flag and a callback list. With the flag true, the callbacks get true on
	 * key down and false on key up; with the flag false, they get null on key down only.
	 */
	private SparseArray<Pair<Boolean, Array<Callback<Boolean>>>> keyCallbacks = new SparseArray<Pair<Boolean, Array<Callback<Boolean>>>>();

	/**
	 * While paused, navigation and confirm are skipped, but the key callbacks still run because
	 * processed stays false.
	 */
	private boolean paused = false;
	/**
	 * A disabled manager drops key events before anything is posted.
	 */
	private boolean enabled;

	/**
	 * Private; instances come from create(scene).
	 */
	private FocusManager() {
		setEnabled(true);
	}

	protected FocusManager setChangeListener(InputMapper changeListener) {
		this.changeListener = changeListener;
		return this;
	}

	public FocusManager setRootSection(MappingGroups rootSection) {
		this.rootSection = rootSection;
		return this;
	}

	public FocusManager setRootSectionIndex(int rootSectionIdx) {
		setRootSection(getSection(rootSectionIdx));
		return this;
	}

	public FocusManager setPendingFocus(FocusTarget pendingFocus) {
		this.pendingFocus = pendingFocus;
		this.focusObject = null;
		return this;
	}

	public FocusManager setPendingObject(Object focusObject) {
		this.focusObject = focusObject;
		this.pendingFocus = null;
		return this;
	}

	public FocusManager setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	/**
	 * A non-null owner also moves focus to the target tagged with it; passing null only clears the
	 * lock.
	 */
	public FocusManager setLockOwner(Object lockOwner) {
		FocusManager.lockOwner = lockOwner;

		if (lockOwner != null) {
			focusObject(lockOwner);
		}

		return this;
	}

	public FocusManager setScene(BaseScene scene) {
		this.scene = scene;
		return this;
	}

	public FocusManager setPaused(boolean paused) {
		this.paused = paused;
		return this;
	}

	public MappingGroups addSection(MappingGroups section) {
		sections.add(section);
		return section;
	}

	public FocusManager addKeyCallback(int keyCode,
			Callback<Boolean> keyCallback) {
		return addKeyCallbackWithFlag(keyCode, false, keyCallback);
	}

	/**
	 * The flag is fixed by the first registration of a key code; later calls append to the same
	 * list and their executeKeyUp is ignored. Example: addKeyCallback(k, a) followed by
	 * addKeyCallbackWithFlag(k, true, b) calls both a and b with null, on key down only.
	 */
	public FocusManager addKeyCallbackWithFlag(int keyCode, boolean executeKeyUp,
			Callback<Boolean> keyCallback) {
		Pair<Boolean, Array<Callback<Boolean>>> actualKeyCallBacks = keyCallbacks
				.get(keyCode);

		if (actualKeyCallBacks != null) {
			actualKeyCallBacks.second.add(keyCallback);
		} else {
			Array<Callback<Boolean>> callbacks = new Array<Callback<Boolean>>();
			callbacks.add(keyCallback);
			keyCallbacks.put(keyCode, new Pair<Boolean, Array<Callback<Boolean>>>(executeKeyUp, callbacks));
		}

		return this;
	}
	
	/**
	 * Delegates with fallbackToValidOne false, and therefore shouldWrap false.
	 */
	public FocusTarget createFocusTarget(final CardScroller<?> m,
			MappingList parent, boolean canFocusSelect,
			boolean shouldPageHardware) {
		return createFocusTargetWith(m, parent, false, canFocusSelect,
				shouldPageHardware);
	}

	public FocusTarget createFocusTargetWith(final CardScroller<?> m, MappingList parent,
			boolean fallbackToValidOne, boolean canFocusSelect,
			final boolean shouldPageHardware) {
		return buildFocusTarget(m, parent, fallbackToValidOne, false,
				canFocusSelect, shouldPageHardware);
	}

	/**
	 * Creates a shapeless FocusTarget that drives scroller m while it holds focus, and unpauses
	 * the manager. Every call appends to the shared key lists, so the callbacks of all built
	 * scrollers run on a key. Each callback checks isSnapEnabled, which onEnter turns on and
	 * onExit turns off, so only the focused scroller reacts. With a null parent, the target gets
	 * its own single-item MODE_DEFAULT section and becomes the pending focus.
	 */
	public FocusTarget buildFocusTarget(final CardScroller<?> m, MappingList parent,
			final boolean fallbackToValidOne, final boolean shouldWrap,
			final boolean canFocusSelect, final boolean pageEnabled) {
		final Callback<Boolean> prevCardCallback = new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				// Without fallback, focus leaves when moveSelection returns true. With fallback
				// and a false result, focus leaves only if selectNextVisible(false) also fails.
				// Snap is cleared before moveBack so that canHandleKey returns false and the move
				// reaches the sections instead of being consumed.
				if (m.isSnapEnabled()) {
					boolean done = m.moveSelection(-1, shouldWrap);
					if ((!done && fallbackToValidOne) ? !m
							.selectNextVisible(false) : done) {
						if (canFocusSelect) {
							m.setSnapEnabled(false);
							moveBack(ControllerMapping.MODE_FIRST);
						}
					}
				}
			}
		};

		final Callback<Boolean> nextCardCallback = new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean param) {
				// Mirrors the previous callback with +1, selectNextVisible(true) and moveForward.
				if (m.isSnapEnabled()) {
					boolean done = m.moveSelection(1, shouldWrap);
					if ((!done && fallbackToValidOne) ? !m
							.selectNextVisible(true) : done) {
						if (canFocusSelect) {
							m.setSnapEnabled(false);
							moveForward(ControllerMapping.MODE_FIRST);
						}
					}
				}
			}
		};

		setPaused(false);
		// The paging keys reuse the same callbacks as the axis arrows.
		if (pageEnabled) {
			addKeyCallback(MappingEvent.previous(), prevCardCallback)
					.addKeyCallback(MappingEvent.next(), nextCardCallback);
		}
		
		
		// orientation 0 scrolls with left/right, any other with up/down
		addKeyCallback(
				m.getOrientation() == 0 ? MappingEvent
						.left() : MappingEvent.up(), prevCardCallback).addKeyCallback(
				m.getOrientation() == 0 ? MappingEvent
						.right() : MappingEvent.down(), nextCardCallback).addKeyCallbackWithFlag(
										MappingEvent.confirm(), true,
										new Callback<Boolean>() {
											@Override
											public void onCallback(Boolean param) {
												// Confirm is registered with the flag true, so param
												// is true on key down and false on key up, and it is
												// passed to the selected item.
												if (m.isSnapEnabled()) {
													ItemSelector s = m
															.getSelectedItem();
													if (s != null) {
														s.setSelectedValue(param);
													}
												}
											}
										});

		// With a null shape, isFocusable depends only on enabled, and getScenePosition keeps
		// returning the initial point.
		FocusTarget focus = FocusTarget.createFocus(null);
		focus.setListener(new FocusTarget.FocusListener() {
			@Override
			public void onExit() {
				m.clearFocus();
				m.setSnapEnabled(false);
			}

			@Override
			public void onEnter(Boolean movingForward, int controlMode) {
				// Reapplies the scroller's own selected index before snapping is turned on.
				m.setSelectedIndex(m.getSelectedIndex());
				m.setSnapEnabled(true);

				// movingForward is null when focus came from focusTarget or focusObject, so the
				// skip only runs on directional entry. If no visible item lies that way, snap is
				// cleared and the move continues in the same direction and mode.
				if (movingForward != null && fallbackToValidOne) {
					if (!m.selectNextVisible(movingForward)) {
						m.setSnapEnabled(false);

						if (movingForward) {
							moveForward(controlMode);
						} else {
							moveBack(controlMode);
						}

					}
				}
			}

			@Override
			public boolean canHandleKey(boolean prevOrNext, int mode) {
				// Without snap, no key is consumed, so the leave moves made by the callbacks reach
				// the sections.
				if (!m.isSnapEnabled()) {
					return false;
				}

				int orientation = m.getOrientation();
				// moves along the scroller's own axis are always consumed by it
				boolean alongAxis = orientation == 0 && mode == ControllerMapping.MODE_DEFAULT
						|| orientation == 1 && mode == ControllerMapping.MODE_FIRST;

				// Cross-axis moves go to the selected item, if there is one; along-axis moves are
				// claimed even if nothing changed.
				ItemSelector selected = m.getSelectedItem();
				// Example: with orientation 0, an up or down move (MODE_FIRST) is cross-axis, and
				// a false result from selectNext lets the manager move focus.
				boolean processed = !alongAxis && m.isSnapEnabled() && selected != null ? selected
						.selectNext(prevOrNext) : false;
				return alongAxis || processed;
			}

			@Override
			public boolean isBlocked() {
				return false;
			}
		});

		if (parent != null) {
			parent.addItem(focus);
		} else {
			MappingList root = MappingList.create().setSourceType(
					ControllerMapping.MODE_DEFAULT).addItem(focus);
			MappingGroups sec = MappingGroups.create().setSourceType(
					ControllerMapping.MODE_DEFAULT).addGroup(root);

			setPendingFocus(focus).addSection(sec);
		}

		return focus;
	}

	public FocusTarget createFocusTargetSimple(final CardScroller<?> m,
			boolean shouldWrap, boolean storeBackup, boolean pageEnabled) {
		return createFocusTargetWith(m, null, shouldWrap, storeBackup,
				pageEnabled);
	}

	/**
	 * Leaves rootSection and the pending focus and object as they are.
	 */
	public void clearSections() {
		sections.clear();
		index = 0;
		currentFocus = null;
	}

	public static FocusManager create(BaseScene scene) {
		return new FocusManager().setScene(scene);
	}

	/**
	 * Reads the current item of the section at index rather than the currentFocus field; an
	 * out-of-range index gives null.
	 */
	public FocusTarget getCurrentFocus() {
		if (index < 0 || index >= sections.size)
			return null;
		MappingGroups sec = sections.get(index);
		return sec.getCurrent();
	}

	public MappingGroups getSection(int index) {
		return sections.get(index);
	}

	public BaseScene getScene() {
		return scene;
	}

	/**
	 * The old focus is exited and the listener is told before the null check, so a null t leaves
	 * currentFocus unchanged. With a non-null t, the groups of every section are set inactive
	 * before the new target is selected and entered. A wrapAround target is confirmed at once with
	 * null, which can move focus on again.
	 */
	private void setFocus(FocusTarget t, Boolean movingForward,
			int initialControlMode) {
		if (currentFocus != null) {
			currentFocus.notifyExit();
		}
		if (changeListener != null) {
			changeListener.onFocusChanged(t);
		}

		if (t != null) {
			for (int i = 0; i < sections.size; i++) {
				sections.get(i).setGroupsActive(false);
			}
			t.setShapeSelected(true);

			currentFocus = t;
			currentFocus.notifyEnter(movingForward, initialControlMode);
			
			if (currentFocus.isWrapAround()) {
				handleConfirm(null);
			}
		}
	}

	public void moveForward(int controlMode) {
		// The current target gets the move first; true means it consumed the move, as a scroller
		// does along its axis.
		if (currentFocus != null)
			if (currentFocus.handleKey(true, controlMode))
				return;
		clampIndex();
		boolean movingForward = true;

		int sectionCount = sections.size;
		while (true) {
			if (index > sectionCount - 1) {
				break;
			}

			// Example with 3 sections and index 0: no next item in section 0 leads to the nearest
			// item in section 1, then the next item in section 1, the nearest in section 2 and the
			// next in section 2. The walk then stops with index 2 whether or not focus moved.
			MappingGroups sec = sections.get(index);
			FocusTarget target = sec.nextItem(currentFocus, controlMode);

			if (target != null) {
				setFocus(target, movingForward, controlMode);
				break;
			}

			if (index == sectionCount - 1) {
				break;
			}

			target = sections.get(++index).findNearest(currentFocus,
					controlMode);
			if (target != null) {
				setFocus(target, movingForward, controlMode);
				break;
			}
		}
	}

	private void moveForwardPrimary() {
		moveForward(ControllerMapping.MODE_DEFAULT);
	}

	private void moveForwardSecondary() {
		moveForward(ControllerMapping.MODE_FIRST);
	}

	/**
	 * Example: with 3 sections, index 5 becomes 2 and -1 becomes 0; with no sections, index
	 * becomes 0.
	 */
	private void clampIndex() {
		if (sections.size <= 0) {
			index = 0;
		} else {
			if (index >= sections.size) {
				index = sections.size - 1;
			}
			if (index < 0) {
				index = 0;
			}
		}
	}

	/**
	 * Mirrors moveForward, using previousItem and stepping toward section 0.
	 */
	public void moveBack(int controlMode) {
		if (currentFocus != null)
			if (currentFocus.handleKey(false, controlMode))
				return;

		clampIndex();

		boolean movingForward = false;
		while (true) {
			// Stops at once when there are no sections, because clampIndex leaves index 0 in that
			// case.
			if (index < 0 || sections.size <= 0) {
				break;
			}
			MappingGroups sec = sections.get(index);
			FocusTarget target = sec.previousItem(currentFocus, controlMode);

			if (target != null) {
				setFocus(target, movingForward, controlMode);
				break;
			}

			if (index == 0) {
				break;
			}

			target = sections.get(--index).findNearest(currentFocus,
					controlMode);
			if (target != null) {
				setFocus(target, movingForward, controlMode);
				break;
			}
		}
	}

	private void moveBackPrimary() {
		moveBack(ControllerMapping.MODE_DEFAULT);
	}

	private void moveBackSecondary() {
		moveBack(ControllerMapping.MODE_FIRST);
	}

	/**
	 * An explicit false from isLocked deactivates the target and moves forward in the current
	 * section's source type. A null or true result simulates a click with pressed instead, and
	 * pressed is null when the call comes from setFocus.
	 */
	private void handleConfirm(Boolean pressed) {
		if (currentFocus != null) {
			Boolean isLocked = currentFocus.isLocked();

			if (isLocked != null && !isLocked) {
				currentFocus.deactivate();
				moveForward(sections.get(index).getSourceType());
				return;
			}
		}
		if (currentFocus != null) {
			ControllerMapManager.simulateClick(currentFocus, pressed);
		}
	}

	/**
	 * Notifies the manager about a key press and triggers the appropriate
	 * navigation.
	 *
	 * @param keyCode
	 *            Keycode reported by the input system.
	 */
	public void onKeyDown(final int keyCode, boolean pressed) {
		if (!MappingEvent.accepts(pressed))
			return;
		if (!enabled)
			return;
		// Focus is changed on the update thread after this method returns, not during the call.
		RGame.getContext().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				boolean processed = false;

				if (!paused) {
					FocusTarget prevFocus = currentFocus;

					// Left and right move in MODE_DEFAULT, up and down in MODE_FIRST; a lock owner
					// blocks all four.
					if (keyCode == MappingEvent.up()) {
						if (lockOwner == null)
							moveBackSecondary();
					} else if (keyCode == MappingEvent.down()) {
						if (lockOwner == null)
							moveForwardSecondary();
					} else if (keyCode == MappingEvent.left()) {
						if (lockOwner == null)
							moveBackPrimary();
					} else if (keyCode == MappingEvent.right()) {
						if (lockOwner == null)
							moveForwardPrimary();
					} else if (keyCode == MappingEvent.confirm()) {
						handleConfirm(true);
					}
					// A move consumed by a scroller keeps currentFocus, so processed is false and
					// the callbacks below do the scrolling.
					processed = prevFocus != currentFocus;
				}

				if (!processed && lockOwner == null) {
					// SparseArray keys are unique, so at most one entry matches and the break ends
					// the search.
					for (int i = 0; i < keyCallbacks.size(); i++) {
						int key = keyCallbacks.keyAt(i);
						if (key == keyCode) {
							Pair<Boolean, Array<Callback<Boolean>>> callbacks = keyCallbacks
									.get(key);

							if (!callbacks.first) {
								Array<Callback<Boolean>> acts = callbacks.second;

								for (int j = 0; j < acts.size; j++) {
									acts.get(j).onCallback(null);
								}
							} else {
								Array<Callback<Boolean>> acts = callbacks.second;

								for (int j = 0; j < acts.size; j++) {
									acts.get(j).onCallback(true);
								}
							}

							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Only confirm navigates on release. Callbacks with the flag true get false here, pairing with
	 * the true from onKeyDown; callbacks with the flag false ignore the release.
	 */
	public void onKeyUp(final int keyCode, boolean pressed) {
		if (!MappingEvent.accepts(pressed))
			return;
		if (!enabled)
			return;
		RGame.getContext().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				boolean processed = false;

				if (!paused) {
					FocusTarget prevFocus = currentFocus;
					if (keyCode == MappingEvent.confirm()) {
						handleConfirm(false);
					}
					processed = prevFocus != currentFocus;
				}

				if (!processed && lockOwner == null) {
					for (int i = 0; i < keyCallbacks.size(); i++) {
						int key = keyCallbacks.keyAt(i);
						if (key == keyCode) {
							Pair<Boolean, Array<Callback<Boolean>>> callbacks = keyCallbacks
									.get(key);

							if (callbacks.first) {
								Array<Callback<Boolean>> acts = callbacks.second;

								for (int j = 0; j < acts.size; j++) {
									acts.get(j).onCallback(false);
								}
							}

							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Clears any lock first. A pending object or pending focus wins; otherwise the first item of
	 * the root section's first group is focused.
	 */
	public void focusInitial() {
		setLockOwner(null);

		if (focusObject != null || pendingFocus != null) {
			if (focusObject != null) {
				focusObject(focusObject);
			}

			if (pendingFocus != null) {
				focusTarget(pendingFocus);
			}
		} else if (rootSection != null) {
			MappingList list = rootSection.getGroup(0);

			if (list != null) {
				FocusTarget focusTarget = list.getItem(0);

				if (focusTarget != null) {
					focusTarget(focusTarget);
				}
			}
		}
	}

	/**
	 * Focuses whatever the first matching section's indexOf returns and moves index to that
	 * section, with no direction and MODE_UNSET; if nothing matches, nothing changes.
	 */
	public void focusTarget(FocusTarget focusTarget) {
		for (int i = 0; i < sections.size; i++) {
			MappingGroups sec = sections.get(i);

			FocusTarget par = sec.indexOf(focusTarget);
			if (par != null) {
				index = i;
				setFocus(par, null, ControllerMapping.MODE_UNSET);
				break;
			}
		}
	}

	/**
	 * Same as focusTarget, but it matches through findByTag, which is how setLockOwner focuses its
	 * owner.
	 */
	public void focusObject(Object owner) {
		for (int i = 0; i < sections.size; i++) {
			MappingGroups sec = sections.get(i);

			FocusTarget par = sec.findByTag(owner);
			if (par != null) {
				index = i;
				setFocus(par, null, ControllerMapping.MODE_UNSET);
				break;
			}
		}
	}
}
