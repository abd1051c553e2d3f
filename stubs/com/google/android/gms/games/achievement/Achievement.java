// Stand-in for Play Games Services v2: one achievement and the player's progress on it. The type and state
// constants have Play's values.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final String name;
    private final String description;
    private final int type;
    private final int totalSteps;
    private int state = STATE_REVEALED;
    private int currentSteps;
    private long lastUpdatedTimestamp = -1;

    public Achievement(String id, String name, String description, int type, int totalSteps) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    public synchronized void unlock() {
        state = STATE_UNLOCKED;
        if (type == TYPE_INCREMENTAL) {
            currentSteps = totalSteps;
        }
        lastUpdatedTimestamp = System.currentTimeMillis();
    }

    /** Adds steps up to the total; reaching it unlocks the achievement. */
    public synchronized void increment(int numSteps) {
        if (type != TYPE_INCREMENTAL || state == STATE_UNLOCKED) {
            return;
        }
        currentSteps = Math.min(totalSteps, currentSteps + numSteps);
        if (currentSteps == totalSteps) {
            state = STATE_UNLOCKED;
        }
        lastUpdatedTimestamp = System.currentTimeMillis();
    }

    public synchronized Achievement copy() {
        Achievement copy = new Achievement(id, name, description, type, totalSteps);
        copy.state = state;
        copy.currentSteps = currentSteps;
        copy.lastUpdatedTimestamp = lastUpdatedTimestamp;
        return copy;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public String getFormattedCurrentSteps() {
        // Play formats the steps for the user's locale; here 1000 simply gives "1000".
        return String.valueOf(currentSteps);
    }

    public String getFormattedTotalSteps() {
        return String.valueOf(totalSteps);
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /** The stand-in's achievements carry no experience points. */
    public long getXpValue() {
        return 0;
    }

    /** The stand-in has no achievement images. */
    public Uri getRevealedImageUri() {
        return null;
    }

    public Uri getUnlockedImageUri() {
        return null;
    }
}
