/*
 * Carries one feature id across the Parcel boundary: writeToParcel writes faceId as a single
 * string, and the Parcel constructor, which CREATOR calls on the receiving side, reads it back.
 */
package cn.com.brinotix.ai_pos_core_aidl.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the service's feature database (DataBaseResponse.featureList): the id that
 * feedback and delete take.
 */
public class Feature implements Parcelable {
    public String faceId;

    protected Feature(Parcel in) {
        // Must read in the same order that writeToParcel writes, which with one field means faceId
        // alone.
        faceId = in.readString();
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(faceId);
    }
}
