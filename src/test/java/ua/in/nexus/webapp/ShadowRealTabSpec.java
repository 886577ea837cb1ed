package ua.in.nexus.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

//Pass-through shadow for TabHost.TabSpec, beside ShadowRealTabHost.
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
