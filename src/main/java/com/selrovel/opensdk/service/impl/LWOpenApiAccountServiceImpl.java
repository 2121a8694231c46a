/*
 * Fetches the current user's game profile from the server and opens account or event pages through
 * Android view intents. requestAccountInfo calls doGet, parses the reply with org.json and asks
 * checkResponse whether it passed; only then is the "value" field mapped with fastjson. The two
 * open methods make no network call and report only whether the intent launched.
 */
package com.selrovel.opensdk.service.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.UserGameInfo;
import com.selrovel.opensdk.net.BaseService;
import com.selrovel.opensdk.service.LWOpenApiAccountService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LWOpenApiAccountServiceImpl extends BaseService implements
		LWOpenApiAccountService {

	@Override
	public UserGameInfo requestAccountInfo() throws ServiceException{
		String key = "requestAccountInfo";
		ut(key, START);
		UserGameInfo userinfo = null;
		try {
			String response = doGet("/user/self/get", null);
			JSONObject jo = new JSONObject(response);
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				// A passing reply with no "value" key makes getString throw JSONException, which
				// becomes the generic 900002 ServiceException below instead of a null result.
				userinfo = com.alibaba.fastjson.JSONObject.parseObject(jo.getString("value"), UserGameInfo.class);
			} else {
				ut(key, EXCEPTION, jo.toString());
				throw new ServiceException(jo.getString("error"), jo.getString("error_description"));
			}
			ut(key, SUCCESS);
		} catch (JSONException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}

		return userinfo;
	}

	@Override
	public boolean openLWPubAccount(Context context, String accountId) {
		boolean result = false;
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("http://api.selrovel.com/pp/qr/"+accountId));
			intent.setAction("android.intent.action.VIEW");
			// Any failure, such as no app able to handle the view intent, is swallowed, so true
			// means only that startActivity returned without throwing.
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean openLWEvent(Context context, String eventId) {
		boolean result = false;
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("http://www.selrovel.com/event/"+eventId));
			intent.setAction("android.intent.action.VIEW");
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
