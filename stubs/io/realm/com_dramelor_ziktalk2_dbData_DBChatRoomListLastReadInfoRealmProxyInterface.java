// Stand-in for Realm's Java API: the proxy interface Realm generates for DBChatRoomListLastReadInfo.
package io.realm;

public interface com_dramelor_ziktalk2_dbData_DBChatRoomListLastReadInfoRealmProxyInterface {
    String realmGet$chatRoomId();

    String realmGet$lastReadMessageId();

    int realmGet$lastReadPosition();
}
