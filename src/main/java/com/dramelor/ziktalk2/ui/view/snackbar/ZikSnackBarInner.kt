/*
 * Builds a Material Snackbar with empty text and a 5000 ms duration, then removes its default
 * content and puts a ZikSnackBarInnerView in its place. All layout and binding happen during
 * construction, so callers only need create followed by show.
 */
package com.dramelor.ziktalk2.ui.view.snackbar

import android.view.View
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBarInnerView.HeightType
import com.google.android.material.snackbar.Snackbar

class ZikSnackBarInner(view: View, private val message: String, private val high: HeightType, private val action: (() -> Unit)?) {
    private val snackbar: Snackbar = Snackbar.make(view, "", 5000)
    private val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
    private lateinit var snackbarView: ZikSnackBarInnerView

    /**
     * setupLayout must run first because it assigns the lateinit snackbarView that bindView reads;
     * reversing the order would throw on first access.
     */
    init {
        setupLayout()
        bindView()
    }

    private fun bindView() {
        snackbarView.setText(message)
        // No action listener is passed when no action was given
        snackbarView.setListeners(action?.let { callback -> OnVoidListener { callback() } }, {
            // This second listener is passed whether or not an action was given, and it only
            // dismisses the snackbar.
            snackbar.dismiss()
        })

        snackbarView.setHeightHigh(high)
    }

    private fun setupLayout() {
        snackbarLayout.removeAllViews()
        snackbarLayout.setPadding(0, 0, 0, 0)
        snackbarLayout.setBackgroundColor(ContextCompat.getColor(snackbarLayout.context, android.R.color.transparent))
        snackbarView = ZikSnackBarInnerView(snackbarLayout.context)
        snackbarLayout.addView(snackbarView, 0)
    }

    fun show() {
        snackbar.show()
    }

    companion object {

        fun create(view: View, message: String, high: HeightType = HeightType.EMPTY, function: (() -> Unit)? = null): ZikSnackBarInner {
            return ZikSnackBarInner(view, message, high, function)
        }
    }

}
