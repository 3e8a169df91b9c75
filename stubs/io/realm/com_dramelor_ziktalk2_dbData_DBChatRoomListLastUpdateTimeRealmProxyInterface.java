// Stand-in for Realm's Java API: the proxy interface Realm generates for DBChatRoomListLastUpdateTime.
package io.realm;

public interface com_dramelor_ziktalk2_dbData_DBChatRoomListLastUpdateTimeRealmProxyInterface {
    String realmGet$chatRoomId();

    long realmGet$updateTime();
}
