/*
 * Holds the text and sequence number for an item about another user typing. The constructor stores
 * otherName as the text, and setText and setSequence replace both values later.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public class ChatItemTypingOtherInfo extends ChatItemInfo {
    private String text;
    private int sequence;

    public ChatItemTypingOtherInfo(String otherName, int otherNo, int sequence) {
        this.text = otherName;
        this.sequence = sequence;
    }

    public final String getText() {
        return this.text;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void resetSequence(int seq) {
    }

    public final void setText(String s) {
        this.text = s;
    }

    public final void setSequence(int i) {
        this.sequence = i;
    }
}
