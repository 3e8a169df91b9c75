package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.BankData

/**
 * 은행 목록 응답
 * [error, banks]
 */
data class BanksResponse(
    val error: Int = 0,
    val banks: MutableMap<String, MutableList<BankData>> = mutableMapOf()
)
