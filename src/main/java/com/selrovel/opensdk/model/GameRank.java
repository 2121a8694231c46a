package com.selrovel.opensdk.model;

import java.util.List;

/**
 * A user's values for the ranking keys asked for, with the data the user uploaded last.
 */
public class GameRank {
    public String userId;
    public String nick;
    public String userData;
    public List<Rank> ranks;
}
