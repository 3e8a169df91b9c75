/*
 * Looks up banks in bankMap, where each key holds a list of BankData. getLocalBankName searches
 * one key's list for a bank code; getBankKeyByCode scans every list for the key holding that code.
 * Both return an empty string on empty input or no match.
 */
package com.dramelor.ziktalk2.global

import com.dramelor.ziktalk2.data.BankData

object GlobalPayout {
    var bankMap: MutableMap<String, MutableList<BankData>> = mutableMapOf()

    fun getLocalBankName(code: String?, bankCode: String?): String {
        if (bankMap.isEmpty() || code.isNullOrEmpty() || bankCode.isNullOrEmpty() || bankMap.get(code) == null) {
            return ""
        }

        val bankList = bankMap.get(code)
        var localBankName = ""

        for (bankData in bankList!!) {
            if (bankData.code == bankCode) {
                // The first match wins.
                localBankName = bankData.localName!!
                break
            }
        }

        return localBankName
    }

    fun getBankKeyByCode(bankCode: String?): String {
        if (bankMap.isEmpty() || bankCode.isNullOrEmpty()) {
            return ""
        }

        var bankKey = ""
        // The labelled break ends both loops at the first match, and mutableMapOf keeps insertion
        // order, which decides the key when a code appears under several keys.
        outer1@for (mapEntry in bankMap.entries) {
            for (bankData in mapEntry.value) {
                if (bankData.code == bankCode) {
                    bankKey = mapEntry.key
                    break@outer1
                }
            }
        }

        return bankKey
    }

}
