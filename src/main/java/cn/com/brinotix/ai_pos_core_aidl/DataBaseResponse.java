/*
 * Carries a status, a message, an enabled flag, a threshold, a feature count and a feature list
 * across processes as a Parcelable. writeToParcel and the Parcel constructor must handle the six
 * fields in the same order, and CREATOR is how Android rebuilds the object. featureCount is stored
 * on its own and is not derived from featureList, so the two can differ.
 */
package cn.com.brinotix.ai_pos_core_aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.brinotix.ai_pos_core_aidl.entity.AIPosStatus;

import java.util.List;

public class DataBaseResponse implements Parcelable {
    /**
     * 当前服务状态
     */
    public AIPosStatus status;
    /**
     * 返回结果
     */
    public String message;
    /**
     * 特征库状态
     */
    public boolean enabled;

    /**
     * 相似度阈值
     */
    public String threshold;
    /**
     * 总特征数量
     */
    public int featureCount;
    /**
     * 特征列表
     */
    public List<cn.com.brinotix.ai_pos_core_aidl.entity.Feature> featureList;

    public DataBaseResponse(AIPosStatus status, String message, boolean enabled, String threshold, int featureCount, List<cn.com.brinotix.ai_pos_core_aidl.entity.Feature> featureList) {
        this.status = status;
        this.message = message;
        this.enabled = enabled;
        this.threshold = threshold;
        this.featureCount = featureCount;
        this.featureList = featureList;
    }

    protected DataBaseResponse(Parcel in) {
        this.status = in.readParcelable(AIPosStatus.class.getClassLoader());
        this.message = in.readString();
        // The boolean travels as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        this.enabled = in.readByte() != 0;
        this.threshold = in.readString();
        this.featureCount = in.readInt();
        // Each element is rebuilt with Feature.CREATOR. A list written as null by writeTypedList
        // comes back as null here, not as an empty list.
        this.featureList = in.createTypedArrayList(cn.com.brinotix.ai_pos_core_aidl.entity.Feature.CREATOR);
    }

    public static final Creator<DataBaseResponse> CREATOR = new Creator<DataBaseResponse>() {
        @Override
        public DataBaseResponse createFromParcel(Parcel in) {
            return new DataBaseResponse(in);
        }

        @Override
        public DataBaseResponse[] newArray(int size) {
            return new DataBaseResponse[size];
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
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.threshold);
        dest.writeInt(this.featureCount);
        dest.writeTypedList(this.featureList);
    }
}
