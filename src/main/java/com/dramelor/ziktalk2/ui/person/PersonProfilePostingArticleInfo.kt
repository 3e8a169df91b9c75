/*
 * Wraps one post's data, which the adapter shows in a FeedView.
 */
package com.dramelor.ziktalk2.ui.person

import com.dramelor.ziktalk2.data.PostData

class PersonProfilePostingArticleInfo(val mData: PostData) : PersonProfileInfo() {

}
