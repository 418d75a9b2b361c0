/*
 * The modes the app can run in, of which App.getAppMode always returns FULL.
 */
package com.peltemex.callrecorder.repository.models;

public enum AppMode {
    FULL, WHATSAPP, TELEGRAM, SKYPE, ZOOM, REDMI, OPPO
}
