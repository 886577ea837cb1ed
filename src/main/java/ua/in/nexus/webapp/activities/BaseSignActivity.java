/*
 * Shared base for the sign screens: it binds the login and sign-up buttons and the email and
 * password fields to their views.
 */
package ua.in.nexus.webapp.activities;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.dorsafen.app.R;

public class BaseSignActivity extends Activity {

    Button buttonLogin;
    Button buttonSignUp;
    EditText textEmail;
    EditText textPassword;

    /**
     * Needs setContentView first with a layout holding these ids; otherwise findViewById returns
     * null and the fields stay null.
     */
    public void initInputs()
    {
        buttonLogin=(Button)findViewById(R.id.buttonLogin);
        buttonSignUp=(Button)findViewById(R.id.buttonSignup);

        textEmail=(EditText)findViewById(R.id.editTextEmail);
        textPassword=(EditText)findViewById(R.id.editTextPassword);
    }

    public void collectInput(){}
}
