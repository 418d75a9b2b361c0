/*
 * An immutable drawer row made of a type and a title. Types 1 and 2 are drawer rows, and AdItem
 * uses 3.
 */
package com.peltemex.callrecorder.repository.models;

/**
 * A drawer row: type 1 is a plain item, type 2 a switch.
 */
public class ActionItem {

    private final int type;
    private final String title;

    public ActionItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
