package com.selrovel.opensdk.model;

/**
 * A user with the game data the user uploaded last.
 */
public class UserGameInfo {
    public String userId;
    public String nick;
    public String userData;
}
