/*
 * Loads the user's recent contacts, friends and non-game friends from the server as lists of
 * fastjson-mapped models. Each method builds its paging parameters, calls doGet on its own path,
 * and maps the "value" array only when checkResponse passes. A failing reply becomes a
 * ServiceException carrying the server's error and error_description, while parse and I/O errors
 * all become the same 900002 exception. The methods share no state and can be called in any order.
 */
package com.selrovel.opensdk.service.impl;

import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.UserGameInfo;
import com.selrovel.opensdk.model.UserInfo;
import com.selrovel.opensdk.net.BaseService;
import com.selrovel.opensdk.service.LWOpenApiFriendService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LWOpenApiFriendServiceImpl extends BaseService implements
		LWOpenApiFriendService {

	@Override
	public List<UserGameInfo> requestRecentSessionList() throws ServiceException {
		String key = "requestRecentSessionList";

		List<UserGameInfo> sessionlist = null;
		ut(key, START);
		try {
			// No query parameters are sent here, unlike the paged calls below.
			JSONObject jo = new JSONObject(doGet("/relation/recently/list", null));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				sessionlist = com.alibaba.fastjson.JSONObject.parseArray(jo.getString("value"), UserGameInfo.class);
			} else {
				ut(key, EXCEPTION, jo.toString());
				// This ServiceException is thrown inside the try but is neither a JSONException
				// nor an IOException, so it reaches the caller unchanged. If "error" or
				// "error_description" is missing, getString throws JSONException instead, and the
				// caller sees 900002.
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

		return sessionlist;
	}

	@Override
	public List<UserInfo> requestFriendList(int offset, int size) throws ServiceException {
		String key = "requestFriendList";

		List<UserInfo> userlist = null;
		HashMap<String, String> parame = new HashMap<String, String>();
		// offset and size are sent as decimal strings with no range check, so zero or negative
		// values reach the server as given; for example, offset 20 and size 10 become "20" and
		// "10".
		parame.put("offset", String.valueOf(offset));
		parame.put("size", String.valueOf(size));
		ut(key, START, parame.toString());

		try {
			JSONObject jo = new JSONObject(doGet("/relation/friend/list", parame));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				userlist = com.alibaba.fastjson.JSONObject.parseArray(jo.getString("value"), UserInfo.class);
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

		return userlist;
	}

	@Override
	public List<UserInfo> requestNonGameFriendList(int offset, int size) throws ServiceException {
		String key = "requestNonGameFriendList";

		List<UserInfo> userlist = null;
		HashMap<String, String> parame = new HashMap<String, String>();
		parame.put("offset", String.valueOf(offset));
		parame.put("size", String.valueOf(size));
		ut(key, START, parame.toString());
		try {
			// Same flow as requestFriendList, differing only in the path and so in which users
			// come back.
			JSONObject jo = new JSONObject(doGet("/gamecenter/non_game/list", parame));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				userlist = com.alibaba.fastjson.JSONObject.parseArray(jo.getString("value"), UserInfo.class);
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

		return userlist;
	}
}
