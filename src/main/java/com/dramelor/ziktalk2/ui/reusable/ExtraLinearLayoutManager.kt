/*
 * A LinearLayoutManager whose extra layout space can be fixed by the caller through a chainable
 * setter. The value -1 means no override, and then the superclass value is used.
 */
package com.dramelor.ziktalk2.ui.reusable

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ExtraLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    private var extraLayoutSpaceOverride = -1

    /**
     * Returns this manager for chaining; passing -1 restores the superclass behavior.
     */
    fun withExtraLayoutSpace(extraLayoutSpace: Int) = apply {
        extraLayoutSpaceOverride = extraLayoutSpace
    }

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        return if (extraLayoutSpaceOverride == -1) {
            super.getExtraLayoutSpace(state)
        } else {
            extraLayoutSpaceOverride
        }
    }
}
