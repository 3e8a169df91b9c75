/*
 * Stateless FeedInfo subclass that adds nothing beyond its constructor.
 */
package com.dramelor.ziktalk2.ui.feed.list;

public class FeedSeparatorInfo extends FeedInfo {
    public FeedSeparatorInfo() {
        super();
    }
}
