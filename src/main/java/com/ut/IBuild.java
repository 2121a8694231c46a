package com.ut;

/**
 * Build information of the optional class com.ut.Build, which UTContext loads by name.
 */
public interface IBuild {
    String getBuildInfo();
}
