/*
 * Starts the login flow by launching a signed intent for a result, turns a returned intent into a
 * status code, and drops the stored authorization. authRequest reads the oauthStatus and token
 * extras; on success it hands the token to LWAuthManager for verification and storage.
 */
package com.selrovel.opensdk.service.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selrovel.opensdk.auth.AbstractLWAuthInfo;
import com.selrovel.opensdk.auth.LWAuthManager;
import com.selrovel.opensdk.net.BaseService;
import com.selrovel.opensdk.service.LWOpenApiOAuthService;
import com.selrovel.opensdk.utils.GMStringUtil;

public class LWOpenApiOAuthServiceImpl extends BaseService implements LWOpenApiOAuthService {

	private final String OAUTH_STATUS = "oauthStatus";

	private final String OAUTH_SUCCESS = "success";

	private final String OAUTH_CANCELED = "canceled";

	@Override
	public void auth(final Activity context, final int requestCode, final int unlogincode) {
		ut("auth", String.valueOf(unlogincode));
		AbstractLWAuthInfo info = LWAuthManager.getInstance().getAuthInfo();

		long timestamp = System.currentTimeMillis();
		// The plain text is the client ID, client secret and millisecond timestamp joined with no
		// separator; for example, ID 7, secret "k" and time 1000 give "7k1000". The same timestamp
		// is sent as the "t" extra alongside the MD5 sign.
		String plainText = new StringBuilder(String.valueOf(info.getClientID())).append(info.getClientSecret()).append(timestamp).toString();
		String sign = GMStringUtil.MD5(plainText);
		Intent intent = new Intent();
		intent.putExtra("client_id", info.getClientID());
		intent.putExtra("t", String.valueOf(timestamp));
		intent.putExtra("sign", sign);
		intent.putExtra("result_code", unlogincode);
		intent.putExtra("SDK_VERSION", "1.1");
		intent.setAction("com.selrovel.com.game.oauth");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// 跳转到来往处理
		Uri data = Uri.parse("oauth://www.selrovel.com/game/oauth");
		intent.setData(data);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void removeAuth() {
		ut("removeAuth");
		LWAuthManager.getInstance().removeAuth();
	}

	@Override
	public int authRequest(Intent intent) {
		try {
			String status = intent.getStringExtra(OAUTH_STATUS);
			String newToken = intent.getStringExtra("token");
			//授权状态：1 成功，2 未完成或取消，0 失败
			if (OAUTH_SUCCESS.equals(status)) {
				// A success status with an empty token, or with one that fails verification,
				// returns 2 rather than 0. A null or unknown status returns 0, as does any
				// exception, such as one from a null intent.
				if (!TextUtils.isEmpty(newToken)
						&& LWAuthManager.getInstance().verifyAndSaveAuthInfo(
								newToken)) {
					return 1;
				}
				return 2;
			} else if (OAUTH_CANCELED.equals(status)) {
				return 2;
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
