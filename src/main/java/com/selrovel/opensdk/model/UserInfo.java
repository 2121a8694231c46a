/*
 * Holds a user's id and nickname, with no game data.
 */
package com.selrovel.opensdk.model;

public class UserInfo {
    public String userId;
    public String nick;
}
