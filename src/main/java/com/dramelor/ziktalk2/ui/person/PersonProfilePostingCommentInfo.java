/*
 * PersonProfileInfo subclass carrying one CommentData2 that is fixed at construction. getComment
 * returns that same reference, which is null if null was passed in.
 */
package com.dramelor.ziktalk2.ui.person;

import com.dramelor.ziktalk2.data.CommentData2;

public final class PersonProfilePostingCommentInfo extends PersonProfileInfo {
    /* value getter */
    private final CommentData2 comment;

    public PersonProfilePostingCommentInfo(CommentData2 comment) {
        this.comment = comment;
    }

    public final CommentData2 getComment(){
        return this.comment;
    }
}
