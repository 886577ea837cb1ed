package ua.in.nexus.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.dorsafen.app.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.in.nexus.webapp.Utils.Utils;

/**
 * Receives show and hide callbacks from HTML5WebView, so the tab bar and ad banner can be hidden
 * while full-screen custom content is shown.
 */
public class WebActivity extends Activity implements AdWhirlLayout.AdWhirlInterface, WebViewCustomViewInterface
{
	private static final String SCHEME_CONTENT = "content";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; CHECKER
	 * belongs to the Checker activity that starts when init data fails.
	 */
	private static final int	CHECKER						= 5;
	private static final int	MAKE_PHOTO					= 1;
	private static final int	PIC_PHOTO					= 2;
	private static final int	MAKE_VIDEO					= 3;
	private static final int	PIC_VIDEO					= 4;
	/**
	 * Tag of the invisible tab that is selected again after every real tab tap, so tapping the
	 * current tab again still fires onTabChanged.
	 */
	private static final String	STUB_TAG					= "stub";

	private HTML5WebView		mWebView;
	private AdWhirlLayout		adWhirlLayout;
	private LogoSplash			splash;

	private TabHost				mTabHost;
	private TabWidget			mTabWidget;
	private TabManager			mTabManager;

	/**
	 * Set by loadInternalUrl and cleared in onPageFinished; while it is non-null,
	 * shouldOverrideUrlLoading keeps every link inside the web view.
	 */
	private String				internalUrl;
	/**
	 * Target of the last tab tap; reloadPage loads it.
	 */
	private String				url;
	
	private View				mLoadingView;
	
	private int					lastID;
	/**
	 * Set to false just before a camera or picker activity starts; the next reloadPage call then
	 * only sets it back to true instead of loading.
	 */
	private boolean				reloadFlag	= false;
    
    /**
     * Set when a login page starts or finishes loading; the next non-login page to finish clears
     * history once more and resets this flag.
     */
    private boolean 			needClearLoginHistoryEntry = false;
    /**
     * Set when a logout page starts; cookies are wiped again when the following login page
     * finishes.
     */
    private boolean				needClearCookies = false;
    private boolean 			needPerformBack = false;

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Redraws the web view after configuration changes that this activity handles itself.
	    mWebView.invalidate();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigator);

		AppConfig.updateLanguage();

		// The ad configuration expires after 1000 × 60 × 2 = 120000 ms, which is two minutes.
		AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 2);
		int width = 320;
		int height = 52;

		// Converts the 320×52 dp banner limit to pixels, rounding to the nearest value; at density
		// 1.5 this gives 480×78.
		final float scale = getResources().getDisplayMetrics().density;
		width = (int) (width * scale + 0.5f);
		height = (int) (height * scale + 0.5f);

		adWhirlLayout = (AdWhirlLayout) findViewById(R.id.adwhirl_layout);
		adWhirlLayout.setAdWhirlInterface(this);
		adWhirlLayout.setMaxWidth(width);
		adWhirlLayout.setMaxHeight(height);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// TabHost needs setup() before tabs are added when it is found with findViewById.
		mTabHost.setup();
		mTabManager = new TabManager(this, mTabHost);
		mTabWidget = (TabWidget) mTabHost.findViewById(android.R.id.tabs);

		mWebView = new HTML5WebView(this);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setCustomViewListener(this);

		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setUserAgentString("Android SEMiPhoneApp");
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);

		// Page scripts reach MyJSInterface under the name Android.
		mWebView.addJavascriptInterface(new MyJSInterface(this), "Android");
		((FrameLayout) findViewById(R.id.html5WebViewContainer)).addView(mWebView.getLayout());
		// Restores back/forward history and the page after the activity is recreated.
		if (savedInstanceState != null)
		{
			mWebView.restoreState(savedInstanceState);
		}

		// Cookie syncing runs from here and from onResume until onPause stops it.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// True, so the first tab tap loads its URL.
		reloadFlag = true;
		loadInitData();
	}

	private void loadInitData()
	{
		splash = new LogoSplash(this, R.drawable.logo);
		// Maps screen density to an index inserted into the init URL: 0 for low, 1 for medium, 2
		// for high; any other density keeps the default 2, so an extra-high screen asks for the
		// same data as high.
		int dpi = 2;
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		switch (metrics.densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			dpi = 0;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			dpi = 1;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			dpi = 2;
			break;
		}
		String initUrl = String.format(AppConfig.getInitUrl(), dpi);
		Utils.LogD("init_url", initUrl);
		(new LoadInitData()).execute(initUrl);
	}

	/**
	 * Marks the URL as internal, so links followed while it loads are not sent to an external app.
	 */
	public void loadInternalUrl(String exturl)
	{
		internalUrl = exturl;
		mWebView.loadUrl(exturl);
	}

	public void loadUrl(String exturl)
	{
		mWebView.loadUrl(exturl);
	}

	@Override
	protected void onPause()
	{
		// Stops cookie syncing while the activity is in the background.
		CookieSyncManager.getInstance().stopSync();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		CookieSyncManager.getInstance().startSync();
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// Matches the push registration sent after init data loads, so each instance registers on
		// creation and unregisters on destroy.
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.setPackage("com.google.android.gsf");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		startService(unregIntent);
		super.onDestroy();
	}
	
	/**
	 * Called only from onTabChanged; after a camera or picker round trip, the first call is
	 * consumed to reset reloadFlag and does not load.
	 */
	public void reloadPage()
	{
		if (reloadFlag)
		{
			if (mWebView != null)
			{
				mWebView.loadUrl(url);
			}
		}
		else
		{
			reloadFlag = true;
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Stops any page load that is still running when the activity is no longer visible.
		if (mWebView != null)
			mWebView.stopLoading();
	}

	@Override
	public void onBackPressed()
	{
		// Back first leaves full-screen custom content; otherwise the activity closes instead of
		// stepping back through web history.
		if (mWebView.inCustomView())
		{
			mWebView.hideCustomView();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Used for the tab whose URL equals BACK_URL; leaves custom content or steps back one entry in
	 * web history.
	 */
	public void goBack()
	{
		if (mWebView.inCustomView())
		{
			mWebView.hideCustomView();
		}
		else
		{
			mWebView.goBack();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Dispatches only on RESULT_OK; a cancelled Checker finishes the activity, and other
		// cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case CHECKER:
				// Checker reported success, so fetching init data is retried.
				loadInitData();
				break;
			case MAKE_PHOTO:
				Bitmap thumbnail;
				// A bitmap in the data extra is used when present; if not, the file set as
				// EXTRA_OUTPUT in uploadFileDialog is decoded.
				if (intent == null || intent.getExtras() == null || intent.getExtras().get("data") == null)
				{
					// the camera saved the photo to the EXTRA_OUTPUT file
					thumbnail = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp.jpg");
					if (thumbnail == null)
					{
						Utils.LogE("CCCCCCCCCCCCCCCCCCCCCCC", "empty extras");
						return;
					}
				}
				else
				{
					thumbnail = (Bitmap) intent.getExtras().get("data");
				}
				
				// Re-encodes the image as JPEG at quality 90 in memory; the encoded byte count is
				// passed as the upload length.
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				(new AsyncUploadFile()).execute(getBaseContext(), new ByteArrayInputStream(bao.toByteArray()), Long.valueOf(bao.size()), lastID);
				break;
			case MAKE_VIDEO:
				Uri selectedVideoUri;
				// Without extras the video URI comes from the data string; with extras it comes
				// from getData.
				if (intent.getExtras() == null)
				{
					String tempString = intent.getDataString();
					if (tempString == null)
					{
						Utils.LogE("CCCCCCCCCCCCCCCCCCCCCCC", "error");
						return;
					}
					selectedVideoUri = Uri.parse(tempString);
				}
				else
				{
					selectedVideoUri = intent.getData();
				}
				try
				{
					// The asset descriptor supplies both the stream and its length for the upload.
					AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(selectedVideoUri, "r");
					try
					{
						(new AsyncUploadFile()).execute(getBaseContext(), videoAsset.createInputStream(), Long.valueOf(videoAsset.getLength()), -1);
					}
					catch (FileNotFoundException e)
					{
						Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
					}
					catch (IOException e)
					{
						Toast.makeText(this, "Bad file", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					// Catches failures that happen before a stream exists, such as a URI the
					// resolver cannot open.
					e.printStackTrace();
					Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
				}
				break;
			case PIC_PHOTO:
				// Picked images must arrive as data URIs; a missing one ends handling with only a
				// log entry.
				if (intent.getData() == null)
				{
					Utils.LogE("CCCCCCCCCCCCCCCCCCCCCCC", "empty extras");
					return;
				}
				Uri selectedImageUri = intent.getData();
				
				String imagePath = null;
				String scheme = selectedImageUri.getScheme();
				// Content URIs are resolved to a file path through the DATA column; other schemes,
				// such as file URIs, use their path directly.
				if (scheme.equals(SCHEME_CONTENT))
				{
					// Map gallery provider URIs to an authority that can be queried for the file path
					String imgUrl = selectedImageUri.toString();
					if (imgUrl.startsWith("content://com.android.gallery3d.provider"))
					{
						selectedImageUri = Uri.parse(selectedImageUri.toString().replace("com.android.gallery3d",
								"com.google.android.gallery3d"));
					}
					else if (imgUrl.startsWith("content://com.android.sec.gallery3d"))
					{
						selectedImageUri = Uri.parse(selectedImageUri.toString().replace("content://com.android.sec.gallery3d",
								"content://com.google.android.gallery3d"));
					}

					String[] filePathColumn =
					{ MediaStore.Images.Media.DATA };
					// Reads the DATA column of the first row as the image's file path.
					Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imagePath = cursor.getString(columnIndex);
					cursor.close();
				}
				else
				{
					imagePath = selectedImageUri.getEncodedPath();
				}
				// Decodes the file and compresses it exactly as in the camera case, then uploads
				// it with lastID.
				Bitmap yourSelectedImage = BitmapFactory.decodeFile(imagePath);
				bao = new ByteArrayOutputStream();
				yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				(new AsyncUploadFile()).execute(getBaseContext(), new ByteArrayInputStream(bao.toByteArray()), Long.valueOf(bao.size()), lastID);
				break;
			case PIC_VIDEO:
				if (intent.getExtras() == null)
				{
					String tempString = intent.getDataString();
					if (tempString == null)
					{
						Utils.LogE("CCCCCCCCCCCCCCCCCCCCCCC", "error");
						return;
					}
					selectedVideoUri = Uri.parse(tempString);
				}
				else
				{
					selectedVideoUri = intent.getData();
				}
				// Resolves the picked video to a file path through the DATA column and streams the
				// file, with its length on disk as the upload size.
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String videoPath = cursor.getString(columnIndex);
				cursor.close();
				try
				{
					File videoFile = new File(videoPath);
					(new AsyncUploadFile()).execute(getBaseContext(), new FileInputStream(videoFile), Long.valueOf(videoFile.length()), -1);
				}
				catch (FileNotFoundException e)
				{
					Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
				}
				break;

			}
		}
		else if (requestCode == CHECKER)
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private class CustomWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith("upload://"))
			{
				if (url.split("/").length == 4)
					uploadFileDialog(Integer.parseInt(url.split("/")[3]));
				else
					uploadFileDialog(-1);
			}
			else if (url.startsWith(AppConfig.MAIN_URL) || internalUrl != null || isVideoHost(url))
			{
				view.loadUrl(url);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
			// Returning true stops the web view from loading by itself; every load in the cases
			// above is started explicitly.
			return true;
		}

		/**
		 * Uses the second-to-last host label, so m.example.com yields example; a two-part suffix
		 * such as example.co.uk yields co and does not match.
		 */
		private boolean isVideoHost(String url)
		{
			String host = Uri.parse(url).getHost();
			if (host == null)
				return false;
			String[] labels = host.toLowerCase().split("\\.");
			if (labels.length < 2)
				return false;
			String domain = labels[labels.length - 2];
			return domain.equals("vimeo") || domain.equals("youtube");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Shows the loading overlay; onPageFinished removes it.
            startDownloading();
            Utils.LogI("start load url", url); 
            // Starting a login page wipes history so Back cannot reach earlier pages; starting a
            // logout page wipes cookies and history at once.
            if(url.contains(AppConfig.LOGIN_PATH))
            {
                needClearLoginHistoryEntry = true;
                mWebView.clearHistory();
                Utils.LogI("history size", String.valueOf(mWebView.copyBackForwardList().getSize()));
            }
            else if(url.contains(AppConfig.LOGOUT_PATH))
            {
                needClearCookies = true;
                CookieManager.getInstance().removeAllCookie();
                mWebView.clearHistory();
            }
		}

		@Override
		public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            stopDownloading();
            Utils.LogI("finish load url", url); 
            // Route links marked rel="external"/"internal" through the Android JS interface
            mWebView.loadUrl(Scripts.HANDLE_URLS);
            if(url.contains(AppConfig.LOGIN_PATH))
            {
                needClearLoginHistoryEntry = true;
                mWebView.clearHistory();
                Utils.LogI("history size", String.valueOf(mWebView.copyBackForwardList().getSize()));
                // After a logout, cookies are wiped once more when the login page finishes, and
                // then the flag is cleared.
                if(needClearCookies)
                {
                    CookieManager.getInstance().removeAllCookie();
                    needClearCookies = false;
                }
            }
            else if(needClearLoginHistoryEntry || url.contains(AppConfig.DASH_PATH))
            {
                mWebView.clearHistory();
                Utils.LogI("history size", String.valueOf(mWebView.copyBackForwardList().getSize()));
                needClearLoginHistoryEntry = false;
            }
            // Ends the internal-link window opened by loadInternalUrl once any page finishes.
            internalUrl = null;
	    }

		private void uploadFileDialog(int id)
		{
			// Stored because the chosen media arrives later, in onActivityResult, which passes it
			// to photo uploads.
			lastID = id;
			final Dialog dialog = new Dialog(WebActivity.this);
			dialog.setContentView(R.layout.pic_dialog);
			dialog.setCancelable(true);
			Button newFile = (Button) dialog.findViewById(R.id.make_new);
			Button picOld = (Button) dialog.findViewById(R.id.pic_old);
			picOld.setText("Load from phone");
			if (id < 0)
			{
				dialog.setTitle("Upload video");
				newFile.setText("Make new video");
			}
			else
			{
				dialog.setTitle("Upload photo");
				newFile.setText("Make new photo");
			}
			newFile.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Keeps the tab-driven reload from running on the first tab change after
					// returning from the camera.
					reloadFlag = false;
					if (id < 0)
					{
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// Quality value 1 asks the camera for high-quality video.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, MAKE_VIDEO);
					}
					else
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The same path is decoded in the MAKE_PHOTO branch when the camera
						// returns no bitmap extra.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
						startActivityForResult(intent, MAKE_PHOTO);
					}
					dialog.dismiss();
				}
			});
			picOld.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					reloadFlag = false;
					Intent intent = new Intent();
					// ACTION_GET_CONTENT is shown in a chooser, and the MIME type is limited to
					// video or images to match the dialog.
					intent.setAction(Intent.ACTION_GET_CONTENT);
					if (id < 0)
					{
						intent.setType("video/*");
						startActivityForResult(Intent.createChooser(intent, "Select Video"), PIC_VIDEO);
					}
					else
					{
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), PIC_PHOTO);
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			// Replaces the failed page with the local error page bundled in the app's assets.
			view.loadUrl("file:///android_asset/error.html");
		}
	}

	/**
	 * Shows the loading overlay during an upload; on success the returned string is loaded as a
	 * URL, and on null a toast appears.
	 */
	private class AsyncUploadFile extends AsyncUpload
	{
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			stopDownloading();
			if (result != null)
			{
				mWebView.loadUrl(result);
			}
			else
			{
				Toast.makeText(WebActivity.this, "Error during upload", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			startDownloading();
		}
	}

	/**
	 * Expects a JSON array of tab objects; an empty, null or unparsable result sends the user to
	 * Checker.
	 */
	private class LoadInitData extends AsyncLoadJSON
	{
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (splash != null)
			{
				splash.dismiss();
				splash = null;
			}
			if (result != null && result.length() > 0)
			{
				try
				{
					JSONArray jArray = new JSONArray(result);
					Utils.LogD("init data", jArray.toString());
					int n = jArray.length();
					// Tabs get tags "0", "1" and so on in array order, and each icon fetch gets
					// the same index, so its result can find its indicator by position.
					for (int i = 0; i < n; ++i)
					{
						JSONObject item = jArray.getJSONObject(i);
						mTabManager.createTab(item, i);
						(new LoadBitmap()).execute(AppConfig.MAIN_URL + item.getString("image_press"), i);
					}
					// Added after the real tabs, so it is the last child of the tab widget.
					addStubbedTab();
					// Push registration happens only after init data parses successfully.
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					registrationIntent.setPackage("com.google.android.gsf");
					registrationIntent.putExtra("app", PendingIntent.getBroadcast(WebActivity.this, 0, new Intent(), 0));
					registrationIntent.putExtra("sender", AppConfig.C2M_PROJECT_ID);
					startService(registrationIntent);					
				}
				catch (JSONException e)
				{
					Toast.makeText(WebActivity.this, "Bad init data", Toast.LENGTH_SHORT).show();
					startActivityForResult(new Intent(WebActivity.this, Checker.class), CHECKER);
				}
			}
			else
			{
				Toast.makeText(WebActivity.this, "Error during load init data", Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(WebActivity.this, Checker.class), CHECKER);
			}
		}
	}

	/**
	 * A state list with one entry for the empty state set shows the same icon in every state.
	 */
	private class LoadBitmap extends AsyncLoadBitmap
	{
		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {}, new BitmapDrawable(result));
				((ImageView) mTabWidget.getChildAt(index).findViewById(R.id.icon)).setImageDrawable(states);
			}
		}
	}
	
	private void startDownloading()
	{
		// The web view's loading flag stops the overlay from being added twice; the overlay is
		// inflated once and then reused.
		if (!mWebView.loading)
		{
			if (mLoadingView == null)
			{
				mLoadingView = LayoutInflater.from(this).inflate(R.layout.video_loading_progress, null);
				mLoadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			}
			mWebView.loading = true;
			mWebView.getLayout().addView(mLoadingView);
		}
	}
	
	private void stopDownloading()
	{
		// Removes the overlay only if it was added, so repeated calls do nothing.
		if (mWebView.loading)
		{
			mWebView.loading = false;
			mWebView.getLayout().removeView(mLoadingView);
		}
	}
	
	/**
	 * Restores the tab bar and banner once full-screen custom content closes.
	 */
	public void onHideCustomView()
	{
		mTabWidget.setVisibility(View.VISIBLE);
		adWhirlLayout.setVisibility(View.VISIBLE);
	}

	public void onShowCustomView()
	{
		mTabWidget.setVisibility(View.GONE);
		adWhirlLayout.setVisibility(View.GONE);
	}

	private void addStubbedTab()
	{
		// The stub tab is the last child; it is hidden and then selected, and onTabChanged ignores
		// its tag.
		mTabManager.createStubbedTab();
		int count = mTabWidget.getChildCount();
		mTabWidget.getChildAt(count - 1).setVisibility(View.GONE);
		mTabHost.setCurrentTabByTag(STUB_TAG);
	}

	/**
	 * Keeps each tab's target URL by tag; tab contents are empty views, and every tab drives the
	 * shared web view instead.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener
	{
		private final WebActivity					mActivity;
		private final TabHost						mTabHost;
		private final HashMap<String, TabInfo>		mTabs	= new HashMap<String, TabInfo>();

		public TabManager(WebActivity activity, TabHost tabHost)
		{
			mActivity = activity;
			mTabHost = tabHost;
			mTabHost.setOnTabChangedListener(this);
		}

		/**
		 * Relative URLs get MAIN_URL in front and the language parameter after them; BACK_URL is
		 * kept as is so onTabChanged can recognise it.
		 */
		public void createTab(JSONObject item, int tag) throws JSONException
		{
			String url = item.getString("url");
			if (!url.equals(AppConfig.BACK_URL))
			{
				url = AppConfig.MAIN_URL + url + AppConfig.getLangParam();
			}
			String title = item.getString("ttile");
			View tabIndicator = mActivity.getLayoutInflater().inflate(R.layout.tabindicator, null);
			((TextView) tabIndicator.findViewById(R.id.title)).setText(title);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + tag).setIndicator(tabIndicator);
			addTab(tabSpec, url);
		}

		public void createStubbedTab()
		{
			View tabIndicator = mActivity.getLayoutInflater().inflate(R.layout.tabindicator, null);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(STUB_TAG).setIndicator(tabIndicator);
			addTab(tabSpec, null);
		}

		private void addTab(TabHost.TabSpec tabSpec, String url)
		{
			// Every tab gets an empty placeholder view, because the page is shown in the shared
			// web view outside the tab content.
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, url);
			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tag)
		{
			if (!tag.equals(STUB_TAG))
			{
				TabInfo newTab = mTabs.get(tag);

				if (newTab.url.equals(AppConfig.BACK_URL))
				{
					mActivity.goBack();
				}
				else if (!newTab.url.equals(mActivity.mWebView.getUrl()))
				{
					mActivity.url = newTab.url;
					mActivity.reloadPage();
				}
				mTabHost.setCurrentTabByTag(STUB_TAG);
			}
		}

		/**
		 * Produces zero-size views that serve only as tab content placeholders.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory
		{
			private final Context	mContext;

			public DummyTabFactory(Context context)
			{
				mContext = context;
			}

			public View createTabContent(String tag)
			{
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Holds a tab's tag and target URL; the stub tab's URL is null.
		 */
		static final class TabInfo
		{
			public final String	tag;
			public final String	url;

			TabInfo(String _tag, String _url)
			{
				tag = _tag;
				url = _url;
			}
		}
	}

	@Override
	public void adWhirlGeneric()
	{
	}
}
