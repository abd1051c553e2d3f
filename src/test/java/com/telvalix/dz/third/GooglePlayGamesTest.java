/*
 * Tests the Play Games part of the plugin against a stub achievements catalogue, which is filled
 * with addToCatalogue before initPlayGames. Sign-in, login and load each report under integer
 * keys, read with last and bodies. The tests expect a non-empty value under 24 after sign-in and
 * the loaded achievement JSON under 25. They expect error JSON under 26 for a load before init and
 * under 28 for a login before sign-in.
 */
package com.telvalix.dz.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.telvalix.dz.UnityTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GooglePlayGamesTest extends UnityTestBase {

    /**
     * Reads the newest body under 25 as the loaded set, which must not be flagged stale before its
     * achievements array is returned.
     */
    private static JSONArray achievements() throws Exception {
        JSONObject loaded = new JSONObject(last(25));
        assertFalse(loaded.getBoolean("isStale"));
        return loaded.getJSONArray("achievements");
    }

    @Test
    public void signInSendsTheAuthCodeAndAchievements() throws Exception {
        AchievementsClient.addToCatalogue("ach_first", "First Win", "Win once", Achievement.TYPE_STANDARD, 0);
        GooglePlugin.initPlayGames();
        GooglePlugin.signInGooglePlayGames();
        assertTrue(last(24).length() > 0);
        JSONObject first = achievements().getJSONObject(0);
        assertEquals("ach_first", first.getString("id"));
        assertEquals("First Win", first.getString("name"));
        assertEquals("standard", first.getString("typeName"));
        assertEquals("revealed", first.getString("stateName"));
        // A standard achievement carries no steps, so currentSteps is expected to be JSON null
        // rather than 0.
        assertTrue(first.isNull("currentSteps"));
    }

    @Test
    public void loginNeedsASignedInPlayer() throws Exception {
        GooglePlugin.initPlayGames();
        GooglePlugin.loginGooglePlayGames();
        assertEquals("not authenticated", new JSONObject(last(28)).getString("error"));
        assertTrue(bodies(24).isEmpty());
        GooglePlugin.signInGooglePlayGames();
        GooglePlugin.loginGooglePlayGames();
        // The failed login sent nothing. So after signIn and loginGooglePlayGames, each call added
        // one body under 24 and one under 25, and the two bodies under 24 must differ.
        assertEquals(2, bodies(24).size());
        assertEquals(2, bodies(25).size());
        assertFalse(bodies(24).get(0).equals(bodies(24).get(1)));
    }

    @Test
    public void unlockAndIncrementShowInTheNextLoad() throws Exception {
        AchievementsClient.addToCatalogue("ach_first", "First Win", "Win once", Achievement.TYPE_STANDARD, 0);
        AchievementsClient.addToCatalogue("ach_coins", "Collector", "Collect 10 coins", Achievement.TYPE_INCREMENTAL, 10);
        GooglePlugin.loadGooglePlayGamesAchievements(false);
        assertEquals("google play games not init", new JSONObject(last(26)).getString("error"));

        GooglePlugin.initPlayGames();
        GooglePlugin.unlockGooglePlayGamesAchievement("ach_first");
        GooglePlugin.incrementGooglePlayGamesAchievement("ach_coins", 4);
        // Unlock and increment are accepted after initPlayGames with no sign-in, and the load then
        // reflects them.
        GooglePlugin.loadGooglePlayGamesAchievements(true);
        JSONArray list = achievements();
        assertEquals(Achievement.STATE_UNLOCKED, list.getJSONObject(0).getInt("state"));
        JSONObject coins = list.getJSONObject(1);
        assertEquals("incremental", coins.getString("typeName"));
        assertEquals("revealed", coins.getString("stateName"));
        assertEquals(4, coins.getInt("currentSteps"));
        assertEquals(10, coins.getInt("totalSteps"));

        // 4 + 6 = 10 reaches totalSteps, so the next load must report the incremental achievement
        // as unlocked.
        GooglePlugin.incrementGooglePlayGamesAchievement("ach_coins", 6);
        GooglePlugin.loadGooglePlayGamesAchievements(true);
        assertEquals("unlocked", achievements().getJSONObject(1).getString("stateName"));
    }
}
