package com.star.happy.speedtest.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class ShareUtils {

    private ShareUtils() {
    }

    /**
     * Offers text, then the store url on a new line, to a share chooser. A null activity (a
     * fragment already detached) does nothing.
     */
    public static void share(Activity activity, String url, String text) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
