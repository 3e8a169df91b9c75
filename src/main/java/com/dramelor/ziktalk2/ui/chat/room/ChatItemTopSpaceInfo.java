/*
 * A ChatItemInfo subtype with no members, so only its class tells it apart.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public class ChatItemTopSpaceInfo extends ChatItemInfo {
}
