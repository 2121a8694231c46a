package org.ut.android.library.traffic;

import android.net.TrafficStats;

/**
 * The device's traffic from its creation to finish(), from TrafficStats: mobile, and Wi-Fi as
 * the rest of the total.
 */
public class TrafficCounter {
    private final long mobileRx0 = TrafficStats.getMobileRxBytes();
    private final long mobileTx0 = TrafficStats.getMobileTxBytes();
    private final long totalRx0 = TrafficStats.getTotalRxBytes();
    private final long totalTx0 = TrafficStats.getTotalTxBytes();
    private long mobileRx;
    private long mobileTx;
    private long wifiRx;
    private long wifiTx;

    public void finish() {
        mobileRx = TrafficStats.getMobileRxBytes() - mobileRx0;
        mobileTx = TrafficStats.getMobileTxBytes() - mobileTx0;
        wifiRx = TrafficStats.getTotalRxBytes() - totalRx0 - mobileRx;
        wifiTx = TrafficStats.getTotalTxBytes() - totalTx0 - mobileTx;
    }

    public long getMobileTotal() {
        return mobileRx + mobileTx;
    }

    public long getWifiTotal() {
        return wifiRx + wifiTx;
    }

    public long getMobileRx() {
        return mobileRx;
    }

    public long getMobileTx() {
        return mobileTx;
    }

    public long getWifiRx() {
        return wifiRx;
    }

    public long getWifiTx() {
        return wifiTx;
    }
}
