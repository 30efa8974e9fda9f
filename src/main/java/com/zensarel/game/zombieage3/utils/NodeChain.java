/*
 * Keeps an ordered list of item nodes, each with a tier and a progress count, and mirrors them
 * into two persisted integer lists held in a StageProgress. Node 0 is a built-in entry with id 0
 * that is never persisted; each other node maps to slot id-1 in both lists. A node at tier 3 moves
 * to tier 1 when its progress reaches its maximum. selectNode promotes a tier-1 node to 2 and
 * demotes the previous tier-2 node, so tier 2 marks the active node. restoreStates reloads tiers
 * and progress from the lists once the nodes have been added.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.data.fun.IntListData;
import com.zensarel.game.zombieage3.data.ItemInfo;
import com.zensarel.game.zombieage3.data.StageProgress;

public class NodeChain {
    private StageProgress store;
    private IntListData stateStore;
    private IntListData progressStore;
    private Array<ItemInfo> nodes;

    public NodeChain(int startId, StageProgress store) {
        this.store = store;
        // Both lists are appended to the same store, one under startId and one under startId + 1.
        this.stateStore = store.append(new IntListData(startId, 3));
        this.progressStore = this.store.append(new IntListData(startId + 1, 0));
        this.nodes = new Array<>();
        // This runs last because it adds to the nodes array created just above.
        initFirstNode();
    }

    private void updateStatus() {
        int count = this.getNodeCount();
        int honeyCount = 0;

        for (int i = 1; i < count; i++) {
            ItemInfo node = this.getNodeAt(i);
            if (node.isUsable()) {
                honeyCount++;
            }
        }

        // The reset happens only when no node after node 0 is usable.
        if (honeyCount <= 0) {
            this.resetState();
        }

    }

    private void resetState() {

    }

    private Array<ItemInfo> getNodes() {
        return this.nodes;
    }

    public boolean hasOpenNode() {
        int count = this.getNodeCount();

        // The loop starts at 1, so the built-in node 0 never counts as open.
        for (int i = 1; i < count; i++) {
            ItemInfo node = this.getNodeAt(i);
            if (node.tier == 1 || node.tier == 2) {
                return true;
            }
        }

        return false;
    }

    public void restoreStates() {
        this.resetState();
        if (this.nodes.size > 0) {
            boolean allDone = false;

            // node 0 is the built-in first node; stored entries start at node 1
            for (int i = 1; i < this.nodes.size; i++) {
                // Reads by list position. This matches the id-1 slots written by addNode only when
                // the node at position i has id i, that is, when nodes were added in id order 1,
                // 2, 3 and so on.
                int order = this.stateStore.get(i - 1);
                this.nodes.get(i).tier = order;
                if (!allDone) {
                    // Becomes true once any stored node is tier 2, then stays true.
                    allDone = order == 2;
                }

                int point = this.progressStore.get(i - 1);
                this.nodes.get(i).cooldown = point;
            }

            // If a stored node is already tier 2, node 0 drops to tier 1; otherwise node 0 becomes
            // the tier-2 node.
            if (allDone) {
                this.nodes.get(0).tier = 1;
            } else {
                this.nodes.get(0).tier = 2;
            }

            advance(0f, 1);
        }

    }

    public void initFirstNode() {
        ItemInfo node = new ItemInfo(0, 0, 0, true);
        node.tier = 2;
        this.addNode(node);
    }

    public NodeChain addNode(ItemInfo node) {
        boolean add = true;

        // Duplicates are matched by id. The node already present wins, and the new one is neither
        // stored nor linked to the store.
        for (int i = 0; i < this.nodes.size; i++) {
            ItemInfo nodei = this.nodes.get(i);
            if (nodei.id == node.id) {
                add = false;
            }
        }

        if (add) {
            node.effect = this.store;
            this.nodes.add(node);
            // Node 0 has no slot in the lists, so only ids above 0 are written.
            if (node.id > 0) {
                this.stateStore.setAt(node.id - 1, node.tier);
                this.progressStore.setAt(node.id - 1, node.cooldown);
            }
        }

        return this;
    }

    public NodeChain addNodes(Array<ItemInfo> nodes) {
        for (int i = 0; i < nodes.size; i++) {
            this.addNode(nodes.get(i));
        }

        return this;
    }

    public void advance(float value, int index) {
        int size = this.nodes.size;

        for (int i = 0; i < size; i++) {
            ItemInfo node = this.nodes.get(i);
            if (node.isUsable()) {
                break;
            }
        }
    }

    public NodeChain clearNodes() {
        this.nodes.clear();
        return this;
    }

    public ItemInfo getActiveNode() {
        for (int i = 0; i < this.nodes.size; i++) {
            ItemInfo node = this.nodes.get(i);
            if (node.tier == 2) {
                return this.nodes.get(i);
            }
        }

        return null;
    }

    public int getActiveId() {
        for (int i = 0; i < this.nodes.size; i++) {
            ItemInfo node = this.nodes.get(i);
            // Returns 0 when no node is tier 2. Node 0 also has id 0, so the result alone cannot
            // tell these cases apart.
            if (node.tier == 2) {
                return this.nodes.get(i).id;
            }
        }

        return 0;
    }

    public ItemInfo findNode(int id) {
        for (int i = 0; i < this.nodes.size; i++) {
            ItemInfo node = this.nodes.get(i);
            if (node.id == id) {
                return node;
            }
        }

        return null;
    }

    public ItemInfo getNodeAt(int index) {
        return this.nodes.get(index);
    }

    public int getNodeCount() {
        return this.nodes.size;
    }

    public void advanceProgress(ItemInfo board) {
        // Example: with maxLevel 5 and cooldown 4, the count becomes 5, is saved to slot id-1 and
        // completes the node. Node 0 never advances.
        if (board.id > 0) {
            board.cooldown++;
            this.progressStore.setAt(board.id - 1, board.cooldown);
            if (board.cooldown >= board.maxLevel) {
                this.completeNode(board);
            }
        }

    }

    public boolean selectNode(ItemInfo node) {
        int i = 0;
        boolean success = false;

        while (true) {
            if (i >= this.nodes.size) {
                break;
            }

            ItemInfo ni = this.nodes.get(i);
            int order = ni.tier;
            // Matching is by reference and needs tier 1. A node not in the chain, or already at
            // tier 2 or 3, leaves everything unchanged and returns false.
            if (ni == node && order == 1) {
                success = true;
                ni.tier = 2;
                break;
            }

            i++;
        }

        if (success) {
            for (int index = 0; index < this.nodes.size; index++) {
                ItemInfo nodei = this.nodes.get(index);
                int order = nodei.tier;
                if (nodei != node && order == 2) {
                    nodei.tier = 1;
                }

                // Every tier after node 0 is rewritten by position, then the list is saved and
                // committed together.
                if (index > 0) {
                    this.stateStore.setAt(index - 1, nodei.tier);
                }
            }

            this.stateStore.save();
            this.stateStore.commit();
        }

        return success;
    }

    public void completeNode(ItemInfo node) {
        for (int i = 0; i < this.nodes.size; i++) {
            ItemInfo ni = this.nodes.get(i);
            // Only a locked node still at tier 3 moves to tier 1. Otherwise no tier changes,
            // though the list is still saved and the status check still runs.
            if (ni.locked) {
                int order = ni.tier;
                if (ni == node && order == 3) {
                    ni.tier = 1;
                    if (i > 0) {
                        this.stateStore.setAt(i - 1, 1);
                    }
                    break;
                }
            }
        }

        this.stateStore.save();
        this.updateStatus();
    }
}
