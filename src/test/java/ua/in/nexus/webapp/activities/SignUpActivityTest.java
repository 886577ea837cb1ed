package ua.in.nexus.webapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.dorsafen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	@Test
	public void signUpScreenShowsItsFieldsAndLoginLeavesIt() {
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		assertEquals("Username", ((EditText) activity.findViewById(R.id.editTextUsername)).getHint().toString());
		assertEquals("Email", activity.textEmail.getHint().toString());
		assertEquals("Password", activity.textPassword.getHint().toString());
		assertEquals("Repeat password", activity.textPasswordRe.getHint().toString());
		assertEquals("Sign up", activity.buttonSignUp.getText().toString());
		assertEquals("Back to login", ((Button) activity.findViewById(R.id.buttonLogin)).getText().toString());

		activity.buttonLogin.performClick();
		assertTrue(activity.isFinishing());
	}
}
