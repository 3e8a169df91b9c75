/*
 * Serializable comment record made of read-only content fields, a mutable flags value and three
 * @Transient fields for translation text, a translating flag and a RecordPlayer. Equality, hashing
 * and toString take in all fourteen properties, transient ones included, so two comments with
 * identical content compare unequal once their translation state or player differs. Java
 * serialization does not write the transient fields, so their values are not carried through a
 * serialize and deserialize round trip.
 */
package com.dramelor.ziktalk2.data

import com.dramelor.ziktalk2.ui.record.RecordPlayer
import java.io.Serializable

class CommentData2(
    val id: String? = null,//commentId
    val uid: String? = null,//UserId
    val name: String? = null,//name
    val fname: String? = null,//fname
    type: Int = 0,
    val profileImg: String? = null,//profileImgURL
    val contents: List<Any> = listOf(),//댓글내용
    val unixSeconds: Long = 0,
    val img: String? = null,
    val audio: String? = null,
    flags: Long = 0,
    @Transient private var mTranslationText: String = "",
    @Transient private var mFlagTranslating: Boolean = false,
    @Transient var mRecordPlayer: RecordPlayer? = null
) : Serializable {
    /**
     * type is a plain constructor parameter copied into a val here, so it cannot change after
     * construction.
     */
    val type: Int = type

    /**
     * flags is the only non-transient var, so it can change after construction, and changing it
     * while the object sits in a hash set or map changes its hashCode.
     */
    var flags: Long = flags

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CommentData2) {
            if (id != other.id) return false
            if (uid != other.uid) return false
            if (name != other.name) return false
            if (fname != other.fname) return false
            if (type != other.type) return false
            if (profileImg != other.profileImg) return false
            if (contents != other.contents) return false
            if (unixSeconds != other.unixSeconds) return false
            if (img != other.img) return false
            if (audio != other.audio) return false
            if (flags != other.flags) return false
            if (mTranslationText != other.mTranslationText) return false
            if (mFlagTranslating != other.mFlagTranslating) return false
            if (mRecordPlayer != other.mRecordPlayer) return false
        } else
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (uid?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (fname?.hashCode() ?: 0)
        result = 31 * result + type
        result = 31 * result + (profileImg?.hashCode() ?: 0)
        result = 31 * result + contents.hashCode()
        // Long fields fold to Int by XOR of their high and low 32 bits, as java.lang.Long.hashCode
        // does; for example, unixSeconds=1 contributes 1.
        result = 31 * result + (unixSeconds xor (unixSeconds ushr 32)).toInt()
        result = 31 * result + (img?.hashCode() ?: 0)
        result = 31 * result + (audio?.hashCode() ?: 0)
        result = 31 * result + (flags xor (flags ushr 32)).toInt()
        result = 31 * result + mTranslationText.hashCode()
        result = 31 * result + (if (mFlagTranslating) 1 else 0)
        result = 31 * result + (mRecordPlayer?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommentData2(id=$id, uid=$uid, name=$name, fname=$fname, type=$type, profileImg=$profileImg, contents=$contents, unixSeconds=$unixSeconds, img=$img, audio=$audio, flags=$flags, mTranslationText=$mTranslationText, mFlagTranslating=$mFlagTranslating, mRecordPlayer=$mRecordPlayer)"
    }


}
