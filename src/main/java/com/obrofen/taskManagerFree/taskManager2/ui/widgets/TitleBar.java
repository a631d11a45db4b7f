/*
 * Builds a blue horizontal title bar, 100dip high, with the title text on the left and the given
 * buttons added after it in list order at the right. The title's weight of 1 lets it take whatever
 * width the buttons leave. setButtons and setTitle only replace the stored fields and do not
 * change the views already added.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrofen.taskManagerFree.taskManager2.util.PixelConverter;

import java.util.ArrayList;

public class TitleBar extends LinearLayout {
	private String title;
	private ArrayList<ImageButton> buttons;
	public TitleBar(Context context,String title,ArrayList<ImageButton> buttons) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				PixelConverter.convertDipsToPixels(context, 100));
		parentLayoutParams.bottomMargin = 0;
		parentLayoutParams.topMargin = 0;
		parentLayoutParams.rightMargin = 0;
		parentLayoutParams.leftMargin = 0;
		this.setLayoutParams(parentLayoutParams);
		this.setBackgroundColor(Color.BLUE);
		this.title = title;
		this.buttons = buttons;
		TextView titleView = new TextView(context);
		titleView.setText(title);
		// The title takes the width the buttons leave, which keeps the buttons at the right end.
		this.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// One LayoutParams instance is shared by every button: each is as wide as its content and
		// as tall as the bar.
		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
		childLayoutParams.gravity = Gravity.RIGHT;
		childLayoutParams.bottomMargin = 0;
		childLayoutParams.leftMargin = 0;
		childLayoutParams.rightMargin = 0;
		childLayoutParams.topMargin = 0;
		// buttons must not be null, and a button that already has a parent makes addView throw
		// IllegalStateException.
		for(int i=0;i<buttons.size();i++)
			this.addView(buttons.get(i),childLayoutParams);
	}

	/**
	 * @param buttons the buttons to set
	 */
	public void setButtons(ArrayList<ImageButton> buttons) {
		// Only the stored list changes; the buttons already shown stay in place.
		this.buttons = buttons;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
