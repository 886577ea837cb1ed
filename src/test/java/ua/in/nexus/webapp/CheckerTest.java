/*
 * Covers both ways out of the error screen: a portal that cannot be reached at start, and a portal
 * that answers with something other than the expected data. Each test drives WebActivity until it
 * launches Checker for a result, builds Checker from that intent, presses a button and feeds the
 * result back.
 */
package ua.in.nexus.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabWidget;

import com.dorsafen.app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class CheckerTest {

	// waits for the toast and Checker, presses the button, and hands Checker's result back
	private static void answerChecker(WebActivity activity, String toast, int button) throws Exception {
		// The toast text shows which failure path ran, and the Checker intent is read only after
		// the toast is there.
		Host.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Checker.class.getName(), started.intent.getComponent().getClassName());
		Checker checker = Robolectric.buildActivity(Checker.class, started.intent).setup().get();
		checker.findViewById(button).performClick();
		assertTrue(checker.isFinishing());
		// Robolectric does not route results between activities, so Checker's code and intent are
		// handed to WebActivity by hand.
		shadowOf(activity).receiveResult(started.intent, shadowOf(checker).getResultCode(), shadowOf(checker).getResultIntent());
	}

	@Test
	public void portalDownOpensCheckerAndTryAgainLoadsTabsOnceItIsBack() throws Exception {
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		PortalStandIn portal = null;
		try {
			// No portal is running yet, so the first toast is the load error. The portal starts
			// only after that toast, so "try again" finds it up.
			Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			portal = new PortalStandIn();
			answerChecker(activity, "Error during load init data", R.id.check);
			TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
			Host.idleUntil(() -> tabs.getChildCount() == 4);
		} finally {
			if (portal != null)
				portal.stop();
		}
	}

	@Test
	public void answerThatIsNotJsonArrayOpensCheckerAndCloseEndsTheApp() throws Exception {
		// Every path answers 503 with an HTML page, so the body is not a JSON array.
		HttpServer maintenance = PortalStandIn.httpsServer();
		maintenance.createContext("/", ex -> {
			byte[] page = "<html>Down for maintenance</html>".getBytes();
			ex.sendResponseHeaders(503, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		maintenance.start();
		try {
			WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
			answerChecker(activity, "Bad init data", R.id.close);
			assertTrue(activity.isFinishing());
		} finally {
			maintenance.stop(0);
		}
	}
}
