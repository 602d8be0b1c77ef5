/*
 * Sets up an activity's banner header. The title view is always made visible and filled. The left
 * view is either hidden or turned into a back button that finishes the activity. Views are looked
 * up by id on every call, so the activity's content view must already be set.
 */
package com.melnovio.clean.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravotor.xianxia.R;

public class BannerUtils {

    /**
     * Hides banner_left, so a back button shown earlier by setBannerTitleWithBack disappears. The
     * int overload below does the same with a string resource.
     */
    public static void setBannerTitle(Activity activity, String title) {
        TextView titleView = (TextView) activity.findViewById(R.id.banner_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        activity.findViewById(R.id.banner_left).setVisibility(View.GONE);
    }

    public static void setBannerTitle(Activity activity, int strId) {
        TextView titleView = (TextView) activity.findViewById(R.id.banner_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(strId);
        activity.findViewById(R.id.banner_left).setVisibility(View.GONE);
    }

    public static void setBannerTitleWithBack(final Activity activity, String title) {
        TextView titleView = (TextView) activity.findViewById(R.id.banner_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);

        // The back view is optional here: without banner_left only the title is set. Each call
        // replaces the previous click listener.
        TextView leftView = (TextView) activity.findViewById(R.id.banner_left);
        if (leftView != null) {
            leftView.setVisibility(View.VISIBLE);
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public static void setBannerTitleWithBack(final Activity activity, int strId) {
        TextView titleView = (TextView) activity.findViewById(R.id.banner_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(strId);

        final TextView leftView = (TextView) activity.findViewById(R.id.banner_left);
        if (leftView != null) {
            leftView.setVisibility(View.VISIBLE);
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

}
