/*
 * Renders one tablet list row from an IconText by inflating row_item_view and filling its
 * checkbox, icon, name, CPU, memory and size views. Tapping the checkbox flips isChecked unless
 * the item is excluded, and getCheckBoxImage picks the image, with exclusion taking priority over
 * the checked state. reinitialize rebinds a reused row to another IconText by reading children by
 * index, so it relies on the checkbox, icon, name, CPU, memory and size views being this layout's
 * direct children in that order.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.others.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;

public class TabletRowTextView extends LinearLayout {
	protected Resources resources = this.getResources();
	protected ImageView mIcon;
	protected TextView mText;
	protected IconText iconText;
	/**
	 * Suffix added after the memory figure once it has been divided by 1000.
	 */
	private static String K = "K";
	

	protected Drawable excludeDrawable = resources.getDrawable(R.drawable.exclude);

	protected Drawable checkedDrawable = resources.getDrawable(R.drawable.checked2);
	protected Drawable uncheckedDrawable = resources.getDrawable(R.drawable.uncheck2);
	/**
	 * This constructor inflates nothing and binds no IconText, so getCheckBoxImage needs
	 * setIconText first.
	 */
	public TabletRowTextView(Context context) {
		super(context);
	}

	public TabletRowTextView(Context context, IconText item) {
		super(context);
		this.iconText = item;
		// Passing true attaches the inflated views under this layout, which is where findViewById
		// and getChildAt look for them.
		LayoutInflater.from(context).inflate(R.layout.row_item_view, this, true);
		final ImageView checkBox = (ImageView) findViewById(R.id.checkbox);
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TabletRowTextView.this.iconText.isExcluded == false) {
					ImageView cb = (ImageView) v;
					TabletRowTextView.this.iconText.isChecked = !TabletRowTextView.this.iconText.isChecked;
					cb.setImageDrawable(getCheckBoxImage());
				}
			}
		});

		ImageView icon = (ImageView) findViewById(R.id.rowItemIcon);
		icon.setImageDrawable(item.mIcon);
		TextView mainTextView = (TextView) findViewById(R.id.rowItemMainText);
		mainTextView.setText(item.mText);
		TextView cpuTextView = (TextView) findViewById(R.id.rowItemCPU);
		// When cpu is null, the view keeps whatever text the layout gives it.
		if (item.cpu != null)
			cpuTextView.setText(String.valueOf(item.cpu));
		TextView memTextView = (TextView) findViewById(R.id.rowItemMem);
		if (item.mem != null && item.mem.length() > 0)
			memTextView.setText(String.valueOf(Integer.parseInt(item.mem)/1000)+K);
		TextView sizeTextView = (TextView) findViewById(R.id.rowItemSize);
		// -1 means no size, and the view keeps the layout's text.
		if(item.size!=-1)
			sizeTextView.setText(Formatter.formatFileSize(getContext(), item.size));
	}

	public void setIconText(IconText iconText) {
		this.iconText = iconText;

	}

	public void reinitialize(IconText iconText) {
		this.iconText = iconText;
		int i = 0;
		ImageView checkbox = (ImageView) this.getChildAt(i);
		// The checkbox image is recomputed for the new item, so a reused row does not show the
		// previous item's state.
		checkbox.setImageDrawable(getCheckBoxImage());
		i++;
		ImageView image = (ImageView) this.getChildAt(i);
		image.setImageDrawable(iconText.mIcon);
		i++;
		TextView appName = (TextView) this.getChildAt(i);
		appName.setText(iconText.mText);
		i++;
		TextView cpu = (TextView) this.getChildAt(i);
		cpu.setText(iconText.cpu);
		i++;
		TextView mem = (TextView) this.getChildAt(i);
		// When mem is null or empty, the reused view keeps the previous item's memory text.
		if(iconText.mem != null && iconText.mem.length() > 0)
			mem.setText(new StringBuilder(String.valueOf(Integer.parseInt(iconText.mem)/1000)).append(K).toString());
		i++;
		TextView size = (TextView) this.getChildAt(i);
		// When the size is -1, the reused view keeps the previous item's size text.
		if(iconText.size!=-1)
			size.setText(Formatter.formatFileSize(this.getContext(), iconText.size));
		i++;
	}

	public void setText(String words) {
		mText.setText(words);
	}

	/** Set the icon for this item */
	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
	}

	/**
	 * An excluded item shows the exclude image whatever its isChecked value is.
	 */
	public Drawable getCheckBoxImage() {
		if (iconText.isExcluded)
			return excludeDrawable;
		else
			if (iconText.isChecked)
				return checkedDrawable;
			else
				return uncheckedDrawable;
	}
}
