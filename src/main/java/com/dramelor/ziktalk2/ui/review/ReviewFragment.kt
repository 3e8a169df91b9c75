/*
 * Shows a paged list of reviews for one id. onViewCreated reads the argument, fills the header
 * rating and count, wires up the adapter and calls refresh, which resets the RequestPack cursor
 * and fetches the first page. Each response passes through addReviews, which moves packet.start
 * past the page and records whether more pages exist. When the adapter binds the item five from
 * the end, it fires the scroll listener, which fetches the next page, and isLoading keeps at most
 * one request in flight.
 */
package com.dramelor.ziktalk2.ui.review

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetReviewsPacket
import com.dramelor.ziktalk2.data.ReviewActivityArgument
import com.dramelor.ziktalk2.data.ReviewData
import com.dramelor.ziktalk2.data.response.ReviewListResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager

class ReviewFragment : Fragment() {
	private var argument: ReviewActivityArgument? = null
	private val adapter = ReviewAdapter()
	private val requestPack = RequestPack()

	/**
	 * The old offset is saved before it advances, so a first page of 15 leaves the next request at
	 * 15. The offset grows by the full page size, including dropped entries, which keeps it
	 * aligned with the server's list. A first page replaces the list and drops entries with
	 * neither a rating nor non-empty text; later pages are appended one insert at a time.
	 */
	private fun addReviews(datas: Array<ReviewData>, hasMore: Boolean) {
		var start = requestPack.packet.start
		requestPack.packet.start = requestPack.packet.start + datas.size
		requestPack.hasMore = hasMore
		val list: MutableList<ReviewInfo> = adapter.items
		if (start == 0) {
			list.clear()
			val filtered: MutableList<ReviewData> = ArrayList()
			for (data in datas) {
				val text = data.text
				if (data.rating != null || text != null && !text.isEmpty()) {
					filtered.add(data)
				}
			}
			list.addAll(filtered.map { ReviewInfo(it) })
			adapter.notifyDataSetChanged()
		} else {
			for (data in datas) {
				list.add(ReviewInfo(data))
				adapter.notifyItemInserted(list.size - 1)
			}
		}
	}

	/**
	 * Returns at once while a request is pending, so repeated scroll triggers do not fetch the
	 * same offset twice. Both the result listener and the failure listener clear isLoading. An
	 * error code other than 0 or 1 adds nothing and leaves hasMore as it was.
	 */
	private fun fetchReviews() {
		if (requestPack.isLoading) return
		requestPack.isLoading = true
		NexusAddress.getReviews(requestPack.packet, object : OnResultListener<ReviewListResponse> {
			override fun onResult(response: ReviewListResponse) {
				requestPack.isLoading = false
				// 0: more reviews may follow, 1: this was the last page
				when (response.error) {
					0 -> addReviews(response.reviews!!, true)
					1 -> addReviews(response.reviews!!, false)
				}
			}
		}, OnResultListener { requestPack.isLoading = false })
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_review, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// The cast fails if the arguments hold no ReviewActivityArgument, so the fragment must be
		// built through newInstance.
		argument = arguments?.getSerializable("argument") as ReviewActivityArgument
		argument?.run {
			val rating: Double? = rating
			// The header rating panel is shown only when the type check passes and the rating is a
			// non-zero number that is not NaN; a null rating hides it.
			if (G.isUserType(type, 5) &&
				rating?.isNaN() == false && rating != 0.0
			) {
				val txtRating = requireView().findViewById<TextView>(R.id.uiRatingPoints)
				txtRating.text = G.formatDecimal1.format(rating)
				val ratingBar = requireView().findViewById<RatingBar>(R.id.uiRatingBar)
				ratingBar.rating = rating.toFloat()

				val holderRating = requireView().findViewById<LinearLayout>(R.id.uiHolderRating)
				holderRating.visibility = View.VISIBLE
			} else {
				val holderRating = requireView().findViewById<LinearLayout>(R.id.uiHolderRating)
				holderRating.visibility = View.GONE
			}

			// A null count leaves the label untouched. A count of 2 picks the plural string and
			// turns "{s}" into "2", while 1 or 0 pick the singular string.
			numReviews?.let {
				val txtNumReviews = requireView().findViewById<TextView>(R.id.uiReviewsNumber)
				val strNumReviews =
					if (it > 1) getString(R.string.x_reviews) else getString(R.string.x_review)
				txtNumReviews.text = strNumReviews.replace("{s}", it.toString())
			}

			// Fetches only when nothing is loading, more pages remain and more than 10 ms have
			// passed since its own last fetch; it always returns true.
			val scrollListener: EndlessScrollListener = object : EndlessScrollListener {
				private var lastLoadTime = 0L
				override fun onScroll(position: Int): Boolean {
					ZLog.d("ReviewsFragment", "onLoadMore : position=$position")
					val currTime = System.currentTimeMillis()
					if (!requestPack.isLoading && currTime - lastLoadTime > 10 && requestPack.hasMore) {
						lastLoadTime = currTime
						fetchReviews()
					}
					return true
				}


			}
			adapter.setEndlessScrollListener(scrollListener)
			val list = requireView().findViewById<RecyclerView>(R.id.uiList)
			list.adapter = adapter
			list.setItemViewCacheSize(7)
			val layoutManager = ExtraLinearLayoutManager(requireActivity())
			layoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
			list.layoutManager = layoutManager
			// Asserts that the argument id is non-null and starts loading from offset 0.
			refresh(id!!)
		}
	}

	fun refresh(otherId: String) {
		ZLog.d("ReviewsFragment", "refresh")
		requestPack.reset(otherId)
		fetchReviews()
	}

	open class ReviewInfo(val mData: ReviewData)

	inner class ReviewViewHolder(private val containerView: View) :
		RecyclerView.ViewHolder(containerView)

	/**
	 * The paging state shared by fetchReviews, addReviews and the scroll listener: packet carries
	 * the offset and page size, and hasMore stops paging after the last page.
	 */
	private inner class RequestPack {
		var isLoading = false
		var packet = GetReviewsPacket()
		var hasMore = true

		/**
		 * Starts over at offset 0 with pages of 15 and turns paging back on. isLoading is left
		 * unchanged, so fetchReviews skips a refresh that comes while a request is pending.
		 */
		fun reset(otherId: String) {
			packet.start = 0
			packet.count = 15
			packet.ticket = G.ticket
			packet.otherId = otherId
			hasMore = true
		}
	}

	inner class ReviewAdapter : RecyclerView.Adapter<ReviewViewHolder>() {
		private var endlessScrollListener: EndlessScrollListener? = null
		val items = ArrayList<ReviewInfo>()


		/**
		 * Binding the item five from the end fires the listener. With 15 items that is position
		 * 10, so the next page is requested before the user reaches the bottom.
		 */
		override fun onBindViewHolder(viewHolder: ReviewViewHolder, position: Int) {
			ZLog.d("ReviewsFragment", "Adapter.onBindViewHolder : pos=$position")
			if (position < itemCount) {
				val info: ReviewInfo = items[position]
				val itemView = viewHolder.itemView as ReviewItemView
				itemView.bind(info.mData)
			}
			if (position == itemCount - 5) {
				endlessScrollListener?.onScroll(position)
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
			// Every row is a new ReviewItemView, which the cast in onBindViewHolder depends on;
			// activity!! requires the fragment to be attached.
			val view: ReviewItemView = ReviewItemView(activity!!)
			return ReviewViewHolder(view)
		}

		fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
			this.endlessScrollListener = endlessScrollListener
		}

		override fun getItemCount(): Int {
			return items.size
		}

	}

	companion object {
		/**
		 * Stores the argument under the same "argument" key that onViewCreated reads back.
		 */
		fun newInstance(argument: ReviewActivityArgument): ReviewFragment {
			val fragment = ReviewFragment()
			val args = Bundle()
			args.putSerializable("argument", argument)
			fragment.arguments = args
			return fragment
		}
	}
}
