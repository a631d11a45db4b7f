package com.obrofen.taskManagerFree.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Empty shadow: restores the real TabHost.TabSpec. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
