/*
 * A dialog fragment that shows a pulsing indicator and a message while work is in progress. show()
 * creates it and commits an add transaction, then sets cancelability, color, listener and a
 * message argument right away. The fragment's views are created later, and onViewCreated reads
 * these values to start a color animation that runs without end and to fill in the message.
 * onDestroyView cancels the animation, and onCancel passes a user cancel on to the listener.
 */
package com.dramelor.ziktalk2.ui.common

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.common_indicator.*

/**
 * 동작중에 이 창문이 현시되여 대기명령을 내린다.
 */
class CommonIndicator : DialogFragment() {
    // Called only from onCancel. It can run only when isCancelable was set, which show does when
    // warning is true.
    private var cancelListener: (() -> Unit)? = null

    // Starts as mainColor. show replaces it with amberColor for warnings, before onViewCreated
    // reads it.
    private var indicatorColor = mainColor
    // One animator per instance. It starts in onViewCreated and is cancelled in onDestroyView.
    private val animator = ValueAnimator()

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, because the dialog's window hosts the returned view.
        return inflater.inflate(R.layout.common_indicator, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // From white to the indicator color
        animator.setIntValues(whiteColor, indicatorColor)
        // With REVERSE and INFINITE, the color goes white to indicatorColor in 1230 ms and back
        // again, so one full pulse takes 2460 ms.
        animator.duration = 1230
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE

        animator.addUpdateListener {
            // onDestroyView cancels the animator, so no frame outlives the view.
            uiIndicator?.setIndicatorColor(it.animatedValue as Int)
        }
        // ArgbEvaluator blends each color channel separately. Plain int interpolation of two
        // packed ARGB values would give wrong in-between colors.
        animator.setEvaluator(ArgbEvaluator())
        animator.start()

        // Taken from the bundle that show stores. It is null when no message was passed, and
        // setMessageText then shows the default processing text.
        val message = arguments?.getString("message")
        setMessageText(message)
    }

    override fun onDestroyView() {
        animator.cancel()
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature must be requested before content is set. The transparent background
        // leaves only the layout's own drawing visible.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    // Runs on a user cancel, such as back or a touch outside, not when the dialog is dismissed in
    // code.
    override fun onCancel(dialog: DialogInterface) {
        cancelListener?.invoke()
    }

    // The safe call does nothing while the view does not exist. A message set before creation must
    // therefore go through the arguments. A null or empty message falls back to
    // R.string.processing.
    fun setMessageText(message: String?) {
        activity_two_button_message?.let {
            it.text =
                    if (message.isNullOrEmpty())
                        G.context.getString(R.string.processing)
                    else
                        message
        }
    }

    companion object {
        /**
         * Companion colors are resolved once, the first time the companion is used.
         */
        private val whiteColor = ContextCompat.getColor(G.context, R.color.white)
        private val mainColor = ContextCompat.getColor(G.context, R.color.color_main)
        private val amberColor = Color.rgb(255, 187, 0)

        fun show(
            activity: Activity,
            warning: Boolean,
            cancelListener: (() -> Unit)? = null,
            message: String? = null
        ):CommonIndicator {
            val commonIndicator = CommonIndicator()
            // The cast throws if the activity is not an AppCompatActivity. The fragment is added
            // with no container and no tag, so it appears only as a dialog.
            val transaction = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
            transaction.add(commonIndicator, null)
            transaction.commit()
            commonIndicator.isCancelable = warning
            commonIndicator.indicatorColor =
                    if (warning)
                        amberColor
                    else
                        mainColor
            commonIndicator.cancelListener = cancelListener

            val bundle = Bundle()
            bundle.putString("message", message)
            commonIndicator.arguments = bundle

            return commonIndicator
        }
    }
}
