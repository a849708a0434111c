/*
 * Takes a trimmed username and rejects an empty one with a toast. Otherwise it posts {"Username":
 * ...} as JSON to the ForgetPassword endpoint through the shared Volley queue from MySingleton.
 * While the request is pending, the progress bar shows and the button is disabled, and both the
 * success and the error listener undo that. The server's Message is toasted on every parsed reply,
 * and the screen closes only when errorFlag is "0".
 */
package com.jalvefen.Snapit;

import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to reset the password of a username and shows its answer.
 */
public class Forget_Password extends AppCompatActivity {
    private static final String TAG = "Forget_Password";
    /**
     * Built once per instance from CommonUrls.commonUrl and the endpoint name.
     */
    private String ForgetPassword = CommonUrls.commonUrl + "ForgetPassword";
    private EditText forget_password_username;
    private Button forget_password_button;
    private ProgressBar forget_password_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        forget_password_username = (EditText) findViewById(R.id.forget_password_username);
        forget_password_progressbar = (ProgressBar) findViewById(R.id.forget_password_progressbar);
        forget_password_button = (Button) findViewById(R.id.forget_password_button);
        forget_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a username of only spaces count as empty, so it is rejected
                // without a request.
                String username = forget_password_username.getText().toString().trim();
                if (username.length() == 0) {
                    Toast.makeText(Forget_Password.this, getResources().getString(R.string.start_username_not_empty), Toast.LENGTH_SHORT).show();
                } else {
                    forgetPassword(username);
                }
            }
        });
    }

    private void forgetPassword(String username) {
        // The button is disabled before queuing so a second tap cannot send a duplicate request
        // until a listener enables it again.
        forget_password_progressbar.setVisibility(View.VISIBLE);
        forget_password_button.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put declares a checked JSONException; the catch only prints it, and the
        // request is still sent with the body built so far.
        try {
            jsonObject.put("Username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ForgetPassword, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "ForgetPassword Response: " + response);
                forget_password_progressbar.setVisibility(View.GONE);
                forget_password_button.setEnabled(true);
                try {
                    // Both keys are read before the toast. If either is missing, getString throws
                    // and the catch prints it, so no toast shows and the screen stays open, with
                    // the button already usable again.
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    Toast.makeText(Forget_Password.this, Message, Toast.LENGTH_LONG).show();
                    // errorFlag is compared as the text "0"; any other value, such as "1", keeps
                    // the user here to try again.
                    if (errorFlag.equals("0")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures such as a timeout or no connection end here with the generic
                // network message; no server message is read.
                forget_password_progressbar.setVisibility(View.GONE);
                forget_password_button.setEnabled(true);
                Toast.makeText(Forget_Password.this, getResources().getString(R.string.Network_error), Toast.LENGTH_LONG).show();
            }
        });

        // The arguments are timeout 15000 ms and 0 retries, so there is one attempt that fails
        // after 15 s without a reply; with no retries the backoff multiplier has no effect.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(Forget_Password.this).addToRequestQueue(mJsonObjectRequest);
    }
}
