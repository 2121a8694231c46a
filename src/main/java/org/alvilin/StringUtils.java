/*
 * Tests whether a string is null or has zero length.
 */
package org.alvilin;

/**
 * 字符串工具类
 * 
 */

public class StringUtils
{
    /**
     * 是否为空
     */
    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.length() <= 0;
    }

}
