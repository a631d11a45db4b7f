/*
 * When Robolectric gives no parent, returns the activity's own mParent field, which Android's
 * getParent returns.
 */
package com.obrofen.taskManagerFree.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** An activity that a tab screen started has that screen as its parent, as on the device. */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		final Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
