/*
 * Carries one subtitle track (its URL, display name and language) and lets Android pass it between
 * components as a Parcelable. writeToParcel and the Parcel constructor form a pair: the strings
 * are written and read back in the same order, url, name, language.
 */
package com.ixbetix.vr.unity.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Caption implements Parcelable
{
    public String url;
    public String name;
    public String language;

    public Caption() {

    }

    public Caption(String url, String name, String language) {
        this.url = url;
        this.name = name;
        this.language = language;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Caption> CREATOR = new Parcelable.Creator<Caption>() {
        @Override
        public Caption createFromParcel(Parcel parcel) {
            return new Caption(parcel);
        }

        @Override
        public Caption[] newArray(int i) {
            return new Caption[i];
        }
    };

    /**
     * The read order must match writeToParcel exactly, or the fields come back swapped.
     */
    protected Caption(Parcel parcel) {
        this.url = parcel.readString();
        this.name = parcel.readString();
        this.language = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(language);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
