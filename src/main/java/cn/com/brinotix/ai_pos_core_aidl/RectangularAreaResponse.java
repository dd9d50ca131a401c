/*
 * Carries a status, a message and a rectangle given as left, top, width and height across
 * processes as a Parcelable. The Parcel constructor, reached through CREATOR, reads the fields in
 * the exact order that writeToParcel writes them. The rectangle is stored as given, and nothing
 * checks that width or height are non-negative.
 */
package cn.com.brinotix.ai_pos_core_aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.brinotix.ai_pos_core_aidl.entity.AIPosStatus;

public class RectangularAreaResponse implements Parcelable {
    /**
     * 当前服务状态
     */
    public AIPosStatus status;
    /**
     * 返回结果
     */
    public String message;
    /**
     * 矩形区域左侧坐标
     */
    public int left;
    /**
     * 矩形区域顶侧坐标
     */
    public int top;
    /**
     * 矩形区域宽度
     */
    public int width;
    /**
     * 矩形区域高度
     */
    public int height;

    public RectangularAreaResponse(AIPosStatus status, String message, int left, int top, int width, int height) {
        this.status = status;
        this.message = message;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Right and bottom edges are not stored, so a caller derives them: left 10 and width 40 put
     * the right edge at 50.
     */
    protected RectangularAreaResponse(Parcel in) {
        this.status = in.readParcelable(AIPosStatus.class.getClassLoader());
        this.message = in.readString();
        this.left = in.readInt();
        this.top = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<RectangularAreaResponse> CREATOR = new Creator<RectangularAreaResponse>() {
        @Override
        public RectangularAreaResponse createFromParcel(Parcel in) {
            return new RectangularAreaResponse(in);
        }

        @Override
        public RectangularAreaResponse[] newArray(int size) {
            return new RectangularAreaResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four ints follow status and message in the order left, top, width, height.
        dest.writeParcelable(this.status, flags);
        dest.writeString(this.message);
        dest.writeInt(this.left);
        dest.writeInt(this.top);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }
}
