/*
 * A parcelable pair of strings, a name and a probability, that an Android parcel carries field by
 * field.
 */
package cn.com.brinotix.ai_pos_core_aidl.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Identify implements Parcelable {
    public String name;
    /**
     * Kept as a string, so no numeric range or format is checked here.
     */
    public String probability;

    public Identify(String name, String probability) {
        this.name = name;
        this.probability = probability;
    }

    /**
     * Reads name then probability, the same order writeToParcel writes them; swapping either side
     * would exchange the two fields.
     */
    protected Identify(Parcel in) {
        name = in.readString();
        probability = in.readString();
    }

    public static final Creator<Identify> CREATOR = new Creator<Identify>() {
        @Override
        public Identify createFromParcel(Parcel in) {
            return new Identify(in);
        }

        @Override
        public Identify[] newArray(int size) {
            return new Identify[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(probability);
    }
}
