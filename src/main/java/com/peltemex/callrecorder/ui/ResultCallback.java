package com.peltemex.callrecorder.ui;

/**
 * Holder for a result of request code A, data B and extras C.
 */
public class ResultCallback<A, B, C> {
}
