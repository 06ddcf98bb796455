package ru.telbeza.core.foundation.component.datatree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.model.Model;

/**
 * Model of a data tree: the properties of the data (one StringIconData each). The visible ones,
 * ordered by their index, are the levels of the tree: the data are grouped by the value of the
 * first visible property, then of the second, and so on; the last one names the leaves.
 */
public class DataTreeModel extends Model {

	/** Signal sent to the observers when the properties or their display change. */
	public static final String LIST_ITEM_CHANGED = "LIST_ITEM_CHANGED";

	private List<StringIconData> listItem_ = new ArrayList<StringIconData>();

	/**
	 * The list is kept as given, not copied, and its elements must be StringIconData. Null becomes
	 * an empty list.
	 */
	@SuppressWarnings("unchecked")
	public void setListItem(List listItem) {
		listItem_ = listItem == null ? new ArrayList<StringIconData>() : listItem;
		fireListItemChanged();
	}

	/**
	 * Returns the live list. Changes made through it reach the model without any signal.
	 */
	public List<StringIconData> getListItem() {
		return listItem_;
	}

	/**
	 * Tells the observers (the tree) that the visibility or the order of the properties changed.
	 */
	public void fireListItemChanged() {
		notify(LIST_ITEM_CHANGED);
	}

	/**
	 * @return the visible properties sorted by index; equal indexes keep the list order
	 */
	public List<StringIconData> getVisibleItems() {
		List<StringIconData> visible = new ArrayList<StringIconData>();
		for (StringIconData item : listItem_) {
			if (item.isVisible()) {
				visible.add(item);
			}
		}
		// Collections.sort is stable, which is why equal indexes keep list order. Integer.compare
		// avoids the overflow a subtraction could cause.
		Collections.sort(visible, new Comparator<StringIconData>() {
			public int compare(StringIconData a, StringIconData b) {
				return Integer.compare(a.getIndex(), b.getIndex());
			}
		});
		return visible;
	}
}
