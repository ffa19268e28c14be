/*
 * Prompts the user to update when the server's advertised version is far enough ahead of the
 * installed one. init reads three ints from the downloaded settings, and when the version gap
 * reaches the allowed delta it counts app starts for the installed version code in a small JSON
 * object under "key_apk_version", showing the update dialog once the count reaches the notice
 * delta. The count restarts at 1 whenever the stored version differs from the installed one, and
 * the dialog's later button also sets it back to 1. Both numbers are stored as JSON strings, which
 * JSONObject.getInt converts back to ints.
 */
package com.apps.main.sdk.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import com.apps.main.R;
import com.apps.main.sdk.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {

    /**
     * Setarea unei intrari in sharedpreferences
     * @param noEntries numarul de intrari
     */
    public static void setEntryCurrentAPK(Context contxt, int noEntries){
        JSONObject currentEntries = getEntriesJSON(contxt);
        try {
            if (currentEntries.getInt("apk_version") == getCurrentLocalAPKVersion(contxt)) {
                currentEntries.put("entries", "" + noEntries);
            } else {
                currentEntries.put("entries", "" + 1);
                currentEntries.put("apk_version", "" + getCurrentLocalAPKVersion(contxt));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setEntriesJSON(currentEntries, contxt);
    }

    /**
     * Adauga oun intrare noua(versiune de apk) in sharedPreferences
     */
    public static void setEntryCurrentAPK(Context contxt){
        JSONObject currentEntries = getEntriesJSON(contxt);
        try {
            long apkVersion = currentEntries.getInt("apk_version");
            int entries = currentEntries.getInt("entries");
            if (apkVersion == getCurrentLocalAPKVersion(contxt)) {
                currentEntries.put("entries", "" + (entries + 1));
            } else {
                currentEntries.put("entries", "" + 1);
                currentEntries.put("apk_version", "" + getCurrentLocalAPKVersion(contxt));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setEntriesJSON(currentEntries, contxt);
    }

    /**
     * Seteaza in sharedPreferences hash-ul entris cu jsonul creat
     */
    private static void setEntriesJSON(JSONObject jsonObject, Context contxt) {

        SharedPreferences sharedPreferences = contxt.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        String entriesKey = "key_apk_version";
        sharedPreferences.edit().putString(entriesKey, jsonObject.toString()).apply();
    }


    /**
     * Creaza si returneaza jsonul entries
     */
    private static JSONObject getEntriesJSON(Context contxt){
        SharedPreferences sharedPreferences = contxt.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        String entriesKey = "key_apk_version";
        JSONObject r = new JSONObject();
        String init = "{\"entries\":\"1\",\"apk_version\":\"" + getCurrentLocalAPKVersion(contxt) + "\"}";
        String sharedPrefsVal = sharedPreferences.getString(entriesKey, init);

        try {
            r = new JSONObject(sharedPrefsVal);
        } catch (JSONException e) {
        }
        // An unparsable stored value leaves r as the empty object "{}", whose 2-character text is
        // under this limit, so the default record is used instead.
        if(r.toString().length()<10){//daca esueaza luam default
            try {
                r = new JSONObject(init);
            } catch (JSONException e) {e.printStackTrace();}
        }
        return r;
    }




    /*CHECHUL CA AVEM UN UPDATE!!!!!*/
    /**
     * Handler pentru intrarile in aplicatiei
     */
    public static void init(Context contxt, JSONObject settings) {
        if (settings == null || contxt == null)
            return;

        long apkversioncurrent = -1;
        int apkversiondelta = -1;
        int apkversionnoticedelta = -1;
        try {
            apkversioncurrent = settings.getInt("current_apk_version");
            apkversiondelta = settings.getInt("apk_version_delta_allowed");
            apkversionnoticedelta = settings.getInt("apk_version_notice_delta");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (apkversioncurrent == -1 || apkversiondelta == -1 || apkversionnoticedelta == -1)
            return;

        long localversioncurrent = getCurrentLocalAPKVersion(contxt);
        if (localversioncurrent == -1)
            return;

        // Example: server 105, local 100, delta allowed 3 gives a gap of 5, so the check runs;
        // with a notice delta of 4 and no stored record, starts read counts 1, 2, 3 and the fourth
        // start shows the dialog.
        if (apkversioncurrent - localversioncurrent >= apkversiondelta) {
            if (numberOfEntriesWithAPKVersion(localversioncurrent, contxt) >= apkversionnoticedelta) {
                displayAPKUpdateNotice(contxt);
            }

            // Runs while the dialog is still open, since show() does not block; tapping later
            // afterwards overwrites this increment with 1.
            setEntryCurrentAPK(contxt);
        }
    }


    /**
     * Afiseaza dialogul care anunta un update
     */
    private static void displayAPKUpdateNotice(Context contxt) {
        // Any failure inflating or showing the dialog is swallowed, so the start goes on without a
        // prompt.
        try {
            LayoutInflater inflater = LayoutInflater.from(contxt);
            View view = inflater.inflate(R.layout.z_sy_update_popup_b, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contxt);
            dialogBuilder.setView(view);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(true);
            // Transparent window background so only the inflated layout's own background shows.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View btn_later = view.findViewById(R.id.btn_later);
            btn_later.setOnClickListener(view1 -> {
                setEntryCurrentAPK(contxt, 1);
                alertDialog.cancel();
            });

            View btn_submit = view.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(view1 -> {
                redirectToPlayStore(contxt);
                alertDialog.cancel();
            });

            alertDialog.show();
        }catch (Exception e){
        }
    }

    static void redirectToPlayStore(Context contxt){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+contxt.getPackageName()));
        // Limits the intent to the Play Store app rather than letting a browser open the listing.
        intent.setPackage("com.android.vending");
        contxt.startActivity(intent);
    }


    /**
     * @return numarul de intrari pentru versiunea de apk
     */
    private static long numberOfEntriesWithAPKVersion(long apkversion, Context contxt) {
        JSONObject entriesJSON = getEntriesJSON(contxt);
        try {
            long currentVersion = entriesJSON.getInt("apk_version");
            int entries = entriesJSON.getInt("entries");
            if (currentVersion == apkversion) {
                return entries;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @return versiunea de apk local(-1 in caz de eroare)
     */
    private static long getCurrentLocalAPKVersion(Context contxt) {
        // PackageInfoCompat gives the full long version code on every API level; -1 if the package
        // lookup fails, which makes init skip the check.
        long versionCode = -1;
        try {
            PackageManager manager = contxt.getPackageManager();
            PackageInfo info = manager.getPackageInfo(contxt.getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
