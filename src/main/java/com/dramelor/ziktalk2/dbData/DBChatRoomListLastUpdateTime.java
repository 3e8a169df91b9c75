package com.dramelor.ziktalk2.dbData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_dramelor_ziktalk2_dbData_DBChatRoomListLastUpdateTimeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm-persisted record that pairs a chat room id with a long update time.
 */
public class DBChatRoomListLastUpdateTime extends RealmObject implements com_dramelor_ziktalk2_dbData_DBChatRoomListLastUpdateTimeRealmProxyInterface {

    //region 필드
    @PrimaryKey
    private String chatRoomId;
    private long updateTime;
    //endregion 필드

    //region 메소드
    public final void assignChatRoomId(String chatRoomId) {
        // Delegates to the setter, so assignment and setChatRoomId share one code path.
        this.setChatRoomId(chatRoomId);
    }

    public final void assignUpdateTime(long updateTime) {
        this.setUpdateTime(updateTime);
    }
    //endregion 메소드

    //region 생성관련
    public DBChatRoomListLastUpdateTime() {
        // Sets no defaults here, so updateTime starts at 0 and chatRoomId at null.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
    //endregion 생성관련

    //region 메소드
    @Override
    public String realmGet$chatRoomId() {
        return this.chatRoomId;
    }

    @Override
    public long realmGet$updateTime() {
        return this.updateTime;
    }

    /**
     * Reads through realmGet$updateTime() rather than the field, so an override of it supplies the
     * value.
     */
    public final long getLastUpdateTime() {
        return realmGet$updateTime();
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    //endregion 메소드
}
