package com.ut;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ut.core.Logger;
import com.ut.core.UTContext;

import java.util.HashMap;
import java.util.Map;

import org.alvilin.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.persist.android.config.store.PersistentPreferences;

/**
 * One tracking engine per name. Its core, the UTContext, is made by setEnvironment; start brings
 * it up and stop takes it down.
 */
public class UTEngine {
    private static final Map<String, UTEngine> instances = new HashMap<String, UTEngine>();

    private final String name;
    private UTContext core = null;
    private boolean running = false;

    private UTEngine(String name) {
        this.name = name;
    }

    /** The engine of that name, made on first use; null for an empty name. */
    public static synchronized UTEngine getInstance(String name) {
        if (StringUtils.isNullOrEmpty(name)) {
            return null;
        }
        UTEngine engine = instances.get(name);
        if (engine == null) {
            engine = new UTEngine(name);
            instances.put(name, engine);
        }
        return engine;
    }

    public static synchronized void removeInstance(String name) {
        instances.remove(name);
    }

    /** Makes the core on the first call; later calls keep it. */
    public synchronized void setEnvironment(Context context) {
        if (core == null) {
            core = new UTContext(context, name);
            core.create();
        }
    }

    public UTContext getCore() {
        return core;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Sets up the modules and commits the init event, which still reports the start as
     * Foreground, then runs the core's init. The start count (D_START) and the app status are
     * kept for the next start. Last, the collector's answer gives the server time: the uploads
     * are unlocked, the session is written and the held events go on.
     */
    public synchronized void start() {
        core.setupModules();
        core.getUploadManager().commitInitEvent();
        core.init();
        PersistentPreferences preferences = core.getPrefs().getPreferences();
        preferences.putInt("D_START", preferences.getInt("D_START") + 1);
        preferences.putString("APP_STATUS", APPSTATUS.RUNNING.toString());
        preferences.commit();
        running = true;
        syncWithCollector();
    }

    /**
     * Records the clean stop, takes the core down and calls back the uninit registry.
     */
    public synchronized void stop() {
        running = false;
        PersistentPreferences preferences = core.getPrefs().getPreferences();
        preferences.putString("APP_STATUS", APPSTATUS.STOPPED.toString());
        preferences.commit();
        core.uninit();
        core.shutdownServices();
        core.getUninitRegistry().uninitAll();
        core.destroy();
    }

    @SuppressWarnings("deprecation")
    private void syncWithCollector() {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(core.getUrlBuilder().getGcUrl()));
            String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != 200) {
                Logger.log(1, "UTEngine", "the collector refused: " + answer);
                return;
            }
            core.getConfig().markLocked();
            NetworkInfo network = ((ConnectivityManager) core.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            core.getUploadManager().setAccess(network == null ? null : network.getTypeName(),
                    network == null ? null : network.getSubtypeName());
            core.getUploadManager().onTimeSynced(new JSONObject(answer).getLong("t"));
        } catch (Exception e) {
            Logger.log(1, "UTEngine", "the collector is not reached: " + e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
