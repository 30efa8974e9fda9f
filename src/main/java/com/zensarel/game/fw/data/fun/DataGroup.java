/*
 * Holds an ordered list of child items and passes the base persistence calls on to them, so one
 * call on the group loads, saves, marks or re-keys the whole subtree. Each child gets a key built
 * from the group's key and shares the group's store. Both are assigned when the child is inserted
 * and assigned again when the group's own key or store changes. The group itself serializes to
 * null, so save never writes an entry for it, and only leaf children hold stored values.
 */
package com.zensarel.game.fw.data.fun;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.utils.Prefs;

import java.util.Comparator;

import org.andengine.util.exception.AndEngineRuntimeException;

public class DataGroup extends DataItem {

	protected Array<DataItem> children;

	public DataGroup(int id) {
		super(id);
	}

	/**
	 * For a group keyed "save", child id 3 yields "save.3", and a grandchild with id 1 under that
	 * child yields "save.3.1".
	 */
	private String buildKey(int id) {
		return getKey() + "." + id;
	}

	/**
	 * While this group has no key, the child's key is left untouched; setKey fills in the keys for
	 * all children later.
	 */
	private void assignChildKey(final DataItem item) {
		if (getKey() != null) {
			item.setKey(buildKey(item.getId()));
		}
	}

	/**
	 * Returning null keeps DataItem.save from writing anything under the group's own key.
	 */
	@Override
	protected String serialize() {
		return null;
	}

	@Override
	protected void deserialize(String data) {
	}

	@Override
	protected void onInit() {
		super.onInit();
		int count = childCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				children.get(i).onInit();
			}
		}
	}

	@Override
	protected void logState() {
		super.logState();
		int count = childCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				children.get(i).logState();
			}
		}
	}

	public <T extends DataItem> T append(final T item) {
		return insertChild(-1, item);
	}

	/**
	 * Disconnects all its children resource and clear children.<br>
	 * The subclass is responsible for that children.
	 */
	public void releaseChildren() {
		int len = childCount();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				releaseChild(getChild(i));
			}
			clearChildren();
		}
	}

	public void clearChildren() {
		if (children != null) {
			children.clear();
		}
	}

	protected Array<DataItem> getChildren() {
		return children;
	}

	public <T extends DataItem> T insertChild(int index, final T item) {

		// The list is created lazily, so a group that never had children keeps children null and
		// childCount reports 0.
		if (children == null) {
			children = new Array<DataItem>();
		}

		// Ids must be unique among direct children because each id becomes part of the child's
		// storage key; a duplicate throws before anything is added.
		if (hasChild(item.getId())) {
			throw new AndEngineRuntimeException("DataGroup:add(T) this id (" + item.getId() + ") is already used");
		}

		// An index of -1 appends, and any other index shifts the later children one place to the
		// right.
		if (index == -1) {
			children.add(item);
		} else {
			children.insert(index, item);
		}
		assignChildKey(item);
		// The child shares this group's store, which is still null if setStore has not yet been
		// called on the group.
		item.setStore(getStore());
		return item;
	}

	/**
	 * Does whatever needed before this child is removed from this group. Usually it is called from {@link #releaseChildren()}<br>
	 * You may override it in the subclass.
	 */
	public void releaseChild(DataItem child) {
		// Nested groups are emptied recursively through their own releaseChildren, so only leaf
		// items remove their entries from the store.
		if (child instanceof DataGroup) {
			((DataGroup) child).releaseChildren();
		} else {
			child.removeFromStore();
		}
	}

	public boolean hasChild(int id) {
		int len = childCount();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (children.get(i).getId() == id) {
					return true;
				}
			}
		}
		return false;
	}

	public DataItem findById(int id) {
		if (children != null) {
			for (int i = 0, n = children.size; i < n; i++) {
				DataItem e = children.get(i);
				if (e.getId() == id) {
					return e;
				}
			}
		}
		return null;
	}

	public <T extends DataItem> T findTypedById(int id, Class<T> clazz) {
		if (children != null) {
			for (int i = 0, n = children.size; i < n; i++) {
				DataItem e = children.get(i);
				if (e.getId() == id) {
					return (T) e;
				}
			}
		}
		return null;
	}

	public DataItem getChild(int index) {
		return children.get(index);
	}

	public <T extends DataItem> T getTypedChild(int index, Class<T> clazz) {
		DataItem child = getChild(index);
		if (child != null) {
			return (T) child;
		}
		return null;
	}

	public int childCount() {
		return children != null ? children.size : 0;
	}

	public void sortChildren(Comparator<DataItem> comparator) {
		if (childCount() > 0) {
			children.sort(comparator);
		}
	}

	@Override
	public void save() {
		// autoWrite is static, so switching it off here stops every descendant's putString from
		// writing on its own, and the whole subtree is then written by one commit.
		final boolean autoW = isAutoWrite();
		if (autoW) {
			setAutoWrite(false);
		}
		super.save();
		if (children != null) {
			int len = children.size;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					children.get(i).save();
				}
			}
		}

		// A commit happens only if auto writing was on before the call; otherwise the caller still
		// has to commit. The earlier setting is restored either way.
		if (autoW) {
			commit();
		}
		setAutoWrite(autoW);
	}

	@Override
	public void readFromStore() {
		super.readFromStore();
		if (children != null) {
			int len = children.size;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					children.get(i).readFromStore();
				}
			}
		}
	}

	@Override
	public void setDirty(boolean dirty) {
		// The flag reaches every descendant, so setDirty(true) makes the next save rewrite all
		// leaf values.
		super.setDirty(dirty);
		if (children != null) {
			int len = children.size;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					children.get(i).setDirty(dirty);
				}
			}
		}
	}

	@Override
	protected void setKey(String key) {
		// Re-keying a group rebuilds every child's key, and nested groups pass the change further
		// down through this same override.
		super.setKey(key);
		if (children != null) {
			int len = children.size;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					assignChildKey(children.get(i));
				}
			}
		}
	}

	@Override
	protected void setStore(Prefs store) {
		super.setStore(store);
		if (children != null) {
			int len = children.size;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					children.get(i).setStore(store);
				}
			}
		}
	}
}
