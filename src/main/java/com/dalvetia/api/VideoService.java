/*
 * Declares the video endpoints under "360": a sorted list, recording a view, and adding or
 * removing a favourite. The last two share one path and differ only in HTTP method.
 */
package com.dalvetia.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface VideoService {

    @GET("360")
    Call<List<Video>> getVideos(@Query("sort") String order);

    @POST("360/{video_id}/views")
    Call<String> watch(@Path("video_id") String videoId);

    @POST("360/{video_id}/favorites")
    Call<String> addFavorite(@Path("video_id") String videoId);

    @DELETE("360/{video_id}/favorites")
    Call<String> removeFavorite(@Path("video_id") String videoId);
}
