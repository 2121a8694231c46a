/*
 * Sends a Share object to one of three server endpoints: the feed, a friend or a conversation.
 * Each public method logs a start event and passes the object through uploadServeice. It then
 * serializes the object with fastjson into a single "message" form field, posts it, and returns
 * checkResponse on the parsed reply. uploadServeice uploads attached image bytes through the
 * upload service only when no URLs are cached for those bytes, then replaces the bytes with the
 * picture and thumbnail URLs. The URL cache is kept in the default SharedPreferences of the
 * context held by LWAuthManager.
 */
package com.selrovel.opensdk.service.impl;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.opensdk.auth.LWAuthManager;
import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.Share;
import com.selrovel.opensdk.net.BaseService;
import com.selrovel.opensdk.service.LWOpenApiShareService;
import com.selrovel.opensdk.service.LWOpenApiUploadService;
import com.selrovel.opensdk.utils.GMStringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 分享服务实现类
 */

public class LWOpenApiShareSeviceImpl extends BaseService implements LWOpenApiShareService{
	/**
	 * Upload service built in the constructor and used only by uploadServeice to turn image bytes
	 * into picture and thumbnail URLs.
	 */
	private LWOpenApiUploadService mOpenApiUploadService;
	
	public LWOpenApiShareSeviceImpl() {
		super();
		mOpenApiUploadService = new LWOpenApiUploadServiceImpl();
	}

	@Override
	public boolean shareMessageToFeed(Share vo) throws ServiceException {
		final String utKey = "shareMessageToFeed";
		// A ServiceException thrown during the upload is not caught here and reaches the caller
		// with its own code; only JSON parse and network failures are mapped to code 900002.
		try {
			ut(utKey, START, vo.toString());
			//上传图片服务
			vo = uploadServeice(vo);
			// Serialized after the upload so the JSON carries the picture and thumbnail URLs and
			// an empty image array instead of the raw bytes.
			String json = JSONObject.toJSONString(vo);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("message", json);
			org.json.JSONObject jo = new org.json.JSONObject(doPost("/share/post", params));
			ut(utKey, SUCCESS);
			return checkResponse(jo);
		} catch(JSONException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}
	}

	@Override
	public boolean shareMessageToFriend(Share vo) throws ServiceException {
		final String utKey = "shareMessageToFriend";
		try {
			ut(utKey, START, vo.toString());
			//上传图片服务
			vo = uploadServeice(vo);
			String json = JSONObject.toJSONString(vo);
			HashMap<String, String> params = new HashMap<String, String>();
            params.put("message", json);
			// Same flow as shareMessageToFeed, posted to the friend endpoint.
			org.json.JSONObject jo = new org.json.JSONObject(doPost("/share/message", params));
			ut(utKey, SUCCESS);
			return checkResponse(jo);
		} catch(JSONException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}
	}

	@Override
	public boolean shareMessageToSession(Share vo) throws ServiceException {
		final String utKey = "shareMessageToSession";
		ut(utKey, START,vo!=null?vo.toString():null);
		try {
			//上传图片服务
			vo = uploadServeice(vo);
			String json = JSONObject.toJSONString(vo);
			HashMap<String, String> params = new HashMap<String, String>();
            params.put("message", json);
			// Same flow again, posted to the conversation endpoint.
			org.json.JSONObject jo = new org.json.JSONObject(doPost("/share/conversation", params));
			// Logs the raw reply instead of a SUCCESS marker, unlike the other two share methods.
			ut(utKey, jo.toString());
			return checkResponse(jo);
		} catch(JSONException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (IOException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		}
	}
	
	/**
	 * Only a Share with non-null image data and a non-empty file name is uploaded; any other Share
	 * is returned with its fields unchanged.
	 */
	private Share uploadServeice(Share vo) throws ServiceException, JSONException {
		final String utKey = "uploadServeice";
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LWAuthManager.getInstance().mContext);
		if(vo.getImageData()!=null && !TextUtils.isEmpty(vo.getFileName())) {
			// Decoding as ISO-8859-1 maps each byte to exactly one char, so identical image bytes
			// always give the same string and the same MD5 cache key.
			String md5ImagePath = GMStringUtil.MD5(new String(vo.getImageData(), Charset.forName("ISO-8859-1")));
			String picture = sharedPreferences.getString(md5ImagePath, null);
			String thumbnail = sharedPreferences.getString(md5ImagePath + "_thumbnail", null);
			// The upload is skipped only when both URLs are cached; if either is missing the image
			// is uploaded again and both entries are overwritten.
			if (TextUtils.isEmpty(picture) || TextUtils.isEmpty(thumbnail)) {
				org.json.JSONObject uploadImage = mOpenApiUploadService.uploadImage(vo.getImageData(), vo.getFileName());
				if(uploadImage!=null) {
					// getJSONObject and getString throw JSONException when a field is absent, and
					// the share methods map that to code 900002.
					picture = uploadImage.getJSONObject("value").getString("picture");
					thumbnail = uploadImage.getJSONObject("value").getString("thumbnail");
					savePictureUrl(md5ImagePath ,picture, thumbnail);
				} else {
					// A null reply means the upload succeeded but returned no "value" object.
					throw new ServiceException("900002", "服务数据不完整");
				}
			}
			//保存地址
			vo.setPicture(picture);
			vo.setThumbnail(thumbnail);
			// Emptied so the serialized Share no longer holds the image bytes; vo is the caller's
			// own object, so the caller sees this change too.
			vo.setImageData(new byte[0]);
		}
		vo.getMediaData();
		ut(utKey, vo.toString());
		return vo;
	}
	
	private void savePictureUrl(String key,String picture, String thumbnail) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LWAuthManager.getInstance().mContext); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, picture); 
		editor.putString(key + "_thumbnail", thumbnail);
		// apply writes to disk asynchronously on API 9 and later; commit, the only option on older
		// versions, writes synchronously.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			 editor.apply();
		} else {
			editor.commit();
		}
	}
	
	
}
