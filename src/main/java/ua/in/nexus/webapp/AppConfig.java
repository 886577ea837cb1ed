/*
 * Central constants for the app: server endpoints built from MAIN_URL, format-string templates for
 * push registration and upload edit pages, and the language query parameter. Templates with %s or
 * %d are completed later with String.format by the callers. updateLanguage must run before
 * getInitUrl or getLangParam, since langParam starts null and is only set there.
 */
package ua.in.nexus.webapp;

import java.util.Locale;

public final class AppConfig {
	
	public static final boolean DEBUG = false;
	
	public static final String BACK_URL = "app://goback";
	
	public static final String MAIN_URL = "https://profile-portal.example/public/app/";
	public static final String DASH_PATH = "imobile.php";
	public static final String LOGIN_PATH = "imobile_login.php";
	public static final String LOGOUT_PATH = "imobile_logout.php";
	public static final String PHOTO_URL = MAIN_URL + "imobile_photos.php";
	public static final String VIDEO_URL = MAIN_URL + "imobile_videos.php";
	public static final String PHOTO_EDIT_URL = MAIN_URL + "imobile_photo_edit.php?photo_id=%d";
	public static final String VIDEO_EDIT_URL = MAIN_URL + "imobile_video_edit.php?video_id=%d";
	
	public static final String C2M_PROJECT_ID = "YOUR_C2DM_SENDER_ID";
	private static final String C2M_URL = "http://profile-portal.example/public/app/c2dm/c2dm.php?";
	public static final String C2M_PARAMETER = "&appname=DorsaFen";
	/*c2m tasks*/
	private static final class C2mTasks {
		public static final String UPDATE = "task=update";
		public static final String REGISTER = "task=register";
		public static final String UNREGISTER = "task=unregister";
	}
	/**
	 * Placeholders fill in order: deviceid gets the push registration id and imei gets the phone's
	 * device id, as MyC2dmReceiver passes them; clientid stays 0 until registerUserId sends
	 * C2M_UPDATE.
	 */
	public static final String C2M_REGISTER_URL = C2M_URL + C2mTasks.REGISTER + C2M_PARAMETER + "&deviceid=%s&imei=%s&clientid=0";
	public static final String C2M_UPDATE = C2M_URL + C2mTasks.UPDATE + C2M_PARAMETER + "&imei=%s&clientid=%s";
	/**
	 * Unlike the other two push URLs, this one carries no appname parameter.
	 */
	public static final String C2M_UNREGISTER_URL = C2M_URL + C2mTasks.UNREGISTER + "&deviceid=%s";
	public static final String C2M_APP_NAME = "DorsaFen";
	
	/**
	 * Returns a template, not a final URL: with lang fr it yields MAIN_URL +
	 * tabs_json.php?lang=fr&phone=android&type=%d, and the caller formats type. Without a prior
	 * updateLanguage call the text null appears where the lang parameter goes.
	 */
	public static String getInitUrl() {
		return MAIN_URL + "tabs_json.php" + getLangParam() + "&phone=android&type=%d";
	}
	
	/**
	 * Only es, pt, it, fr and de pass through; any other language, for example uk or ru, becomes
	 * en, so langParam is always one of six values once set.
	 */
	public static void updateLanguage() {
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("es")) {
			lang = "es";
		} else if (lang.equals("pt")) {
			lang = "pt";
		} else if (lang.equals("it")) {
			lang = "it";
		} else if (lang.equals("fr")) {
			lang = "fr";
		} else if (lang.equals("de")) {
			lang = "de";
		} else {
			//default - en
			lang = "en";
		}
		langParam = "?lang=" + lang;
	}
	
	private static String langParam;
	
	public static String getLangParam() {
		return langParam;
	}
}
