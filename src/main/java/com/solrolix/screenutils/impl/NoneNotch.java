package com.solrolix.screenutils.impl;

import com.solrolix.screenutils.core.INotch;

/**
 * A screen without a notch: INotch's defaults, size {0,0}, type NONE and never enabled.
 */
public class NoneNotch implements INotch {
}
