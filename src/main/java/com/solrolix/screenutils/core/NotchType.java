package com.solrolix.screenutils.core;

/**
 * Which detection found the notch; NONE for a screen without one.
 */
public enum NotchType {
    NONE, ANDROID, HW, MI, OPPO, VIVO, SAMSUNG
}
