/*
 * Supplies list rows for IconText items. It builds a tablet row view or an IconifiedTextView,
 * depending on a flag fixed at construction, and refills recycled rows through reinitialize
 * instead of building them again.
 */
package com.obrofen.taskManagerFree.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.taskManager2.ui.others.tablet.TabletRowTextView;

import java.util.List;

public class IconTextArrayAdapter extends ArrayAdapter<IconText>{

	private boolean isTablet = false;
	
	public IconTextArrayAdapter( Context context, int textViewResourceId, List<IconText> objects ) {
		super( context, textViewResourceId, objects );
	}

	public IconTextArrayAdapter( Context context, int textViewResourceId, 
			List<IconText> objects, boolean isTablet ) {
		super( context, textViewResourceId, objects );
		this.isTablet = isTablet;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		  
		// For a position past the end, the incoming convertView is returned unchanged, and it may
		// be null.
		if( position < getCount()  ) {
			IconText iconText = getItem( position );
			
			if( convertView == null ) { 
				if( isTablet ) {
					convertView = new TabletRowTextView( getContext(), iconText );
				} else {
					convertView = new IconifiedTextView( getContext(), iconText );
				}
			} else {
				// The cast relies on each recycled view coming from this same adapter, whose
				// isTablet never changes after construction.
				if( isTablet ) {
					TabletRowTextView trtv = (TabletRowTextView) convertView;
					trtv.reinitialize( iconText );
				} else {
					IconifiedTextView itv = (IconifiedTextView) convertView;
					itv.reinitialize( iconText );
				}
			}
		}
		
		return convertView;
	}
}
