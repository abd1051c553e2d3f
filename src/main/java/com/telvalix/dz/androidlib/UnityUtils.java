/*
 * Supplies static helpers for the device's first preferred locale and its default time zone, plus
 * instance helpers that reach the UnityPlayer class only by reflection. One helper invokes its
 * UnitySendMessage with three strings, and the other reads and caches its currentActivity field.
 * Reflection failures come back as false or null.
 */
package com.telvalix.dz.androidlib;

import android.app.Activity;
import android.os.LocaleList;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

public class UnityUtils
{
    private Activity _unityActivity;

    public static String GetLanguageAndCountry() {
        Locale locale;

        // Only the first locale in the default list counts: a US English setting gives "en_US",
        // and a locale with no country gives "en_".
        locale = LocaleList.getDefault().get(0);
        return locale.getLanguage() + "_"+ locale.getCountry();
    }

    public static String GetTimeZone() { return TimeZone.getDefault().getID(); }

    /**
     * Returns true only when the reflective call completes; any lookup or invocation failure is
     * caught and becomes false.
     */
    boolean callUnity(String gameObject,  String methodName,  String parameter)
    {
        try
        {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");

            Method unityCall = unityPlayer.getMethod("UnitySendMessage",
                    String.class, String.class, String.class);

            unityCall.invoke(unityPlayer, gameObject, methodName, parameter);

            return true;
        }
        catch (ClassNotFoundException |NoSuchMethodException e)
        {
            return false;
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            return false;
        }
    }

    Activity getActivity()
    {
        // A failed or null lookup is not cached, so later calls try again.
        if(_unityActivity == null)
        {
            try
            {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");

                Field currentActivity = unityPlayer.getDeclaredField("currentActivity");
                _unityActivity = (Activity)currentActivity.get(unityPlayer);
            }
            catch(ClassNotFoundException |IllegalAccessException | NoSuchFieldException e){}
        }

        return _unityActivity;
    }
}
