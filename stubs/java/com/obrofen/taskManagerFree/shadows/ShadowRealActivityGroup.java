package com.obrofen.taskManagerFree.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Empty shadow: restores the real ActivityGroup, which starts its tabs' activities. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowDeviceActivity {
}
