package com.selrovel.opensdk.model;

import java.util.List;

/**
 * The users ranked for one key, best first.
 */
public class RankList {
    public String key;
    public List<GameRank> ranks;
}
