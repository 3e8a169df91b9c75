/*
 * Turns a PostData into an Android Parcel and back, using Parceler's IdentityCollection so that an
 * object already handled in the same pass is written or read as only its integer id. write emits
 * that id followed by the fields in a fixed order, and read consumes exactly the same order, so
 * the two must always change together. Each array is prefixed by its length, with -1 standing for
 * null. CREATOR and writeToParcel each start a fresh IdentityCollection, so shared identities only
 * span one top-level parcel operation.
 */
package com.dramelor.ziktalk2.data

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps one post; getParcel hands it back after Android rebuilds this wrapper through CREATOR.
 */
class `PostData$$Parcelable`(private val postData: PostData?) : Parcelable, ParcelWrapper<PostData> {
    override fun getParcel(): PostData? {
        return postData
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): PostData? {
            // The first int is the id that write placed in front of the object; if the collection
            // already holds that id, write sent nothing after it, so no fields are read.
            var ref = parcel.readInt()
            var reference: Any?
            if (collection.containsKey(ref)) {
                // An id that is known but still being read means the objects refer to each other in a loop.
                reference = if (collection.isReserved(ref)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    collection.get<Any>(ref)
                }
                return reference as PostData?
            }
            // Reserve an id before the fields are read.
            val refId = collection.reserve()
            // The empty object is registered under the reserved id before its fields are filled,
            // so the collection can resolve that id while the reads below are still running.
            reference = PostData()
            collection.put(refId, reference)
            // Fields are read in exactly the order write emits them; moving, adding or dropping a
            // read without the same change in write shifts every later value onto the wrong field.
            run { reference.numAudios = parcel.readInt() }
            run { reference.fname = parcel.readString() }
            run {
                // A length of -1 means a null array and 0 an empty one; for example a prefix of 2
                // followed by two strings rebuilds a two-element images array.
                val size = parcel.readInt()
                if (size < 0) {
                    reference.images = null
                } else {
                    reference.images = Array<String?>(size) { parcel.readString() } as Array<String>
                }
            }
            run {
                val size = parcel.readInt()
                if (size < 0) {
                    reference.comments = null
                } else {
                    // Each comment is read back with readSerializable, mirroring writeSerializable
                    // in write, so comments go through Java serialization rather than the identity
                    // collection.
                    reference.comments = Array<CommentData2?>(size) { parcel.readSerializable() as CommentData2? }
                }
            }
            run { reference.learnLangs = parcel.readString() }
            run { reference.color = parcel.readInt() }
            run { reference.flags = parcel.readLong() }
            run { reference.numImages = parcel.readInt() }
            run { reference.type = parcel.readInt() }
            run { reference.align = parcel.readInt() }
            run { reference.unixSeconds = parcel.readLong() }
            run { reference.numComments = parcel.readInt() }
            run {
                val size = parcel.readInt()
                if (size < 0) {
                    reference.lengths = null
                } else {
                    reference.lengths = IntArray(size) { parcel.readInt() }
                }
            }
            run { reference.name = parcel.readString() }
            run {
                val size = parcel.readInt()
                if (size < 0) {
                    reference.audios = null
                } else {
                    reference.audios = Array<String?>(size) { parcel.readString() } as Array<String>
                }
            }
            run { reference.langs = parcel.readString() }
            run { reference.fontSize = parcel.readInt() }
            run { reference.id = parcel.readString() }
            run { reference.text = parcel.readString() }
            run { reference.profileImg = parcel.readString() }
            run {
                val size = parcel.readInt()
                if (size < 0) {
                    reference.ratios = null
                } else {
                    reference.ratios = DoubleArray(size) { parcel.readDouble() }
                }
            }
            run { reference.writerId = parcel.readString() }
            run { reference.likes = parcel.readInt() }
            // Also stores the finished object under the id read from the parcel, so a later
            // occurrence of that id in the same parcel returns this instance through the early
            // exit above.
            collection.put(ref, reference)
            return reference
        }

        @JvmStatic
        fun write(data: PostData, parcel: Parcel, flags: Int, collection: IdentityCollection) {
            // getKey gives -1 for an object not yet written in this pass; otherwise only its id is
            // written, and read returns the instance it built earlier.
            val id = collection.getKey(data)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // put assigns a new id, which goes out before the fields so that read can register
                // the object under it.
                parcel.writeInt(collection.put(data))
                run { parcel.writeInt(data.numAudios) }
                run { parcel.writeString(data.fname) }
                // A null array becomes the single int -1, so read can tell it apart from an empty
                // array, which is written as 0 with no elements after it.
                if (data.images == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(data.images!!.size)
                    for (item in data.images!!) {
                        parcel.writeString(item)
                    }
                }
                if (data.comments == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(data.comments!!.size)
                    for (item in data.comments!!) {
                        parcel.writeSerializable(item)
                    }
                }
                run { parcel.writeString(data.learnLangs) }
                run { parcel.writeInt(data.color) }
                run { parcel.writeLong(data.flags) }
                run { parcel.writeInt(data.numImages) }
                run { parcel.writeInt(data.type) }
                run { parcel.writeInt(data.align) }
                run { parcel.writeLong(data.unixSeconds) }
                run { parcel.writeInt(data.numComments) }
                if (data.lengths == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(data.lengths!!.size)
                    for (item in data.lengths!!) {
                        parcel.writeInt(item)
                    }
                }
                run { parcel.writeString(data.name) }
                if (data.audios == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(data.audios!!.size)
                    for (item in data.audios!!) {
                        parcel.writeString(item)
                    }
                }
                run { parcel.writeString(data.langs) }
                run { parcel.writeInt(data.fontSize) }
                run { parcel.writeString(data.id) }
                run { parcel.writeString(data.text) }
                run { parcel.writeString(data.profileImg) }
                if (data.ratios == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(data.ratios!!.size)
                    for (item in data.ratios!!) {
                        parcel.writeDouble(item)
                    }
                }
                run { parcel.writeString(data.writerId) }
                run { parcel.writeInt(data.likes) }
            }
        }

        /**
         * Android calls createFromParcel when it unparcels this wrapper, and each call reads with
         * its own empty IdentityCollection.
         */
        @JvmField val CREATOR: Parcelable.Creator<`PostData$$Parcelable`> = object: Parcelable.Creator<`PostData$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `PostData$$Parcelable` {
                return `PostData$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`PostData$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The non-null assertion throws when the wrapper holds a null post, so only a non-null
        // post can be parceled.
        write(postData!!, parcel, flags, IdentityCollection())
    }
}
