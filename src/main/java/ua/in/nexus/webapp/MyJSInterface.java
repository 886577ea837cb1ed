/*
 * Bridge whose public methods page JavaScript calls; the snippets in Scripts reach it as Android.
 * Each call is passed on to the owning WebActivity, to DialogHelper, to the system browser or to a
 * push-server request.
 */
package ua.in.nexus.webapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import ua.in.nexus.webapp.Utils.DialogHelper;

/** JavaScript Interface. Web code can access methods in here
 */
public class MyJSInterface {
	
	WebActivity mContext;

    /** Instantiate the interface and set the context */
    MyJSInterface(WebActivity c) {
        mContext = c;
    }
    
    //update C2M user id
    public void registerUserId(String user_id) {
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// Fills C2M_UPDATE with the device id as imei and the URL-encoded user id as clientid,
		// replacing the 0 sent at first registration.
		String url = String.format(AppConfig.C2M_UPDATE, deviceId, URLEncoder.encode(user_id)); 
		new AsyncRequest().execute(url);
    }
    
    public void viewExternalUrl(String url) {
    	//open in external browser
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(url));
    	// Any URL the page passes is handed to whatever app handles ACTION_VIEW.
    	mContext.startActivity(i);
    }
    
    public void viewInternalUrl(String url) {
    	mContext.loadInternalUrl(url);
    }
    
    public void showSelect(String opts) {
    	// opts is passed through unparsed; DialogHelper interprets it.
    	DialogHelper.showSelect(opts, mContext);
    }
    
    public void confirm(String text) {
    	DialogHelper.showConfirm(text, mContext);
    }
    
    public void alert(String text) {
    	DialogHelper.showAlert(text, mContext);
    }
    
}
