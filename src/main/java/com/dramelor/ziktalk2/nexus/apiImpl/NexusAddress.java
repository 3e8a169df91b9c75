/*
 * Exposes the app's server calls as static methods. Each takes a request packet plus a success
 * listener and a failure listener, returns at once, and reports the outcome later through those
 * listeners. Most methods get the Retrofit address API from the Nexus2 singleton, enqueue one call
 * on it, and pass a callback built by createRetryCallback. That callback hands the response body
 * to the success listener, or the Throwable to the failure listener, and skips whichever listener
 * is null. Six upload methods instead post a raw byte array to a fixed path through NexusVolley
 * and parse the JSON reply with Gson. getChatList writes rooms into GlobalDB before forwarding,
 * ping reports only an HTTP status, and the class keeps no state between calls.
 */
package com.dramelor.ziktalk2.nexus.apiImpl;

import android.content.Context;

import com.dramelor.ziktalk2.data.BlockReportPacket;
import com.dramelor.ziktalk2.data.ChangePasswordPacket;
import com.dramelor.ziktalk2.data.ChangeWorkingHoursPacket;
import com.dramelor.ziktalk2.data.ChatGetMessagesPacket;
import com.dramelor.ziktalk2.data.ChatReadPacket;
import com.dramelor.ziktalk2.data.ChatRoomInfo;
import com.dramelor.ziktalk2.data.ChatRoomPacket;
import com.dramelor.ziktalk2.data.ChatSendPacket;
import com.dramelor.ziktalk2.data.CustomPacket;
import com.dramelor.ziktalk2.data.DeleteCallRecordPacket;
import com.dramelor.ziktalk2.data.DenyCallPacket;
import com.dramelor.ziktalk2.data.DeregisterPacket;
import com.dramelor.ziktalk2.data.DropCallPacket;
import com.dramelor.ziktalk2.data.FindAccountData;
import com.dramelor.ziktalk2.data.GcmRegisteredPacket;
import com.dramelor.ziktalk2.data.GetBlocksPacket;
import com.dramelor.ziktalk2.data.GetCallRecordsPacket;
import com.dramelor.ziktalk2.data.GetCommentsPacket;
import com.dramelor.ziktalk2.data.GetFollowingRecommendations;
import com.dramelor.ziktalk2.data.GetFollowingRecommendationsResponse;
import com.dramelor.ziktalk2.data.GetFollowsPacket;
import com.dramelor.ziktalk2.data.GetLessonsPacket;
import com.dramelor.ziktalk2.data.GetNotificationsPacket;
import com.dramelor.ziktalk2.data.GetPostsPacket;
import com.dramelor.ziktalk2.data.GetReferralCodePacket;
import com.dramelor.ziktalk2.data.GetReviewsPacket;
import com.dramelor.ziktalk2.data.GetSaltForPasswordChangeResponse;
import com.dramelor.ziktalk2.data.GetShopPacket;
import com.dramelor.ziktalk2.data.GetTutors3ChangesPacket;
import com.dramelor.ziktalk2.data.GetTutors3Packet;
import com.dramelor.ziktalk2.data.GetUserPostsPacket;
import com.dramelor.ziktalk2.data.GetUserProfilePacket;
import com.dramelor.ziktalk2.data.GetUsersPacket;
import com.dramelor.ziktalk2.data.IabValidateConsume;
import com.dramelor.ziktalk2.data.IdCustomPacket;
import com.dramelor.ziktalk2.data.IdPacket;
import com.dramelor.ziktalk2.data.IdTicketCustomPacket;
import com.dramelor.ziktalk2.data.IdTicketOtherIdCustomPacket;
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket;
import com.dramelor.ziktalk2.data.IdTicketPacket;
import com.dramelor.ziktalk2.data.IdTicketUnixMillisPacket;
import com.dramelor.ziktalk2.data.LaunchPacket;
import com.dramelor.ziktalk2.data.LoginPacket;
import com.dramelor.ziktalk2.data.PasswordResetPacket;
import com.dramelor.ziktalk2.data.RequestPasswordResetCodeData;
import com.dramelor.ziktalk2.data.RequestPayoutPacket;
import com.dramelor.ziktalk2.data.SessionGetPacket;
import com.dramelor.ziktalk2.data.SessionPacket;
import com.dramelor.ziktalk2.data.SessionSetPacket;
import com.dramelor.ziktalk2.data.SetBankPacket;
import com.dramelor.ziktalk2.data.ShopData;
import com.dramelor.ziktalk2.data.SimpleReviewData;
import com.dramelor.ziktalk2.data.StartCallPacket;
import com.dramelor.ziktalk2.data.StartLessonPacket;
import com.dramelor.ziktalk2.data.StringPacket;
import com.dramelor.ziktalk2.data.SubscriptionData;
import com.dramelor.ziktalk2.data.SubscriptionInitPacket;
import com.dramelor.ziktalk2.data.TutorStats;
import com.dramelor.ziktalk2.data.TypingPacket;
import com.dramelor.ziktalk2.data.UpdateLocationPacket;
import com.dramelor.ziktalk2.data.UpdateNamePacket;
import com.dramelor.ziktalk2.data.VerifyPhonePacket;
import com.dramelor.ziktalk2.data.WriteReviewPacket;
import com.dramelor.ziktalk2.data.response.BanksResponse;
import com.dramelor.ziktalk2.data.response.CallRecordsResponse;
import com.dramelor.ziktalk2.data.response.ChatGetMessagesResponse;
import com.dramelor.ziktalk2.data.response.ChatListResponse;
import com.dramelor.ziktalk2.data.response.CommentResponse;
import com.dramelor.ziktalk2.data.response.GetBlocksResponse;
import com.dramelor.ziktalk2.data.response.GetCommentsResponse2;
import com.dramelor.ziktalk2.data.response.GetFollowsResponse;
import com.dramelor.ziktalk2.data.response.GetLessonsResponse;
import com.dramelor.ziktalk2.data.response.GetNotificationsResponse;
import com.dramelor.ziktalk2.data.response.GetPostsResponse;
import com.dramelor.ziktalk2.data.response.GetReferralCodeResponse;
import com.dramelor.ziktalk2.data.response.GetReferralInfoResponse;
import com.dramelor.ziktalk2.data.response.GetTabUsersResponse;
import com.dramelor.ziktalk2.data.response.GetTutors3ChangesResponse;
import com.dramelor.ziktalk2.data.response.GetTutors3bResponse;
import com.dramelor.ziktalk2.data.response.GetUsersResponse;
import com.dramelor.ziktalk2.data.response.IabConsumeResponse2;
import com.dramelor.ziktalk2.data.response.LaunchResponse;
import com.dramelor.ziktalk2.data.response.LikePostResponse;
import com.dramelor.ziktalk2.data.response.LongResponse;
import com.dramelor.ziktalk2.data.response.PostResponse;
import com.dramelor.ziktalk2.data.response.ReferredResponse;
import com.dramelor.ziktalk2.data.response.ResponseBase;
import com.dramelor.ziktalk2.data.response.ReviewListResponse;
import com.dramelor.ziktalk2.data.response.SessionResponse;
import com.dramelor.ziktalk2.data.response.SimpleUserProfileDataResponse;
import com.dramelor.ziktalk2.data.response.StartLessonResponse;
import com.dramelor.ziktalk2.data.response.StringResponse;
import com.dramelor.ziktalk2.data.response.SubscriptionUserProfileResponse;
import com.dramelor.ziktalk2.data.response.UseCouponResponse2;
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse;
import com.dramelor.ziktalk2.data.response.UserProfileTicketResponse;
import com.dramelor.ziktalk2.data.response.custom.CustomResponse;
import com.dramelor.ziktalk2.data.response.custom.CustomResponseChatMessageData;
import com.dramelor.ziktalk2.global.GlobalDB;
import com.dramelor.ziktalk2.nexus.Nexus2;
import com.dramelor.ziktalk2.nexus.NexusVolley;
import com.dramelor.ziktalk2.nexus.callback.NexusRetryCallback;
import com.dramelor.ziktalk2.nexus.callback.OnResultListener;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields and no instances. Each method looks up its transport (the Nexus2 address API or
 * NexusVolley) at call time, so nothing is cached between requests and methods can be called in
 * any order.
 */
public class NexusAddress {
    public static void sendTicketRequest(IdTicketPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the IdTicketPacket through the API's cancelDeregister call. The listener receives
        // the parsed ResponseBase body. Both listeners may be null, because createRetryCallback
        // checks each before calling it.
        Nexus2.getInstance().getAddressApi().cancelDeregister(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void refreshSession(SessionPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the SessionPacket to the audioStreamDropped call. Several helpers here take the
        // same SessionPacket type, and the endpoint depends only on which helper is called, never
        // on the packet's contents.
        Nexus2.getInstance().getAddressApi().audioStreamDropped(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getSession(SessionGetPacket packet, OnResultListener<StringResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Takes a SessionGetPacket rather than a SessionPacket. It is the only session helper
        // whose listener receives a StringResponse.
        Nexus2.getInstance().getAddressApi().getSession(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void setSession(SessionSetPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Pushes a SessionSetPacket to the setSession call. The listener gets only a ResponseBase
        // back, with no session data attached.
        Nexus2.getInstance().getAddressApi().setSession(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void checkSession(SessionPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Routes the SessionPacket to the receivedCallPush call and forwards the ResponseBase body
        // unchanged.
        Nexus2.getInstance().getAddressApi().receivedCallPush(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void closeSession(SessionPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Routes the SessionPacket to the audioStreamReceived call. It is another SessionPacket
        // helper whose result type is a bare ResponseBase.
        Nexus2.getInstance().getAddressApi().audioStreamReceived(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getShop(GetShopPacket packet, OnResultListener<CustomResponse<ShopData>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Requests the shop through getShop. The listener gets a CustomResponse wrapping ShopData,
        // so the shop payload must be unwrapped from the generic container.
        Nexus2.getInstance().getAddressApi().getShop(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void validateConsume(IabValidateConsume packet, OnResultListener<IabConsumeResponse2> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the IabValidateConsume data to validateIabConsume and delivers the parsed
        // IabConsumeResponse2 to the success listener.
        Nexus2.getInstance().getAddressApi().validateIabConsume(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void useCoupon(IdTicketCustomPacket<String> packet, OnResultListener<UseCouponResponse2> onSuccess, OnResultListener<Throwable> onFailure) {
        // The custom value of the IdTicketCustomPacket is a String here, sent to useCoupon. The
        // outcome arrives as a UseCouponResponse2.
        Nexus2.getInstance().getAddressApi().useCoupon(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    /**
     * Uploads a post body the caller has already encoded. The bytes are sent exactly as given, so
     * their layout is entirely the caller's responsibility.
     */
    public static void uploadPost(Context context, byte[] dataPacket, OnResultListener<PostResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // The path is relative; NexusVolley is handed only /api/v0/post. The first lambda handles
        // the reply text and the second handles a transport error.
        NexusVolley.sendBinaryRequest(context, "/api/v0/post", dataPacket, result -> {
            // Builds a new Gson per reply to map the JSON onto PostResponse. On malformed JSON,
            // Gson throws JsonSyntaxException inside this callback, and nothing here turns that
            // into an onFailure call.
            PostResponse postResponse = new Gson().fromJson(result, PostResponse.class);
            // onSuccess is called without a null check, so callers of this method must pass a
            // success listener.
            onSuccess.onResult(postResponse);
        }, error -> {
            // A null failure listener is allowed here, unlike the success side, and the error is
            // then dropped silently.
            if (onFailure == null) return;

            onFailure.onResult(error);
        });
    }

    /**
     * Follows the same flow as uploadPost, but posts to /api/v0/comment2 and parses the reply as a
     * CommentResponse.
     */
    public static void uploadComment(Context context, byte[] dataPacket, OnResultListener<CommentResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        NexusVolley.sendBinaryRequest(context, "/api/v0/comment2", dataPacket, result -> {
            CommentResponse commentResponse = new Gson().fromJson(result, CommentResponse.class);
            // As in uploadPost, a null onSuccess would throw here, while onFailure may be null.
            onSuccess.onResult(commentResponse);
        }, error -> {
            if (onFailure == null) return;

            onFailure.onResult(error);
        });
    }

    /**
     * Sends image bytes to /api/v0/update_profile_image and reads the reply as a StringResponse.
     */
    public static void uploadProfileImage(Context context, byte[] dataPacket, OnResultListener<StringResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        NexusVolley.sendBinaryRequest(context, "/api/v0/update_profile_image", dataPacket, result -> {
            StringResponse stringResponse = new Gson().fromJson(result, StringResponse.class);
            // The success listener is required; only the error branch guards against null.
            onSuccess.onResult(stringResponse);
        }, error -> {
            if (onFailure == null) return;

            onFailure.onResult(error);
        });
    }

    /**
     * Mirrors uploadProfileImage but targets /api/v0/update_main_image. Both share StringResponse
     * as the result type, so a listener cannot tell the two apart from the result alone.
     */
    public static void uploadMainImage(Context context, byte[] dataPacket, OnResultListener<StringResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        NexusVolley.sendBinaryRequest(context, "/api/v0/update_main_image", dataPacket, result -> {
            StringResponse stringResponse = new Gson().fromJson(result, StringResponse.class);
            // Same rule as the other byte uploads: onSuccess must be non-null.
            onSuccess.onResult(stringResponse);
        }, error -> {
            if (onFailure == null) return;

            onFailure.onResult(error);
        });
    }

    /**
     * Three helpers take the same GetUsersPacket. This one calls getUsers, getUsersPage calls
     * getOnlineAll, and getTabUsers calls getTabUsers with a different response type.
     */
    public static void getUsers(GetUsersPacket packet, OnResultListener<GetUsersResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        Nexus2.getInstance().getAddressApi().getUsers(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUsersPage(GetUsersPacket packet, OnResultListener<GetUsersResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Uses the same packet and GetUsersResponse as getUsers, but enqueues on getOnlineAll.
        Nexus2.getInstance().getAddressApi().getOnlineAll(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getTabUsers(GetUsersPacket packet, OnResultListener<GetTabUsersResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // The only GetUsersPacket helper whose listener receives a GetTabUsersResponse instead of
        // a GetUsersResponse.
        Nexus2.getInstance().getAddressApi().getTabUsers(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getCallRecords(GetCallRecordsPacket packet, OnResultListener<CallRecordsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Fetches call records with a GetCallRecordsPacket and delivers a CallRecordsResponse.
        // Deletion goes through deleteCallRecord further down.
        Nexus2.getInstance().getAddressApi().getCallRecords(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getFollowingRecommendations(GetFollowingRecommendations packet, OnResultListener<GetFollowingRecommendationsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // The packet class GetFollowingRecommendations is sent to getFollowRecommendations. The
        // body is parsed as GetFollowingRecommendationsResponse.
        Nexus2.getInstance().getAddressApi().getFollowRecommendations(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    // region simple cases
    public static void fetchBanks(IdTicketPacket packet, OnResultListener<BanksResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // The IdTicketPacket goes to getBanks and a BanksResponse comes back. A null onSuccess
        // simply discards the result.
        Nexus2.getInstance().getAddressApi().getBanks(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getReferralInfo(IdTicketPacket packet, OnResultListener<GetReferralInfoResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Same IdTicketPacket shape as fetchBanks, sent to getReferralInfo. The listener gets a
        // GetReferralInfoResponse.
        Nexus2.getInstance().getAddressApi().getReferralInfo(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getReferralCode(GetReferralCodePacket packet, OnResultListener<GetReferralCodeResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Uses a dedicated GetReferralCodePacket rather than a bare IdTicketPacket, and returns a
        // GetReferralCodeResponse.
        Nexus2.getInstance().getAddressApi().getReferralCode(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getNotifications(GetNotificationsPacket packet, OnResultListener<GetNotificationsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GetNotificationsPacket to getNotifications and forwards the
        // GetNotificationsResponse body.
        Nexus2.getInstance().getAddressApi().getNotifications(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getTutors(GetTutors3Packet packet, OnResultListener<GetTutors3bResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Calls getTutors3b. The packet is a GetTutors3Packet while the response is a
        // GetTutors3bResponse; the two names differ by the trailing b.
        Nexus2.getInstance().getAddressApi().getTutors3b(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getTutorChanges(GetTutors3ChangesPacket packet, OnResultListener<GetTutors3ChangesResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Calls getTutors3Changes with its own packet and response pair, separate from the full
        // getTutors fetch.
        Nexus2.getInstance().getAddressApi().getTutors3Changes(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getLessons(GetLessonsPacket packet, OnResultListener<GetLessonsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GetLessonsPacket to getLessons; the listener gets a GetLessonsResponse.
        Nexus2.getInstance().getAddressApi().getLessons(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }
    // endregion

    public static void setBooleanTicket(IdTicketCustomPacket<Boolean> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Here the custom value is a Boolean, sent via setAcceptVideoCalls. Compare
        // sendIntegerTicket, which sends an Integer to setAcceptPrivateCalls.
        Nexus2.getInstance().getAddressApi().setAcceptVideoCalls(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void fetchCustomDouble(CustomPacket<String> packet, OnResultListener<CustomResponse<Double>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a CustomPacket<String>, whose type carries no id or ticket, to getExchangeRate.
        // The result is a CustomResponse<Double>, so a boxed null must be checked before unboxing.
        Nexus2.getInstance().getAddressApi().getExchangeRate(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void fetchIdString(IdPacket packet, OnResultListener<CustomResponse<String>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdPacket, with no ticket, to getFullProfilePhoto. The listener gets a
        // CustomResponse<String>.
        Nexus2.getInstance().getAddressApi().getFullProfilePhoto(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void setTicketString(IdTicketCustomPacket<String> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // One of several IdTicketCustomPacket<String> helpers that return a bare ResponseBase.
        // This one calls removeBlock.
        Nexus2.getInstance().getAddressApi().removeBlock(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void changeTicketString(IdTicketCustomPacket<String> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the string value to setEosAddress. updateStringTicket, updateStringItem and
        // updateTicketString call setBitcoinAddress, setPaypalAddress and setEthAddress
        // respectively with the same packet type.
        Nexus2.getInstance().getAddressApi().setEosAddress(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendStringAction(StringPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a StringPacket to checkVersion. Only the ResponseBase body is passed on.
        Nexus2.getInstance().getAddressApi().checkVersion(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void fetchTimestamp(SessionPacket packet, OnResultListener<LongResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Asks getCallSessionStatus about a SessionPacket. The listener gets a LongResponse, the
        // only long-valued result type in this class.
        Nexus2.getInstance().getAddressApi().getCallSessionStatus(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendSessionAction(SessionPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the SessionPacket to videoStreamReceived; sendSessionPacket is its counterpart on
        // videoStreamDropped.
        Nexus2.getInstance().getAddressApi().videoStreamReceived(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getStringResponse(StringPacket packet, OnResultListener<StringResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a StringPacket to getSalt and returns a StringResponse. The salt fetch for a
        // password change uses getPasswordSalt instead.
        Nexus2.getInstance().getAddressApi().getSalt(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getSimpleReview(IdTicketOtherIdPacket packet, OnResultListener<CustomResponse<SimpleReviewData>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to getOldReview. The listener gets a
        // CustomResponse<SimpleReviewData>.
        Nexus2.getInstance().getAddressApi().getOldReview(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void startCall(StartCallPacket packet, OnResultListener<SessionResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Starts a session through startCallSession with a StartCallPacket. The SessionResponse it
        // returns is the one place in this class that hands back a SessionResponse.
        Nexus2.getInstance().getAddressApi().startCallSession(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileByString(StringPacket packet, OnResultListener<UserProfileTicketResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a StringPacket to loginWithGoogle. The result is a UserProfileTicketResponse, the
        // same type that login and resetPassword produce.
        Nexus2.getInstance().getAddressApi().loginWithGoogle(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getReferred(IdTicketCustomPacket<String[]> packet, OnResultListener<ReferredResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // The custom value is a String array here, submitted through submitReferred. The listener
        // gets a ReferredResponse.
        Nexus2.getInstance().getAddressApi().submitReferred(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void setBank(SetBankPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a SetBankPacket to setBank; the listener receives only the ResponseBase body.
        Nexus2.getInstance().getAddressApi().setBank(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getPasswordSalt(IdTicketPacket packet, OnResultListener<GetSaltForPasswordChangeResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketPacket to getSaltForPasswordChange and delivers a
        // GetSaltForPasswordChangeResponse.
        Nexus2.getInstance().getAddressApi().getSaltForPasswordChange(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateSubscriptionAlt(IdTicketOtherIdCustomPacket<String> packet, OnResultListener<CustomResponse<SubscriptionData>> onSuccess, OnResultListener<Throwable> onFailure) {
        // updateSubscriptionAlt, updateSubscriptionCount, updateSubscriptionString and
        // getSubscriptionData all return CustomResponse<SubscriptionData>. This one sends a String
        // to changeSubscriptionTime.
        Nexus2.getInstance().getAddressApi().changeSubscriptionTime(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void deleteOther(IdTicketOtherIdPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to deleteComment and forwards the ResponseBase.
        Nexus2.getInstance().getAddressApi().deleteComment(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateSession(SessionPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the SessionPacket to acceptCall. denyCall and dropCall use their own packet types
        // instead.
        Nexus2.getInstance().getAddressApi().acceptCall(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateSubscriptionInteger(IdTicketOtherIdCustomPacket<Integer> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // The Integer custom value goes to setReceiveOnlinePush. Unlike the other
        // subscription-named helpers, the result is a plain ResponseBase.
        Nexus2.getInstance().getAddressApi().setReceiveOnlinePush(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void writeReview(WriteReviewPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Posts a WriteReviewPacket to writeReview; getSimpleReview and getReviews read reviews
        // back.
        Nexus2.getInstance().getAddressApi().writeReview(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateSubscriptionCount(IdTicketOtherIdCustomPacket<Integer> packet, OnResultListener<CustomResponse<SubscriptionData>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an Integer custom value to holdSubscription. getSubscriptionData calls
        // cancelSubscriptionHold with a plain IdTicketOtherIdPacket.
        Nexus2.getInstance().getAddressApi().holdSubscription(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendTicketPing(IdTicketPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the IdTicketPacket to goOnline; activateTicket sends the same packet type to
        // goOffline.
        Nexus2.getInstance().getAddressApi().goOnline(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void blockUser(IdTicketOtherIdPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to deletePost and forwards the ResponseBase body.
        Nexus2.getInstance().getAddressApi().deletePost(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendOtherIdRequest(IdTicketOtherIdPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to follow; sendTicketOtherId sends the same packet type
        // to unfollow.
        Nexus2.getInstance().getAddressApi().follow(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getPosts(GetPostsPacket packet, OnResultListener<GetPostsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Calls getValuedPosts with a GetPostsPacket. getUserPosts produces the same
        // GetPostsResponse type from a GetUserPostsPacket.
        Nexus2.getInstance().getAddressApi().getValuedPosts(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getFollowing(GetFollowsPacket packet, OnResultListener<GetFollowsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // getFollowing, getFollowers and getFollowSuggestions share GetFollowsPacket and
        // GetFollowsResponse. They differ only in calling getFollowings, getFollowers and
        // getPostLikes.
        Nexus2.getInstance().getAddressApi().getFollowings(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getReviews(GetReviewsPacket packet, OnResultListener<ReviewListResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GetReviewsPacket to getReceivedReviews and delivers a ReviewListResponse.
        Nexus2.getInstance().getAddressApi().getReceivedReviews(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void requestPayout(RequestPayoutPacket packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a RequestPayoutPacket to requestPayout. The listener gets a full
        // UserProfileDataResponse rather than a bare ResponseBase.
        Nexus2.getInstance().getAddressApi().requestPayout(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getSimpleUserProfile(IdPacket packet, OnResultListener<SimpleUserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdPacket, with no ticket, to getUserProfileSimple and returns a
        // SimpleUserProfileDataResponse.
        Nexus2.getInstance().getAddressApi().getUserProfileSimple(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getChatMessages(ChatGetMessagesPacket packet, OnResultListener<ChatGetMessagesResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a ChatGetMessagesPacket to getChatMessages. Unlike getChatList, nothing is written
        // to GlobalDB here.
        Nexus2.getInstance().getAddressApi().getChatMessages(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendStringRequest(StringPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a StringPacket to requestPhoneVerificationCode; verifyPhone submits the result
        // with a VerifyPhonePacket.
        Nexus2.getInstance().getAddressApi().requestPhoneVerificationCode(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void fetchStringById(IdCustomPacket<String> packet, OnResultListener<CustomResponse<String>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdCustomPacket<String> to getSaltForPasswordReset. The listener gets a
        // CustomResponse<String>.
        Nexus2.getInstance().getAddressApi().getSaltForPasswordReset(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfile(GetUserProfilePacket packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GetUserProfilePacket to getUserProfile and forwards the UserProfileDataResponse.
        Nexus2.getInstance().getAddressApi().getUserProfile(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void findAccount(StringPacket packet, OnResultListener<CustomResponse<FindAccountData[]>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a StringPacket to findAccount. The payload is an array of FindAccountData inside a
        // CustomResponse, so it may hold several matches.
        Nexus2.getInstance().getAddressApi().findAccount(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileDetail(IdTicketCustomPacket<String> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Starts a run of helpers that all return UserProfileDataResponse and differ only in the
        // API call and custom value type. This one sends a String to updateLearningLangs.
        Nexus2.getInstance().getAddressApi().updateLearningLangs(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileTicket(IdTicketCustomPacket<String> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a String custom value to updateBirthday.
        Nexus2.getInstance().getAddressApi().updateBirthday(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileString(IdTicketCustomPacket<String> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a String custom value to updateIntro.
        Nexus2.getInstance().getAddressApi().updateIntro(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileExtra(IdTicketCustomPacket<String> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a String custom value to updateStatusMessage.
        Nexus2.getInstance().getAddressApi().updateStatusMessage(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileInteger(IdTicketCustomPacket<Integer> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // The only Integer-valued profile helper, sent to updateGender.
        Nexus2.getInstance().getAddressApi().updateGender(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileOther(IdTicketCustomPacket<String> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a String custom value to updateLangs.
        Nexus2.getInstance().getAddressApi().updateLangs(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileList(IdTicketCustomPacket<String[]> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Takes a String array, sent to updateTags.
        Nexus2.getInstance().getAddressApi().updateTags(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileData(IdTicketPacket packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Takes a plain IdTicketPacket with no custom value and calls getSelfProfile.
        Nexus2.getInstance().getAddressApi().getSelfProfile(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserProfileAlt(IdTicketCustomPacket<String> packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a String custom value to updateJob; the result is again a UserProfileDataResponse.
        Nexus2.getInstance().getAddressApi().updateJob(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getTutorStats(IdTicketPacket packet, OnResultListener<CustomResponse<TutorStats>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketPacket to getTutorStats. The listener gets a
        // CustomResponse<TutorStats>.
        Nexus2.getInstance().getAddressApi().getTutorStats(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getPost(IdTicketOtherIdPacket packet, OnResultListener<PostResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to getPost. It shares PostResponse with uploadPost, but
        // goes through Retrofit rather than NexusVolley.
        Nexus2.getInstance().getAddressApi().getPost(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void likePost(IdTicketOtherIdPacket packet, OnResultListener<LikePostResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to likePost and returns a LikePostResponse.
        Nexus2.getInstance().getAddressApi().likePost(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getSubscriptions(IdTicketPacket packet, OnResultListener<CustomResponse<SubscriptionData[]>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketPacket to getSubscriptions. The payload is an array of SubscriptionData
        // wrapped in a CustomResponse.
        Nexus2.getInstance().getAddressApi().getSubscriptions(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void dropCall(DropCallPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a DropCallPacket to dropCall; the listener receives only the ResponseBase.
        Nexus2.getInstance().getAddressApi().dropCall(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void initSubscription(SubscriptionInitPacket packet, OnResultListener<SubscriptionUserProfileResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a SubscriptionInitPacket to initSubscription. Like getSubscriptionProfile, it
        // yields a SubscriptionUserProfileResponse.
        Nexus2.getInstance().getAddressApi().initSubscription(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void denyCall(DenyCallPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a DenyCallPacket to denyCall and forwards the ResponseBase body.
        Nexus2.getInstance().getAddressApi().denyCall(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void verifyPhone(VerifyPhonePacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Submits a VerifyPhonePacket to verifyPhone and forwards the ResponseBase body.
        Nexus2.getInstance().getAddressApi().verifyPhone(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void requestPasswordResetCode(RequestPasswordResetCodeData packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Passes a RequestPasswordResetCodeData to requestPasswordResetCode. The listener gets
        // only a ResponseBase.
        Nexus2.getInstance().getAddressApi().requestPasswordResetCode(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendSessionPacket(SessionPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the SessionPacket to videoStreamDropped, the counterpart of sendSessionAction's
        // videoStreamReceived.
        Nexus2.getInstance().getAddressApi().videoStreamDropped(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getTicketString(IdTicketPacket packet, OnResultListener<CustomResponse<String>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketPacket to issueIabPayload. The result is a CustomResponse<String>.
        Nexus2.getInstance().getAddressApi().issueIabPayload(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendTicketAction(IdTicketPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the IdTicketPacket to logout. Nothing local is cleared here; only the server call
        // is made.
        Nexus2.getInstance().getAddressApi().logout(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateStringTicket(IdTicketCustomPacket<String> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the String custom value to setBitcoinAddress.
        Nexus2.getInstance().getAddressApi().setBitcoinAddress(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getUserPosts(GetUserPostsPacket packet, OnResultListener<GetPostsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GetUserPostsPacket to getUserPosts. The response type is the same
        // GetPostsResponse that getPosts uses.
        Nexus2.getInstance().getAddressApi().getUserPosts(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateLocation(UpdateLocationPacket packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an UpdateLocationPacket to updateLocation and returns the updated
        // UserProfileDataResponse.
        Nexus2.getInstance().getAddressApi().updateLocation(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendTyping(TypingPacket packet, OnResultListener<Void> onSuccess, OnResultListener<Throwable> onFailure) {
        // Response type is Void, so response.body() is always null and a success listener here
        // only learns that the call completed.
        Nexus2.getInstance().getAddressApi().sendTyping(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getChatRoomInfo(IdTicketOtherIdPacket packet, OnResultListener<CustomResponse<ChatRoomInfo>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to startChat. The room data arrives as
        // CustomResponse<ChatRoomInfo> and is not cached, unlike in getChatList.
        Nexus2.getInstance().getAddressApi().startChat(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateStringItem(IdTicketCustomPacket<String> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the String custom value to setPaypalAddress.
        Nexus2.getInstance().getAddressApi().setPaypalAddress(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void markChatRead(ChatReadPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a ChatReadPacket to readChat; the listener receives only a ResponseBase.
        Nexus2.getInstance().getAddressApi().readChat(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateName(UpdateNamePacket packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an UpdateNamePacket to updateName and returns a UserProfileDataResponse.
        Nexus2.getInstance().getAddressApi().updateName(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void changeWorkingHours(ChangeWorkingHoursPacket packet, OnResultListener<UserProfileDataResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a ChangeWorkingHoursPacket to updateWorkingHours. The listener gets the resulting
        // UserProfileDataResponse.
        Nexus2.getInstance().getAddressApi().updateWorkingHours(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void fetchBinary(IdCustomPacket<String[]> packet, OnResultListener<CustomResponse<byte[]>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdCustomPacket carrying a String array to getOnlines. The result is a byte
        // array wrapped in a CustomResponse.
        Nexus2.getInstance().getAddressApi().getOnlines(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void activateTicket(IdTicketPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the IdTicketPacket to goOffline, the counterpart of sendTicketPing's goOnline.
        Nexus2.getInstance().getAddressApi().goOffline(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void changePassword(ChangePasswordPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a ChangePasswordPacket to changePassword and forwards the ResponseBase body.
        Nexus2.getInstance().getAddressApi().changePassword(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateTicketString(IdTicketCustomPacket<String> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the String custom value to setEthAddress.
        Nexus2.getInstance().getAddressApi().setEthAddress(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateProfileString(IdTicketCustomPacket<String> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the String custom value to setPayoutMethod.
        Nexus2.getInstance().getAddressApi().setPayoutMethod(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getComments(GetCommentsPacket packet, OnResultListener<GetCommentsResponse2> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GetCommentsPacket to getComments and delivers a GetCommentsResponse2.
        Nexus2.getInstance().getAddressApi().getComments(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void deleteCallRecord(DeleteCallRecordPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a DeleteCallRecordPacket to deleteCallRecord; the listener receives only a
        // ResponseBase.
        Nexus2.getInstance().getAddressApi().deleteCallRecord(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void reportBlock(BlockReportPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a BlockReportPacket to blockReport. setTicketString calls removeBlock with a
        // different packet type.
        Nexus2.getInstance().getAddressApi().blockReport(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getBlocks(GetBlocksPacket packet, OnResultListener<GetBlocksResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GetBlocksPacket to getBlocks and forwards the GetBlocksResponse.
        Nexus2.getInstance().getAddressApi().getBlocks(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void startLesson(StartLessonPacket packet, OnResultListener<StartLessonResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a StartLessonPacket to startLesson. The listener receives a StartLessonResponse.
        Nexus2.getInstance().getAddressApi().startLesson(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getFollowers(GetFollowsPacket packet, OnResultListener<GetFollowsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Same packet and response types as getFollowing, sent to getFollowers.
        Nexus2.getInstance().getAddressApi().getFollowers(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getFollowSuggestions(GetFollowsPacket packet, OnResultListener<GetFollowsResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Same packet and response types as getFollowing, sent to getPostLikes.
        Nexus2.getInstance().getAddressApi().getPostLikes(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getSubscriptionData(IdTicketOtherIdPacket packet, OnResultListener<CustomResponse<SubscriptionData>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a plain IdTicketOtherIdPacket to cancelSubscriptionHold and returns
        // CustomResponse<SubscriptionData>.
        Nexus2.getInstance().getAddressApi().cancelSubscriptionHold(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void resetPassword(PasswordResetPacket packet, OnResultListener<UserProfileTicketResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a PasswordResetPacket to resetPassword. The result is a UserProfileTicketResponse,
        // as with login.
        Nexus2.getInstance().getAddressApi().resetPassword(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void deregister(DeregisterPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a DeregisterPacket to deregister; sendTicketRequest calls cancelDeregister with an
        // IdTicketPacket.
        Nexus2.getInstance().getAddressApi().deregister(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void getSubscriptionProfile(IdTicketOtherIdPacket packet, OnResultListener<SubscriptionUserProfileResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketOtherIdPacket to advanceSubscription and returns a
        // SubscriptionUserProfileResponse.
        Nexus2.getInstance().getAddressApi().advanceSubscription(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void registerGcm(GcmRegisteredPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a GcmRegisteredPacket to registerFcm and forwards the ResponseBase body.
        Nexus2.getInstance().getAddressApi().registerFcm(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void updateSubscriptionString(IdTicketOtherIdCustomPacket<String> packet, OnResultListener<CustomResponse<SubscriptionData>> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a String custom value to changeSubscriptionDays. It returns the same
        // CustomResponse<SubscriptionData> as updateSubscriptionAlt.
        Nexus2.getInstance().getAddressApi().changeSubscriptionDays(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendChatRoom(ChatRoomPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a ChatRoomPacket to leaveChat. GlobalDB is not touched here.
        Nexus2.getInstance().getAddressApi().leaveChat(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    // Stores the received chat rooms locally before passing the response on
    public static void getChatList(IdTicketUnixMillisPacket packet, OnResultListener<ChatListResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Wraps onSuccess in a local lambda before calling createRetryCallback, so the cache step
        // runs on the same callback path just ahead of the caller's listener. onFailure is passed
        // through untouched.
        Nexus2.getInstance().getAddressApi().getChatList(packet).enqueue(NexusAddress.createRetryCallback(result -> {
            List<ChatRoomInfo> roomInfos = result.getRooms();
            // Caches only when error is 0 and the list is non-empty. With error 0 and three rooms,
            // both GlobalDB writes run. With error 0 and no rooms, or any nonzero error, both
            // writes are skipped.
            if (result.getError() == 0 && !roomInfos.isEmpty()) {
                // Stores the response's own unixMillis, not the device clock, as the chat-room
                // list update time.
                GlobalDB.INSTANCE.saveChatRoomListUpdateTime(result.getUnixMillis());
                // Runs before onSuccess, so code reached from the caller's listener can already
                // read these rooms from GlobalDB.
                GlobalDB.INSTANCE.addOrUpdateChatRooms(roomInfos);
            }
            // Reached for every delivered response, including nonzero errors and empty lists. It
            // has no null check, so onSuccess must not be null for this method.
            onSuccess.onResult(result);
        }, onFailure));
    }

    public static void ping(OnResultListener<Integer> listener) {
        // Uses a plain Retrofit Callback instead of createRetryCallback, so the result skips
        // NexusRetryCallback entirely.
        Nexus2.getInstance().getAddressApi().ping().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any HTTP response counts as an answer, whether it is 200, 404 or 503. Callers
                // must judge the status code themselves.
                listener.onResult(response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Transport failures such as no connection become -1, a value no HTTP status can
                // take, and the Throwable itself is discarded. The listener is not null-checked in
                // either branch.
                listener.onResult(-1);
            }
        });
    }


    // region chat send message 2
    public static void sendStringMessage(StringPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a StringPacket to checkEmailExistence; the listener receives only a ResponseBase.
        Nexus2.getInstance().getAddressApi().checkEmailExistence(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendIntegerTicket(IdTicketCustomPacket<Integer> packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // The Integer custom value goes to setAcceptPrivateCalls. setBooleanTicket sends a Boolean
        // to setAcceptVideoCalls.
        Nexus2.getInstance().getAddressApi().setAcceptPrivateCalls(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendTicketOtherId(IdTicketOtherIdPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends the IdTicketOtherIdPacket to unfollow, the counterpart of sendOtherIdRequest's
        // follow.
        Nexus2.getInstance().getAddressApi().unfollow(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendTicketMessage(IdTicketPacket packet, OnResultListener<ResponseBase> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends an IdTicketPacket to sendTutorHeartbeat and forwards the ResponseBase body.
        Nexus2.getInstance().getAddressApi().sendTutorHeartbeat(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendChatMessage(ChatSendPacket packet, OnResultListener<CustomResponseChatMessageData> onSuccess, OnResultListener<Throwable> onFailure) {
        // The Retrofit route for a ChatSendPacket. sendChatMessageEx produces the same
        // CustomResponseChatMessageData from raw bytes through NexusVolley.
        Nexus2.getInstance().getAddressApi().sendChat(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void sendChatMessageEx(Context context, byte[] dataPacket, OnResultListener<CustomResponseChatMessageData> onSuccess, OnResultListener<Throwable> onFailure) {
        // Posts pre-encoded bytes to /api/v0/chat_send_ex and parses the reply text with a new
        // Gson into CustomResponseChatMessageData.
        NexusVolley.sendBinaryRequest(context, "/api/v0/chat_send_ex", dataPacket, result -> {
            CustomResponseChatMessageData data = new Gson().fromJson(result, CustomResponseChatMessageData.class);
            // No null check here, so onSuccess is required; only a missing onFailure is tolerated.
            onSuccess.onResult(data);
        }, error -> {
            if (onFailure == null) return;

            onFailure.onResult(error);
        });
    }
    // endregion

    // region login
    public static void launch(LaunchPacket packet, OnResultListener<LaunchResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a LaunchPacket to launch and delivers a LaunchResponse.
        Nexus2.getInstance().getAddressApi().launch(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void login(LoginPacket packet, OnResultListener<UserProfileTicketResponse> onSuccess, OnResultListener<Throwable> onFailure) {
        // Sends a LoginPacket to login. The listener gets the same UserProfileTicketResponse type
        // as uploadRegister and resetPassword.
        Nexus2.getInstance().getAddressApi().login(packet).enqueue(NexusAddress.createRetryCallback(onSuccess, onFailure));
    }

    public static void uploadRegister(Context context, byte[] dataPacket, OnResultListener<UserProfileTicketResponse> onSucess, OnResultListener<Throwable> onFailure) {
        // Sends registration bytes to /api/v0/register2 through NexusVolley and parses the reply
        // into a UserProfileTicketResponse.
        NexusVolley.sendBinaryRequest(context, "/api/v0/register2", dataPacket, result -> {
            UserProfileTicketResponse userProfile = new Gson().fromJson(result, UserProfileTicketResponse.class);
            // The success listener, spelled onSucess in the parameter list, is invoked without a
            // null check and must be supplied.
            onSucess.onResult(userProfile);
        }, error -> {
            // As in the other byte uploads, a null onFailure just drops the error.
            if (onFailure == null) return;

            onFailure.onResult(error);
        });
    }
    // endregion

    private static <T> NexusRetryCallback<T> createRetryCallback(OnResultListener<T> onSuccess, OnResultListener<Throwable> onFailure) {
        // Returns an anonymous NexusRetryCallback typed to the call's response type T. Every
        // Retrofit helper except ping builds its callback here, and the constructor argument 1 is
        // passed as given.
        return new NexusRetryCallback<T>(1) {
            @Override
            public void onRetrySuccess(Call<T> call, Response<T> response) {
                // Null success listeners are allowed, so a caller interested only in failures can
                // pass null and the body is discarded.
                if (onSuccess != null) {
                    // response.body() is the converted payload. Retrofit gives null when there is
                    // no body, for example with Void calls such as sendTyping, so a listener may
                    // be handed null.
                    onSuccess.onResult(response.body());
                }
            }

            @Override
            public void onRetryFailure(Call<T> call, Throwable t) {
                // The Throwable is forwarded as received, with no mapping or logging. A null
                // failure listener means the error is ignored.
                if (onFailure != null) {
                    onFailure.onResult(t);
                }
            }
        };
    }
}
