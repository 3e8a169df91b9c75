/*
 * Shows the lesson list screen: it inflates activity_lesson_list, finds the LessonListView inside
 * it and gives that view a click handler that opens LessonDetailActivity for the tapped lesson.
 */
package com.dramelor.ziktalk2.ui.lesson.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.LessonData
import com.dramelor.ziktalk2.ui.lesson.detail.LessonDetailActivity

class LessonListActivity : AppCompatActivity() {
    private lateinit var mLessonListFragment: LessonListView

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_list)
        mLessonListFragment = findViewById(R.id.activity_lesson_view_list)
        // initView has to run before the list can load or refresh, because it creates the adapter
        // and swipe view that the loading code uses.
        mLessonListFragment.initView { data -> startActivity(LessonDetailActivity.createIntent(this, data)) }
    }

    companion object {

        fun createIntent(ctx: Context): Intent {
            return Intent(ctx, LessonListActivity::class.java)
        }
    }

}
