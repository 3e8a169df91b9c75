/*
 * Small UI helpers: open a URL in a viewing activity, or pick one of three balloon drawables at
 * random.
 */
package com.dramelor.ziktalk2.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dramelor.ziktalk2.R
import org.apache.commons.lang3.RandomUtils

object UIUtils {
    fun openUrl(context: Context, url: String) = context.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
    )

    /**
     * nextInt() is never negative, so the remainder is 0 to 2, and 0 picks the square.
     */
    fun getRandomBalloonDrawable() = when (RandomUtils.nextInt() % 3) {
        1 -> R.drawable.balloon_circle_110dp
        2 -> R.drawable.balloon_octagon_126dp
        else -> R.drawable.balloon_square_110dp
    }
}
