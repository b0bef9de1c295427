package org.cocos2dx.utils;

/**
 * Stand-in for the cocos2d-x utility class: only isEmpty, which the project calls.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
