/*
 * Caches three notification switches read from a private preferences file named after the package
 * plus ".settings". Getters return the cached fields. Each setter updates its field first and then
 * queues the write with apply(), so reads see the change at once.
 */
package com.dramelor.ziktalk2.domain;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    //region 필드
    private final SharedPreferences preferences;
    private boolean messageNotifications, sound, vibration;
    //endregion 필드

    //region 생성관련
    public SettingsManager(Context context) {

        preferences = context.getSharedPreferences(context.getPackageName() + ".settings", Context.MODE_PRIVATE);
        this.loadSettings();
    }
    //endregion 생성관련

    public boolean getMessageNotifications() {
        return messageNotifications;
    }

    public boolean getSound() {
        return sound;
    }

    public boolean getVibration() {
        return vibration;
    }

    public void loadSettings() {

        // Missing keys default to true, so all three switches are on until a setter stores false;
        // calling loadSettings again re-reads the file into the fields.
        messageNotifications = preferences.getBoolean("_messageNotifications", true);
        sound = preferences.getBoolean("_sound", true);
        vibration = preferences.getBoolean("_vibration", true);
    }

    public void setMessageNotifications(boolean b) {

        messageNotifications = b;
        preferences.edit().putBoolean("_messageNotifications", b).apply();
    }

    public void setSound(boolean b) {

        sound = b;
        preferences.edit().putBoolean("_sound", b).apply();
    }

    public void setVibration(boolean b) {

        vibration = b;
        preferences.edit().putBoolean("_vibration", b).apply();
    }
}
