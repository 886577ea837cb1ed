/*
 * A ProgressDialog that shows a logo image, displays itself from the constructor and can close
 * itself after a delay. Dismissal takes effect only once, whether it comes from the timer or a
 * caller.
 */
package ua.in.nexus.webapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorsafen.app.R;

public class LogoSplash extends ProgressDialog {

	private int pictureResId;
	private int timeout;
	
	/**
	 * in milliseconds
	 */
	public final static int DEFAULT_TIMEOUT = 2000;
	
	private volatile boolean firstTimeDismiss = true;
	
	public LogoSplash(Context context, int pictureResourceId, int... timeoutArg){
		super(context);
		// A timeout is used only when exactly one extra argument is given; none, or two or more,
		// leave it 0 and the dialog stays until dismissed. DEFAULT_TIMEOUT is not applied
		// automatically.
		this.timeout = timeoutArg.length == 1 ? timeoutArg[0] : 0;
		this.pictureResId = pictureResourceId;
		// pictureResId is assigned before show() because showing runs onCreate, which reads it.
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_popup);
		ImageView pic = (ImageView) findViewById(R.id.logoPicture);
		pic.setImageResource(pictureResId);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (timeout > 0) {
			//close dialog after timeout
			View popup = findViewById(R.id.logoPopup);
			popup.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismiss();
				}
			}, timeout);
			
		}
	}
	
	@Override
	public void dismiss() {
		// The synchronized flag lets only the first call through; exceptions from the base dismiss
		// are ignored.
		synchronized (this) {
			if (firstTimeDismiss) {
				firstTimeDismiss = false;
			}
			else {
				return;
			}
		}
		
		try {
			super.dismiss();
		}
		catch (Exception ex) {}
	}
	
}
