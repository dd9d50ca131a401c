/*
 * Status codes that travel through Android parcels, each tied to a fixed int code.
 */
package cn.com.brinotix.ai_pos_core_aidl.entity;

import android.os.Parcel;
import android.os.Parcelable;

public enum AIPosStatus implements Parcelable {
    Unauthorized(0),
    NotConnected(1),
    Success(2),
    Failed(3);
    private final int mValue;

    AIPosStatus(int value) {
        this.mValue = value;
    }

    public static final Creator<AIPosStatus> CREATOR = new Creator<AIPosStatus>() {
        @Override
        public AIPosStatus createFromParcel(Parcel in) {
            // The read int indexes values(), so decoding works only while each code equals its
            // declaration position (0 to 3 here); any other int throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public AIPosStatus[] newArray(int size) {
            return new AIPosStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }
}
