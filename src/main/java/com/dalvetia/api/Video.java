package com.dalvetia.api;

/**
 * An item of the 360 video list; its id is the video_id of the other video calls.
 */
public class Video {

    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
