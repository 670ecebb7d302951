/*
 * Carries four public fields across a Parcel. The Parcel constructor reads them in the exact order
 * writeToParcel writes them (url, index, videoId, path), so the two must change together.
 */
package com.ss.union.game.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An HQ video to preview: its cover image URL, its index, its id and the local video file.
 */
public class HqVideoInfo implements Parcelable {
    public String url;
    public int index;
    public int videoId;
    public String path;

    public HqVideoInfo() {
    }

    protected HqVideoInfo(Parcel in) {
        // A Parcel has no field names, so reading in another order would mix up the values.
        url = in.readString();
        index = in.readInt();
        videoId = in.readInt();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(index);
        dest.writeInt(videoId);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // 0 means none of the fields is a file descriptor.
        return 0;
    }

    public static final Creator<HqVideoInfo> CREATOR = new Creator<HqVideoInfo>() {
        @Override
        public HqVideoInfo createFromParcel(Parcel in) {
            return new HqVideoInfo(in);
        }

        @Override
        public HqVideoInfo[] newArray(int size) {
            return new HqVideoInfo[size];
        }
    };
}
