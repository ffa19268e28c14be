/*
 * Keeps user state in the app's private SharedPreferences file named by Constants.PREFS_NAME: a
 * locally generated user id, the settings as one JSON string, and four remote-account values (id,
 * token, email, transactions JSON array). Being logged in means only that a remote token is
 * stored, and the id getters switch to the remote id in that case. Settings are read back into
 * UserSettings with Gson, while writes accept raw JSON. Every write uses apply(), which updates
 * the in-memory preferences at once and writes to disk in the background, so a read right after a
 * save sees the new value.
 */
package com.apps.main.sdk.backup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.apps.main.sdk.constants.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsHandler {


    /**
     * Preference keys; renaming any of them makes values saved under the old key unreachable.
     */
    private static final String USER_ID_KEY = "key_user_id_38574";
    private static final String USER_SETTINGS_KEY = "key_user_settings_32845832";
    private static final String USER_ID_REMOTE_KEY = "key_REMOTE_userid1353";
    private static final String USER_TOKEN_REMOTE_KEY = "key_REMOTE_token245432";
    private static final String USER_TRANSACTIONS_JSONARR_REMOTE_KEY = "key_REMOTE_jarr2454532=3";
    private static final String USER_EMAIL_REMOTE_KEY = "key_REMOTE_email13w4ertw";
    public static final int REMOTE_PRODUCTID_NOADS = 20;
    public static final int REMOTE_PRODUCTID_PROTIPS = 21;



    /**
     * Returns null when no settings were ever saved, so callers must handle that before using the
     * object.
     */
    public static UserSettings getUserSettings(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        String settings_json = sharedPreferences.getString(USER_SETTINGS_KEY, null);
        if (settings_json == null)
            return null;
        Gson gson = new GsonBuilder().create();
        UserSettings userSettings = gson.fromJson(settings_json, UserSettings.class);
        // A JSON null for an array field leaves it null after parsing, so the touched and
        // favourite lists are replaced with empty arrays.
        if(userSettings.touched_leagues==null)
            userSettings.touched_leagues = new long[]{};
        if(userSettings.favorite_leagues==null)
            userSettings.favorite_leagues = new long[]{};
        if(userSettings.touched_leagues==null)
            userSettings.touched_leagues = new long[]{};
        return userSettings;
    }

    public static String getRemoteUserToken(@NonNull Context context){
        // Index 1 of the credentials array; null when no token is stored.
        return getSavedRemoteUserCredentials(context)[1];
    }

    public static boolean isLoggedIn(@NonNull Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_TOKEN_REMOTE_KEY, null)!=null;
    }

    /*
     *    0:     userid
     *    1:     token
     *    2:     email
     *    3:     transactionsJSONArray
     */
    public static String[] getSavedRemoteUserCredentials(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Order is id, token, email, transactions; transactions default to "[]" so
        // getReadableTransactions yields an empty array instead of failing on null.
        return new String[]{sharedPreferences.getString(USER_ID_REMOTE_KEY, null),
                sharedPreferences.getString(USER_TOKEN_REMOTE_KEY, null),
                sharedPreferences.getString(USER_EMAIL_REMOTE_KEY, null),
                sharedPreferences.getString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, "[]")};
    }

    /**
     * Parameter order (userid, email, token, jarr) differs from the array order returned by
     * getSavedRemoteUserCredentials, so callers must map indices by hand. Each value goes through
     * its own editor, and putString with null removes the key.
     */
    public static void saveRemoteUserCredentials(@NonNull Context context, String userid, String email, String token, String jarr){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_ID_REMOTE_KEY, userid).apply();
        sharedPreferences.edit().putString(USER_EMAIL_REMOTE_KEY, email).apply();
        sharedPreferences.edit().putString(USER_TOKEN_REMOTE_KEY, token).apply();
        sharedPreferences.edit().putString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, jarr).apply();
    }

    public static void clearRemoteCredentials(@NonNull Context context){
        // Removes all four keys, after which isLoggedIn is false and the transactions read back as
        // "[]".
        saveRemoteUserCredentials(context, null, null, null, null);
    }

    public static String getSavedUserId(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        if (isLoggedIn(context)) {
            return sharedPreferences.getString(USER_ID_REMOTE_KEY, null);
        }

        return sharedPreferences.getString(USER_ID_KEY, null);
    }

    public static void saveUserId(String id, @NonNull Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_ID_KEY, id).apply();
    }



    /**
     * Serialises a default UserSettings and reparses it, giving a JSONObject with the defaults,
     * for example sort_option 1 and prediction_option 1.
     */
    public static JSONObject createNewSettings() throws JSONException {
        Gson gson = new GsonBuilder().create();
        return new JSONObject(gson.toJson(new UserSettings()));
    }

    public static void saveUserSettings(JSONObject userSettings, @NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_SETTINGS_KEY, userSettings.toString()).apply();
    }

    public static void saveUserSettings(String userSettings, @NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_SETTINGS_KEY, userSettings).apply();
    }

    /**
     * True only for a String holding a JSON object: "{}" passes, while "[]", an Integer or null
     * fail.
     */
    public static boolean validSettings(Object settings){
        if(settings==null)
            return false;
        if(!(settings instanceof String)){
            return false;
        }

        try {
            new JSONObject((String)settings);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Removes the local id and the settings; the remote credentials stay, so a logged-in user
     * remains logged in.
     */
    public static void cleanBackup(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_ID_KEY, null).apply();
        sharedPreferences.edit().putString(USER_SETTINGS_KEY, null).apply();
    }

    public static void saveUserTransactions(@NonNull Context context, String jarr){
        // Reads the stored id, email and token back (indices 0, 2, 1 to match the save parameter
        // order) and rewrites them unchanged with the new transactions.
        saveRemoteUserCredentials(context, getSavedRemoteUserCredentials(context)[0], getSavedRemoteUserCredentials(context)[2], getSavedRemoteUserCredentials(context)[1], jarr);
    }

    public static RemoteTransaction[] getReadableTransactions(@NonNull Context context){
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(getSavedRemoteUserCredentials(context)[3], RemoteTransaction[].class);
    }

    public static String getLocalGeneratedUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ID_KEY, null);
    }

    /**
     * When logged in, appends the local id as a query parameter, e.g. remote id 42 and local id
     * ab1 give 42&others_ids=["ab1"]; a missing local id is written as the text null.
     */
    public static String getSavedUserIdGetTicketsUrlFormatted(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        String r = getSavedUserId(context);
        if(isLoggedIn(context)){
            String localUserId = sharedPreferences.getString(USER_ID_KEY, null);
            r = r + "&others_ids=[\""+localUserId+"\"]";
        }
        return r;
    }
}
