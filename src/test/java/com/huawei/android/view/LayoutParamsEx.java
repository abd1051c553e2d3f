package com.huawei.android.view;

import android.view.WindowManager;

/**
 * Test stand-in for HW firmware's LayoutParamsEx: its hw flags are kept in the params'
 * privateFlags, which copyFrom carries to the window as the firmware carries hwFlags.
 */
public class LayoutParamsEx {
    private final WindowManager.LayoutParams params;

    public LayoutParamsEx(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void addHwFlags(int flags) {
        params.privateFlags |= flags;
    }

    public void clearHwFlags(int flags) {
        params.privateFlags &= ~flags;
    }
}
