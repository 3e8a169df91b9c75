/*
 * Collects typed references to the views of the home screen layout, so callers reach them through
 * fields instead of findViewById. The inflate overloads inflate activity_home and pass the result
 * to bind. bind checks sixteen IDs in turn and stops at the first absent one with a
 * NullPointerException that names it. If all are present, it builds the binding around the root,
 * which must be a ConstraintLayout.
 */
package com.dramelor.ziktalk2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.ui.home.tabs.ZikTabView;
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView;
import com.kyleduo.switchbutton.SwitchButton;

public final class ActivityHomeBinding
{
    /**
     * The layout's top view, returned by getRoot. Unlike the public fields, it is not looked up by
     * ID; it is the view given to bind.
     */
    private final ConstraintLayout rootView2;

    public final TextView footerText;

    /**
     * A ConstraintLayout Group draws nothing itself; it controls visibility and elevation for the
     * views it references. The lookup still requires it to exist in the layout.
     */
    public final Group emptyGroup;

    public final Group firstGroup;

    /**
     * Looked up under the ID homeContentLayout, so an error about it names that ID, not
     * contentLayout.
     */
    public final ConstraintLayout contentLayout;

    /**
     * The dividers are typed as plain View, so any view class carrying these IDs satisfies the
     * lookup.
     */
    public final View dividerBottom;

    public final View dividerTop;

    public final Group secondGroup;

    public final ZikTabView tabView;

    public final ImageView imageView;

    public final TextView messageText;

    public final CommonProfileImageView profileImage;

    public final ProgressBar progressBar;

    public final SwitchButton switchButton;

    public final TextView titleText;

    public final ViewPager viewPager;

    /**
     * The parameter order follows the lookup sequence in bind, not the field declaration order.
     * Keep the parameter list, the assignments and the call in bind in step when adding or
     * removing a view.
     */
    private ActivityHomeBinding(ConstraintLayout rootView2,
            Group firstGroup,
            Group secondGroup,
            ZikTabView tabView,
            ImageView imageView,
            TextView titleText,
            Group emptyGroup,
            ImageView imageView2,
            ViewPager viewPager,
            CommonProfileImageView profileImage,
            ProgressBar progressBar,
            TextView messageText,
            SwitchButton switchButton,
            View dividerTop,
            View dividerBottom,
            TextView footerText,
            ConstraintLayout contentLayout) {
        this.rootView2 = rootView2;
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
        this.tabView = tabView;
        this.titleText = titleText;
        this.emptyGroup = emptyGroup;
        this.imageView = imageView2;
        this.viewPager = viewPager;
        this.profileImage = profileImage;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.switchButton = switchButton;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
        this.footerText = footerText;
        this.contentLayout = contentLayout;
    }

    public ConstraintLayout getRoot() {
        return rootView2;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // Same as the three-argument form with no parent and attachToParent false, so the root
        // comes back detached.
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only while attachToParent is false, because a true flag leads to
     * parent.addView.
     */
    public static ActivityHomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        // The root is attached before bind checks for its views, so a missing ID leaves an already
        // attached view behind when bind throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id records the ID currently being tried, so the throw after the nested branches can name it.
     * For example, if only the content layout is missing, the message ends with
     * com.dramelor.ziktalk2:id/homeContentLayout.
     */
    public static ActivityHomeBinding bind(View view) {
        int id;
        id = R.id.firstGroup;
        Group firstGroup = view.findViewById(R.id.firstGroup);
        if (firstGroup!=null) {
            id = R.id.secondGroup;
            Group secondGroup = view.findViewById(R.id.secondGroup);
            if (secondGroup!=null) {
                id = R.id.tabView;
                ZikTabView tabView = view.findViewById(R.id.tabView);
                if (tabView!=null) {
                    id = R.id.titleImage;
                    ImageView imageView = view.findViewById(R.id.titleImage);
                    if (imageView!=null) {
                        id = R.id.titleText;
                        TextView titleText = view.findViewById(R.id.titleText);
                        if (titleText!=null) {
                            id = R.id.emptyGroup;
                            Group emptyGroup = view.findViewById(R.id.emptyGroup);
                            if (emptyGroup!=null) {
                                id = R.id.homeImageView;
                                ImageView imageView2 = view.findViewById(R.id.homeImageView);
                                if (imageView2!=null) {
                                    id = R.id.viewPager;
                                    ViewPager viewPager = view.findViewById(R.id.viewPager);
                                    if (viewPager!=null) {
                                        id = R.id.profileImage;
                                        CommonProfileImageView profileImage = view.findViewById(R.id.profileImage);
                                        if (profileImage!=null) {
                                            id = R.id.progressBar;
                                            ProgressBar progressBar = view.findViewById(R.id.progressBar);
                                            if (progressBar!=null) {
                                                id = R.id.messageText;
                                                TextView messageText = view.findViewById(R.id.messageText);
                                                if (messageText!=null) {
                                                    id = R.id.switchButton;
                                                    SwitchButton switchButton = view.findViewById(R.id.switchButton);
                                                    if (switchButton!=null) {
                                                        id = R.id.dividerTop;
                                                        View dividerTop = view.findViewById(R.id.dividerTop);
                                                        if (dividerTop!=null) {
                                                            id = R.id.dividerBottom;
                                                            View dividerBottom = view.findViewById(R.id.dividerBottom);
                                                            if (dividerBottom!=null) {
                                                                id = R.id.footerText;
                                                                TextView footerText = view.findViewById(R.id.footerText);
                                                                if (footerText!=null) {
                                                                    id = R.id.homeContentLayout;
                                                                    ConstraintLayout contentLayout = view.findViewById(R.id.homeContentLayout);
                                                                    if (contentLayout!=null) {
                                                                        // Casts the given view to ConstraintLayout, so a
                                                                        // root of any other type throws ClassCastException
                                                                        // here even when every ID was found.
                                                                        return new ActivityHomeBinding((ConstraintLayout) view, firstGroup, secondGroup, tabView, imageView, titleText, emptyGroup, imageView2, viewPager, profileImage, progressBar, messageText, switchButton, dividerTop, dividerBottom, footerText, contentLayout);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, never after a successful construction,
        // since that path has already returned.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
