/*
 * Small helpers for reformatting profile creation dates, passing input to
 * MultiUserActivity.md5Hash, detecting a TV device and showing short toasts.
 */
package com.pririvio.iptv365tviptvbox.miscelleneious.common;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.pririvio.iptv365tviptvbox.view.activity.MultiUserActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    // Date.toString() ("EEE MMM dd HH:mm:ss zzz yyyy") to dd/MM/yyyy
    public static String formatDateStamp(String date) {
        try {
            // Both formats pin Locale.US, which matches the English day and month names that
            // Date.toString() writes; the output has a two-digit day and month followed by the
            // year.
            Date parsed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(parsed);
        } catch (ParseException e) {
            // Input that does not fit the pattern gives an empty string, and
            // UserRepository.addUser then stores that as the created date.
            e.printStackTrace();
            return "";
        }
    }

    public static String encodeToken(String input) {
        // Returns whatever MultiUserActivity.md5Hash gives for the input, unchanged.
        return MultiUserActivity.md5Hash(input);
    }

    public static boolean isTvDevice(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        // Only the type bits of uiMode are compared, so night-mode and the other bits do not
        // affect the answer.
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
