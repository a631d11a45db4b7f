/*
 * Shows a two-column grid whose cells are supplied by an ImageTextAdapter built for the given
 * context.
 */
package com.obrofen.taskManagerFree.taskManager2.ui.widgets;

import android.content.Context;
import android.widget.GridView;
import android.widget.ImageButton;

import com.obrofen.taskManagerFree.taskManager2.ui.others.ImageTextAdapter;

import java.util.ArrayList;

public class DashBoard extends GridView {
	private ArrayList<ImageButton> buttons;
	private String title;
	public DashBoard(Context context,ArrayList<ImageButton> buttons) {
		super(context);
		setNumColumns(2);
		setAdapter(new ImageTextAdapter(context));
		
		
	}

	
}
