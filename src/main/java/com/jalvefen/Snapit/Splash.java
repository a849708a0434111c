/*
 * Chooses the first screen by the stored login flag. It opens the camera pager only when the flag
 * equals "True" exactly, which LoginScreen writes on success, and the login screen otherwise. It
 * then finishes, so Back never returns to it.
 */
package com.jalvefen.Snapit;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvefen.Utils.SessionManager;

/**
 * Launcher: opens the camera pager when the session is logged in, else the login screen.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        SessionManager sessionManager = new SessionManager(Splash.this);
        Intent intent;
        // The comparison is case-sensitive: a stored "true" would still lead to the login screen.
        if (sessionManager.isLogin().equals("True")) {
            intent = new Intent(Splash.this, MainCameraViewWithPager.class);
        } else {
            intent = new Intent(Splash.this, LoginScreen.class);
        }
        startActivity(intent);
        finish();
    }
}
