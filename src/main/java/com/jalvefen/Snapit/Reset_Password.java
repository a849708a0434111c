/*
 * Lets the signed-in user choose a new password, checks it on the device and posts the change to
 * the server. Finishing the new-password field or focusing the confirm field runs the same three
 * checks in order: minimum length, character mix, and difference from the old password. Only when
 * all three pass does focus move on to the confirm field. The save text view appears only while
 * the confirm text exactly matches the new text, and any edit to the new field hides it again.
 * Tapping save sends the request, and success, the overlay tap and back all open a fresh settings
 * screen.
 */
package com.jalvefen.Snapit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Reset_Password extends AppCompatActivity {

    ProgressBar loadingPanel_reset_password;
    TextView myImv_text_reset_password;
    EditText reset_new_passWord, reset_confirm_passWord;
    /**
     * Endpoint that ChangePassword() posts to, built by appending to the shared base URL.
     */
    private String ChangePassword = CommonUrls.commonUrl + "ChangePassword";
    SessionManager sessionManager;
    /**
     * Comes from the launching intent and is used twice: to reject a new password equal to it, and
     * as OldPass in the request. If the extra is absent it is null, and String.equals(null) is
     * false, so the same-password check never fires.
     */
    String old_password;
    RelativeLayout rltv_transparent_reset_password;

    /**
     * Lookaheads require at least one digit, one lowercase letter, one uppercase letter and one of
     * @ # $ %, with 6 to 20 characters in all. The separate length test below requires at least 7,
     * so accepted passwords are 7 to 20 long. For example, "Abcde1@" passes and "abcde1@" fails
     * for lack of an uppercase letter.
     */
    private static final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{6,20})";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);

        sessionManager = new SessionManager(this);

        old_password = getIntent().getStringExtra("old_password");

        rltv_transparent_reset_password = (RelativeLayout) findViewById(R.id.rltv_transparent_reset_password);
        // Tapping the transparent backdrop abandons the change and returns to settings exactly as
        // back does.
        rltv_transparent_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reset_password_intent = new Intent(Reset_Password.this, SettingScreen.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so the settings
                // screen starts as its only activity instead of stacking on older copies.
                reset_password_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reset_password_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(reset_password_intent);
                finish();
            }
        });

        loadingPanel_reset_password = (ProgressBar) findViewById(R.id.loadingPanel_reset_password);
        reset_new_passWord = (EditText) findViewById(R.id.reset_new_passWord);
        reset_confirm_passWord = (EditText) findViewById(R.id.reset_confirm_passWord);

        reset_new_passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stays false for other action ids, so the framework still handles those keys
                // itself.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {

                    // Each check below re-reads the field. The conditions are mutually exclusive,
                    // so exactly one outcome happens: a length popup, a character-mix popup, a
                    // same-as-old popup, or focus moving to the confirm field.
                    if (reset_new_passWord.getText().toString().length() < 7) {
                        Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.password_must_contain_seven_digit));
                        reset_new_passWord.requestFocus();
                    }
                    if (reset_new_passWord.getText().toString().length() >= 7) {
                        if (!isPassWordValid(reset_new_passWord.getText().toString())) {
                            Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.combination_secure_password));
                            reset_new_passWord.requestFocus();
                        }
                    }

                    if (reset_new_passWord.getText().toString().length() >= 7) {
                        if (isPassWordValid(reset_new_passWord.getText().toString())) {
                            if (reset_new_passWord.getText().toString().equals(old_password)) {
                                Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.check_same_new_password));
                                reset_new_passWord.requestFocus();
                            }
                        }
                    }

                    // Reached only when every check above passed, so this is the single path that
                    // advances focus.
                    if (reset_new_passWord.getText().toString().length() >= 7) {
                        if (isPassWordValid(reset_new_passWord.getText().toString())) {
                            if (!reset_new_passWord.getText().toString().equals(old_password)) {
                                reset_confirm_passWord.requestFocus();
                            }
                        }
                    }
                    // Consuming the event stops the keyboard's own action, such as NEXT moving
                    // focus, so the checks above alone decide where focus goes.
                    handled = true;
                }
                return handled;
            }

            // Compiles the pattern on every call and requires the whole input to match, not just a
            // substring.
            boolean isPassWordValid(final CharSequence password) {
                Pattern pattern;
                Matcher matcher;
                pattern = Pattern.compile(PASSWORD_PATTERN);
                matcher = pattern.matcher(password);
                return matcher.matches();
            }

        });

        reset_confirm_passWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Runs only when the confirm field gains focus. Losing focus does nothing.
                if (hasFocus) {

                    // On any failed check the focus goes back to the new field, the keyboard is
                    // hidden, and the confirm cursor is hidden before the popup is shown. This
                    // stops the user from typing a confirmation for a password that will be
                    // rejected.
                    if (reset_new_passWord.getText().toString().length() < 7) {
                        reset_new_passWord.requestFocus();
                        reset_confirm_passWord.clearFocus();
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Hidden here and made visible again at the success branch, so the
                            // cursor reappears only after a passing check.
                            reset_confirm_passWord.setCursorVisible(false);
                        }
                        Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.password_must_contain_seven_digit));
                    }
                    if (reset_new_passWord.getText().toString().length() >= 7) {
                        if (!isPassWordValid(reset_new_passWord.getText().toString())) {
                            reset_new_passWord.requestFocus();
                            reset_confirm_passWord.clearFocus();
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                reset_confirm_passWord.setCursorVisible(false);
                            }
                            Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.combination_secure_password));
                        }
                    }

                    if (reset_new_passWord.getText().toString().length() >= 7) {
                        if (isPassWordValid(reset_new_passWord.getText().toString())) {
                            if (reset_new_passWord.getText().toString().equals(old_password)) {
                                reset_new_passWord.requestFocus();
                                reset_confirm_passWord.clearFocus();
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    reset_confirm_passWord.setCursorVisible(false);
                                }
                                Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.check_same_new_password));
                            }
                        }
                    }

                    // Success path: confirm keeps focus and gets its cursor back after any earlier
                    // failed attempt hid it.
                    if (reset_new_passWord.getText().toString().length() >= 7) {
                        if (isPassWordValid(reset_new_passWord.getText().toString())) {
                            if (!reset_new_passWord.getText().toString().equals(old_password)) {
                                reset_new_passWord.clearFocus();
                                reset_confirm_passWord.requestFocus();
                                reset_confirm_passWord.setCursorVisible(true);
                            }
                        }
                    }
                }
            }

            // The same full-match check as the editor listener's helper, repeated for this
            // listener.
            boolean isPassWordValid(final CharSequence password) {
                Pattern pattern;
                Matcher matcher;
                pattern = Pattern.compile(PASSWORD_PATTERN);
                matcher = pattern.matcher(password);
                return matcher.matches();
            }

        });

        reset_confirm_passWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Compares only once both texts have the same length, so no mismatch popup appears
                // while the confirmation is still being typed. For example, with new "Abcde1@",
                // the 7th confirm character triggers the comparison.
                if (s.length() == reset_new_passWord.getText().toString().length()) {

                    // An exact match reveals save. Equal length with different content hides it
                    // and warns.
                    if (reset_new_passWord.getText().toString().equals(reset_confirm_passWord.getText().toString())) {
                        myImv_text_reset_password.setVisibility(View.VISIBLE);
                    } else {
                        myImv_text_reset_password.setVisibility(View.GONE);
                        Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.password_mismatch));
                    }
                } else {
                    myImv_text_reset_password.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Editing the new password hides save until the confirm field is typed to match it again.
        reset_new_passWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                myImv_text_reset_password.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myImv_text_reset_password = (TextView) findViewById(R.id.myImv_text_reset_password);
        myImv_text_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChangePassword();
            }
        });
    }

    /**
     * Locks the save control, builds the JSON body and queues a POST. Every callback outcome
     * either leaves the screen or restores the control.
     */
    private void ChangePassword() {

        myImv_text_reset_password.setText("");
        // Disabling prevents a second tap from queuing another request while this one is pending.
        myImv_text_reset_password.setEnabled(false);
        loadingPanel_reset_password.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("OldPass", old_password);
            // Taken from the confirm field. Save is only visible while it equals the new field, so
            // both hold the same text here.
            jsonObject.put("NewPass", reset_confirm_passWord.getText().toString());
            jsonObject.put("UserId", sessionManager.isUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ChangePassword, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // The server signals success with the string "0". Any other value is shown as
                    // a failure using the server's message.
                    if (errorFlag.equals("0")) {
                        Intent reset_password_intent = new Intent(Reset_Password.this, SettingScreen.class);
                        reset_password_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        reset_password_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(reset_password_intent);
                        Toast.makeText(Reset_Password.this, Message, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        myImv_text_reset_password.setText(Reset_Password.this.getResources().getString(R.string.Save));
                        myImv_text_reset_password.setEnabled(true);
                        loadingPanel_reset_password.setVisibility(View.GONE);
                        Toast.makeText(Reset_Password.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // The response lacked errorFlag or Message. The control is restored and a
                    // generic popup replaces the server message.
                    e.printStackTrace();
                    myImv_text_reset_password.setText(Reset_Password.this.getResources().getString(R.string.Save));
                    myImv_text_reset_password.setEnabled(true);
                    loadingPanel_reset_password.setVisibility(View.GONE);
                    Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.something_went_wrong));
                }
            }
        }, new Response.ErrorListener() {
            // Transport failure or timeout: same restoration as a rejected change, with the
            // network error text.
            @Override
            public void onErrorResponse(VolleyError error) {
                myImv_text_reset_password.setText(Reset_Password.this.getResources().getString(R.string.Save));
                myImv_text_reset_password.setEnabled(true);
                loadingPanel_reset_password.setVisibility(View.GONE);
                Utility.customPopup(Reset_Password.this, Reset_Password.this.getResources().getString(R.string.Network_error));
            }
        });

        // 15-second timeout with zero retries, so a slow server goes straight to the error
        // listener and the request is never resent.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(mJsonObjectRequest);
    }
    /**
     * The super call finishes this screen, and the explicit intent then makes settings the sole
     * activity in a new task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent reset_password_intent = new Intent(Reset_Password.this, SettingScreen.class);
        reset_password_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reset_password_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(reset_password_intent);
        finish();
    }

}
