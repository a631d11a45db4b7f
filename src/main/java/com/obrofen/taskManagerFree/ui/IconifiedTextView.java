package com.obrofen.taskManagerFree.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.R;
import com.obrofen.taskManagerFree.taskManager2.util.PixelConverter;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

/**
 * Base linear layout ui for the application list. 
 * This will display the checkbox, icon, text, and memory.
 * 
 */
public class IconifiedTextView extends LinearLayout {
	
	
	/** Process importance values and their display text **/
	private static String IMPORT_BACKGROUND = String.valueOf( ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND );
	/**
	 * When the type is not 0, 2 or 4, mem holds one of these importance numbers as text, and
	 * setMemText maps it to a label.
	 */
	private static String IMPORT_EMPTY = String.valueOf( ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY );
	private static String IMPORT_FOREGROUND = String.valueOf( ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND );
	private static String IMPORT_SERVICE = String.valueOf( ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE );
	private static String IMPORT_VISIBLE = String.valueOf( ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE );

	private static String TEXT_BACKGROUND = "BackG";
	private static String TEXT_IDLE = "Idle";
	private static String TEXT_FOREGROUND = "ForeG";
	private static String TEXT_ACTIVE = "Active";
	private static String TEXT_SERVICE = "Service";
	
	private static String K = "K";
	
	/**
	 * Use for custom images
	 */
	protected Resources resources = getResources();
	protected IconText iconText;
	
	protected TextView mText;
	protected ImageView mIcon;
	
	/** images for the checkbox **/
	protected Drawable excludeDrawable = resources.getDrawable(R.drawable.exclude);
	protected Drawable checkedDrawable = resources.getDrawable(R.drawable.checked2);
	protected Drawable uncheckedDrawable = resources.getDrawable(R.drawable.uncheck2);

	
	/**
	 * Adds no child views, so reinitialize, setText and setIcon expect the children built by the
	 * other constructor.
	 */
	public IconifiedTextView(Context context ) {
		super(context);
	}	
	
	/**
	 * This will construct the layout with the elements of the iconText
	 * We use the reinitialize(...) method if this layout is already initialized.
	 * @param context
	 * @param iconText
	 */
	public IconifiedTextView( Context context, IconText iconText ) {
		// Children are added in this order: checkbox (unless type 2), icon (if present), name,
		// memory (if mem is set), size (if size is not -1). reinitialize relies on these
		// positions.
		super(context);
		setOrientation(HORIZONTAL);
		
		this.iconText = iconText;
		IconText info = iconText;
		int dimension;
		
		if( info.type != ProcessCollectorUtil.TYPE_SYSTEM_PROCESSES ) {
			
			// here we create the checkbox
			ImageView checkBox = new ImageView( context );
			checkBox.setImageDrawable( getCheckBoxImage() );
			
			// left, top, right, bottom
			checkBox.setPadding( 5, 0, 5, 0 );
			
			checkBox.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Excluded rows ignore taps, so their checkbox keeps the exclude image.
					if( IconifiedTextView.this.iconText.isExcluded ) {
						return;
					}
					
					ImageView cb = (ImageView) v;
					IconifiedTextView.this.iconText.isChecked = !IconifiedTextView.this.iconText.isChecked;
					
					cb.setImageDrawable( getCheckBoxImage() );
				}
			} );
			
			dimension = PixelConverter.convertDipsToPixels( context, 35 );
			addView( checkBox, dimension, dimension );
		} 
		
		// if there is an icon, let's create the icon representation for this 
		if( info.mIcon != null  ) { 
			mIcon = new ImageView( context );
			 
			mIcon.setImageDrawable( info.mIcon );
			
			// left, top, right, bottom
			mIcon.setPadding( 5, 0, 5, 0 );
			
			dimension = PixelConverter.convertDipsToPixels( context, 35 );
			addView( mIcon, dimension, dimension );
		}
		
		// now we create the text view for the name
		mText = new TextView( context );
		 
		mText.setText( iconText.mText );
		mText.setTextSize( 15 );
		
		// left, top, right, bottom
		mText.setPadding( 1, 5, 1, 1 );
		
		addView( mText );
		
		// if the memory is available, then create the memory text view
		if( info.mem != null ) {
			TextView textView = new TextView( context );
			
			setMemText( textView );
			
			// all memory info must be on the right 
			textView.setGravity( Gravity.RIGHT );
			textView.setPadding( 0, 0, 10, 0 );
			
			// FILL_PARENT takes the remaining row width, which lets right gravity push the text to
			// the row's end.
			addView( textView, 
					 new LinearLayout.LayoutParams( 
							 			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		}
		
		// if a size is available, then we create a simple textview as a package size
		if( info.size != -1 ) {
			TextView textView = new TextView( context );
			textView.setText( Formatter.formatFileSize( context, info.size ) );
			
			textView.setTextSize( 15 );
			
			// place to the right
			textView.setGravity( Gravity.RIGHT );
			textView.setPadding( 0, 0, 10, 0 );
			
			addView( textView, 
					 new LinearLayout.LayoutParams( 
							 LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		}
	}
	
	public void setIconText( IconText iconText ) {
		this.iconText = iconText;
	}
	
	/**
	 * Rather than constructing a new layout entirely to be placed in the view each time, we will simply
	 * alter the current layout found in convertView for performance gains
	 * @param newIconText
	 */
	public void reinitialize( IconText newIconText ) {
		// Child indexes are chosen by type without checking, so a recycled view must have been
		// built for an IconText with the same layout. For example, type 5 expects the size text at
		// index 3, which holds only when mem was null at construction.
		this.iconText = newIconText;
		
		ImageView checkBox;
		View view;
		ImageView imageView;
		TextView textView;
		
		if( newIconText.type == ProcessCollectorUtil.TYPE_SYSTEM_PROCESSES ) {
			imageView = (ImageView) getChildAt( 0 );
			imageView.setImageDrawable( newIconText.mIcon );
			
			// app names text only
			textView = (TextView) getChildAt( 1 );
			textView.setText( newIconText.mText );
			
			// memory text
			textView = (TextView) getChildAt( 2 );
			setMemText( textView );
			
		} else if( newIconText.type == ProcessCollectorUtil.TYPE_NONE ) {
			
			checkBox = (ImageView) getChildAt( 0 );
			checkBox.setImageDrawable( getCheckBoxImage() );
			
			imageView = (ImageView) getChildAt( 1 );
			imageView.setImageDrawable( newIconText.mIcon );
			
			textView = (TextView) getChildAt( 2 );
			textView.setText( newIconText.mText );			
		} else if( newIconText.type == ProcessCollectorUtil.TYPE_SIZE ) {
			
			checkBox = (ImageView) getChildAt( 0 );
			checkBox.setImageDrawable( getCheckBoxImage() );
			
			ImageView imagew= (ImageView) getChildAt( 1 );
			imagew.setImageDrawable( newIconText.mIcon );
			textView = (TextView) getChildAt( 2 );
			textView.setText( newIconText.mText );
			
			textView = (TextView) getChildAt(3);
			textView.setText( Formatter.formatFileSize( getContext(), newIconText.size ) );
		} else {
			// For other types the children are walked one by one; getChildAt returns null past the
			// last child, and those steps are then skipped.
			int count = 0;
			
			checkBox  = (ImageView) getChildAt( count );
			
			if( checkBox != null ) {
				checkBox.setImageDrawable( getCheckBoxImage() );
				count++;
			}
		
			view = getChildAt( count );
			if( view instanceof ImageView ) {
				imageView = (ImageView) view;
				imageView.setImageDrawable( newIconText.mIcon );
				
				count ++;
			}
			
			view = getChildAt( count );
			if( view instanceof TextView ) {
				textView = (TextView) view;
				textView.setText( newIconText.mText );
				count++;
			}
			
			textView = (TextView) getChildAt( count );
			
			if( textView != null ) {
				setMemText( textView );
			}
		}
	}
	
	/**
	 * Places the memory text of the iconText within the textview
	 * @param textView
	 */
	public void setMemText( TextView textView ) {
		// For types 0 and 2, mem is divided by 1000 with integer division and given a K, e.g.
		// "5000" with cpu "3%" shows "3%      5K". Six spaces follow the cpu when the memory text
		// is two characters long, otherwise four. An unparsable mem leaves the text empty, cpu
		// included.
		IconText info = iconText;
		String mem = info.mem;
		
		if( mem != null ) {
			if( info.type == ProcessCollectorUtil.TYPE_SYSTEM_PROCESSES || info.type == ProcessCollectorUtil.TYPE_APPLICATION ) {
				
				StringBuffer buffer = new StringBuffer();
				String memInfo;
				try {
					 memInfo = ( Integer.parseInt( mem ) / 1000 ) + K;
					 if( info.cpu != null ) {
						 buffer.append( info.cpu );
						 if( memInfo.length() == 2 ) {
							 buffer.append( "      " );
						 } else {
							 buffer.append( "    " );
						 }
					 }
				} catch( NumberFormatException nfe ) {
					memInfo = "";
				} 
				
				buffer.append( memInfo );
				
				textView.setText( buffer.toString() );
			} else if( info.type == ProcessCollectorUtil.TYPE_SERVICE ) {
				// Type 4 shows mem exactly as given.
				textView.setText( mem );
				textView.setTextSize( 15 );
			} else {
				// An importance value outside the five known ones leaves the text null.
				String memoryDescription = null;
				if( mem.equals( IMPORT_BACKGROUND ) ) {
					memoryDescription = TEXT_BACKGROUND;
				} else if( mem.equals(IMPORT_EMPTY ) ) {
					memoryDescription = TEXT_IDLE;
				} else if( mem.equals(IMPORT_FOREGROUND ) ) {
					memoryDescription = TEXT_FOREGROUND;
				} else if( mem.equals( IMPORT_SERVICE ) ) {
					memoryDescription = TEXT_SERVICE;
				} else if( mem.equals( IMPORT_VISIBLE ) ) {
					memoryDescription = TEXT_ACTIVE;
				}
				
				int textSize = PixelConverter.convertDipsToPixels( 
						getContext(), 12 );
				
				textView.setText( memoryDescription );
				textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
			}
		}
	}
	
	public void setText( String words ) {
		mText.setText( words );
	}
	
	public void setIcon( Drawable bullet ) {
		mIcon.setImageDrawable( bullet );
	}
	
	/**
	 * Excluded takes precedence over checked.
	 */
	public Drawable getCheckBoxImage() {
		return iconText.isExcluded? excludeDrawable : 
			iconText.isChecked ? checkedDrawable : uncheckedDrawable;
	}
}
