/*
 * Holds one chat room's summary: last-message details, member profiles, inviter and unread
 * counters. setData fills it from a DBChatRoomInfo loaded through Realm, looking up each member's
 * profile via GlobalDB.findChatProfile, and ends by calling setReadInfos. setReadInfos derives
 * mUnreadCount from lastMessageId and the last read id. getRepresentative and isMessageToMe
 * compare profile ids with G.getUserId().
 */
package com.dramelor.ziktalk2.data;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.dbData.DBChatProfileData;
import com.dramelor.ziktalk2.dbData.DBChatRoomInfo;
import com.dramelor.ziktalk2.global.GlobalDB;

import io.realm.Realm;
import io.realm.RealmList;

import org.apache.commons.lang3.ArrayUtils;

public class ChatRoomInfo {
	public String              roomId;
	public int                 lastMessageId;
    public long                lastUpdatedUnixTime;
    public String              lastMessageUserId;
	public String              lastMessage;
    public int                 lastMessageType;
    public ChatProfileData[]   profiles;
    public int                 top;
    public int                 numUncheckedMessages;
    public boolean open;
    public long                flag;
    public ProfileIN           inviter;
	/**
	 * -1 means no last read id is known, and setReadInfos then falls back to numUncheckedMessages.
	 */
	public int 			   mLastReadMessageId = -1;
	public int 			   mUnreadCount = 0;


    public int getLastReadMessageId() {
        return mLastReadMessageId;
    }

	/**
	 * Returns the first profile whose id differs from G.getUserId(). If every id matches, it
	 * returns the first profile, and it returns null when profiles is null or empty.
	 */
	public ChatProfileData getRepresentative() {
		if (profiles == null)
			return null;

		for (ChatProfileData pd : profiles) {
			if (!pd.id.equals(G.getUserId()))
				return pd;
		}

		if (profiles.length > 0)
			return profiles[0];

		return null;
	}

	public int getUnreadCount () {
		return mUnreadCount;
	}

    /**
     * True for a single profile, or when the first two profiles both carry the id from
     * G.getUserId(); any further profiles are not checked.
     */
    public Boolean isMessageToMe() {
        return profiles.length == 1 ||
                (profiles.length >= 2 &&
                        profiles[0].id.equals(G.getUserId()) &&
                        profiles[1].id.equals(G.getUserId())
                );
	}

    public void setData(Realm r, DBChatRoomInfo o) {
        this.roomId = o.getRoomId();
        this.top = o.getTop();

        this.lastMessageId = o.getLastMessageId();
        this.lastUpdatedUnixTime = o.getLastUpdatedUnixTime();
        this.lastMessageUserId = o.getLastMessageUserId();
        this.lastMessage = o.getLastMessage();
        this.lastMessageType = o.getLastMessageType();


        // Entries that are null or have a null id are skipped. Each found profile is appended to
        // whatever this.profiles already holds, and ArrayUtils.add creates the array when it is
        // still null, so calling setData twice appends the profiles again.
        RealmList<DBChatProfileData> profiles = o.getProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            DBChatProfileData profile = profiles.get(i);
            if (profile == null)
                continue;

            String id = profile.getId();
            if (id == null)
                continue;

            this.profiles = ArrayUtils.add(this.profiles, GlobalDB.findChatProfile(r, roomId, id));
        }
        // The value from getUnreadCount() is used as the last read message id. With lastMessageId
        // 50 and a value of 45 here, numUncheckedMessages becomes 5.
        int lastReadMessageId = o.getUnreadCount();
        this.numUncheckedMessages = this.lastMessageId - lastReadMessageId;
        this.open = true;
        this.flag = o.getFlag();

        String inviterId = o.getInviterId();
        String inviterName = o.getInviterName();
        if(inviterId != null && inviterName != null) {
            this.inviter = new ProfileIN();
            this.inviter.setData(inviterId, inviterName);
        }
        setReadInfos(lastReadMessageId);
    }

	public void setReadInfos(final int lastReadMessageId) {
		mLastReadMessageId = lastReadMessageId;
		if (mLastReadMessageId != -1 && lastMessageId != -1) {
			// If either id is -1, the subtraction is skipped and numUncheckedMessages is used
			// instead, with -1 turned into 0. For example, lastReadMessageId -1 with
			// numUncheckedMessages 7 gives 7.
			mUnreadCount = lastMessageId - lastReadMessageId;
		} else {
			mUnreadCount = numUncheckedMessages == -1? 0 : numUncheckedMessages;
		}
	}
}
