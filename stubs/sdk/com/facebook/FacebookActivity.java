// Stand-in for the Facebook SDK's sign-in screen (sign-in service, not rebuilt): the user types the
// e-mail of the account and confirms; back cancels. Nothing signs in by itself.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookActivity extends Activity {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText emailEditText = new EditText(this);
        emailEditText.setHint("E-mail Facebook");
        Button button = new Button(this);
        button.setText("Continuer");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                if (email.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_EMAIL, email);
                // The user id is the absolute hash of the typed e-mail, with no password asked,
                // whereas the Facebook SDK gets the account's id from Facebook after a real
                // sign-in.
                data.putExtra(EXTRA_USER_ID, String.valueOf(Math.abs(email.hashCode())));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(emailEditText);
        layout.addView(button);
        setContentView(layout);
    }
}
