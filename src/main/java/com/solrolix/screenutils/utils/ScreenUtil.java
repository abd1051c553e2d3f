/*
 * Static helpers for screen size, status bar height, full-screen and translucent window flags, and
 * notch handling. A notch handler is chosen once by getNotch and cached in a static field shared
 * by getNotchProperty and setNotchEnabled. From Android P the platform check decides; earlier
 * releases try the DeviceUtil maker checks in a fixed order, with NoneNotch as the fallback. Notch
 * properties are read in a runnable posted to the decor view, so listeners are called later on the
 * UI thread. Size helpers cast the Context to Activity, so they need an Activity.
 */
package com.solrolix.screenutils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.solrolix.screenutils.core.INotch;
import com.solrolix.screenutils.core.NotchProperty;
import com.solrolix.screenutils.core.OnNotchPropertyListener;
import com.solrolix.screenutils.impl.AndroidNotch;
import com.solrolix.screenutils.impl.HWNotch;
import com.solrolix.screenutils.impl.MINotch;
import com.solrolix.screenutils.impl.NoneNotch;
import com.solrolix.screenutils.impl.OppoNotch;
import com.solrolix.screenutils.impl.SamsungNotch;
import com.solrolix.screenutils.impl.VivoNotch;

public class ScreenUtil {

    /**
     * Set on the first getNotch call and never cleared, so later calls reuse the first choice.
     */
    private static INotch notch;

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The Activity is used only for the first detection; later calls return the cached handler
     * whatever Activity is passed.
     */
    private static INotch getNotch(Activity activity){
        if (notch == null){
            // From Android P only the platform cutout check decides, and the maker checks are
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (AndroidNotch.hasNotch(activity)){
                    notch = new AndroidNotch();
                }else{
                    notch = new NoneNotch();
                }
            }else {
                // Each branch needs both a matching maker and that handler's own hasNotch result;
                // a listed maker with no detected notch falls through the remaining checks to
                // NoneNotch.
                if (DeviceUtil.isHW() && HWNotch.hasNotch(activity)){
                    notch = new HWNotch();
                }else {
                    if (DeviceUtil.isMI() && MINotch.hasNotch(activity)){
                        notch = new MINotch();
                    }else{
                        if (DeviceUtil.isOPPO() && OppoNotch.hasNotch(activity)){
                            notch = new OppoNotch();
                        }else{
                            if (DeviceUtil.isVIVO() && VivoNotch.hasNotch(activity)){
                                notch = new VivoNotch();
                            }else {
                                if (DeviceUtil.isSamsung() && SamsungNotch.hasNotch(activity)){
                                    notch = new SamsungNotch();
                                }else{
                                    notch = new NoneNotch();
                                }
                            }
                        }
                    }
                }
            }
        }
        return notch;
    }

    /**
     * 获取刘海属性
     */
    public static void getNotchProperty(Activity activity, OnNotchPropertyListener onNotchPropertyListener){
        // Stores the same cached instance; the lambda below reads the static field when it runs.
        notch = getNotch(activity);
        if (onNotchPropertyListener != null) {
            // With a null listener only the handler is chosen and nothing is read; otherwise
            // reading waits until the UI thread runs the posted runnable.
            activity.getWindow().getDecorView().post(() ->{
                NotchProperty notchProperty = new NotchProperty();
                notchProperty.setNotchEnable(notch.isNotchEnabled(activity));
                notchProperty.setNotchHeight(notch.getNotchHeight(activity));
                notchProperty.setNotchWidth(notch.getNotchWidth(activity));
                notchProperty.setNotchType(notch.getNotchType());
                onNotchPropertyListener.OnNotchProperty(notchProperty);
            });
        }
    }


    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context c){
        // Uses DisplayMetrics heightPixels, which may leave out system decoration areas, unlike
        // getScreenRealHeight.
        return getScreenSize(c)[1];
    }

    /**
     * 获取屏幕真实高度
     */
    public static int getScreenRealHeight(Context c){
        return getScreenRealSize(c)[1];
    }

    /**
     * 获取屏幕真实尺寸
     */
    public static int[] getScreenRealSize(Context c){
        // Index 0 is width and index 1 is height, both in pixels, taken from the full display
        // size.
        int[] screensize = new int[2];
        Point point = new Point();
        ((Activity)c).getWindowManager().getDefaultDisplay().getRealSize(point);
        screensize[0] = point.x;
        screensize[1] = point.y;
        return screensize;
    }

    /**
     * 获取屏幕真实宽度
     */
    public static int getScreenRealWidth(Context c){
        return getScreenRealSize(c)[0];
    }

    /**
     * 获取屏幕尺寸
     */
    public static int[] getScreenSize(Context c){
        int[] screensize = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)(c)).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screensize[0] = dm.widthPixels;
        screensize[1] = dm.heightPixels;
        return screensize;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context c){
        return getScreenSize(c)[0];
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context c){
        int result = 0;
        // If the framework has no status_bar_height dimen the id is 0 and the method returns 0.
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     *判断activity是否全屏
     */
    public static boolean isFullScreen(Activity act){
        // 判断方式一：窗口属性中的 FLAG_FULLSCREEN
        if((act.getWindow().getAttributes().flags&
                WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
                WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return true;
        }


        // 判断方式二：DecorView 的 SystemUiVisibility 中的 SYSTEM_UI_FLAG_FULLSCREEN
        View decorView = act.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
            return true;
        }


        // 判断方式三：主题中 android:windowFullscreen 属性为 true
        if(act.getTheme() != null) {
            // Checked last; the attribute counts only when it resolves to a boolean with nonzero
            // data, so a missing or non-boolean value gives false.
            TypedValue typedValue = new TypedValue();
            TypedArray a = act.getTheme().obtainStyledAttributes(new int[] {
                    android.R.attr.windowFullscreen });
            a.getValue(0, typedValue);
            a.recycle();
            if(typedValue.type == TypedValue.TYPE_INT_BOOLEAN
                    && typedValue.data != 0) {
                return true;
            }
            else {
                return false;
            }
        }

        // Reached only when the Activity has no theme.
        return false;
    }

    /**
     * 设置窗体全屏
     */
    public static void setFullScreen(Activity activity){
        // 取消 StatusBar
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 按全屏布局并隐藏系统状态栏
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Applies the state through the cached handler at once, then, given a listener, reports the
     * resulting properties in a posted runnable, as getNotchProperty does.
     */
    public static void setNotchEnabled(Activity activity, boolean enabled, OnNotchPropertyListener onNotchPropertyListener){
        INotch notch = getNotch(activity);
        notch.setNotchEnabled(activity,enabled);
        if (onNotchPropertyListener != null) {
            activity.getWindow().getDecorView().post(() ->{
                NotchProperty notchProperty = new NotchProperty();
                notchProperty.setNotchEnable(notch.isNotchEnabled(activity));
                notchProperty.setNotchHeight(notch.getNotchHeight(activity));
                notchProperty.setNotchWidth(notch.getNotchWidth(activity));
                notchProperty.setNotchType(notch.getNotchType());
                onNotchPropertyListener.OnNotchProperty(notchProperty);
            });
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    public static void setTranslucent(Activity activity) {
        // setStatusBarColor takes effect only with this flag set and translucent status cleared;
        // the navigation bar stays translucent.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
