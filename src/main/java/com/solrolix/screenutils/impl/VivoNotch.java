/*
 * Handles the VIVO device family. Presence comes from a reflective feature check with the
 * VIVO_NOTCH bit, while the size is a fixed value converted from dp to pixels for the activity's
 * density. isNotchEnabled only repeats hasNotch.
 */
package com.solrolix.screenutils.impl;

import android.app.Activity;
import android.util.Log;

import com.solrolix.screenutils.core.INotch;
import com.solrolix.screenutils.core.NotchType;
import com.solrolix.screenutils.utils.ScreenUtil;

import java.lang.reflect.Method;

public class VivoNotch implements INotch {
    static final String TAG = "VivoNotch";

    static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    /**
     * Defined alongside VIVO_NOTCH, but not passed to the feature check.
     */
    static final int VIVO_FILLET = 0x00000008;//是否有圆角

    public static boolean hasNotch(Activity activity) {
        boolean ret = false;

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is called statically with the VIVO_NOTCH code, and its boolean is
            // the result. Every failure leaves false.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    @Override
    public int[] getNotchSize(Activity activity) {
        // 获取刘海尺寸：width*height
        //代码写死
        return new int[]{ScreenUtil.dp2px(activity, 100.0F), ScreenUtil.dp2px(activity, 27.0F)};
    }

    @Override
    public NotchType getNotchType() {
        return NotchType.VIVO;

    }

    public boolean isNotchEnabled(Activity activity){
        return hasNotch(activity);
    }
}
