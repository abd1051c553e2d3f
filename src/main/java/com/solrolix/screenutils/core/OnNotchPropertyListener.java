package com.solrolix.screenutils.core;

/**
 * Unity implements this to receive the notch state that ScreenUtil reads on the UI thread.
 */
public interface OnNotchPropertyListener {
    void OnNotchProperty(NotchProperty notchProperty);
}
