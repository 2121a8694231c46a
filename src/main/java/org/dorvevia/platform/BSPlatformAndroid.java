/*
 * Android platform that routes purchases to one of two payment helpers and answers the other
 * platform calls with fixed values or by doing nothing. Login reports success to native code at
 * once, the user ID comes from the device ID helper, and version checks go through the Umeng
 * update agent. A purchase whose method is "MMPay" runs on the UI thread through the MM payer,
 * which shares the app ID and key given earlier; any other method builds an Alipay product record.
 */
package org.dorvevia.platform;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.umeng.update.UmengUpdateAgent;

import org.dorvevia.BSNativeInterface;
import org.dorvevia.utils.AlipayPayer;
import org.dorvevia.utils.DeviceIdHelper;
import org.dorvevia.utils.MMSMSPayer;

public class BSPlatformAndroid implements BSPlatform {
	private AlipayPayer _alipay = new AlipayPayer();
	private MMSMSPayer _mmPay = new MMSMSPayer();
	@Override
	public void login() {
		BSNativeInterface.CallCInMainThread("PlatformLogin", "success");
	}

	@Override
	public void setAppIdAndKey(String pID, String pKey) {
		Log.d("移动MM弱联网：", "Set AppID:"+pID);
		_mmPay.setAppIdAndKey(pID, pKey);
	}

	@Override
	public void setIsDebugMode(boolean pIsDebug) {
	}

	@Override
	public int getLoginState(){
		// Returns 2 whether or not login has been called.
		return 2;
	}
	
	@Override
	public void logout() {
	}

	@Override
	public void accountManagement() {
	}

	@Override
	public void updateVersion() {
		UmengUpdateAgent.update(BSNativeInterface.activity);
	}

	@Override
	public void feedback(String pUserID) {
	}

	@Override
	public void social() {
	}

	@Override
	public String getUserID() {
		return DeviceIdHelper.GetDeviceId();
	}

	@Override
	public void setLoginStateTrue() {
	}

	@Override
	public void buyGood(String pServerID, final String pProductID, final String pOrderID, int pPrice, final int pAmount, String pMethod) {
		// Only the exact, case-sensitive "MMPay" picks the MM payer; every other method goes to
		// Alipay, and a null method throws.
		if(pMethod.equals("MMPay")) {
			// The MM payment runs on the UI thread, and the product and order IDs are final so the
			// Runnable can capture them.
			BSNativeInterface.activity.runOnUiThread(new Runnable() {
			    public void run() {
			    	_mmPay.setCurrentProductID(pProductID);
			    	_mmPay.doPay(pOrderID, pProductID);
			    }
			});
		}
		else {
			AlipayPayer.ProductInfo prod = new AlipayPayer.ProductInfo();
			prod.product = pProductID;
			Resources appR = BSNativeInterface.activity.getResources();
			// Looks up the app_name string resource by name at runtime, using the activity's
			// package.
			CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string", BSNativeInterface.activity.getPackageName()));
			// The subject joins the app name, product ID and UMENG_CHANNEL meta-data value with
			// underscores.
			prod.subject = txt + "_" + pProductID + "_" + BSNativeInterface.GetMetaData(BSNativeInterface.activity, "UMENG_CHANNEL");
			prod.body = pProductID;
			// Total is unit price times amount, as a string: price 6 and amount 3 give "18".
			prod.price = "" + pPrice*pAmount;
			_alipay.pay(prod);
		}
	}

	@Override
	public void enterAppBBS() {
	}

	@Override
	public void enterForeground() {
	}

	@Override
	public void quitGame() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
