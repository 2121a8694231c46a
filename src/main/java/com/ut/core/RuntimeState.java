/*
 * Holds the SDK's shared runtime values: fixed version and OS strings, the server clock offset,
 * the connection receiver, lifecycle flags, upload requests and real-time debug settings. Most
 * fields are read and written with no locking. Only two groups are locked, each by its own
 * monitor: busy, background and first-launch under busyLock, and the locked flag under lockObject.
 * setServerTime derives the offset that getTimeOffset later returns. SignedUrlBuilder reads the
 * SDK version and the real-time debug values from this object.
 */
package com.ut.core;

import com.ut.base.RuntimeComponent;

import org.ut.android.library.connection.ConnectionChangeReceiver;

public class RuntimeState extends RuntimeComponent {

	private String coreVersion = "5.0.1";
	private String osName = "Android";
	private String sdkVersion = "2.0.1";
	/**
	 * Server clock minus local clock in milliseconds; stays 0 until setServerTime is called.
	 */
	private long timeOffset = 0;
	private int uid = 0;

	private boolean timestampStatus = false;

	private boolean initialized = false;

	private boolean unusedFlagR = false;

	private boolean connectionReceiverRunning = false;

	private boolean locked = false;
	private ConnectionChangeReceiver connectionReceiver = null;

	private boolean busy = false;
	/**
	 * Monitor for busy; enterBackground also writes backgroundFlag and firstLaunch under it, but
	 * isBackground and isFirstLaunch read them without taking it.
	 */
	private Object busyLock = new Object();
	private boolean backgroundFlag = false;

	private boolean uploadRequested = false;
	/**
	 * Monitor for the locked flag only; no method here resets locked, so once markLocked runs it
	 * stays true.
	 */
	private Object lockObject = new Object();

	private boolean firstPageEnter = true;

	private String persistentConfigDir = "";

	private boolean switchBackground = false;

	private String resourceId = "";

	private boolean ok = true;

	private boolean crashed = false;

	private long timestamp = 0;

	private boolean firstLaunch = true;
	
	private boolean utaeEnabled = false;

	private boolean unusedFlagH = false;	
	
	private String realTimeDebugUploadUrl = "";
	
	private boolean realTimeDebug = false;
	
	public RuntimeState(UTContext clientContext) {
		super(clientContext);
	}

	public long getTimeOffset() {
		return timeOffset;
	}

	public void setServerTime(long timestamp) {
		// The offset is server time minus the local clock at this call. For example, server time
		// 1,000,500 and a local clock of 1,000,000 give an offset of 500, and the offset is
		// negative when the server is behind. The raw server value is kept separately in
		// timestamp.
		this.timeOffset = timestamp - System.currentTimeMillis();
		this.timestamp = timestamp;
	}

	public String getCoreVersion() {
		return coreVersion;
	}

	public String getOsName() {
		return osName;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public boolean isTimestampStatus() {
		return timestampStatus;
	}

	public void setTimestampStatus(boolean timestampStatus) {
		this.timestampStatus = timestampStatus;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isConnectionReceiverRunning() {
		return connectionReceiverRunning;
	}

	public void setConnectionReceiverRunning(
			boolean isConnectionReceiverRunning) {
		this.connectionReceiverRunning = isConnectionReceiverRunning;
	}

	public ConnectionChangeReceiver getConnectionReceiver() {
		return connectionReceiver;
	}

	public void setConnectionReceiver(ConnectionChangeReceiver mReceiver) {
		this.connectionReceiver = mReceiver;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isBusy() {
		synchronized (busyLock) {
			return busy;
		}
	}

	public void markBusy() {
		synchronized (busyLock) {
			busy = true;
		}
	}

	public void clearBusy() {
		synchronized (busyLock) {
			busy = false;
		}
	}

	public boolean isBackground() {
		return backgroundFlag;
	}

	public void enterBackground() {
		// Sets the background flag and clears firstLaunch in one step. firstLaunch has no setter,
		// so after this call it stays false.
		synchronized (busyLock) {
			backgroundFlag = true;
			firstLaunch = false;
		}
	}

	public boolean isUploadRequested() {
		return uploadRequested;
	}

	public void requestUpload() {
		// Plain, unsynchronized flag that clearUploadRequest resets.
		uploadRequested = true;
	}

	public void clearUploadRequest() {
		uploadRequested = false;
	}

	public boolean isLocked() {
		synchronized (lockObject) {
			return locked;
		}
	}

	public void markLocked() {
		synchronized (lockObject) {
			locked = true;
		}
	}

	public boolean isFirstPageEnter() {
		return firstPageEnter;
	}

	public void setFirstPageEnter(boolean isFirstPageEnter) {
		this.firstPageEnter = isFirstPageEnter;
	}

	public String getPersistentConfigDir() {
		return persistentConfigDir;
	}

	public void setPersistentConfigDir(String privatePersistentConfigDir) {
		this.persistentConfigDir = privatePersistentConfigDir;
	}

	public boolean isSwitchBackground() {
		return switchBackground;
	}

	public void setSwitchBackground(boolean isSwitchBackground) {
		this.switchBackground = isSwitchBackground;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceIdentifier) {
		this.resourceId = resourceIdentifier;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean isOk) {
		this.ok = isOk;
	}

	public boolean isCrashed() {
		return crashed;
	}

	public void setCrashed(boolean isCrashed) {
		this.crashed = isCrashed;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isFirstLaunch() {
		return firstLaunch;
	}

	public boolean isUtaeEnabled() {
		return utaeEnabled;
	}

	public void setUtaeEnabled(boolean aIsUTAE) {
		this.utaeEnabled = aIsUTAE;
	}

	/**
	 * Used by SignedUrlBuilder.getUrUrl in place of the default upload address while realTimeDebug
	 * is true.
	 */
	public void setRealTimeDebugUploadUrl(String pRealTimeDebugUploadUrl){
		realTimeDebugUploadUrl = pRealTimeDebugUploadUrl;
	}
	
	public String getRealTimeDebugUploadUrl() {
		return realTimeDebugUploadUrl;
	}

	public void setRealTimeDebug(boolean pRealTimeDebug) {
		realTimeDebug = pRealTimeDebug;
	}
	
	public boolean isRealTimeDebug() {
		return realTimeDebug;
	}
	
}
