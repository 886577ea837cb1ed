/*
 * Uses whatever already listens on local port 443 and starts PortalStandIn only when nothing does.
 * It then waits for the shown tabs' icons and prints one line per tab, plus the URL the web view
 * loaded last.
 */
package ua.in.nexus.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.Socket;

import com.dorsafen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStandIn;

//Starts the app as its host would (README: mvn -q test -Dtest=Launch) and prints the screen.
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		PortalStandIn portal = null;
		try (Socket probe = new Socket()) {
			// A connect with a 1 s timeout. Any IOException, whether refused or timed out, counts
			// as nothing answering, and only then is a portal started and later stopped.
			probe.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
		} catch (java.io.IOException nothingAnswers) {
			portal = new PortalStandIn();
		}
		try {
			WebActivity activity = Host.startWebActivity().get();
			TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
			int shown = 0;
			for (int i = 0; i < tabs.getChildCount(); ++i) {
				shown += tabs.getChildAt(i).isShown() ? 1 : 0;
			}
			// Only shown tabs are waited for. Hidden tabs are still printed and marked (hidden).
			final int count = shown;
			Host.idleUntil(() -> {
				for (int i = 0; i < count; ++i) {
					// Checks the first count indicators, so this assumes the shown tabs come
					// before any hidden one.
					if (((ImageView) tabs.getChildAt(i).findViewById(R.id.icon)).getDrawable() == null)
						return false;
				}
				return true;
			});
			for (int i = 0; i < tabs.getChildCount(); ++i) {
				System.out.println("tab " + i + ": \"" + ((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText()
						+ "\", icon " + (((ImageView) tabs.getChildAt(i).findViewById(R.id.icon)).getDrawable() != null ? "set" : "not set")
						+ (tabs.getChildAt(i).isShown() ? "" : " (hidden)"));
			}
			System.out.println("web view loaded: " + shadowOf(Host.webView(activity)).getLastLoadedUrl());
		} finally {
			if (portal != null)
				portal.stop();
		}
	}
}
