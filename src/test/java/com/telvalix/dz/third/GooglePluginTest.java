/*
 * Tests the analytics, consent, advertising-id, review and messaging calls of GooglePlugin against
 * stub services whose recorded calls the tests read directly. These are the events list and
 * consent map of mFirebaseAnalytics, Robolectric's log, and bodies keyed by integers from the base
 * class. Consent tests first store an IAB TCF string in the default shared preferences, then run
 * initGDPR or initConsentInformation.
 */
package com.telvalix.dz.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iabtcf.encoder.TCStringEncoder;
import com.telvalix.dz.UnityTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class GooglePluginTest extends UnityTestBase {

    @Test
    public void logEventKeepsEachJsonTypeInTheBundle() throws Exception {
        // 12345678901 is over Integer.MAX_VALUE (2147483647), so it must arrive as a Long while 3
        // stays an Integer. assertEquals compares boxed objects here, so a Long 3 or a Float 0.5
        // would fail.
        GooglePlugin.logEvent("level_up", "{\"level\":3,\"coins\":12345678901,\"ratio\":0.5,\"boss\":true,\"name\":\"cave\"}");
        Bundle params = GooglePlugin.mFirebaseAnalytics.events.get(0).second;
        assertEquals("level_up", GooglePlugin.mFirebaseAnalytics.events.get(0).first);
        assertEquals(3, params.get("level"));
        assertEquals(12345678901L, params.get("coins"));
        assertEquals(0.5, params.get("ratio"));
        assertEquals(true, params.get("boss"));
        assertEquals("cave", params.get("name"));
    }

    @Test
    public void eventsBeforeInitAreDropped() throws Exception {
        FirebaseAnalytics analytics = GooglePlugin.mFirebaseAnalytics;
        // With the field null, both logging calls must neither throw nor reach the saved instance.
        // Checking that instance after init also shows init does not replay the dropped events
        // onto it.
        GooglePlugin.mFirebaseAnalytics = null;
        GooglePlugin.logEvent("early", "{}");
        GooglePlugin.logEventBundle("early", new Bundle());
        GooglePlugin.init(activity);
        assertTrue(analytics.events.isEmpty());
    }

    /**
     * Vendor 12 and purpose 1 are in both variants, so vendor 755 is the only difference between
     * the granted and denied tests.
     */
    private void storeTcString(boolean withVendor) {
        TCStringEncoder.Builder tc = TCStringEncoder.newBuilder().version(2).addPurposesConsent(1).addVendorConsent(12);
        if (withVendor) tc.addVendorConsent(755);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", tc.encode()).commit();
    }

    @Test
    public void consentForPurposeOneAndVendor755GrantsAllFour() {
        storeTcString(true);
        GooglePlugin.initGDPR();
        assertEquals(4, GooglePlugin.mFirebaseAnalytics.consent.size());
        for (ConsentStatus status : GooglePlugin.mFirebaseAnalytics.consent.values()) {
            assertEquals(ConsentStatus.GRANTED, status);
        }
    }

    @Test
    public void consentWithoutVendor755DeniesAllFour() {
        storeTcString(false);
        // Goes through initConsentInformation instead of initGDPR, and the same stored string must
        // deny each of the four consent types.
        GooglePlugin.initConsentInformation(activity);
        assertEquals(ConsentStatus.DENIED, GooglePlugin.mFirebaseAnalytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.DENIED, GooglePlugin.mFirebaseAnalytics.consent.get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.DENIED, GooglePlugin.mFirebaseAnalytics.consent.get(ConsentType.AD_USER_DATA));
        assertEquals(ConsentStatus.DENIED, GooglePlugin.mFirebaseAnalytics.consent.get(ConsentType.AD_PERSONALIZATION));
    }

    @Test
    public void noStoredConsentStringLeavesConsentAlone() {
        // With no TCString stored, the consent map stays untouched, and showing or resetting the
        // privacy options must not throw.
        GooglePlugin.initGDPR();
        assertTrue(GooglePlugin.mFirebaseAnalytics.consent.isEmpty());
        assertFalse(GooglePlugin.isPrivacyOptionsRequired());
        GooglePlugin.showPrivacyOptionsForm();
        GooglePlugin.resetGDPR();
        assertFalse(GooglePlugin.isPrivacyOptionsRequired());
    }

    @Test
    public void advertisingIdReachesUnityAndStaysTheSame() throws Exception {
        GooglePlugin.tryGetAdvertisingInfo();
        GooglePlugin.tryGetAdvertisingInfo();
        // The advertising id arrives asynchronously, so the test polls bodies(101) every 20 ms for
        // up to 5 s until both calls have answered. 36 characters is the length of a UUID's text
        // form, and nothing may reach 102.
        long end = System.currentTimeMillis() + 5000;
        List<String> ids = bodies(101);
        while (ids.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ids = bodies(101);
        }
        assertEquals(2, ids.size());
        assertEquals(36, ids.get(0).length());
        assertEquals(ids.get(0), ids.get(1));
        assertTrue(bodies(102).isEmpty());
    }

    @Test
    public void storeReviewIsRequestedThenLaunched() {
        GooglePlugin.requestStoreReview();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReviewManager");
        // Exactly two log lines under the ReviewManager tag, in this order, show the review flow
        // is requested first and launched once after that.
        assertEquals(2, logs.size());
        assertEquals("requestReviewFlow", logs.get(0).msg);
        assertEquals("launchReviewFlow", logs.get(1).msg);
    }

    @Test
    public void firebaseTokenReachesUnity() throws Exception {
        GooglePlugin.getFirebaseToken();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), last(15));
    }
}
