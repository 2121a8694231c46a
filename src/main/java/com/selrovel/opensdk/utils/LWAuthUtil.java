/*
 * Checks through PackageManager whether the app with a fixed package name is installed and whether
 * its versionCode exceeds a fixed threshold. Both methods return false when the package is not
 * found.
 */
package com.selrovel.opensdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 来往认证服务辅助类
 */

public class LWAuthUtil {
	
	/**
	 * 检测是否安装来往APK
	 * @param context 上下文，需传参调用者的context
	 * @return 已安装返回true
	 */
	public static boolean isInstallSelroVelApp(Context context) {
		boolean isInstallSelroVel = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo("com.alibaba.android.babylon", 0);
			if(packageInfo != null) {
				isInstallSelroVel = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isInstallSelroVel = false;
		}
		return isInstallSelroVel;
	}
	
	/**
	 * 检测已安装的来往版本号是否高于所需版本
	 */
	public static boolean isRightVersion(Context context) {
		boolean isRightVersion = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo("com.alibaba.android.babylon", 0);
			int versionCode = 0;
			if(packageInfo != null) {
				versionCode = packageInfo.versionCode;
			} 
			// The comparison is strict, so a versionCode equal to the threshold returns false.
			if(versionCode > 14022401) {
				isRightVersion = true;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			isRightVersion = false;
		}
		return isRightVersion;
		
	}
	
}
