/*
 * Shows the custom snackbar over an activity's decor view through one-line entry points, resolving
 * string resources first where needed. Every entry point ends in ZikSnackBarInner.create followed
 * by show. All of them pass HEIGHT_60DP unless the caller gives another height.
 */
package com.dramelor.ziktalk2.ui.view.snackbar

import android.app.Activity
import androidx.annotation.StringRes
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBarInnerView.HeightType

object ZikSnackBar {

    fun showResource(context: Activity, @StringRes res: Int, heightType: HeightType = HeightType.HEIGHT_60DP, function: (() -> Unit)? = null) {
        val view = context.window.decorView
        val message = context.getString(res)
        ZikSnackBarInner
                .create(view, message, heightType, function)
                .show()
    }

    fun showMessage(context: Activity, message: String, heightType: HeightType = HeightType.HEIGHT_60DP, function: (() -> Unit)? = null) {
        val view = context.window.decorView
        ZikSnackBarInner
                .create(view, message, heightType, function)
                .show()
    }

    fun showInsufficientBalance(context: Activity) {
        val title = context.getString(R.string.title_insufficient_balance)
        showMessage(context, title)
    }

    fun showAccountRestricted(context: Activity) {
        showResource(context, R.string.snackbar_account_restricted)
    }

    fun showSpentZik(context: Activity, message: String) {
        // The given message is formatted into the you_spent_s_zik string as its argument, so
        // callers pass only the amount text.
        val text = context.getString(R.string.you_spent_s_zik, message)
        showMessage(context, text)
    }
}
