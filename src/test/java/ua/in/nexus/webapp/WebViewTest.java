/*
 * Tests a started WebActivity's web view: where links open, the loading overlay, the login and
 * logout pages, the error page, fullscreen video and the page's dialogs. The web view client, the
 * chrome client and the Android bridge object are taken from the shadow and called directly, as
 * the browser or the page would call them.
 */
package ua.in.nexus.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.dorsafen.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	private PortalStandIn portal;
	private WebActivity activity;
	private HTML5WebView web;
	private ShadowWebView browser;
	private WebViewClient client;
	private MyJSInterface page;

	@Before
	public void start() throws Exception {
		portal = new PortalStandIn();
		activity = Host.startWebActivity().get();
		web = Host.webView(activity);
		browser = shadowOf(web);
		client = browser.getWebViewClient();
		// The object the page reaches as Android; its methods are the ones the page's script
		// calls.
		page = (MyJSInterface) browser.getJavascriptInterface("Android");
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	private void assertOpensInBrowser(String url) {
		// A link sent outside shows up as a started VIEW activity that carries the URL.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void portalVideoAndInternalLinksStayInTheWebViewOthersOpenTheBrowser() {
		for (String url : new String[] { AppConfig.MAIN_URL + "imobile_albums.php", "https://www.youtube.com/watch?v=1", "http://vimeo.com/2" }) {
			// Portal pages and the two video sites stay in the web view: the method returns true
			// and the URL is loaded there.
			assertTrue(client.shouldOverrideUrlLoading(web, url));
			assertEquals(url, browser.getLastLoadedUrl());
		}
		client.shouldOverrideUrlLoading(web, "http://news.example/story");
		assertOpensInBrowser("http://news.example/story");

		// viewInternalUrl loads a foreign site in the web view. Its next link also stays inside,
		// but once a page finishes, links to that site go to the browser again.
		page.viewInternalUrl("http://news.example/inside");
		assertEquals("http://news.example/inside", browser.getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "http://news.example/next");
		assertEquals("http://news.example/next", browser.getLastLoadedUrl());
		client.onPageFinished(web, "http://news.example/next");
		client.shouldOverrideUrlLoading(web, "http://news.example/later");
		assertOpensInBrowser("http://news.example/later");

		// viewExternalUrl hands the URL straight to the browser.
		page.viewExternalUrl("http://news.example/out");
		assertOpensInBrowser("http://news.example/out");
	}

	@Test
	public void loadingOverlayLoginAndLogoutPages() {
		// Starting the login page sets loading, adds the progress indicator to the layout and
		// clears history, so Back cannot return to pages from before the login.
		client.onPageStarted(web, AppConfig.MAIN_URL + AppConfig.LOGIN_PATH, null);
		assertTrue(web.loading);
		assertNotNull(web.getLayout().findViewById(R.id.progress_indicator));
		assertTrue(browser.wasClearHistoryCalled());

		// Finishing the page removes the indicator and injects the link script.
		client.onPageFinished(web, AppConfig.MAIN_URL + AppConfig.LOGIN_PATH);
		assertFalse(web.loading);
		assertNull(web.getLayout().findViewById(R.id.progress_indicator));
		assertEquals(Scripts.HANDLE_URLS, browser.getLastLoadedUrl());

		CookieManager.getInstance().setCookie(AppConfig.MAIN_URL, "PHPSESSID=s1");
		// Starting the logout page clears the portal's cookies, so the session cookie set above is
		// gone.
		client.onPageStarted(web, AppConfig.MAIN_URL + AppConfig.LOGOUT_PATH, null);
		assertNull(CookieManager.getInstance().getCookie(AppConfig.MAIN_URL));
	}

	@Test
	public void errorOpensTheErrorPageAsset() throws Exception {
		// A failed load shows error.html from the app's assets, and the asset is then read to
		// check that it is packaged.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", AppConfig.MAIN_URL + AppConfig.DASH_PATH);
		assertEquals("file:///android_asset/error.html", browser.getLastLoadedUrl());
		assertTrue(new String(activity.getAssets().open("error.html").readAllBytes()).contains("<html>"));
	}

	@Test
	public void fullscreenVideoHidesTabsAndAdUntilBackOrHide() {
		View tabs = activity.findViewById(android.R.id.tabs);
		View ad = activity.findViewById(R.id.adwhirl_layout);
		WebChromeClient chrome = browser.getWebChromeClient();
		boolean[] hidden = { false };
		View video = new View(activity);

		// The lambda records when the app hands the view back. The tabs and the ad are hidden
		// together with the page pane.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(View.GONE, ad.getVisibility());
		assertSame(video, ((android.view.ViewGroup) web.getLayout().findViewById(R.id.fullscreen_custom_content)).getChildAt(0));
		assertEquals(View.GONE, web.getLayout().findViewById(R.id.main_content).getVisibility());

		// Back while in fullscreen ends the fullscreen view and restores the tabs and the ad
		// instead of closing the activity.
		activity.onBackPressed();
		assertTrue(hidden[0]);
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertFalse(web.inCustomView());

		chrome.onShowCustomView(video, () -> { });
		// Hiding through the chrome client, as the browser would, restores the same views.
		chrome.onHideCustomView();
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, web.getLayout().findViewById(R.id.main_content).getVisibility());
	}

	@Test
	public void pageDialogsSelectAlertAndConfirm() {
		page.showSelect("{\"id\":\"country\",\"options\":[{\"value\":\"ua\",\"text\":\"Ukraine\"},{\"value\":\"pl\",\"text\":\"Poland\"}]}");
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Poland", shadowOf(select).getItems()[1].toString());
		shadowOf(select).clickOnItem(1);
		assertEquals(String.format(Scripts.SET_SELECT_OPT, "country", "pl", "Poland"), browser.getLastLoadedUrl());

		// Bad JSON only logs, so no new dialog replaces the first one.
		page.showSelect("not a select");
		assertSame(select, ShadowAlertDialog.getLatestAlertDialog());

		page.alert("Saved");
		assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		page.confirm("Delete the photo?");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel leaves the select's script as the last load, so nothing is sent to the page.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format(Scripts.SET_SELECT_OPT, "country", "pl", "Poland"), browser.getLastLoadedUrl());
		page.confirm("Delete the photo?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Scripts.CONFIRM_OK, browser.getLastLoadedUrl());
	}
}
