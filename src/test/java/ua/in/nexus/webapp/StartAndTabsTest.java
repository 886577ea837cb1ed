/*
 * Covers the first start and tab navigation against PortalStandIn. One test checks the splash, the
 * tab titles and icons in the default locale, the hidden fourth tab, the first URL and the push
 * register request. The other checks which tab clicks load a page, keep the current one or go
 * back.
 */
package ua.in.nexus.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Locale;

import com.dorsafen.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

	private PortalStandIn portal;

	@Before
	public void startPortal() throws Exception {
		portal = new PortalStandIn();
	}

	@After
	public void stopPortal() {
		portal.stop();
		// The locale is process-wide, so it is reset after each test to keep later tests in
		// English.
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	public void startShowsSplashThenTabsInDeviceLanguageAndLoadsFirstTab() throws Exception {
		// Set before the activity is built, so the titles and the lang parameter come out Spanish.
		Locale.setDefault(new Locale("es"));
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		Dialog splash = ShadowDialog.getLatestDialog(); // the latest dialog shown
		assertTrue(splash instanceof LogoSplash);

		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		// Waits for all four indicators and the first three icons. The fourth tab's icon is not
		// waited for.
		Host.idleUntil(() -> tabs.getChildCount() == 4 && icon(tabs, 0) != null && icon(tabs, 1) != null && icon(tabs, 2) != null);
		// By the time the tabs are ready, the splash is gone.
		assertTrue(!splash.isShowing());
		assertEquals("Inicio", title(tabs, 0));
		assertEquals("Fotos", title(tabs, 1));
		assertEquals("Atrás", title(tabs, 2));
		// the icon for the device's density (medium: 32 pixels)
		assertEquals(32, ((BitmapDrawable) icon(tabs, 1).getCurrent()).getBitmap().getWidth());
		assertEquals(View.GONE, tabs.getChildAt(3).getVisibility());
		// The first tab's page is loaded in the device language.
		assertEquals(AppConfig.MAIN_URL + "imobile.php?lang=es", shadowOf(Host.webView(activity)).getLastLoadedUrl());

		// The first started service is the push register request, sent during startup with the
		// configured sender id.
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(AppConfig.C2M_PROJECT_ID, register.getStringExtra("sender"));
	}

	@Test
	public void choosingATabLoadsItsPageOnceAndTheBackTabGoesBack() throws Exception {
		WebActivity activity = Host.startWebActivity().get();
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		ShadowWebView web = shadowOf(Host.webView(activity));
		String home = AppConfig.MAIN_URL + "imobile.php?lang=en";
		String photos = AppConfig.MAIN_URL + "imobile_albums.php?lang=en";

		// the browser finishes the home page: the app injects its link script, the page stays
		shadowOf(Host.webView(activity)).getWebViewClient().onPageFinished(Host.webView(activity), home);
		// Pushed into history so that the current URL is home. Clicking the home tab then loads
		// nothing, and the script stays the last load.
		web.pushEntryToHistory(home);
		tabs.getChildAt(0).performClick();
		assertEquals(Scripts.HANDLE_URLS, web.getLastLoadedUrl());

		tabs.getChildAt(1).performClick();
		assertEquals(photos, web.getLastLoadedUrl());
		web.pushEntryToHistory(photos);

		// The back tab calls goBack once, which returns to home in the pushed history.
		tabs.getChildAt(2).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(home, Host.webView(activity).getUrl());
	}

	private static String title(TabWidget tabs, int i) {
		return ((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText().toString();
	}

	private static android.graphics.drawable.Drawable icon(TabWidget tabs, int i) {
		return ((ImageView) tabs.getChildAt(i).findViewById(R.id.icon)).getDrawable();
	}
}
