/*
 * Holds the details of one video on the device: its title, file path, length, an enabled flag and
 * a thumbnail path. It can be passed between Android components as a Parcelable. The getters and
 * setters give plain field access. writeToParcel and the Parcel constructor must keep the same
 * field order and types, because the Parcel stores only the values and carries no names.
 */
package com.ixbetix.vr.unity.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalVideo implements Parcelable
{

    private String title;
    private String path;
    /**
     * The length is kept in seconds, as the constructor parameter name and toString both show.
     */
    private int duration;
    private boolean enabled;
    private String thumbnailPath;

    public LocalVideo(){

    }

    /**
     * The arguments are stored as given, with no checks. A null or negative durationSec is kept
     * unchanged.
     */
    public LocalVideo( String title, String path, int durationSec, boolean enabled, String thumbnailPath) {

        this.title = title;
        this.path = path;
        this.duration = durationSec;
        this.enabled = enabled;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        // Only the title and path are shown inside quotes. A missing thumbnail prints as null.
        return "LocalVideo { " +
                "title = '" + title + '\'' +
                ", path = '" + path + '\'' +
                ", duration = " + duration + " seconds" +
                ", enabled = " + enabled +
                ", thumbnailPath = " + thumbnailPath +
                " }";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public static final Parcelable.Creator<LocalVideo> CREATOR = new Parcelable.Creator<LocalVideo>() {
        public LocalVideo createFromParcel(Parcel in) {
            return new LocalVideo(in);
        }

        public LocalVideo[] newArray(int size) {
            return new LocalVideo[size];
        }
    };

    /**
     * The enabled flag comes back as a byte, and any nonzero value reads as true, which matches
     * the 1 or 0 that writeToParcel stores.
     */
    protected LocalVideo(Parcel in) {
        this.title = in.readString();
        this.path = in.readString();
        this.duration = in.readInt();
        this.enabled = in.readByte() != 0;
        this.thumbnailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(path);
        parcel.writeInt(duration);
        // Parcel has no single boolean write here, so the flag is stored as the byte 1 for true
        // and 0 for false.
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeString(thumbnailPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
