/*
 * Retrofit converter factory that reads bodies by the requested Type. A String return type gets
 * the raw body text. Every other type is parsed from the body's JSON with one shared Gson
 * instance.
 */
package com.library.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads String bodies as text and any other model from JSON.
 */
public class ModelConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    public static ModelConverterFactory create() {
        return new ModelConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Identity check: a plain String return type arrives as String.class, while any generic
        // type falls through to JSON.
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override public String convert(ResponseBody body) throws java.io.IOException {
                    return body.string();
                }
            };
        }
        return new Converter<ResponseBody, Object>() {
            @Override public Object convert(ResponseBody body) throws java.io.IOException {
                try {
                    // TypeToken.get(type) keeps generic arguments, so a List<Video> return is read
                    // as Video objects, not maps.
                    return gson.getAdapter(TypeToken.get(type)).fromJson(body.charStream());
                } finally {
                    // Closes the body even when parsing throws; the String branch needs no such
                    // step because body.string() closes it itself.
                    body.close();
                }
            }
        };
    }
}
