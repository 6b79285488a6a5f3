package com.cydetia.gztvvideo.common;

/**
 * What a view does when it gains and loses focus.
 */
public interface FocusAction {

    void onFocus();

    void onLoseFocus();
}
