/*
 * Wraps a WebView in an inflated frame with two panes, one for the page and one for fullscreen
 * content. When the page asks for a fullscreen view, the chrome client moves that view into the
 * fullscreen pane, hides the page pane and notifies the listener. Hiding undoes each step and
 * tells the browser through the callback it gave. inCustomView and hideCustomView let the host
 * check and end that state, for example on Back. A listener must be set before the page goes
 * fullscreen, because both callbacks call it without a null check.
 */
package ua.in.nexus.webapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dorsafen.app.R;

//WebView that plays the page's fullscreen (HTML5 video) view over its own content
public class HTML5WebView extends WebView {

	/**
	 * Written by the host's page client; it is true from a page start until that page finishes.
	 */
	public boolean loading;

	private FrameLayout mLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private WebViewCustomViewInterface mCustomViewListener;
	private final MyWebChromeClient mWebChromeClient = new MyWebChromeClient();

	public HTML5WebView(Context context) {
		super(context);
		// Inflated with no parent, so the caller must put getLayout() into its window or neither
		// pane appears.
		mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.custom_screen, null);
		mContentView = (FrameLayout) mLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout) mLayout.findViewById(R.id.fullscreen_custom_content);
		mContentView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		setWebChromeClient(mWebChromeClient);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	public void setCustomViewListener(WebViewCustomViewInterface listener) {
		mCustomViewListener = listener;
	}

	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A second request while a view is already showing is refused at once through its own
			// callback, and the first view stays.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mContentView.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
			mCustomViewListener.onShowCustomView();
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null)
				return;
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
			mCustomViewListener.onHideCustomView();
		}
	}
}
