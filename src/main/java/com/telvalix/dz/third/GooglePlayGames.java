/*
 * Bridges Play Games Services to Unity. init initializes the SDK once, then login checks quietly
 * for an existing authentication while signIn asks for sign-in directly. On success, both paths go
 * through onAuthenticated, which loads achievements without forcing a reload and requests a server
 * auth code; each outcome is sent to Unity as a GooglePlugin message. Loaded achievements are
 * serialized into one JSON object, and failures are wrapped by createLoadFailedJson into an error
 * object. Unlock and increment calls go straight to the achievements client and report nothing
 * back.
 */
package com.telvalix.dz.third;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.telvalix.dz.message.BFMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayGames {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GooglePlayGames sInstance;
    /**
     * Static guard that makes init run once; it is set before initialize is called and is never
     * cleared.
     */
    private static boolean isInit = false;
    /**
     * Maximum characters per Log.d call in logLongMessage.
     */
    private static final int LOG_CHUNK_SIZE = 3000;
    // Whether to force a new refresh token when requesting the server auth code.
    private static final boolean FORCE_REFRESH_TOKEN = false;
    /**
     * OAuth client ID passed to requestServerSideAccess when the server auth code is requested.
     */
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";


    public static GooglePlayGames getInstance() {
        if (sInstance == null) {
            synchronized (GooglePlayGames.class) {
                if (sInstance == null) {
                    sInstance = new GooglePlayGames();
                }
            }
        }
        return sInstance;
    }

    /**
     * Repeated calls return at once, so only the first call initializes the SDK, using that
     * activity.
     */
    public void init(Activity activity) {
        if (isInit){
            return;
        }
        isInit = true;
        PlayGamesSdk.initialize(activity);
    }

    public void login(Activity activity) {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        // Authenticated only if the task succeeded, returned a result, and that result says
        // authenticated; every other case sends GOOGLE_PLAY_GAMES_SIGN_IN_REQUIRED with the
        // exception text, or with "not authenticated" when there is no exception.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult() != null) &&
                            isAuthenticatedTask.getResult().isAuthenticated();
            if (isAuthenticated) {
                onAuthenticated(activity, gamesSignInClient);
            } else {
                String errorMessage = "not authenticated";
                if (isAuthenticatedTask.getException() != null) errorMessage = isAuthenticatedTask.getException().toString();
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_SIGN_IN_REQUIRED, createLoadFailedJson(errorMessage));
            }
        });
    }

    public void signIn(Activity activity) {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
            if (signInTask.isSuccessful() && signInTask.getResult() != null && signInTask.getResult().isAuthenticated()) {
                onAuthenticated(activity, gamesSignInClient);
            } else {
                String errorMessage = "not authenticated";
                if (signInTask.getException() != null) errorMessage = signInTask.getException().toString();
                reportAuthenticationFailure(errorMessage);
            }
        });
    }

    /**
     * Starts two independent asynchronous calls, the achievement load and the auth code request,
     * so their Unity messages can arrive in either order.
     */
    private void onAuthenticated(Activity activity, GamesSignInClient gamesSignInClient) {
        loadAchievements(activity, false);
        Task<String> authCodeTask = gamesSignInClient.requestServerSideAccess(SERVER_CLIENT_ID, FORCE_REFRESH_TOKEN);
        authCodeTask.addOnCompleteListener(codeTask -> {
            // A null or empty code counts as failure; with no exception attached, the error text
            // is a fixed message.
            if (codeTask.isSuccessful()
                    && codeTask.getResult() != null
                    && !codeTask.getResult().isEmpty()) {
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_AUTH_CODE, codeTask.getResult());
            } else {
                String errorMessage = codeTask.getException() == null
                        ? "server auth code unavailable"
                        : codeTask.getException().toString();
                Log.e("PlayGames", "Server auth code request failed: " + errorMessage);
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_AUTH_CODE_FAILED, createLoadFailedJson(errorMessage));
            }
        });
    }

    /**
     * Uses GOOGLE_PLAY_GAMES_AUTH_CODE_FAILED, the same message onAuthenticated sends, so Unity
     * receives that message both when signIn fails and when the auth code request fails.
     */
    private void reportAuthenticationFailure(String errorMessage) {
        GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_AUTH_CODE_FAILED, createLoadFailedJson(errorMessage));
    }

    /**
     * Nothing is reported to Unity; the warning log is written as soon as the call is issued, not
     * when it finishes.
     */
    public void unlockAchievement(Activity activity, String achievementId) {
        PlayGames.getAchievementsClient(activity).unlock(achievementId);
        Log.w("[GooglePlayGames] unlockAch", "achievementId:" + achievementId);
    }

    /**
     * Like unlockAchievement, this reports nothing to Unity; step is passed to increment
     * unchanged.
     */
    public void incrementAchievement(Activity activity, String achievementId, int step) {
        PlayGames.getAchievementsClient(activity).increment(achievementId, step);
        Log.w("[GooglePlayGames] incrementAch", "achievementId:" + achievementId + ", step:" + step);
    }

    /**
     * forceReload true makes the client fetch fresh data from the server; false allows cached
     * data, which annotatedData.isStale then flags in the JSON.
     */
    public void loadAchievements(Activity activity, boolean forceReload) {
        PlayGames.getAchievementsClient(activity)
                .load(forceReload)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        AnnotatedData<AchievementBuffer> annotatedData = task.getResult();
                        AchievementBuffer buffer = annotatedData.get();
                        // A successful task can still hold a null buffer; that case is reported as
                        // a load failure and returns before the try, so there is nothing to
                        // release.
                        if (buffer == null) {
                            String errorMessage = "achievement buffer is null";
                            Log.e("PlayGames", "加载成就数据失败: " + errorMessage);
                            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_ACHIEVEMENTS_LOAD_FAILED, createLoadFailedJson(errorMessage));
                            return;
                        }
                        try {
                            String achievementsJson = createAchievementsJson(
                                    annotatedData.isStale(),
                                    buffer);
                            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_ACHIEVEMENTS_LOADED, achievementsJson);
                            Log.e("PlayGames", "成就数据序列化成功: ");
                        } catch (JSONException e) {
                            String errorMessage = e.toString();
                            Log.e("PlayGames", "成就数据序列化失败: " + errorMessage);
                            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_ACHIEVEMENTS_LOAD_FAILED, createLoadFailedJson(errorMessage));
                        } finally {
                            // Releases the buffer's data after serialization whether or not it
                            // threw; the buffer must not be read after this point.
                            buffer.release();
                        }
                    } else {
                        String errorMessage = "unknown";
                        if (task.getException() != null) errorMessage = task.getException().toString();
                        Log.e("PlayGames", "加载成就数据失败: " + errorMessage);
                        GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PLAY_GAMES_ACHIEVEMENTS_LOAD_FAILED, createLoadFailedJson(errorMessage));
                    }
                });
    }


    /**
     * Splits text into pieces of LOG_CHUNK_SIZE: a 7000-character string is logged as 0–3000,
     * 3000–6000 and 6000–7000, with Math.min keeping the last end inside the string.
     */
    private void logLongMessage(String tag, String text) {
        if (text == null) {
            Log.d(tag, "null");
            return;
        }
        for (int i = 0; i < text.length(); i += LOG_CHUNK_SIZE) {
            int end = Math.min(text.length(), i + LOG_CHUNK_SIZE);
            Log.d(tag, text.substring(i, end));
        }
    }

    /**
     * Produces {"isStale":…,"achievements":[…]}; the array is put into result before it is filled,
     * which works because the object keeps a reference to the array and the entries added later
     * appear in the output.
     */
    private String createAchievementsJson(
            boolean isStale,
            AchievementBuffer achievementBuffer) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray achievementsJson = new JSONArray();
        result.put("isStale", isStale);
        result.put("achievements", achievementsJson);
        for (Achievement achievement : achievementBuffer) {
            JSONObject achievementJson = new JSONObject();
            int type = achievement.getType();
            int state = achievement.getState();
            achievementJson.put("id", achievement.getAchievementId());
            achievementJson.put("name", achievement.getName());
            achievementJson.put("description", achievement.getDescription());
            achievementJson.put("type", type);
            achievementJson.put("typeName", getAchievementTypeName(type));
            achievementJson.put("state", state);
            achievementJson.put("stateName", getAchievementStateName(state));
            achievementJson.put("lastUpdatedTimestamp", achievement.getLastUpdatedTimestamp());
            achievementJson.put("xpValue", achievement.getXpValue());
            // Null image URIs are written as JSON null, so each entry keeps the same keys.
            achievementJson.put("revealedImageUri", achievement.getRevealedImageUri() == null ? JSONObject.NULL : achievement.getRevealedImageUri().toString());
            achievementJson.put("unlockedImageUri", achievement.getUnlockedImageUri() == null ? JSONObject.NULL : achievement.getUnlockedImageUri().toString());
            // Step fields apply only to incremental achievements; every other type gets JSON null
            // for all four fields, so the shape stays the same across entries.
            if (type == Achievement.TYPE_INCREMENTAL) {
                achievementJson.put("currentSteps", achievement.getCurrentSteps());
                achievementJson.put("totalSteps", achievement.getTotalSteps());
                achievementJson.put("formattedCurrentSteps", achievement.getFormattedCurrentSteps());
                achievementJson.put("formattedTotalSteps", achievement.getFormattedTotalSteps());
            } else {
                achievementJson.put("currentSteps", JSONObject.NULL);
                achievementJson.put("totalSteps", JSONObject.NULL);
                achievementJson.put("formattedCurrentSteps", JSONObject.NULL);
                achievementJson.put("formattedTotalSteps", JSONObject.NULL);
            }
            achievementsJson.put(achievementJson);
        }
        return result.toString();
    }

    /**
     * Any value other than the two known type constants maps to "unknown" instead of throwing.
     */
    private String getAchievementTypeName(int type) {
        if (type == Achievement.TYPE_INCREMENTAL) {
            return "incremental";
        }
        if (type == Achievement.TYPE_STANDARD) {
            return "standard";
        }
        return "unknown";
    }

    /**
     * Like the type mapping, any unrecognized state becomes "unknown".
     */
    private String getAchievementStateName(int state) {
        if (state == Achievement.STATE_UNLOCKED) {
            return "unlocked";
        }
        if (state == Achievement.STATE_REVEALED) {
            return "revealed";
        }
        if (state == Achievement.STATE_HIDDEN) {
            return "hidden";
        }
        return "unknown";
    }


    /**
     * Wraps an error string as {"error":…}. If put throws, the string is assembled by hand,
     * escaping backslashes before quotes so the added backslashes are not escaped again; for a"b
     * the result is {"error":"a\"b"}.
     */
    private String createLoadFailedJson(String error) {
        JSONObject failedResult = new JSONObject();
        try {
            failedResult.put("error", error);
        } catch (JSONException ignored) {
            String escapedError = error.replace("\\", "\\\\").replace("\"", "\\\"");
            return "{\"error\":\"" + escapedError + "\"}";
        }
        return failedResult.toString();
    }

}
