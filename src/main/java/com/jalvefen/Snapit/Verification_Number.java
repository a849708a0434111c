/*
 * Runs a phone-number verification screen in steps. Typing six or more characters shows Verify,
 * which posts the number to CheckPhoneNumber; a server errorFlag of "0" opens a confirmation
 * dialog. Confirming posts to RegisterNumber, which reveals the code field and starts a 60-second
 * resend countdown. Typing two or more code characters swaps Resend for Submit, which posts to
 * verifyNumber; on success it stores the verified flag and phone in SessionManager and opens
 * AddressBook. The number fields are rebuilt or snapshotted in several handlers. Every request
 * goes through the MySingleton queue with a 15-second timeout and no retries.
 */
package com.jalvefen.Snapit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification_Number extends SwipeBackActivity {
    /**
     * Snapshot taken in verificationAlertDialog when the user confirms. CountryCode is sent by
     * RegisterNumber and again by Submit. It is separate from the lower-case countryCode, which
     * follows the current picker selection.
     */
    private String OnlyNumber,CountryCode;
    private EditText phone_number_verification;
    private EditText Verify_code_verification;
    RelativeLayout rltv_transparent_add;
    private TextView choose_country, myImv_text_Verify, myImv_text_Verify_again, myImv_text_Submit;
    private ImageView imgv_verify_code_verification;
    private ProgressBar loadingPanel_Verify, loadingPanel_Verify_again, loadingPanel_Submit;
    private SessionManager sessionManager;
    /**
     * Stays null until a country is picked. Each handler that builds the number defaults it to
     * "+91" first. countryName is only used for display and the toast.
     */
    private String countryCode, countryName;
    /**
     * Country code plus the typed text, e.g. "+91" + "9876543210" gives "+919876543210". Each
     * click handler rebuilds it, and the value present when verification succeeds is saved to the
     * session.
     */
    private String phoneNumber;
    /**
     * Last code returned by RegisterNumber. It is only overwritten when the response has a
     * non-null "Code", so it keeps its previous value (initially null) otherwise.
     */
    private String Code;
    /**
     * Each endpoint URL is the shared base from CommonUrls with the action name appended.
     */
    private String RegisterNumber = CommonUrls.commonUrl + "RegisterNumber";
    private String CheckPhoneNumber = CommonUrls.commonUrl + "CheckPhoneNumber";
    private String resend = CommonUrls.commonUrl + "resend";
    private String verifyNumber = CommonUrls.commonUrl + "verifyNumber";
    private final String TAG = "Verification_Number";
    TextView Linkify_Text_verification;
    /**
     * Kept in a field so onDestroy can cancel it; otherwise ticks would keep changing this
     * screen's views after it is destroyed.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_number);
        // Lets the user dismiss the screen by swiping from the left edge.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        sessionManager = new SessionManager(this);
        Linkify_Text_verification = (TextView) findViewById(R.id.Linkify_Text_verification);
        // Without a LinkMovementMethod, links in this TextView would render but not respond to
        // taps.
        Linkify_Text_verification.setMovementMethod(LinkMovementMethod.getInstance());
        rltv_transparent_add = (RelativeLayout) findViewById(R.id.rltv_transparent_add);
        rltv_transparent_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay leaves the session flag as the string "False" (not a
                // boolean) before closing, so leaving this way counts as unverified.
                sessionManager.setisNumber_Verified("False");
                finish();
            }
        });
        choose_country = (TextView) findViewById(R.id.choose_country);
        choose_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Verification_Number.this, CountrycodeActivity.class);
                // Request code 1 is the only one onActivityResult reacts to.
                startActivityForResult(intent, 1);

            }
        });
        phone_number_verification = (EditText) findViewById(R.id.phone_number_verification);
        // Each watcher and click listener is attached once, here. Every step control starts
        // hidden, so only the number field and country chooser are visible until text length or
        // server replies reveal more.
        checkphoneNumberLength();

        Verify_code_verification = (EditText) findViewById(R.id.Verify_code_verification);
        Verify_code_verification.setVisibility(View.GONE);
        checkVerificationcodeLength();

        imgv_verify_code_verification = (ImageView) findViewById(R.id.imgv_verify_code_verification);
        imgv_verify_code_verification.setVisibility(View.GONE);


        myImv_text_Verify = (TextView) findViewById(R.id.myImv_text_Verify);
        myImv_text_Verify.setVisibility(View.GONE);
        addOnClickListnerOnmyImv_text_Verify();

        loadingPanel_Verify = (ProgressBar) findViewById(R.id.loadingPanel_Verify);
        loadingPanel_Verify.setVisibility(View.GONE);

        myImv_text_Verify_again = (TextView) findViewById(R.id.myImv_text_Verify_again);
        myImv_text_Verify_again.setVisibility(View.GONE);
        addOnClickListnerOnmyImv_text_Verify_again();

        loadingPanel_Verify_again = (ProgressBar) findViewById(R.id.loadingPanel_Verify_again);
        loadingPanel_Verify_again.setVisibility(View.GONE);

        myImv_text_Submit = (TextView) findViewById(R.id.myImv_text_Submit);
        myImv_text_Submit.setVisibility(View.GONE);
        addOnClickListnerOnverifyNumber();

        loadingPanel_Submit = (ProgressBar) findViewById(R.id.loadingPanel_Submit);
        loadingPanel_Submit.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or any other request code, leaves the previous countryCode
        // untouched, so an earlier choice or the later "+91" default still applies.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            countryCode = data.getStringExtra(CountrycodeActivity.RESULT_CONTRYCODE);
            countryName = data.getStringExtra(CountrycodeActivity.RESULT_CONTRYNAME);

            // Guards the label against a missing extra. A null countryCode is left as is and
            // defaulted later by the click handlers.
            if (countryName != null) {
                choose_country.setText(countryName);
            }
            Toast.makeText(this, "You selected countryName: " + countryName + " and countrycode: " + countryCode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to hide keyboard
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS will not close a keyboard the user opened explicitly. Each button
        // handler calls this with the tapped view, whose window token identifies the window.
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void checkphoneNumberLength() {
        phone_number_verification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Only the character count is checked, with no digit validation: "12345" keeps
                // Verify hidden, "123456" shows it.
                if (s.length() >= 6) {
                    myImv_text_Verify.setVisibility(View.VISIBLE);
                } else {
                    myImv_text_Verify.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void addOnClickListnerOnmyImv_text_Verify() {
        myImv_text_Verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // An empty field shows a toast and sends nothing; otherwise the label is cleared
                // and the spinner shown until CheckPhoneNumber's callbacks restore them.
                if (phone_number_verification.length() == 0) {
                    Toast.makeText(Verification_Number.this, R.string.verification_toast_phone_number_length_zero, Toast.LENGTH_SHORT).show();
                } else {
                    if (countryCode == null) {
                        countryCode = "+91";
                    }
                    phoneNumber = countryCode + phone_number_verification.getText().toString();
                    myImv_text_Verify.setText("");
                    loadingPanel_Verify.setVisibility(View.VISIBLE);
                    CheckPhoneNumber(phoneNumber);
                }

            }
        });
    }

    /**
     * Posts {"Phone": number}. An errorFlag of "0" moves on to the confirmation dialog and leaves
     * the spinner running for the dialog buttons to resolve. Any other flag shows the server
     * Message in a popup and resets the button. A response missing either key lands in the catch
     * and also resets it.
     */
    private void CheckPhoneNumber(final String phoneNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is a literal, so put does not throw here. The catch only logs, and the
            // request is sent either way.
            jsonObject.put("Phone", phoneNumber);
            Log.i(TAG, "CheckPhoneNumber Request: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CheckPhoneNumber, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "CheckPhoneNumber Response: " + response);
                        try {
                            String errorFlag = response.getString("errorFlag");
                            String Message = response.getString("Message");
                            // The flag is compared as a string, so a numeric 0 in the JSON also
                            // matches, since getString converts it to "0".
                            if(errorFlag.equals("0")){
                                verificationAlertDialog();
                            }else {
                                Utility.customPopup(Verification_Number.this, Message);
                                myImv_text_Verify.setText(R.string.Verification_text);
                                loadingPanel_Verify.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            myImv_text_Verify.setText(R.string.Verification_text);
                            loadingPanel_Verify.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "RegisterNumber error: " + error);
                Utility.customPopup(Verification_Number.this, getResources().getString(R.string.Network_error));
                myImv_text_Verify.setText(R.string.Verification_text);
                loadingPanel_Verify.setVisibility(View.INVISIBLE);
            }
        });
        // 15000 ms timeout with 0 retries: one timeout or failure goes straight to the error
        // listener. The backoff multiplier has no effect when no retry happens.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        MySingleton.getInstance(this).addToRequestQueue(mJsonObjectRequest);
    }

    private void verificationAlertDialog() {
        if (countryCode == null) {
            countryCode = "+91";
        }

        // Recomputed here rather than reused, so the dialog and registration use the field text as
        // it is when the server reply arrives.
        phoneNumber = countryCode + phone_number_verification.getText().toString();
        // Snapshot of the code and bare number passed to RegisterNumber. CountryCode is also
        // reused by Submit, so it reflects the number confirmed here.
        CountryCode = countryCode;
        OnlyNumber  =  phone_number_verification.getText().toString();

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(Verification_Number.this);
        // The message reads part1, space, code-dash-number, period, space, part2, e.g. "…
        // +91-9876543210. …".
        mAlertDialog.setMessage(getResources().getString(R.string.verification_code_text_part1) + " " + countryCode + "-" + phone_number_verification.getText().toString() + ". " + getResources().getString(R.string.verification_code_text_part2));
        mAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                myImv_text_Verify.setText("");
                loadingPanel_Verify.setVisibility(View.VISIBLE);
                // The spinner shown here is hidden again by RegisterNumber's callbacks. Cancelling
                // the dialog only dismisses it.
                RegisterNumber(phoneNumber,CountryCode,OnlyNumber);
                dialog.cancel();

            }
        });
        mAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining restores the Verify label and hides the spinner that CheckPhoneNumber
                // left running.
                myImv_text_Verify.setText(R.string.Verification_text);
                loadingPanel_Verify.setVisibility(View.GONE);
                dialog.cancel();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Sends the full phone, the session's UserId, the country code and the bare number. Success
     * reveals the code field, its icon and the resend button, starts the countdown and hides
     * Verify so this step is not repeated from there. Failure restores Verify and toasts the
     * server Message.
     */
    private void RegisterNumber(String phoneNumber,String CountryCode, String OnlyNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Phone", phoneNumber);
            jsonObject.put("UserId", sessionManager.isUserId());
            jsonObject.put("CountryCode", CountryCode);
            jsonObject.put("OnlyNumber", OnlyNumber);
            Log.i(TAG, "RegisterNumber Request: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, RegisterNumber, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "RegisterNumber Response: " + response);
                        try {
                            String errorFlag = response.getString("errorFlag");
                            String Message = response.getString("Message");
                            // Checking has and isNull keeps a JSON null from being read.
                            // org.json's getString would otherwise return the text "null" for it.
                            if(response.has("Code") && !response.isNull("Code")) {
                                Code = response.getString("Code");
                            }
                            if(errorFlag.equals("0")){
                                Verify_code_verification.setVisibility(View.VISIBLE);
                                imgv_verify_code_verification.setVisibility(View.VISIBLE);
                                myImv_text_Verify_again.setVisibility(View.VISIBLE);
                                myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                                // 60000 ms total in 1000 ms ticks. Integer division shows whole
                                // seconds left, e.g. 59400 ms gives "… 59". The button is disabled
                                // with the grey style from the first tick, and onFinish re-enables
                                // it with the active colours.
                                resendTimer = new CountDownTimer(60000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        myImv_text_Verify_again.setClickable(false);
                                        myImv_text_Verify_again.setEnabled(false);
                                        myImv_text_Verify_again.setBackgroundColor(getResources().getColor(R.color.signuptext_email));
                                        myImv_text_Verify_again.setTextColor(getResources().getColor(R.color.black));
                                        myImv_text_Verify_again.setText(getResources().getString(R.string.Verification_submit_text) + " " + millisUntilFinished / 1000);
                                    }

                                    public void onFinish() {
                                        myImv_text_Verify_again.setClickable(true);
                                        myImv_text_Verify_again.setEnabled(true);
                                        myImv_text_Verify_again.setBackgroundColor(getResources().getColor(R.color.Login_screen_text));
                                        myImv_text_Verify_again.setTextColor(getResources().getColor(R.color.verification_button));
                                        myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                                    }
                                }.start();

                                // The resend spinner has not been shown yet at this point. It is
                                // hidden anyway, together with the Verify spinner, so neither is
                                // left visible.
                                loadingPanel_Verify_again.setVisibility(View.GONE);
                                myImv_text_Verify.setVisibility(View.GONE);
                                loadingPanel_Verify.setVisibility(View.GONE);
                                // The server Message and the returned Code are joined directly,
                                // with "is: " between them.
                                Toast.makeText(Verification_Number.this, Message + "is: " + Code, Toast.LENGTH_LONG).show();
                            }else {
                                myImv_text_Verify.setText(R.string.Verification_text);
                                loadingPanel_Verify.setVisibility(View.GONE);
                                Toast.makeText(Verification_Number.this, Message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            myImv_text_Verify.setText(R.string.Verification_text);
                            loadingPanel_Verify.setVisibility(View.GONE);
                            e.printStackTrace();
                            Log.i(TAG, "RegisterNumber JSONException: " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "RegisterNumber error: " + error);
                Utility.customPopup(Verification_Number.this, getResources().getString(R.string.Network_error));
                myImv_text_Verify.setText(R.string.Verification_text);
                loadingPanel_Verify.setVisibility(View.GONE);
            }
        });
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * Posts only {"Phone": …} to the resend endpoint, rebuilding the number from the field as it
     * is now. The reply body is not inspected: any success just restores the label. The countdown
     * is not restarted here.
     */
    private void addOnClickListnerOnmyImv_text_Verify_again() {
        myImv_text_Verify_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                myImv_text_Verify_again.setText("");
                loadingPanel_Verify_again.setVisibility(View.VISIBLE);
                if (countryCode == null) {
                    countryCode = "+91";
                }
                phoneNumber = countryCode + phone_number_verification.getText().toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Phone", phoneNumber);
                    Log.i(TAG, "resend Request: " + jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, resend, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i(TAG, "resend Response: " + response);
                                myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                                loadingPanel_Verify_again.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "resend error: " + error);
                        Utility.customPopup(Verification_Number.this, getResources().getString(R.string.Network_error));
                        myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                        loadingPanel_Verify_again.setVisibility(View.GONE);
                    }
                });
                mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(Verification_Number.this).addToRequestQueue(mJsonObjectRequest);
            }
        });
    }

    /**
     * Swaps the resend and Submit buttons on a two-character threshold: "4" shows Resend, "42"
     * shows Submit. It is attached while the field is still hidden, so it only matters after
     * RegisterNumber succeeds.
     */
    private void checkVerificationcodeLength() {
        Verify_code_verification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() >= 2) {
                    myImv_text_Verify_again.setVisibility(View.GONE);
                    myImv_text_Submit.setVisibility(View.VISIBLE);
                } else {
                    myImv_text_Verify_again.setVisibility(View.VISIBLE);
                    myImv_text_Submit.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Submit sends Phone, UserId, the confirmed CountryCode, the current field text and the typed
     * code. Success saves the flag and number, then opens AddressBook. finish() removes this
     * screen, so Back from AddressBook does not come here.
     */
    private void addOnClickListnerOnverifyNumber() {
        myImv_text_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                myImv_text_Submit.setText("");
                loadingPanel_Submit.setVisibility(View.VISIBLE);
                // No "+91" default is applied here. Submit only becomes reachable after
                // verificationAlertDialog has already set countryCode.
                phoneNumber = countryCode + phone_number_verification.getText().toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Phone", phoneNumber);
                    jsonObject.put("UserId", sessionManager.isUserId());
                    jsonObject.put("CountryCode", CountryCode);
                    jsonObject.put("OnlyNumber", phone_number_verification.getText().toString());
                    jsonObject.put("VerificationCode", Verify_code_verification.getText().toString());
                    Log.i(TAG, "verifyNumber Request: " + jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, verifyNumber, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i(TAG, "verifyNumber Response: " + response);
                                try {
                                    String errorFlag = response.getString("errorFlag");
                                    String Message = response.getString("Message");
                                    if(errorFlag.equals("0")){
                                        // The verified flag is stored as the string "True",
                                        // matching the "False" written when the overlay is tapped.
                                        sessionManager.setisNumber_Verified("True");
                                        sessionManager.setisphoneNumber(phoneNumber);
                                        Intent intent = new Intent(Verification_Number.this, AddressBook.class);
                                        startActivity(intent);
                                        finish();
                                    }else {
                                        // A rejected code shows the server Message. The Submit
                                        // label and spinner are reset so the user can retry with a
                                        // new code.
                                        Utility.customPopup(Verification_Number.this, Message);
                                        myImv_text_Submit.setText(R.string.Verification_text);
                                        loadingPanel_Submit.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    myImv_text_Submit.setText(R.string.Verification_text);
                                    loadingPanel_Submit.setVisibility(View.GONE);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "resend error: " + error);
                        Utility.customPopup(Verification_Number.this, getResources().getString(R.string.Network_error));
                        myImv_text_Submit.setText(R.string.Verification_text);
                        loadingPanel_Submit.setVisibility(View.GONE);
                    }
                });
                // Same single-attempt 15-second policy as the other requests.
                mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(Verification_Number.this).addToRequestQueue(mJsonObjectRequest);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful RegisterNumber, hence the null check.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
}
