/*
 * Uploads raw image bytes through doPostImage and returns the parsed JSON reply, whose "value"
 * object the share service reads for picture and thumbnail URLs.
 */
package com.selrovel.opensdk.service.impl;

import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.net.BaseService;
import com.selrovel.opensdk.service.LWOpenApiUploadService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传服务实现类
 */

public class LWOpenApiUploadServiceImpl extends BaseService implements LWOpenApiUploadService{

	public LWOpenApiUploadServiceImpl() {
		super();
	}

	@Override
	public JSONObject uploadImage(byte[] imageData, String fileName) throws ServiceException {
		final String utKey = "uploadImage";
		ut(utKey, START);
		JSONObject jo = null;
		try {
			jo = new JSONObject(doPostImage(imageData, fileName));
			if(checkResponse(jo)) {
				if (jo.has("value")) {
					ut(utKey, SUCCESS);
					return jo;
				} else {
					ut(utKey, SUCCESS);
					return null;
				}
			} else {
				ut(utKey, EXCEPTION, jo.toString());
				// The server's error and error_description become the exception's code and
				// message; if either field is missing, getString throws JSONException and the
				// generic 900002 error is raised instead.
				throw new ServiceException(jo.getString("error"), jo.getString("error_description"));
			}
		} catch(IOException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
		} catch (ServiceException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw e;
		} catch (JSONException e) {
			ut(utKey, EXCEPTION, e.toString());
			throw new ServiceException("900002", "服务数据不完整");
			
		}
	}

}
