/*
 * Empty base class with no state, extended by FeedSeparatorInfo.
 */
package com.dramelor.ziktalk2.ui.feed.list;

public class FeedInfo {
    public FeedInfo() {

    }
}
