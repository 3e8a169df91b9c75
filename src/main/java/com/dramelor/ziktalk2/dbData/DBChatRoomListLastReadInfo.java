/*
 * Realm-backed record of a chat room's id, its last read message id and its last read position.
 * The constructor first lets a Realm proxy subclass inject its object context, then sets the
 * position.
 */
package com.dramelor.ziktalk2.dbData;

import io.realm.RealmObject;
import io.realm.com_dramelor_ziktalk2_dbData_DBChatRoomListLastReadInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DBChatRoomListLastReadInfo extends RealmObject
    implements com_dramelor_ziktalk2_dbData_DBChatRoomListLastReadInfoRealmProxyInterface {

    //region 필드
    private String chatRoomId;
    private String lastReadMessageId;
    private int lastReadPosition;
    //endregion 필드

    //region 생성관련
    public DBChatRoomListLastReadInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Starts the position at -1 rather than the int default of 0, so an unset position stays
        // distinct from position 0.
        setLastReadPosition(-1);
    }
    //endregion 생성관련

    //region 메소드
    @Override
    public String realmGet$chatRoomId() {
        return chatRoomId;
    }

    @Override
    public String realmGet$lastReadMessageId() {
        return lastReadMessageId;
    }

    @Override
    public int realmGet$lastReadPosition() {
        return lastReadPosition;
    }

    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }
    //endregion 메소드
}
