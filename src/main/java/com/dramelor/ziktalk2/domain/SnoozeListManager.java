/*
 * Keeps a set of snoozed user ids in memory and rewrites it to the "list" key of a private
 * ".snooze" preferences file after each add or remove.
 */
package com.dramelor.ziktalk2.domain;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SnoozeListManager {
    private SharedPreferences preferences;
    private Set<String> snoozeList;

    public SnoozeListManager(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + ".snooze", Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified.
        snoozeList = new HashSet<>(preferences.getStringSet("list", new HashSet<>()));
    }

    private void saveSnoozeList() {
        // A fresh set instance is stored on each save, so the instance handed to putStringSet is
        // never the one mutated later.
        snoozeList = new HashSet<>(snoozeList);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("list", snoozeList);
        editor.apply();
    }

    public void addSnoozed(String userId) {
        snoozeList.add(userId);
        saveSnoozeList();
    }

    public boolean isSnoozed(String userId) {
        return snoozeList.contains(userId);
    }

    public boolean removeSnoozed(String userId) {
        boolean result = snoozeList.remove(userId);
        saveSnoozeList();

        return result;
    }

    public boolean toggleSnooze(String userId) {
        boolean isSnoozed = isSnoozed(userId);

        if (isSnoozed)
            removeSnoozed(userId);
        else
            addSnoozed(userId);

        // Returns the new state: an id not yet snoozed is added and true is returned.
        return !isSnoozed;
    }
}
