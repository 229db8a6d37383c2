package com.vallera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.vallera.objects.PHItem;

import java.util.ArrayList;

/**
 * Joins several adapters into one list: each section is a header row with its caption, then the
 * rows of its adapter. Headers are not enabled, so they can't be tapped.
 */
abstract public class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;
	private static final int TYPE_ROW = 1;

	private final ArrayList<String> captions = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

	abstract protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	abstract protected View getRowView(PHItem item, int index, View convertView, ViewGroup parent);

	abstract protected View getRowTextView(String item, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
	}

	/**
	 * Returns the section of a position and its row in the section's adapter, or -1 for the
	 * section's header; null past the end.
	 */
	private int[] locate(int position) {
		for (int section = 0; section < sections.size(); section++) {
			int size = sections.get(section).getCount() + 1;
			if (position < size)
				return new int[] { section, position - 1 };
			position -= size;
		}
		return null;
	}

	/**
	 * The caption for a header row, else the item of the section's adapter.
	 */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		if (at == null)
			return null;
		return at[1] < 0 ? captions.get(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at == null)
			return IGNORE_ITEM_VIEW_TYPE;
		return at[1] < 0 ? TYPE_SECTION_HEADER : TYPE_ROW;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ROW;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] < 0)
			return getHeaderView(captions.get(at[0]), at[0], convertView, parent);

		Object item = sections.get(at[0]).getItem(at[1]);
		if (item instanceof PHItem)
			return getRowView((PHItem) item, at[1], convertView, parent);
		return getRowTextView(String.valueOf(item), at[1], convertView, parent);
	}
}
