/*
 * Draws one row of a two-level tree list bound to an IconText. A root row, marked by packageName
 * equal to ROOT_NODE, shows its checkbox followed by an open/close sign. A child row puts a blank
 * spacer before its checkbox. Both then add an icon if one is present, the name, and a formatted
 * size unless the size is -1. Tapping the checkbox flips isChecked on the bound IconText unless it
 * is excluded, then redraws the image. reinitialize rebinds an existing row to another IconText by
 * walking children by index, so it depends on the exact order the constructor adds them in.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.others;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.util.PixelConverter;
import com.obrofen.taskManagerFree.ui.IconifiedTextView;

public class TreeNodeIconifiedTextView extends IconifiedTextView {
	public static final String ROOT_NODE = "rootTreeNode";
	/**
	 * getOpenCloseImage shows this drawable when isOpened is true and closedDrawable otherwise.
	 */
	private Drawable openedDrawable = resources.getDrawable(R.drawable.open_plus_icon);
	private Drawable closedDrawable = resources.getDrawable(R.drawable.close_minus_icon);
	public TreeNodeIconifiedTextView(Context context, IconText item) {
		super(context);
		setOrientation(HORIZONTAL);
		this.iconText = item;
		final IconText itemCopy = item;
		PixelConverter.convertDipsToPixels(context, 32);
		PixelConverter.convertDipsToPixels(context, 10);
		PixelConverter.convertDipsToPixels(context, 5);
		PixelConverter.convertDipsToPixels(context, 3);
		PixelConverter.convertDipsToPixels(context, 1);
		final ImageView checkbox = new ImageView(context);
		checkbox.setImageDrawable(this.getCheckBoxImage());
		// These paddings are raw pixels, not dips, so they look smaller on dense screens.
		checkbox.setPadding(3, 1, 3, 1);
		// Every fixed cell (checkbox, sign, spacer, icon) is a 27dip square, so the columns line
		// up across rows.
		int cellSize = PixelConverter.convertDipsToPixels(context, 27);
		checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An excluded item keeps its state, and a tap on its checkbox does nothing.
				if (TreeNodeIconifiedTextView.this.iconText.isExcluded == false) {
					ImageView cb = (ImageView) v;
					TreeNodeIconifiedTextView.this.iconText.isChecked = !TreeNodeIconifiedTextView.this.iconText.isChecked;
					// The image is reread from the model after the flip, so it matches the new
					// isChecked.
					cb.setImageDrawable(getCheckBoxImage());
				}
			}
		});
		// Root detection is by this sentinel string alone, and packageName must not be null here
		// or equals throws.
		if (itemCopy.packageName.equals(ROOT_NODE))// isRoot
		{
			addView(checkbox, cellSize, cellSize);
			final ImageView plusSignImage = new ImageView(context);
			plusSignImage.setImageDrawable(getOpenCloseImage());
			
			plusSignImage.setPadding(3, 1, 3, 1);
			addView(plusSignImage, cellSize, cellSize);
		} else {
			// spacer to indent child nodes
			View newView = new TextView(context);
			// The spacer takes the cell where a root shows its checkbox, so a child's checkbox
			// sits one cell to the right, under the root's sign.
			addView(newView, cellSize, cellSize);
			addView(checkbox, cellSize, cellSize);
		}
		// Without an icon no ImageView is added, and every later child moves one index down.
		if (itemCopy.mIcon != null) {
			// Set the icon
			mIcon = new ImageView(context);
			mIcon.setImageDrawable(itemCopy.mIcon);
			mIcon.setPadding(2, 1, 2, 1);
			addView(mIcon, cellSize, cellSize);
		}

		mText = new TextView(context);
		mText.setText(iconText.mText);
		mText.setTextSize(15);
		mText.setPadding(1, 2, 1, 1);
		addView(mText);

		// A size of -1 means no size, and no size view is added.
		if (itemCopy.size != -1) {
			TextView size = new TextView(context);
			size.setText(Formatter.formatFileSize(context, itemCopy.size));
			size.setTextSize(15);
			size.setGravity(Gravity.RIGHT);
			size.setPadding(0, 0, 5, 0);
			// Filling the remaining width with right gravity pushes the size text to the row's
			// right edge.
			addView(size, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	@Override
	public void setIconText(IconText iconText) {
		// Only the model is swapped here; the views keep their old content until reinitialize
		// runs.
		this.iconText = iconText;
		
	}
	@Override
	public void reinitialize(IconText iconText)
	{
		this.iconText = iconText;
		// A child row starts with the spacer, so its checkbox is the second child.
		int i = iconText.packageName.equals(ROOT_NODE) ? 0 : 1;
		// Relies on the child order from the constructor: checkbox, then the plus sign for the
		// root, then icon, text and size. The icon view must therefore exist; a root row has no size.
		ImageView checkbox = (ImageView)this.getChildAt(i);
		checkbox.setImageDrawable(getCheckBoxImage());
		i++;
		if(iconText.packageName.equals(ROOT_NODE))
		{
			ImageView plusSignImage = (ImageView)this.getChildAt(i);
			plusSignImage.setImageDrawable(getOpenCloseImage());
			i++;
		}
		ImageView image = (ImageView)this.getChildAt(i);
		image.setImageDrawable(iconText.mIcon);
		i++;
		TextView appName = (TextView)this.getChildAt(i);
		appName.setText(iconText.mText);
		i++;
		TextView appSize = (TextView)this.getChildAt(i);
		if (iconText.size != -1)
			appSize.setText(Formatter.formatFileSize(getContext(), iconText.size));
		i++;
	}
	private Drawable getOpenCloseImage() {
		// For example, an IconText with isOpened true gets openedDrawable (open_plus_icon), and
		// false gets closedDrawable.
		return iconText.isOpened ?
				this.openedDrawable : closedDrawable;
	}
}
