/*
 * Handles the SAMSUNG device family. Presence is taken from a framework string resource describing
 * the built-in cutout, and size comes from reflective calls through WindowInsets to the first
 * DisplayCutout bounding rect. isNotchEnabled only repeats hasNotch.
 */
package com.solrolix.screenutils.impl;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowInsets;

import com.solrolix.screenutils.core.INotch;
import com.solrolix.screenutils.core.NotchType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class SamsungNotch implements INotch {
    static final String TAG = "SamsungNotch";

    public static boolean hasNotch(Activity activity) {
        //三星刘海屏
        boolean hasNotchSamsung = false;
        try {
            String configNotch = "";

            Resources resources = activity.getResources();
            // A missing resource makes getIdentifier return 0, leaving configNotch empty and the
            // result false.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            if (resourceId > 0) {
                configNotch = resources.getString(resourceId);
            }
            // Any non-empty configuration string counts as a notch; its contents are not parsed.
            hasNotchSamsung = configNotch != null && !TextUtils.isEmpty(configNotch);

        }catch(Exception e){
            Log.e(TAG, "hasNotchSamsung Exception");
        }
        finally {

            return hasNotchSamsung;
        }
    }
    @Override
    public int[] getNotchSize(Activity activity) {
        //三星的获取方法
        int[] ret = new int[]{0, 0};
        try {
            // The insets come from a newly created WindowInsets instance, not from the activity's
            // window, so the activity is not used in this method.
            Object windowInsets = Class.forName("android.view.WindowInsets").newInstance();
            Object displayCutout = WindowInsets.class.getDeclaredMethod("getDisplayCutout").invoke(windowInsets);
            List<Rect> boundingRects = new ArrayList<>();
            // Copies the rects into a local list before reading. If the cutout is null, the call
            // throws, and the finally block still returns {0,0}.
            boundingRects.addAll((List<Rect>) displayCutout.getClass().getDeclaredMethod("getBoundingRects").invoke(displayCutout));
            if (boundingRects.size() != 0) {
                Rect rect = boundingRects.get(0);
                int[] imageSize = new int[]{0, 0};
                imageSize[0] = rect.width();
                imageSize[1] = rect.height();
                ret = imageSize;
            }

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException");
        }
        finally{
            // Returning from finally discards any exception, caught or not, so the result is
            // always {0,0} or the first rect's width and height.
            return ret;
        }


    }

    @Override
    public NotchType getNotchType() {
        return NotchType.SAMSUNG;

    }

    public boolean isNotchEnabled(Activity activity){
        return hasNotch(activity);
    }
}
