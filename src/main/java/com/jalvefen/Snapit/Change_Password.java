/*
 * Asks the signed-in user to re-enter their current password and checks it with the server before
 * a password reset. Tapping the continue text reads the field, refuses an empty entry with a
 * toast, and otherwise calls CheckOldPassword, which posts the user id and the entered text as
 * JSON through the shared request queue. On a zero errorFlag the screen opens Reset_Password in a
 * fresh task, passing the checked password along, and closes. Any other reply, a parse error or a
 * network failure hides the spinner, restores the button text and shows a message; the
 * forgot-password link and a tap on the backdrop are the other exits.
 */
package com.jalvefen.Snapit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class Change_Password  extends AppCompatActivity {

    RelativeLayout  rltv_transparent_change_password ;
    ProgressBar loadingPanel_change_password ;
    /**
     * Holds the last text read from the field by the continue click handler.
     */
    String old_password ;
    TextView change_passWord_ForgotPassword    ;
   /**
    * The endpoint is the shared base URL with CheckOldPassword appended, fixed when the activity
    * is constructed.
    */
   private String CheckOldPassword = CommonUrls.commonUrl +"CheckOldPassword" ;
    SessionManager sessionManager ;

    EditText change_passWord ;
    TextView myImv_text_change_password ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        sessionManager= new SessionManager(Change_Password.this) ;
        rltv_transparent_change_password = (RelativeLayout)findViewById(R.id.rltv_transparent_change_password);
        // Tapping the see-through area around the form closes the screen without sending anything.
        rltv_transparent_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        change_passWord_ForgotPassword = (TextView)findViewById(R.id.change_passWord_ForgotPassword);
        change_passWord_ForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forget_password = new Intent(Change_Password.this, Forget_Password.class);
                // Hides the keyboard before switching screens; this activity is not finished, so
                // Back from Forget_Password returns here.
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                startActivity(forget_password);
            }
        });
        loadingPanel_change_password = (ProgressBar)(findViewById(R.id.loadingPanel_change_password)) ;
        change_passWord = (EditText)(findViewById(R.id.change_passWord)) ;
        myImv_text_change_password = (TextView)(findViewById(R.id.myImv_text_change_password)) ;
        myImv_text_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old_password = change_passWord.getText().toString();
                // Only an empty field is refused: a single character is enough to send the check,
                // and no trimming is done, so a string of spaces passes.
                if (old_password.length()>=1) {
                    CheckOldPassword(old_password);
                }else{
                    Toast.makeText(Change_Password.this,getResources().getString(R.string.forget_password_filed_not_empty),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Sends the body {UserId: value of sessionManager.isUserId(), OldPass: entered text} and
     * routes the reply to one of three outcomes: success, a server rejection, or a parse or
     * network failure.
     */
    private void CheckOldPassword(final String OldPass) {
            loadingPanel_change_password.setVisibility(View.VISIBLE);
            // The label is blanked while the spinner shows, so it doubles as the busy state; every
            // outcome except success puts the Continue string back.
            myImv_text_change_password.setText("");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", sessionManager.isUserId());
            jsonObject.put("OldPass", OldPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CheckOldPassword, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String    errorFlag = response.getString("errorFlag");
                    String   Message = response.getString("Message");
                    // Success is only the exact string "0"; any other errorFlag is treated as a
                    // rejection and its Message is shown as it stands.
                    if (errorFlag.equals("0")) {
                        final Intent reset_password = new Intent(Change_Password.this, Reset_Password.class);
                        // NEW_TASK together with CLEAR_TASK wipes the current task, so
                        // Reset_Password becomes its only activity and Back cannot return to this
                        // or earlier screens.
                        reset_password.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        reset_password.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (OldPass != null) {
                            // The checked password travels to Reset_Password as the old_password
                            // extra.
                            reset_password.putExtra("old_password", OldPass);
                        } else {
                            reset_password.putExtra("old_password", old_password);
                        }
                        startActivity(reset_password);
                        Change_Password.this.finish();
                    }else{
                        loadingPanel_change_password.setVisibility(View.GONE);
                        myImv_text_change_password.setText(getResources().getString(R.string.Continue));
                        Toast.makeText(Change_Password.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when the reply lacks errorFlag or Message; the user sees the generic
                    // something-went-wrong popup rather than any server text.
                    e.printStackTrace();
                    loadingPanel_change_password.setVisibility(View.GONE);
                    myImv_text_change_password.setText(getResources().getString(R.string.Continue));
                    Utility.customPopup(Change_Password.this,getResources().getString(R.string.something_went_wrong));
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPanel_change_password.setVisibility(View.GONE);
                myImv_text_change_password.setText(getResources().getString(R.string.Continue));
                Utility.customPopup(Change_Password.this,getResources().getString(R.string.Network_error));
            }
        });

        // A 15000 ms timeout with zero retries means a single attempt; a server slower than 15
        // seconds ends in the error listener.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(Change_Password.this).addToRequestQueue(mJsonObjectRequest);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Change_Password.this.finish();
    }
}
