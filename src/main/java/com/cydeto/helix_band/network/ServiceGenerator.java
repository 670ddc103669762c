/*
 * Builds Retrofit implementations of service interfaces such as ApiServices. A shared static
 * builder registers the scalars converter before Gson, so String and primitive responses stay raw
 * and every other type is parsed by a lenient Gson. Each createServiceIID call makes a new
 * OkHttpClient with basic logging and two-minute timeouts, and resets the base URL. It then
 * rebuilds the shared Retrofit instance before creating the service. getInstance lazily creates a
 * singleton that holds no state of its own.
 */
package com.cydeto.helix_band.network;

import com.cydeto.helix_band.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceGenerator {
    private static ServiceGenerator serviceGenerator;
    /**
     * Lenient mode lets Gson accept JSON that is slightly malformed, such as unquoted names.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();

    private static Retrofit.Builder builderiid =
            new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    private static Retrofit retrofit_iid = builderiid.build();

    public static <S> S createServiceIID(Class<S> serviceClass) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Basic logging records the request line and the response status. The timeouts allow slow
        // uploads such as the profile image.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        builderiid.client(okHttpClient);
        // The "helix.baseUrl" system property, when set, overrides the build's base URL. It is
        // read again on every call.
        builderiid.baseUrl(System.getProperty("helix.baseUrl", BuildConfig.BASE_URL));
        retrofit_iid = builderiid.build();

        return retrofit_iid.create(serviceClass);
    }

    public static ServiceGenerator getInstance() {
        if (serviceGenerator == null) serviceGenerator = new ServiceGenerator();
        return serviceGenerator;
    }

}
