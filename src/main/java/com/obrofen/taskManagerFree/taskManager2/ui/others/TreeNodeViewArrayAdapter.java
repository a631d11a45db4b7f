/*
 * Adapts IconText entries to TreeNodeIconifiedTextView rows. A new view is built when none is
 * recycled; otherwise the recycled one, which is always of the same row kind, is reinitialized
 * with the entry.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.others;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrofen.taskManagerFree.IconText;

import java.util.List;

/**
 * Rows of a tree list as TreeNodeIconifiedTextView. A root row and a child row have different
 * children, so each is recycled only into a row of its own kind.
 */
public class TreeNodeViewArrayAdapter extends ArrayAdapter<IconText> {

	private static final int ROOT_ROW = 0;
	private static final int CHILD_ROW = 1;

	public TreeNodeViewArrayAdapter(Context context, int textViewResourceId, List<IconText> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1, because ListView needs view
		// types from 0 to count minus 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// An entry whose packageName equals ROOT_NODE is a root row; packageName must not be null
		// here.
		return getItem(position).packageName.equals(TreeNodeIconifiedTextView.ROOT_NODE) ? ROOT_ROW : CHILD_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconText iconText = getItem(position);

		if (convertView == null) {
			convertView = new TreeNodeIconifiedTextView(getContext(), iconText);
		} else {
			((TreeNodeIconifiedTextView) convertView).reinitialize(iconText);
		}
		return convertView;
	}
}
