/*
 * Hosts one fragment inside a fixed container, with subclasses supplying it through
 * createFragment.
 */
package com.dramelor.ziktalk2.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.activity.BaseActivity

abstract class SingleFragmentActivity : BaseActivity() {

    protected abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        val fm = supportFragmentManager
        // After recreation the fragment manager has already restored the fragment, so
        // createFragment runs only when the container is empty, and no second copy is added.
        var fragment = fm.findFragmentById(R.id.fragmentContainer)

        if (fragment == null) {
            fragment = createFragment()
            fm.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit()
        }
    }
}
