/*
 * Builds a title bar view. On creation it tints the hosting activity's status bar, inflates a
 * layout chosen by an XML attribute, and applies an optional background, back-button visibility,
 * title text and title color from the same attributes. Its back button sends a back press to the
 * activity that holds it. Views are looked up through findCachedView, which keeps each
 * findViewById result per id, so every lookup after the first reuses that result.
 */
package com.dramelor.ziktalk2.ui.reusable

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils

class Bartender(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), View.OnClickListener {
    /**
     * Created on the first lookup; maps a view id to the view first found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        setupAttributes(attrs)
    }

    @SuppressLint("Recycle")
    private fun setupAttributes(attrs: AttributeSet?) {
        // Only a context that is itself an Activity gets its status bar recolored; any other
        // context skips this step.
        if (context is Activity) {
            val activity = context as Activity
            activity.window.statusBarColor = ContextCompat.getColor(getContext(), R.color.background_245)
        }

        var typedArray: TypedArray? = null
        // Fallback layout, used when no attribute set is given or styleable index 1 is absent.
        var layoutResId = R.layout.bartender

        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.Bartender)
            if (typedArray.hasValue(1)) {
                layoutResId = typedArray.getResourceId(1, R.layout.bartender)
            }
        }

        // Inflation must come before any findCachedView call below, because the cache keeps
        // whatever findViewById returns on first lookup, even null.
        inflate(context, layoutResId, this)

        typedArray?.let {
            if (it.hasValue(0)) {
                findCachedView(R.id.uiRootBartender)!!.setBackgroundColor(it.getColor(0, 0))
            }

            // Index 2 hides the back button only when it is present and true; the button still
            // gets its click listener below.
            if (it.hasValue(2) && it.getBoolean(2, false)) {
                (findCachedView(R.id.uiBack) as ImageButton).visibility = View.INVISIBLE
            }

            if (it.hasValue(3)) {
                (findCachedView(R.id.uiTitle) as TextView).text = it.getString(3)
            }

            if (it.hasValue(4)) {
                (findCachedView(R.id.uiTitle) as TextView).setTextColor(it.getColor(4, 0))
            }
        }

        (findCachedView(R.id.uiBack) as ImageButton).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Compares the clicked view with the cached back button; a null result from
        // Utils.getActivity leaves the click ignored.
        if (view == findCachedView(R.id.uiBack) as ImageButton) {
            val activity = Utils.getActivity(context)
            if (activity != null) {
                activity.onBackPressed()
            }
        }
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
