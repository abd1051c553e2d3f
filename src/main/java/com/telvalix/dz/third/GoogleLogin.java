/*
 * Wraps Google Sign-In for a Unity host. init builds a sign-in client that asks for email, account
 * ID, an ID token and a server auth code, and login launches that client's sign-in intent on the
 * given activity. The host activity must forward its onActivityResult here so that the result for
 * this request code becomes a JSON success message or an error string, sent to Unity through
 * GooglePlugin. logout signs out and reports to Unity when the sign-out task completes. init must
 * run before login or logout, because both use the client it stores.
 */
package com.telvalix.dz.third;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.telvalix.dz.message.BFMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {
    /**
     * Tags the sign-in intent so onActivityResult can pick out its result; results with any other
     * request code are ignored.
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1001;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GoogleLogin sInstance;
    /**
     * Null until init runs; login and logout both dereference it.
     */
    private GoogleSignInClient mGoogleSignInClient;

    // OAuth client ID of the server, used to request the ID token and the server auth code.
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    public static GoogleLogin getInstance() {
        if (sInstance == null) {
            synchronized (GoogleLogin.class) {
                if (sInstance == null) {
                    sInstance = new GoogleLogin();
                }
            }
        }
        return sInstance;
    }

    /**
     * getResult rethrows the task's ApiException, so a failed or cancelled sign-in becomes
     * GOOGLE_LOGIN_FAILED with its status code and message, and a success becomes
     * GOOGLE_LOGIN_SUCCESS carrying the JSON from createLoginInfo.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String loginInfo = createLoginInfo(account);
            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_LOGIN_SUCCESS, loginInfo);
        } catch (ApiException e) {
            String error = "google login failed e:" + e.getStatusCode() + " msg:" + e.getMessage();
            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_LOGIN_FAILED, error);
        }
    }

    /**
     * Builds a JSON object shaped like {"Token":…,"UserId":…}; org.json removes a key whose value
     * is null, so a missing ID token leaves Token out instead of writing null.
     */
    private String createLoginInfo(GoogleSignInAccount account) {
        String token = account.getIdToken();
        String userId = account.getId();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("Token", token);
            jobj.put("UserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Returns without launching when the intent is null, so login then does nothing and sends no
     * message to Unity.
     */
    public static void startActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public void init(Activity activity) {
        // requestIdToken is what lets getIdToken in createLoginInfo return a token; requestId
        // supplies the value read by getId.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(SERVER_CLIENT_ID)
                .requestServerAuthCode(SERVER_CLIENT_ID)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void login(Activity activity) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(activity, signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    public void logout(Activity activity) {
        // The listener is bound to the activity, so it is dropped if that activity stops first;
        // when it runs, it reports success whether or not the sign-out task succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_LOGOUT_SUCCESS, "");
                    }
                });
    }

    /**
     * Must be called from the host activity's own onActivityResult, which is the only path by
     * which a sign-in result reaches handleSignInResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
}
