/*
 * A custom-layout dialog with five tappable stars. Tapping a star sets the rating and fills that
 * star and every star before it. The submit button reports the rating only when at least one star
 * is chosen, while the later button reports the rating reached so far and closes the dialog.
 * setListeners must be called before any button is pressed, because both handlers call the
 * listener without a null check.
 */
package com.apps.main.sdk.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.apps.main.R;

public class RateDialog extends Dialog {
    Context context;
    public RateDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stays -1 until onCreate resets it to 0. After that it holds the number of filled stars, from
     * 0 to 5.
     */
    private int currentRating = -1;
    private RateDialogListeners listeners;

    public RateDialog setListeners(RateDialogListeners listeners) {
        this.listeners = listeners;
        return this;
    }

    public interface RateDialogListeners {
        void onSubmit(int nStars);
        void onCancel(int nStarsSoFar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_popup_b);

        ImageView[] stars = new ImageView[]{
                findViewById(R.id.img_s1),
                findViewById(R.id.img_s2),
                findViewById(R.id.img_s3),
                findViewById(R.id.img_s4),
                findViewById(R.id.img_s5)
        };

        refreshRatingStars(stars, 0);

        for (int i = 0; i < 5; i++) {
            int finalI = i;
            // The loop index is copied into a final local so the lambda can capture it. Tapping
            // the third star (i = 2) gives a rating of 3.
            stars[i].setOnClickListener( click -> {
                refreshRatingStars(stars, finalI + 1);
            });
        }

        findViewById(R.id.btn_later).setOnClickListener( click -> {
            listeners.onCancel(currentRating);
            cancel();
        });

        findViewById(R.id.btn_submit).setOnClickListener( click -> {
            // A rating of 0 means no star was tapped, so submit does nothing and the dialog stays
            // open.
            if (currentRating > 0) {
                listeners.onSubmit(currentRating);
                cancel();
            }
        });
    }

    /**
     * Stores nStars as the current rating. Stars with an index below nStars get the filled image
     * and the rest the empty one, so 3 fills indices 0 to 2.
     */
    private void refreshRatingStars(ImageView[] stars, int nStars) {
        currentRating = nStars;
        for (int i = 0; i < 5; i++) {
            stars[i].setVisibility(View.VISIBLE);
            if (i >= nStars) {
                stars[i].setImageResource(R.drawable.star_empty);
            }
            else {
                stars[i].setImageResource(R.drawable.star);
            }
        }
    }
}
