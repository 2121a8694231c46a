package com.selrovel.opensdk.service;

import com.selrovel.opensdk.exception.ServiceException;

import org.json.JSONObject;

/**
 * 图片服务
 */
public interface LWOpenApiUploadService {

    /**
     * Uploads an image; the answer's value holds its "picture" and "thumbnail" URLs.
     */
    JSONObject uploadImage(byte[] imageData, String fileName) throws ServiceException;
}
