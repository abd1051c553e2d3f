/*
 * Reads the notch from the platform DisplayCutout of the activity's decor view, and switches
 * cutout use through the window's layoutInDisplayCutoutMode. hasNotch and getNotchSize both walk
 * decor view, root insets, cutout and bounding rects, so both see nothing until the view is
 * attached. isNotchEnabled only repeats hasNotch. getNotchType does not report ANDROID by default:
 * it asks DeviceUtil for a vendor first.
 */
package com.solrolix.screenutils.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.solrolix.screenutils.core.INotch;
import com.solrolix.screenutils.core.NotchType;
import com.solrolix.screenutils.utils.DeviceUtil;

import java.util.List;

public class AndroidNotch implements INotch {
    static final String TAG = "AndroidNotch";

    /**
     * Before the decor view is attached getRootWindowInsets returns null, and no notch is
     * reported. DisplayCutout needs API 28 or later.
     */
    public static boolean hasNotch( Activity activity) {
        boolean ret = false;
        // Root insets exist only once the decor view is attached, so a null here ends the check
        // with false.
        WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout displayCutout = rootWindowInsets == null ? null : rootWindowInsets.getDisplayCutout();
        // At least one bounding rect is needed; a cutout object with an empty rect list still
        // counts as no notch.
        if (displayCutout != null &&
                displayCutout.getBoundingRects() != null &&
                displayCutout.getBoundingRects().size() !=0) {
            ret = true;
        }
        return ret;
    }

    @Override
    public int[] getNotchSize(Activity activity) {
        int[] imageSize = new int[]{0, 0};
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();

                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    // Only the first bounding rect is measured. With two cutouts, the second is
                    // ignored, and the result stays {0,0} if there are none.
                    if (rects.size() != 0) {
                        Rect rect = rects.get(0);
                        imageSize[0] = rect.width();
                        imageSize[1] = rect.height();
                    }
                }
            }
        }
        return imageSize;
    }

    @Override
    public NotchType getNotchType() {
        // The checks run in this fixed order and the first match wins, so a device matching more
        // than one vendor check gets the earlier type. ANDROID is the fallback only when none
        // match.
        if(DeviceUtil.isHW()){
            return NotchType.HW;
        } else if(DeviceUtil.isMI()){
            return NotchType.MI;
        }else if(DeviceUtil.isOPPO()){
            return  NotchType.OPPO;
        }else if(DeviceUtil.isVIVO()){
            return NotchType.VIVO;
        }else if(DeviceUtil.isSamsung()){
            return NotchType.SAMSUNG;
        }else {
            return NotchType.ANDROID;
        }
    }

    /**
     * Reports whether a cutout exists, not whether the window is set to draw into it.
     */
    public boolean isNotchEnabled(Activity activity){
        return hasNotch(activity);
    }

    /**
     * true lets content extend into the cutout on the short edges, and false keeps it out of the
     * cutout entirely.
     */
    public void setNotchEnabled(Activity activity, boolean enable) {
        int mode;
        if(enable) {
            mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.layoutInDisplayCutoutMode = mode;
        // Changing the attributes object has no effect on the window until it is passed back
        // through setAttributes.
        activity.getWindow().setAttributes(attr);
    }
}
