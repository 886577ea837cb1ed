package ua.in.nexus.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

//Pass-through shadow: Robolectric's own TabHost shadow never puts tab indicators into the
//TabWidget; this one lets the real TabHost run.
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
