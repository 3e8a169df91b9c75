/*
 * Binds the lesson detail layout, whose root is a FrameLayout, to four typed fields. inflate
 * creates the tree from activity_lesson_detail and passes it to bind. bind looks up bartenderView,
 * recyclerView, frameLayout and refreshLayout in that order and throws a NullPointerException
 * naming the first one not found.
 */
package com.dramelor.ziktalk2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.ui.reusable.Bartender;

public final class ActivityLessonDetailBinding
{
    private final FrameLayout rootView2;

    public final Bartender bartenderView;

    public final RecyclerView recyclerView;

    public final FrameLayout frameLayout;

    public final SwipeRefreshLayout refreshLayout;

    private ActivityLessonDetailBinding(FrameLayout rootView2,
            Bartender bartenderView,
            RecyclerView recyclerView,
            FrameLayout frameLayout,
            SwipeRefreshLayout refreshLayout) {
        this.rootView2 = rootView2;
        this.bartenderView = bartenderView;
        this.recyclerView = recyclerView;
        this.frameLayout = frameLayout;
        this.refreshLayout = refreshLayout;
    }

    public FrameLayout getRoot() {
        return rootView2;
    }

    public static ActivityLessonDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaches the root to parent only when attachToParent is true, and parent must then be
     * non-null.
     */
    public static ActivityLessonDetailBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_lesson_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLessonDetailBinding bind(View view) {
        int id;
        id = R.id.bartenderView;
        Bartender bartenderView = view.findViewById(R.id.bartenderView);
        if (bartenderView!=null) {
            id = R.id.recyclerView;
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            if (recyclerView!=null) {
                id = R.id.frameLayout;
                FrameLayout frameLayout = view.findViewById(R.id.frameLayout);
                if (frameLayout!=null) {
                    id = R.id.refreshLayout;
                    SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
                    if (refreshLayout!=null) {
                        // bind must receive a FrameLayout as the root; a view of any other type
                        // throws ClassCastException at this cast.
                        return new ActivityLessonDetailBinding((FrameLayout) view, bartenderView, recyclerView, frameLayout, refreshLayout);
                    }
                }
            }
        }
        // id still holds the lookup that failed. For example, a missing refreshLayout produces a
        // message naming com.dramelor.ziktalk2:id/refreshLayout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
