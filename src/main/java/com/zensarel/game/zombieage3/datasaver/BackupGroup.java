/*
 * Persists a list of CarSetup backup entries, together with a stored entry count, a selected id
 * and a bought-slot count, as children of a DataGroup under ids 0 to 3. Entries are found or
 * created by their setup text. The "friendvip1", "friendvip2"… entries are regenerated from the
 * current game level whenever that level differs from the one last used, and the list is then
 * re-sorted. readFromStore rebuilds missing entries up to the stored count, makes sure the first
 * two VIP entries exist, and triggers that regeneration. Several counts only scan the first
 * getUnlockedCount entries, so the order set by sortBackups decides which entries they see.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.CarSetup;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.data.gun.Gun;

import java.util.Comparator;

public class BackupGroup extends DataGroup {
    /**
     * Child ids for the four stored items appended below.
     */
    private static final int KIND_TWO = 2;
    private static final int KIND_ZERO = 0;
    private static final int KIND_ONE = 1;
    private static final int KIND_THREE = 3;

    private final SecureInt backupCount = append(new SecureInt(KIND_ZERO));
    /**
     * -1 means that no backup is selected.
     */
    private final SecureInt selectedIndex = append(new SecureInt(KIND_ONE, -1));
    private final DataGroup backupList = append(new DataGroup(KIND_TWO));
    private final SecureInt activeSlot = append(new SecureInt(KIND_THREE));
    /**
     * Game level used in the last VIP regeneration. It is not stored, and readFromStore sets it to
     * -1 so the next reload always regenerates.
     */
    private int lastVipLevel;

    public BackupGroup(int id) {
        super(id);
    }

    private int getSelectedIndex() {
        return selectedIndex.getValue();
    }

    /**
     * For each VIP index i and current level L, computes vipRank = L + 2 + 2i and playerLevel = L
     * + 4 + 4i. For i = 0, both are capped at max - 4; for later entries, vipRank is capped at
     * max. It then picks the last qualifying item in each list and writes a formatted setup into
     * the matching friendvip entry. For example, L = 10 and i = 1 give vipRank 14 and playerLevel
     * 18.
     */
    private void loadVipBackups() {
        Array guns = GameData.getInstance().getZombieCollection().getAll();
        Array stages = GameData.getInstance().getInventory().getAllGuns();
        lastVipLevel = GameData.getInstance().getLevel();
        for (int i = KIND_ZERO; i < GameData.getVipBackupCount(); i++) {
            int vipRank = lastVipLevel + KIND_TWO + (i * KIND_TWO);
            int playerLevel = lastVipLevel + 4 + (i * 4);
            int maxAchievableLevel = GameData.getMaxLevel();
            if (i == KIND_ZERO) {
                int maxForFirst = maxAchievableLevel - 4;
                if (vipRank > maxForFirst) {
                    vipRank = maxForFirst;
                }
                if (playerLevel > maxForFirst) {
                    playerLevel = maxForFirst;
                }
            } else {
                if (vipRank > maxAchievableLevel) {
                    vipRank = maxAchievableLevel;
                }
                if (playerLevel == maxAchievableLevel) {
                    playerLevel = maxAchievableLevel;
                }
            }
            // Starts from the last item; if even the first item exceeds playerLevel, that default
            // stays and gunLevel stays 1.
            com.zensarel.game.zombieage3.data.Gun selectedGun = (com.zensarel.game.zombieage3.data.Gun) guns.get(guns.size - KIND_ONE);
            int gunId = selectedGun.getId();
            int gunLevel = KIND_ONE;
            // Takes the last item before the first one whose required power exceeds playerLevel.
            for (int j = KIND_ZERO; j < guns.size; j++) {
                com.zensarel.game.zombieage3.data.Gun g = (com.zensarel.game.zombieage3.data.Gun) guns.get(j);
                if (g.getRequiredPower() > playerLevel) {
                    break;
                }
                selectedGun = g;
                gunId = g.getId();
                int maxLv = g.getMaxLevel();
                // Scales maxLv by (2*max + playerLevel) / (3*max) and clamps the result to [1,
                // maxLv]. For example, max 30, playerLevel 18 and maxLv 10 give 780 / 90 = 8 with
                // integer division.
                gunLevel = (((maxAchievableLevel * 2) + playerLevel) * maxLv) / (maxAchievableLevel * 3);
                if (gunLevel < KIND_ONE) {
                    gunLevel = KIND_ONE;
                } else if (gunLevel > maxLv) {
                    gunLevel = maxLv;
                }
            }
            StageProgress selectedStage = (Gun) stages.get(stages.size - KIND_ONE);
            int stageId = selectedStage.getStageId();
            int stageLevel = KIND_ONE;
            for (int j = KIND_ZERO; j < stages.size; j++) {
                StageProgress st = (Gun) stages.get(j);
                // Entries that are not ready to play are skipped without ending the scan.
                if (st.isReadyToPlay()) {
                    if (st.getRequiredPower() > vipRank) {
                        break;
                    }
                    selectedStage = st;
                    stageId = st.getStageId();
                    int maxStars = st.getMaxStars();
                    // Same formula with vipRank and maxStars; for example, max 30, vipRank 14 and
                    // maxStars 5 give 370 / 90 = 4.
                    stageLevel = (((maxAchievableLevel * 2) + vipRank) * maxStars) / (maxAchievableLevel * 3);
                    if (stageLevel < 1) {
                        stageLevel = KIND_ONE;
                    } else if (stageLevel > maxStars) {
                        stageLevel = maxStars;
                    }
                }
            }
            Logger.info("BackUpGroup::loadVipBackUp() - gun.getLevelAtMaxStar() = ", selectedStage.getMaxStars(),
                    " -- hero.getLevelAtMaxStar() = ", selectedGun.getMaxLevel(),
                    " -- charLevel = ", gunLevel,
                    " -- weaponLevel = ", stageLevel,
                    " vipRank = ", vipRank);
            // getBackupData creates the VIP entry if it does not exist yet.
            CarSetup vipData = getBackupData(friendVipKey(i));
            vipData.setSetupWith(CarSetup.formatSetup(vipRank, gunId, gunLevel, stageId, stageLevel),
                    selectedGun.getName());
        }
    }

    public CarSetup getBackupAt(int index) {
        // The index is a list position, which sortBackups can reorder.
        DataItem item = backupList.getChild(index);
        return item != null ? (CarSetup) item : null;
    }

    /**
     * Linear search by setup text, where the first match wins. When nothing matches, a new entry
     * is appended with id equal to the old size, the stored count is updated, and the key is set
     * as its text.
     */
    public CarSetup getBackupData(String identityKey) {
        int size = backupList.childCount();
        CarSetup found = null;
        for (int i = KIND_ZERO; i < size; i++) {
            CarSetup candidate = (CarSetup) backupList.getChild(i);
            if (candidate.getSetupText().equals(identityKey)) {
                found = candidate;
                break;
            }
        }
        if (found == null) {
            found = backupList.append(CarSetup.create(size));
            backupCount.setValue(backupList.childCount());
            found.setSetupText(identityKey);
            found.refresh();
        }
        Logger.info("BackUpGroup::getBackupData() identityKey", identityKey, "mBackupList.size()", backupList.childCount());
        return found;
    }

    public CarSetup getSelectedBackup() {
        // Looked up by item id rather than position, so the selection survives sorting.
        DataItem item = backupList.findById(getSelectedIndex());
        return item != null ? (CarSetup) item : null;
    }

    /** Slots bought, which GameData.nextLevelValue raises to the current level's reward. */
    public int getCount() {
        return getActiveSlot();
    }

    public void setCount(int count) {
        setActiveSlot(count);
    }

    public int getActiveSlot() {
        return activeSlot.getValue();
    }

    public int getUnlockedCount() {
        // Takes the larger of the next-level reward and the bought slots, capped at the number of
        // unlocked entries. For example, reward 3, bought 5 and 4 unlocked entries give 4.
        return Math.min(Math.max(GameData.getInstance().getNextLevelReward(), getActiveSlot()), countPendingBackups());
    }

    /**
     * Counts entries whose locked flag is clear anywhere in the list, not only in the leading
     * slots.
     */
    public int countPendingBackups() {
        int count = KIND_ZERO;
        int size = backupList.childCount();
        for (int i = KIND_ZERO; i < size; i++) {
            CarSetup setup = (CarSetup) backupList.getChild(i);
            if (!setup.isLocked()) {
                count++;
            }
        }
        return count;
    }

    public int countEmptyBackups() {
        int count = KIND_ZERO;
        int unlockedSlots = getUnlockedCount();
        for (int i = KIND_ZERO; i < unlockedSlots; i++) {
            CarSetup item = (CarSetup) backupList.getChild(i);
            // A record time of zero or less counts as empty.
            if (item.getRecordTime() <= 0) {
                count++;
            }
        }
        return count;
    }

    public boolean containsActiveCopy(CarSetup data) {
        boolean found = false;
        int unlockedSlots = getUnlockedCount();
        for (int i = KIND_ZERO; i < unlockedSlots; i++) {
            CarSetup entry = (CarSetup) backupList.getChild(i);
            // Matches by level among the leading unlocked-count entries and ignores locked ones.
            if (entry.getLevel() == data.getLevel() && !entry.isLocked()) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void reloadVipBackup() {
        int currentVipLevel = GameData.getInstance().getLevel();
        Logger.info("BackUpGroup::reloadVipBackUp()", currentVipLevel != lastVipLevel);
        // Regenerates only when the game level has changed since the last run.
        if (currentVipLevel != lastVipLevel) {
            loadVipBackups();
            sortBackups();
        }
    }

    public void setSelectedIndex(Integer index) {
        if (index == null) {
            // Null maps to -1, the no-selection value.
            selectedIndex.setValue(-1);
        } else {
            selectedIndex.setValue(index);
        }
    }

    /** Selects the backup for the next mission; the slots bought stay as they are. */
    public void claim(int backupId) {
        setSelectedIndex(backupId);
    }

    public void setActiveSlot(int slot) {
        activeSlot.setValue(slot);
        // Flushed right after the set, which setSelectedIndex does not do.
        activeSlot.flush();
    }

    public void sortBackups() {
        // descending by sort key; locked entries count as zero
        backupList.sortChildren(new Comparator<DataItem>() {
            @Override
            public int compare(DataItem a, DataItem b) {
                if (a == null || b == null) {
                    return KIND_ZERO;
                }
                // Reading b as left and a as right reverses the order. For a with key 5 and b with
                // key 9, compare returns 4, so a sorts after b. Null arguments compare as equal.
                CarSetup left = (CarSetup) b;
                CarSetup right = (CarSetup) a;
                int leftKey = left.isLocked() ? KIND_ZERO : left.getSortKey();
                int rightKey = right.isLocked() ? KIND_ZERO : right.getSortKey();
                return leftKey - rightKey;
            }
        });
    }

    public void markVipBackups() {
        // Locks every entry whose setup text matches none of the VIP keys; VIP entries keep their
        // current lock state.
        for (int i = KIND_ZERO; i < backupList.childCount(); i++) {
            CarSetup setup = backupList.getTypedChild(i, CarSetup.class);
            boolean isVipEntry = true;
            for (int vipIdx = KIND_ZERO; vipIdx < GameData.getVipBackupCount(); vipIdx++) {
                if (setup.getSetupText().equalsIgnoreCase(friendVipKey(vipIdx))) {
                    isVipEntry = false;
                    break;
                }
            }
            if (isVipEntry) {
                setup.setLocked(true);
            }
        }
    }

    private static String friendVipKey(int index) {
        // VIP keys are one-based, so index 0 gives "friendvip1".
        return "friendvip" + (index + KIND_ONE);
    }

    @Override
    public void readFromStore() {
        // Forces the reloadVipBackup call at the end to regenerate.
        lastVipLevel = -1;
        super.readFromStore();
        int size = backupCount.getValue();
        if (backupList.childCount() < size) {
            // Restores placeholder entries with ids from the current size up to the stored count.
            for (int i = backupList.childCount(); i < size; i++) {
                CarSetup entry = backupList.append(CarSetup.create(i));
                entry.refresh();
            }
        }
        // With fewer than two entries, makes sure the first two VIP entries exist and reads them
        // from the store.
        if (backupList.childCount() < 2) {
            for (int i = KIND_ZERO; i < 2; i++) {
                CarSetup vipEntry = getBackupData(friendVipKey(i));
                vipEntry.readFromStore();
            }
        }
        reloadVipBackup();
    }
}
