/*
 * Offers the two choices as buttons; each sets its result code and then finishes, so the activity
 * that started this one for a result learns which button was pressed.
 */
package ua.in.nexus.webapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorsafen.app.R;

//Shown when the tab list can't be loaded: try again (RESULT_OK) or close (RESULT_CANCELED)
public class Checker extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_screen);
		findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish so that it is delivered to the caller along with
				// the finish.
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
