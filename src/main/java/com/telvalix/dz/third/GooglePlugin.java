/*
 * Bridges a Unity game to Google and Firebase services through static methods that Unity calls,
 * and reports results back by sending JSON messages to a Unity object. init must run first: it
 * stores the activity that later calls use and creates the Firebase Analytics handle that the
 * event and consent methods check for. The initLogin, initBilling and initPlayGames methods each
 * create their helper once, and the matching wrappers check that helper. If it is set, the wrapper
 * posts the work to the UI thread; if not, most wrappers send a failure message to Unity at once.
 * Consent flows from the consent form through the stored TC string into Firebase consent settings,
 * while ad ID, review, payment dialogs and messaging tokens are one-off requests.
 */
package com.telvalix.dz.third;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iabtcf.decoder.TCString;
import com.telvalix.dz.breeze.BreezePaymentMethodDialog;
import com.telvalix.dz.breeze.BreezePurchaseConfirmDialog;
import com.telvalix.dz.breeze.BreezeWebViewActivity;
import com.telvalix.dz.message.BFMessage;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlugin {
    /**
     * Set by init and passed to every helper, dialog and intent, so calling any of them before
     * init hands them null.
     */
    private static Activity _activity = null;
    private static final String LOG_TAG = "GooglePlugin";
    private static GoogleLogin mGoogleLogin = null;
    private static GoogleBilling mGoogleBilling = null;
    private static GooglePlayGames mGooglePlayGames = null;
    /**
     * Assigned only inside initConsentInformation, so isPrivacyOptionsRequired and resetGDPR
     * depend on initGDPR having run first.
     */
    private static ConsentInformation consentInformation  = null;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Must run before the other init methods and before logging, since those read the stored
     * activity or the analytics handle.
     */
    public static void init(Activity activity){
        _activity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Returns without logging anything if init has not run. Otherwise it copies each top-level
     * JSON field into a Bundle by runtime type, so {"level":3,"score":1.5,"name":"a"} becomes an
     * int level, a double score and a string name before the event is logged.
     */
    public static void logEvent(String eventName, String paramsJson) throws JSONException {
        Log.w("","logEvent");
        if(mFirebaseAnalytics==null){
            return;
        }
        // 解析 JSON 字符串
        JSONObject jsonObject = new JSONObject(paramsJson);
        Bundle params = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            setBundleValue(params, key, value);
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Same null guard as logEvent, but takes a Bundle that the caller has already built, so no
     * JSON parsing happens.
     */
    public static void logEventBundle(String eventName, Bundle params){

        Log.w("","logEvent");
        if(mFirebaseAnalytics==null){
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Chooses the Bundle setter from the value's Java type in order, and any value that is not one
     * of the listed number or boolean types falls through to the string setter.
     */
    private static void setBundleValue(Bundle bundle, String key, Object value) {
        if(bundle==null)
            return;
        if (value instanceof Double)
            bundle.putDouble(key, (Double) value);
        else if (value instanceof Float)
            bundle.putFloat(key, (Float) value);
        else if (value instanceof Integer)
            bundle.putInt(key, (Integer) value);
        else if (value instanceof Long)
            bundle.putLong(key, (Long) value);
        else if (value instanceof Boolean)
            bundle.putBoolean(key, (Boolean) value);
        else
            bundle.putString(key, (String) value);
    }
    public static void logCrash(String model , String osVersion){
    }

    public static void setAdPlacement(String broadcast){
    }

    public static void initAdmobRewardedVideo() {
        Log.d("RewardedVideo","android initAdmobRewardedVideo");
    }

    public static void tryLoadRewardedAd() {
        Log.w("","tryLoadRewardedAd");
    }

    public static void showFullScreenAds() {
        Log.w("","showFullScreenAds");
    }
    /**
     * Reads the requirement status cached by the consent SDK after the last consent info update,
     * comparing it against REQUIRED only.
     */
    public static boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    /**
     * Creates the login helper once; repeat calls keep the existing instance, so later login,
     * logout and onActivityResult calls all reach the same object.
     */
    public static void initLogin() {
        if (mGoogleLogin == null) {
            mGoogleLogin = GoogleLogin.getInstance();
            mGoogleLogin.init(_activity);
        }
    }

    public static void initPlayGames() {
        if (mGooglePlayGames == null) {
            mGooglePlayGames = GooglePlayGames.getInstance();
            mGooglePlayGames.init(_activity);
        }
    }

    public static void initBilling() {
        if (mGoogleBilling == null) {
            mGoogleBilling = GoogleBilling.getInstance();
            mGoogleBilling.init(_activity);
        }
    }

    /**
     * The form is shown from the UI thread because it opens an Android view; the error callback
     * ignores its argument.
     */
    public static void showPrivacyOptionsForm() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        _activity,
                        error -> {
                            // You might want to handle any errors here.
                        });
            }
        });
    }

    public static void initGDPR() {
        initConsentInformation(_activity);
    }

    public static void resetGDPR() {
        consentInformation.reset();
    }

    /**
     * Runs the consent update, then shows the form only when the SDK says one is needed. The
     * completion callback calls monitorConsentString whether or not the form failed, so Firebase
     * consent is refreshed from whatever TC string is stored. A failed update only logs, and
     * consent is not pushed.
     */
    public static void initConsentInformation(Activity activity) {
        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The reference is stored in the static field here, before the async request, so
        // isPrivacyOptionsRequired and resetGDPR can use it even while the update is still
        // pending.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w("FirebaseCrashlytics", String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                // Consent has been gathered.
                                monitorConsentString();
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("FirebaseCrashlytics", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });
    }
    /**
     * Does nothing until init has created the analytics handle or while no TC string is stored. It
     * needs purpose 1 consent and vendor 755 consent together; one resulting status is then
     * written to all four Firebase consent types, so any missing part denies every type.
     */
    public static void monitorConsentString(){
        if(mFirebaseAnalytics!=null){
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity.getApplicationContext());
            if(sharedPreference != null){
                // IABTCF_TCString is the shared-preferences key that IAB TCF consent tools write
                // to; the empty default skips the update on first launch before any consent is
                // saved.
                String tcString = sharedPreference.getString("IABTCF_TCString", "");
                if(!tcString.isEmpty()){
                    // The string is decoded twice, once for each check, and the && means the
                    // vendor check is only decoded when purpose 1 is present.
                    boolean consentGrantedForVendorId = TCString.decode(tcString).getPurposesConsent().contains(1) &&  TCString.decode(tcString).getVendorConsent().contains(755);

                    FirebaseAnalytics.ConsentStatus analyticsAdsConsentStatus = consentGrantedForVendorId ? FirebaseAnalytics.ConsentStatus.GRANTED :  FirebaseAnalytics.ConsentStatus.DENIED;
                    Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                    consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,analyticsAdsConsentStatus);
                    consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,analyticsAdsConsentStatus);
                    consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,analyticsAdsConsentStatus);
                    consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,analyticsAdsConsentStatus);
                    mFirebaseAnalytics.setConsent(consentSettings);

                }
            }
        }

    }

    /**
     * Billing wrappers all share one pattern. If the helper exists, the call is posted to the UI
     * thread and the helper reports its own result later. If not, Unity gets the matching failure
     * code with the text "billing not init" at once.
     */
    public static void queryGoogleAccountCountry() {
        if (mGoogleBilling != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleBilling.queryGoogleAccountCountry();
                }
            });
        } else {
            sendMessageToUnity(BFMessage.QUERY_USER_COUNTRY_FAILED, "billing not init");
        }
    }


    public static void connectGoogleStore() {
        if (mGoogleBilling != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleBilling.connectGoogleStore();
                }
            });
        } else {
            sendMessageToUnity(BFMessage.GOOGLE_CONNECT_FAILED, "billing not init");
        }

    }

    /**
     * Unlike the other billing wrappers, the uninitialised case sends the FINISH code with an
     * empty body rather than a failure code, so Unity sees it as a query that found nothing.
     */
    public static void queryUncompleteOrder(final String type) {
        if (mGoogleBilling != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleBilling.queryUncompleteOrder(type);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.QUERY_UNCOMPLETE_ORDER_FINISH, "");
        }
    }

    public static void querySubscribeOrder(final String type) {
        if (mGoogleBilling != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleBilling.querySubscribeOrder(type);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.QUERY_SUBSCRIBE_FINISH, "");
        }
    }

    public static void queryProductsInfo(final String type, final String products) {
        if (mGoogleBilling != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleBilling.queryProductsInfo(type, products);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.QUERY_PRODUCT_FAILED, "billing not init");
        }
    }

    /**
     * Posts to the UI thread of UnityPlayer.currentActivity but passes the stored _activity to the
     * billing helper to start the purchase.
     */
    public static void pay(final String type, final String productId, final String extInfo) {
        if (mGoogleBilling != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleBilling.pay(_activity, type, productId, extInfo);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, "billing not init");
        }
    }

    public static void consumeAsync(final String token) {
        if (mGoogleBilling != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleBilling.consumeAsync(token);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.GOOGLE_CONSUME_FAILED, "billing not init");
        }
    }

    /**
     * Only billing is released here, and only if initBilling ran; the login and Play Games helpers
     * receive no teardown call.
     */
    public static void onDestroy() {
        if (mGoogleBilling != null) {
            mGoogleBilling.onDestroy();
        }
    }

    /**
     * Only the login helper receives activity results, so the host activity must forward its
     * onActivityResult here for the login result to be delivered.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mGoogleLogin != null) {
            mGoogleLogin.onActivityResult(requestCode, resultCode, data);
        }

    }

    public static void logout() {
        if (mGoogleLogin != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleLogin.logout(_activity);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.GOOGLE_LOGOUT_FAILED, "");
        }
    }

    public static void login() {
        if (mGoogleLogin != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleLogin.login(_activity);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.GOOGLE_LOGIN_FAILED, "google login failed: not init");
        }

    }

    /**
     * Unlike the login and billing wrappers, this and the unlock and increment calls send nothing
     * to Unity when Play Games is not initialised; the call is just dropped.
     */
    public static void signInGooglePlayGames(){
        if (mGooglePlayGames != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGooglePlayGames.signIn(_activity);
                }
            });
        }
    }

    public static void loginGooglePlayGames(){
        if (mGooglePlayGames != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGooglePlayGames.login(_activity);
                }
            });
        }
    }

    /**
     * When Play Games is not initialised, the failure body is a JSON string with an error field,
     * not plain text as the billing failures use.
     */
    public static void loadGooglePlayGamesAchievements(boolean isForce){
        if (mGooglePlayGames != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGooglePlayGames.loadAchievements(_activity, isForce);
                }
            });
        } else {
            sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_ACHIEVEMENTS_LOAD_FAILED, "{\"error\":\"google play games not init\"}");
        }
    }

    public static void unlockGooglePlayGamesAchievement(final String achievementId){
        if (mGooglePlayGames != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGooglePlayGames.unlockAchievement(_activity, achievementId);
                }
            });
        }
    }

    public static void incrementGooglePlayGamesAchievement(final String achievementId, final int step){
        if (mGooglePlayGames != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGooglePlayGames.incrementAchievement(_activity, achievementId, step);
                }
            });
        }
    }

    /**
     * Hashes the first signing certificate with the named digest algorithm and returns uppercase
     * hex pairs joined by colons. For digest bytes 0x0A and 0xFF it builds "0A:FF:" and then trims
     * the final colon to give "0A:FF". A missing package or unknown algorithm returns an empty
     * string.
     */
    private static String getSign(String type) {
        try {
            PackageInfo info = _activity.getPackageManager().getPackageInfo(
                    _activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            byte[] signature = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance(type);
            byte[] digest = md.digest(signature);
            StringBuffer sbuffer = new StringBuffer();

            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
                // "FF" rather than a sign-extended value; single-digit results get a leading zero.
                String thisUStr = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
                if (thisUStr.length() == 1) {
                    sbuffer.append("0");
                }
                sbuffer.append(thisUStr);
                sbuffer.append(":");
            }
            String res = sbuffer.toString();
            res = res.substring(0, res.length() - 1);
            return res;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Wraps the code and text as {"head":code,"body":text} and delivers it to the
     * MsgFromAndroidOrIOS method of the SDKManager object, which is the single way every callback
     * in this class reaches Unity.
     */
    public static void sendMessageToUnity(int head, String body) {
        JSONObject message = new JSONObject();
        try {
            message.put("head", head);
            message.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, head + ":" + body);
        UnityPlayer.UnitySendMessage("SDKManager", "MsgFromAndroidOrIOS", message.toString());
    }

    /**
     * The ad ID lookup is blocking, so it runs on a new thread, and each outcome is handed back to
     * the UI thread before messaging Unity. Body "1" means the user has limited ad tracking and
     * body "2" means the lookup threw.
     */
    public static void tryGetAdvertisingInfo(){
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_activity);
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    final String advertisingId = adInfo.getId();
                    Log.d(LOG_TAG, "获取GAID:" + advertisingId);
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessageToUnity(BFMessage.GET_GAID_SUCCESS, advertisingId);
                        }
                    });
                } else {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessageToUnity(BFMessage.GET_GAID_FAILED, "1");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToUnity(BFMessage.GET_GAID_FAILED, "2");
                    }
                });
            }
        }).start();
    }


    /**
     * Quietly does nothing if there is no current activity, the request fails, or the review flow
     * is not returned; Unity gets no message on any path.
     */
    public static void requestStoreReview() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null){
            ReviewManager manager = ReviewManagerFactory.create(activity);
            if (manager != null){
                Task<ReviewInfo> request = manager.requestReviewFlow();
                if (request != null){
                    // A review flow can only be launched with the ReviewInfo from a successful
                    // request, so the launch sits inside the completion callback.
                    request.addOnCompleteListener(task -> {
                        // We can get the ReviewInfo object
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            manager.launchReviewFlow(activity, reviewInfo);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the confirmation dialog on the UI thread and forwards the user's choice to Unity as
     * the text "true" or "false".
     */
    public static void showPurchaseConfirmBreeze(String productName, String gameName, String price, String paymentMethodName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BreezePurchaseConfirmDialog dialog = new BreezePurchaseConfirmDialog(_activity, productName, gameName, price, paymentMethodName);
                
                dialog.setOnPurchaseConfirmListener(confirmed -> sendMessageToUnity(BFMessage.BREEZE_PAYMENT_CONFIRMED, confirmed ? "true" : "false"));
                
                dialog.show();
            }
        });
    }

    /**
     * Forwards whatever method string the dialog reports as the body of the selection message,
     * without mapping it.
     */
    public static void showPaymentMethodSelectorBreeze(float discountRate, boolean isFirstUse, String bannerText) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BreezePaymentMethodDialog dialog = new BreezePaymentMethodDialog(_activity, discountRate, isFirstUse, bannerText);
                
                dialog.setOnPaymentMethodSelectedListener(selectedMethod -> sendMessageToUnity(BFMessage.BREEZE_PAYMENT_METHOD_SELECTED, selectedMethod));
                
                dialog.show();
            }
        });
    }

    /**
     * The URL and title travel to BreezeWebViewActivity as the breeze_url and breeze_title extras,
     * so that activity has to read those same keys.
     */
    public static void openPaymentWebView(String url, String title) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(_activity, BreezeWebViewActivity.class);
                intent.putExtra("breeze_url", url);
                intent.putExtra("breeze_title", title);
                _activity.startActivity(intent);
                _activity.overridePendingTransition(0, 0); // 无动画
            }
        });
    }

    /**
     * Sends the closed message with an empty body; it is not posted to the UI thread, so it runs
     * on whatever thread calls it.
     */
    public static void notifyWebViewClosed() {
        sendMessageToUnity(BFMessage.BREEZE_PAYMENT_WINDOWS_CLOSED, "");
    }

    /**
     * Fetches the messaging registration token asynchronously; on success the token is sent to
     * Unity as the body.
     */
    public static void getFirebaseToken(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the error is only logged and Unity receives no message, so
                        // the Unity side gets no token from this call.
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseCrashlytics", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        GooglePlugin.sendMessageToUnity(BFMessage.FIREBASE_TOKEN, token);
                    }
                });
    }

}
