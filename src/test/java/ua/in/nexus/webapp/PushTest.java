/*
 * Drives the push flow through broadcasts the app receives, with PortalStandIn recording devices
 * and the telephony shadow giving a fixed device id. Registration, the user id from the page and
 * unregistration each show up in portal.devices. An error shows a toast, and a message posts a
 * notification.
 */
package ua.in.nexus.webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Contains + and /, so the stored key shows the URL-encoded form.
	 */
	private static final String REGISTRATION_ID = "APA91b+reg/1";
	private static final String IMEI = "356938035643809";

	private PortalStandIn portal;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startPortal() throws Exception {
		portal = new PortalStandIn();
		// Set before each test so the app's registration sends this value as imei.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/**
	 * extras are key, value pairs; an odd count throws on the missing value.
	 */
	private void broadcast(String action, String... extras) {
		Intent intent = new Intent(action).addCategory("com.dorsafen.app");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
	}

	@Test
	public void deviceIsRegisteredGivenTheUserAndUnregistered() throws Exception {
		ActivityController<WebActivity> controller = Host.startWebActivity();
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", REGISTRATION_ID);
		Host.idleUntil(() -> portal.devices.containsKey(REGISTRATION_ID));
		assertEquals(IMEI, portal.devices.get(REGISTRATION_ID).imei);
		// The key is kept in preferences URL-encoded, with + as %2B and / as %2F.
		assertEquals("APA91b%2Breg%2F1", app.getSharedPreferences("c2dmPref", 0).getString("registrationKey", null));

		((MyJSInterface) shadowOf(Host.webView(controller.get())).getJavascriptInterface("Android")).registerUserId("42");
		// registerUserId is called as the page would call it through the Android bridge, after
		// which the portal's record for the device carries the user id.
		Host.idleUntil(() -> "42".equals(portal.devices.get(REGISTRATION_ID).clientId));

		broadcast("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.dorsafen.app");
		Host.idleUntil(() -> portal.devices.isEmpty());

		// After destroy, the queue of started services is drained, which skips earlier ones such
		// as the register request. Only the last service is checked.
		controller.pause().stop().destroy();
		Intent unregister = null;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			unregister = started;
		}
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
		assertEquals("com.google.android.gsf", unregister.getPackage());
	}

	@Test
	public void registrationErrorShowsToastAndRegistersNothing() throws Exception {
		// Runs without any activity. The error only toasts and nothing reaches the portal.
		broadcast("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		Host.idleUntil(() -> "Push error registration".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, portal.devices.size());
	}

	@Test
	public void messagePostsNotificationThatOpensWebActivity() throws Exception {
		broadcast("com.google.android.c2dm.intent.RECEIVE", "message", "New photo comment");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The notification is posted with id 0, and its ticker joins a prefix and the message with
		// a colon.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Web Portal:New photo comment", notification.tickerText.toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), opens.getComponent().getClassName());

		// A broadcast with no message must not add a second notification, so the count stays at 1.
		broadcast("com.google.android.c2dm.intent.RECEIVE");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
