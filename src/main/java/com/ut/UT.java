package com.ut;

import android.content.Context;

import com.taobao.statistic.TBSAE;
import com.ut.core.UTContext;

/**
 * The static face of the tracking SDK. It works through one TBSAE, made for the application of the
 * context it is given: a context of another application (as in a new process) replaces it.
 */
public class UT {
    private static final String NAME = "UT";
    private static final int EVENT_CTRL_CLICKED = 2101;
    private static TBSAE tbsae = null;
    private static Context application = null;

    public static synchronized void setEnvironment(Context context) {
        Context app = context.getApplicationContext();
        if (tbsae != null && app == application) {
            return;
        }
        if (tbsae != null) {
            tbsae.uninit();
        }
        application = app;
        tbsae = new TBSAE(app, NAME);
    }

    public static synchronized void setKey(String appKey, String appSecret) {
        tbsae.setKey(appKey, appSecret);
    }

    public static synchronized void setChannel(String channel) {
        tbsae.setChannel(channel);
    }

    public static synchronized void init() {
        tbsae.init();
    }

    public static class Page {
        /**
         * Commits a click on the control, with the given "key=value" or plain values.
         */
        public static void ctrlClicked(String control, String... values) {
            UTEngine engine = UTEngine.getInstance(NAME);
            UTContext core = engine.getCore();
            if (core != null && core.getExecProxy() != null) {
                core.getExecProxy().commitEvent("UT", EVENT_CTRL_CLICKED, control, null, null, values);
            }
        }
    }
}
