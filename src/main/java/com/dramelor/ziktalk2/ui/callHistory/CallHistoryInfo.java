/*
 * An empty class with no fields or methods of its own.
 */
package com.dramelor.ziktalk2.ui.callHistory;

public class CallHistoryInfo {
}
