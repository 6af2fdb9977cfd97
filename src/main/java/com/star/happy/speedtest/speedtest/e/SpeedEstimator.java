/*
 * Produces lists of synthetic speed values for SpeedTester to replay after a final update with a
 * negative errorCode. getSpeedList takes a "type,speed" seed from buildSeed, expands it with
 * buildSpeedList into four per-type values, picks the value for the current network type and
 * spreads it into samples with generateSamples. Each base value is random.
 */
package com.star.happy.speedtest.speedtest.e;

import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.util.NetUtils;

import java.util.ArrayList;

/**
 * 分析测试结果的接口类
 */
public class SpeedEstimator {

    /**
     * Returns null when the seed is empty or expands to nothing. Since buildSeed is non-empty only
     * for network type 2, other types give null and SpeedTester calls onFinish(false). Example:
     * seed "2,27000" expands to [27000, 1080000, 17982000, 1620000], and type 2 picks 27000.
     */
    public static ArrayList<Double> getSpeedList() {
        String seed = buildSeed();
        if (seed == null || buildSeed().equals("")) {
            return null;
        }
        // The list is built from a new buildSeed() call, so its speed is a fresh random value, not
        // the one checked above.
        ArrayList<Double> data = buildSpeedList(buildSeed().split(","));
        if (data.size() == 0) {
            return null;
        }
        ArrayList<Double> samples = new ArrayList<>();
        int networkType = NetUtils.getNetworkType(SpeedApplication.getAppContext());
        // A type outside this switch leaves samples empty rather than null; SpeedTester then finds
        // no sample to send and calls onFinish(true) at once.
        switch (networkType) {
            case 2:
                samples = generateSamples(data.get(0));
                break;
            case 3:
                samples = generateSamples(data.get(1));
                break;
            case 4:
                samples = generateSamples(data.get(2));
                break;
            case 0:
                samples = generateSamples(data.get(3));
                break;
        }
        return samples;
    }

    /**
     * Non-positive speeds, such as the 0 from an update that never measured one, return at once.
     */
    public static void reportSpeed(double downloadSpeed) {
        if (downloadSpeed <= 0) {
            return;
        }
        //获取连接类型
        int networkType = NetUtils.getNetworkType(SpeedApplication.getAppContext());
        if (networkType == 1) {
            return;
        }
        String data = networkType + "," + downloadSpeed;
    }

    private static String buildSeed() {
        String seed = "";
        int networkType = NetUtils.getNetworkType(SpeedApplication.getAppContext());
        if (networkType == 2) {
            // The base value is uniform in [25000, 30000) and is joined to the type as text, for
            // example "2,27123.4".
            seed = networkType + "," + ((25000 + Math.random() * 5000));
        }
        return seed;
    }

    /**
     * Needs at least two comma-separated parts, or indexing seed[1] throws. Each known type yields
     * four values, which getSpeedList reads as the entries for types 2, 3, 4 and 0 in that order;
     * an unknown type yields an empty list.
     */
    private static ArrayList<Double> buildSpeedList(String[] seed) {
        ArrayList<Double> data = new ArrayList<>();
        int networkType = parseIntSafe(seed[0]);
        double speed = parseDoubleSafe(seed[1]);
        switch (networkType) {
            case 0:
                data.add(speed / 60);
                data.add(speed / 60 / 40);
                data.add(speed * 0.09009009009009009);
                data.add(speed);
                break;
            case 2:
                data.add(speed);
                data.add(speed * 40);
                data.add(speed * 666);
                data.add(speed * 60);
                break;
            case 3:
                data.add(speed / 40);
                data.add(speed);
                data.add(speed * 16.65);
                data.add(speed * 1.5);
                break;
            case 4:
                data.add(speed / 666);
                data.add(speed * 0.06006006006006006);
                data.add(speed);
                data.add(speed * 0.09009009009009009);
                break;
        }
        return data;
    }

    private static double parseDoubleSafe(String seed) {
        double temp = 0;
        try {
            temp = Double.parseDouble(seed);
        } catch (Exception e) {
            //解析失败时返回0
        }
        return temp;
    }

    private static int parseIntSafe(String seed) {
        int temp = 0;
        try {
            temp = Integer.parseInt(seed);
        } catch (Exception e) {
            //解析失败时返回0
        }
        return temp;
    }

    /**
     * Each of the 25 samples lies in (speed - error, speed + error], with error at 5% of speed,
     * and the exact speed is appended last, giving 26 entries. Example: speed 27000 gives error
     * 1350, and a random draw of 0.25 yields 1350 - 675 + 27000 = 27675.
     */
    private static ArrayList<Double> generateSamples(double speed) {
        double error = speed * VADJUST;
        ArrayList<Double> data = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            double sample = error - Math.random() * (2 * error) + speed;
            data.add(sample);
        }
        data.add(speed);
        return data;
    }

    private static final double VADJUST = 0.05;
}
