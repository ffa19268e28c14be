/*
 * Shows a cancelable dialog from the popup_splash layout with the given title and text, but only
 * when popupOn is exactly 1; any other value shows nothing.
 */
package com.apps.main;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class SplashPopup {

    // Shows the backend's popup (popup_on == 1): its title and text, and a button that runs the action
    public static void show(int popupOn, String title, String text, Context context, Runnable action) {
        if (popupOn != 1) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.popup_splash, null);
        ((TextView) view.findViewById(R.id.popup_title)).setText(title);
        ((TextView) view.findViewById(R.id.popup_text)).setText(text);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);

        // The dialog is dismissed before the action runs, so it is gone if the action opens
        // another screen; closing it with back instead skips the action entirely.
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            alertDialog.dismiss();
            action.run();
        });

        alertDialog.show();
    }
}
