/*
 * Persists session and settings values in one private SharedPreferences file named by PREF_NAME,
 * so they survive app restarts. Each getter reads a single key and falls back to an empty string,
 * false or zero when nothing is stored there. Its paired setter writes that same key and commits
 * synchronously. String and int setters reuse one editor created in the constructor, while the
 * boolean setters open a fresh editor on each call; either way commit() has finished writing
 * before the setter returns. Separate instances in one process share state through the same
 * preferences file.
 */
package com.jalvefen.Utils;

import android.content.Context;
import android.content.SharedPreferences;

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

    /**
     * Needs a non-null context; the editor created here is kept for the object's lifetime and
     * shared by every string and int setter.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        // Nothing has been put yet, so this commit leaves every stored key unchanged.
        editor.commit();
    }

    // Check for login
    public String isLogin() {
        // Login and other flags are stored as strings, so callers compare text; an empty string
        // means the key was never set.
        return pref.getString("isLogin", "");
    }

    public void setisLogin(String login) {
        editor.putString("isLogin", login);
        editor.commit();
    }

    public String isGalleryLogin() {
        return pref.getString("isGalleryLogin", "");
    }

    public void setisGalleryLogin(String login) {
        editor.putString("isGalleryLogin", login);
        editor.commit();
    }

    public String isNumber_Verified() {
        return pref.getString("isNumber_Verified", "");
    }

    public void setisNumber_Verified(String status) {
        editor.putString("isNumber_Verified", status);
        editor.commit();
    }

    /**
     * The stored key is enableNotification, without the is prefix the method name carries.
     */
    public String isenableNotification() {
        return pref.getString("enableNotification", "");
    }

    public void setenableNotification(String status) {
        editor.putString("enableNotification", status);
        editor.commit();
    }

    /**
     * This and the following notification settings are free-form strings; the class does not check
     * their values.
     */
    public String iswakeUpLock() {
        return pref.getString("wakeUpLock", "");
    }

    public void setwakeUpLock(String status) {
        editor.putString("wakeUpLock", status);
        editor.commit();
    }

    public String isblinkLed() {
        return pref.getString("blinkLed", "");
    }

    public void setblinkLed(String status) {
        editor.putString("blinkLed", status);
        editor.commit();
    }

    public String isvibrate() {
        return pref.getString("vibrate", "");
    }

    public void setvibrate(String status) {
        editor.putString("vibrate", status);
        editor.commit();
    }

    public String issound() {
        return pref.getString("sound", "");
    }

    public void setsound(String status) {
        editor.putString("sound", status);
        editor.commit();
    }

    public String DeviceId() {
        return pref.getString("DeviceId", "");
    }

    public void setDeviceId(String deviceId) {
        editor.putString("DeviceId", deviceId);
        editor.commit();
    }

    /**
     * Coordinates are stored as text, so callers must parse them; an empty string means no
     * location has been saved.
     */
    public String Latitude() {
        return pref.getString("Latitude", "");
    }

    public void setLatitude(String latitude) {
        editor.putString("Latitude", latitude);
        editor.commit();
    }

    public String Longitude() {
        return pref.getString("Longitude", "");
    }

    public void setLongitude(String longitude) {
        editor.putString("Longitude", longitude);
        editor.commit();
    }


    /**
     * Writes through a new editor instead of the shared field; a null argument throws
     * NullPointerException when unboxed for putBoolean.
     */
    public void setIsADDMECLASS(Boolean check) {
        pref.edit().putBoolean("ISADDMECLASS", check).commit();
    }

    public Boolean ISADDMECLASS() {
        return pref.getBoolean("ISADDMECLASS", false);
    }

    public void setISIMAGESENDINGCLASS(Boolean check) {
        pref.edit().putBoolean("ISIMAGESENDINGCLASS", check).commit();
    }

    public Boolean ISIMAGESENDINGCLASS() {
        return pref.getBoolean("ISIMAGESENDINGCLASS", false);
    }
    /**
     * Handle user details session
     * */


    public void setisUserLoggedIn(Boolean check) {
        pref.edit().putBoolean("isUserLoggedIn", check).commit();
    }

    /**
     * Returns false until true has been committed; this boolean key is separate from the string
     * key read by isLogin.
     */
    public Boolean isUserLoggedIn() {
        return pref.getBoolean("isUserLoggedIn", false);
    }
    /**
     * Handle user name details of application
     * */
    public String isUsername() {
        return pref.getString("isUsername", "");

    }

    public void setisUsername(String username) {
        editor.putString("isUsername", username);
        editor.commit();
    }
    /**
     * Handle user phonenumber details of application
     * */
    public String isphoneNumber() {
        return pref.getString("isphoneNumber", "");

    }

    public void setisphoneNumber(String phoneNumber) {
        editor.putString("isphoneNumber", phoneNumber);
        editor.commit();
    }
    /**
     *isUserId details of application
     * */
    public String isUserId() {
        // Reads the key UserId, which differs from the method name.
        return pref.getString("UserId", "");

    }

    public void setisUserId(String userId) {
        editor.putString("UserId", userId);
        editor.commit();
    }

    /**
     *isSocketchannel details of application
     * */
    public String isSocketChannel() {
        return pref.getString("SocketChannel", "");

    }

    public void setisSocketChannel(String socketChannel) {
        editor.putString("SocketChannel", socketChannel);
        editor.commit();
    }
    /**
     * number_picker_text details of application
     * */
    public String number_picker_text() {
        return pref.getString("number_picker_text", "");

    }

    public void setnumber_picker_text(String text) {
        editor.putString("number_picker_text", text);
        editor.commit();
    }
    /**
     * pushCount details of application
     * */
    public int pushCount() {
        // Returns 0 when no count has been stored.
        return pref.getInt("pushCount", 0);

    }

    /**
     * A null count throws NullPointerException when unboxed for putInt, before anything is
     * written.
     */
    public void setpushCount(Integer count) {
        editor.putInt("pushCount", count);
        editor.commit();
    }
    /**
     *  AddeedmeCount details of application
     * */
    public int AddeedmeCount() {
        return pref.getInt("AddeedmeCount", 0);

    }

    /**
     * Same unboxing rule as setpushCount; the count is committed under the key AddeedmeCount.
     */
    public void setAddeedmeCount(Integer count) {
        editor.putInt("AddeedmeCount", count);
        editor.commit();
    }
    /**
     *  pushToken details of application
     * */
    public String pushToken() {
        // Yields an empty string until setpushToken has stored a token.
        return pref.getString("pushToken", "");

    }

    public void setpushToken(String pushToken) {
        editor.putString("pushToken", pushToken);
        editor.commit();
    }
}
