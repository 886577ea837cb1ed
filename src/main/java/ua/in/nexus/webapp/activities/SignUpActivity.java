/*
 * Sign-up screen: onCreate loads the sign_up layout, then initInputs binds the shared fields plus
 * the username and repeat-password fields and wires the two buttons.
 */
package ua.in.nexus.webapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorsafen.app.R;

public class SignUpActivity extends BaseSignActivity {

    EditText textUsername;
    EditText textPasswordRe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        initInputs();
    }

    public void initInputs() {
        // The base lookups run first so buttonLogin is set before its listener is attached.
        super.initInputs();

        textUsername=(EditText)findViewById(R.id.editTextUsername);
        textPasswordRe=(EditText)findViewById(R.id.editTextPasswordRe);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login button leaves this screen by going back, as the Back key would.
                onBackPressed();
            }
        });

        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
