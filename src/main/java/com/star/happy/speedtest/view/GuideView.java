package com.star.happy.speedtest.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.star.happy.speedtest.netmanager.R;

/**
 * Dimmed overlay with a line of guide text, laid over the whole result screen. It starts GONE in
 * the layout; a tap anywhere closes it.
 */
public class GuideView extends FrameLayout {
    // About 70% black, so the screen underneath stays recognisable behind the text.
    private static final int DIM_COLOR = 0xB3000000;

    private TextView textView;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(DIM_COLOR);
        // Being clickable keeps taps from reaching the views underneath while the guide shows.
        setClickable(true);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        // White is used directly because the text always sits on the dark overlay.
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /**
     * Shows the overlay with text, or the default guide text when text is empty. The tap hides
     * the overlay before running callback (which may be null), so the callback can open a popup
     * over a clear screen.
     */
    public void show(final Runnable callback, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText(R.string.speed_res_guide);
        } else {
            textView.setText(text);
        }
        setOnClickListener(v -> {
            // Dropping the listener makes a second quick tap a no-op, so the callback runs once.
            setOnClickListener(null);
            setVisibility(GONE);
            if (callback != null) {
                callback.run();
            }
        });
        setVisibility(VISIBLE);
    }
}
