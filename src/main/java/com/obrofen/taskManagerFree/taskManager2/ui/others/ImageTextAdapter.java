/*
 * Supplies five grid cells, each a centered TextView with the entry's image as its top compound
 * drawable. images and texts are parallel arrays, so position i pairs images[i] with texts[i].
 */
package com.obrofen.taskManagerFree.taskManager2.ui.others;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrofen.taskManagerFree.R;

/**
 * The cells of the DashBoard: the home screen's entries, each an image above its text.
 */
public class ImageTextAdapter extends BaseAdapter {

	private Context context;

	private final int[] images = { R.drawable.ic_home_applications, R.drawable.ic_home_trashcan,
			R.drawable.ic_home_services, R.drawable.ic_home_battery, R.drawable.ic_home_backup };

	private final String[] texts;

	public ImageTextAdapter(Context context) {
		this.context = context;
		texts = new String[] { context.getString(R.string.applications), context.getString(R.string.uninstall),
				context.getString(R.string.services), "Battery Usage", "Backup" };
	}

	@Override
	public int getCount() {
		// The count comes from images, so texts must keep at least the same length or getView
		// throws.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are always TextViews made below, so the cast holds; text and image are
		// reset on every bind.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
		}
		cell.setText(texts[position]);
		cell.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);
		return cell;
	}
}
