package org.ut.android.library.traffic;

import android.net.TrafficStats;
import android.os.Process;

/**
 * The app's traffic from its creation to finish(), from TrafficStats. TrafficStats does not split
 * an app's bytes by network, so the device's mobile bytes in that time (at most the app's) count
 * as mobile and the rest as Wi-Fi.
 */
public class TrafficCounter {
    private final int uid = Process.myUid();
    private final long appRx0 = TrafficStats.getUidRxBytes(uid);
    private final long appTx0 = TrafficStats.getUidTxBytes(uid);
    private final long mobileRx0 = TrafficStats.getMobileRxBytes();
    private final long mobileTx0 = TrafficStats.getMobileTxBytes();
    private long mobileRx;
    private long mobileTx;
    private long wifiRx;
    private long wifiTx;

    public void finish() {
        long appRx = TrafficStats.getUidRxBytes(uid) - appRx0;
        long appTx = TrafficStats.getUidTxBytes(uid) - appTx0;
        mobileRx = Math.min(appRx, TrafficStats.getMobileRxBytes() - mobileRx0);
        mobileTx = Math.min(appTx, TrafficStats.getMobileTxBytes() - mobileTx0);
        wifiRx = appRx - mobileRx;
        wifiTx = appTx - mobileTx;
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
