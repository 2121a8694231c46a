/*
 * Declares one send method for each audience a Share can target (feed, friend or session), each
 * returning a boolean and failing with ServiceException.
 */
package com.selrovel.opensdk.service;

import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.Share;

/**
 * 分享服务
 */
public interface LWOpenApiShareService {

    boolean shareMessageToFeed(Share vo) throws ServiceException;

    boolean shareMessageToFriend(Share vo) throws ServiceException;

    boolean shareMessageToSession(Share vo) throws ServiceException;
}
