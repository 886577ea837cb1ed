/*
 * Stand-in for the AdWhirl ad service's layout, which no package registry serves. It is not the
 * ad service: it keeps the members the app calls, lays out as an empty FrameLayout and shows no ad,
 * so the interface and size limits it is given go unused.
 */
package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
	}

	public void setMaxWidth(int width) {
	}

	public void setMaxHeight(int height) {
	}
}
