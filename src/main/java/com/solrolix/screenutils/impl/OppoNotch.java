/*
 * Handles the OPPO device family. Presence comes from a system feature flag, and size comes from a
 * system property holding two corner points, from which a width and height are computed.
 * isNotchEnabled only repeats hasNotch.
 */
package com.solrolix.screenutils.impl;

import android.app.Activity;
import android.util.Log;

import com.solrolix.screenutils.core.INotch;
import com.solrolix.screenutils.core.NotchType;
import com.solrolix.screenutils.utils.SystemProperties;

public class OppoNotch implements INotch {
    static final String TAG = "OppoNotch";

    public static boolean hasNotch( Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public int[] getNotchSize(Activity activity) {
        // Returned unchanged whenever the property is missing or cannot be parsed.
        int[] ret=new int[]{324,80};
        String notchBounds = SystemProperties.get("ro.oppo.screen.heteromorphism");
        try {
            if (notchBounds != null) {
                try {
                    // Expects "[x1,y1:x2,y2]"; the brackets are stripped and ":" splits the two
                    // corners. Example: "[100,0:420,80]" gives corners "100,0" and "420,80", so
                    // the size is {320,80}.
                    notchBounds = notchBounds.replace("[", "").replace("]", "");
                    String[] corners = notchBounds.split(":");
                    // Any other number of corners leaves the default in place. A malformed corner,
                    // such as one with a missing number, throws and is caught below.
                    if (corners.length == 2) {

                        // 获取刘海尺寸：width*height

                        String[] leftTopSize = corners[0].split(",");

                        String[] rightBottomSize = corners[1].split(",");

                        int[] point = new int[2];
                        point[0] = Integer.parseInt(leftTopSize[0]);
                        point[1] = Integer.parseInt(leftTopSize[1]);

                        int[] size = new int[2];
                        size[0] = Integer.parseInt(rightBottomSize[0]);
                        size[1] = Integer.parseInt(rightBottomSize[1]);

                        size[0] = size[0] - point[0];
                        size[1] = size[1] - point[1];

                        ret=size;
                    }

                } catch (Exception e) {
                    Log.e(TAG,"OPPO getNotchSize error");
                }
            }
        }finally {
            // Returning from finally also swallows anything thrown outside the inner try, so the
            // caller always gets an array.
            return ret;
        }

    }
    @Override
    public NotchType getNotchType(){
        return NotchType.OPPO;
    }

    public boolean isNotchEnabled(Activity activity){
        return hasNotch(activity);
    }
}
