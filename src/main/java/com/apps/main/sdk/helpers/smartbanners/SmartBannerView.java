/*
 * Picks one banner item at random by its percent weight. When the pick is an image item, an
 * ImageView is added to the given layout, the image is loaded with Picasso from the item's
 * content, and a tap opens the item's action. Any other type, including the hidden item returned
 * when nothing is drawn, leaves the layout untouched.
 */
package com.apps.main.sdk.helpers.smartbanners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apps.main.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.apps.main.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class SmartBannerView {

    public static void buildBannerWithSettings(Activity activity, SmartBannerData data, RelativeLayout layout) {
        SmartBannerItemSettings item = getSettingsRandomBasedOnPercent(activity, data);
        if (!item.type.equalsIgnoreCase("img")) {
            return;
        }

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        layout.addView(image, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // replace removes every occurrence of the prefix, not just a leading one; Picasso then
        // fills the view asynchronously.
        Picasso.get().load(item.content.replace("image_url=", "")).into(image);
        setActionsToBanner(image, item, activity);
    }

    // Draws 0..99 against the items' cumulative percents; no item drawn (or banners off) gives a hidden item
    public static SmartBannerItemSettings getSettingsRandomBasedOnPercent(Activity activity, SmartBannerData data) {
        if (!GlobalSingleton.banner_ads_disabled && data != null) {
            int draw = new Random().nextInt(100);
            int cumulative = 0;
            // With percents 30 and 50, draws 0 to 29 pick the first item, 30 to 79 the second and
            // 80 to 99 neither, so the hidden item comes back 20% of the time. Once the running
            // sum reaches 100, later items can never be picked.
            for (SmartBannerItemSettings item : data.content) {
                cumulative += item.percent;
                if (draw < cumulative) {
                    return item;
                }
            }
        }

        SmartBannerItemSettings hidden = new SmartBannerItemSettings();
        hidden.type = "hidden";
        hidden.content = "";
        hidden.action = "";
        return hidden;
    }

    public static void setActionsToBanner(ImageView image, SmartBannerItemSettings item, Activity activity) {
        // A missing or empty action clears any earlier click listener, so tapping the image does
        // nothing.
        if (item.action == null || item.action.length() == 0) {
            image.setOnClickListener(null);
            return;
        }
        // The action text is parsed as is into a VIEW intent; if no app can handle it,
        // startActivity throws ActivityNotFoundException.
        image.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.action))));
    }
}
