package com.jalvefen.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private SharedPreferences file; every getter returns a default ("", 0 or false) when
 * the key was never written, so callers cannot tell unset from stored default.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /** Shared preferences name */
    public static final String PREF_NAME = "snapit_AndroidPref";

    public SessionManager(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app's uid.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        // Committing an empty editor writes nothing; the same editor instance is reused by every
        // string and int setter below.
        editor.commit();
    }

    // Check for login
    public String isLogin() {
        // Despite the name this returns the stored string, not a boolean; an empty string means
        // the key was never set.
        String login_status = pref.getString("isLogin", "");
        return login_status;
    }

    public void setisLogin(String login) {
        editor.putString("isLogin", login);
        // commit() writes synchronously to disk and blocks the calling thread; all setters here do
        // this, so avoid calling them in tight loops on the main thread.
        editor.commit();
    }

    public String isGalleryLogin() {
        String gallerystatus = pref.getString("isGalleryLogin", "");
        return gallerystatus;
    }

    public void setisGalleryLogin(String login) {
        editor.putString("isGalleryLogin", login);
        editor.commit();
    }

    public String isNumber_Verified() {
        String number_status = pref.getString("isNumber_Verified", "");
        return number_status;
    }

    public void setisNumber_Verified(String status) {
        editor.putString("isNumber_Verified", status);
        editor.commit();
    }

    public String isenableNotification() {
        String notification_status = pref.getString("enableNotification", "");
        return notification_status;
    }

    public void setenableNotification(String status) {
        editor.putString("enableNotification", status);
        editor.commit();
    }

    public String iswakeUpLock() {
        String wakeup_status = pref.getString("wakeUpLock", "");
        return wakeup_status;
    }

    public void setwakeUpLock(String status) {
        editor.putString("wakeUpLock", status);
        editor.commit();
    }

    public String isblinkLed() {
        String blink_status = pref.getString("blinkLed", "");
        return blink_status;
    }

    public void setblinkLed(String status) {
        editor.putString("blinkLed", status);
        editor.commit();
    }

    public String isvibrate() {
        String vibrate_status = pref.getString("vibrate", "");
        return vibrate_status;
    }

    public void setvibrate(String status) {
        editor.putString("vibrate", status);
        editor.commit();
    }

    public String issound() {
        String sound_status = pref.getString("sound", "");
        return sound_status;
    }

    public void setsound(String status) {
        editor.putString("sound", status);
        editor.commit();
    }

    /**
     * Stored under the key "DeviceId"; renaming any key string orphans values already saved on
     * installed devices.
     */
    public String DeviceId() {
        String device_id = pref.getString("DeviceId", "");
        return device_id;
    }

    public void setDeviceId(String deviceId) {
        editor.putString("DeviceId", deviceId);
        editor.commit();
    }

    /**
     * Coordinates are kept as strings; parse them before use and expect "" when no location has
     * been stored.
     */
    public String Latitude() {
        String latitude = pref.getString("Latitude", "");
        return latitude;
    }

    public void setLatitude(String latitude) {
        editor.putString("Latitude", latitude);
        editor.commit();
    }

    public String Longitude() {
        String longitude = pref.getString("Longitude", "");
        return longitude;
    }

    public void setLongitude(String longitude) {
        editor.putString("Longitude", longitude);
        editor.commit();
    }


    public void setIsADDMECLASS(Boolean check) {
        // Uses a fresh editor instead of the shared field; both edit the same file, so the last
        // commit of a given key wins.
        pref.edit().putBoolean("ISADDMECLASS", check).commit();
    }

    public Boolean ISADDMECLASS() {
        // Defaults to false when absent; a null argument to the setter would fail on auto-unboxing
        // in putBoolean.
        Boolean addme_class = pref.getBoolean("ISADDMECLASS", false);
        return addme_class;
    }

    public void setISIMAGESENDINGCLASS(Boolean check) {
        pref.edit().putBoolean("ISIMAGESENDINGCLASS", check).commit();
    }

    public Boolean ISIMAGESENDINGCLASS() {
        Boolean image_sending = pref.getBoolean("ISIMAGESENDINGCLASS", false);
        return image_sending;
    }
    /**
     * Handle user details session
     * */


    public void setisUserLoggedIn(Boolean check) {
        pref.edit().putBoolean("isUserLoggedIn", check).commit();
    }

    public Boolean isUserLoggedIn() {
        Boolean logged_in = pref.getBoolean("isUserLoggedIn", false);
        return logged_in;
    }
    /**
     * Handle user name details of application
     * */
    public String isUsername() {
        String username = pref.getString("isUsername", "");
        return username;

    }

    public void setisUsername(String username) {
        editor.putString("isUsername", username);
        editor.commit();
    }
    /**
     * Handle user phonenumber details of application
     * */
    public String isphoneNumber() {
        String Number = pref.getString("isphoneNumber", "");
        return Number;

    }

    public void setisphoneNumber(String phoneNumber) {
        editor.putString("isphoneNumber", phoneNumber);
        editor.commit();
    }
    /**
     *isUserId details of application
     * */
    public String isUserId() {
        // Getter and setter names differ from the key: isUserId reads "UserId".
        String UserId = pref.getString("UserId", "");
        return UserId;

    }

    public void setisUserId(String userId) {
        editor.putString("UserId", userId);
        editor.commit();
    }

    /**
     *isSocketchannel details of application
     * */
    public String isSocketChannel() {
        String SocketChannel = pref.getString("SocketChannel", "");
        return SocketChannel;

    }

    public void setisSocketChannel(String socketChannel) {
        editor.putString("SocketChannel", socketChannel);
        editor.commit();
    }
    /**
     * number_picker_text details of application
     * */
    public String number_picker_text() {
        String picker_text = pref.getString("number_picker_text", "");
        return picker_text;

    }

    public void setnumber_picker_text(String text) {
        editor.putString("number_picker_text", text);
        editor.commit();
    }
    /**
     * pushCount details of application
     * */
    public int pushCount() {
        // Returns 0 before any count has been saved.
        int pushcount = pref.getInt("pushCount", 0);
        return pushcount;

    }

    public void setpushCount(Integer count) {
        // Passing null here throws NullPointerException when the Integer is unboxed for putInt.
        editor.putInt("pushCount", count);
        editor.commit();
    }
    /**
     *  AddeedmeCount details of application
     * */
    public int AddeedmeCount() {
        int addmecount = pref.getInt("AddeedmeCount", 0);
        return addmecount;

    }

    public void setAddeedmeCount(Integer count) {
        editor.putInt("AddeedmeCount", count);
        editor.commit();
    }
    /**
     *  pushToken details of application
     * */
    public String pushToken() {
        // Empty string means no push token has been stored yet.
        String push_token = pref.getString("pushToken", "");
        return push_token;

    }

    public void setpushToken(String pushToken) {
        editor.putString("pushToken", pushToken);
        editor.commit();
    }
}
