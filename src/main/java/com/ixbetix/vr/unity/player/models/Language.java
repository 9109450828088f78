/*
 * Describes one audio language (display name, tag and an optional URL) and sends it across Android
 * components as a Parcelable. writeToParcel writes name, tag and url in turn, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.ixbetix.vr.unity.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Language implements Parcelable
{

    public String name;
    public String tag;
    public String url;

    public Language() {

    }

    /**
     * With this constructor the URL is left null. The null still survives a Parcel round trip,
     * because writeString and readString carry nulls.
     */
    public Language(String name, String tag) {
        this.name = name;
        this.tag = tag;
        this.url = null;
    }

    public Language(String name, String tag, String url) {
        this.name = name;
        this.tag = tag;
        this.url = url;
    }

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    /**
     * This must read in the order that writeToParcel uses, which is name, tag and then url.
     */
    protected Language(Parcel in) {
        name = in.readString();
        tag = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
