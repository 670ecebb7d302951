/*
 * A Parcelable pair of title and content; writeToParcel and the Parcel constructor must keep the
 * same field order, title then content.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An announcement the game shows the player (MobileActivity.startAnnounce): its title and text.
 */
public class AnnounceInfo implements Parcelable {

    public String title;
    public String content;

    public AnnounceInfo(String title, String content) {
        this.title = title;
        this.content = content;
    }

    protected AnnounceInfo(Parcel in) {
        // Null strings survive the trip, since writeString and readString both carry null.
        title = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is what Android looks up by name to rebuild an AnnounceInfo from a Parcel, so it
     * must stay public static final.
     */
    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            return new AnnounceInfo(in);
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            return new AnnounceInfo[size];
        }
    };
}
