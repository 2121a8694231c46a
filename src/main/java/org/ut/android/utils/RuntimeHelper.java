package org.ut.android.utils;

/**
 * Runtime helper of the engine. Nothing calls into it yet.
 */
public class RuntimeHelper {
}
