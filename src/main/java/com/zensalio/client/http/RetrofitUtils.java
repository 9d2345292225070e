/*
 * Lazily builds one shared Retrofit instance with Gson conversion and RxJava call adapters.
 */
package com.zensalio.client.http;

import com.zensalio.client.MyApplication;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * One Retrofit on the server base URL (manifest meta-data URL_DOMAIN), made on first use.
 */
public class RetrofitUtils {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        // Being synchronized, the first build happens only once; MyApplication.urlDomain must be
        // set before the first call, because the base URL is fixed at that point.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.urlDomain)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
