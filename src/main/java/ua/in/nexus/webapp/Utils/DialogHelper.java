/*
 * Turns the page's requests into native dialogs and reports answers by loading a script from
 * Scripts into the activity's web view. Only the select and the confirm answer back; the alert has
 * no callback.
 */
package ua.in.nexus.webapp.Utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorsafen.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.in.nexus.webapp.Scripts;
import ua.in.nexus.webapp.WebActivity;

//Native dialogs for the page's Android.showSelect, Android.confirm and Android.alert.
//The page calls them on the JavaScript bridge's thread, so each dialog is shown on the UI thread.
public final class DialogHelper {

	//opts: {"id": select element's id, "options": [{"value": ..., "text": ...}, ...]}
	public static void showSelect(final String opts, final WebActivity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject select = new JSONObject(opts);
					final String id = select.getString("id");
					final JSONArray options = select.getJSONArray("options");
					// values and texts are parallel arrays, so the tapped index picks both the
					// value and the label that are sent back.
					final String[] values = new String[options.length()];
					final String[] texts = new String[options.length()];
					for (int i = 0; i < texts.length; ++i) {
						values[i] = options.getJSONObject(i).getString("value");
						texts[i] = options.getJSONObject(i).getString("text");
					}
					// -1 means no item starts checked. An empty options array gives a dialog with
					// no items.
					new AlertDialog.Builder(activity)
						.setSingleChoiceItems(texts, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Example: tapping the second of Ukraine/ua and Poland/pl formats
								// SET_SELECT_OPT with the select's id, pl and Poland.
								activity.loadUrl(String.format(Scripts.SET_SELECT_OPT, id, values[which], texts[which]));
							}
						})
						.show();
				}
				catch (JSONException e) {
					// Bad JSON, or a missing id, options, value or text key, only logs. No dialog
					// is shown and the page hears nothing.
					Utils.LogE("showSelect", "bad options: " + opts);
				}
			}
		});
	}

	public static void showConfirm(final String text, final WebActivity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
					.setMessage(text)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel has no listener, so only OK reaches the page. Closing the
							// dialog any other way also leaves the page without an answer.
							activity.loadUrl(Scripts.CONFIRM_OK);
						}
					})
					.setNegativeButton(R.string.btn_cancel, null)
					.show();
			}
		});
	}

	public static void showAlert(final String text, final WebActivity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
					.setMessage(text)
					.setPositiveButton(R.string.btn_ok, null)
					.show();
			}
		});
	}
}
