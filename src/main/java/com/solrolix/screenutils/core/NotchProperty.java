/*
 * Holds one notch reading (width, height, type, enabled flag) filled in through setters and turns
 * it into text in three ways. toCSharpJsonString writes the type as a small integer code,
 * toJsonString writes the enum object itself, and toString gives a readable line for logs. Until
 * set, the ints are 0, enabled is false and notchType is null.
 */
package com.solrolix.screenutils.core;

import org.json.JSONException;
import org.json.JSONObject;

public class NotchProperty {
    private int height;
    private int width;
    /**
     * Stays null until setNotchType is called; toCSharpJsonString maps null to code 0.
     */
    private NotchType notchType;
    private boolean enabled;

    public int getNotchHeight() {
        return this.height;
    }

    public NotchType getNotchType() {
        return this.notchType;
    }

    public int getNotchWidth() {
        return this.width;
    }

    public boolean isNotchEnable() {
        return this.enabled;
    }

    public void setNotchEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNotchHeight(int height) {
        this.height = height;
    }

    public void setNotchType(NotchType notchType) {
        this.notchType = notchType;
    }

    public void setNotchWidth(int width) {
        this.width = width;
    }

    /**
     * Builds JSON with the type as an integer instead of the enum, so a reader on the other side
     * needs only the numeric codes.
     */
    public String toCSharpJsonString() {
        JSONObject jsonObject;
        String result = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("height", getNotchHeight());
            jsonObject.put("width", getNotchWidth());
            NotchType notchType = getNotchType();
            // ANDROID is 1, HW 2, MI 3, OPPO 4, VIVO 5, SAMSUNG 6, and anything else, NONE or null
            // included, is 0. Example: a MI reading with width 80 and height 30 becomes
            // {"height":30,"width":80,"notchType":3,"enabled":false}.
            jsonObject.put("notchType", notchType == NotchType.ANDROID ? 1 : notchType == NotchType.HW ? 2 : notchType == NotchType.MI ? 3 : notchType == NotchType.OPPO ? 4 : notchType == NotchType.VIVO ? 5 : notchType == NotchType.SAMSUNG ? 6 : 0);
            jsonObject.put("enabled", isNotchEnable());
            result = jsonObject.toString();
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        } catch (Throwable e) {
            // Any other failure also yields null, because result is only assigned after toString
            // succeeds.
            return result;
        }
    }

    /**
     * Same fields as toCSharpJsonString, but notchType is put as the enum object rather than its
     * integer code.
     */
    public String toJsonString() {
        JSONObject jsonObject;
        String result = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("height", getNotchHeight());
            jsonObject.put("width", getNotchWidth());
            jsonObject.put("notchType", getNotchType());
            jsonObject.put("enabled", isNotchEnable());
            result = jsonObject.toString();
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        } catch (Throwable e) {
            return result;
        }
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("enable: ").append(isNotchEnable()).append(" width: ")
                .append(getNotchWidth()).append(" height: ").append(getNotchHeight())
                .append(" notchType: ").append(getNotchType());
        return stringBuilder.toString();
    }
}
