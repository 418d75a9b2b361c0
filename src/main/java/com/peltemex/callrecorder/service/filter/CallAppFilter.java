/*
 * Describes one recorded call channel and maps a call app's package name to its row icon;
 * getIconRes scans the list from App.getCallAppFilters() and the first filter whose package
 * matches supplies the icon.
 */
package com.peltemex.callrecorder.service.filter;

import com.sparkling.infinixcallrecorder.R;
import com.peltemex.callrecorder.App;

/**
 * One channel whose calls are recorded: a call app by package name, or the manual channel.
 */
public class CallAppFilter {

    private final int source;
    private final String packageName;
    private final int iconRes;
    private final boolean anonymous;
    private final boolean manual;

    public CallAppFilter(int source, String packageName, int iconRes, boolean anonymous, boolean manual) {
        this.source = source;
        this.packageName = packageName;
        this.iconRes = iconRes;
        this.anonymous = anonymous;
        this.manual = manual;
    }

    /**
     * Compares with this filter's own name as the receiver, so a null argument gives false rather
     * than throwing.
     */
    public boolean matches(String packageName) {
        return this.packageName.equals(packageName);
    }

    public int getSource() {
        return source;
    }

    /**
     * True for apps whose calls name no caller.
     */
    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isManual() {
        return manual;
    }

    /**
     * A package name that no filter matches gets R.drawable.ic_app.
     */
    public static int getIconRes(String packageName) {
        for (CallAppFilter filter : App.getCallAppFilters()) {
            if (filter.matches(packageName)) {
                return filter.iconRes;
            }
        }
        return R.drawable.ic_app;
    }
}
