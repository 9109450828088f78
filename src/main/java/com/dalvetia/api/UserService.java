/*
 * Declares the form-encoded token endpoint, which posts a Facebook access token and returns the
 * raw response body.
 */
package com.dalvetia.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface UserService {

    @POST("token")
    @FormUrlEncoded
    Call<ResponseBody> loginWithFacebook(@Field("access_token") String token);
}
