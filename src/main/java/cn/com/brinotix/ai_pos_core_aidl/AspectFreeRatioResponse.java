/*
 * Carries a status, a message and two pairs of X and Y ratios, and lets Android pass them between
 * processes as a Parcelable. writeToParcel flattens the fields in a fixed order. CREATOR rebuilds
 * an object through the Parcel constructor, which reads the fields back in that same order. The
 * fields are public and mutable, and the object holds no other state.
 */
package cn.com.brinotix.ai_pos_core_aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.brinotix.ai_pos_core_aidl.entity.AIPosStatus;

public class AspectFreeRatioResponse implements Parcelable {
    /**
     * 当前服务状态
     */
    public AIPosStatus status;
    /**
     * 返回结果
     */
    public String message;
    /**
     * 图像X方向压缩比
     */
    public int ratioX1;
    /**
     * 图像Y方向压缩比
     */
    public int ratioY1;
    /**
     * 图像X方向压缩比2
     */
    public int ratioX2;
    /**
     * 图像Y方向压缩比2
     */
    public int ratioY2;

    public AspectFreeRatioResponse(AIPosStatus status, String message, int ratioX1, int ratioY1, int ratioX2, int ratioY2) {
        this.status = status;
        this.message = message;
        this.ratioX1 = ratioX1;
        this.ratioY1 = ratioY1;
        this.ratioX2 = ratioX2;
        this.ratioY2 = ratioY2;
    }

    /**
     * Reads must follow the write order in writeToParcel exactly: status, message, then ratioX1,
     * ratioY1, ratioX2, ratioY2. Swapping two int reads would silently exchange their values
     * rather than fail.
     */
    protected AspectFreeRatioResponse(Parcel in) {
        this.status = in.readParcelable(AIPosStatus.class.getClassLoader());
        this.message = in.readString();
        this.ratioX1 = in.readInt();
        this.ratioY1 = in.readInt();
        this.ratioX2 = in.readInt();
        this.ratioY2 = in.readInt();
    }

    public static final Creator<AspectFreeRatioResponse> CREATOR = new Creator<AspectFreeRatioResponse>() {
        @Override
        public AspectFreeRatioResponse createFromParcel(Parcel in) {
            return new AspectFreeRatioResponse(in);
        }

        @Override
        public AspectFreeRatioResponse[] newArray(int size) {
            return new AspectFreeRatioResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.status, flags);
        dest.writeString(this.message);
        dest.writeInt(this.ratioX1);
        dest.writeInt(this.ratioY1);
        dest.writeInt(this.ratioX2);
        dest.writeInt(this.ratioY2);
    }
}
