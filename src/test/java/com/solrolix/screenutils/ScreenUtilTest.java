package com.solrolix.screenutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import com.solrolix.screenutils.core.NotchProperty;
import com.solrolix.screenutils.core.NotchType;
import com.solrolix.screenutils.impl.HWNotch;
import com.solrolix.screenutils.impl.MINotch;
import com.solrolix.screenutils.impl.OppoNotch;
import com.solrolix.screenutils.impl.SamsungNotch;
import com.solrolix.screenutils.impl.VivoNotch;
import com.solrolix.screenutils.utils.DeviceUtil;
import com.solrolix.screenutils.utils.ScreenUtil;
import com.solrolix.screenutils.utils.SystemProperties;
import com.telvalix.dz.UnityTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

public class ScreenUtilTest extends UnityTestBase {
    private NotchProperty heard;

    @Test
    public void notchPropertyOfAScreenWithoutNotch() throws Exception {
        ScreenUtil.getNotchProperty(activity, p -> heard = p);
        assertNull(heard);
        idle();
        assertEquals(NotchType.NONE, heard.getNotchType());
        assertFalse(heard.isNotchEnable());
        assertEquals("{\"height\":0,\"width\":0,\"notchType\":0,\"enabled\":false}", heard.toCSharpJsonString());
        assertEquals("NONE", new JSONObject(heard.toJsonString()).getString("notchType"));
    }

    @Test
    public void notchPropertyAskedDuringActivityCreation() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        ScreenUtil.getNotchProperty(controller.get(), p -> heard = p);
        controller.start().resume().visible();
        idle();
        assertEquals(NotchType.NONE, heard.getNotchType());
    }

    /** Plays a phone whose display has a 280x80 cutout at the top. */
    private void giveTheDisplayACutout() {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        root.getInsetsController().onStateChanged(state);
        ((ShadowViewRootImpl) Shadow.extract(root)).callDispatchResized();
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
    }

    @Test
    public void aCutoutIsReportedAndSetNotchEnabledSetsItsMode() {
        giveTheDisplayACutout();
        ScreenUtil.getNotchProperty(activity, p -> heard = p);
        idle();
        assertEquals(NotchType.ANDROID, heard.getNotchType());
        assertTrue(heard.isNotchEnable());
        assertEquals(280, heard.getNotchWidth());
        assertEquals(80, heard.getNotchHeight());

        heard = null;
        ScreenUtil.setNotchEnabled(activity, true, p -> heard = p);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertNull(heard);
        idle();
        assertEquals(NotchType.ANDROID, heard.getNotchType());
        ScreenUtil.setNotchEnabled(activity, false, null);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void notchJsonCodesEachType() throws Exception {
        NotchProperty property = new NotchProperty();
        property.setNotchType(NotchType.VIVO);
        property.setNotchWidth(100);
        property.setNotchHeight(27);
        property.setNotchEnable(true);
        JSONObject cs = new JSONObject(property.toCSharpJsonString());
        assertEquals(5, cs.getInt("notchType"));
        assertEquals(100, cs.getInt("width"));
        assertTrue(cs.getBoolean("enabled"));
        property.setNotchType(NotchType.SAMSUNG);
        assertEquals(6, new JSONObject(property.toCSharpJsonString()).getInt("notchType"));
        property.setNotchType(null);
        assertEquals(0, new JSONObject(property.toCSharpJsonString()).getInt("notchType"));
        assertFalse(new JSONObject(property.toJsonString()).has("notchType"));
    }

    @Test
    public void screenMetricsMatchTheDisplay() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, ScreenUtil.getScreenWidth(activity));
        assertEquals(metrics.heightPixels, ScreenUtil.getScreenHeight(activity));
        assertArrayEquals(new int[]{ScreenUtil.getScreenRealWidth(activity), ScreenUtil.getScreenRealHeight(activity)},
                ScreenUtil.getScreenRealSize(activity));
        assertTrue(ScreenUtil.getScreenRealHeight(activity) >= ScreenUtil.getScreenHeight(activity));
        assertTrue(ScreenUtil.getStatusBarHeight(activity) > 0);
        assertEquals((int) (10 * metrics.density + 0.5f), ScreenUtil.dp2px(activity, 10));
    }

    @Test
    public void fullScreenAndTranslucentSetTheWindowFlags() {
        assertFalse(ScreenUtil.isFullScreen(activity));
        ScreenUtil.setFullScreen(activity);
        assertTrue(ScreenUtil.isFullScreen(activity));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        ScreenUtil.setTranslucent(activity);
        flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void belowApi28AnOppoPhoneGetsOppoNotchFromItsProperty() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "[10,0:110,50]");
        ScreenUtil.getNotchProperty(activity, p -> heard = p);
        idle();
        assertEquals(NotchType.OPPO, heard.getNotchType());
        assertTrue(heard.isNotchEnable());
        assertEquals(100, heard.getNotchWidth());
        assertEquals(50, heard.getNotchHeight());
    }

    @Test
    public void vendorNotchRules() {
        OppoNotch oppo = new OppoNotch();
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "[10,0]");
        assertArrayEquals(new int[]{324, 80}, oppo.getNotchSize(activity));
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "[a,0:b,50]");
        assertArrayEquals(new int[]{324, 80}, oppo.getNotchSize(activity));

        assertFalse(MINotch.hasNotch(activity));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(MINotch.hasNotch(activity));
        assertTrue(MINotch.isSettingNotchEnable(activity));
        Settings.Global.putInt(activity.getContentResolver(), "force_black", 1);
        assertFalse(MINotch.isSettingNotchEnable(activity));
        assertEquals(1, SystemProperties.getInt("ro.miui.notch", 0));
        assertEquals(7, SystemProperties.getInt("no.such.key", 7));

        assertArrayEquals(new int[]{ScreenUtil.dp2px(activity, 100), ScreenUtil.dp2px(activity, 27)},
                new VivoNotch().getNotchSize(activity));
        assertFalse(VivoNotch.hasNotch(activity));
        assertFalse(SamsungNotch.hasNotch(activity));

        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(DeviceUtil.isMI());
        assertFalse(DeviceUtil.isHW());
    }

    @Test
    public void hwNotchFlagReachesTheAttachedWindow() {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        new HWNotch().setNotchEnabled(activity, true);
        WindowManager.LayoutParams shown = ReflectionHelpers.getField(root, "mWindowAttributes");
        assertEquals(HWNotch.FLAG_NOTCH_SUPPORT, shown.privateFlags & HWNotch.FLAG_NOTCH_SUPPORT);
        new HWNotch().setNotchEnabled(activity, false);
        assertEquals(0, shown.privateFlags & HWNotch.FLAG_NOTCH_SUPPORT);
    }
}
