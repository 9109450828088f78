/*
 * Builds the backend HTTP client and exposes its user and video endpoints as callback-based calls.
 * init creates the singleton, an OkHttp client with request logging and 10-second timeouts, and a
 * Retrofit instance whose two service proxies are stored on it. getInstance then hands that object
 * out. Each public method only enqueues the matching service call, so the request runs
 * asynchronously and its result reaches the caller's Callback.
 */
package com.dalvetia.api;

import com.library.retrofit.converter.ModelConverterFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;

import timber.log.Timber;

public class DalvetiaApi {

    private static DalvetiaApi instance;

    public static synchronized void init() {
        // Every call replaces the previous instance, so callers still holding the old one keep the
        // old client.
        instance = new DalvetiaApi();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override public void log(String message) {
                Timber.tag("OkHttp").d(message);
            }
        });
        // request bodies carry the Facebook access token, so they are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.addInterceptor(logging);
        okBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okBuilder.readTimeout(10, TimeUnit.SECONDS);
        OkHttpClient client = okBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("dalvetia.api.url", "https://api.movieapp.example/"))
                .client(client)
                .addConverterFactory(ModelConverterFactory.create())
                .build();

        instance.videoService = retrofit.create(VideoService.class);
        instance.userService = retrofit.create(UserService.class);
    }

    public static DalvetiaApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No DalvetiaApi instance was found, did you forget to initialize it?");
        } else {
            return instance;
        }
    }

    private VideoService videoService;
    private UserService userService;

    private DalvetiaApi() {
        // prevent direct instantiation outside the singleton pattern
    }

    public void loginWithFacebook(String token, Callback<ResponseBody> callback) {
        userService.loginWithFacebook(token).enqueue(callback);
    }

    public void getVideos(String order, Callback<List<Video>> callback) {
        videoService.getVideos(order).enqueue(callback);
    }

    public void watch(String videoId, Callback<String> callback) {
        videoService.watch(videoId).enqueue(callback);
    }

    public void addFavorite(String videoId, Callback<String> callback) {
        videoService.addFavorite(videoId).enqueue(callback);
    }

    public void removeFavorite(String videoId, Callback<String> callback) {
        videoService.removeFavorite(videoId).enqueue(callback);
    }
}
