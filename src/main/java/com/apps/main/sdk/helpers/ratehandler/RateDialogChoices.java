/*
 * A dialog with a custom layout whose submit button passes currentChoice to the listener and then
 * closes. currentChoice starts at 0. setListeners must be called before submit is pressed.
 */
package com.apps.main.sdk.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.apps.main.R;

public class RateDialogChoices extends Dialog {
    Context context;
    public RateDialogChoices(Context context) {
        super(context);
        this.context = context;
    }

    private int currentChoice = 0;
    private RateDialogChoicesListeners listeners;

    public RateDialogChoices setListeners(RateDialogChoicesListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    public interface RateDialogChoicesListeners {
        void onSubmit(int userChoice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_dialog_choices_w);

        findViewById(R.id.btn_submit).setOnClickListener( click -> {
            listeners.onSubmit(currentChoice);
            cancel();
        });
    }
}
