// Stand-in for Play Games Services v2: the game's achievements (what the Play Console would hold, filled by
// addToCatalogue) with the player's state and steps, which unlock and increment change.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Achievement> achievements = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Puts an achievement in the game, as the Play Console would; the player starts with it revealed. */
    public static void addToCatalogue(String id, String name, String description, int type, int totalSteps) {
        achievements.put(id, new Achievement(id, name, description, type, totalSteps));
    }

    public void unlock(String id) {
        Achievement achievement = achievements.get(id);
        if (achievement != null) {
            achievement.unlock();
        }
    }

    public void increment(String id, int numSteps) {
        Achievement achievement = achievements.get(id);
        if (achievement != null) {
            achievement.increment(numSteps);
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> snapshot = new ArrayList<>();
        synchronized (achievements) {
            for (Achievement achievement : achievements.values()) {
                snapshot.add(achievement.copy());
            }
        }
        return Task.forResult(new AnnotatedData<>(new AchievementBuffer(snapshot), false));
    }
}
