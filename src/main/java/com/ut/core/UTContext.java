/*
 * Holds the runtime's components, which reach one another through its getters. The lifecycle runs
 * in order. create builds the exec proxy, config, settings, preferences, page tracker, dispatcher,
 * upload controller and scheduler. setupModules loads native libraries and builds the device,
 * sender, uploader, buffer, recorder, session and plugin components. init starts the dispatcher
 * and marks the runtime started, and shutdownServices, uninit and destroy tear it down. Getters
 * return null for components whose creating step has not run.
 */
package com.ut.core;

import android.content.Context;
import android.util.Log;

import com.ut.IBuild;
import com.ut.device.DeviceInfo;
import com.ut.module.storage.DataStore;

import java.io.File;

public class UTContext {

    private String appKey = "";
    private DeviceInfo device = null;
    /**
     * Null until setNetworkTime, which the upload controller calls on a server time sync.
     */
    private org.ut.android.utils.NetworkTimeUtils networkTime = null;
    private org.ut.android.utils.RuntimeHelper helper = null;
    private AppConfig settings = null;
    private PersistentStore prefs = null;
    private SessionManager sessionManager = null;
    private DataStore store = null;
    private TraceBuffer buffer = null;
    private SecurityTraceRecorder traceRecorder = null;
    private com.ut.module.dispatch.Dispatcher dispatcher = null;
    private org.ut.android.library.traffic.TrafficCounter trafficCounter = null;
    /**
     * True once create has finished; init copies it into the config, and destroy resets it.
     */
    private boolean initialized = false;
    private Context context = null;
    private ExecProxy execProxy = null;
    private PageTracker pageTracker = null;
    private UploadController uploadManager = null;
    private com.ut.module.data.DataUploader dataUploader = null;
    private com.ut.module.sender.PackageSender packageSender = null;
    private IBuild build = null;
    private com.ut.module.debug.DebugTracker tracker = null;
    private RuntimeState config = null;
    private com.ut.module.plugin.PluginManager pluginManager = null;
    /**
     * Set by init and never cleared here; the trace buffer waits for it before resending its saved
     * snapshot.
     */
    private boolean started = false;
    private SignedUrlBuilder urlBuilder = null;
    private com.ut.module.schedule.Scheduler scheduler = null;
    /**
     * Final and built with the object, so unlike the other components it survives destroy.
     */
    private final UninitRegistry uninitRegistry = new UninitRegistry();

    public UTContext(Context environment, String resourceIdentifier) {
        this.context = environment;
        this.appKey = resourceIdentifier;
    }

    /**
     * Needs create to have run, since settings is read without a check; falls back to a fixed
     * string when no build class loads.
     */
    public void logBuildInfo() {
        if (settings.isDebugEnabled()) {
            loadBuild();
            if (build != null)
                Logger.log(1, "BuildInfo", build.getBuildInfo());
            else
                Logger.log(1, "BuildInfo", "Version(2.0.1)");
        }

        if (settings.isVerboseEnabled())
            Logger.log(2, "RequestUrl(Upload)", "http://analytics.example/rest/ur");
    }

    /**
     * Order matters: the exec proxy must exist before UploadController, whose constructor
     * registers with it, and config needs its directory and resource id before PersistentStore
     * reads them.
     */
    public void create() {
        execProxy = new ExecProxy(this);
        tracker = new com.ut.module.debug.DebugTracker(this);

        build = loadBuild();
        config = new RuntimeState(this);
        // Example: for package com.example.app with a slash separator this yields
        // .UTSystemConfig/com.example.app.
        config.setPersistentConfigDir(".UTSystemConfig" + File.separator + context.getPackageName());
        config.setResourceId(appKey);
        settings = new AppConfig(this);

        prefs = new PersistentStore(context, appKey, config
                .getPersistentConfigDir());
        pageTracker = new PageTracker(this);
        dispatcher = new com.ut.module.dispatch.Dispatcher(this);
        dispatcher.setPageTracker(pageTracker);
        uploadManager = new UploadController(this);

        scheduler = new com.ut.module.schedule.Scheduler(this);
        initialized = true;
    }

    /**
     * Must follow create, as it reads settings, config, prefs and the exec proxy. If the native
     * load returns null, the config is marked not ok. A load that reports failure does so only
     * when debug is enabled.
     */
    public void setupModules() {
        if (!settings.isDebugEnabled()) {
            Log.i("UTEngine",
                    "UTEngine:If you need to view the log, please call UT.turnDebug() after SetEnvironment.");
        }

        SOManager.LoadResult loadResult = SOManager.getInstance(context)
                .validateAndLoad();
        if (loadResult != null) {
            if (loadResult.isSuccess()) {
                Logger.log(1, "UTEngine",
                        "SOManager validate and load success.");
            } else {
                Log.e("UTEngine",
                        "SOManager validate and load fail(Please copy armeabi,x86,mips folders to libs or copy so folder to assets).");
                if (settings.isDebugEnabled()) {
                    config
                            .setOk(false);
                }
            }
        } else {
            config.setOk(false);
        }

        if (settings.isVerboseEnabled()) {
            tracker.start();
            tracker.attach();
        }

        device = com.taobao.statistic.core.device.DeviceInfoFactory.create(context);
        urlBuilder = new SignedUrlBuilder(this);
        helper = new org.ut.android.utils.RuntimeHelper();
        packageSender = new com.ut.module.sender.PackageSender(prefs);
        dataUploader = com.ut.module.data.DataUploader.getInstance(this);
        trafficCounter = new org.ut.android.library.traffic.TrafficCounter();
        store = new DataStore();
        // Built after prefs because its constructor restores the sequence from them.
        buffer = new TraceBuffer(this);
        traceRecorder = new SecurityTraceRecorder(this);
        sessionManager = new SessionManager(this);
        pluginManager = new com.ut.module.plugin.PluginManager(this);

        // Registered last, once every other component of this step exists.
        registerPlugins();
    }

    private void registerPlugins() {
        pluginManager.register(com.ut.plugins.builtin.PrimaryPlugin.create(this));
        pluginManager.register(com.ut.plugins.builtin.SecondaryPlugin.create(this));
    }

    /**
     * Init Engine
     */
    public void init() {
        // The dispatcher is set up only while the config is not yet initialized and the utae flag
        // is off, and only if it is not already initialized.
        if (!getConfig().isInitialized()) {
            if (!config.isUtaeEnabled()) {
                if (!dispatcher.isInitialized()) {
                    dispatcher.init(context);
                    dispatcher.setPageTracker(pageTracker);
                }
            }
        }

        /**
         * Set SeverTime and trigger upload if needed.
         */
        if ((config.isTimestampStatus())
                && (uploadManager != null)
                && (config.getTimestamp() > 0)) {
            // A server timestamp recorded before init is passed on here, which stores the offset
            // and may flush pending events.
            uploadManager.onTimeSynced(config.getTimestamp());
        }

        started = true;
        // From here on the runtime counts as initialized: later init events say Background.
        config.setInitialized(initialized);
    }

    /**
     * Stops plugins, then the data uploader when one exists.
     */
    public void shutdownServices() {
        pluginManager.shutdown();
        if (dataUploader != null)
            dataUploader.destroy();
    }

    public void uninit() {
        // The trace recorder and buffer are destroyed first, so their preference writes, such as
        // RPSeq, are committed before the store is released.
        traceRecorder.destroy();
        buffer.destroy();
        if (prefs.getPreferences() != null) {
            prefs.getPreferences().commit();
        }

        prefs.release();
    }

    /**
     * Drops component references. The context, appKey, networkTime, urlBuilder, scheduler and
     * started keep their values.
     */
    public void destroy() {
        execProxy = null;
        packageSender = null;
        dataUploader = null;
        uploadManager = null;
        sessionManager = null;
        traceRecorder = null;
        buffer = null;
        store = null;
        trafficCounter = null;
        device = null;
        dispatcher = null;
        pageTracker = null;
        helper = null;
        pluginManager = null;
        prefs = null;
        settings = null;
        config = null;
        build = null;
        tracker = null;
        // uninit dereferences the recorder, buffer and preferences dropped here, so it has to run
        // first.
        initialized = false;
    }

    /**
     * Instantiates the named class by reflection through its no-argument constructor; a missing
     * class or failed instantiation returns null.
     */
    private IBuild loadBuild() {
        String buildClassPath = "com.ut.Build";
        if (!org.alvilin.StringUtils.isNullOrEmpty(buildClassPath)) {
            try {
                Class<?> buildClass = Class.forName(buildClassPath);
                return (IBuild) buildClass.newInstance();
            } catch (ClassNotFoundException e1) {
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return null;
    }

    public RuntimeState getConfig() {
        return config;
    }

    public UploadController getUploadManager() {
        return uploadManager;
    }

    public TraceBuffer getBuffer() {
        return buffer;
    }

    public ExecProxy getExecProxy() {
        return execProxy;
    }

    public PageTracker getPageTracker() {
        return pageTracker;
    }

    public com.ut.module.dispatch.Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Context getContext() {
        return context;
    }

    public org.ut.android.library.traffic.TrafficCounter getTrafficCounter() {
        return trafficCounter;
    }

    public com.ut.module.data.DataUploader getDataUploader() {
        return dataUploader;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public AppConfig getSettings() {
        return settings;
    }

    public SecurityTraceRecorder getTraceRecorder() {
        return traceRecorder;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public org.ut.android.utils.NetworkTimeUtils getNetworkTime() {
        return networkTime;
    }

    public DataStore getStore() {
        return store;
    }

    public void setNetworkTime(org.ut.android.utils.NetworkTimeUtils networkTimeUtils) {
        this.networkTime = networkTimeUtils;
    }

    public com.ut.module.sender.PackageSender getPackageSender() {
        return packageSender;
    }

    public com.ut.module.debug.DebugTracker getTracker() {
        return tracker;
    }

    public com.ut.module.schedule.Scheduler getScheduler() {
        return scheduler;
    }

    public PersistentStore getPrefs() {
        return prefs;
    }

    public com.ut.module.plugin.PluginManager getPluginManager() {
        return pluginManager;
    }

    public SignedUrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public boolean isStarted() {
        return started;
    }

    public UninitRegistry getUninitRegistry() {
        return uninitRegistry;
    }

}
