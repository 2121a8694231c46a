/*
 * Uploads game scores, reads friend rankings and the user's own ranks, sends and lists rank
 * notices and reports a game start to the server. Every method follows one shape: put its
 * arguments into a string map, call doGet or doPost, parse the reply with org.json, and let
 * checkResponse decide between mapping the "value" field with fastjson and throwing a
 * ServiceException. The bare JSONObject name here is fastjson, so org.json is always written out
 * in full; swapping them would change both the parser and the exception type that the catch blocks
 * see.
 */
package com.selrovel.opensdk.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.GameRank;
import com.selrovel.opensdk.model.Notice;
import com.selrovel.opensdk.model.Rank;
import com.selrovel.opensdk.model.RankList;
import com.selrovel.opensdk.model.RollUps;
import com.selrovel.opensdk.net.BaseService;
import com.selrovel.opensdk.service.LWOpenApiGameService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LWOpenApiGameServiceImpl extends BaseService implements
		LWOpenApiGameService {

	@Override
	public GameRank upLoadValue(ArrayList<Rank> ranks,
			String userExtra) throws ServiceException {
		String key = "upLoadValue";

		GameRank gamerank = null;
		Map<String, String> parame = new HashMap<String, String>();
		// The whole rank list is serialized to one JSON string and sent as a single "ranks" value;
		// userExtra goes in as given, and a null userExtra is stored in the HashMap as null.
		String ranksstring = JSONObject.toJSONString(ranks);
		parame.put("ranks", ranksstring);
		parame.put("user_data", userExtra);
		ut(key, START, parame.toString());

		try {
			org.json.JSONObject jo = new org.json.JSONObject(doPost("/gamecenter/grade/add", parame));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				// A passing reply without "value" is accepted and the method returns null, unlike
				// requestRankList, where a missing value ends in the 900002 exception.
				if(jo.has("value")){
					ut(key, SUCCESS);
					// fastjson parse errors are its own runtime exception type, not org.json's
					// JSONException, so the handlers below do not catch them and they propagate
					// unchanged.
					gamerank = JSONObject.parseObject(jo.getString("value"), GameRank.class);
				} else {
					ut(key);
				}

			} else {
				ut(key, EXCEPTION, jo.toString());
				throw new ServiceException(jo.getString("error"), jo.getString("error_description"));
			}
		} catch (JSONException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}

		return gamerank;

	}

	@Override
	public RankList requestRankList(String key, RollUps rollUp, int offset,
			int size) throws ServiceException{
		String log_key = "requestRankList";

		RankList rankList = null;
		Map<String, String> parame = new HashMap<String, String>();
		parame.put("key", key);
		// rollUp must not be null, because toString is called on it before any request is made;
		// its string form is what the server receives.
		parame.put("rollUp", rollUp.toString());
		parame.put("offset", String.valueOf(offset));
		parame.put("size", String.valueOf(size));
		ut(log_key, START, parame.toString());

		try {
			org.json.JSONObject jo = new org.json.JSONObject(doGet("/gamecenter/friend_rank/list", parame));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				rankList = JSONObject.parseObject(jo.getString("value"), RankList.class);
			} else {
				ut(log_key, EXCEPTION, jo.toString());
				throw new ServiceException(jo.getString("error"), jo.getString("error_description"));
			}
			ut(log_key, SUCCESS);
		} catch (JSONException e) {
			ut(log_key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(log_key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}

		return rankList;
	}

	@Override
	public GameRank requestSelfGameInfo(ArrayList<Rank> param) throws ServiceException{
		String key = "requestSelfGameInfo";

		GameRank gameRank = null;

		// param must not be null, since its toString runs before the request is built.
		ut(key, START, param.toString());
		HashMap<String, String> parame = new HashMap<String, String>();
		String ranksstring = JSONObject.toJSONString(param);
		parame.put("ranks", ranksstring);
		try {
			// Unlike upLoadValue, the serialized ranks are sent through doGet rather than doPost.
			org.json.JSONObject jo = new org.json.JSONObject(doGet("/gamecenter/grade/get", parame));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				if(jo.has("value")){
					String rankstr = jo.getString("value");
					gameRank = JSONObject.parseObject(rankstr, GameRank.class);
					ut(key, SUCCESS);
				}else {
					ut(key, SUCCESS);
				}
			} else {
				ut(key, EXCEPTION, jo.toString());
				throw new ServiceException(jo.getString("error"), jo.getString("error_description"));
			}
		} catch (JSONException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}

		return gameRank;

	}

	@Override
	public boolean sendNoticeToUser(String receiveid, String gameinfo) throws ServiceException {
		String key = "sendNoticeToUser";

		HashMap<String, String> parame = new HashMap<String, String>();
		parame.put("receiver_id", receiveid);
		parame.put("game_info", gameinfo);

		ut(key, START, parame.toString());
		boolean checkPass = false;
		try {
			org.json.JSONObject jo = new org.json.JSONObject(doPost("/gamecenter/notice/send", parame));
			// The result is checkResponse's verdict alone: a reply that fails the check returns
			// false instead of throwing, and no error fields are read.
			checkPass = checkResponse(jo);
			ut(key, SUCCESS);
		} catch (JSONException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}


		return checkPass;
	}

	@Override
	public List<Notice> requestNoticeList() throws ServiceException {
		String key = "requestNoticeList";

		List<Notice> noticelist = null;
		ut(key, START);

		try {
			org.json.JSONObject jo = new org.json.JSONObject(doGet("/gamecenter/notice/list", null));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				// An empty JSON array in "value" gives an empty list; a missing "value" throws
				// JSONException and ends as 900002.
				noticelist = JSONObject.parseArray(jo.getString("value"), Notice.class);
			} else {
				ut(key, EXCEPTION, "error_description");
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

		return noticelist;
	}

	@Override
	public List<Notice> requestHistoryNoticeList(String type, int offset,
			int size) throws ServiceException{
		String key = "requestHistoryNoticeList";

		List<Notice> noticelist = null;
		HashMap<String, String> parame = new HashMap<String, String>();
		// type is passed through unchecked, and offset and size become decimal strings; for
		// example, offset 0 and size 20 are sent as "0" and "20".
		parame.put("type", type);
		parame.put("offset", String.valueOf(offset));
		parame.put("size", String.valueOf(size));
		ut(key, START, parame.toString());

		try {
			org.json.JSONObject jo = new org.json.JSONObject(doGet("/gamecenter/notice_history/list", parame));
			boolean checkPass = checkResponse(jo);
			if(checkPass) {
				noticelist = JSONObject.parseArray(jo.getString("value"), Notice.class);
			} else {
				ut(key, EXCEPTION, "error_description");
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

		return noticelist;
	}

	@Override
	public boolean startGame() throws ServiceException{
		String key = "startGame";

		boolean checkPass = false;
		ut(key, START);

		try {
			// A null parameter map is passed, so the post carries no fields of its own. As in
			// sendNoticeToUser, the result is the checkResponse verdict and a failing reply is
			// never turned into a thrown server error.
			org.json.JSONObject jo = new org.json.JSONObject(doPost("/gamecenter/game/start", null));
			checkPass = checkResponse(jo);
			ut(key, SUCCESS);
		} catch (JSONException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(key, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}

		return checkPass;
	}

}
