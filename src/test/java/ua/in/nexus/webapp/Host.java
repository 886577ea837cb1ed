/*
 * idleUntil is the waiting step every test uses; startWebActivity and webView build on it and on
 * the layout that WebActivity inflates.
 */
package ua.in.nexus.webapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabWidget;

import java.util.function.BooleanSupplier;

import com.dorsafen.app.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

//The host's part, shared by Launch and the tests: start WebActivity and run the main looper
//while the app's background tasks talk to the portal.
final class Host {

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs up to 1000 rounds of the main looper's queued work, with a 10 ms sleep between
		// rounds. That is about ten seconds, which gives background threads time to post their
		// results.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs any work posted during the final sleep before the check can fail the
		// test.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for the app", done.getAsBoolean());
	}

	static ActivityController<WebActivity> startWebActivity() throws InterruptedException {
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
		TabWidget tabs = (TabWidget) controller.get().findViewById(android.R.id.tabs);
		// Returns once the first tab indicator exists, which needs the tab data from the portal.
		idleUntil(() -> tabs.getChildCount() > 0);
		return controller;
	}

	static HTML5WebView webView(WebActivity activity) {
		return (HTML5WebView) ((android.view.ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
	}
}
