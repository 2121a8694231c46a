/*
 * Decides when collected data is flushed and uploaded. Traffic and init events, time sync and
 * network-access updates lead to uploadIfReady, which flushes pending events only when the config
 * is both locked and time-synced. startUpload runs the upload on a daemon thread, or records a
 * request if one is busy. As an event listener registered in its constructor, it scores init
 * events and event 1009. It forces one urgent flush and upload when the score reaches exactly
 * three.
 */
package com.ut.core;

import com.ut.APPSTATUS;

public class UploadController implements EventHook.Listener {
    private UTContext runtime = null;
    private Object startLock = new Object();
    private Object stopLock = new Object();

    private boolean urgentPending = false;
    private int eventCount = 0;
    private boolean urgentSent = false;

    public UploadController(UTContext runtime) {
        this.runtime = runtime;
        runtime.getExecProxy().addEventListener(this);
    }

    /**
     * Commits event 4007 with the total, mobile and wifi counts as plain strings and rx/tx as
     * key=value strings; e.g. mobile 300 and wifi 700 give total 1000.
     */
    public void commitTrafficEvent(String pageName) {
        runtime.getTrafficCounter().finish();
        long mobileTotal = runtime.getTrafficCounter().getMobileTotal();
        long wifiTotal = runtime.getTrafficCounter().getWifiTotal();
        long total = mobileTotal + wifiTotal;
        long mobile_rx = runtime.getTrafficCounter().getMobileRx();
        long mobile_tx = runtime.getTrafficCounter().getMobileTx();
        long wifi_rx = runtime.getTrafficCounter().getWifiRx();
        long wifi_tx = runtime.getTrafficCounter().getWifiTx();

        runtime.getExecProxy().commitEvent(pageName, 4007,
                total + "", mobileTotal + "", wifiTotal + "", "mobile_rx=" + mobile_rx, "mobile_tx=" + mobile_tx, "wifi_rx=" + wifi_rx, "wifi_tx=" + wifi_tx);
    }

    /**
     * Reports Foreground until the config is initialized, Background after. Event 1002 with dsc=0
     * goes out when D_START is zero or preferences are missing; otherwise it is 1003 with dsc set
     * to the count. A missing APP_STATUS becomes STOPPED.
     */
    public void commitInitEvent() {

        boolean isForeground = true;
        if (runtime.getConfig().isInitialized())
            isForeground = false;

        org.persist.android.config.store.PersistentPreferences ppc = runtime.getPrefs().getPreferences();
        int startCount = 0;
        String appStatus = "";
        if (ppc != null) {
            startCount = ppc.getInt("D_START");
            appStatus = ppc.getString("APP_STATUS");
            ppc.commit();
        }

        if (org.alvilin.StringUtils.isNullOrEmpty(appStatus))
            appStatus = APPSTATUS.STOPPED.toString();

        if (startCount == 0)
            runtime.getExecProxy().commitEvent("Page_UTInit", 1002, isForeground ? "Foreground" : "Background", appStatus, null, "dsc=0");
        else
            runtime.getExecProxy().commitEvent("Page_UTInit", 1003, isForeground ? "Foreground" : "Background", appStatus, null, "dsc=" + startCount);

        uploadIfReady();
    }

    public void flushBuffer(int level) {
        runtime.getBuffer().flush(level);
        startUpload();
    }

    public void triggerUrgentUpload() {
        synchronized (stopLock) {
            if (urgentPending) {
                Logger.log(1, "Methods", "UrgentUpload.");
                flushBuffer(9);
                urgentSent = true;
            }
        }
    }

    private void uploadIfReady() {
        synchronized (startLock) {
            if (runtime.getConfig().isLocked())
                if (runtime.getConfig().isTimestampStatus()) {
                    runtime.getExecProxy().flushPendingEvents();
                }
        }
    }

    /**
     * The server time is stored before the helper is built from the offset it yields, and the
     * status is set before uploadIfReady checks it.
     */
    public void onTimeSynced(long timestamp) {
        runtime.getConfig().setServerTime(timestamp);
        runtime.setNetworkTime(new org.ut.android.utils.NetworkTimeUtils(runtime.getConfig().getTimeOffset()));
        runtime.getConfig().setTimestampStatus(true);
        uploadIfReady();
    }


    public void setAccess(String access, String subAccess) {
        if (org.alvilin.StringUtils.isNullOrEmpty(access))
            runtime.getDevice().setAccess("Unknown");
        else
            runtime.getDevice().setAccess(access);

        if (org.alvilin.StringUtils.isNullOrEmpty(subAccess))
            runtime.getDevice().setSubAccess("Unknown");
        else
            runtime.getDevice().setSubAccess(subAccess);

        uploadIfLogged();
    }

    public void uploadIfLogged() {
        if (runtime.getConfig().isLocked()) {
            runtime.getBuffer().writeSessionData();
            uploadIfReady();
        }
    }

    /**
     * The upload request flag records an upload requested while a thread was busy. One more
     * upload runs, then the flag is cleared.
     */
    private void uploadAfterFlush() {
        if (runtime.getConfig().isUploadRequested()) {
            startUpload();
            runtime.getConfig().clearUploadRequest();
        }
    }

    /**
     * Only on first launch. While a thread is busy the request is just flagged, and the running
     * thread starts one more upload when it finishes.
     */
    public void startUpload() {
        if (runtime.getConfig().isFirstLaunch()) {
            if (runtime.getConfig().isBusy())
                runtime.getConfig().requestUpload();
            else {
                Thread uploadThread = new UploadThread();
                uploadThread.setName("UploadThread");
                uploadThread.setDaemon(true);
                uploadThread.start();
            }
        }
    }

    // Init events score one point, event 1009 scores two; exactly three points trigger a single urgent upload.
    @Override
    public void onEvent(int eventId) {
        if (!urgentSent) {
            if (eventId == 1002 || eventId == 1003) {
                eventCount++;
            } else if (eventId == 1009) {
                eventCount += 2;
            }
            // Exactly three: init, init, 1009 scores 1, 2, 4 and never triggers, while 1009 then
            // init scores 2, 3 and does.
            if (eventCount == 3) {
                urgentPending = true;
                triggerUrgentUpload();
            }
        }
    }

    /**
     * Keeps the state busy for the run, and in background clears it and returns without uploading;
     * failed lookups leave state or uploader null.
     */
    class UploadThread extends Thread {
        @Override
        public void run() {
            Logger.log(1, "UploadThread", "Start");

            if (runtime != null) {
                RuntimeState state = null;
                com.ut.module.data.DataUploader dataUploader = null;
                try {
                    state = runtime.getConfig();
                    dataUploader = runtime.getDataUploader();
                } catch (Exception e) {
                }

                if (state != null) {
                    state.markBusy();

                    if (state.isBackground()) {
                        state.clearBusy();
                        return;
                    }
                }

                if (dataUploader != null)
                    dataUploader.upload();

                if (state != null)
                    try {
                        state.clearBusy();
                        // Busy is cleared first so the follow-up startUpload runs a thread instead
                        // of only flagging another request.
                        uploadAfterFlush();
                    } catch (Exception e) {
                    }
            }
        }
    }
}
