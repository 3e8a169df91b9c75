/*
 * Adds a ProfileINTOP sender to the fields of ChatMessageData.
 */
package com.dramelor.ziktalk2.data;

public final class ExtendedChatMessageData extends ChatMessageData {
	public ProfileINTOP sender;
}
