/*
 * Keeps the user's push-notification choice in private preferences and applies it as a
 * subscription to a single Firebase Messaging topic. init stores the activity in a static field
 * and subscribes or unsubscribes to match the saved choice. Every other method reads the
 * preferences through that activity, so init must run first.
 */
package com.apps.main.sdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.ui.base.BaseActivity;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationHandler {
    static final String TOPIC_NAME = "tips_ai";

    /**
     * Preference key for the on/off choice. It defaults to enabled when nothing is stored yet.
     */
    static final String SAVE_NOTIF_KEY = "tipz_124com.microtech.ai2predictions";

    static BaseActivity act;

    public static void init(Activity userAct) {
        act = (BaseActivity) userAct;

        initNotifications();
    }

    private static void initActions() {
    }

    private static void initNotifications() {
        refreshNotificationsRemote(getNotificationsEnabled());
    }

    /**
     * true subscribes to the topic and false unsubscribes. The result is not stored, so the saved
     * choice is kept separately through setNotificationsEnabled.
     */
    public static void refreshNotificationsRemote(boolean enable) {
        if (enable) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);
        }
        else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NAME);
        }
    }

    public static boolean getNotificationsEnabled() {
        SharedPreferences sp = act.getSharedPreferences(act.getPackageName()+Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SAVE_NOTIF_KEY, true);
    }

    /**
     * Only stores the choice. To change the topic subscription, the caller must also call
     * refreshNotificationsRemote. commit writes synchronously and returns whether the write
     * succeeded.
     */
    public static boolean setNotificationsEnabled(boolean enable) {
        SharedPreferences.Editor edit = act.getSharedPreferences(act.getPackageName()+Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        return edit.putBoolean(SAVE_NOTIF_KEY, enable).commit();
    }
}
