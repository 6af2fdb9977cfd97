package com.star.happy.speedtest.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator for the boost list's row removals. DefaultItemAnimator already fades removed
 * rows out; BoostActivity only shortens the removal duration.
 */
public class BoostItemAnimator extends DefaultItemAnimator {
}
