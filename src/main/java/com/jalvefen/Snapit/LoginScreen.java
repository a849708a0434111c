/*
 * Sends the username, the password and the device's ANDROID_ID as JSON to the Login endpoint
 * through the shared Volley queue. The progress bar shows and the button stays disabled until a
 * listener answers. When errorFlag is "0", it stores the login flag, user id, username and device
 * id in SessionManager and emits a heartbeat. It then opens the gallery screen or the camera
 * pager, chosen by the session's gallery-login flag, and finishes. Any other errorFlag toasts the
 * server's Message, and a network failure toasts a generic error.
 */
package com.jalvefen.Snapit;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with username and password; stores the session and opens the camera pager, or returns
 * to GalleryImageActivity with its picture when the login was started from there.
 */
public class LoginScreen extends AppCompatActivity {
    private static final String TAG = "LoginScreen";
    private String Login = CommonUrls.commonUrl + "Login";
    private SessionManager sessionManager;
    private EditText login_username, login_password;
    private Button login_button;
    private ProgressBar login_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        sessionManager = new SessionManager(LoginScreen.this);
        login_username = (EditText) findViewById(R.id.login_username);
        login_password = (EditText) findViewById(R.id.login_password);
        login_progressbar = (ProgressBar) findViewById(R.id.login_progressbar);
        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is not: spaces in a password are sent
                // as typed, and an all-space password passes the empty check.
                String username = login_username.getText().toString().trim();
                String password = login_password.getText().toString();
                if (username.length() == 0 || password.length() == 0) {
                    Toast.makeText(LoginScreen.this, getResources().getString(R.string.start_login_fields_not_empty), Toast.LENGTH_SHORT).show();
                } else {
                    login(username, password);
                }
            }
        });
    }

    private void login(String username, String password) {
        login_progressbar.setVisibility(View.VISIBLE);
        // Disabling the button blocks a duplicate login request until one of the listeners below
        // enables it again.
        login_button.setEnabled(false);
        // Read once into a final so the same value goes into the request body and, on success,
        // into the session.
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("Password", password);
            jsonObject.put("DeviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Login, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "Login Response: " + response);
                login_progressbar.setVisibility(View.GONE);
                // The button is enabled before parsing, so it is usable again whichever branch
                // follows, even if parsing throws.
                login_button.setEnabled(true);
                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    if (errorFlag.equals("0")) {
                        // Data is read only on success. A success reply without Data throws here,
                        // before any session field is written, and the screen stays open.
                        JSONObject data = response.getJSONObject("Data");
                        // "True" with a capital T is exactly what Splash compares against with
                        // equals, so the case must match.
                        sessionManager.setisLogin("True");
                        sessionManager.setisUserId(data.getString("UserId"));
                        sessionManager.setisUsername(data.getString("Username"));
                        sessionManager.setDeviceId(deviceId);
                        SnapitControler.getInstance().emitHeartbeat("1");
                        Intent intent;
                        // The gallery flag is compared ignoring case. filePath comes from this
                        // screen's own launching intent and is passed on unchanged; if that intent
                        // has none, null is put.
                        if (sessionManager.isGalleryLogin().equalsIgnoreCase("true")) {
                            intent = new Intent(LoginScreen.this, GalleryImageActivity.class);
                            intent.putExtra("filePath", getIntent().getStringExtra("filePath"));
                        } else {
                            intent = new Intent(LoginScreen.this, MainCameraViewWithPager.class);
                        }
                        startActivity(intent);
                        // Finishing removes the login screen, so Back from the next screen does
                        // not return here.
                        finish();
                    } else {
                        // The server message is toasted only on failure; a successful login shows
                        // no toast.
                        Toast.makeText(LoginScreen.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                login_progressbar.setVisibility(View.GONE);
                login_button.setEnabled(true);
                Toast.makeText(LoginScreen.this, getResources().getString(R.string.Network_error), Toast.LENGTH_LONG).show();
            }
        });

        // One attempt with a 15 s timeout and no retries, the same as the password-reset request.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(LoginScreen.this).addToRequestQueue(mJsonObjectRequest);
    }
}
