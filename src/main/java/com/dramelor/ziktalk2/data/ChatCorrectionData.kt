/*
 * Pairs a message with a list of correction entries that callers fill in place.
 */
package com.dramelor.ziktalk2.data

class ChatCorrectionData {
    var message : String = ""
    val correctionDatas = ArrayList<CorrectionData>()
}
