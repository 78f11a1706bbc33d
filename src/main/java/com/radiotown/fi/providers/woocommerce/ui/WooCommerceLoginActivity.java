/*
 * On a background thread, posts the entered user name and password as JSON to the store's JWT
 * token endpoint and reads the 'token' field of the reply. Empty fields fail at once without a
 * request. A failed request, or a reply without a token, shows the error text. A token is stored
 * with the user name through SessionManager and the screen closes. Results are applied back on the
 * UI thread.
 */
package com.radiotown.fi.providers.woocommerce.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.radiotown.fi.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import constants.SessionManager;
import util2.AppLog;
import util2.Http;

/**
 * Signs a customer in with user name and password, checked by the store; keeps the session and
 * closes on success.
 */
public class WooCommerceLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText username = findViewById(R.id.username);
        final EditText password = findViewById(R.id.password);
        final TextView error = findViewById(R.id.error);
        final String url = getString(R.string.shop_woo_url) + "wp-json/jwt-auth/v1/token";
        findViewById(R.id.login).setOnClickListener(v -> {
            // The name is trimmed, but the password is used exactly as typed.
            final String user = username.getText().toString().trim();
            final String pass = password.getText().toString();
            if (user.isEmpty() || pass.isEmpty()) {
                error.setText(R.string.login_error);
                return;
            }
            new Thread(() -> {
                String token = null;
                try {
                    JSONObject body = new JSONObject().put("username", user).put("password", pass);
                    // A reply without a 'token' string throws JSONException and counts as a
                    // failure, just like a network error.
                    token = new JSONObject(Http.request(url, body.toString(), null)).getString("token");
                } catch (IOException | JSONException e) {
                    AppLog.error(e);
                }
                final String session = token;
                // The views and SessionManager are touched only on the UI thread.
                runOnUiThread(() -> {
                    if (session == null) {
                        error.setText(R.string.login_error);
                    } else {
                        SessionManager.login(this, user, session);
                        finish();
                    }
                });
            }).start();
        });
    }
}
