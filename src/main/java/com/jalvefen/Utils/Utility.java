package com.jalvefen.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small static helpers shared by the screens: message popup, debug log, loading dialog and the
 * time label of a message row.
 */
public class Utility {

    public static void customPopup(Context ctx, String msg) {
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void printLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Returns the dialog already showing; callers only cancel and dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage("Loading...");
        // Back cannot dismiss it, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "HH:mm" for today or "dd MMM" for other days; text that
     * does not parse is returned unchanged.
     */
    public static String timeForPost(String dateTime) {
        try {
            // Parsed and formatted with the default locale and time zone.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            // A time of 14:07:00 today gives "14:07". On any other day the result is the day and
            // short month.
            String pattern = DateUtils.isToday(date.getTime()) ? "HH:mm" : "dd MMM";
            return new SimpleDateFormat(pattern).format(date);
        } catch (ParseException e) {
            // Text that does not parse is returned as given.
            return dateTime;
        }
    }
}
