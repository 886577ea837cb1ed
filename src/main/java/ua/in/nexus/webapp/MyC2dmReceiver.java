/*
 * Handles C2DM broadcasts: registration results and incoming push messages. A new registration id
 * is URL-encoded, saved in private preferences and reported to the server with the device id; an
 * unregistration reports the stored id; errors are only logged and toasted. A push message with a
 * message extra becomes a status-bar notification that opens WebActivity. Server calls go through
 * AsyncRequest, so their outcome is not checked.
 */
package ua.in.nexus.webapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dorsafen.app.R;

import java.net.URLEncoder;

import ua.in.nexus.webapp.Utils.Utils;

public class MyC2dmReceiver extends BroadcastReceiver {

	/**
	 * Preferences file and key shared by the register and unregister branches; the saved id is
	 * what unregistration later sends.
	 */
	private static String KEY = "c2dmPref";
	private static String REGISTRATION_KEY = "registrationKey";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		if (registration != null) {
			// Encoded once here, so both the saved value and the URLs hold the encoded form; the
			// one-argument encode uses the platform default encoding.
			registration = URLEncoder.encode(registration);
		}
		
		// An error extra wins over the other branches; each known code is only logged, and the
		// toast shows for unknown codes too.
		if (intent.getStringExtra("error") != null) {
			Utils.LogD("c2dm", "registration failed");
			String error = intent.getStringExtra("error");
			
			if ("SERVICE_NOT_AVAILABLE".equals(error))
				Utils.LogD("c2dm", "SERVICE_NOT_AVAILABLE");
			else if ("ACCOUNT_MISSING".equals(error))
				Utils.LogD("c2dm", "ACCOUNT_MISSING");
			else if ("AUTHENTICATION_FAILED".equals(error))
				Utils.LogD("c2dm", "AUTHENTICATION_FAILED");
			else if ("TOO_MANY_REGISTRATIONS".equals(error))
				Utils.LogD("c2dm", "TOO_MANY_REGISTRATIONS");
			else if ("INVALID_SENDER".equals(error))
				Utils.LogD("c2dm", "INVALID_SENDER");
			else if ("PHONE_REGISTRATION_ERROR".equals(error))
				Utils.LogD("c2dm", "PHONE_REGISTRATION_ERROR");	
			
			Toast.makeText(context, "Push error registration", Toast.LENGTH_LONG).show();
		}
		// accounts were deleted
		else if (intent.getStringExtra("unregistered") != null) {
			// Sends the id saved at registration, falling back to this intent's id; if both are
			// absent, String.format writes null into the URL.
			String url = String.format(AppConfig.C2M_UNREGISTER_URL, context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(REGISTRATION_KEY, registration)); 
			new AsyncRequest().execute(url);
		}
		// get the registration ID
		else if (registration != null) {
			// Save registration
			SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
			editor.putString(REGISTRATION_KEY, registration);
			// Saved before the server call so a later unregistration can find it even if that call
			// fails.
			editor.commit();
			
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			// Argument order follows the template: the registration id fills deviceid and the
			// telephony device id fills imei.
			String url = String.format(AppConfig.C2M_REGISTER_URL, registration, deviceId); 
			new AsyncRequest().execute(url);
		}
	}

	private void handleMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// Intents without a message extra produce no notification.
		if (message != null) {
			int icon = R.drawable.icon;
			CharSequence tickerText = context.getString(R.string.app_name) + ":" + message;
			long when = System.currentTimeMillis();
			
			Context appcontext = context.getApplicationContext();
			CharSequence contentTitle = AppConfig.C2M_APP_NAME;
			CharSequence contentText = message;
			Intent notificationIntent = new Intent(context, WebActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			
			Notification notification = new Notification(icon, tickerText, when);
			notification.setLatestEventInfo(appcontext, contentTitle, contentText, contentIntent);
			
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The fixed id 0 makes each new message replace the previous notification;
			// FLAG_AUTO_CANCEL removes it once tapped.
			notificationManager.notify(0, notification);
		}
	}
	
}
