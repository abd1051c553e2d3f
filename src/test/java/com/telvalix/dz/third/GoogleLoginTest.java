/*
 * Tests the Google sign-in plugin through its static calls under Robolectric: initLogin, then
 * login, which must start an activity for result with the GoogleSignIn.ACTION_SIGN_IN action, then
 * onActivityResult with that activity's request code. Outcomes are read back with the base class's
 * last and bodies helpers under integer keys. The tests expect sign-in JSON under 1, failure text
 * under 2 and the logout body under 3.
 */
package com.telvalix.dz.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.telvalix.dz.UnityTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GoogleLoginTest extends UnityTestBase {

    @Test
    public void loginReturnsTheAccountAndLogoutSignsOut() throws Exception {
        GooglePlugin.initLogin();
        GooglePlugin.login();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());

        Intent signedIn = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "1234567890")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token");
        GooglePlugin.onActivityResult(started.requestCode, Activity.RESULT_OK, signedIn);
        JSONObject login = new JSONObject(last(1));
        assertEquals("id-token", login.getString("Token"));
        assertEquals("1234567890", login.getString("UserId"));

        GooglePlugin.logout();
        assertEquals("", last(3));
    }

    @Test
    public void cancelledLoginFailsAndOtherRequestCodesAreIgnored() throws Exception {
        GooglePlugin.initLogin();
        GooglePlugin.login();
        // 4242 is a request code that login did not start, so bodies(2) must stay empty. The
        // started request is fetched only afterwards, which works because the shadow keeps it
        // queued until it is read.
        GooglePlugin.onActivityResult(4242, Activity.RESULT_OK, new Intent());
        assertTrue(bodies(2).isEmpty());
        GooglePlugin.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        assertTrue(last(2).startsWith("google login failed e:12501"));
    }

    @Test
    public void loginAndLogoutBeforeInitLoginFail() throws Exception {
        GooglePlugin.login();
        GooglePlugin.logout();
        assertEquals("google login failed: not init", last(2));
        assertEquals("", last(14));
    }
}
