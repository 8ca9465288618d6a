/*
 * Carries one drama's id, name, image, type and rtval string between screens. It flattens them
 * into a Parcel, and CREATOR rebuilds them from it.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One film or series. Travels between screens as the "dramaInfo" Intent extra.
 */
public class DramaInfo implements Parcelable {

    private int did;
    private String dname;
    private String image;
    private int mtype;
    private String rtval;

    public DramaInfo() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, two ints and three
     * strings interleaved. Changing one side without the other shifts every later field.
     */
    protected DramaInfo(Parcel in) {
        did = in.readInt();
        dname = in.readString();
        image = in.readString();
        mtype = in.readInt();
        rtval = in.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild DramaInfo objects, and arrays of them, when a
     * parcelled Intent extra is read back.
     */
    public static final Creator<DramaInfo> CREATOR = new Creator<DramaInfo>() {
        @Override
        public DramaInfo createFromParcel(Parcel in) {
            return new DramaInfo(in);
        }

        @Override
        public DramaInfo[] newArray(int size) {
            return new DramaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(did);
        dest.writeString(dname);
        dest.writeString(image);
        dest.writeInt(mtype);
        dest.writeString(rtval);
    }

    public int getDid() {
        return did;
    }

    public String getDname() {
        return dname;
    }

    public String getImage() {
        return image;
    }

    public int getMtype() {
        return mtype;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }
}
