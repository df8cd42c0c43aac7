/*
 * Lazily builds one shared OkHttp client and one Retrofit instance, holds them in static fields
 * and gives the same Retrofit back on every later getRetrofit call. getRetrofit builds the HTTP
 * client first because the Retrofit builder takes it as its client. Every request goes through two
 * interceptors: one logs full bodies, the other sets JSON Accept and Content-Type headers. Gson
 * turns response bodies into the types that an interface such as HadithApi declares, and callbacks
 * are posted to the main looper.
 */
package com.dranonor.sahih.al_muslim.q;

import android.os.Handler;
import android.os.Looper;

import com.dranonor.sahih.al_muslim.k.AppConstants;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit;
    private static okhttp3.OkHttpClient httpClient;

    public static Retrofit getRetrofit() {
        if (httpClient == null) {
            buildHttpClient();
        }
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.ServerConfig.baseUrl)
                    .client(httpClient)
                    // Callbacks reach the caller on the main thread, where it updates its views.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static void buildHttpClient() {
        okhttp3.OkHttpClient.Builder client = new okhttp3.OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY logs request and response lines, headers and full bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        client.addInterceptor(interceptor);
        // Interceptors run in the order they were added, so the logger above sees the request
        // before these two headers are set.
        client.addInterceptor(chain -> {
            okhttp3.Request original = chain.request();
            // header() replaces any existing value with the same name rather than adding a second
            // one.
            okhttp3.Request request = original.newBuilder()
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .build();
            return chain.proceed(request);
        });
        httpClient = client.build();
    }
}
