package com.peltemex.callrecorder.base;

/**
 * This here is a generic view interface
 */
public interface BaseView {
}
