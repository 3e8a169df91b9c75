/*
 * Wraps one post as a feed list entry for the adapter.
 */
package com.dramelor.ziktalk2.ui.feed.list

import com.dramelor.ziktalk2.data.PostData

class FeedArticleInfo(val mData: PostData) : FeedInfo()
