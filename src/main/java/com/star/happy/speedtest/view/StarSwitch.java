package com.star.happy.speedtest.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The Wi-Fi on/off switch. It is SwitchCompat under the app's own name, so layouts refer to this
 * class and its look can change in one place.
 */
public class StarSwitch extends SwitchCompat {

    public StarSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
