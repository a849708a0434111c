/*
 * Changes and verifies the signed-in user's phone number in three server steps, all sent through
 * Volley on the shared MySingleton queue. Tapping Verify posts the full number to
 * CheckPhoneNumber; if the server accepts it, a confirmation dialog stores the number parts in
 * fields and posts them to RegisterNumber. A successful RegisterNumber reveals the code entry
 * field, a resend button locked for 60 seconds, and a Submit button once enough code is typed.
 * Submit posts the number, user id and code to verifyNumber, and on success saves the number and
 * verified flag in SessionManager before closing. The fields phoneNumber, CountryCode and
 * OnlyNumber carry the number between these steps, so the steps must run in that order.
 */
package com.jalvefen.Snapit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each button hides its label text and shows a ProgressBar while its request runs, and each
 * response path restores the label and hides the bar again.
 */
public class Change_MobileNumber extends AppCompatActivity {

    /**
     * Filled from R.array.country_list and R.array.country_code when the picker opens; the two
     * arrays are read by the same index, so entry i of one must match entry i of the other.
     */
    public String[] countrynames;
    public String[] countrycodes;
    /**
     * Full number, country code followed by digits: for selectedCountryCode "+91" and field text
     * "12345678" it becomes "+9112345678".
     */
    private String phoneNumber;
    /**
     * Verification code from the RegisterNumber response, kept only to be shown in the success
     * toast.
     */
    private String Code;
    /**
     * Set by verificationAlertDialog and by the resend button; Submit builds its number from this
     * value, so it must be set before Submit can run.
     */
    private String CountryCode;
    private String OnlyNumber;
    /**
     * Endpoint URLs, each formed by appending a name to CommonUrls.commonUrl.
     */
    private String RegisterNumber = CommonUrls.commonUrl+"RegisterNumber";
    private String CheckPhoneNumber = CommonUrls.commonUrl+"CheckPhoneNumber";
    private String verifyNumber = CommonUrls.commonUrl+"verifyNumber";
    private TextView myImv_text_Verify,myImv_text_Verify_again,myImv_text_Submit;
    private ProgressBar loadingPanel_Verify,loadingPanel_Verify_again,loadingPanel_Submit;
    private EditText Verify_code_verification,phone_number_verification;
    private ImageView imgv_verify_code_verification;
    private TextView choose_country;
    /**
     * Stays null until a country is picked; every place that builds a number then falls back to
     * "+91".
     */
    private String selectedCountryCode;
    private ArrayList<String> countryCode;
    private ArrayList<String> countryName;
    private int position = -1;
    /**
     * Supplies the prefilled number and the user id, and receives the new number and verified flag
     * after a successful verifyNumber call.
     */
    private SessionManager sessionManager;
    private String TAG = "SettingScreen";
    private RelativeLayout rltv_transparent_change_mobile;
    /**
     * Counts down the resend lock; kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer resendTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile);


        sessionManager = new SessionManager(this);

        // The transparent backdrop closes the screen when tapped, so a tap outside the content
        // acts like cancel.
        rltv_transparent_change_mobile = (RelativeLayout)findViewById(R.id.rltv_transparent_change_mobile);
        rltv_transparent_change_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        choose_country = (TextView)findViewById(R.id.choose_country);
        Verify_code_verification = (EditText)findViewById(R.id.Verify_code_verification);
        // The code field, resend, submit and their progress bars start hidden; RegisterNumber's
        // success path reveals the code field and resend button.
        Verify_code_verification.setVisibility(View.GONE);
        myImv_text_Verify_again = (TextView)findViewById(R.id.myImv_text_Verify_again);
        myImv_text_Verify_again.setVisibility(View.GONE);
        myImv_text_Submit = (TextView)findViewById(R.id.myImv_text_Submit);
        myImv_text_Submit.setVisibility(View.GONE);
        loadingPanel_Verify_again = (ProgressBar)findViewById(R.id.loadingPanel_Verify_again);
        loadingPanel_Verify_again.setVisibility(View.GONE);
        imgv_verify_code_verification = (ImageView)findViewById(R.id.imgv_verify_code_verification);
        imgv_verify_code_verification.setVisibility(View.GONE);
        loadingPanel_Submit = (ProgressBar)findViewById(R.id.loadingPanel_Submit);
        loadingPanel_Submit.setVisibility(View.GONE);
        // These listeners only attach handlers; none of them sends a request until its view is
        // tapped.
        addOnClickListnerOnmyImv_text_Verify_again();
        addOnClickListnerOnverifyNumber();
        checkVerificationcodeLength();

        choose_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // The lists are rebuilt from resources on every tap, so the picker always reflects
                // the string arrays.
                countryCode = new ArrayList<String>();
                countryName = new ArrayList<String>();
                // getting countryName list from string.xml file
                countrynames = getResources().getStringArray(R.array.country_list);
                ArrayList<String> myList_countryName = new ArrayList<String>(Arrays.asList(countrynames));
                countryName = myList_countryName;
                // getting countryCode list from string.xml file
                countrycodes = getResources().getStringArray(R.array.country_code);
                ArrayList<String> myList_countryCode = new ArrayList<String>(Arrays.asList(countrycodes));
                countryCode = myList_countryCode;
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(Change_MobileNumber.this);
                ArrayList<String> mList = countryName;
                if(mList != null) {
                    if (mList.size() > 0) {
                        // Uses the platform single-choice row layout, so each country shows as a
                        // radio row.
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Change_MobileNumber.this, android.R.layout.select_dialog_singlechoice, mList);
                        builderSingle.setIcon(R.drawable.ic_launcher);
                        builderSingle.setTitle(R.string.select_country_code);
                        // A checked index of -1 opens the list with nothing preselected; the
                        // chosen index looks up both the name and the code.
                        builderSingle.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "countryCode: "+countryCode.get(which));
                                Log.i(TAG, "countryName: "+countryName.get(which));

                                if (countryName.get(which) != null) {
                                    choose_country.setText(countryName.get(which));
                                }
                                // Only a non-null code replaces selectedCountryCode; otherwise the
                                // earlier choice or the "+91" fallback remains.
                                if (countryCode.get(which) != null) {
                                    selectedCountryCode = countryCode.get(which);
                                }
                                Toast.makeText(Change_MobileNumber.this, "You selected " + "countryName: " + countryName.get(which) + " and " + "countrycode: " + countryCode.get(which), Toast.LENGTH_LONG).show();
                                position = -1;
                                dialog.dismiss();
                            }
                        });
                        builderSingle.show();
                    }else{
                        // An empty country list shows a popup instead of an empty dialog.
                        Utility.customPopup(Change_MobileNumber.this,  String.valueOf(R.string.something_went_wrong));
                    }
                }else{
                    Utility.customPopup(Change_MobileNumber.this,  String.valueOf(R.string.something_went_wrong));
                }
            }
        });

        loadingPanel_Verify = (ProgressBar)findViewById(R.id.loadingPanel_Verify);
        loadingPanel_Verify.setVisibility(View.GONE);

        myImv_text_Verify = (TextView)findViewById(R.id.myImv_text_Verify);
        myImv_text_Verify.setVisibility(View.GONE);
        addOnClickListnerOnmyImv_text_Verify();

        phone_number_verification = (EditText)findViewById(R.id.phone_number_verification);

        // The stored number is prefilled and the cursor placed at its end so typing continues
        // after it.
        phone_number_verification.setText(sessionManager.isphoneNumber());
        phone_number_verification.setSelection(phone_number_verification.getText().length());
        // The watcher is attached after setText, so the prefill itself does not trigger it; the
        // Verify button stays hidden until the text is next changed.
        checkphoneNumberLength();
    }

    /**
     * Switches between resend and Submit based on how much code has been typed.
     */
    private void checkVerificationcodeLength(){

        Verify_code_verification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 2 or more characters Submit replaces resend; for example "4" keeps resend,
                // "45" shows Submit. Deleting back to one character brings resend back.
                if(s.length() >= 2){
                    myImv_text_Verify_again.setVisibility(View.GONE);
                    myImv_text_Submit.setVisibility(View.VISIBLE);
                }else{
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
     * Resend skips CheckPhoneNumber and the confirmation dialog and posts straight to
     * RegisterNumber with the field's current text.
     */
    private void addOnClickListnerOnmyImv_text_Verify_again(){

        myImv_text_Verify_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                myImv_text_Verify_again.setText("");
                loadingPanel_Verify_again.setVisibility(View.VISIBLE);
                // Falls back to "+91" when no country was picked, matching the other two places
                // that build a number.
                if(selectedCountryCode == null){
                    selectedCountryCode = "+91";
                }
                phoneNumber = selectedCountryCode+phone_number_verification.getText().toString();
                // Updating CountryCode here keeps a later Submit consistent with the number that
                // was just re-sent.
                CountryCode = selectedCountryCode;
                OnlyNumber = phone_number_verification.getText().toString();
                RegisterNumber(phoneNumber,CountryCode,OnlyNumber);
            }
        });
    }

    /**
     * Hides the soft keyboard for the window holding the given view; HIDE_NOT_ALWAYS leaves it
     * open if the user opened it explicitly.
     */
    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Verify first checks the number with the server before any code is requested.
     */
    private void addOnClickListnerOnmyImv_text_Verify(){

        myImv_text_Verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(v);

                // An empty field stops here with a toast and no request; in practice the button is
                // shown only once 6 characters are present.
                if (phone_number_verification.length() == 0) {
                    Toast.makeText(Change_MobileNumber.this, R.string.verification_toast_phone_number_length_zero, Toast.LENGTH_SHORT).show();
                }else{

                    // A second keyboard hide, guarded against a null manager.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if(selectedCountryCode == null){
                        selectedCountryCode = "+91";
                    }
                    phoneNumber = selectedCountryCode+phone_number_verification.getText().toString();
                    myImv_text_Verify.setText("");
                    loadingPanel_Verify.setVisibility(View.VISIBLE);
                    // The spinner stays visible until CheckPhoneNumber's response or error
                    // restores the label.
                    CheckPhoneNumber(phoneNumber);
                }
            }
        });
    }

    /**
     * Submit sends the typed code with the number parts so the server can check the code and save
     * the number.
     */
    private void addOnClickListnerOnverifyNumber(){

        myImv_text_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                myImv_text_Submit.setText("");
                loadingPanel_Submit.setVisibility(View.VISIBLE);
                // Rebuilt from CountryCode and the current field text, so an edit to the number
                // after registering changes what is submitted.
                phoneNumber = CountryCode+phone_number_verification.getText().toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    // If a put throws, the request is still sent with whatever keys were added
                    // before the exception.
                    jsonObject.put("Phone",phoneNumber);
                    jsonObject.put("UserId",sessionManager.isUserId());
                    jsonObject.put("CountryCode",CountryCode);
                    jsonObject.put("OnlyNumber",phone_number_verification.getText().toString());
                    jsonObject.put("VerificationCode",Verify_code_verification.getText().toString());
                    Log.i(TAG, "verifyNumber Request: "+jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,verifyNumber,jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i(TAG, "verifyNumber Response: "+response);
                                try {
                                    String errorFlag = response.getString("errorFlag");
                                    String Message = response.getString("Message");
                                    // An errorFlag of "0" means success; a missing errorFlag or
                                    // Message throws JSONException and reaches the catch below.
                                    if(errorFlag.equals("0")){

                                        // The session is updated only on success, so a failed
                                        // verify leaves the old number and flag in place.
                                        sessionManager.setisNumber_Verified("True");
                                        sessionManager.setisphoneNumber(phoneNumber);

                                        Toast.makeText(Change_MobileNumber.this, R.string.number_updated_successfully, Toast.LENGTH_LONG).show();
                                        loadingPanel_Submit.setVisibility(View.GONE);
                                        myImv_text_Submit.setVisibility(View.VISIBLE);
                                        myImv_text_Submit.setText(getResources().getText(R.string.Verification_text));
                                        // Closes the screen right after success, so the restored
                                        // button state is not seen.
                                        finish();
                                    }else{
                                        // The server's Message is shown and the button restored so
                                        // the user can correct the code and resubmit.
                                        Utility.customPopup(Change_MobileNumber.this, Message);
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
                        // Timeouts and HTTP errors land here; the user gets the generic network
                        // error popup.
                        Log.i(TAG, "resend error: "+error);
                        Utility.customPopup(Change_MobileNumber.this, getResources().getString(R.string.Network_error));
                        myImv_text_Submit.setText(R.string.Verification_text);
                        loadingPanel_Submit.setVisibility(View.GONE);
                    }
                });
                // A 15000 ms timeout with 0 retries means each tap sends the request exactly once.
                mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(Change_MobileNumber.this).addToRequestQueue(mJsonObjectRequest);
            }
        });
    }


    /**
     * Asks the server whether the full number may be used; only an errorFlag of "0" moves on to
     * the confirmation dialog.
     */
    private void CheckPhoneNumber(final String phoneNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Phone", phoneNumber);
            Log.i(TAG, "CheckPhoneNumber Request: "+jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CheckPhoneNumber,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "CheckPhoneNumber Response: "+response);
                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // On success the Verify spinner keeps showing while the dialog is open; the
                    // dialog's buttons decide what happens next.
                    if(errorFlag.equals("0")){
                        verificationAlertDialog();
                    }else{
                        // On rejection the cursor is placed at the end of the number so the user
                        // can edit it directly.
                        Utility.customPopup(Change_MobileNumber.this, Message);
                        phone_number_verification.setSelection(phone_number_verification.getText().toString().length());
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
            // Hides the spinner with INVISIBLE, which keeps its layout space, while the other
            // paths use GONE.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "RegisterNumber error: "+error);
                Utility.customPopup(Change_MobileNumber.this, getResources().getString(R.string.Network_error));
                myImv_text_Verify.setText(R.string.Verification_text);
                loadingPanel_Verify.setVisibility(View.INVISIBLE);
            }
        });
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * Freezes the number parts into the shared fields before showing the dialog, so RegisterNumber
     * and a later Submit use this same number.
     */
    private void verificationAlertDialog(){
        if(selectedCountryCode == null){
            selectedCountryCode = "+91";
        }
        phoneNumber = selectedCountryCode+phone_number_verification.getText().toString();
        CountryCode = selectedCountryCode;
        OnlyNumber = phone_number_verification.getText().toString();
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        // Shows the number as code, dash, digits, for example "+91-12345678", between the two
        // message parts.
        mAlertDialog.setMessage(getResources().getString(R.string.verification_code_text_part1) + " " + CountryCode + "-" + phone_number_verification.getText().toString() + ". " + getResources().getString(R.string.verification_code_text_part2));
        // Confirming sends the RegisterNumber request with the values frozen above and keeps the
        // Verify spinner running until it answers.
        mAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myImv_text_Verify.setText("");
                loadingPanel_Verify.setVisibility(View.VISIBLE);
                RegisterNumber(phoneNumber,CountryCode,OnlyNumber);
                dialog.cancel();
            }
        });
        // Cancelling restores the Verify label and sends nothing.
        mAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myImv_text_Verify.setText(R.string.Verification_text);
                loadingPanel_Verify.setVisibility(View.GONE);
                dialog.cancel();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Asks the server to send a code to the number; also used by the resend button.
     */
    private void RegisterNumber(String phoneNumber,String CountryCode,String OnlyNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Phone", phoneNumber);
            // UserId from the session links the new number to the current account.
            jsonObject.put("UserId",sessionManager.isUserId());
            jsonObject.put("CountryCode",CountryCode);
            jsonObject.put("OnlyNumber",OnlyNumber);
            Log.i(TAG, "RegisterNumber Request: "+jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, RegisterNumber,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "RegisterNumber Response: "+response);
                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // Code is read only when present and not null; otherwise the previous value
                    // stays, which may still be null.
                    if (response.has("Code") && !response.isNull("Code")) {
                       Code = response.getString("Code");
                    }
                    // Success hides the Verify button and spinner and focuses the code field, so
                    // the screen moves to the code entry step.
                    if(errorFlag.equals("0")){
                        Verify_code_verification.setVisibility(View.VISIBLE);
                        imgv_verify_code_verification.setVisibility(View.VISIBLE);
                        Verify_code_verification.requestFocus();
                        myImv_text_Verify_again.setVisibility(View.VISIBLE);
                        myImv_text_Verify_again.setText(R.string.Verification_submit_text);

                        // resend stays disabled for 60 seconds, showing the remaining seconds
                        resendTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Each tick re-applies the disabled look so the button stays
                                // locked for the whole countdown.
                                myImv_text_Verify_again.setClickable(false);
                                myImv_text_Verify_again.setEnabled(false);
                                myImv_text_Verify_again.setBackgroundColor(getResources().getColor(R.color.signuptext_email));
                                myImv_text_Verify_again.setTextColor(getResources().getColor(R.color.black));
                                // Remaining seconds use integer division, so 42300 ms left shows
                                // 42.
                                myImv_text_Verify_again.setText(getResources().getString(R.string.Verification_submit_text) + " " + millisUntilFinished / 1000);
                            }
                            @Override
                            public void onFinish() {
                                myImv_text_Verify_again.setClickable(true);
                                myImv_text_Verify_again.setEnabled(true);
                                myImv_text_Verify_again.setBackgroundColor(getResources().getColor(R.color.Login_screen_text));
                                myImv_text_Verify_again.setTextColor(getResources().getColor(R.color.verification_button));
                                myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                            }
                        }.start();

                        loadingPanel_Verify_again.setVisibility(View.GONE);
                        myImv_text_Verify.setVisibility(View.GONE);
                        loadingPanel_Verify.setVisibility(View.GONE);
                        // The toast joins the server message and the returned code.
                        Toast.makeText(Change_MobileNumber.this, Message + "is: " + Code, Toast.LENGTH_LONG).show();
                    }else{
                        myImv_text_Verify.setText(R.string.Verification_text);
                        loadingPanel_Verify.setVisibility(View.GONE);
                        myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                        loadingPanel_Verify_again.setVisibility(View.GONE);
                        Toast.makeText(Change_MobileNumber.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    myImv_text_Verify.setText(R.string.Verification_text);
                    loadingPanel_Verify.setVisibility(View.GONE);
                    myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                    loadingPanel_Verify_again.setVisibility(View.GONE);
                    e.printStackTrace();
                    Log.i(TAG, "RegisterNumber JSONException: "+e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "RegisterNumber error: "+error);
                Utility.customPopup(Change_MobileNumber.this, getResources().getString(R.string.Network_error));
                myImv_text_Verify.setText(R.string.Verification_text);
                loadingPanel_Verify.setVisibility(View.GONE);
                myImv_text_Verify_again.setText(R.string.Verification_submit_text);
                loadingPanel_Verify_again.setVisibility(View.GONE);
            }
        });
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(mJsonObjectRequest);
    }
    /**
     * Shows the Verify button only once the number has 6 or more characters: "12345" keeps it
     * hidden, "123456" shows it.
     */
    private void checkphoneNumberLength(){

        phone_number_verification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >= 6){
                    myImv_text_Verify.setVisibility(View.VISIBLE);
                }else{
                    myImv_text_Verify.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Closes this activity on back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Cancels the countdown so its ticks stop updating the resend button after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
}
