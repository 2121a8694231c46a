/*
 * Receives the messaging SDK's callback intent and passes it to the shared API object in
 * BSNativeInterface. Since the activity is its own event handler, the SDK calls back onReq or
 * onResp. Both end by calling finish(), and onResp also reports the share result to native code.
 */
package com.lanbero.wordguess.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.dorvevia.BSNativeInterface;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BSNativeInterface.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("cocos2d-x debug info", "[WXEntryActivity]on req");
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("cocos2d-x debug info", "[WXEntryActivity]on resp");
		switch(resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			//分享成功
			onCommShareSuccess();
			break;
		// -4 and every other code but ERR_OK (a cancelled or failed send) report a failed share.
		case -4:
		default:
			//分享失败
			onCommShareFail();
			break;
		}
		
		finish();
	}
	
	/**
	 * These have no Java body, so their native implementation must already be loaded when a
	 * response arrives, or the call throws UnsatisfiedLinkError.
	 */
	private static native void onCommShareSuccess();
	private static native void onCommShareFail();
}
