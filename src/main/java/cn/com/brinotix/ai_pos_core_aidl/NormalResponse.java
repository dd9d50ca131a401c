/*
 * Carries only a status and a message across processes as a Parcelable. CREATOR rebuilds the
 * object through the Parcel constructor.
 */
package cn.com.brinotix.ai_pos_core_aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.brinotix.ai_pos_core_aidl.entity.AIPosStatus;

public class NormalResponse implements Parcelable {
    /**
     * 当前服务状态
     */
    public AIPosStatus status;

    /**
     * 返回结果
     */
    public String message;

    public NormalResponse(AIPosStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * status is read with AIPosStatus's class loader so the nested Parcelable can be resolved. It
     * must be read first because writeToParcel writes it before message.
     */
    protected NormalResponse(Parcel in) {
        this.status = in.readParcelable(AIPosStatus.class.getClassLoader());
        this.message = in.readString();
    }

    public static final Creator<NormalResponse> CREATOR = new Creator<NormalResponse>() {
        @Override
        public NormalResponse createFromParcel(Parcel in) {
            return new NormalResponse(in);
        }

        @Override
        public NormalResponse[] newArray(int size) {
            return new NormalResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // A value of 0 means the parcel holds no file descriptors that need special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.status, flags);
        dest.writeString(this.message);
    }
}
