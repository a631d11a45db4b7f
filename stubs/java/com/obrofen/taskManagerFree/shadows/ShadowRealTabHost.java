package com.obrofen.taskManagerFree.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadow: restores the real TabHost, so that a tab's activity starts as on the device. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
