/*
 * Static helpers for dates, odd formatting, connectivity, Play services and the rate-us flag. Date
 * patterns use Locale.US; only getTSFromDateString fixes a time zone, and the other date helpers
 * work in the device's default zone. The rate flag is a boolean in the app's shared preferences
 * that saveDidRate sets to true and nothing here resets.
 */
package com.apps.main.sdk.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.apps.main.sdk.constants.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    public static String getTodayStringDateFormatTip() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String formatDate(int year, int month, int day, String separator) {
        return year + separator + TextUtils.intToDate(month) + separator + TextUtils.intToDate(day);
    }

    /**
     * Text that fromPattern cannot parse is returned unchanged instead of failing.
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        try {
            Date d = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String formatOdd(String odd) {
        // Rounds to two decimals with a dot whatever the device locale: "1.5" gives "1.50" and
        // "1.999" gives "2.00". Text that is not a number throws NumberFormatException, which is
        // not caught here.
        return String.format(Locale.US, "%.2f", Double.parseDouble(odd));
    }

    public static String formatTimeMS(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * Only whole numbers in int range pass: "12" and "-3" do, while "1.5", "", "3000000000" and
     * null give false.
     */
    public static boolean isInt(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Match dates and times come in Europe/Bucharest time
    public static Long getTSFromDateString(String date, String time) {
        // Date and time are joined with a space to fit this pattern; the result is epoch
        // milliseconds, and input that does not parse gives 0, not null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Bucharest"));
        try {
            return sdf.parse(date + " " + time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * True only when an active network reports itself connected; having no active network gives
     * false.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Any status other than SUCCESS counts as unavailable, including ones the user could resolve
     * by updating Play services.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public static void rateUs(Context context) {
        AppUpdateHelper.redirectToPlayStore(context);
    }

    public static boolean getDidRate(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Constants.KEY_RATE, false);
    }

    public static void saveDidRate(Context context) {
        // apply writes to disk in the background, but later reads of the same preferences see true
        // at once.
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();
    }
}
