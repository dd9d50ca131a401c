/*
 * Carries a status, a message, a session id and a list of Identify results across processes as a
 * Parcelable. writeToParcel writes the four fields in order. The Parcel constructor, called
 * through CREATOR, reads them back in the same order.
 */
package cn.com.brinotix.ai_pos_core_aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.brinotix.ai_pos_core_aidl.entity.AIPosStatus;
import cn.com.brinotix.ai_pos_core_aidl.entity.Identify;

import java.util.List;

public class IdentifyResponse implements Parcelable {
    /**
     * 当前服务状态
     */
    public AIPosStatus status;
    /**
     * 返回结果
     */
    public String message;
    /**
     * 此次会话ID
     */
    public String sessionId;
    /**
     * 识别后出的特征列表
     */
    public List<Identify> identifyList;

    public IdentifyResponse(AIPosStatus status, String message, String sessionId, List<Identify> identifyList) {
        this.status = status;
        this.message = message;
        this.sessionId = sessionId;
        this.identifyList = identifyList;
    }

    protected IdentifyResponse(Parcel in) {
        this.status = in.readParcelable(AIPosStatus.class.getClassLoader());
        this.message = in.readString();
        this.sessionId = in.readString();
        // Each list entry is rebuilt with Identify.CREATOR. A null list written by writeTypedList
        // is read back as null rather than as an empty list.
        this.identifyList = in.createTypedArrayList(Identify.CREATOR);
    }

    public static final Creator<IdentifyResponse> CREATOR = new Creator<IdentifyResponse>() {
        @Override
        public IdentifyResponse createFromParcel(Parcel in) {
            return new IdentifyResponse(in);
        }

        @Override
        public IdentifyResponse[] newArray(int size) {
            return new IdentifyResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in the Parcel constructor.
        dest.writeParcelable(this.status, flags);
        dest.writeString(this.message);
        dest.writeString(this.sessionId);
        dest.writeTypedList(this.identifyList);
    }
}
