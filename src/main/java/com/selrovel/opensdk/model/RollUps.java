package com.selrovel.opensdk.model;

/**
 * How a user's uploaded values for a key become the one value that is ranked: the best, the sum,
 * or the last one.
 */
public enum RollUps {
    MAX, SUM, LAST
}
