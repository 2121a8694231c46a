package com.selrovel.opensdk.model;

/**
 * One value of a ranking key, e.g. key "score" and value 120.
 */
public class Rank {
    public String key;
    public long value;
}
