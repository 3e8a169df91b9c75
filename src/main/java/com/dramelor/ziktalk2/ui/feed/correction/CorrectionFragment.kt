/*
 * Hosts the screen for writing or editing a correction comment on a post. The arguments give the
 * post id, whether the caller is the post detail screen, and an optional comment being edited.
 * onViewCreated reads these, looks the post up in the post cache, and places a
 * CorrectionListFragment in uiContentList. On first creation that list is seeded with the post
 * text and any correction rows from the edited comment; otherwise it is recovered from saved
 * state. Tapping uiCorrectionTouch builds a CommentPacket2 from the list fragment and uiInput and
 * sends it through Nexus.comment. On success it updates the cached post and the detail screen,
 * then finishes the activity.
 */
package com.dramelor.ziktalk2.ui.feed.correction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.CommentData2
import com.dramelor.ziktalk2.data.CommentPacket2
import com.dramelor.ziktalk2.data.CorrectionData
import com.dramelor.ziktalk2.data.PostData
import com.dramelor.ziktalk2.data.response.CommentResponse
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.feed.detail.FeedDetailActivity
import com.dramelor.ziktalk2.ui.feed.detail.FeedDetailFragment
import kotlinx.android.synthetic.main.fragment_correction.*
import org.apache.commons.lang3.ArrayUtils
import java.lang.ref.WeakReference

class CorrectionFragment : Fragment(), View.OnClickListener {
    private var postId: String? = null
    private var postData: PostData? = null
    private var isRoutePostDetail: Boolean = false
    /**
     * Non-null only when an existing comment is being edited. Its id goes into the packet as
     * commentId, and after a successful send it selects the update path instead of the append
     * path.
     */
    private var editingComment: CommentData2? = null
    /**
     * Child fragment that holds the correction rows. It is set in onViewCreated and read by
     * onSaveInstanceState and onClick.
     */
    private var correctionList: CorrectionListFragment? = null

    companion object {
        /**
         * Points to the most recently created instance. It is set in onCreate and cleared in
         * onDestroy, and being weak it does not keep a destroyed fragment reachable from the
         * companion.
         */
        private var instanceRef: WeakReference<CorrectionFragment?> = WeakReference<CorrectionFragment?>(null)

        /**
         * The Bundle keys "id", "isRoutePostDetail" and "editingCommentData" must match the ones
         * read back in onViewCreated. A null editingCommentData opens the screen for a new comment
         * rather than an edit.
         */
        fun newInstance(id: String?, isRoutePostDetail: Boolean, editingCommentData: CommentData2?): CorrectionFragment {
            var fragment = CorrectionFragment()
            var bundle = Bundle()
            bundle.putSerializable("id", id)
            bundle.putBoolean("isRoutePostDetail", isRoutePostDetail)
            bundle.putSerializable("editingCommentData", editingCommentData)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instanceRef = WeakReference<CorrectionFragment?>(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_correction, container, false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        instanceRef.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the child list fragment by reference so onViewCreated can look up the same
        // instance instead of seeding a new one. The typed text is stored under "input".
        childFragmentManager.putFragment(outState, "correctionListFragment", correctionList!!)
        outState.putString("input", uiInput.text.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION") var args = arguments
        if (args != null) {
            // The id is also the post cache key. A null id leaves postData null, and onClick then
            // returns before sending anything.
            postId = args.getSerializable("id") as String?
            postData = G.cacheManager.postCache.get(postId)
            isRoutePostDetail = args.getBoolean("isRoutePostDetail")
            editingComment = args.getSerializable("editingCommentData") as CommentData2?
        }
        if (postId != null) postData = G.cacheManager.postCache.get(postId)
        // In edit mode, the title inside uiBar is switched to the edit label.
        if (editingComment != null) {
            var editText = uiBar.findViewById<TextView>(R.id.uiTitle)
            editText.setText(G.context.getText(R.string.ui_edit))
        }
        var fragment: CorrectionListFragment? = null
        // A new list is seeded only on first creation. After recreation the saved child fragment
        // is reused, so its restored state is kept rather than rebuilt from the edited comment.
        if (savedInstanceState == null) {
            var correctionList: ArrayList<CorrectionData> = ArrayList<CorrectionData>()
            loadEditingContents(correctionList)
            fragment = CorrectionListFragment.newInstance(postData?.text, correctionList)
        } else {
            fragment = childFragmentManager.getFragment(savedInstanceState, "correctionListFragment") as CorrectionListFragment?
        }
        correctionList = fragment
        var transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.uiContentList, correctionList!!)
        transaction.commit()
        uiCorrectionTouch.setOnClickListener(this)
    }

    /**
     * Walks the edited comment's contents. A String element becomes the uiInput text, and a later
     * String overwrites an earlier one. An ArrayList whose first element is "c" is passed with
     * list to GlobalHelper.parseCorrectionRow. Other element types are skipped, and null contents
     * leaves list empty. Example: contents ["thanks", ["c", ...]] sets uiInput to "thanks" and
     * hands one row to the parser.
     */
    private fun loadEditingContents(list: ArrayList<CorrectionData>) {
        if (editingComment?.contents != null) {
            for (data in editingComment!!.contents!!) {
                if (data is String) {
                    uiInput.setText(data.toString())
                } else if (data is ArrayList<*>) {
                    if (data[0] == "c") GlobalHelper.parseCorrectionRow(list, data.toArray())
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            uiCorrectionTouch -> {
                // Nothing is sent when the post is not cached, or when the value 4 is set in the
                // post's flags.
                var postData: PostData = this.postData ?: return
                if (Utils.hasFlags(postData.flags, 4L)) return
                if (G.isGuest()) {
                    Toast.makeText(G.context, R.string.alert_guest_sns_interaction, Toast.LENGTH_LONG).show()
                    return
                }

                var fragment: CorrectionListFragment = correctionList ?: return
                // The list fragment checks uiInput and decides whether the send goes ahead.
                if (!fragment.isValidInput(uiInput)) return
                // The packet carries G.userId and G.ticket, the post id, the contents collected
                // from the rows plus uiInput, and, only when editing, the existing comment id.
                var packet = CommentPacket2()
                packet.id = G.userId
                packet.ticket = G.ticket
                packet.postId = postData.id

                packet.contents = fragment.collectResult(uiInput)
                packet.commentId = editingComment?.id
                // The indicator is dismissed first thing in onResult and is also handed to the
                // error listener built by G.createErrorListener.
                var indicator = CommonIndicator.show(requireActivity(), false)
                Nexus.comment(requireActivity(), packet, null, null, null, object : OnResultListener<CommentResponse> {
                    override fun onResult(response: CommentResponse) {
                        indicator.dismiss()

                        // Only error 0 refreshes the data and closes the screen. Error 2 shows the
                        // deleted post/comment toast and leaves the screen open, and any other
                        // code is ignored.
                        when (response.error) {
                            0 -> {
                                var comment = response.comment

                                // 1. 피드디테일 갱신
                                var fragment: FeedDetailFragment? = FeedDetailFragment.getInstance().get()
                                // For a new comment opened from the detail screen, that screen's
                                // request pack is marked as having more and loadComments(1) runs.
                                // Otherwise the detail activity is started. The returned comment
                                // is then appended to the cached post's comments and the cache is
                                // renotified.
                                if (editingComment == null) {
                                    if (isRoutePostDetail) {
                                        if (fragment != null) {
                                            fragment.requestPack.setHasMore(true)
                                            fragment.loadComments(1)
                                        }
                                    } else {
                                        activity?.startActivity(FeedDetailActivity.newIntent(requireContext(), postData.id!!, false, true, 1))
                                    }
                                    if (comment != null) {
                                        postData.comments = ArrayUtils.add<CommentData2>(postData.comments, comment)
                                        G.cacheManager.postCache.renotify(postData.id)
                                    }
                                } else {
                                    // When editing and no detail fragment is alive, the callback
                                    // returns before finish, so the correction screen stays open.
                                    if (fragment == null) return
                                    if (comment != null) {
                                        var comments = postData.comments
                                        // The detail fragment's updated copy replaces the cached
                                        // comment whose id matches the edited one. If comments is
                                        // null or has no match, index is -1 and the list is left
                                        // as it is, though the cache is still renotified.
                                        var updated = fragment.updateComment(comment)!!
                                        var index = comments?.indexOfFirst { it?.id == editingComment?.id } ?: -1
                                        if (comments != null && index >= 0) comments[index] = updated
                                        G.cacheManager.postCache.renotify(postData.id)
                                    }
                                }
                                // 2. 코렉션 창 닫기
                                activity?.finish()
                            }

                            2 -> {
                                Toast.makeText(G.context, R.string.deleted_post_comment_alert, Toast.LENGTH_LONG).show()
                            }

                            else -> {}
                        }
                    }
                }, G.createErrorListener(activity, indicator))

            }
        }
    }
}
