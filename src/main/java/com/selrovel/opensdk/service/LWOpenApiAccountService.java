package com.selrovel.opensdk.service;

import android.content.Context;

import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.UserGameInfo;

/**
 * 用户账户服务
 */
public interface LWOpenApiAccountService {

    UserGameInfo requestAccountInfo() throws ServiceException;

    /**
     * Opens the public account's page; false when no app could open it.
     */
    boolean openLWPubAccount(Context context, String accountId);

    boolean openLWEvent(Context context, String eventId);
}
