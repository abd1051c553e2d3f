package com.telvalix.dz.androidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telvalix.dz.UnityTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class UnityUtilsTest extends UnityTestBase {

    @Test
    public void languageCountryAndTimeZone() {
        Locale.setDefault(Locale.KOREA);
        assertEquals("ko_KR", UnityUtils.GetLanguageAndCountry());
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("en_", UnityUtils.GetLanguageAndCountry());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        assertEquals("Asia/Seoul", UnityUtils.GetTimeZone());
    }

    @Test
    public void callUnityReachesUnityAndGetActivityIsUnitysActivity() {
        UnityUtils utils = new UnityUtils();
        assertTrue(utils.callUnity("GameManager", "OnNative", "hello"));
        assertArrayEquals(new String[]{"GameManager", "OnNative", "hello"}, UnityPlayer.received.get(0));
        assertSame(activity, utils.getActivity());
    }
}
