package com.obrofen.taskManagerFree.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Empty shadow: restores the real TabActivity. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}
