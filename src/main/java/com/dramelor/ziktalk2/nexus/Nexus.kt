/*
 * Turns app-level requests into calls on NexusAddress and NexusNew and routes each reply into
 * caller callbacks, the shared G state, its caches or snackbars. Uploads with media are packed
 * into one KeyValueBytes buffer: optional binary and string entries first, then the request object
 * serialized by Gson under "json". Many read replies run parse() on returned posts or profiles
 * before the caller sees them. Background fetches write straight into G's caches and ignore
 * failures. The transaction calls first require a signed-in profile that is not blacked, then map
 * err_code 0, 106 and other values to separate outcomes.
 */
package com.dramelor.ziktalk2.nexus

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.FileUtil
import com.dramelor.ziktalk2.andre.KeyValueBytes
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.CallTransactionRequest
import com.dramelor.ziktalk2.data.ChatSendPacket
import com.dramelor.ziktalk2.data.CommentPacket2
import com.dramelor.ziktalk2.data.CustomPacket
import com.dramelor.ziktalk2.data.GetCallRecordsPacket
import com.dramelor.ziktalk2.data.GetFollowsPacket
import com.dramelor.ziktalk2.data.GetPostsPacket
import com.dramelor.ziktalk2.data.GetTutors3Packet
import com.dramelor.ziktalk2.data.GetUserPostsPacket
import com.dramelor.ziktalk2.data.GetUserProfilePacket
import com.dramelor.ziktalk2.data.IdCustomPacket
import com.dramelor.ziktalk2.data.IdPacket
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.IdTicketPacket
import com.dramelor.ziktalk2.data.LaunchPacket
import com.dramelor.ziktalk2.data.PostPacket
import com.dramelor.ziktalk2.data.ReferralInfo
import com.dramelor.ziktalk2.data.RegisterData
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.newapi.RewardType
import com.dramelor.ziktalk2.data.newapi.UserBalanceResponseDto
import com.dramelor.ziktalk2.data.newapi.UserCallTransactionRequestDto
import com.dramelor.ziktalk2.data.newapi.UserTransactionRequestDto
import com.dramelor.ziktalk2.data.newapi.UserWritePostTransactionRequestDto
import com.dramelor.ziktalk2.data.response.CommentResponse
import com.dramelor.ziktalk2.data.response.GetFollowsResponse
import com.dramelor.ziktalk2.data.response.GetPostsResponse
import com.dramelor.ziktalk2.data.response.GetTutors3bResponse
import com.dramelor.ziktalk2.data.response.LaunchResponse
import com.dramelor.ziktalk2.data.response.PostResponse
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.data.response.SimpleUserProfileDataResponse
import com.dramelor.ziktalk2.data.response.StringResponse
import com.dramelor.ziktalk2.data.response.TransactionRequest
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.data.response.UserProfileTicketResponse
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.data.response.custom.CustomResponseChatMessageData
import com.dramelor.ziktalk2.enums.PayoutCryptoCurrencyType
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no state of its own besides mGson; every other value is read from or written to G, so
 * results depend on G already holding the user id, ticket, profile and currency.
 */
object Nexus {

    /**
     * Set only by initGson; reading it earlier throws UninitializedPropertyAccessException, so
     * every method that serializes a packet fails until initGson has run.
     */
    private lateinit var mGson: Gson;

    /**
     * Each call replaces the instance with a new default-configured Gson.
     */
    fun initGson(context: Context) {
        mGson = Gson()
    }

    fun register(
        context: Context,
        registerDataPromise: RegisterDataPromise,
        onResultComplete: OnResultListener<UserProfileTicketResponse>?,
        onResultError: OnResultListener<Throwable>?) {

        ZLog.d("Nexus", "register")

        val keyValueBytes = KeyValueBytes()
        // With no image path, the buffer carries only the "json" entry.
        if (registerDataPromise.profileImagePath != null) {
            // A failed image read is only printed, so registration still goes out, just without an
            // "img" entry.
            try {
                keyValueBytes.writeStringAndBytes(
                    "img", FileUtil.readFileBytes(
                        File(registerDataPromise.profileImagePath)
                    )
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        val registerData: RegisterData = RegisterData.of(registerDataPromise)
        // The JSON entry always follows the optional image, so the buffer holds at most two
        // entries, in that order.
        keyValueBytes.writeStringPair("json", mGson.toJson(registerData))
        NexusAddress.uploadRegister(context, keyValueBytes.toBytes(), onResultComplete, onResultError)
    }

    fun launchAuto() {
        ZLog.d("Nexus", "launchAuto")

        // A guest sends null id and ticket with the referral request; a member sends G's stored
        // credentials.
        val memberLogin = G.isGuest()
        val memberId: String? = if(!memberLogin) G.userId else null
        val memberTicket: String? = if(!memberLogin) G.ticket else null

        // Launch below is issued right after this request and does not use its reply.
        NexusAddress.getReferralInfo(IdTicketPacket(memberId, memberTicket),
            OnResultListener { response ->
                if (response != null) {
                    // G.referralInfo changes only on a non-null reply with error 0; any other
                    // outcome keeps the previous value, and the error listener does nothing.
                    if (response.error == 0) {
                        G.referralInfo = ReferralInfo(response)
                    }
                }
            }, OnResultListener { }
        )

        // Both display names below use standard time (daylight flag false) in US English, and
        // rawOffset is the zone's offset from UTC in milliseconds without daylight saving, e.g.
        // 32400000 for UTC+9.
        val timeZone = TimeZone.getDefault()

        // Launch sends G.userId and G.ticket as they stand, guest or not. On success it only logs
        // G.userProfile as it is at callback time; the LaunchResponse itself is not read, and
        // failures are ignored.
        NexusAddress.launch(
            LaunchPacket(
                G.userId,
                G.ticket,
                "a724",
                null,
                Build.VERSION.RELEASE,
                Build.DEVICE,
                Resources.getSystem().getConfiguration().locale.toString(),
                Utils.getDeviceUuid(),
                timeZone.getDisplayName(false, TimeZone.LONG, Locale.US),
                timeZone.getDisplayName(false, TimeZone.SHORT, Locale.US),
                timeZone.rawOffset
            ),
            OnResultListener<LaunchResponse> { GlobalHelper.logProfileEvent(G.userProfile) },
            OnResultListener { })
    }

    fun sendChat(
        context: Context,
        packetIn: ChatSendPacket,
        imgID: ByteArray?,
        imgUrl: String?,
        audioID: ByteArray?,
        onResultComplete: OnResultListener<CustomResponseChatMessageData>?,
        onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "chatSendEx")

        // Image bytes, image URL and audio bytes are each optional and independent, so a message
        // may carry any mix of them; the packet JSON is always written last.
        val keyValueBytes = KeyValueBytes()

        if(imgID != null) { keyValueBytes.writeStringAndBytes("img", imgID) }
        if(imgUrl != null) {
            keyValueBytes.writeStringPair(
                "img_cv",
                imgUrl
            )
        }
        if(audioID != null) { keyValueBytes.writeStringAndBytes("audio", audioID) }
        keyValueBytes.writeStringPair("json", mGson.toJson(packetIn))
        NexusAddress.sendChatMessageEx(context, keyValueBytes.toBytes(), onResultComplete, onResultError)
    }

    fun post(
        context: Context,
        packetIn: PostPacket,
        imgID: ByteArray?,
        imgUrl: String?,
        audioID: ByteArray?,
        onResultComplete: OnResultListener<PostResponse>?,
        onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "post")

        val keyValueBytes = KeyValueBytes()

        // Post keys carry a "0" suffix, unlike the unsuffixed keys of sendChat and comment; these
        // literal keys are what the upload carries, so renaming one changes the request.
        if(imgID != null) { keyValueBytes.writeStringAndBytes("img0", imgID) }
        if(imgUrl != null) {
            keyValueBytes.writeStringPair(
                "img_cv0",
                imgUrl
            )
        }
        if(audioID != null) { keyValueBytes.writeStringAndBytes("audio0", audioID) }
        keyValueBytes.writeStringPair("json", mGson.toJson(packetIn))
        // The wrapper parses the returned post before the caller's listener sees it; a null post
        // is passed on unparsed, and transport errors go straight to onResultError.
        NexusAddress.uploadPost(context, keyValueBytes.toBytes(),
            OnResultListener { response ->
                if (response.post != null) {
                    response.post!!.parse()
                }
                onResultComplete?.onResult(response)
            }, onResultError)
    }

    fun comment(
        context: Context,
        packetIn: CommentPacket2,
        imgID: ByteArray?,
        imgUrl: String?,
        audioID: ByteArray?,
        onResultComplete: OnResultListener<CommentResponse>?,
        onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "comment")

        // Same layout as sendChat's buffer, sent to the comment upload instead.
        val keyValueBytes = KeyValueBytes()

        if(imgID != null) { keyValueBytes.writeStringAndBytes("img", imgID) }
        if(imgUrl != null) {
            keyValueBytes.writeStringPair(
                "img_cv",
                imgUrl
            )
        }
        if(audioID != null) { keyValueBytes.writeStringAndBytes("audio", audioID) }
        keyValueBytes.writeStringPair("json", mGson.toJson(packetIn))
        NexusAddress.uploadComment(context, keyValueBytes.toBytes(), onResultComplete, onResultError)
    }

    fun getCallRecordsWithHandler() {
        ZLog.d("Nexus", "getCallRecordsWithHandler")

        val getCallRecordsPacket = GetCallRecordsPacket()
        getCallRecordsPacket.id = G.userId
        getCallRecordsPacket.ticket = G.ticket

        val records = G.callHistoryManager.records
        // lastRowId is the rowId of the last stored record, or -1 with no history; e.g. records
        // with rowIds 5, 9, 12 send 12.
        getCallRecordsPacket.lastRowId = if (records != null && records.isNotEmpty()) records!![records!!.lastIndex].rowId else -1

        NexusAddress.getCallRecords(getCallRecordsPacket, OnResultListener { response ->
            if (response.error == 0) {
                // Each record gets updateDate before the list is handed to the history manager.
                for (record in response.records) {
                    record.updateDate()
                    // A record without a profile passes nulls through to put.
                    G.cacheManager.onlineStatusCache.put(record.profile?.id, record.profile?.onlineStatus)
                }
                // A non-zero error or a failed request leaves the call history untouched.
                G.callHistoryManager.addRecords(response.records)
            }
        }, OnResultListener {  })
    }

    fun getValuedPosts(
        getPostsPacket: GetPostsPacket,
        onResultComplete: OnResultListener<GetPostsResponse>?,
        onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "getValuedPosts")
        // Every post is parsed whatever the error field says, and the caller then gets that same
        // response object.
        NexusAddress.getPosts(getPostsPacket, OnResultListener<GetPostsResponse> { response ->
            for(p in response.posts) {
                p.parse()
            }
            onResultComplete?.onResult(response)
        }, onResultError)
    }

    fun getFollows(
        listType: Int,
        getFollowsPacket: GetFollowsPacket,
        onResultComplete: OnResultListener<GetFollowsResponse>?,
        onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "getFollows")
        // 0 means following, 1 followers and 2 a post's likers (FollowFragment's kinds). Any other
        // value sends no request, and neither callback ever runs.
        when(listType) {
            0 -> { NexusAddress.getFollowing(getFollowsPacket, onResultComplete, onResultError) }
            1 -> { NexusAddress.getFollowers(getFollowsPacket, onResultComplete, onResultError) }
            2 -> { NexusAddress.getFollowSuggestions(getFollowsPacket, onResultComplete, onResultError) }
        }
    }

    fun getTutors3b(
        getTutors3packet: GetTutors3Packet,
        onResultComplete: OnResultListener<GetTutors3bResponse>?,
        onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "getTutors3b")

        // Profiles are parsed only when error is 0, but the response reaches onResultComplete
        // either way, so callers must check error themselves.
        NexusAddress.getTutors(getTutors3packet, OnResultListener<GetTutors3bResponse> { response ->
            if (response.error == 0) {
                for (p in response.profiles) {
                    p.parse()
                }
            }
            onResultComplete?.onResult(response)
        }, onResultError)
    }

    fun getOnlinesCache(onlinesPacket: IdCustomPacket<Array<String?>>) {
        ZLog.d("Nexus", "getOnlinesCache")
        NexusAddress.fetchBinary(onlinesPacket, OnResultListener<CustomResponse<ByteArray>> { response ->
            if (response.error == 0) {
                // The reply's bytes run parallel to the requested ids: byte i is the status of id
                // i, so the reply must hold at least one byte per id. For ids a, b, c and bytes 1,
                // -1, 0, a gets 1 and c gets 0, while b keeps whatever it had.
                val size = onlinesPacket.value!!.size
                for (i in 0 until size) {
                    // -1 marks an entry without a status
                    if (response.value?.get(i) != (-0x1).toByte()) {
                        G.cacheManager.onlineStatusCache.put(
                            onlinesPacket.value!![i],
                            response.value!![i]
                        )
                    }
                }
            }
        },
            OnResultListener { })
    }

    fun getUserProfileSimpleCache(memberId: String) {
        ZLog.d("Nexus", "getUserProfileSimpleCache")
        // Failures are dropped; only a zero error updates the cache.
        NexusAddress.getSimpleUserProfile(IdPacket(memberId),
            OnResultListener<SimpleUserProfileDataResponse> { response ->
                if (response.error == 0) {
                    response.profile!!.parse()
                    // The cache key is the id from the returned profile, not the memberId
                    // argument.
                    G.cacheManager.cacheUserProfileSimple.put(response.profile!!.id, response.profile)
                }
            }, OnResultListener { })
    }

    fun getUserProfileCache(otherId: String?) {
        ZLog.d("Nexus", "getUserProfileCache")
        val getUserProfilePacket = GetUserProfilePacket()

        // A guest sends only otherId, with no id or ticket; mode is always 3 here.
        if(!G.isGuest()) {
            getUserProfilePacket.id = G.userId
            getUserProfilePacket.ticket = G.ticket
        }
        getUserProfilePacket.otherId = otherId
        getUserProfilePacket.mode = 3

        NexusAddress.getUserProfile(
            getUserProfilePacket,
            OnResultListener<UserProfileDataResponse> { response ->
                if (response.error == 0) {
                    response.profile!!.parse()
                    // The cache receives the already parsed profile; failures leave every cache as
                    // it was.
                    G.cacheManager.updateProfileCaches(response.profile)
                }
            }, OnResultListener {  }
        )
    }

    fun getUserPosts(
        packetIn: GetUserPostsPacket,
        onResultComplete: OnResultListener<GetPostsResponse>?,
        onResultError: OnResultListener<Throwable>?
    ) {
        ZLog.d("Nexus", "getUserPosts")
        // Same parse-then-forward path as getValuedPosts, applied to one user's posts.
        NexusAddress.getUserPosts(packetIn, OnResultListener<GetPostsResponse> { response ->
            for (p in response.posts) {
                p.parse()
            }
            onResultComplete?.onResult(response)
        }, onResultError)
    }

    fun getPost(
        packetIn: IdTicketOtherIdPacket,
        onResultComplete: OnResultListener<PostResponse>?,
        onResultError: OnResultListener<Throwable>?
    ) {
        ZLog.d("Nexus", "getPost")
        // Like post(), only a non-null post is parsed before the response is forwarded.
        NexusAddress.getPost(packetIn, OnResultListener<PostResponse> { response ->
            if (response.post != null) {
                response.post!!.parse()
            }
            onResultComplete?.onResult(response)
        }, onResultError)
    }

    fun getExchangeRateAuto() {
        ZLog.d("Nexus", "getExchangeRateAuto")

        // The code is captured before the request, so the rate is stored under the currency that
        // was asked for even if G.currency changes before the reply.
        val currencyCode = G.currency.currencyCode
        NexusAddress.fetchCustomDouble(
            CustomPacket(currencyCode),
            OnResultListener<CustomResponse<Double>> { response ->
                if (response.error != null && response.error == 0) {
                    G.setExchangeRate(currencyCode, response.value)
                }
            }
            ,
            OnResultListener { })
    }

    fun getSelfProfileWithHandler(notify: Boolean) {
        ZLog.d("Nexus", "getSelfProfileWithHandler")

        // The request uses G.session rather than a packet built here.
        NexusAddress.getUserProfileData(G.session,
            OnResultListener<UserProfileDataResponse> { response ->
                if (response.error == 0) {
                    // notify only controls whether profileInfoEvent is dispatched; the profile is
                    // stored either way.
                    G.userProfile = response.profile
                    if (notify) Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileInfoEvent, null)
                }
                else {
                    // Any non-zero error logs the user out, while a transport failure reaches the
                    // empty listener and keeps the session.
                    G.logout(G.context)
                }

            },
            OnResultListener { })
    }

    /**
     * onCorrectTransaction runs only on err_code 0, and onResultError only on other non-106 codes
     * or transport failures.
     */
    fun transactionApiCall(activity: Activity, requestDto: TransactionRequest, onCorrectTransaction: (() -> Unit)?, onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "getUserMainAddress : transactionApiCall")

        val transactionRequest = UserTransactionRequestDto(requestDto.senderId, requestDto.senderTicket,
                                                           requestDto.receiverId, requestDto.rewardType, requestDto.timezoneId)
        val profile = G.userProfile
        // With no profile or a blacked one, no request is sent, only a snackbar is shown, and
        // neither callback runs.
        if (profile != null && !profile.flagBlacked()) {
            NexusNew.postTransaction(transactionRequest,
                OnResultListener {
                    // A null reply makes the subject null, which falls through to the else branch.
                    when (it?.err_code) {
                        0 -> {
                            // A reward type whose zikAmount is 0 shows no snackbar, yet
                            // onCorrectTransaction still runs.
                            val paymentRequest = RewardType.of(requestDto.rewardType).zikAmount
                            if (paymentRequest > 0) {
                                ZikSnackBar.showSpentZik(activity, paymentRequest.toString())
                            }

                            onCorrectTransaction?.invoke()
                        }
                        // Insufficient balance gets only a snackbar; neither onCorrectTransaction
                        // nor onResultError is called.
                        106 -> ZikSnackBar.showInsufficientBalance(activity)
                        else -> {
                            // The Throwable's message is the reply serialized to JSON, or "null"
                            // when the reply itself is null.
                            onResultError?.onResult(Throwable(Nexus.mGson.toJson(it)))
                            it?.let { response -> G.reportError(response.toString()) }
                        }
                    }
                }, showConnectionError(onResultError))
        }
        else {
            ZikSnackBar.showAccountRestricted(activity)
        }
    }

    /**
     * Outcomes surface only through snackbars and G.reportError; the caller gets no callback, and
     * a transport failure is only logged.
     */
    fun writePostTransactionApiCall(activity: Activity, requestDto: UserWritePostTransactionRequestDto) {
        ZLog.d("Nexus", "getUserMainAddress : writePostTransactionApiCall")

        val profile = G.userProfile
        if (profile != null && !profile.flagBlacked()) {
            NexusNew.postWritePostTransaction(requestDto, OnResultListener {

                when (it?.err_code) {
                    0 -> {
                        // reward type 2 is the cost of writing a post
                        val paymentRequest = RewardType.of(2).zikAmount
                        if (paymentRequest > 0) {
                            ZikSnackBar.showSpentZik(activity, paymentRequest.toString())
                        }
                    }
                    106 -> ZikSnackBar.showInsufficientBalance(activity)
                    else -> it?.let { response -> G.reportError(response.toString()) }
                }
            }, showConnectionError(null))
        }
        else {
            ZikSnackBar.showAccountRestricted(activity)
        }
    }

    fun callTransactionApiCall(activity: Activity, requestDto: CallTransactionRequest, onResultError: OnResultListener<Throwable>? = null) {
        ZLog.d("Nexus", "getUserMainAddress : callTransactionApiCall")

        val profile = G.userProfile
        if (profile != null && !profile.flagBlacked()) {
            // Unlike transactionApiCall, the DTO is built only after the account check passes; the
            // time zone goes as the default zone's display name in the default locale.
            val callTransactionRequest = UserCallTransactionRequestDto(requestDto.senderId, requestDto.senderTicket,
                requestDto.receiverId, TimeZone.getDefault().displayName, requestDto.endTime,
                requestDto.durationSecond, requestDto.rewardType, "AN", null)

            // Success shows the spent amount for requestDto.rewardType but calls nothing on the
            // caller; only non-106 failures and transport errors reach onResultError.
            NexusNew.postCallTransaction(callTransactionRequest, OnResultListener {
                when (it?.err_code) {
                    0 -> {
                        val paymentRequest = RewardType.of(requestDto.rewardType).zikAmount
                        if (paymentRequest > 0) {
                            ZikSnackBar.showSpentZik(activity, paymentRequest.toString())
                        }
                    }

                    106 -> ZikSnackBar.showInsufficientBalance(activity)

                    else -> {
                        onResultError?.onResult(Throwable(mGson.toJson(it)))
                        it?.let { response -> G.reportError(response.toString()) }
                    }
                }
            }, showConnectionError(onResultError))
        }
        else {
            ZikSnackBar.showAccountRestricted(activity)
        }
    }

    fun beforeCallApiCall(onCorrectCheck: () -> Unit, onNotEnoughBalance: () -> Unit, onError: (errCode: Int) -> Unit,
                          onResultError: (e: Throwable) -> Unit) {
        // A transport failure also reaches onResultError, with a new Throwable carrying the same
        // message as the null-code case.
        NexusNew.getUserBeforeCall(OnResultListener {
            // 126 is the not-enough-balance code here, while the transaction calls above use 106
            // for their insufficient-balance case.
            when (val errCode = it?.err_code) {
                0 -> onCorrectCheck()
                126 -> onNotEnoughBalance()
                null -> onResultError(Throwable("error code is null"))
                else -> onError(errCode)
            }
        }, OnResultListener { onResultError(Throwable("error code is null")) })
    }

    fun balanceApiCall(userId: String, userTicket: String,
                       onCorrectBalance: OnResultListener<UserBalanceResponseDto>?,
                        onResultError: OnResultListener<Throwable>?) {

        ZLog.d("Nexus", "getUserMainAddress : balanceApiCall")

        // it.err_code is read without a null check, so this listener expects a non-null reply.
        NexusNew.getUserBalance(userId, userTicket, OnResultListener {
            // A non-zero err_code reaches neither listener; it is only passed to G.reportError, so
            // the caller gets no result.
            if(it.err_code == 0)
                onCorrectBalance?.onResult(it)
            else
                G.reportError(it.balance.toString())
        }, showConnectionError(onResultError))
    }

    /**
     * Wraps an optional caller listener so every transport failure is logged first, then forwarded
     * if a listener was given.
     */
    private fun showConnectionError(listener: OnResultListener<Throwable>?) : OnResultListener<Throwable> {
        return OnResultListener {
            // A Throwable with a null message is logged as "known error".
            ZLog.d("Nexus", it.message ?: "known error")
            listener?.onResult(it)
        }
    }

    fun setCryptocurrencyAddress(walletType: Int, packet: IdTicketCustomPacket<String?>, onResultComplete: OnResultListener<ResponseBase>?, onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "setCryptocurrencyAddress")
        // Each wallet type goes to a different NexusAddress update call; a walletType matching
        // none of the three sends nothing and calls neither listener.
        if(walletType == PayoutCryptoCurrencyType.BITCOIN.value) {
            NexusAddress.updateStringTicket(packet, onResultComplete, onResultError)
        }
        else if(walletType == PayoutCryptoCurrencyType.ETHEREUM.value) {
            NexusAddress.updateTicketString(packet, onResultComplete, onResultError)
        }
        else if(walletType == PayoutCryptoCurrencyType.EOS.value) {
            NexusAddress.changeTicketString(packet, onResultComplete, onResultError)
        }
    }

    fun updateMainImage(context: Context, packet: IdTicketPacket, imgID: ByteArray?, onResultComplete: OnResultListener<StringResponse>?, onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "updateMainImage")

        // Same two-entry layout as register: the image under "img", then the packet JSON.
        val keyValueBytes = KeyValueBytes()
        keyValueBytes.writeStringAndBytes("img", imgID)
        keyValueBytes.writeStringPair("json", mGson.toJson(packet))
        NexusAddress.uploadMainImage(context, keyValueBytes.toBytes(), onResultComplete, onResultError)
    }

    fun updateProfileImage(context: Context, packet: IdTicketPacket, imgID: ByteArray?, onResultComplete: OnResultListener<StringResponse>?, onResultError: OnResultListener<Throwable>?) {
        ZLog.d("Nexus", "updateProfileImage")

        // Builds the same buffer as updateMainImage; only the upload endpoint and log tag differ.
        val keyValueBytes = KeyValueBytes()
        keyValueBytes.writeStringAndBytes("img", imgID)
        keyValueBytes.writeStringPair("json", mGson.toJson(packet))
        NexusAddress.uploadProfileImage(context, keyValueBytes.toBytes(), onResultComplete, onResultError)
    }

}
