/*
 * Moves a CorrectionData through an Android Parcel as an identity int followed by
 * originalSentence, the traces byte array and correctedSentence, which read takes back in that
 * same order. writeToParcel and CREATOR each start from a new IdentityCollection. The static write
 * and read accept a shared one instead, so an instance already seen in the same parcel is emitted
 * as its identity int alone.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CorrectionData$$Parcelable implements Parcelable, ParcelWrapper<CorrectionData> {

  private CorrectionData correctionData;

  public CorrectionData$$Parcelable(CorrectionData correctionData) {
    this.correctionData = correctionData;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(correctionData, parcel, flags, new IdentityCollection());
  }

  public static void write(CorrectionData correctionData, Parcel parcel, int flags, IdentityCollection identityMap) {
    // When getKey(...) is not -1, only that int is written and no fields follow.
    int identity = identityMap.getKey(correctionData);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put supplies the identity that read stores this instance under. The three fields after it
      // must keep the order read expects.
      parcel.writeInt(identityMap.put(correctionData));
      parcel.writeString(correctionData.originalSentence);
      // writeByteArray records the length before the bytes, so a null traces array is preserved
      // and createByteArray in read returns null for it.
      parcel.writeByteArray(correctionData.traces);
      parcel.writeString(correctionData.correctedSentence);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CorrectionData getParcel() {
    return correctionData;
  }

  public static final Creator<CorrectionData$$Parcelable> CREATOR = new Creator<CorrectionData$$Parcelable>() {
    @Override
    public CorrectionData$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts with an empty map, so identities from other parcels never match
      // here.
      return new CorrectionData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public CorrectionData$$Parcelable[] newArray(int size) {
      return new CorrectionData$$Parcelable[size];
    }
  };

  /**
   * Throws ParcelerRuntimeException when both containsKey(identity) and isReserved(identity) hold. Otherwise the
   * object comes from get(identity) or is built fresh.
   */
  public static CorrectionData read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CorrectionData) identityMap.get(identity);
    }
    // The instance is registered under a reserved key before its fields are read, and under the
    // parcel's identity only after the last field is in place.
    int key = identityMap.reserve();
    CorrectionData correctionData = new CorrectionData();
    identityMap.put(key, correctionData);
    correctionData.originalSentence = parcel.readString();
    // createByteArray reads the length and bytes written by writeByteArray and allocates a new
    // array of that size.
    correctionData.traces = parcel.createByteArray();
    correctionData.correctedSentence = parcel.readString();
    identityMap.put(identity, correctionData);
    return correctionData;
  }
}
