/*
 * Shows the account settings panel: each time it resumes, it posts the device and user IDs to a
 * settings endpoint and fills in the username, email, phone and self-destruct timer rows. It also
 * caches the timer and photo-source values for the timeout editor. Tapping a row opens another
 * screen, starts an email chooser, or opens a confirmation dialog. Logout resets session flags on
 * the device and restarts at Splash with a cleared task; account termination does the same only
 * after the server answers with errorFlag "0". Both network calls go through the shared
 * MySingleton queue with a 15-second timeout and no retries.
 */
package com.jalvefen.Snapit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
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

public class SettingScreen extends AppCompatActivity{

    private static final String TAG = SettingScreen.class.getSimpleName();
    TextView email_settings_value,mobilenumber_settings_value,username_settings_value;
    TextView self_destruction_timeout_settings_value;
    /**
     * Raw strings from the last successful settings response. Both stay null until one arrives,
     * and until then the timeout row sends "0" in their place.
     */
    String DestructingTimer,ReceivePhotoFrom;
    RelativeLayout rl_main_my_mobilenumber, rl_main_my_password, rl_main_notification_sound,rl_main_self_destruction_timeout,
            rl_main_clear_chat,rl_main_support,rl_main_privacy_policy,rl_main_terms_of_service,rltv_transparent_settings,
            rl_main_terminamte_account,rl_main_logout,rl_main_blocked;
    /**
     * Non-cancelable loading dialog shown by getSettings. Every response path dismisses it, so the
     * panel stays blocked until the server answers, the JSON fails to parse, or the 15-second
     * timeout fires.
     */
    ProgressDialog progress_setting;
    SessionManager sessionManager;
    /**
     * Both endpoint URLs are the shared base from CommonUrls.commonUrl with the action name
     * appended.
     */
    private String getSettings=CommonUrls.commonUrl+"getSettings";
    private String TerminateAccount=CommonUrls.commonUrl+"TerminateAccount";
    /**
     * Kept as a String, not a boolean, because it is passed to SessionManager.setisLogin as the
     * logged-out value on both logout and termination.
     */
    private String isLogin="False";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        // The dialog must exist before onResume runs getSettings, which calls show() on it;
        // onCreate always runs before the first onResume.
        progress_setting=new ProgressDialog(SettingScreen.this);
        progress_setting.setMessage(getResources().getString(R.string.loading));
        progress_setting.setCancelable(false);

        //init
        sessionManager = new SessionManager(this);

        //transparent
        rltv_transparent_settings=(RelativeLayout)findViewById(R.id.rltv_transparent_settings);
        // Tapping the transparent backdrop around the panel closes the screen, like pressing back.
        rltv_transparent_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rl_main_my_mobilenumber = (RelativeLayout) findViewById(R.id.rl_main_my_mobilenumber);
        rl_main_my_mobilenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent change_mobile_intent=new Intent(SettingScreen.this,Change_MobileNumber.class);
                change_mobile_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the whole flag set rather than adding to it, so after this
                // second call only FLAG_ACTIVITY_NEW_TASK is set. The same pair of calls appears
                // on the other rows below.
                change_mobile_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(change_mobile_intent);
            }
        });

        rl_main_my_password = (RelativeLayout) findViewById(R.id.rl_main_my_password);
        rl_main_my_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent change_password_intent=new Intent(SettingScreen.this,Change_Password.class);
                change_password_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                change_password_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(change_password_intent);
            }
        });

        rl_main_notification_sound = (RelativeLayout) findViewById(R.id.rl_main_notification_sound);
        rl_main_notification_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the neighbouring rows, this launch sets no intent flags.
                Intent notification_setting_intent=new Intent(SettingScreen.this,Notification_Setting.class);
                startActivity(notification_setting_intent);
            }
        });

        rl_main_clear_chat = (RelativeLayout) findViewById(R.id.rl_main_clear_chat);
        rl_main_clear_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_clear_chat=new Intent(SettingScreen.this,Clear_Chat.class);
                intent_clear_chat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_clear_chat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_clear_chat);

            }
        });

        username_settings_value =(TextView)findViewById(R.id.username_settings_value) ;
        mobilenumber_settings_value=(TextView)findViewById(R.id.mobilenumber_settings_value);
        email_settings_value=(TextView)findViewById(R.id.email_settings_value);

        self_destruction_timeout_settings_value=(TextView)findViewById(R.id.self_destruction_timeout_settings_value) ;
        rl_main_self_destruction_timeout = (RelativeLayout) findViewById(R.id.rl_main_self_destruction_timeout);
        rl_main_self_destruction_timeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent self_destruction_timeout = new Intent(SettingScreen.this,SelfDestructionTimeout.class);
                // Hands the cached values to the timeout screen so it can show the current choice.
                // Before any settings response has arrived, both are sent as the string "0".
                if(DestructingTimer!=null){
                    self_destruction_timeout.putExtra("DestructingTimer",DestructingTimer);
                }else{
                    self_destruction_timeout.putExtra("DestructingTimer","0");
                }
                if(ReceivePhotoFrom!=null){
                    self_destruction_timeout.putExtra("ReceivePhotoFrom",ReceivePhotoFrom);
                }else{
                    self_destruction_timeout.putExtra("ReceivePhotoFrom","0");
                }
                self_destruction_timeout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                self_destruction_timeout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(self_destruction_timeout);

            }
        });
        rl_main_support = (RelativeLayout)findViewById(R.id.rl_main_support) ;
        rl_main_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EXTRA_EMAIL takes an array of recipients, here a single support address read
                // from string resources.
                String[] TO = { getResources().getString(R.string.snapit_suuport_mail_id) };
                Intent intent_support = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email-style
                // messages.
                intent_support.setType("message/rfc822");
                intent_support.putExtra(Intent.EXTRA_EMAIL, TO);
                intent_support.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                intent_support.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.snapit_support_query));
                // If no installed app accepts the send intent, startActivity throws
                // ActivityNotFoundException and the user gets a toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(intent_support, getResources().getString(R.string.snapit_sending_mail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SettingScreen.this, R.string.there_are_no_email_clients_installed, Toast.LENGTH_LONG).show();
                }
            }
        });

        rl_main_privacy_policy = (RelativeLayout)findViewById(R.id.rl_main_privacy_policy) ;
        rl_main_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_privacy_policy=new Intent(SettingScreen.this,Privacy_policy.class);
                intent_privacy_policy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_privacy_policy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_privacy_policy);
            }
        });

        rl_main_terms_of_service = (RelativeLayout) findViewById(R.id.rl_main_terms_of_service) ;
        rl_main_terms_of_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_terms_of_service=new Intent(SettingScreen.this,Terms_of_Service.class);
                intent_terms_of_service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_terms_of_service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_terms_of_service);
            }
        });

        rl_main_blocked = (RelativeLayout) findViewById(R.id.rl_main_blocked) ;
        rl_main_blocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent blocked_users=new Intent(SettingScreen.this,BlockedUsers.class);
                blocked_users.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                blocked_users.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(blocked_users);
            }
        });

        rl_main_terminamte_account = (RelativeLayout)findViewById(R.id.rl_main_terminamte_account) ;
        rl_main_terminamte_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent yet; the request only goes out when the user confirms in the
                // dialog.
                TerminateAccount_Dialog();
            }
        });

        rl_main_logout = (RelativeLayout)findViewById(R.id.rl_main_logout) ;
        rl_main_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout also waits for confirmation in its own dialog.
                Logout_Dialog();
            }
        });
    }

    @Override
    protected void onResume() {
        // Fetching here rather than in onCreate refreshes the rows every time the screen becomes
        // visible again. Edits made on a child screen, such as a new timer or phone number,
        // therefore show up on return.
        super.onResume();

        //geting settings details from server
        getSettings();
    }

    //getSettings
    private void getSettings() {
        // Shown before the request is built; each of the four outcomes below (success, server
        // error flag, JSON failure, network error) dismisses it.
        progress_setting.show();
        JSONObject jsonObject=new JSONObject();
        try {
            // If put throws, the exception is only printed and the request is still sent with
            // whatever keys were added.
            jsonObject.put("DeviceId",sessionManager.DeviceId());
            jsonObject.put("UserId",sessionManager.isUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,getSettings,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws if errorFlag or Message is missing; the catch below then
                    // dismisses the progress dialog.
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");

                    // errorFlag is compared as a string, and only exactly "0" counts as success.
                    if(errorFlag.equals("0")){
                        // getJSONObject throws when Data is absent, which lands in the catch
                        // below. Each field then updates its row only when the key exists and is
                        // non-null, so a missing field leaves the previous text in place.
                        JSONObject setting_json_object = response.getJSONObject("Data");
                        if(setting_json_object.has("Username") && !setting_json_object.isNull("Username")) {
                            String Username = setting_json_object.getString("Username");
                            username_settings_value.setText(Username);
                        }
                        if(setting_json_object.has("Email") && !setting_json_object.isNull("Email")) {
                            String Email = setting_json_object.getString("Email");
                            email_settings_value.setText(Email);
                        }
                        if(setting_json_object.has("PhoneNumber") && !setting_json_object.isNull("PhoneNumber")) {
                            mobilenumber_settings_value.setText(setting_json_object.getString("PhoneNumber"));
                        }
                        if(setting_json_object.has("DestructingTimer") && !setting_json_object.isNull("DestructingTimer")) {
                            // getString returns a number's text form, so a JSON value of 5 arrives
                            // here as "5".
                            DestructingTimer= setting_json_object.getString("DestructingTimer");
                            // Picks the unit's plural form: "0" gives "0 Second", "1" gives "1
                            // Second", and "10" gives "10 Seconds". For digit strings,
                            // equalsIgnoreCase behaves the same as equals.
                            if(DestructingTimer.equalsIgnoreCase("0")||DestructingTimer.equalsIgnoreCase("1")){
                                self_destruction_timeout_settings_value.setText(DestructingTimer+" "+"Second");
                            }else{
                                self_destruction_timeout_settings_value.setText(DestructingTimer+" "+"Seconds");
                            }

                        }
                        if(setting_json_object.has("ReceivePhotoFrom") && !setting_json_object.isNull("ReceivePhotoFrom")) {
                            // Not displayed anywhere on this screen; it is only carried to the
                            // timeout editor when its row is tapped.
                            ReceivePhotoFrom= setting_json_object.getString("ReceivePhotoFrom");
                        }
                        if(progress_setting!=null){
                            progress_setting.dismiss();
                            progress_setting.cancel();
                        }
                    }else{
                        if(progress_setting!=null){
                            progress_setting.dismiss();
                            progress_setting.cancel();
                        }
                        // A non-zero errorFlag shows the server's own Message text to the user.
                        Toast.makeText(SettingScreen.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(progress_setting!=null){
                        progress_setting.dismiss();
                        progress_setting.cancel();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progress_setting!=null){
                    progress_setting.dismiss();
                    progress_setting.cancel();
                }
                // Reached on connection failure, a non-2xx status, or the 15-second timeout; the
                // rows keep whatever they showed before.
                Utility.customPopup(SettingScreen.this,"Network error");
            }
        });
        // Sets a 15000 ms socket timeout with zero retries. With no retries, the backoff
        // multiplier never takes effect, so each request gets a single attempt.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request to the queue
        MySingleton.getInstance(SettingScreen.this).
                addToRequestQueue(mJsonObjectRequest);
    }

    //onBackButtonPressed
    @Override
    public void onBackPressed() {
        // finish() after the default back handling makes sure the panel closes even if the
        // superclass behaviour changes.
        super.onBackPressed();
        finish();
    }

    //TerminateAccount Dialog box
    private void TerminateAccount_Dialog() {
        // Reuses the blocked-users alert layout and animation, then overwrites both of its text
        // views with the termination wording.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_blocked_users);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations
                = R.style.custom_alert_dialog_animation_blocked_users;

        TextView textview_terminate_account = (TextView) dialog.findViewById(R.id.custom_rounded_textview_blocked_users);
        textview_terminate_account.setText(getResources().getString(R.string.textview_terminate_account));

        TextView custom_rounded_text_blocked_users = (TextView) dialog.findViewById(R.id.custom_rounded_text_blocked_users);
        custom_rounded_text_blocked_users.setText(getResources().getString(R.string.textview_second_terminate_account));

        // if button is clicked, Terminate_Account Button
        TextView custom_rounded_textview_yes = (TextView) dialog.findViewById(R.id.custom_rounded_textview_yes);
        custom_rounded_textview_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // TerminateAccount only queues the request and returns at once, so the dialog
               // closes immediately. The outcome arrives later as a toast, a popup, or a restart
               // at Splash.
               TerminateAccount();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        TextView custom_rounded_textview_no = (TextView) dialog.findViewById(R.id.custom_rounded_textview_no);
        custom_rounded_textview_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    //TerminateAccount request to server
    private void TerminateAccount() {
        // Sends the same DeviceId/UserId body as getSettings, but shows no progress dialog, so the
        // screen stays usable while the request is in flight.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("DeviceId",sessionManager.DeviceId());
            jsonObject.put("UserId",sessionManager.isUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,TerminateAccount,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    if(errorFlag.equals("0")){
                        // Session flags change only after the server confirms with "0"; any other
                        // flag leaves the local session untouched and just shows the message.
                        sessionManager.setisLogin(isLogin);
                        sessionManager.setIsADDMECLASS(true);

                        Intent intent_terminate_account = new Intent(SettingScreen.this,Splash.class);
                        intent_terminate_account.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // addFlags combines the flags, and NEW_TASK with CLEAR_TASK removes every
                        // activity in the task, so back cannot return to this or any earlier
                        // screen.
                        intent_terminate_account.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent_terminate_account);
                        // Also ends this activity explicitly, on top of the cleared task.
                        finish();
                    }else{
                        Toast.makeText(SettingScreen.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when errorFlag or Message is missing, or the body cannot be read as
                    // JSON; the user sees a generic error.
                    Toast.makeText(SettingScreen.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // There is no progress dialog to dismiss on this path, only the popup.
                Utility.customPopup(SettingScreen.this,"Network error");
            }
        });
        // Same single-attempt, 15-second policy as getSettings.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(SettingScreen.this).
                addToRequestQueue(mJsonObjectRequest);
    }

    //Logout Dialog box
    private void Logout_Dialog() {
        // Same dialog styling and animation as the termination dialog, but built on a separate
        // logout layout with its own button IDs.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_logout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations
                = R.style.custom_alert_dialog_animation_blocked_users;

        // if button is clicked, Logout Button
        TextView custom_rounded_textview_yes = (TextView) dialog.findViewById(R.id.custom_rounded_textview_Logout);
        custom_rounded_textview_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout makes no server request: it updates the session flags on the device right
                // away. Unlike termination, it also calls setisUserLoggedIn and sends
                // emitHeartbeat with "0" through the SnapitControler instance.
                sessionManager.setisLogin(isLogin);
                sessionManager.setIsADDMECLASS(true);
                sessionManager.setisUserLoggedIn(true);
                SnapitControler.getInstance().emitHeartbeat("0");

                Intent intent_logout = new Intent(SettingScreen.this, Splash.class);
                // Same task-clearing restart as account termination, so no earlier screen stays
                // reachable with back.
                intent_logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent_logout);
                finish();

                // finish() does not stop this method, so the dialog is still dismissed after the
                // activity has been told to close.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        TextView custom_rounded_textview_no = (TextView) dialog.findViewById(R.id.custom_rounded_textview_cancel);
        custom_rounded_textview_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        // The dialog is the only thing shown; logout happens only when its Logout button is
        // tapped.
        dialog.show();

    }

}
