/*
 * Declares the client side of the backend HTTP API as a Retrofit service: each abstract method
 * binds one server path to a request body type and a typed reply, and Retrofit builds the
 * implementation at runtime. Callers get a fresh Call per invocation and either execute it or
 * enqueue it; the interface holds no state, so any order between endpoints is left to calling
 * code. Every method but ping is a JSON POST whose body object is serialized by the converter the
 * Retrofit instance was built with, and replies are decoded into the response class named in each
 * signature.
 */
package com.dramelor.ziktalk2.nexus.api;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segments the base URL carries; moving the API under another prefix means editing
 * these strings, not only the base URL. Method names leave out the numeric suffix some paths carry
 * (login sends to login2, getComments to get_comments2), so pointing a method at a new server path
 * only touches its annotation.
 */
public interface NexusAddressInterface {
    /**
     * Retrofit rejects a HEAD method unless its response type is Void, since a HEAD reply has no
     * body to convert. The result is therefore only useful for its status code, or for whether the
     * request fails with an IOException.
     */
    @HEAD("/") Call<Void> ping();
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/check_email_existence") Call<ResponseBase> checkEmailExistence(@Body StringPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/launch") Call<LaunchResponse> launch(@Body LaunchPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_salt") Call<StringResponse> getSalt(@Body StringPacket packet);
    /**
     * login, loginWithGoogle and resetPassword all decode into UserProfileTicketResponse, so any
     * change to that class changes the reply handling of all three.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/login2") Call<UserProfileTicketResponse> login(@Body LoginPacket packet);
    /**
     * This header has a space after the semicolon, unlike the others; media type parsing ignores
     * that whitespace, so the request carries the same type.
     */
    @Headers("Content-Type:application/json; charset=UTF-8") @POST("/api/v0/login_with_google2") Call<UserProfileTicketResponse> loginWithGoogle(@Body StringPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/logout") Call<ResponseBase> logout(@Body IdTicketPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_self_profile2") Call<UserProfileDataResponse> getSelfProfile(@Body IdTicketPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/fcm_registered") Call<ResponseBase> registerFcm(@Body GcmRegisteredPacket packet);
    /**
     * The body is a generic wrapper; Retrofit passes the converter the full parameterized type
     * from the signature, so the type argument (Integer here, String or String[] or Boolean
     * elsewhere) decides how the wrapped value is written into the JSON. The same wrapper class
     * with different type arguments serves many endpoints below.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_receive_online_push") Call<ResponseBase> setReceiveOnlinePush(@Body IdTicketOtherIdCustomPacket<Integer> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/go_online") Call<ResponseBase> goOnline(@Body IdTicketPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/go_offline") Call<ResponseBase> goOffline(@Body IdTicketPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/tutor_heartbeat") Call<ResponseBase> sendTutorHeartbeat(@Body IdTicketPacket packet);
    /**
     * Reply wrappers are generic in the same way: the converter is given
     * CustomResponse<FindAccountData[]>, so the payload is decoded as an array, which may hold any
     * number of entries including none.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/find_account") Call<CustomResponse<FindAccountData[]>> findAccount(@Body StringPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/request_password_reset_code") Call<ResponseBase> requestPasswordResetCode(@Body RequestPasswordResetCodeData packet);
    /**
     * Both the request and the reply wrap a String here; if a type argument does not match what
     * the server sends, the mismatch shows up as a conversion failure when the Call runs, not at
     * compile time.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_salt_for_password_reset") Call<CustomResponse<String>> getSaltForPasswordReset(@Body IdCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/reset_password2") Call<UserProfileTicketResponse> resetPassword(@Body PasswordResetPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_user_profile") Call<UserProfileDataResponse> getUserProfile(@Body GetUserProfilePacket packet);
    /**
     * getUsers, getOnlineAll and getTabUsers all send GetUsersPacket, and the first two decode
     * GetUsersResponse, so a field added to that packet is sent to all three paths.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_users") Call<GetUsersResponse> getUsers(@Body GetUsersPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_online_all") Call<GetUsersResponse> getOnlineAll(@Body GetUsersPacket packet);
    /**
     * The two tutor endpoints use separate packet and reply classes, so the full list and the
     * change list are decoded independently and each pair must match its own path.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_tutors3b") Call<GetTutors3bResponse> getTutors3b(@Body GetTutors3Packet packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_tutors3_changes") Call<GetTutors3ChangesResponse> getTutors3Changes(@Body GetTutors3ChangesPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_tab_users") Call<GetTabUsersResponse> getTabUsers(@Body GetUsersPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_lessons") Call<GetLessonsResponse> getLessons(@Body GetLessonsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_banks") Call<BanksResponse> getBanks(@Body IdTicketPacket packet);
    /**
     * getFullProfilePhoto and getUserProfileSimple send the plain IdPacket body, whereas
     * getSelfProfile and most account calls send an IdTicket packet type.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_full_profile_photo") Call<CustomResponse<String>> getFullProfilePhoto(@Body IdPacket packet);
    /**
     * The request wraps a String array while the reply wraps byte[]; how a byte array is read out
     * of a JSON reply depends on the configured converter, so swapping converters can change what
     * this endpoint returns.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_onlines") Call<CustomResponse<byte[]>> getOnlines(@Body IdCustomPacket<String[]> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_user_profile_simple") Call<SimpleUserProfileDataResponse> getUserProfileSimple(@Body IdPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_referral_info") Call<GetReferralInfoResponse> getReferralInfo(@Body IdTicketPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_received_reviews") Call<ReviewListResponse> getReceivedReviews(@Body GetReviewsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/write_review") Call<ResponseBase> writeReview(@Body WriteReviewPacket packet);
    /**
     * IdTicketOtherIdPacket is the body of getOldReview, startChat, follow, unfollow, likePost,
     * getPost, deleteComment, deletePost, cancelSubscriptionHold and advanceSubscription, so a
     * change to that class alters the request of each of these ten endpoints; their replies differ
     * and are fixed only by each signature.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_old_review") Call<CustomResponse<SimpleReviewData>> getOldReview(@Body IdTicketOtherIdPacket packet);
    /**
     * getFollowings, getFollowers and getPostLikes all send GetFollowsPacket and decode
     * GetFollowsResponse, so the three share one request shape and one reply shape.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_followings") Call<GetFollowsResponse> getFollowings(@Body GetFollowsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_followers") Call<GetFollowsResponse> getFollowers(@Body GetFollowsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_notifications") Call<GetNotificationsResponse> getNotifications(@Body GetNotificationsPacket packet);

    /**
     * startChat is the one chat call whose reply payload comes wrapped in the generic
     * CustomResponse; the other chat endpoints use their own packet classes and, apart from
     * sendChat, getChatMessages and getChatList, reply with ResponseBase.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/chat_start") Call<CustomResponse<ChatRoomInfo>> startChat(@Body IdTicketOtherIdPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/chat_leave") Call<ResponseBase> leaveChat(@Body ChatRoomPacket packet);
    /**
     * CustomResponseChatMessageData is a dedicated reply class rather than a CustomResponse with a
     * type argument, so its decoding does not go through the generic wrapper path.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/chat_send") Call<CustomResponseChatMessageData> sendChat(@Body ChatSendPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/chat_get_messages") Call<ChatGetMessagesResponse> getChatMessages(@Body ChatGetMessagesPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/chat_read") Call<ResponseBase> readChat(@Body ChatReadPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/chat_list") Call<ChatListResponse> getChatList(@Body IdTicketUnixMillisPacket packet);
    /**
     * audioStreamReceived, getCallSessionStatus, receivedCallPush, audioStreamDropped,
     * videoStreamReceived, videoStreamDropped and acceptCall all send SessionPacket; of these
     * seven only getCallSessionStatus expects a payload (LongResponse), and the rest decode
     * ResponseBase.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/audio_stream_received") Call<ResponseBase> audioStreamReceived(@Body SessionPacket packet);
    /**
     * startCallSession is the endpoint here that replies with SessionResponse, while denyCall and
     * dropCall send their own packet types and reply with ResponseBase.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/start_call_session") Call<SessionResponse> startCallSession(@Body StartCallPacket packet);

    /**
     * With Call<Void> Retrofit skips body conversion and closes the reply body, so sendTyping
     * reports only the HTTP status and transport errors; unlike the other POSTs it gives no
     * ResponseBase to inspect.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/typing") Call<Void> sendTyping(@Body TypingPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_call_session_status") Call<LongResponse> getCallSessionStatus(@Body SessionPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/deny_call2") Call<ResponseBase> denyCall(@Body DenyCallPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/drop_call") Call<ResponseBase> dropCall(@Body DropCallPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/block_report") Call<ResponseBase> blockReport(@Body BlockReportPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/follow") Call<ResponseBase> follow(@Body IdTicketOtherIdPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/unfollow") Call<ResponseBase> unfollow(@Body IdTicketOtherIdPacket packet);
    /**
     * likePost and getPost share the body of follow and unfollow but decode different replies,
     * LikePostResponse and PostResponse, so the body type alone does not tell these endpoints
     * apart.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/like_post") Call<LikePostResponse> likePost(@Body IdTicketOtherIdPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_post") Call<PostResponse> getPost(@Body IdTicketOtherIdPacket packet);
    /**
     * Because getPostLikes reuses the follow list types, the list of likers arrives in the same
     * GetFollowsResponse shape as followers and followings.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_post_likes") Call<GetFollowsResponse> getPostLikes(@Body GetFollowsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_comments2") Call<GetCommentsResponse2> getComments(@Body GetCommentsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/delete_comment") Call<ResponseBase> deleteComment(@Body IdTicketOtherIdPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/delete_post") Call<ResponseBase> deletePost(@Body IdTicketOtherIdPacket packet);
    /**
     * getShop sends its own GetShopPacket and decodes a single ShopData inside the generic
     * wrapper.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_shop") Call<CustomResponse<ShopData>> getShop(@Body GetShopPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_subscriptions") Call<CustomResponse<SubscriptionData[]>> getSubscriptions(@Body IdTicketPacket packet);
    /**
     * changeSubscriptionTime and changeSubscriptionDays send the same String-typed wrapper and
     * differ only in path, each replying with one SubscriptionData, whereas getSubscriptions
     * replies with an array and holdSubscription wraps an Integer; a wrong path string in either
     * is not caught at compile time.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/subscription_change_time")
    Call<CustomResponse<SubscriptionData>> changeSubscriptionTime(@Body IdTicketOtherIdCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/subscription_change_days")
    Call<CustomResponse<SubscriptionData>> changeSubscriptionDays(@Body IdTicketOtherIdCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_tutor_stats") Call<CustomResponse<TutorStats>> getTutorStats(@Body IdTicketPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/subscription_cancel_hold")
    Call<CustomResponse<SubscriptionData>> cancelSubscriptionHold(@Body IdTicketOtherIdPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/subscription_hold")
    Call<CustomResponse<SubscriptionData>> holdSubscription(@Body IdTicketOtherIdCustomPacket<Integer> packet);
    /**
     * getSession replies with StringResponse while setSession replies with ResponseBase; each has
     * its own packet class.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/session_get") Call<StringResponse> getSession(@Body SessionGetPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/session_set") Call<ResponseBase> setSession(@Body SessionSetPacket packet);
    /**
     * updateLearningLangs, updateWorkingHours, updateBirthday, updateLocation, updateName,
     * updateIntro, updateJob, updateStatusMessage, updateTags, updateGender and updateLangs each
     * decode UserProfileDataResponse, as do getSelfProfile, getUserProfile and requestPayout, so
     * that class shapes the reply of fourteen endpoints.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_learning_langs2") Call<UserProfileDataResponse> updateLearningLangs(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_working_hours2") Call<UserProfileDataResponse> updateWorkingHours(@Body ChangeWorkingHoursPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_call_records") Call<CallRecordsResponse> getCallRecords(@Body GetCallRecordsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_birthday") Call<UserProfileDataResponse> updateBirthday(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/check_version") Call<ResponseBase> checkVersion(@Body StringPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_location2") Call<UserProfileDataResponse> updateLocation(@Body UpdateLocationPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_referral_code2") Call<GetReferralCodeResponse> getReferralCode(@Body GetReferralCodePacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_name2") Call<UserProfileDataResponse> updateName(@Body UpdateNamePacket packet);
    /**
     * setAcceptPrivateCalls wraps an Integer while setAcceptVideoCalls wraps a Boolean; with a
     * JSON converter one goes out as a number and the other as true or false, so the two type
     * arguments are not interchangeable without the server accepting the other form.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_accept_private_calls") Call<ResponseBase> setAcceptPrivateCalls(@Body IdTicketCustomPacket<Integer> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_accept_video_calls") Call<ResponseBase> setAcceptVideoCalls(@Body IdTicketCustomPacket<Boolean> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/verify_phone") Call<ResponseBase> verifyPhone(@Body VerifyPhonePacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/request_phone_verification_code") Call<ResponseBase> requestPhoneVerificationCode(@Body StringPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/use_coupon2") Call<UseCouponResponse2> useCoupon(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_intro2") Call<UserProfileDataResponse> updateIntro(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_job") Call<UserProfileDataResponse> updateJob(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_status_message") Call<UserProfileDataResponse> updateStatusMessage(@Body IdTicketCustomPacket<String> packet);
    /**
     * updateTags and submitReferred wrap String[], so the value is written as a JSON array rather
     * than a single string.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_tags2") Call<UserProfileDataResponse> updateTags(@Body IdTicketCustomPacket<String[]> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_gender") Call<UserProfileDataResponse> updateGender(@Body IdTicketCustomPacket<Integer> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/update_langs") Call<UserProfileDataResponse> updateLangs(@Body IdTicketCustomPacket<String> packet);
    /**
     * issueIabPayload returns its payload as a String in the generic wrapper; validateIabConsume
     * uses its own packet and the dedicated IabConsumeResponse2 reply.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/iab_issue_payload")
    Call<CustomResponse<String>> issueIabPayload(@Body IdTicketPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/iab_validate_consume2")
    Call<IabConsumeResponse2> validateIabConsume(@Body IabValidateConsume packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/referred") Call<ReferredResponse> submitReferred(@Body IdTicketCustomPacket<String[]> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_follow_recommendations")
    Call<GetFollowingRecommendationsResponse> getFollowRecommendations(@Body GetFollowingRecommendations packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/delete_call_record") Call<ResponseBase> deleteCallRecord(@Body DeleteCallRecordPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_blocks") Call<GetBlocksResponse> getBlocks(@Body GetBlocksPacket packet);
    /**
     * removeBlock wraps a String in the generic packet, while blockReport and getBlocks each use a
     * dedicated packet class.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/remove_block") Call<ResponseBase> removeBlock(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/request_payout2") Call<UserProfileDataResponse> requestPayout(@Body RequestPayoutPacket packet);
    /**
     * setPayoutMethod and the four address setters below all send IdTicketCustomPacket<String> and
     * decode ResponseBase, so they differ only in path; setBank is the payout setter with its own
     * SetBankPacket.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_payout_method") Call<ResponseBase> setPayoutMethod(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_eth_address") Call<ResponseBase> setEthAddress(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_bitcoin_address") Call<ResponseBase> setBitcoinAddress(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_paypal_address") Call<ResponseBase> setPaypalAddress(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_eos_address") Call<ResponseBase> setEosAddress(@Body IdTicketCustomPacket<String> packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/set_bank") Call<ResponseBase> setBank(@Body SetBankPacket packet);
    /**
     * getExchangeRate sends the plain CustomPacket<String> and expects a boxed Double; with a JSON
     * converter a missing or null value decodes to null rather than zero, and unboxing it
     * unchecked throws NullPointerException.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_exchange_rate") Call<CustomResponse<Double>> getExchangeRate(@Body CustomPacket<String> packet);
    /**
     * startLesson has its own packet and StartLessonResponse reply, separate from the lesson list
     * fetched through getLessons.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/start_lesson") Call<StartLessonResponse> startLesson(@Body StartLessonPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/received_call_push") Call<ResponseBase> receivedCallPush(@Body SessionPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/audio_stream_dropped") Call<ResponseBase> audioStreamDropped(@Body SessionPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/video_stream_received") Call<ResponseBase> videoStreamReceived(@Body SessionPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/video_stream_dropped") Call<ResponseBase> videoStreamDropped(@Body SessionPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/accept_call") Call<ResponseBase> acceptCall(@Body SessionPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_valued_posts") Call<GetPostsResponse> getValuedPosts(@Body GetPostsPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_user_posts") Call<GetPostsResponse> getUserPosts(@Body GetUserPostsPacket packet);
    /**
     * deregister sends DeregisterPacket while cancelDeregister sends only IdTicketPacket; both
     * reply with ResponseBase.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/deregister") Call<ResponseBase> deregister(@Body DeregisterPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/change_password") Call<ResponseBase> changePassword(@Body ChangePasswordPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/cancel_deregister") Call<ResponseBase> cancelDeregister(@Body IdTicketPacket packet);
    /**
     * getSaltForPasswordChange replies with GetSaltForPasswordChangeResponse, unlike getSalt and
     * getSaltForPasswordReset, which reply with StringResponse and CustomResponse<String>.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/get_salt_for_password_change") Call<GetSaltForPasswordChangeResponse> getSaltForPasswordChange(@Body IdTicketPacket packet);
    /**
     * initSubscription and advanceSubscription both decode SubscriptionUserProfileResponse, so
     * code that handles that reply serves both, even though their request bodies differ.
     */
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/subscription_init") Call<SubscriptionUserProfileResponse> initSubscription(@Body SubscriptionInitPacket packet);
    @Headers("Content-Type:application/json;charset=UTF-8") @POST("/api/v0/subscription_advance") Call<SubscriptionUserProfileResponse> advanceSubscription(@Body IdTicketOtherIdPacket packet);
}
