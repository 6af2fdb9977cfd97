/*
 * Checks how MiscUtils.formatFileSize scales units and sets precision, and that
 * MiscUtils.randomInt draws from a range including both ends.
 */
package com.star.happy.speedtest.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilsTest {
    /**
     * Kept as a double so fractional sizes such as 9.99 MB are built without integer truncation.
     */
    private static final double MB = 1024 * 1024;

    @Test
    public void formatFileSizeScalesBytesToMegabytesThenGigabytes() {
        // Zero and negative sizes both print as "0".
        assertEquals("0", MiscUtils.formatFileSize(0));
        assertEquals("0", MiscUtils.formatFileSize(-5));
        // Below 10 MB the output has two decimals, from 10 MB one, and from 100 MB none. By 1000
        // MB it is in gigabytes: 1000 / 1024 = 0.977 prints as 0.98, and 2000 / 1024 = 1.953
        // prints as 1.95.
        assertEquals("5.00", MiscUtils.formatFileSize(5 * MB));
        assertEquals("9.99", MiscUtils.formatFileSize(9.99 * MB));
        assertEquals("10.0", MiscUtils.formatFileSize(10 * MB));
        assertEquals("99.5", MiscUtils.formatFileSize(99.5 * MB));
        assertEquals("500", MiscUtils.formatFileSize(500.4 * MB));
        assertEquals("0.98", MiscUtils.formatFileSize(1000 * MB));
        assertEquals("1.95", MiscUtils.formatFileSize(2000 * MB));
    }

    @Test
    public void randomIntCoversMinToMaxInclusive() {
        // Equal or reversed bounds return -1 instead of a number.
        assertEquals(-1, MiscUtils.randomInt(4, 4));
        assertEquals(-1, MiscUtils.randomInt(5, 2));
        int[][] ranges = {{2, 4}, {5, 15}, {20, 120}, {0, 1}, {-3, -1}};
        for (int[] r : ranges) {
            TreeSet<Integer> seen = new TreeSet<>();
            // 5000 draws make it near certain that every value appears. Matching the count, first
            // and last shows both bounds are reachable and nothing outside them is; for example,
            // {20, 120} must give exactly 101 distinct values.
            for (int i = 0; i < 5000; i++) seen.add(MiscUtils.randomInt(r[0], r[1]));
            assertEquals(r[1] - r[0] + 1, seen.size());
            assertEquals(r[0], (int) seen.first());
            assertEquals(r[1], (int) seen.last());
        }
    }
}
