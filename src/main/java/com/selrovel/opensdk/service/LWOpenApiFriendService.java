/*
 * Declares three friend queries, each failing with ServiceException. Recent sessions come with
 * each user's uploaded data. The two paged lists carry only id and nick.
 */
package com.selrovel.opensdk.service;

import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.UserGameInfo;
import com.selrovel.opensdk.model.UserInfo;

import java.util.List;

/**
 * 朋友服务
 */
public interface LWOpenApiFriendService {

    List<UserGameInfo> requestRecentSessionList() throws ServiceException;

    List<UserInfo> requestFriendList(int offset, int size) throws ServiceException;

    List<UserInfo> requestNonGameFriendList(int offset, int size) throws ServiceException;
}
