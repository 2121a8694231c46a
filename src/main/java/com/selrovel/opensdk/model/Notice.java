package com.selrovel.opensdk.model;

/**
 * Game info that one user sent to another, and when (epoch milliseconds).
 */
public class Notice {
    public String senderId;
    public String receiverId;
    public String gameInfo;
    public long time;
}
