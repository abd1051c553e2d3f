/*
 * Defines the contract for querying and controlling a display notch, with defaults that report no
 * notch: type NONE, size {0,0}, disabled, and a setNotchEnabled that does nothing. getNotchWidth
 * and getNotchHeight read index 0 and 1 of getNotchSize, so an implementation that overrides only
 * getNotchSize gets both.
 */
package com.solrolix.screenutils.core;

import android.app.Activity;

public interface INotch {

    static boolean hasNotch(Activity activity) {
        return false;
    }

    default NotchType getNotchType() {
        return NotchType.NONE;
    }

    default int getNotchWidth(Activity activity) {
        return getNotchSize(activity)[0];
    }

    default int getNotchHeight(Activity activity) {
        return getNotchSize(activity)[1];
    }

    default int[] getNotchSize(Activity activity) {
        return new int[]{0,0};
    }

    default boolean isNotchEnabled(Activity activity) {
        return false;
    }

    default void setNotchEnabled(Activity activity, boolean enabled) {
    }
}
