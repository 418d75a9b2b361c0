/*
 * An immutable row that carries a date already formatted as a String.
 */
package com.peltemex.callrecorder.repository.models;

/**
 * A date header row in the recordings list.
 */
public class HeaderItem {

    private final String date;

    public HeaderItem(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
