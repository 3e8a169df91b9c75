package com.dramelor.ziktalk2.data

/**
 * 갯레퍼럴코드 패킷입니다
 */
data class GetReferralCodePacket(
    var deviceId: String? = null,
    var deviceId2: String? = null
)
