/*
 * Carries a status, a message and an image byte array across processes as a Parcelable. The Parcel
 * constructor, reached through CREATOR, reads the three fields in the order that writeToParcel
 * writes them.
 */
package cn.com.brinotix.ai_pos_core_aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.brinotix.ai_pos_core_aidl.entity.AIPosStatus;

public class JpegImageResponse implements Parcelable {
    /**
     * 当前服务状态
     */
    public AIPosStatus status;
    /**
     * 返回结果
     */
    public String message;
    /**
     * JPEG图片
     */
    public byte[] jpegImage;

    public JpegImageResponse(AIPosStatus status, String message, byte[] jpegImage) {
        this.status = status;
        this.message = message;
        this.jpegImage = jpegImage;
    }

    protected JpegImageResponse(Parcel in) {
        this.status = in.readParcelable(AIPosStatus.class.getClassLoader());
        this.message = in.readString();
        // createByteArray returns null when writeByteArray was given null, so jpegImage may be
        // null after transfer. Otherwise the whole array is copied through the parcel.
        this.jpegImage = in.createByteArray();
    }

    public static final Creator<JpegImageResponse> CREATOR = new Creator<JpegImageResponse>() {
        @Override
        public JpegImageResponse createFromParcel(Parcel in) {
            return new JpegImageResponse(in);
        }

        @Override
        public JpegImageResponse[] newArray(int size) {
            return new JpegImageResponse[size];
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
        dest.writeByteArray(this.jpegImage);
    }
}
