package com.telvalix.dz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solrolix.screenutils.utils.ScreenUtil;
import com.telvalix.dz.androidlib.UnityUtils;
import com.telvalix.dz.third.GooglePlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does Unity's part, as a game's C# would, and prints what Unity receives. Run it with
 * `mvn -q -Pexample test`. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        // Unity's player activity, and the plug-in's start.
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = player;
        GooglePlugin.init(player);

        // What the Play Console would hold for this game.
        BillingClient.addToCatalogue(new ProductDetails("gems_100", "100 Gems", "A pile of gems",
                new ProductDetails.OneTimePurchaseOfferDetails("$0.99", 990000, "USD")));

        GooglePlugin.initBilling();
        GooglePlugin.queryProductsInfo("inapp", "[\"gems_100\"]");
        GooglePlugin.pay("inapp", "gems_100", "player-42");
        frame();

        // Google sign-in: the player picks an account on the sign-in screen.
        GooglePlugin.initLogin();
        GooglePlugin.login();
        ShadowActivity.IntentForResult signIn = shadowOf(player).getNextStartedActivityForResult();
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "108234567890")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "example-id-token");
        GooglePlugin.onActivityResult(signIn.requestCode, Activity.RESULT_OK, account);

        GooglePlugin.getFirebaseToken();
        System.out.println("GetLanguageAndCountry: " + UnityUtils.GetLanguageAndCountry());
        ScreenUtil.getNotchProperty(player, notch -> System.out.println("NotchProperty: " + notch.toCSharpJsonString()));
        frame();
    }

    /** Lets the UI thread run what the plug-in posted, as Unity's frames would. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
