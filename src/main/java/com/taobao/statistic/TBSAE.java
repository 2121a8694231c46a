/*
 * Wraps one named UTEngine instance and forwards tracking calls (keys, channel, user, GPS, debug)
 * to its ExecProxy or TrackExecutor. The constructor binds the engine to a Context, enables it and
 * registers this object for uninit callbacks. init then starts the engine on a background thread,
 * or reinitializes the executor if it is already running. uninit stops and releases the engine;
 * after that, init only logs an error, because nothing but the constructor clears isUninit.
 */
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import com.ut.UninitCallback;
import com.ut.core.ExecProxy;
import com.ut.core.TrackExecutor;
import com.ut.UTEngine;

import org.alvilin.StringUtils;

public class TBSAE implements UninitCallback{
	/**
     * 初始化锁
     */
    private static Object mCallInitLock = new Object();
    /**
     * TBS SDK底层引擎
     */
    private UTEngine mUTEngine = null;	
    /**
     * 资源标识
     */
    private String resourceIdentifier = "";
    /**
     * 是否反初始化
     */
    private boolean isUninit = false;
    /**
     * Reads the field once into a local so a concurrent uninit that nulls mUTEngine cannot cause a
     * null dereference between the check and the call; null means every forwarding method silently
     * does nothing.
     */
    private ExecProxy getExecProxy(){
    	UTEngine engine = mUTEngine;
    	if(engine != null && engine.getCore() != null){
    		return engine.getCore().getExecProxy();
    	}else{
    		return null;
    	}
    }
	public void turnDebug() {
        ExecProxy execProxy = this.getExecProxy();
        if(execProxy!=null){
            execProxy.getExecutor().turnDebug();
        }
    }

    public class Adv {

    }

    public class Ext {

    }

    public class Page {
    	
    }

    public class CrashHandler {

    }

    public class Network {

    }

    public Adv adv;
    public Ext ext;
    public Page page;
    public CrashHandler crashHandler;
    public Network network;
    
    /**
     * With a null context the engine stays null and resourceIdentifier stays empty, so all later
     * calls become no-ops.
     */
    public TBSAE(Context context, String name) {
    	this.adv = new Adv();
        this.ext = new Ext();
        this.page = new Page();
        this.crashHandler = new CrashHandler();
        this.network = new Network();
        //初始化参数
        mUTEngine = null;
        isUninit = false;
    	if(context!=null){
            mUTEngine = UTEngine.getInstance(name);// 按标识获取实例
            if(mUTEngine != null) {
                mUTEngine.setEnvironment(context); // 设置Context
                mUTEngine.getCore().getSettings().setEnabled(true);
                // 注册反初始化回调
                mUTEngine.getCore().getUninitRegistry().register(this);
                resourceIdentifier = name;
            }
        }else{
            if(!StringUtils.isNullOrEmpty(name)){
                Log.e("TBSAE", "TBSEngine(" + name + "):Context is invalid.");
            } else {
                Log.e("TBSAE", "TBSEngine:Context is invalid.");
            }
        }
	}

	/**
	 * Both values must be non-empty, or the call is ignored entirely.
	 */
	public void setKey(String appKey, String appSecret) {
		if(!StringUtils.isNullOrEmpty(appKey) && !StringUtils.isNullOrEmpty(appSecret)){
            ExecProxy execProxy = this.getExecProxy();
            if(execProxy!=null){
                execProxy.getExecutor().setKey(appKey, appSecret);
            }
        }
	}

	@Override
	public void uninit() {
        synchronized (mCallInitLock) {
            // stop is skipped when the engine never started; the reference and the named instance
            // are released either way.
            if(mUTEngine!=null&&mUTEngine.getCore()!=null&&mUTEngine.isRunning()){
                mUTEngine.stop();
            }
            mUTEngine = null;
            isUninit = true;
            // resourceIdentifier stays "" when the constructor got no context or no engine.
            UTEngine.removeInstance(resourceIdentifier);
        }
	}

	/**
	 * Unlike userRegister, the nick is not checked here, so null or empty values are passed on
	 * as-is.
	 */
	public void updateUserAccount(String usernick) {
		ExecProxy execProxy = this.getExecProxy();
        if(execProxy!=null){
            execProxy.updateUserAccount(usernick);
        }
	}

	/**
	 * An empty pageInstance drops the update; the coordinates are forwarded without any range
	 * check.
	 */
	public void updateGPSInfo(String pageInstance, double gpsLongitude, double gpsLatitude) {
		if(!StringUtils.isNullOrEmpty(pageInstance)){
            ExecProxy execProxy = this.getExecProxy();
            if(execProxy!=null){
                execProxy.updateGPSInfo(pageInstance, gpsLongitude, gpsLatitude);
            }
        }
	}

	public void init() {
		// Start-up runs off the caller's thread, so init returns before the engine is running and
		// calls made right after it may find it not yet started.
		Thread usertrackInitThread = new Thread(new Runnable() {
		@Override
		public void run() {
			synchronized (mCallInitLock) {
				// For example, calling uninit and then init logs this error and leaves the engine
				// stopped.
				if (isUninit) {
					Log.e("Call Method Error","TBSEngine:The init method does not appear in the uninit after.");
				} else if (mUTEngine != null&&mUTEngine.getCore()!=null) {
					if(!mUTEngine.isRunning()){
						mUTEngine.start();
						isUninit = false;
					}else{
						ExecProxy execProxy = mUTEngine.getCore().getExecProxy();
						if(execProxy!=null){
		                	TrackExecutor executor = execProxy.getExecutor();
		                	if(executor != null){
		                		executor.reinit();
		                	}
		                }
					}
				}
			}
		}
		});
		usertrackInitThread.start();
	}

	public void setChannel(String channel) {
		if(!StringUtils.isNullOrEmpty(channel)){
            ExecProxy execProxy = this.getExecProxy();
            if(execProxy!=null){
                execProxy.getExecutor().setChannel(channel);
            }
        }
	}

	public void userRegister(String usernick) {
		if(!StringUtils.isNullOrEmpty(usernick)){
            ExecProxy execProxy = this.getExecProxy();
            if(execProxy!=null){
                execProxy.userRegister(usernick);
            }
        }
		
	}
   
    
}
