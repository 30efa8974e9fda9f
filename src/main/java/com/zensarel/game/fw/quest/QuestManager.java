/*
 * Drives a sequence of quest stages. A persisted counter picks the stage, the subclass's
 * applyStage fills the quest list for it, and advance moves on until the counter reaches
 * questCount. When maxQuestsAtOnce is positive and below the number of quests, a persisted group
 * of slots maps each display slot to a quest index, so only those quests are shown and searched.
 * Completing a quest through activateQuest frees its slot for another unfinished quest. On load,
 * the stage's quests are rebuilt before their progress is read, and then the slot map is repaired.
 */
package com.zensarel.game.fw.quest;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.SecureIntGroup;
import com.zensarel.game.fw.utils.Logger;
import config.DebugFlags;

public abstract class QuestManager<C extends QuestCounter, R extends QuestReward>
		extends DataGroup {

	private static final int SLOT_FIRST = 0;
	private static final int SLOT_SECOND = 1;
	private static final int SLOT_THIRD = 2;

	private int questCount;
	private boolean allDone;

	private QuestList<C, R> quests;
	/**
	 * Child 1, the stored stage number, which is also the stage activated on load.
	 */
	protected SecureInt currentIndex;

	/**
	 * Child 2: for each display slot, an index into quests; entries default to -1.
	 */
	private SecureIntGroup slotIndices;
	/**
	 * Zero or negative, like the -1 from the two-argument constructor, means no limit on visible
	 * quests.
	 */
	private int maxQuestsAtOnce;

	public QuestManager(int id, int questCount) {
		this(id, questCount, -1);
	}

	public QuestManager(int id, int questCount, int maxQuestsAtOnce) {
		super(id);
		quests = append(new QuestList<>(0));
		currentIndex = append(new SecureInt(1));
		slotIndices = append(new SecureIntGroup(2, -1));

		this.questCount = questCount;
		allDone = false;

		this.maxQuestsAtOnce = maxQuestsAtOnce;
	}

	abstract protected void applyStage(int stage);

	protected void addQuest(AbstractQuest<C, R> quest) {
		quests.append(quest);
		// Restarting on append means a newly added quest starts unfinished, with its cleared flag
		// saved.
		quest.restartQuest();
	}

	/**
	 * The slot showing this quest takes the first quest index that no slot shows and that is
	 * unfinished; if there is none, the slot keeps the finished quest. Nothing happens when there
	 * is no limit or when all quests fit.
	 */
	protected void reassignSlot(AbstractQuest<C, R> quest) {
		if (maxQuestsAtOnce > 0) {
			int nQ = quests.childCount();
			if (maxQuestsAtOnce < nQ) {
				int index;
				int i = 0;
				for (; i < maxQuestsAtOnce; ++i) {
					index = slotIndices.getTypedChild(i, SecureInt.class)
							.getValue();
					if (quests.getQuest(index) == quest) {
						for (int j = 0; j < nQ; ++j) {
							if (!slotIndices.containsValue(j)
									&& !quests.getQuest(j).isFinished()) {
								slotIndices.setValueAt(i, j);
								break;
							}
						}
						break;
					}
				}
			}
		}
	}

	public int getProgress() {
		return currentIndex.getValue();
	}

	public QuestList<C, R> getQuests() {
		return quests;
	}

	public int getActiveCount() {
		int totalQuests = quests.childCount();
		if (maxQuestsAtOnce > 0 && maxQuestsAtOnce < totalQuests) {
			return maxQuestsAtOnce;
		} else {
			return totalQuests;
		}
	}

	public int getQuestCount() {
		return questCount;
	}

	public void onStart() {

	}

	protected void activate(int stageIndex) {
		quests.clearChildren();
		// Negative stages and stages at or past questCount - 1 all load the last stage, outside
		// the try block. Only earlier stages have their exceptions swallowed, with a stack trace
		// printed in debug builds.
		if (stageIndex < 0 || stageIndex >= getQuestCount() - 1) {
			applyStage(getQuestCount() - 1);
		} else {
			try {
				applyStage(stageIndex);
			} catch (Exception e) {
				if (DebugFlags.isDebug()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Get quest at given stageIdx from current active quests, please note that
	 * it might not have, in case there is a limitation of number of quests
	 * displayed at a time.
	 */
	public AbstractQuest<C, R> getQuest(int stageIdx) {
		// With a limit in force, stageIdx is a slot number translated through slotIndices. If the
		// slot holds a value outside the list, or there is no limit, stageIdx is used as a plain
		// quest index.
		if (maxQuestsAtOnce > 0 && maxQuestsAtOnce < quests.childCount()
				&& stageIdx >= 0 && stageIdx < maxQuestsAtOnce) {
			int stateIdx = slotIndices.getTypedChild(stageIdx, SecureInt.class)
					.getValue();
			if (stateIdx >= 0 && stateIdx < quests.childCount()) {
				return quests.getQuest(stateIdx);
			}
		}
		return quests.getQuest(stageIdx);
	}

	/**
	 * Get quest from current ones of the specified type, returns
	 * <code>null</code> if the manager has reached the end of all the quests.
	 */
	public <T extends AbstractQuest<C, R>> Array<T> getQuestsOfType(
			Class<T> type) {
		if (isAllDone() || quests == null) {
			return null;
		}
		Array<T> result = new Array<>();
		int i, n = quests.childCount();
		DataItem dataItem;
		boolean isActive;
		for (i = 0; i < n; ++i) {
			dataItem = quests.getChild(i);
			isActive = true;
			if (maxQuestsAtOnce > 0 && maxQuestsAtOnce < quests.childCount()) {
				isActive = false;
				for (int j = 0; j < maxQuestsAtOnce; ++j) {
					int slotIdx = slotIndices.getTypedChild(j, SecureInt.class)
							.getValue();
					if (slotIdx == i) {
						isActive = true;
						break;
					}
				}
			}
			// Exact class comparison, so subclasses of type are not returned.
			if (isActive && dataItem.getClass() == type) {
				result.add((T) dataItem);
			}
		}
		return result;
	}

	public boolean isAllDone() {
		return allDone;
	}

	/**
	 * Whether all current displaying quests are already done
	 */
	public boolean isAllFinished() {
		if (quests != null) {
			return quests.isFinished();
		}
		return false;
	}

	/**
	 * Marks an unfinished quest as done, saves it and reassigns its slot
	 */
	public boolean activateQuest(AbstractQuest<C, R> quest) {
		// Returns false without saving when the quest is already finished; a quest that is only
		// force-finished still counts as unfinished here.
		if (quest.isFinished()) {
			return false;
		}
		quest.markDone();
		quest.save();
		reassignSlot(quest);
		return true;
	}

	public void resetAll() {
		if (!isAllDone()) {
			getQuests().reset();
		}
	}

	public void logQuests() {
		Logger.error("QuestManager:" + "....begin");
		AbstractQuest<C, R> quest;
		Logger.error("QuestManager: SetIndex", currentIndex);
		for (int i = 0; i < quests.childCount(); ++i) {
			quest = quests.getQuest(i);
			Logger.error("QuestManager: quest", i,
					quest.getClass().getSimpleName(), quest.getSummary());
		}
		Logger.error("QuestManager:" + "....end");
	}

	protected void advance() {
		if (isAllDone()) {
			return;
		}

		// Example: with questCount 5 and stored progress 4, the counter becomes 5 and is saved,
		// allDone is set, and no new stage is built.
		currentIndex.add(1);
		currentIndex.save();

		if (getProgress() >= questCount) {
			allDone = true;
		}

		if (!isAllDone()) {
			// The old quests are released before activate clears and refills the list, and the
			// slots then restart as 0, 1, 2, up to the limit or the quest count.
			quests.releaseChildren();
			activate(getProgress());
			if (maxQuestsAtOnce > 0) {
				int totalQuests = quests.childCount();
				int nQ = Math.min(maxQuestsAtOnce, totalQuests);
				for (int i = 0; i < nQ; ++i) {
					slotIndices.setValueAt(i, i);
				}
			}
		}
	}

	@Override
	public void readFromStore() {
		// Touches slot entries from the current slot count up to the limit before the stored
		// values are read.
		for (int i = slotIndices.childCount(); i < maxQuestsAtOnce; ++i) {
			slotIndices.getChild(i);
		}
		super.readFromStore();
		// allDone is not stored itself; it is derived from the stored stage number.
		allDone = currentIndex.getValue() >= questCount;
		// Must follow reading the counter and precede quests.readFromStore, because activate
		// clears the list and the new quests need their stored progress.
		activate(currentIndex.getValue());
		if (quests != null) {
			quests.readFromStore();
		}
		Logger.info("QuestManager::load()", quests);
		rematchIndices();
	}

	/**
	 * Repairs the slot map after a load so that each visible slot points at a valid quest,
	 * preferring unfinished ones.
	 */
	private void rematchIndices() {
		Logger.info("QuestManager::reMatchIndices() ",
				slotIndices.getTypedChild(SLOT_FIRST, SecureInt.class)
						.getValue(),
				slotIndices.getTypedChild(SLOT_SECOND, SecureInt.class)
						.getValue(),
				slotIndices.getTypedChild(SLOT_THIRD, SecureInt.class)
						.getValue());

		if (maxQuestsAtOnce <= 0) {
			Logger.info("QuestManager::reMatchIndices() ",
					slotIndices.getTypedChild(SLOT_FIRST, SecureInt.class)
							.getValue(),
					slotIndices.getTypedChild(SLOT_SECOND, SecureInt.class)
							.getValue(),
					slotIndices.getTypedChild(SLOT_THIRD, SecureInt.class)
							.getValue());
			return;
		}

		int totalQuests = quests.childCount();
		// When every quest fits, slots map one to one onto quests.
		if (totalQuests <= maxQuestsAtOnce) {
			for (int i = 0; i < totalQuests; ++i) {
				slotIndices.setValueAt(i, i);
			}
			Logger.info("QuestManager::reMatchIndices() ",
					slotIndices.getTypedChild(SLOT_FIRST, SecureInt.class)
							.getValue(),
					slotIndices.getTypedChild(SLOT_SECOND, SecureInt.class)
							.getValue(),
					slotIndices.getTypedChild(SLOT_THIRD, SecureInt.class)
							.getValue());
			return;
		}

		// or else, take the first unfinished quests to slot.
		boolean needReIdx = false;

		// Any slot holding an index outside the list, such as the default -1, forces a full
		// reassignment.
		for (int i = 0; i < maxQuestsAtOnce; ++i) {
			int questIdx = slotIndices.findTypedById(i, SecureInt.class)
					.getValue();
			if (questIdx < 0 || questIdx >= totalQuests) {
				needReIdx = true;
				break;
			}
		}

		Logger.info("QuestManager::reMatchIndices() needReIdx", needReIdx);

		Array<Integer> unfinishedQuestIdx = new Array<>();
		for (int i = 0; i < totalQuests; ++i) {
			AbstractQuest<C, R> child = quests.getQuest(i);
			if (!child.isFinished()) {
				unfinishedQuestIdx.add(i);
				if (unfinishedQuestIdx.size >= maxQuestsAtOnce) {
					break;
				}
			}
		}

		Logger.info("QuestManager::reMatchIndices() unfinishedQuestIdx",
				unfinishedQuestIdx);

		int unfinishedSize = unfinishedQuestIdx.size;
		Logger.info("QuestManager::reMatchIndices() unfinishedSize",
				unfinishedSize, "mMaxQuestsAtOnce", maxQuestsAtOnce);

		// If there are too few unfinished quests, the remaining slots take finished ones, scanned
		// from the last index backward.
		if (unfinishedSize < maxQuestsAtOnce) {
			for (int i = totalQuests - 1; i >= 0; --i) {
				if (!unfinishedQuestIdx.contains(i, false)
						&& quests.getQuest(i).isFinished()) {
					unfinishedQuestIdx.add(i);
					if (unfinishedQuestIdx.size >= maxQuestsAtOnce) {
						break;
					}
				}
			}
		}

		if (needReIdx) {
			for (int i = 0; i < unfinishedQuestIdx.size; i++) {
				slotIndices.setValueAt(i, unfinishedQuestIdx.get(i));
			}
		} else {
			// Even without invalid slots, a reassignment happens when a slot shows a finished
			// quest missing from the chosen list. Example: limit 3 and five quests with 0 and 1
			// finished; slots 0, 1, 2 give the list 2, 3, 4, and because slot 0 shows quest 0, the
			// slots become 2, 3, 4.
			for (int i = 0; i < maxQuestsAtOnce; i++) {
				int questIdx = slotIndices.findTypedById(i, SecureInt.class)
						.getValue();
				if (quests.getQuest(questIdx).isFinished()) {
					if (!unfinishedQuestIdx.contains(questIdx, false)) {
						needReIdx = true;
						break;
					}
				}
			}
			Logger.info("QuestManager::reMatchIndices() needReIdx2", needReIdx);
			if (needReIdx) {
				for (int i = 0; i < unfinishedQuestIdx.size; i++) {
					slotIndices.setValueAt(i, unfinishedQuestIdx.get(i));
				}
			}
		}
		Logger.info("QuestManager::reMatchIndices() ",
				slotIndices.getTypedChild(SLOT_FIRST, SecureInt.class)
						.getValue(),
				slotIndices.getTypedChild(SLOT_SECOND, SecureInt.class)
						.getValue(),
				slotIndices.getTypedChild(SLOT_THIRD, SecureInt.class)
						.getValue());
	}
}
