package com.telvalix.dz;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solrolix.screenutils.utils.ScreenUtil;
import com.telvalix.dz.third.GoogleBilling;
import com.telvalix.dz.third.GoogleLogin;
import com.telvalix.dz.third.GooglePlayGames;
import com.telvalix.dz.third.GooglePlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Plays Unity's part: a fresh player activity, GooglePlugin.init, and the messages Unity receives.
 * Robolectric keeps static fields between tests, so the plug-in's singletons and the stand-ins'
 * state start empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    protected Activity activity;

    @Before
    public void startUnity() throws Exception {
        for (Class<?> c : new Class<?>[]{GooglePlugin.class, GoogleBilling.class, GoogleLogin.class,
                GooglePlayGames.class, ScreenUtil.class, UnityPlayer.class, BillingClient.class,
                FirebaseAnalytics.class, UserMessagingPlatform.class, GamesSignInClient.class,
                AchievementsClient.class}) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod)) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (Modifier.isFinal(mod)) continue;
                else if (f.getType() == boolean.class) f.setBoolean(null, false);
                else if (f.getType() == int.class) f.setInt(null, 0);
                else if (!f.getType().isPrimitive()) f.set(null, null);
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        GooglePlugin.init(activity);
    }

    /** Runs what the UI thread has queued, animations included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The bodies that Unity received with this head, oldest first. */
    protected static List<String> bodies(int head) throws Exception {
        idle();
        List<String> found = new ArrayList<>();
        for (String[] message : UnityPlayer.received) {
            JSONObject json = new JSONObject(message[2]);
            if (json.getInt("head") == head) found.add(json.getString("body"));
        }
        return found;
    }

    protected static String last(int head) throws Exception {
        List<String> found = bodies(head);
        assertFalse("Unity got no message " + head + ": " + found, found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** The first view under root that shows this text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
