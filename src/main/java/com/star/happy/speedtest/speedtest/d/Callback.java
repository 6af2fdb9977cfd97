/*
 * Empty marker interface; SpeedTester implements it without gaining any methods from it.
 */
package com.star.happy.speedtest.speedtest.d;

public interface Callback {}
