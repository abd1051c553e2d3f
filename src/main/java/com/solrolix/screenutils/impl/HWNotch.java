/*
 * Handles the HW device family, where notch data and control are reached by reflection on vendor
 * classes loaded by name. Reading the notch goes through a static utility class. Turning it on or
 * off wraps the window's LayoutParams in a vendor extension object, then adds or clears
 * FLAG_NOTCH_SUPPORT in its hwFlags. isNotchEnabled combines three checks in order: the hardware
 * has a notch, the system setting allows it, and the window's hwFlags carry the bit. On devices
 * without these classes, every reflective step logs and falls back to false, {0,0} or no change.
 */
package com.solrolix.screenutils.impl;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.solrolix.screenutils.core.INotch;
import com.solrolix.screenutils.core.NotchType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HWNotch implements INotch {
    static final String TAG = "HWNotch";

    /**
     * The single bit that enableNotch sets and disableNotch clears, and that isAppNotchEnable
     * tests within hwFlags.
     */
    public static final int FLAG_NOTCH_SUPPORT = 65536;

    public static boolean hasNotch(Activity activity) {
        boolean ret = false;

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The method takes no arguments and is static, so the class object passed to invoke as
            // receiver is ignored.
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } finally {
            // Returning from finally discards any exception still in flight, so this method never
            // throws and gives false on every failure.
            return ret;
        }
    }

    @Override
    public int[] getNotchSize(Activity activity) {
        int[] ret = new int[]{0, 0};
        //  获取刘海尺寸：width、height
        //  int[0]值为刘海宽度 int[1]值为刘海高度
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The vendor call's int array replaces the {0,0} default, with width at index 0 and
            // height at index 1 as INotch expects. If the call fails, {0,0} is kept.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        }catch(ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        }catch(NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        }catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        }finally {
            return ret;
        }
    }

    @Override
    public NotchType getNotchType(){
        return NotchType.HW;
    }

    public boolean isNotchEnabled(Activity activity){
        // Evaluation short-circuits left to right, so the settings lookup and the reflective flag
        // read run only on hardware that reports a notch.
        return hasNotch(activity) && isSettingNotchEnable(activity) && isAppNotchEnable(activity);
    }

    public void setNotchEnabled(Activity activity, boolean enable) {
        if(enable) {
            enableNotch(activity);
        } else {
            disableNotch(activity);
        }

    }

    /**
     * hwFlags exists only in HW LayoutParams. If reading it fails, flagsRead stays false and
     * the result is false, so flagsRead only marks that the read worked.
     */
    private boolean isAppNotchEnable(final Activity activity) {
        //应用是否使用了刘海区域
        boolean result = false;
        try {
            boolean flagsRead;
            int flags = 0;
            try {
                final Window window = activity.getWindow();
                final Field attrFields = window.getAttributes().getClass()
                        .getField("hwFlags");
                attrFields.setAccessible(true);
                // The field is read from a fresh getAttributes result, which is the same window
                // attributes that enableNotch modifies.
                flags = (int) attrFields.get(window.getAttributes());
                flagsRead = true;
            } catch (Exception e) {
                flagsRead = false;
                Log.i(TAG, ("huawei " + e.getMessage()));
            }

            if (flagsRead) {
                // The bit must be set exactly. Example: flags 0x10001 passes, 0x00001 fails.
                result = (flags & FLAG_NOTCH_SUPPORT) == FLAG_NOTCH_SUPPORT;
            }
        }finally {
            return result;
        }
    }

    ////设置是否使用刘海屏的flag。在设置中心有是否结果刘海屏的设置。
    public static boolean isSettingNotchEnable(Activity activity) {
        // The default 0 applies when the key is missing, so a device that never stored the setting
        // counts as allowing the notch.
        int ret = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status",
                0);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    //启用刘海屏区域显示
    protected void enableNotch(final Activity activity) {
        if(activity != null) {
            // Wraps the live attributes object, so the flag added through the wrapper lands on the
            // window's own LayoutParams.
            Object[] obj = new Object[] { activity.getWindow().getAttributes() };
            try {
                Class<?> aClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor<?> constructor = aClass.getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsExObj = constructor.newInstance(obj);

                Method method = aClass.getMethod("addHwFlags", int.class);

                method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                // Passing the modified attributes back is what makes the window apply the new
                // hwFlags.
                activity.getWindow().setAttributes(activity.getWindow().getAttributes());
            } catch (ClassNotFoundException e) {
                Log.e(TAG,  "hw add notch screen flag api error");
            } catch (NoSuchMethodException e) {
                Log.e(TAG,  "hw add notch screen flag api error");
            } catch (IllegalAccessException e) {
                Log.e(TAG,  "hw add notch screen flag api error");
            } catch (InvocationTargetException e) {
                Log.e(TAG,  "hw add notch screen flag api error");
            } catch (Exception e) {
                Log.e(TAG,  "other Exception");
            }
        }
    }

    //禁用刘海屏区域显示
    protected void disableNotch(final Activity activity) {
        if(activity != null) {
            // Mirrors enableNotch, except that clearHwFlags removes the bit instead of adding it.
            Object[] obj = new Object[] { activity.getWindow().getAttributes() };
            try {
                Class<?> aClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor<?> constructor = aClass.getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsExObj = constructor.newInstance(obj);

                Method method = aClass.getMethod("clearHwFlags", int.class);

                method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                activity.getWindow().setAttributes(activity.getWindow().getAttributes());
            } catch (ClassNotFoundException e) {
                Log.e(TAG,  "hw clear notch screen flag api error");
            } catch (NoSuchMethodException e) {
                Log.e(TAG,  "hw clear notch screen flag api error");
            } catch (IllegalAccessException e) {
                Log.e(TAG,  "hw clear notch screen flag api error");
            } catch (InvocationTargetException e) {
                Log.e(TAG,  "hw clear notch screen flag api error");
            } catch (Exception e) {
                Log.e(TAG,  "other Exception");
            }
        }
    }
}
