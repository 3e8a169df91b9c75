/*
 * Callback given the manager's live record list after records are added or removed.
 */
package com.dramelor.ziktalk2.domain.call;

import com.dramelor.ziktalk2.data.CallRecord;

import java.util.List;

public interface CallHistoryListener {
    void onHistoryChanged(List<CallRecord> records);
}
