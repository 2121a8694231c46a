package com.ut.module.storage;

/**
 * The runtime's data store. Nothing reads from or writes to it yet.
 */
public class DataStore {
}
