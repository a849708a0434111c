/*
 * Lets the user switch notifications on or off, along with four options: wake screen, blink LED,
 * vibrate and sound. Each setting is stored in SessionManager as the string "True" or "False" and
 * shown as an icon pair: a plus icon when off and a tick icon when on. onCreate reads every flag
 * and shows one icon of each pair, and onResume attaches click listeners that swap a pair, write
 * its new flag and show a toast. While the enable flag is off, disablenotification() hides both
 * icons of every option and greys the labels. Switching it back on calls
 * checknotificationsettingstatus(), which rebuilds the rows from the option flags; those flags are
 * never changed by disabling. Tapping the transparent layout or pressing back closes the screen.
 */
package com.jalvefen.Snapit;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Utils.SessionManager;

public class Notification_Setting extends SwipeBackActivity
{
    /**
     * Tag for the Log.i calls that trace each flag as it is read.
     */
    private String TAG="Notification_Setting";
    /**
     * Tapping this layout finishes the activity, so it acts as a close area around the settings
     * panel.
     */
    private RelativeLayout rltv_transparent_notification_settings;
    private SessionManager sessionManager;
    /**
     * Option labels turn silver in disablenotification() and black in
     * checknotificationsettingstatus(); onCreate never sets their colour, so when notifications
     * are on at start they keep the colour from the layout.
     */
    private TextView vibrate_textview,wake_screen_textview,blink_led_textview,sound_textview,notification_text;
    /**
     * The enable pair always has exactly one icon visible, whereas each option pair shows one icon
     * while notifications are on and neither while they are off, which also makes that option
     * unclickable.
     */
    private ImageView enable_notification_plus_icon,enable_notification_tick_icon,wake_screen_plus_icon,wake_screen_tick_icon,blink_led_plus_icon,blink_led_tick_icon,vibrate_plus_icon,vibrate_tick_icon,sound_plus_icon,sound_tick_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings);
        // Sets the left edge as the one the swipe-back gesture of SwipeBackActivity is dragged
        // from.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);

        // The session manager is the only store for the five flags; every read in this class goes
        // back to it instead of caching a value.
        sessionManager = new SessionManager(this);

        rltv_transparent_notification_settings= (RelativeLayout) findViewById(R.id.rltv_transparent_notification_settings);
        // Closes the screen without any extra saving, since each listener has already written its
        // flag when tapped.
        rltv_transparent_notification_settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        wake_screen_textview= (TextView) findViewById(R.id.wake_screen_textview);
        blink_led_textview= (TextView) findViewById(R.id.blink_led_textview);
        vibrate_textview= (TextView) findViewById(R.id.vibrate_textview);
        sound_textview= (TextView) findViewById(R.id.sound_textview);
        notification_text= (TextView) findViewById(R.id.notification_text);

        enable_notification_plus_icon= (ImageView) findViewById(R.id.enable_notification_plus_icon);
        enable_notification_tick_icon= (ImageView) findViewById(R.id.enable_notification_tick_icon);
        wake_screen_plus_icon= (ImageView) findViewById(R.id.wake_screen_plus_icon);
        wake_screen_tick_icon= (ImageView) findViewById(R.id.wake_screen_tick_icon);
        blink_led_plus_icon= (ImageView) findViewById(R.id.blink_led_plus_icon);
        blink_led_tick_icon= (ImageView) findViewById(R.id.blink_led_tick_icon);
        vibrate_plus_icon= (ImageView) findViewById(R.id.vibrate_plus_icon);
        vibrate_tick_icon= (ImageView) findViewById(R.id.vibrate_tick_icon);
        sound_plus_icon= (ImageView) findViewById(R.id.sound_plus_icon);
        sound_tick_icon= (ImageView) findViewById(R.id.sound_tick_icon);

        // Only the exact string "True" counts as on; "False", "true" or any other stored value
        // takes the else branch and shows the plus icon.
        if(sessionManager.iswakeUpLock().equals("True"))
        {
            Log.i(TAG,"sessionManager.iswakeUpLock() if: "+sessionManager.iswakeUpLock());

            wake_screen_plus_icon.setVisibility(View.GONE);
            wake_screen_tick_icon.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.i(TAG,"sessionManager.iswakeUpLock() else: "+sessionManager.iswakeUpLock());

            wake_screen_plus_icon.setVisibility(View.VISIBLE);
            wake_screen_tick_icon.setVisibility(View.GONE);
        }

        // Same pattern as wake screen, but the else branch hides the tick before showing the plus;
        // the order has no visible effect because both calls happen before the next layout pass.
        if(sessionManager.isblinkLed().equals("True"))
        {
            Log.i(TAG,"sessionManager.isblinkLed() if: "+sessionManager.isblinkLed());

            blink_led_plus_icon.setVisibility(View.GONE);
            blink_led_tick_icon.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.i(TAG,"sessionManager.isblinkLed() else: "+sessionManager.isblinkLed());

            blink_led_tick_icon.setVisibility(View.GONE);
            blink_led_plus_icon.setVisibility(View.VISIBLE);
        }

        // Vibrate pair follows the same rule: tick for "True", plus for anything else.
        if(sessionManager.isvibrate().equals("True"))
        {
            Log.i(TAG,"sessionManager.isvibrate() if: "+sessionManager.isvibrate());

            vibrate_plus_icon.setVisibility(View.GONE);
            vibrate_tick_icon.setVisibility(View.VISIBLE);

        }
        else
        {
            Log.i(TAG,"sessionManager.isvibrate() else: "+sessionManager.isvibrate());

            vibrate_tick_icon.setVisibility(View.GONE);
            vibrate_plus_icon.setVisibility(View.VISIBLE);

        }

        // Sound pair, read last among the options so that every option pair has been set before
        // the enable check below may hide them all.
        if(sessionManager.issound().equals("True"))
        {
            Log.i(TAG,"sessionManager.issound() if: "+sessionManager.issound());

            sound_plus_icon.setVisibility(View.GONE);
            sound_tick_icon.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.i(TAG,"sessionManager.issound() else: "+sessionManager.issound());

            sound_tick_icon.setVisibility(View.GONE);
            sound_plus_icon.setVisibility(View.VISIBLE);
        }

        // This check runs last so that, when notifications are disabled, disablenotification() can
        // hide every option icon that the earlier blocks just made visible.
        if(sessionManager.isenableNotification().equals("True"))
        {
            Log.i(TAG,"sessionManager.isenableNotification() if: "+sessionManager.isenableNotification());
            enable_notification_plus_icon.setVisibility(View.GONE);
            enable_notification_tick_icon.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.i(TAG,"sessionManager.isenableNotification() else: "+sessionManager.isenableNotification());
            enable_notification_plus_icon.setVisibility(View.VISIBLE);
            enable_notification_tick_icon.setVisibility(View.GONE);

            // Overrides the option icons shown above and greys all five labels, so the stored
            // option flags stay untouched but cannot be changed until notifications are enabled
            // again.
            disablenotification();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Listeners are attached in onResume rather than onCreate; setOnClickListener replaces any
        // earlier listener, so re-running this on every resume still leaves a single listener per
        // icon.
        enable_notification_plus_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enable_notification_plus_icon.setVisibility(View.GONE);
                enable_notification_tick_icon.setVisibility(View.VISIBLE);
                // The flag is saved first, then the option rows are rebuilt from their own stored
                // flags; for example, if vibrate was "True" before disabling, its tick icon comes
                // back and its label turns black again.
                sessionManager.setenableNotification("True");
                checknotificationsettingstatus();
                // Toast text is the literal setting name followed by the shared
                // notification_setting_updated string resource; the same pattern is used by every
                // listener below.
                Toast.makeText(Notification_Setting.this, "Enable Notification " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        enable_notification_tick_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enable_notification_tick_icon.setVisibility(View.GONE);
                enable_notification_plus_icon.setVisibility(View.VISIBLE);
                // Only the enable flag becomes "False"; the wake screen, blink LED, vibrate and
                // sound flags keep their values so that re-enabling restores them.
                sessionManager.setenableNotification("False");
                disablenotification();

                Toast.makeText(Notification_Setting.this, "Enable Notification " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        // The option listeners store their own flag regardless of the enable-notification state.
        // They are only reachable while their icons are visible, which disablenotification()
        // prevents while notifications are off.
        wake_screen_plus_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wake_screen_plus_icon.setVisibility(View.GONE);
                wake_screen_tick_icon.setVisibility(View.VISIBLE);
                // Writes "True" as a string, matching the equals("True") checks used when the
                // screen is rebuilt.
                sessionManager.setwakeUpLock("True");
                Toast.makeText(Notification_Setting.this, "Wake Up " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        wake_screen_tick_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wake_screen_plus_icon.setVisibility(View.VISIBLE);
                wake_screen_tick_icon.setVisibility(View.GONE);
                // Turning the option off stores "False"; any value other than "True" would read
                // back as off.
                sessionManager.setwakeUpLock("False");
                Toast.makeText(Notification_Setting.this, "Wake Up " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        blink_led_plus_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                blink_led_plus_icon.setVisibility(View.GONE);
                blink_led_tick_icon.setVisibility(View.VISIBLE);
                // Blink LED is switched on by storing "True" and showing the tick icon.
                sessionManager.setblinkLed("True");
                Toast.makeText(Notification_Setting.this, "Blink Led " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        blink_led_tick_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                blink_led_tick_icon.setVisibility(View.GONE);
                blink_led_plus_icon.setVisibility(View.VISIBLE);
                // Blink LED is switched off by storing "False" and showing the plus icon again.
                sessionManager.setblinkLed("False");
                Toast.makeText(Notification_Setting.this, "Blink Led " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        vibrate_plus_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrate_plus_icon.setVisibility(View.GONE);
                vibrate_tick_icon.setVisibility(View.VISIBLE);
                // Vibrate on: tick shown, flag stored as "True".
                sessionManager.setvibrate("True");
                Toast.makeText(Notification_Setting.this, "Vibrate " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        vibrate_tick_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vibrate_tick_icon.setVisibility(View.GONE);
                vibrate_plus_icon.setVisibility(View.VISIBLE);
                // Vibrate off: plus shown, flag stored as "False".
                sessionManager.setvibrate("False");
                Toast.makeText(Notification_Setting.this, "Vibrate " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        sound_plus_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sound_plus_icon.setVisibility(View.GONE);
                sound_tick_icon.setVisibility(View.VISIBLE);
                // Sound on: tick shown, flag stored as "True".
                sessionManager.setsound("True");
                Toast.makeText(Notification_Setting.this, "Sound " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });

        sound_tick_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sound_tick_icon.setVisibility(View.GONE);
                sound_plus_icon.setVisibility(View.VISIBLE);
                // Sound off: plus shown, flag stored as "False".
                sessionManager.setsound("False");
                Toast.makeText(Notification_Setting.this, "Sound " +getResources().getString(R.string.notification_setting_updated),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Restores the option rows after notifications are switched on. It shows one icon of each pair
     * from the stored flags and resets every label to black, undoing the silver set by
     * disablenotification().
     */
    private void checknotificationsettingstatus()
    {
        // Both branches set the label to black; only the icon choice depends on the flag.
        if(sessionManager.iswakeUpLock().equals("True"))
        {
            Log.i(TAG,"sessionManager.iswakeUpLock() if: "+sessionManager.iswakeUpLock());

            wake_screen_plus_icon.setVisibility(View.GONE);
            wake_screen_tick_icon.setVisibility(View.VISIBLE);

            // Context.getColor(int) exists only from API level 23 (M), so older releases fall back
            // to Resources.getColor(int) for the same colour resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){wake_screen_textview.setTextColor(getColor(R.color.black));}
            else{wake_screen_textview.setTextColor(getResources().getColor(R.color.black));}
        }
        else
        {
            Log.i(TAG,"sessionManager.iswakeUpLock() else: "+sessionManager.iswakeUpLock());

            wake_screen_plus_icon.setVisibility(View.VISIBLE);
            wake_screen_tick_icon.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){wake_screen_textview.setTextColor(getColor(R.color.black));}
            else{wake_screen_textview.setTextColor(getResources().getColor(R.color.black));}
        }

        // Blink LED row is rebuilt with the same rule as wake screen.
        if(sessionManager.isblinkLed().equals("True"))
        {
            Log.i(TAG,"sessionManager.isblinkLed() if: "+sessionManager.isblinkLed());

            blink_led_plus_icon.setVisibility(View.GONE);
            blink_led_tick_icon.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){blink_led_textview.setTextColor(getColor(R.color.black));}
            else{blink_led_textview.setTextColor(getResources().getColor(R.color.black));}
        }
        else
        {
            Log.i(TAG,"sessionManager.isblinkLed() else: "+sessionManager.isblinkLed());

            blink_led_tick_icon.setVisibility(View.GONE);
            blink_led_plus_icon.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){blink_led_textview.setTextColor(getColor(R.color.black));}
            else{blink_led_textview.setTextColor(getResources().getColor(R.color.black));}
        }

        // Vibrate row is rebuilt with the same rule as wake screen.
        if(sessionManager.isvibrate().equals("True"))
        {
            Log.i(TAG,"sessionManager.isvibrate() if: "+sessionManager.isvibrate());

            vibrate_plus_icon.setVisibility(View.GONE);
            vibrate_tick_icon.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){vibrate_textview.setTextColor(getColor(R.color.black));}
            else{vibrate_textview.setTextColor(getResources().getColor(R.color.black));}
        }
        else
        {
            Log.i(TAG,"sessionManager.isvibrate() else: "+sessionManager.isvibrate());

            vibrate_tick_icon.setVisibility(View.GONE);
            vibrate_plus_icon.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){vibrate_textview.setTextColor(getColor(R.color.black));}
            else{vibrate_textview.setTextColor(getResources().getColor(R.color.black));}
        }

        // Sound row is rebuilt with the same rule as wake screen.
        if(sessionManager.issound().equals("True"))
        {
            Log.i(TAG,"sessionManager.issound() if: "+sessionManager.issound());

            sound_plus_icon.setVisibility(View.GONE);
            sound_tick_icon.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){sound_textview.setTextColor(getColor(R.color.black));}
            else{sound_textview.setTextColor(getResources().getColor(R.color.black));}
        }
        else
        {
            Log.i(TAG,"sessionManager.issound() else: "+sessionManager.issound());

            sound_tick_icon.setVisibility(View.GONE);
            sound_plus_icon.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){sound_textview.setTextColor(getColor(R.color.black));}
            else{sound_textview.setTextColor(getResources().getColor(R.color.black));}
        }

        // The "enable notification" label is reset as well, because disablenotification() greys it
        // together with the option labels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){notification_text.setTextColor(getColor(R.color.black));}
        else{notification_text.setTextColor(getResources().getColor(R.color.black));}
    }

    /**
     * Hides both icons of all four option pairs and greys five labels; it neither writes any flag
     * nor touches the enable icons, which the caller sets itself.
     */
    private void disablenotification()
    {
        wake_screen_plus_icon.setVisibility(View.GONE);
        wake_screen_tick_icon.setVisibility(View.GONE);
        blink_led_plus_icon.setVisibility(View.GONE);
        blink_led_tick_icon.setVisibility(View.GONE);
        vibrate_plus_icon.setVisibility(View.GONE);
        vibrate_tick_icon.setVisibility(View.GONE);
        sound_plus_icon.setVisibility(View.GONE);
        sound_tick_icon.setVisibility(View.GONE);

        // Same API level 23 split as in checknotificationsettingstatus() for reading the silver
        // colour resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            wake_screen_textview.setTextColor(getColor(R.color.silver));
            blink_led_textview.setTextColor(getColor(R.color.silver));
            vibrate_textview.setTextColor(getColor(R.color.silver));
            sound_textview.setTextColor(getColor(R.color.silver));
            notification_text.setTextColor(getColor(R.color.silver));
        }
        else
        {
            wake_screen_textview.setTextColor(getResources().getColor(R.color.silver));
            blink_led_textview.setTextColor(getResources().getColor(R.color.silver));
            vibrate_textview.setTextColor(getResources().getColor(R.color.silver));
            sound_textview.setTextColor(getResources().getColor(R.color.silver));
            notification_text.setTextColor(getResources().getColor(R.color.silver));
        }
    }

    /**
     * Runs the default back handling and then calls finish(); there is no check for unsaved state,
     * because flags are stored on each tap.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
