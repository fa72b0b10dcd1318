/*
 * Records a video as an ORMLite row and can also be passed between Android components as a
 * Parcelable. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them (_id, path, orignalExtension, renamedFilePath, videoId), or values land in the wrong
 * fields. Equality and hashing use only videoId and path.
 */
package com.elrezo.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class HiddenVideoBean implements Parcelable {
    @DatabaseField(generatedId = true)
    int _id;
    /**
     * path is unique, so each stored row refers to a different path.
     */
    @DatabaseField(unique = true)
    private String path;
    @DatabaseField
    private int videoId;
    @DatabaseField
    private String orignalExtension;
    @DatabaseField
    private String renamedFilePath;

    public String getRenamedFilePath() {
        return renamedFilePath;
    }

    public void setRenamedFilePath(String renamedFilePath) {
        this.renamedFilePath = renamedFilePath;
    }

    public String getOrignalExtension() {
        return orignalExtension;
    }

    public void setOrignalExtension(String orignalExtension) {
        this.orignalExtension = orignalExtension;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Two beans are equal when both videoId and path match, and TextUtils.equals counts two null
     * paths as equal. Any argument that isn't a HiddenVideoBean falls back to identity comparison,
     * which yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof HiddenVideoBean))
            return super.equals(o);
        HiddenVideoBean bean = (HiddenVideoBean) o;
        return bean.videoId == videoId && TextUtils.equals(bean.path, path);
    }

    /**
     * Combines the same two fields that equals compares, so equal beans get the same hash. For
     * example, videoId 2 with a null path gives 31*2+0 = 62.
     */
    @Override
    public int hashCode() {
        return 31 * videoId + (path == null ? 0 : path.hashCode());
    }

    // parcel part
    public HiddenVideoBean() {

    }

    private HiddenVideoBean(Parcel source) {
        _id = source.readInt();
        path = source.readString();
        orignalExtension = source.readString();
        renamedFilePath = source.readString();
        videoId = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(_id);
        parcel.writeString(path);
        parcel.writeString(orignalExtension);
        parcel.writeString(renamedFilePath);
        parcel.writeInt(videoId);
    }

    /**
     * Parcelable needs this under the name CREATOR; Android uses it to rebuild single beans and
     * arrays of them from a parcel.
     */
    public static final Creator<HiddenVideoBean> CREATOR = new Creator<HiddenVideoBean>() {
        @Override
        public HiddenVideoBean[] newArray(int size) {
            return new HiddenVideoBean[size];
        }

        @Override
        public HiddenVideoBean createFromParcel(Parcel source) {
            return new HiddenVideoBean(source);
        }
    };

}
