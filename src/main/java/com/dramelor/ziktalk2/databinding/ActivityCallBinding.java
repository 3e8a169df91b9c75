/*
 * Holds typed references to the views of the call screen layout, so callers use fields instead of
 * repeated findViewById calls and casts. A caller gets an instance from one of the inflate
 * overloads, which inflate the activity_call layout and pass the new tree to bind, or by calling
 * bind directly on a tree that is already inflated. bind looks up each required ID in a fixed
 * order and, at the first ID that is absent, throws a NullPointerException naming it. Only when
 * every lookup succeeds does bind call the private constructor, which stores the views in final
 * fields. The root view must be a ConstraintLayout, because bind casts it to that type.
 */
package com.dramelor.ziktalk2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.ui.call.CallSystemMessageView;
import com.dramelor.ziktalk2.ui.call.topBar.CallActivityMenuAudioView;
import com.dramelor.ziktalk2.ui.call.topBar.CallActivityMenuVideoView;
import com.dramelor.ziktalk2.ui.call.topBar.CallActivityMenuView;
import com.dramelor.ziktalk2.ui.call.view.CallActivityLessonView;
import com.dramelor.ziktalk2.ui.call.view.CallBottomButtonsView;
import com.dramelor.ziktalk2.ui.call.view.CallChatView;
import com.dramelor.ziktalk2.ui.call.view.CallLessonButtonsView;
import com.dramelor.ziktalk2.ui.call.view.CallLessonSelectionView;
import com.dramelor.ziktalk2.ui.call.view.CallRecentTalkView;
import com.dramelor.ziktalk2.ui.common.CommonIncreaseTimeView;
import com.dramelor.ziktalk2.ui.reusable.AbsoluteRippleBackground;
import com.github.siyamed.shapeimageview.CircularImageView;

/**
 * The constructor is private, so the static inflate and bind methods are the only way to get an
 * instance. Because every field is final, each instance stays tied to the one view tree it was
 * built from.
 */
public final class ActivityCallBinding
{
    /**
     * The root of the inflated tree, returned by getRoot. It is the same object as rootLayout,
     * because bind passes the view it was given for both.
     */
    private final ConstraintLayout rootView2;

    /**
     * Each public field is non-null once construction succeeds, because bind reaches the
     * constructor only after every lookup has returned a view.
     */
    public final CallActivityLessonView lessonView;

    public final CallActivityMenuView menuView;

    public final CallActivityMenuAudioView menuAudioView;

    public final CallActivityMenuVideoView menuVideoView;

    public final CircularImageView avatarImage;

    public final CallBottomButtonsView bottomButtonsView;

    public final ConstraintLayout bottomLayout;

    public final TextView captionText;

    public final CallChatView chatView;

    public final ConstraintLayout contentLayout;

    public final CommonIncreaseTimeView increaseTimeView;

    public final ImageView imageView;

    public final FrameLayout leftFrame;

    public final CallLessonButtonsView lessonButtonsView;

    public final CallLessonSelectionView lessonSelectionView;

    public final TextView nameText;

    public final ConstraintLayout overlayLayout;

    public final AbsoluteRippleBackground rippleBackground;

    /**
     * Not looked up by ID: bind fills it with the root view itself, so it never refers to a
     * separate child.
     */
    public final ConstraintLayout rootLayout;

    public final FrameLayout rightFrame;

    public final CallRecentTalkView recentTalkView;

    public final CallSystemMessageView systemMessageView;

    public final FrameLayout topFrame;

    /**
     * Only assigns fields. The parameter order follows the lookup order in bind rather than the
     * field declaration order. A view added to the layout must go in the same position in this
     * parameter list, in the assignments and in the constructor call in bind.
     */
    private ActivityCallBinding(ConstraintLayout rootView2,
            CallChatView chatView,
            ConstraintLayout contentLayout,
            CallActivityLessonView lessonView,
            CallLessonSelectionView lessonSelectionView,
            CallActivityMenuView menuView,
            CallActivityMenuAudioView menuAudioView,
            CallLessonButtonsView lessonButtonsView,
            CallActivityMenuVideoView menuVideoView,
            CommonIncreaseTimeView increaseTimeView,
            CallBottomButtonsView bottomButtonsView,
            CallRecentTalkView recentTalkView,
            CallSystemMessageView systemMessageView,
            ImageView imageView,
            TextView captionText,
            ConstraintLayout overlayLayout,
            ConstraintLayout bottomLayout,
            FrameLayout topFrame,
            TextView nameText,
            CircularImageView avatarImage,
            FrameLayout leftFrame,
            FrameLayout rightFrame,
            AbsoluteRippleBackground rippleBackground,
            ConstraintLayout rootLayout) {
        this.rootView2 = rootView2;
        this.chatView = chatView;
        this.contentLayout = contentLayout;
        this.lessonView = lessonView;
        this.lessonSelectionView = lessonSelectionView;
        this.menuView = menuView;
        this.menuAudioView = menuAudioView;
        this.lessonButtonsView = lessonButtonsView;
        this.menuVideoView = menuVideoView;
        this.increaseTimeView = increaseTimeView;
        this.bottomButtonsView = bottomButtonsView;
        this.recentTalkView = recentTalkView;
        this.systemMessageView = systemMessageView;
        this.imageView = imageView;
        this.captionText = captionText;
        this.overlayLayout = overlayLayout;
        this.bottomLayout = bottomLayout;
        this.topFrame = topFrame;
        this.nameText = nameText;
        this.avatarImage = avatarImage;
        this.leftFrame = leftFrame;
        this.rightFrame = rightFrame;
        this.rippleBackground = rippleBackground;
        this.rootLayout = rootLayout;
    }

    /**
     * Returns the ConstraintLayout that bind received, which is the view to attach or set as the
     * screen's content.
     */
    public ConstraintLayout getRoot() {
        return rootView2;
    }

    /**
     * Inflates with no parent, so the root is not attached anywhere and its layout_ attributes
     * have no container to turn into layout parameters. The caller must attach getRoot() itself.
     */
    public static ActivityCallBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is passed to the inflater only so that the root's layout_ attributes become layout
     * parameters for that parent. Attaching is left to the addView call below, which runs only
     * when attachToParent is true. In that case parent must be non-null, since addView is called
     * on it.
     */
    public static ActivityCallBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_call, parent, false);
        if (attachToParent) {
            // Runs before bind, so if a required view is missing, the root is already inside
            // parent when the exception propagates.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findViewById searches the given view and all its descendants, including the view itself.
     * Each lookup sits inside the success branch of the one before it, so the first missing view
     * ends the search and control falls past every closing brace to the throw at the end.
     */
    public static ActivityCallBinding bind(View view) {
        // Set before every lookup so that on failure it names the view that was not found. For
        // example, if only topFrame is absent, the message reads "Missing required view with ID:
        // com.dramelor.ziktalk2:id/topFrame".
        int id;
        id = R.id.chatView;
        CallChatView chatView = view.findViewById(R.id.chatView);
        if (chatView!=null) {
            id = R.id.contentLayout;
            ConstraintLayout contentLayout = view.findViewById(R.id.contentLayout);
            if (contentLayout!=null) {
                id = R.id.lessonView;
                CallActivityLessonView lessonView = view.findViewById(R.id.lessonView);
                if (lessonView!=null) {
                    id = R.id.lessonSelectionView;
                    CallLessonSelectionView lessonSelectionView = view.findViewById(R.id.lessonSelectionView);
                    if (lessonSelectionView!=null) {
                        id = R.id.menuView;
                        CallActivityMenuView menuView = view.findViewById(R.id.menuView);
                        if (menuView!=null) {
                            id = R.id.menuAudioView;
                            CallActivityMenuAudioView menuAudioView = view.findViewById(R.id.menuAudioView);
                            if (menuAudioView!=null) {
                                id = R.id.lessonButtonsView;
                                CallLessonButtonsView lessonButtonsView = view.findViewById(R.id.lessonButtonsView);
                                if (lessonButtonsView!=null) {
                                    id = R.id.menuVideoView;
                                    CallActivityMenuVideoView menuVideoView = view.findViewById(R.id.menuVideoView);
                                    if (menuVideoView!=null) {
                                        id = R.id.increaseTimeView;
                                        CommonIncreaseTimeView increaseTimeView = view.findViewById(R.id.increaseTimeView);
                                        if (increaseTimeView!=null) {
                                            id = R.id.bottomButtonsView;
                                            CallBottomButtonsView bottomButtonsView = view.findViewById(R.id.bottomButtonsView);
                                            if (bottomButtonsView!=null) {
                                                id = R.id.recentTalkView;
                                                CallRecentTalkView recentTalkView = view.findViewById(R.id.recentTalkView);
                                                if (recentTalkView!=null) {
                                                    id = R.id.systemMessageView;
                                                    CallSystemMessageView systemMessageView = view.findViewById(R.id.systemMessageView);
                                                    if (systemMessageView!=null) {
                                                        id = R.id.imageView;
                                                        ImageView imageView = view.findViewById(R.id.imageView);
                                                        if (imageView!=null) {
                                                            id = R.id.captionText;
                                                            TextView captionText = view.findViewById(R.id.captionText);
                                                            if (captionText!=null) {
                                                                id = R.id.overlayLayout;
                                                                ConstraintLayout overlayLayout = view.findViewById(R.id.overlayLayout);
                                                                if (overlayLayout!=null) {
                                                                    id = R.id.bottomLayout;
                                                                    ConstraintLayout bottomLayout = view.findViewById(R.id.bottomLayout);
                                                                    if (bottomLayout!=null) {
                                                                        id = R.id.topFrame;
                                                                        FrameLayout topFrame = view.findViewById(R.id.topFrame);
                                                                        if (topFrame!=null) {
                                                                            id = R.id.nameText;
                                                                            TextView nameText = view.findViewById(R.id.nameText);
                                                                            if (nameText!=null) {
                                                                                id = R.id.avatarImage;
                                                                                CircularImageView avatarImage = view.findViewById(R.id.avatarImage);
                                                                                if (avatarImage!=null) {
                                                                                    id = R.id.leftFrame;
                                                                                    FrameLayout leftFrame = view.findViewById(R.id.leftFrame);
                                                                                    if (leftFrame!=null) {
                                                                                        id = R.id.rightFrame;
                                                                                        FrameLayout rightFrame = view.findViewById(R.id.rightFrame);
                                                                                        if (rightFrame!=null) {
                                                                                            id = R.id.rippleBackground;
                                                                                            AbsoluteRippleBackground rippleBackground = view.findViewById(R.id.rippleBackground);
                                                                                            if (rippleBackground!=null) {
                                                                                                // The root itself serves as rootLayout. If bind is
                                                                                                // handed a view that is not a ConstraintLayout, this
                                                                                                // cast throws ClassCastException even though every
                                                                                                // ID was found.
                                                                                                ConstraintLayout rootLayout = (ConstraintLayout) view;
                                                                                                // Reached only after all 22 lookups have succeeded.
                                                                                                // The same root view is passed as the first and the
                                                                                                // last argument.
                                                                                                return new ActivityCallBinding((ConstraintLayout) view, chatView, contentLayout, lessonView, lessonSelectionView, menuView, menuAudioView, lessonButtonsView, menuVideoView, increaseTimeView, bottomButtonsView, recentTalkView, systemMessageView, imageView, captionText, overlayLayout, bottomLayout, topFrame, nameText, avatarImage, leftFrame, rightFrame, rippleBackground, rootLayout);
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
                            }
                        }
                    }
                }
            }
        }
        // A missing view is reported by throwing rather than by returning null, so callers never
        // receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
