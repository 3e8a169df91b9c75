/*
 * Copies a LessonData, including three nullable String arrays, into a Parcel and back. After the
 * identity id, write emits teachingLangs, image, urls, learnersLangs, level, weight, shortDesc,
 * id, title, categoryId and desc. The static read consumes them in that same order. Each array is
 * framed by a length int followed by its elements, with -1 marking null. Any change to field order
 * or to this framing must be made in both methods.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LessonData$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.LessonData> {

	private com.dramelor.ziktalk2.data.LessonData lessonData$$0;

	public LessonData$$Parcelable(com.dramelor.ziktalk2.data.LessonData lessonData$$2) {
		lessonData$$0 = lessonData$$2;
	}

	/**
	 * A known id returns the stored instance without reading fields. An id that is known but
	 * reserved throws, because that instance is still being filled.
	 */
	@SuppressWarnings("unchecked")
	public static com.dramelor.ziktalk2.data.LessonData read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$1243) {
		int int$$0 = parcel$$2.readInt();
		if (identity$$1243.containsKey(int$$0)) {
			if (identity$$1243.isReserved(int$$0)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dramelor.ziktalk2.data.LessonData) identity$$1243.get(int$$0); 
		} else {	
			// Stores the empty instance under a reserved id before reading any fields, and stores
			// it again under the writer's id at the end.
			int int$$1 = identity$$1243.reserve();
			com.dramelor.ziktalk2.data.LessonData lessonData$$1 = new com.dramelor.ziktalk2.data.LessonData();
			identity$$1243.put(int$$1, lessonData$$1);
			java.lang.String[] string$$4 = null;
			int int$$2 = parcel$$2.readInt();
			// A negative count restores null. A count of 0 builds an empty array, so null and
			// empty stay distinct across the parcel.
			if (int$$2 < 0) {
				string$$4 = null;
			} else {
				// The array is sized from the count the writer sent. For example, a count of 2
				// followed by "en" and "fr" rebuilds {"en", "fr"}.
				string$$4 = new java.lang.String[int$$2];
				for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
					string$$4[int$$3] = parcel$$2.readString();
				}
			}
			lessonData$$1.teachingLangs = string$$4;
			lessonData$$1.image = parcel$$2.readString();
			java.lang.String[] string$$5 = null;
			// urls uses the same count-then-elements framing as teachingLangs.
			int int$$4 = parcel$$2.readInt();
			if (int$$4 < 0) {
				string$$5 = null;
			} else {
				string$$5 = new java.lang.String[int$$4];
				for (int int$$5 = 0; int$$5 < int$$4; int$$5++) {
					string$$5[int$$5] = parcel$$2.readString();
				}
			}
			lessonData$$1.urls = string$$5;
			java.lang.String[] string$$6 = null;
			int int$$6 = parcel$$2.readInt();
			// learnersLangs follows the same rule: -1 means null, and a count of 0 means an empty
			// array.
			if (int$$6 < 0) {
				string$$6 = null;
			} else {
				string$$6 = new java.lang.String[int$$6];
				for (int int$$7 = 0; int$$7 < int$$6; int$$7++) {
					string$$6[int$$7] = parcel$$2.readString();
				}
			}
			lessonData$$1.learnersLangs = string$$6;
			// level and weight are read as int and double and must match the writeInt and
			// writeDouble calls in write.
			lessonData$$1.level = parcel$$2.readInt();
			lessonData$$1.weight = parcel$$2.readDouble();
			lessonData$$1.shortDesc = parcel$$2.readString();
			lessonData$$1.id = parcel$$2.readString();
			lessonData$$1.title = parcel$$2.readString();
			lessonData$$1.categoryId = parcel$$2.readString();
			lessonData$$1.desc = parcel$$2.readString();
			identity$$1243.put(int$$0, lessonData$$1);
			return lessonData$$1;
		}
	}

	public static void write(com.dramelor.ziktalk2.data.LessonData lessonData$$2, Parcel parcel$$3, int flag$$0, org.parceler.IdentityCollection identity$$1244) {
		// A result of -1 means the lesson is new in this pass, so its full contents follow.
		// Otherwise only the id is written.
		int int$$8 = identity$$1244.getKey(lessonData$$2);
		if (int$$8 != -1) {
			parcel$$3.writeInt(int$$8);
		} else {
			parcel$$3.writeInt(identity$$1244.put(lessonData$$2));
			if (lessonData$$2.teachingLangs == null) {
				// -1 is the null marker that read checks with a less-than-zero test.
				parcel$$3.writeInt(-1);
			} else {
				// The length goes first so the reader knows how many strings follow. Elements that
				// are themselves null are written as null strings.
				parcel$$3.writeInt(lessonData$$2.teachingLangs.length);
				for (java.lang.String string$$8 : lessonData$$2.teachingLangs) {
					parcel$$3.writeString(string$$8);
				}
			}
			parcel$$3.writeString(lessonData$$2.image);
			// urls is framed the same way, between image and learnersLangs.
			if (lessonData$$2.urls == null) {
				parcel$$3.writeInt(-1);
			} else {
				parcel$$3.writeInt(lessonData$$2.urls.length);
				for (java.lang.String string$$9 : lessonData$$2.urls) {
					parcel$$3.writeString(string$$9);
				}
			}
			if (lessonData$$2.learnersLangs == null) {
				parcel$$3.writeInt(-1);
			} else {
				parcel$$3.writeInt(lessonData$$2.learnersLangs.length);
				for (java.lang.String string$$10 : lessonData$$2.learnersLangs) {
					parcel$$3.writeString(string$$10);
				}
			}
			parcel$$3.writeInt(lessonData$$2.level);
			parcel$$3.writeDouble(lessonData$$2.weight);
			parcel$$3.writeString(lessonData$$2.shortDesc);
			parcel$$3.writeString(lessonData$$2.id);
			parcel$$3.writeString(lessonData$$2.title);
			parcel$$3.writeString(lessonData$$2.categoryId);
			parcel$$3.writeString(lessonData$$2.desc);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$3, int flags) {
		// Each call starts a new identity table, so ids are local to this parcel.
		write(lessonData$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
	}

	@Override
	public com.dramelor.ziktalk2.data.LessonData getParcel() {
		return lessonData$$0;
	}

	public static final android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.LessonData$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.LessonData$$Parcelable>() {
		@Override
		public com.dramelor.ziktalk2.data.LessonData$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			// Unwraps the parcel into a new LessonData and wraps it again for the Creator
			// contract.
			return new com.dramelor.ziktalk2.data.LessonData$$Parcelable(read(parcel$$1, new org.parceler.IdentityCollection())); 
		}

		@Override
		public com.dramelor.ziktalk2.data.LessonData$$Parcelable[] newArray(int size) {
			return new com.dramelor.ziktalk2.data.LessonData$$Parcelable[size];
		}
	};
}
