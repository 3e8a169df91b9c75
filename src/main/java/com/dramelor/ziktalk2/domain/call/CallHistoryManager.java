/*
 * Holds call records in a list mirrored as a Gson JSON array under the "callRecords" preference
 * key, loaded once in the constructor. Records are matched by rowId only. Adding and removing save
 * the whole list and then notify the single listener; clearing saves but does not notify.
 */
package com.dramelor.ziktalk2.domain.call;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramelor.ziktalk2.data.CallRecord;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class CallHistoryManager {

    //region 필드
    private final SharedPreferences preferences;
    private final List<CallRecord> records;
    private CallHistoryListener listener = null;
    //endregion 필드

    //region 생성관련
    public CallHistoryManager(Context context) {

        this.records = new ArrayList<>();
        this.preferences = context.getSharedPreferences(context.getPackageName() + ".callRecords", Context.MODE_PRIVATE);

        if (this.preferences.contains("callRecords")) {
            Gson gson = new Gson();
            this.records.addAll(Arrays.asList(gson.fromJson(this.preferences.getString("callRecords", null), CallRecord[].class)));
        } else
            this.records.clear();
    }
    //endregion 생성관련

    //region 메소드
    private boolean containsRecord(CallRecord record) {

        for (CallRecord c : this.records) {
            if (c.rowId == record.rowId)
                return true;
        }

        return false;
    }

    private void saveRecords() {

        Gson gson = new Gson();
        preferences.edit().putString("callRecords", gson.toJson(this.records)).apply();
    }

    private void notifyListener() {

        if (this.listener != null)
            this.listener.onHistoryChanged(this.records);
    }

    public void addRecords(List<CallRecord> newRecords) {

        // containsRecord checks the list as it grows, so of two records in the same batch with
        // equal rowId only the first is kept.
        for (CallRecord record : newRecords) {
            if (!this.containsRecord(record))
                this.records.add(record);
        }

        // Saves and notifies even when every incoming record was a duplicate.
        this.saveRecords();
        this.notifyListener();
    }

    public void clearRecords() {

        this.records.clear();
        this.saveRecords();
    }

    /**
     * Returns the live list, not a copy; changes made through it are not saved until a later add,
     * remove or clear.
     */
    public List<CallRecord> getRecords() {
        return this.records;
    }

    public void removeRecord(int rowId) {

        CallRecord toRemove = null;

        // Searches from the end, so if rowIds repeat the last match is removed; with no match the
        // list is still saved and the listener still notified.
        for (int i = this.records.size() - 1; i >= 0; --i) {
            CallRecord record = this.records.get(i);

            if (record.rowId == rowId) {
                toRemove = record;
                break;
            }
        }

        this.records.remove(toRemove);
        this.saveRecords();
        this.notifyListener();
    }

    public void setListener(CallHistoryListener listener) {
        this.listener = listener;
    }
    //endregion 메소드
}
