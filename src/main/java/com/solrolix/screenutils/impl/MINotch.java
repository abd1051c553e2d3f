/*
 * Handles the MI device family through system properties, settings, framework dimension resources
 * and reflective window-flag calls. hasNotch reads a system property, and the width and height
 * come from named dimen resources in the android package. Turning the notch on or off calls a
 * hidden Window method with NOTCH_FLAG. isNotchEnabled requires a notch, a setting that has not
 * turned the area off, and all bits of NOTCH_FLAG present in the window's extraFlags.
 */
package com.solrolix.screenutils.impl;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.solrolix.screenutils.core.INotch;
import com.solrolix.screenutils.core.NotchType;
import com.solrolix.screenutils.utils.SystemProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MINotch implements INotch {
    static final String TAG = "MINotch";

    /**
     * Three bits that are always added, cleared and tested as one group.
     */
    static int NOTCH_FLAG = 0x00000100 | 0x00000200 | 0x00000400;//0x700

    private void enableNotch(final Activity activity) {
        if(activity != null) {
            try {
                // Looked up on Window itself. If the method does not exist, the exception is
                // logged and the window is left unchanged.
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(activity.getWindow(), NOTCH_FLAG);
            } catch (Exception e) {
                Log.i(TAG, "xiaomi addExtraFlags not found.");
            }
        }
    }

    private void disableNotch(final Activity activity) {
        if(activity != null) {
            try {
                Method method = Window.class.getMethod("clearExtraFlags", int.class);
                method.invoke(activity.getWindow(), NOTCH_FLAG);
            } catch (Exception e) {
                Log.i(TAG, "xiaomi clearExtraFlags not found.");
            }
        }
    }

    /**
     * Only a property value of exactly 1 counts, and the default 0 means "no notch" when the
     * property is absent.
     */
    public static boolean hasNotch(final Activity activity) {
        //是否有刘海屏
        return SystemProperties.getInt("ro.miui.notch", 0) == 1;
    }

    /**
     * force_black equal to 1 means the user hides the notch area; 0, or unset, counts as enabled.
     */
    public static boolean isSettingNotchEnable(final Activity activity) {
        // 获取设置中心，是否开启了刘海屏模式
        return 0 == Settings.Global.getInt(activity.getContentResolver(), "force_black", 0);
    }
    private boolean isSoftAppNotchEnable(final Activity activity) {
        //检测app是否使用刘海屏的zone区域。
        boolean result = false;
        try {
            final Field attrFields = activity.getWindow().getAttributes().getClass()
                    .getField("extraFlags");
            attrFields.setAccessible(true);
            final int flags = (int) attrFields.get(activity.getWindow().getAttributes());

            // All three bits must be present. Example: flags 0x300 gives false, 0x700 gives true.
            result = (flags & NOTCH_FLAG) == NOTCH_FLAG;
        } catch (NoSuchFieldException e) {
            // Only a missing field or access denial is caught here; any other exception propagates
            // to isNotchEnabled.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public int getNotchWidth(Activity activity) {
        // getIdentifier returns 0 when no such resource exists, so a device without it reports
        // width 0.
        int resourceId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public int getNotchHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public int[] getNotchSize(Activity activity) {
        // Built from the two resource lookups, so it matches getNotchWidth and getNotchHeight for
        // the same activity.
        return new int[]{ getNotchWidth(activity), getNotchHeight(activity) };
    }

    @Override
    public NotchType getNotchType(){return NotchType.MI;}

    public boolean isNotchEnabled(Activity activity){
        return hasNotch(activity) && isSettingNotchEnable(activity) && isSoftAppNotchEnable(activity);
    }

    public void setNotchEnabled(Activity activity, boolean enable) {
        if(enable) {
            enableNotch(activity);
        } else {
            disableNotch(activity);
        }
    }
}
