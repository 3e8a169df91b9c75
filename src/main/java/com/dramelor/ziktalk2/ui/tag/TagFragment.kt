/*
 * Lets the user edit up to five profile tags in a list and send them to the server. onViewCreated
 * fills the adapter with one guide row followed by five input rows, seeded from saved state or the
 * cached user profile. Each input row's view writes edits back into its TagItemInputInfo, so
 * adapter.items is the state shared by onSaveInstanceState and the save click. Saving collects the
 * non-empty tags, requires at least two, and sends them with the user id and ticket. On success it
 * stores the returned profile, dispatches a profile-edit event and closes the activity.
 */
package com.dramelor.ziktalk2.ui.tag

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_tag.*

class TagFragment : Fragment(), View.OnClickListener {

  companion object {
    fun newInstance(): TagFragment {
      val fragment = TagFragment()
      return fragment
    }
  }

  private val adapter = TagAdapter()

  // Row models: the guide row carries no data, while an input row pairs its display label with
  // mutable tag text that the row view updates as the user types.
  open class TagItemInfo
  class TagItemGuideInfo : TagItemInfo()
  class TagItemInputInfo(val numer: String, var tag: String) : TagItemInfo()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    ZLog.d("TagFragment", "onCreateView")
    val view = inflater.inflate(R.layout.fragment_tag, container, false)
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Only the tag text of input rows is saved, in list order, so restoring maps positions 0 to 4
    // back onto rows #1 to #5; nothing is saved while the list is empty.
    val items = adapter.items
    if (items.isNotEmpty()) {
      val tags = items.filterIsInstance(TagItemInputInfo::class.java).map { it.tag }
      outState.putStringArray("tags", tags.toTypedArray())
    }
  }

  @SuppressLint("SetTextI18n") override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    adapter.setLoadMoreListener(object : EndlessScrollListener {

      private var lastLoadTime: Long = 0

      override fun onScroll(pos: Int): Boolean {
        ZLog.d("TagFragment", "onLoadMore : position=$pos")
        val now = System.currentTimeMillis()
        if (now - lastLoadTime > 10) {
          lastLoadTime = now
        } else {
          return true
        }
        return true
      }
    })

    uiList.adapter = adapter
    uiList.setHasFixedSize(true)
    // A cache of 999 keeps all six rows' views alive, so off-screen rows are kept rather than
    // recycled for other positions.
    uiList.setItemViewCacheSize(999)

    uiList.layoutManager = ExtraLinearLayoutManager(requireActivity()).apply {
      withExtraLayoutSpace(Utils.dpToPx(360))
    }

    // A fresh start reads tags from the cached profile, while after recreation the array saved in
    // onSaveInstanceState is used instead; either source may be null.
    val tags = if (savedInstanceState == null)
      G.userProfile?.tags
    else
      savedInstanceState.getStringArray("tags")

    adapter.items.run {
      // 가이드 뷰 추가
      add(TagItemGuideInfo())
      // 지정한 태그들(5개) 추가
      repeat(5) {
        // Labels run #1 to #5, and a slot past the end of the source array gets an empty tag; for
        // example, with two stored tags, rows #3 to #5 start empty.
        val number = "#${it + 1}"
        add(TagItemInputInfo(number, if (tags != null && it < tags.size) tags[it] else ""))
      }
    }
    adapter.notifyDataSetChanged()

    uiSave.setOnClickListener(this)
  }

  override fun onClick(v: View?) {
    if (v == uiSave) {
      ZLog.d("TagFragment", "onClick")
      // Only non-empty tags are kept, in row order, so gaps collapse: tags typed in rows #1 and #4
      // are sent as a two-element array.
      val tags = ArrayList<String>(5)
      for (info in adapter.items.filterIsInstance(TagItemInputInfo::class.java)) {
        val tag = info.tag
        if (tag.isNotEmpty()) {
          // non empty tag
          tags.add(tag)
        }
      }

      if (tags.size < 2) {
        // 2개 미만인 상태에서는 경고메시지 출력후 함수종료
        Toast.makeText(G.context, R.string.minimum_tags_required, Toast.LENGTH_LONG).show()
        return
      }

      // The indicator is dismissed either in onResult or by the error listener, which is given ci.
      val ci = CommonIndicator.show(requireActivity(), false)
      NexusAddress.getUserProfileList(
        IdTicketCustomPacket(G.userId, G.ticket, tags.toTypedArray()),
        object : OnResultListener<UserProfileDataResponse> {
          override fun onResult(r: UserProfileDataResponse) {
            ci.dismiss()
            // A zero error code is success: the profile is cached, listeners are notified through
            // Couple, and the activity is finished only if the fragment is still attached, since
            // the response can arrive after the user has left.
            if (r.error == 0) {
              G.userProfile = r.profile
              Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
              Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
              if (!Utils.isDestroyedOrDetached(this@TagFragment)) {
                activity?.finish()
              }
            } else {
              G.showError(activity, "update tags error: ${r.error}")
            }
          }
        }, G.createErrorListener(activity, ci)
      )
    }
  }

  // Maps TagItemGuideInfo to view type 0 and TagItemInputInfo to 1; any other subclass gets -1,
  // which onCreateViewHolder rejects with an AssertionError.
  inner class TagAdapter : RecyclerView.Adapter<TagViewHolder>() {

    private var loadMoreListener: EndlessScrollListener? = null
    val items: ArrayList<TagItemInfo> = ArrayList()

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
      ZLog.d("TagFragment", "Adapter.onBindViewHolder : pos=" + position)
      // Only input rows are bound, by handing the row view its model so edits write straight into
      // it; the guide view is static.
      if (position < itemCount) {
        val info = items[position]
        when (info) {
          is TagItemInputInfo -> {
            (holder.itemView as TagInputItemView).bind(info)
          }

          // TagItemGuideInfo는 정적컨텐츠이므로 추가할 내용이 없다!
        }
      }

      // With the six rows built in onViewCreated, itemCount - 5 is 1, so this fires when the first
      // input row is bound.
      if (position == itemCount - 5) {
        loadMoreListener?.onScroll(position)
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
      return when (viewType) {
        0 -> {
          // activity!! throws if the fragment is detached when a row view is created.
          val activity = this@TagFragment.activity!!
          TagViewHolder(TagGuideItemView(activity))
        }

        1 -> {
          val activity = this@TagFragment.activity!!
          TagViewHolder(TagInputItemView(activity))
        }

        else -> {
          throw AssertionError("Wrong Condition!")
        }
      }
    }

    fun setLoadMoreListener(loadMoreListener: EndlessScrollListener) {
      this.loadMoreListener = loadMoreListener
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
      val info = items[position]
      return when (info) {
        is TagItemGuideInfo -> 0
        is TagItemInputInfo -> 1
        else -> -1
      }
    }
  }

  inner class TagViewHolder(private val containerView: View)
    : RecyclerView.ViewHolder(containerView)
}
