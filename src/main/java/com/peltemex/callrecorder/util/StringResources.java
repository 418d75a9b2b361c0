/*
 * Resolves a string resource through the application context, for code that has no Context of its
 * own.
 */
package com.peltemex.callrecorder.util;

import com.peltemex.callrecorder.App;

public class StringResources {

    public static String getString(int resId) {
        return App.getContext().getString(resId);
    }
}
