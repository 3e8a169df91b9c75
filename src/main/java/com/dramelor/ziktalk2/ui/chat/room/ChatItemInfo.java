/*
 * An empty base type that the shown chat item info classes extend.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public class ChatItemInfo {
}
